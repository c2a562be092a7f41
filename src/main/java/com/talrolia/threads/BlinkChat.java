/*
 * Makes a chat button blink by swapping it between a white and a red chat icon once per second. A
 * java.util.Timer thread starts the blinking from the constructor, with the first swap one second
 * later. stop cancels the timer and leaves the white icon showing. The JFrame itself is never
 * shown or used for display.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.util.Timer;
import java.util.TimerTask;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class BlinkChat extends JFrame {
    
    private popupNaos clockForm;
    private Timer time;
    
    ImageIcon myIcon1;
    ImageIcon myIcon2;
    
    JButton button;
    
    public BlinkChat(JButton button, String tipo) {   
                
        this.button = button;                        
                
        myIcon1 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/chat_icon_white.png"));
        myIcon2 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/chat_icon_red.png"));
                
        System.out.println("stampo larghezza " + myIcon1.getIconWidth());
        System.out.println("stampo larghezza " + button.getWidth());
                
        time = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                updateTime();
            }
        };
        // The first tick runs after a 1000 ms delay and then every 1000 ms on the timer's own
        // thread.
        time.schedule(tt, 1000, 1000);
    }
    
      
    public void stop() {
        // A cancelled Timer cannot be scheduled again, so blinking again needs a new BlinkChat.
        time.cancel();
        setIconGrey();          
    }
        
    private void updateTime() {
            // ImageIcon uses identity equality, so any icon other than this exact myIcon1 object
            // counts as "not white". A button with no icon, or with the white one, gets red. For
            // example, starting with a null icon the ticks go red, white, red.
            if ((button.getIcon() != null) && (button.getIcon().equals(myIcon1) == false)) {
                JFLog.log("cambio 2");
                button.setIcon(myIcon1);
            } else {
                JFLog.log("cambio 1");
                button.setIcon(myIcon2);
            }                                    
    }
    
    public void setIconGrey() {
        button.setIcon(myIcon1);
    }
    
}
