/*
 * Finds the visible popups that hold a channel and parks each one, other than the popup given to
 * the constructor, in the first free conference button of the BLF panel. checkactivepop scans the
 * map from MaNaos. run then marks the chosen button busy, redirects the popup's channel to a
 * private conference named from the extension and the slot index, swaps the icons on the matching
 * panel, and records the slot in the conference map keyed by channel.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.ActionPhone.popupPhone;
import com.talrolia.notifier.blf.CustomButton;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JPanel;

// verifica i popup aperti

public class CheckActivePop implements Runnable {
    MaNaos mnaos;
    popupPhone popphone;
    
    public CheckActivePop(MaNaos mnaos, popupPhone popphone) {
    this.mnaos = mnaos;
    this.popphone = popphone;
    }
    
    public ArrayList<List<Object>> checkactivepop(){
    
    ArrayList<List<Object>> listOlistschan = new ArrayList<>();
    Iterator it = mnaos.getmap().entrySet().iterator();
                while(it.hasNext()){
                            Map.Entry pairs = (Map.Entry)it.next();
                            JFLog.log(pairs.getKey() +" = " + pairs.getValue());
                            // Entries led by a JButton are skipped; any other first item is cast
                            // to popupNaos, so it must be one.
                            if(((List) pairs.getValue()).get(0) instanceof JButton) continue;
                            popupNaos pop = (popupNaos) ((List) pairs.getValue()).get(0);                           
                            if(pop != null && pop.isVisible()){ 
                                if(pop.getchannel() != null){
                                // Each result is a one-element list holding the popup; run reads
                                // it back at index 0 and casts it to popupPhone.
                                List<Object> apobject = new ArrayList<>() ;
                                apobject.add(((List) pairs.getValue()).get(0));
                                listOlistschan.add(apobject);
                                }
                            }
                            
                }
              	  
    return listOlistschan;
    
    }
    
    
    public void run(){
    ArrayList<List<Object>> listOlistschan = checkactivepop();
    // listconf and listcomp are parallel: the button at index i belongs with the panel at the same
    // index.
    List<Object> listconf = mnaos.getTrClientin().getblfnaos().getblf().getblfmin().getlistconf();
    List<Object> listcomp = mnaos.getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
    for(int h = 0;h<listOlistschan.size();h++){
    List<Object> apobject = listOlistschan.get(h);    
    popupPhone pop = (popupPhone)apobject.get(0);
        if(pop != popphone){
                    for(int i=0;i<listconf.size();i++){                        
                        CustomButton butt = (CustomButton)listconf.get(i);
                        // Status 1 marks a busy slot; setting it below makes the next popup take
                        // the next free slot, and once every slot is busy a popup is not parked.
                        if(butt.getstatus() != 1){
                        JPanel panelt = (JPanel)listcomp.get(i);
                        butt.setToolTipText(pop.getlab1().getText()+"-"+pop.getlab3().getText());
                        butt.setText(pop.getlab1().getText()+"-"+pop.getlab3().getText());
                        butt.setBackground(Color.red);
                        butt.setstatus(1);  
                        butt.getpopmenu().getComponent(0).setVisible(true);
                        butt.setcolor1(Color.red);
                        butt.setcolor2(Color.LIGHT_GRAY);                        
                        butt.setchannelpark(pop.getchannel());
                        JFLog.log("stampo canale popchannel "+butt.getchannelpark());                        
                        int indexconf = listconf.indexOf(butt);
                        // For extension 201 and slot 2 this gives 2012-pri; indexOf returns the
                        // first match, which equals i as long as each button appears once.
                        String conf = mnaos.getTrayPop().settings.extension + indexconf + "-pri";
                        butt.setconfpark(conf);
                        mnaos.getTrClientin().getblfnaos().getblf().getblfmin().redirectchanconf(butt.getchannelpark(),conf);                                                                    
                        CustomButton b1 = (CustomButton)panelt.getComponent(0);
                        b1.setIcon(setup.confprivatepark);
                        CustomButton b2 = (CustomButton)panelt.getComponent(1);
                        b2.setIcon(setup.conference);
                        List<Object> lconfbutt = new ArrayList<>();                        
                        lconfbutt.add(butt);
                        lconfbutt.add(panelt);
                        lconfbutt.add(i);
                        JFLog.log("arrivo qui mnaos "+lconfbutt);
                        // The stored list is button, panel and slot index, under the parked
                        // channel; the break gives each popup one slot only.
                        mnaos.getmapconf().put(butt.getchannelpark(),lconfbutt);
                        break;
                    }
                    }
            
        }
    }
    
    
    
    }
    
}
