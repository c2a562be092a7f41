/*
 * After a two-minute wait, raises the recall count for a number by one, up to a limit of 4, then
 * removes the number from the queued numbers.
 */
package com.talrolia.threads;

import com.talrolia.notifier.ManServer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WaitToCall implements Runnable{
    ManServer mnaos;
    String number;
    
    public WaitToCall(ManServer mnaos,String number){
        this.mnaos = mnaos;
        this.number = number;
        
    }
    public void run(){
        try {
            Thread.sleep(120000);
        } catch (InterruptedException ex) {
            Logger.getLogger(WaitToCall.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The number needs an existing count in the map; a count of 3 becomes 4, and a count of 4
        // stays 4.
        int i = (Integer) mnaos.getDaRichiamare().get(number);
        if(i<4){
            i = i+1;
            mnaos.getDaRichiamare().put(number, i);
        }
        mnaos.getNumeriInCoda().remove(number);
    }
}
