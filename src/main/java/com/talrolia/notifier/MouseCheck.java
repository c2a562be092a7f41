/*
 * Watches the mouse pointer so that chat presence goes back to available when the user moves it.
 * run compares the pointer position every two seconds with the last one seen. It never returns and
 * keeps polling after any exception, so it needs a thread of its own.
 */
package com.talrolia.notifier;

import com.talrolia.xmpp.XmppManager;

import java.awt.MouseInfo;

import javaforce.JFLog;

import org.jivesoftware.smack.packet.Presence;

public class MouseCheck implements Runnable {
    
    private int xp;
    private int xd;
    private int yp;
    private int yd;
    private final XmppManager xmpp;
    
    public MouseCheck(XmppManager xmpp){
        this.xmpp = xmpp;
    }
    
    @Override
    public void run() {
        
        // The starting position is read once before the loop so the first poll has something to
        // compare with.
        xp=MouseInfo.getPointerInfo().getLocation().x;
        yp=MouseInfo.getPointerInfo().getLocation().y;
        
        // polls the pointer; any movement resets the idle counter and restores an away status
        while(true){
            try {
                Thread.sleep(2000);
                xd=MouseInfo.getPointerInfo().getLocation().x;
                yd=MouseInfo.getPointerInfo().getLocation().y;
                if(xp!=xd || yp!=yd){
                    
                    xp=xd;
                    yp=yd;
                    // The XmppManager second counter is cleared on every movement, while the
                    // status switch below happens only from away or xa.
                    xmpp.setcontasecondi(0);
                    if(xmpp.getstatochat().equals("away") || xmpp.getstatochat().equals("xa")) {
                       JFLog.log("setto available");
                       xmpp.setMode(true, Presence.Mode.chat);
                       xmpp.setstatochat("available");
                       xp=xd;
                       yp=yd;
             
                    }
                    
                }
            } catch (Exception ex) {
                    JFLog.log("Stampo errore mousecheck " + ex.toString());
                }
         }
    }
    
    
}
