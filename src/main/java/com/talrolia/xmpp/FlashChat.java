/*
 * Reacts to state changes of a chat window. When the window is restored from iconified, it stops
 * and disposes any blinking frame and the user's blinking chat indicator, and puts back the normal
 * icon. Other transitions are only logged.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.setup;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javaforce.JFLog;

public class FlashChat implements WindowStateListener{
    ChatPanel chat;
    ClientXmpp cxmpp;
    
    public FlashChat(ChatPanel chat, ClientXmpp cxmpp){
        this.chat=chat;
        this.cxmpp=cxmpp;
    }
    
    public void windowStateChanged(WindowEvent evt) {
        int oldState = evt.getOldState();
        int newState = evt.getNewState();
        // The bit tests catch the transition itself, so a change that keeps ICONIFIED set, such as
        // maximizing while iconified, does not count.
        if ((oldState & Frame.ICONIFIED) == 0 &&
            (newState & Frame.ICONIFIED) != 0) {
          JFLog.log("Frame was iconized");
        } else if ((oldState & Frame.ICONIFIED) != 0 &&
                   (newState & Frame.ICONIFIED) == 0) {
              JFLog.log("Frame was deiconized");
             if(chat.getBlinkFrame()!=null){
                 chat.getBlinkFrame().stop();
                 chat.getBlinkFrame().dispose();
                 chat.setIconImage(setup.beelog);
                 chat.setBlinkFrame(null);
                 chat.setFocusableWindowState(true);
              }
              // The user is looked up by window title, so the title must match a key in
              // map_user_chat.
              UserXmpp userxmpp = cxmpp.getSettings().map_user_chat.get(chat.getTitle());
             if(userxmpp.getBlinkChat()!=null){
                 userxmpp.getBlinkChat().stop();
                 userxmpp.getBlinkChat().dispose();
                 userxmpp.setBlinkChat(null);
             } 
          }
        
        // Either maximize bit counts; here minimized means leaving a maximized state, not
        // iconifying.
        if ((oldState & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) == 0 &&
            ((newState & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0)) {
          JFLog.log("Frame was maximized");
        } else if ((oldState & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0 &&
                   ((newState & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) == 0)) {
                  JFLog.log("Frame was minimized");
              
        }
      }
    
}
