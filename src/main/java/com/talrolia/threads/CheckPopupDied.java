package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * It checks whether a popup has actually closed
 *
 */
public class CheckPopupDied implements Runnable {

    MaNaos mnaos;
    String channel;
    public CheckPopupDied(MaNaos mnaos, String channel) {
        this.mnaos = mnaos;
        this.channel = channel;

    }

    @Override
    public void run() {
        for (int i = 0; i < 3; i++) {
            if (mnaos.getmap().containsKey(channel)) {
                mnaos.hangchan(null, channel);
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(CheckPopupDied.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
