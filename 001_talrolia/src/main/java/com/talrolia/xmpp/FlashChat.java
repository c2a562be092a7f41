/*
 * Watches the state changes of a ChatPanel window by comparing the ICONIFIED and MAXIMIZED_BOTH
 * bits of the old and new states. When the window leaves the iconified state, it stops and
 * disposes the panel's blink frame, restores its icon, and tells the SearchWorker stored for that
 * chat to stop blinking. The other transitions are only logged.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.SearchWorker;
import com.talrolia.notifier.setup;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.List;

import javaforce.JFLog;

//listener
public class FlashChat implements  WindowStateListener{
    
  ChatPanel chat;
    ClientXmpp cxmpp;
    public FlashChat(ChatPanel chat, ClientXmpp cxmpp){
        this.chat=chat;
        this.cxmpp=cxmpp;
    }
    /**
     * Each test masks one bit. For example, old = ICONIFIED (1) and new = NORMAL (0) give (1 & 1)
     * != 0 and (0 & 1) == 0, so the deiconized branch runs.
     */
    public void windowStateChanged(WindowEvent evt) {
        //recupera lo stato precedente e successivo
        int oldState = evt.getOldState();
        int newState = evt.getNewState();
        if ((oldState & Frame.ICONIFIED) == 0 && // se entro in iconified
                (newState & Frame.ICONIFIED) != 0) {
            JFLog.log("Frame was iconized");
        } else if ((oldState & Frame.ICONIFIED) != 0 && // se esco da iconified
                (newState & Frame.ICONIFIED) == 0) {
            JFLog.log("Frame was deiconized");
            // The blink frame is set back to null after disposal, so a later deiconify skips this
            // block instead of stopping a frame that is already gone.
            if(chat.getBlinkFrame()!=null){
                chat.getBlinkFrame().stop();
                chat.getBlinkFrame().dispose();
                chat.setIconImage(setup.beelog);
                chat.setBlinkFrame(null);
                chat.setFocusableWindowState(true);
             }
             // The chat map is keyed by window title, and its value is a list that may hold a
             // SearchWorker at index 3. An entry for this title with at least four elements must
             // exist, or the lookup or get(3) throws.
             List<Object> listmap= (List<Object>) cxmpp.getmapchat().get(chat.getTitle());
             if(listmap.get(3)!=null && listmap.get(3) instanceof SearchWorker)
                  ((SearchWorker) listmap.get(3)).blinkchat("stop");
        }
        if ((oldState & Frame.MAXIMIZED_BOTH) == 0 && // se sono maximized
                (newState & Frame.MAXIMIZED_BOTH) != 0) {
            JFLog.log("Frame was maximized");
        } else if ((oldState & Frame.MAXIMIZED_BOTH) != 0 && // da maximized a minized
                (newState & Frame.MAXIMIZED_BOTH) == 0) {
            JFLog.log("Frame was minimized");
          
        }
    }
    }
