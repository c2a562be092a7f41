/*
 * Saves a vCard with the given names, JID, organization, nickname and avatar bytes to the server,
 * re-sends the current presence mode, and then updates the avatar button for that user in the BLF
 * panel. The button's listeners are replaced by one that opens an XmppProfile beside the BLF
 * panel, at the pointer's height.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.StretchIcon;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

public class SetVcard{
   private final XmppManager xmpp;
   
    public SetVcard(XmppManager xmpp)
    {  
        this.xmpp=xmpp;      
    }
    public void setVcard(String FirstName,String LastName,String JabberId,String Organization,String Nickame,byte[] avatar)
    {
        // crea vCard
	final VCard origVCard;
	origVCard = new VCard();
	origVCard.setFirstName(FirstName);
	origVCard.setLastName(LastName);
	origVCard.setJabberId(JabberId);
	origVCard.setOrganization(Organization);
	origVCard.setNickName(Nickame);
        origVCard.setAvatar(avatar);
        
        JFLog.log("sto per setta vcard ");
          // The vCard is saved first. The presence mode for JabberId is then read from the roster
          // and re-applied with setMode(true, mode).
          try {
               origVCard.save(xmpp.getconnection());
               /* presence*/
            JFLog.log("sto per setta vcard 1 ");
                 Roster roster = xmpp.getconnection().getRoster();
                 Presence presence = roster.getPresence(JabberId);
                 Presence.Mode mode= presence.getMode();
                 xmpp.setMode(true,mode);
                 JFLog.log("sto per setta vcard 2 ");
               /* end presence*/
                 //immagine profilo vedo la chat quale pop dobbiamo toccare
                 UserXmpp userxmpp = xmpp.getcxmpp().getSettings().map_user_chat.get(JabberId.split("@")[0]);
                 JButton buttsec = userxmpp.getButtonPanel();
                 JPanel panelsup= (JPanel) (xmpp.getcxmpp().getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttsec));
                 JPanel panel2=(JPanel) panelsup. getComponent(0);
                 JButton buttavatar=(JButton) panel2.getComponent(0);
                 StretchIcon avataricon=new StretchIcon(avatar,false);
                 avataricon.cxmpp=xmpp.getcxmpp();
                 buttavatar.setIcon(avataricon);
                 // Removing every listener before adding one leaves exactly one profile-opening
                 // listener, even when setVcard runs repeatedly for the same user.
                 for(ActionListener act:buttavatar.getActionListeners())
                     buttavatar.removeActionListener(act);
              
                      buttavatar.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){
                     XmppProfile xmprofile=new XmppProfile(xmpp,JabberId);
                     xmprofile.setVisible(true);
                      Point a =MouseInfo.getPointerInfo().getLocation(); 
                        int y=a.y;
                      // x places the profile to the left of the BLF panel by the profile width
                      // plus the button width. For example, a panel x of 1500, a 300 wide profile
                      // and a 40 wide button give 1160.
                      xmprofile.setLocation(xmpp.getcxmpp().getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getX()-xmprofile.getWidth()-buttavatar.getWidth(), y);
                 }
                      });
                 
            } catch (XMPPException ex) {
                // Only XMPPException is caught here, and any other exception propagates to the
                // caller.
                Logger.getLogger(SetVcard.class.getName()).log(Level.SEVERE, null, ex);
            }  
         
        
    }
   
   
    
}
