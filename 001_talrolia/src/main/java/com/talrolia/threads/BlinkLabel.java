/*
 * Blinks the icon of the label returned by clockForm.getlab5() between two composites, each built
 * by CachedCompositeIcon from a phone image plus a direction arrow. The constructor builds both
 * composites and shows the first at once. It then starts a Timer that swaps them every second
 * after a one-second delay. stop cancels the Timer and clears checkblink, and setIconRed forces
 * the second composite.
 */
package com.talrolia.threads;

import com.talrolia.notifier.CachedCompositeIcon;
import com.talrolia.notifier.popupNaos;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

public class BlinkLabel extends javax.swing.JFrame {
    
    private popupNaos clockForm;
    private Timer time;
    
    public boolean checkblink=true;
    
     ImageIcon myIcon1;
     ImageIcon myIcon2;
     ImageIcon myIcon3;
     ImageIcon labelIcon1;
     ImageIcon labelIcon2;
     
    public BlinkLabel(popupNaos clockForm,String tipocanale ) {
        
               
        this.clockForm = clockForm;
        
        this.myIcon1 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Phone_green_20.png"));

        this.myIcon2 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Phone_20.png"));
        
          // Only the exact value "in" selects the down arrow; every other value gets the up arrow,
          // and a null tipocanale throws here.
          if(tipocanale.equals("in")) this.myIcon3 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Arrows-down-icon.png"));
      
          else this.myIcon3 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Arrows-up-icon.png"));
      
      labelIcon1=new CachedCompositeIcon( myIcon1,myIcon3).getIcon();
      
        labelIcon2=new CachedCompositeIcon(myIcon2,myIcon3).getIcon();
        
        this.clockForm.getlab5().setIcon(labelIcon1);
        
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
        checkblink=false;
    }
    
   	private void updateTime() {
        
       // This compares against the single stored labelIcon1 object, so any icon other than
       // labelIcon1, including one set elsewhere, is followed by labelIcon1 on the next tick.
       if(clockForm.getlab5().getIcon().equals(labelIcon1)) {
           
           clockForm.getlab5().setIcon(labelIcon2);
        } else{
            clockForm.getlab5().setIcon(labelIcon1);
        }
        
    }

    public void setIconRed(){
        
        clockForm.getlab5().setIcon(labelIcon2);
    }
    
}
