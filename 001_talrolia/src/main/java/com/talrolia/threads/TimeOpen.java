/*
 * Waits the given number of milliseconds, then slides a popup in from the right edge of the
 * screen: x starts at the screen width and drops 3 px every 10 ms until the popup's width is
 * uncovered, while y stays the same.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeOpen implements Runnable {

    popupNaos popup;
    int time;
    Dimension screenSize;

    public TimeOpen(Object object, int time) {
        if (object instanceof popupNaos) {
            popup = (popupNaos) object;
        }

        this.time = time;
        // The screen size is read once, at construction.
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            Logger.getLogger(TimeOpen.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (popup != null) {
            int larg = 0;
            popup.getX();
            // For example, a 1920-pixel screen and a 300-pixel popup move x from 1920 down to
            // 1623.
            while (larg < popup.getWidth()) {
                popup.setLocation((screenSize.width - larg), popup.getY());
                larg += 3;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(TimeOpen.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
