/*
 * Blinks a Swing button between two chat icons. The constructor loads both images and starts a
 * java.util.Timer that swaps the icon once a second after a one-second delay. stop cancels that
 * timer, and setIconGrey restores the first icon.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class BlinkChat extends javax.swing.JFrame {
    private popupNaos clockForm;
    private Timer time;
    
     ImageIcon myIcon1;
     ImageIcon myIcon2;
     JButton button;
      
    public BlinkChat(JButton button,String tipo) {
        
        this.button=button;
      
          
        this.myIcon1 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/echat3.png"));
        this.myIcon2= new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/e_chat_red.png"));
            
        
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
               
          
         
       // This compares by identity, because ImageIcon does not override equals. Any icon other
       // than myIcon1 is replaced by myIcon1. If the button has no icon, getIcon() returns null
       // and this call throws.
       if(button.getIcon().equals(myIcon1)) {
            button.setIcon(myIcon2);
           
        } else
            button.setIcon(myIcon1);
    }

    public void setIconGrey(){
        
        button.setIcon(myIcon1);
    }
}
