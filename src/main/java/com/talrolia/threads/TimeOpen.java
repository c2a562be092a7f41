/*
 * Slides a popup in from the right screen edge after a delay, moving it left in 3 px steps until
 * its full width is on screen, with its y position unchanged.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeOpen implements Runnable{
    popupNaos popup;
    int time;
    Dimension screenSize;
    public TimeOpen(Object popup,int time){
       if(popup instanceof popupNaos)this.popup = (popupNaos)popup;
        this.time=time;
        // The screen size is read once, at construction, and only its width is used.
        screenSize=Toolkit.getDefaultToolkit().getScreenSize();
    }
    
    public void run(){
       int popx;
       try {
           Thread.sleep(time);
       } catch (InterruptedException ex) {
           Logger.getLogger(TimeOpen.class.getName()).log(Level.SEVERE, null, ex);
       }
        if(popup!=null){
            int larg=0;
            popx = popup.getX();
            // slide the popup in from the right screen edge
            while(larg<popup.getWidth()){
                // x is the screen width minus the distance moved so far; with a 1920 px screen and
                // a 300 px popup it runs from 1920 down to 1623, because the last step happens at
                // larg 297.
                popup.setLocation(screenSize.width-larg, popup.getY());
                 larg+=3;
                 try {
                     Thread.sleep(1);
                 } catch (InterruptedException ex) {
                     Logger.getLogger(TimeOpen.class.getName()).log(Level.SEVERE, null, ex);
                 }
            }
        }
        }
    
    
    
}
