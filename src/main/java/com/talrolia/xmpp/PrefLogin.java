/*
 * Shows the chat login window and runs the login. The constructor fills the fields from SettingBLF
 * and registers the window with the tray. The LOGIN button copies the typed values and checkbox
 * states back into the same settings. On first login it builds a ClientXmpp and XmppManager pair,
 * logs in, loads the roster with accept-all subscriptions and adds the own account if it is
 * missing. Otherwise it reuses the tray's client and closes the window. A manager thread is
 * started at the end of both paths.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

public class PrefLogin extends JFrame{
    private final JLabel loginacc;
    private final JLabel passacc;
    private final JTextField loginaccf;
    private final JTextField passaccf;
    private final JButton savepref;
    private final JCheckBox checklogin;
    private final JCheckBox loginauto;
    private final JPanel panelbutt;
    private Socket socket;
    private final TrayPop trayp;

    private ClientXmpp cxmpp;
    private XmppManager xmppManager;
    private SettingBLF settings;
    
    /**
     * The window registers with the tray before any component exists, and initComponents runs
     * before the GridLayout below replaces its GroupLayout.
     */
    public PrefLogin(TrayPop trayp){
        this.trayp=trayp;
        settings=trayp.settings;
        trayp.setPrefLogin(this);
        setTitle(setup.prefs.prefs.get("SettingsLogin", "Credenziali di accesso alla Chat"));
        initComponents();
        
        setIconImage(setup.beelog);
        getContentPane().setBackground(settings.theme_color);
        
    
        // Three rows of two cells, filled in the order added below: account label and field,
        // password label and field, then the checkbox panel and the LOGIN button.
        GridLayout layout = new GridLayout(3,2);
        setLayout(layout);
    
        loginacc = new JLabel("Account:");
        loginacc.setForeground(Color.white);
        

        passacc = new JLabel("Password:");
        passacc.setForeground(Color.white);
        
        loginauto = new JCheckBox("AutoLogin");
        loginauto.setForeground(Color.white);
        loginauto.setBackground(settings.theme_color);
        // AutoLogin is usable only while Remember is checked, set here from the saved settings and
        // later by checkloginActionPerformed.
        loginauto.setEnabled(false);

        loginaccf = new JTextField(settings.account);

        checklogin = new JCheckBox("Remember");
        checklogin.setForeground(Color.white);
        checklogin.setBackground(settings.theme_color);
        boolean check;
        boolean checkauto;
        
        // Without a remembered login the password field is empty and AutoLogin stays disabled and
        // unselected; otherwise the saved password is shown and AutoLogin mirrors
        // settings.loginauto.
        if(!settings.checklogin){
            check=false;
            passaccf = new JPasswordField("");
        } 
        else{
            passaccf= new JPasswordField(settings.password);
            check=true;
            if(!settings.loginauto){
                checkauto=false;
                loginauto.setEnabled(true);
            }else{
                checkauto=true;
                loginauto.setEnabled(true);
            }
            
            loginauto.setSelected(checkauto);
            
        }
        
        checklogin.setSelected(check);
        checklogin.addActionListener(new java.awt.event.ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
               checkloginActionPerformed(evt);
        }
    });
        
        savepref = new JButton("LOGIN");
        // Exceptions from the login path are logged here and are not shown to the user.
        savepref.addActionListener(new java.awt.event.ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                try {
                    JButtonActionPerformedXmpp(evt);
                } catch (Exception ex) {
                    Logger.getLogger(PrefLogin.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
    });
        
        GridLayout layoutpanel = new GridLayout(0,2);
        panelbutt = new JPanel();
        panelbutt.setLayout(layoutpanel);

        add(loginacc);
        add(loginaccf);
        add(passacc);
        add(passaccf);
        
        panelbutt.add(checklogin);
        panelbutt.add(loginauto);
        add(panelbutt);
        add(savepref);
       
        setVisible(true);
    }
    
    /**
     * Keeps AutoLogin enabled exactly while Remember is checked and leaves its selection
     * unchanged.
     */
    private void checkloginActionPerformed(ActionEvent evt){
        if(checklogin.isSelected())loginauto.setEnabled(true);
        else loginauto.setEnabled(false);
    }
    
    /**
     * Settings are written before any connection attempt, so the typed credentials and the
     * loginchat flag are stored even if login then throws.
     */
    public void JButtonActionPerformedXmpp(ActionEvent evt)throws Exception{
        settings.account=loginaccf.getText();
        settings.password=passaccf.getText();
        settings.loginchat=true;
        boolean checkuser = true;
        trayp.getLogoutItem().setEnabled(true);
        
                settings.checklogin = checklogin.isSelected();
                settings.loginauto=loginauto.isSelected();
                JFLog.log("sto prima di "+trayp.settings.Vertical_Layout);
                
                // The optional database import and the button-state refresh both run before the
                // XMPP login.
                if(settings.gestionevision){
                    settings.getImpDb();
                }
                
                settings.checkstatebutt();
                // A null client means first login: a new client and manager are wired to each
                // other before init and login.
                if(trayp.getClientXmpp()==null){
                            JFLog.log("sono in cxmpp null "+settings.ServerXmpp);
                            
                                
                                cxmpp = new ClientXmpp(trayp);
                                xmppManager = new XmppManager(settings.ServerXmpp, settings.PortaXmpp, "client",cxmpp);
                                xmppManager.setplogin(this);
                                cxmpp.setXmppManager(xmppManager);
                                xmppManager.init();
                                // performLogin goes through the client, which received the manager
                                // two lines above.
                                cxmpp.getXmpp().performLogin(loginaccf.getText(), passaccf.getText());
                                cxmpp.getXmpp().setMode(true,Presence.Mode.chat);
                                xmppManager.roster = xmppManager.getconnection().getRoster();
                                xmppManager.getroster().reload();
                            // Accept-all makes the roster accept incoming subscription requests
                            // without asking.
                            Roster.SubscriptionMode smode = Roster.SubscriptionMode.accept_all;
                            xmppManager.getroster().setSubscriptionMode(smode);
                            Collection<RosterEntry> entries = xmppManager.getroster().getEntries();
                            JFLog.log("\n\n" + entries.size() + " buddy(ies):");
                            // Only the bare user strings are kept, to test below whether the own
                            // JID is already in the roster.
                            List<String> buddies = new ArrayList<String>();
                            for (RosterEntry r:entries) {
                                buddies.add(r.getUser());
                         }

                   
                            try{
                                   
                                    // add the own account to the roster if it is missing
                                    if((!buddies.contains(settings.account+settings.DomainXmpp))){
                                         if(checkuser){
                                          // The own JID is account followed by DomainXmpp, so
                                          // account 201 and DomainXmpp @chat give 201@chat.
                                          xmppManager.createEntry(settings.account+settings.DomainXmpp, settings.account);
                                          checkuser=true;
                                      }
                                   }    
                                    
                            }catch(Exception ex){
                                // A failed entry creation is only logged, and the login goes on.
                                JFLog.log("Eccezione create entry "+ex.toString());
                                checkuser = false;
                           }
                        }else{
                    // Reuse path: the tray's client is logged in again and set to chat mode, then
                    // this window is disposed.
                    JFLog.log("sono forse");
                    trayp.getClientXmpp().getXmpp().setplogin(this);
                    JFLog.log("sono forse 2");
                    trayp.getClientXmpp().getXmpp().init();
                    JFLog.log("sono forse 3");
                    trayp.getClientXmpp().getXmpp().performLogin(loginaccf.getText(), passaccf.getText());
                    JFLog.log("sono forse 4");
                    trayp.getClientXmpp().getXmpp().setMode(true,Presence.Mode.chat);
                    JFLog.log("sono forse 5");
                    dispose();
                }
               // Started on both paths with this window's own xmppManager field, which only the
               // first-login branch assigns.
               Thread tchat = new Thread(xmppManager);
               tchat.start(); 
           
            
    }
    
    /**
     * Asks the server for the internal number tied to a chat user with a getintfromchat request
     * and returns the reply's second element, whatever the first one holds.
     */
    private String getloginchat(String utente){
        String interno = null;
        List<Object> sendChat = new ArrayList<Object>();
        sendChat.add("getintfromchat");
        sendChat.add(utente);
        sendChat = settings.sendToServer(sendChat);
        String esito = (String)sendChat.get(0);
        interno = (String) sendChat.get(1);
        return interno;
    }
    
    public TrayPop gettrayp(){
        return trayp;
    }
    
   
    
    /**
     * Lays out an empty GroupLayout of 373 by 89, packs and centers the frame, keeps it on top and
     * disposes it on close.
     */
    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 373, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 89, Short.MAX_VALUE)
        );
        pack();
        setLocationRelativeTo(null);
    }

}
