/*
 * Waits the given number of milliseconds, then slides a popup off to the right in 3-pixel steps
 * every 10 ms and disposes it. If a CheckNewMail object was passed, it first gets the popup's mail
 * id. A first argument that is not a popupNaos leaves popup null, and run() then only sleeps.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class TimeDispose implements Runnable {

    popupNaos popup;
    int time;
    Object obj;

    public TimeDispose(Object object, int time, Object obj) {
        if (object instanceof popupNaos) {
            popup = (popupNaos) object;
        }

        this.time = time;
        this.obj = obj;
    }

    @Override
    public void run() {
        try {
            // An interrupted sleep is only logged; the slide-out still happens.
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            Logger.getLogger(TimeDispose.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (popup != null) {
            int larg = 0;
            int popx = popup.getX();
            // The popup moves by its own width. For example, width 300 takes 100 steps of 3 px,
            // about one second, and ends 297 px right of the start x.
            while (larg < popup.getWidth()) {
                popup.setLocation(popx + larg, popup.getY());
                larg += 3;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(TimeDispose.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (obj != null) {
                if (obj instanceof CheckNewMail) {
                    ((CheckNewMail) obj).actionbuttperf(popup.getIdMail());
                }
            }
            JFLog.log("sto per chiudere popup ");
            popup.dispose();

        }
    }

}
