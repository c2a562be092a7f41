/*
 * Once a second, after a one-second delay, a Timer brings the chat window to the front. On
 * alternate ticks, tracked by stato, it also makes the window non-focusable. stop cancels the
 * Timer.
 */
package com.talrolia.threads;

import com.talrolia.xmpp.ChatPanel;

import java.util.Timer;
import java.util.TimerTask;

import javaforce.JFLog;

public class BlinkFrame extends javax.swing.JFrame {
    
    private ChatPanel chat;
    private Timer time;
    private boolean stato=false;
      
    public BlinkFrame(ChatPanel chat) {
        
        this.chat =chat;
      
        JFLog.log("stampo focus della finestra "+chat.getFocusableWindowState());
        
        time = new Timer();
     
        TimerTask tt = new TimerTask() {
            public void run() {
               
                updateTime();
                
            }
        };
       
        time.schedule(tt, 1000,1000);
    }
    
    public void stop(){
        
        time.cancel();
    }
    
   	private void updateTime() {
                      
       if(stato==false) {
           chat.toFront();
            // This class only ever sets focusability to false, so from the first tick on the
            // window stays non-focusable as far as this code goes.
            chat.setFocusableWindowState(false);
           
            
            stato=true;
           
        } else{
           chat.toFront();
            stato=false;
        } 
    }

}
