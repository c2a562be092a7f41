/*
 * Sorts the BLF button rows in settings.listOlists by button text and redraws the panel.
 * actionbuttsort first rebuilds settings.mapNomi keyed by button text. It then sorts a copy of the
 * rows and writes them back into the same list in place. Last, it calls the vertical or the
 * horizontal layout routine, depending on settings.Vertical_Layout. In each row, element 1 is a
 * JPanel whose first component is the CustomButton.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javaforce.JFLog;

import javax.swing.JPanel;

public class OrdinaBLF implements Runnable{
    SettingBLF settings;
    public OrdinaBLF(SettingBLF settings){
        this.settings = settings;
    }    

    @Override
    public void run() {
    actionbuttsort();
        
    }
    
    public void actionbuttsort(){
        // mapNomi is cleared first so it holds only the current rows. Rows whose buttons share a
        // text overwrite one another, and the higher index wins.
        settings.mapNomi.clear();
                    for(int i = 0; i < settings.listOlists.size(); i++){
                        CustomButton buttpanel = (CustomButton)((JPanel)settings.listOlists.get(i).get(1)).getComponent(0);
                        if(buttpanel.getText().equals(""))
                        buttpanel.setText(String.valueOf(i)); 
                        settings.mapNomi.put(buttpanel.getText(), settings.listOlists.get(i));
                    }   
                    // Sorting a copy and then writing it back with set keeps the same listOlists
                    // object that other code holds.
                    ArrayList<List<Object>> list = new ArrayList(settings.listOlists);
                    Collections.sort(list, new Comparator<List<Object>>() {
                        @Override
                        public int compare(List<Object> a, List<Object> b) {
                            return testoBottone(a).compareTo(testoBottone(b));
                        }
                    });
                    try{
                    for(int i = 0; i < settings.listOlists.size(); i++){
                        CustomButton buttpanel = (CustomButton)((JPanel)list.get(i).get(1)).getComponent(0);
                        
                        settings.listOlists.set(i, list.get(i));
                }}catch(IndexOutOfBoundsException es){
                        JFLog.log("errore riordino " + es.toString());
                        }
                    if(settings.Vertical_Layout){
                     settings.trayp.getTrClientin().getblfnaos().getblf().getblfmin().montoblf2(settings.trayp.getTrClientin().getblfnaos().getblf(), true);
                    }else{
                     settings.trayp.getBlfOriz().setBlfOriz();
                    }
    }

    /**
     * Sort key: the text of the first component of the row's panel.
     */
    private static String testoBottone(List<Object> riga){
        return ((CustomButton)((JPanel)riga.get(1)).getComponent(0)).getText();
    }
}
