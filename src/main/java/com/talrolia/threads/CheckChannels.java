/*
 * Keeps the conference buttons in step with the live Asterisk channels reached through mnaos. run
 * loops every 20 seconds; while the manager connection reports CONNECTED, it resets each
 * conference button whose parked channel is not a key of getmapchannel(), together with its two
 * companion buttons and its getmapconf() entry. checkchannels sends "core show channels concise"
 * and returns the first field of each line. checklineconf takes such a list and, for each
 * getmapconf() entry, either clears a conference whose channels are all gone or copies its text
 * into its current panel.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.response.CommandResponse;

public class CheckChannels implements Runnable {
    
    private MaNaos mnaos;

    public CheckChannels(MaNaos mnaos) {
        
        this.mnaos=mnaos;
    }

    @Override
    public void run() {
       
        while(true){
        
        try {
            
           // The sleep comes first, so the first check runs 20 seconds after start. An interrupt
           // is only logged, and the loop goes on.
           Thread.sleep(20000);
            
        } catch (InterruptedException ex) {
            Logger.getLogger(CheckChannels.class.getName()).log(Level.SEVERE, null, ex);
        }
           
            
     
        
        // When the connection is not CONNECTED, the whole pass is skipped until the next tick.
        if(mnaos.getManagerConnection().getState().toString().equals("CONNECTED")){
        
        // getlistconf() and getlistcomp() are read as parallel lists. Entry i of getlistcomp()
        // must be a JPanel whose first two components are the CustomButtons belonging to
        // conference button i.
        for (int i = 0; i < mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().size(); i++) {
            
            
            CustomButton butt = (CustomButton) mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().get(i);
            List<Object> listcomp = mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
            JPanel pancomp = (JPanel) listcomp.get(i);
            CustomButton b1 = (CustomButton) pancomp.getComponent(0);
            CustomButton b2 = (CustomButton) pancomp.getComponent(1);
            JFLog.log("Stampo canali "+Arrays.toString(mnaos.getmapchannel().keySet().toArray()));

            // A NullPointerException anywhere in this block is caught below and silently ends the
            // work on this button; the loop then continues with the next index.
            try {
                if (mnaos.getmapchannel().containsKey(butt.getchannelpark())) {
                    
                      JFLog.log("condizione contiene il canale "+butt.getchannelpark());
               } else {
       
                  
                        butt.setBackground(setup.greyconf);
                        butt.setstatus(0);
                        butt.getpopmenu().getComponent(0).setVisible(false);
                        butt.setcolor1(Color.gray);
                        butt.setcolor2(Color.white);
                        butt.setchannel(null);
                        // The parked channel is saved before it is cleared on the button, because
                        // it is still needed as the key for removing the getmapconf() entry.
                        Object parked = butt.getchannelpark();
                        butt.setchannelpark(null);
                        butt.setText("");

                        b1.setText("");
                        b1.setIcon(null);
                        b1.setBackground(mnaos.getsettings().theme_color);
                        // Every listener is removed, so the blanked button no longer acts on the
                        // released conference.
                        for (ActionListener act : b1.getActionListeners()) {
                            b1.removeActionListener(act);
                        }
                        b2.setText("");
                        b2.setIcon(null);
                       
                        
                    // A null parked channel makes toString throw; that exception is caught and
                    // logged, and getmapconf() is left untouched.
                    try{
                     if (mnaos.getmapconf().containsKey(parked.toString())) {
                        mnaos.getmapconf().remove(parked.toString());
                        }
                      
                    }catch(NullPointerException e){
                        
                        JFLog.log("stampo e null "+null);
                       
                    }
                   
                   }
                                      

            } catch (NullPointerException npe) {
                
            }


    }
        
    
    }
    }
    }
    
     /**
      * Splits each line of the listing on "!" and keeps the first field: a line "X!Y!Z"
      * contributes "X", and a line without "!" is added whole. If sendAction throws one of the
      * caught exceptions, an empty list is returned.
      */
     public List<String> checkchannels(){
         
             
            CommandAction action=new CommandAction();
            action.setCommand("core show channels concise");
            
            List<String> listchannels=new ArrayList<>();
            CommandResponse response=null;
             
            try {
                response=(CommandResponse) mnaos.getManagerConnection().sendAction(action);
                
                JFLog.log("Checkchannels "+response.getResult().toString());
                
                Iterator lineIterator = response.getResult().iterator();
                
                 while(lineIterator.hasNext()){

                String line = lineIterator.next().toString();
               
               String[] channeltok = line.split("!");
               
              JFLog.log("Stampo token "+channeltok[0]);
              listchannels.add(channeltok[0]);
              
            }
            } catch (IOException e) { 
            } catch (TimeoutException e) {
            } catch (IllegalArgumentException | IllegalStateException e){}
                
        return listchannels;     
     }
     
     
     public void checklineconf(List<String> listchannels){
         
         // Each getmapconf() value is read as a list: index 0 is the conference button, 1 the
         // panel holding its two companion buttons, 2 an Integer index into getlistcomp(), 3 the
         // channel and 4 the parked channel.
         Iterator<Map.Entry<String, List<Object>>> it = mnaos.getmapconf().entrySet().iterator();
        while (it.hasNext()) {
                
          Map.Entry pairs = it.next();
          JFLog.log(pairs.getKey() + " = " + pairs.getValue());
        List<Object> lconf = (List) pairs.getValue();
                
        CustomButton confbutt = (CustomButton) lconf.get(0);
        JPanel panelt = (JPanel)lconf.get(1);
        JButton b1 = (JButton) panelt.getComponent(0);
        JButton b2 = (JButton) panelt.getComponent(1);
        String channel = (String) lconf.get(3);   
        String channelpark = (String) lconf.get(4);
        if(channel == null) channel="";
        if(channelpark==null)channelpark="";
                
                JFLog.log("Sono nel while ");
                
            // A conference counts as gone only when its key, its channel and its parked channel
            // are all missing from listchannels. It is then cleared and removed from getmapconf(),
            // but only if it still looks active: a red conference button, a red first companion,
            // or text left on the second companion.
            if((!listchannels.contains(pairs.getKey().toString())) 
                && (!listchannels.contains(channel)) 
                && (!listchannels.contains(channelpark))){

              
                  
                if (confbutt.getBackground().equals(Color.red) || !b2.getText().equals("") || b1.getBackground().equals(Color.red)) {
                    
                    confbutt.setBackground(setup.greyconf);
                    confbutt.setcolor1(Color.gray);
                    confbutt.setcolor2(Color.white);
                    confbutt.setText("");
                    b1.setText("");
                    b1.setIcon(null);
                    b1.setBackground(mnaos.getsettings().theme_color);
                    for (ActionListener act : b1.getActionListeners()) {
                        b1.removeActionListener(act);
                        }
                    b2.setText("");
                    
                    mnaos.getmapconf().remove(pairs.getKey().toString());
                                          
                 }
                
                }else{
                
                JFLog.log("controllo listchannels in if");
                  
                List<Object> listcomp = mnaos.getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
                
                // Otherwise, the text and icon of the stored companion buttons are copied onto the
                // panel now at the stored index. Slot 1 is then pointed at that panel, so later
                // passes read the current one.
                Container pan1 = (Container) listcomp.get((Integer) lconf.get(2));         
                JButton b11 = (JButton) pan1.getComponent(0);
                b11.setText(b1.getText());
                b11.setIcon(b1.getIcon());
                b11.setForeground(Color.orange);
                
                       
                Container pan2 = (Container) listcomp.get((Integer) lconf.get(2));         
                JButton b22 = (JButton) pan2.getComponent(1);
                b22.setText(b2.getText());
                b22.setForeground(Color.white);
                
                
                 List<Object> lconfbutt = (List)mnaos.getmapconf().get(pairs.getKey().toString());
                lconf.set(1, mnaos.getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp().get((Integer)lconf.get(2)));
      
            }    
            
                 
       
    }
    
}
}
