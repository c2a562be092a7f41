/*
 * Flashes a CustomButton red on a fast Timer. start schedules ticks every 130 ms, aligned to the
 * next whole second, and stop cancels them and clears checkring. A button named "phone_search"
 * alternates its background and its phone icon. Every other button alternates its background and
 * setcolor1, with setcolor2 held at light grey.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class BlinkButton extends javax.swing.JFrame {

    private CustomButton blf;
    private Timer time;
    public boolean checkring;
    
    public BlinkButton(CustomButton Blf) {
       
        
        
        blf=Blf;
       
        
        time = new Timer();
     
    }
    
    public void start(){
        
        checkring=true;
        // A new Timer is made on each start because a cancelled Timer cannot be scheduled again.
        // Calling start twice without stop leaves the first Timer running.
        time = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
                
              if(blf.getName().equals("phone_search")) updateTime2();
              else updateTime();
               
            }
        };

          String timeStamp = new SimpleDateFormat("SSS").format(Calendar.getInstance().getTime());
        // The "SSS" pattern gives the milliseconds of the current second, 0 to 999, so the delay
        // is 1 to 1000 ms. For example, at 370 ms past the second the delay is 630, and the first
        // tick lands on the whole second.
        int delay=1000 -Integer.parseInt(timeStamp);
        time.schedule(tt, delay, 130);
    }
    
    public void stop(){
        
        checkring=false;
        time.cancel();
    }
    private void updateTime() {
         
       if(blf.getBackground().equals(Color.red)) {
           
          
           blf.setBackground(blf.getsettings().theme_color);
           blf.setcolor1(blf.getsettings().theme_color);
           blf.setcolor2(Color.LIGHT_GRAY);
        } else{
            blf.setBackground(Color.red);
            blf.setcolor1(Color.red);
           blf.setcolor2(Color.LIGHT_GRAY);
        }
       
    }
    
    private void updateTime2() {
         
       if(blf.getBackground().equals(Color.red)) {
           
          
           blf.setBackground(blf.getsettings().theme_color);
           
           blf.getPhone().setIcon(setup.phone_20_grey);
        } else{
           
            blf.setBackground(Color.red);
          
            blf.getPhone().setIcon(setup.phone_20_red);
        }
       
    }
}
