/*
 * Creates a persistent multi-user chat room named roomName on the conference.pbx.local service,
 * with the current account as creator and owner, and registers it with the XmppManager.
 * updatePopupMenu then adds a menu item for the room to each BLF button's room submenu, and that
 * item invites the button's user through InviteMuc. createRoom must run first, because InviteMuc
 * keeps the muc reference it receives.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class RoomChat {
    
    XMPPConnection connection;
    String roomName;
    XmppManager xmppman;
    ChatPanel chat;
    CustomButton buttsec;
    MultiUserChat muc;
    SettingBLF settings;
    
    public RoomChat(SettingBLF settings,XMPPConnection connection,String roomName,XmppManager xmppman,CustomButton buttsec){
    this.connection=connection;
    this.roomName=roomName ;
      this.xmppman=xmppman;;
      this.buttsec=buttsec;
      this.settings=settings;
    }
    public void createRoom(){
        muc = new MultiUserChat(connection, roomName+"@conference.pbx.local");
        try {
            muc.create( settings.account);
            muc.join(settings.account);
            Form form = muc.getConfigurationForm();
            Form submitForm = form.createAnswerForm();
            // Every field that is not hidden and has a variable gets its default as the answer, so
            // the submitted form keeps the server defaults except for the two overrides below.
            Iterator fields = form.getFields();
            while (fields.hasNext()) {
                FormField field = (FormField) fields.next();
                if (!FormField.TYPE_HIDDEN.equals(field.getType()) &&
                        field.getVariable() != null) {
                    // Sets the default value as the answer 
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            // Sets the new owner of the room
            List owners = new ArrayList();
            // The owner address uses the fixed "@pbx.local" domain, not settings.DomainXmpp.
            owners.add( settings.account+"@pbx.local");
            submitForm.setAnswer("muc#roomconfig_roomowners", owners);
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            muc.sendConfigurationForm(submitForm);
            muc.addInvitationRejectionListener(new InvitationRejectionListener(){
                public void invitationDeclined(String invitee, String reason) {
                    JFLog.log("ha declinato l'invito "+reason);
                }
            });
           // registra la chat di gruppo nella mappa delle chat
            xmppman.stanza(muc, roomName, buttsec);
          } catch (XMPPException ex) {
            // Any XMPPException is logged here, and registration with the XmppManager is then
            // skipped.
            Logger.getLogger(RoomChat.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    
    }
    public void updatePopupMenu(){
         for(int k=0;k<settings.listOlists.size();k++){
          CustomButton buttpanel=(CustomButton) ((Container)  (settings.listOlists.get(k).get(1))).getComponent(0);
          JMenu submenuroom=buttpanel.getsubmenuroom();
          if(submenuroom!=null){
           JMenuItem ChatroomItem = new JMenuItem(roomName);
           ChatroomItem.addActionListener(new InviteMuc(muc,buttpanel.getText()+settings.DomainXmpp+"/"+buttpanel.getName()));
           submenuroom.add(ChatroomItem);
           
             
          }
         
         } 
         
   
    }
   
    
    
}
