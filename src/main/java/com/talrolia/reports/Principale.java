/*
 * Makes sure the report database has its search indexes, then reads every effettuate row in
 * date-index order; "BeeVoip" goes unused because query is false.
 */
package com.talrolia.reports;

public class Principale {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
               
        ProvaJet prin = new ProvaJet();
        prin.getIndici();
        prin.ChiamateEffettutateJet("BeeVoip", false);
        
    }
}
