/*
 * Extends the base notification popup with a phone panel. It takes the inherited label out, stacks
 * a function-button column above that label in a two-row grid, and re-adds the popup's button
 * panel at a lower grid row. When the settings enable the phone type, the answer button either
 * answers the call or starts a hangup thread, depending on the button status and the channel
 * direction.
 */
package com.talrolia.notifier.ActionPhone;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.HangupChannel;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class popupPhone extends popupNaos{

    
    int valuevol=5;
    
    /**
     * The phone panel is built right after the base constructor, so the inherited label, layout
     * and constraints already exist.
     */
    public popupPhone(int pos, String channel, MaNaos mnaos, SettingBLF settings){
        super(pos,channel,mnaos,settings);
        addPanelPhone();
    }

    
    
    public void addPanelPhone(){
         JPanel panphone=new JPanel();
         panphone.setBorder(null);
         panphone.setBackground(settings.theme_color);
         
         // The label is taken out here and added again inside panphone below, since a Swing
         // component sits in only one container at a time.
         remove(getlab1());
         getgbc().gridx=0;
         getgbc().gridy=0;
         getgbc().weightx=1;
         getgbc().weighty=1;
         getgbc().fill=1; 
        
         JPanel funcphone=new JPanel();
         funcphone.setLayout(new GridLayout(0, 1));
         funcphone.setBackground(setup.backpanel);
         funcphone.setBorder(null);
         
        
         answer=new CustomButton("",settings.theme_color,Color.GRAY,settings);
         answer.setBackground(settings.theme_color);
         answer.setBorder(setup.bordnull);
         
         if(settings.checktypephone){
             answer.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                    // Status 0 on a channel whose type is not "out" answers through the settings.
                    // Any non-zero status hangs up on a separate thread, keeping the event thread
                    // free. Status 0 on an outgoing channel does nothing.
                    if(answer.getstatus()==0 && !gettipocanale().equals("out")){
                        settings.actionAnswer(getPop());
                    }else if(answer.getstatus()!=0){
                        new Thread (new HangupChannel(getPopup())).start();
                    }
                 }
             });   
         }
        
         // Two rows: the function column on top, the moved label below.
         panphone.setLayout(new GridLayout(2,0));
         panphone.setBackground(settings.theme_color);
         panphone.add(funcphone);
         panphone.add(getlab1());
         
         getlayout().setConstraints(panphone,getgbc());  
         
         // The button panel is removed and re-added so that it takes the new constraints at grid
         // row 4.
         remove(panpopbutt);
         getgbc().gridx=0;
         getgbc().gridy=4;
         getgbc().weightx=1;
         getgbc().weighty=1;
         getgbc().ipady=10;
         getgbc().fill=1;
         getlayout().setConstraints(panpopbutt,getgbc());
         add(panpopbutt);
         
         getgbc().gridx=0;
         getgbc().gridy=3;
         getgbc().weightx=1;
         getgbc().weighty=1;
         getgbc().ipady=10;
         getgbc().fill=1;
         getlayout().setConstraints(getpanpop(),getgbc());
         add(panphone);
    }
    
    
    
    /**
     * Lets the anonymous listener above pass the popup itself, since this inside the listener
     * refers to the listener.
     */
    public popupPhone getPop(){
        return this;
    }
}
