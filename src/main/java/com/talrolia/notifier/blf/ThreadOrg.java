package com.talrolia.notifier.blf;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.SwingUtilities;

/**
 * Raggruppa per organizzazione il pannello orizzontale quando le organizzazioni
 * dei contatti (vCard della chat) sono arrivate dopo la costruzione del pannello.
 */
public class ThreadOrg implements Runnable {

    private final BlfOriz blforiz;

    public ThreadOrg(BlfOriz blforiz) {
        this.blforiz = blforiz;
    }

    @Override
    public void run() {
        int organizzazioni = blforiz.getmappanel().size();
        for (int i = 0; i < 30 && blforiz.isDisplayable(); i++) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ThreadOrg.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            if (blforiz.getmappanel().size() != organizzazioni) {
                organizzazioni = blforiz.getmappanel().size();
                JFLog.log("raggruppo pannello per organizzazione " + blforiz.getmappanel().keySet());
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        blforiz.JButtonActionsettOrg(null);
                    }
                });
            }
        }
    }
}
