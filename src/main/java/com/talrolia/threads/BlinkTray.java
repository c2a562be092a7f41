/*
 * Swaps the system tray icon between setup.image1 and setup.image2 every second, after a
 * one-second delay, until stop cancels the Timer.
 */
package com.talrolia.threads;

import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.setup;

import java.util.Timer;
import java.util.TimerTask;

public class BlinkTray {
    
    private Timer t;
    private TrayPop traypop;

    public BlinkTray(TrayPop traypop) {
       
       this.traypop=traypop;
        
        t = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
               
                
                updateTime();
                
                
            }
        };
         t.schedule(tt, 1000,1000);
    }
    
    public void stop(){
        t.cancel();
    }
    private void updateTime() {
        
        // Any image other than setup.image1, including one set elsewhere, is replaced by
        // setup.image1 on the next tick.
        if(traypop.getTrayIcon().getImage().equals(setup.image1)) {
            
            traypop.getTrayIcon().setImage(setup.image2);
        } else{
            traypop.getTrayIcon().setImage(setup.image1);
        }
    }
    
    
}
