/*
 * Loops, sleeping 40 seconds at a time, and does nothing else. Interruption is the only way out:
 * it is logged, the thread's interrupt flag is restored, and run returns.
 */
package com.talrolia.threads;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CheckMemory implements Runnable {

    @Override
    public void run() {

        while (true) {

            try {
                
                Thread.sleep(40000);
                
            } catch (InterruptedException ex) {
                Logger.getLogger(CheckMemory.class.getName()).log(Level.SEVERE, null, ex);
                Thread.currentThread().interrupt();
                return;
                }
        
    }
   }

}
