/*
 * Makes the answer button of a popupNaos blink between two shared phone icons once per second. A
 * direction arrow, down for "in" and up for any other value, is shown in the popup's fifth label.
 * The constructor sets the arrow and the green icon, then starts a java.util.Timer with a
 * one-second delay and period. stop cancels the timer, clears checkblink, sets the answer status
 * to 1 and leaves the non-green icon showing.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class BlinkLabel extends JFrame {

    private popupNaos clockForm;
    private Timer time;

    public boolean checkblink = true;

    ImageIcon myIcon1;
    ImageIcon myIcon2;    
    ImageIcon myIcon3;

    public BlinkLabel(popupNaos clockForm, String tipocanale) {

        this.clockForm = clockForm;        
                
        myIcon1 = setup.phone_13_green;
        myIcon2 = setup.phone_13;
        
        // Only the exact string "in" selects the down arrow. Any other value, including a
        // different case, selects the up arrow, and null throws here.
        if (tipocanale.equals("in")) {
            myIcon3 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Arrows-down-icon.png"));
        } else {
            myIcon3 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Arrows-up-icon.png"));
        }
        
        this.clockForm.getlab5().setIcon(myIcon3);        
        this.clockForm.answer.setIcon(myIcon1);

        time = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
                updateTime();
            }
        };
        
        time.schedule(tt, 1000, 1000);
    }

    public void stop() {
        time.cancel();
        checkblink = false;
        clockForm.answer.setstatus(1);
        setIconRed();
    }

    private void updateTime() {
        // The comparison is by object identity against setup.phone_13_green. If another icon was
        // set elsewhere, the next tick replaces it with green. If the icon is null, this line
        // throws on the timer thread.
        if (clockForm.answer.getIcon().equals(myIcon1)) {            
            clockForm.answer.setIcon(myIcon2);
        } else {            
            clockForm.answer.setIcon(myIcon1);
        }
    }

    public void setIconRed() {
        clockForm.answer.setIcon(myIcon2);
    }

}
