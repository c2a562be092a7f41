/*
 * Tracks live call channels in a concurrent map from channel name to a list, and queries extension
 * states through the asterisk-java manager connection. The constructor also precomputes three
 * stacked vertical popup positions. blfAction adds an entry per dial event, and retrieveChan and
 * getKey search the map's values to find matching channels.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.popupNaos;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.ExtensionStateAction;
import org.asteriskjava.manager.response.ManagerResponse;

public class TrClientin  {
    private BLFNaos blfnaos;
    private final ConcurrentHashMap<String, List<Object>> map;
    /**
     * Maps a popup's y coordinate to its slot index 0 to 2, filled once in the constructor.
     */
    private final ConcurrentHashMap<Integer, Integer> mappos;
    public MaNaos mnaos;
    private SettingBLF settings;
    public BLFNaos getblfnaos(){
        return blfnaos;
    }
    public ConcurrentHashMap<String, List<Object>>  getmap(){
        return map;
    }
    
    public void setblfnaos(BLFNaos blfnaos){
         this.blfnaos=blfnaos;
    }
    public TrClientin(MaNaos mnaos,SettingBLF settings){
         this.mnaos= mnaos;
         this.settings=settings;
         map = new ConcurrentHashMap< >();
         mappos = new ConcurrentHashMap< >();
         // map and mappos are created before BLFNaos receives this object, so they are non-null
         // for it; mappos is still empty at that point.
         blfnaos= new BLFNaos(this);
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This popup is created only to measure its size and is disposed after the loop.
        popupNaos pop = new popupNaos(0,null,mnaos,settings);
        int y;
        for(int l=0; l<3; l++){
            // Slots stack upward from 50 pixels above the screen bottom. With a 1080-pixel screen
            // and a 200-pixel popup, y is 830, 630 and 430 for slots 0, 1 and 2.
            y= screenSize.height - pop.getHeight()*(l+1) - 50;
            JFLog.log("stampo larghezza "+pop.getWidth());
            JFLog.log("posizioni y "+y);
            mappos.put(y,l);
            JFLog.log("Stampo posizioni pop "+mappos.get(y));
         }
         pop.dispose();
    }
    
    /**
     * Only "dial" messages are handled, and they need at least six elements. An incoming message
     * (msgs[1] contains "INGRESSO") takes its channel from index 4, any other from index 5. The
     * channel's entry is replaced by a fresh list holding "_". A null msgs[3] is overwritten in
     * the caller's array with a placeholder text.
     */
    public void blfAction(String[] msgs){
       String message=null;
          if(msgs[0].equals("dial")){
              JFLog.log("sono in dial");
              String canale;
              if(msgs[1].contains("INGRESSO")){
                  JFLog.log("sono in dial ingresso ");
                  canale=msgs[4];
              }
              else{
                  JFLog.log("sono in dial uscita");
                  canale= msgs[5];
              }
              List<Object> Listform=new ArrayList<>();
              map.put(canale, Listform);
              if(msgs[3]==null){
                  msgs[3]="non in rubrica";
              }
              Listform.add("_");
              JFLog.log("sono nel dial "+msgs[1]+" "+msgs[2]+" "+msgs[3]+" "+msgs[4]+" "+msgs[5]);
              map.put(canale, Listform);
              
          }
         JFLog.log(message);
          
          
    }
    
      public String statoblf(String exten){
        ManagerResponse response = null;
       
        try {
            // Asks the manager for the extension's state in the "default" context.
            response = mnaos.getManagerConnection().sendAction(new ExtensionStateAction(exten ,"default"));
            JFLog.log(response.getAttribute("status"));
        } catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException ex) {
        }
        // no response when the manager action failed
        return response == null ? null : response.getAttribute("status");
    }
    /**
     * Scans every entry whose value list starts with a Collection containing obj, and appends that
     * entry's key to that collection, changing the stored list. When several entries match, the
     * one visited last in the map's unspecified order is returned. Null means no match. Every
     * value list must have at least one element, and entries made by blfAction start with "_", so
     * they never match.
     */
    public List <Object> retrieveChan(Object obj){
            Iterator<Map.Entry<String, List<Object>>> it = map.entrySet().iterator();
            List<Object> listbutt=null;
            while (it.hasNext()) {
                Map.Entry<String, List<Object>> pairs = it.next();
                JFLog.log(pairs.getKey() + " = " + pairs.getValue());
                if(pairs.getValue().get(0) instanceof Collection && ((Collection) pairs.getValue().get(0)).contains(obj)){
                    listbutt=(List) pairs.getValue().get(0);
                    listbutt.add(pairs.getKey());
                
                }
            }
            return listbutt;
    }    
    
     
     /**
      * Returns the key of an entry whose list contains either channel name. It checks the passed
      * map, not the field, and returns the last match in iteration order, or null when none
      * matches.
      */
     public String getKey(ConcurrentHashMap<String, List<Object>> map, String canale,String canalelocale) {
         
         
        String keymap=null;
        Iterator<Map.Entry<String, List<Object>>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Object>> pairs = it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            if(pairs.getValue().contains(canalelocale) || pairs.getValue().contains(canale)  ){
                
                keymap=pairs.getKey();
            }
            
        }
        return keymap;
    }
}
