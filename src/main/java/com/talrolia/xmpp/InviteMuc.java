/*
 * Sends a multi-user chat invitation with a fixed reason each time the action fires. The room and
 * the invitee are fixed at construction.
 */
package com.talrolia.xmpp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jivesoftware.smackx.muc.MultiUserChat;

//listener
public class InviteMuc implements ActionListener {
    private MultiUserChat muc;
   private String user;
   public InviteMuc(MultiUserChat muc,String user){
       this.muc=muc;
       this.user=user;
   }
    
    public void actionPerformed(ActionEvent e) {
        muc.invite(user, "Meet me in this excellent room");
    }
}
