/*
 * Closes a popup after a delay: it sleeps for the given milliseconds, slides the popup rightward
 * out of place, passes the popup's mail id to a CheckNewMail owner if there is one, then disposes
 * the popup.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class TimeDispose implements Runnable{
    popupNaos popup;
    int time;
    Object obj;
    public boolean call;
    /**
     * Anything other than a popupNaos leaves popup null, and run then only sleeps.
     */
    public TimeDispose(Object popup,int time,Object obj){
        if(popup instanceof popupNaos)this.popup = (popupNaos)popup;
        this.time=time;
        this.obj=obj;
        
    }
    
    public void run(){
       int popx;
       try {
           Thread.sleep(time);
       } catch (InterruptedException ex) {
           Logger.getLogger(TimeDispose.class.getName()).log(Level.SEVERE, null, ex);
       }
        if(popup!=null){
            int larg=0;
            popx = popup.getX();
            
            // slide the popup out to the right before closing it
            while(larg<popup.getWidth()){
                 popup.setLocation(popx+larg, popup.getY());
                 // Moves in steps of 3 px with a 1 ms sleep between them, so a 300 px wide popup
                 // takes 100 steps.
                 larg+=3;
                 try {
                     Thread.sleep(1);
                 } catch (InterruptedException ex) {
                     Logger.getLogger(TimeDispose.class.getName()).log(Level.SEVERE, null, ex);
                 }
                      
            }
            // The mail callback runs before dispose, while the popup still exists.
            if(obj!=null && obj instanceof CheckNewMail){
                ((CheckNewMail)obj).actionbuttperf(popup.getIdMail());
         }
            JFLog.log("sto per chiudere popup ");
         popup.dispose();
        }
    }
}
