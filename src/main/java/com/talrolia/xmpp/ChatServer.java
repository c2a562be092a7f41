package com.talrolia.xmpp;

import com.talrolia.notifier.setup;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.XMPPException;

public class ChatServer {
    
    private String login;
    private String password;
    private String tipo;

    public ChatServer(String login,String password,String tipo){
        this.tipo=tipo;
        this.login=login;
        this.password=password;
    }
    
    /**
     * The manager is returned even when init or login threw, and null only when construction
     * failed, so callers can receive a manager that is not logged in.
     */
    public XmppManager login(){
        XmppManager xmppManager = null;
        try {
            
                    xmppManager = new XmppManager(setup.prefs.prefs.get("ServerXmpp", "127.0.0.1"), setup.prefs.prefs.getInt("PortaXmpp",5222), "server",null);
                    xmppManager.initServer();
                    xmppManager.getconnection().login(login,password,"Asterisk");
            
                    Thread tchat = new Thread(xmppManager);
                    tchat.start();
            
            } catch (XMPPException ex) {
                   Logger.getLogger(ChatServer.class.getName()).log(Level.SEVERE, null, ex);
                
            } catch (Exception ex) {
                    Logger.getLogger(ChatServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            return xmppManager;
    }
}
