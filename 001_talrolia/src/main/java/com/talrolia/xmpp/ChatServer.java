/*
 * Builds a server-side XmppManager, logs it in with the credentials held by this instance, and
 * starts it on its own thread. The value of tipo chooses between two setups. One uses a fixed host
 * and a resource read from preferences. The other uses the preference-configured host and the
 * "Asterisk" resource. Both read the port from preferences, with 5222 as the default. Any
 * exception is logged, and the method returns whatever manager was built by then, which is null if
 * construction itself failed.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.setup;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;

public class ChatServer {

    private String login;
    private String password;
    private String tipo;

    public ChatServer(String login, String password,String tipo) {
        this.tipo=tipo;
        this.login = login;
        this.password = password;
    }

    /**
     * The order of steps matters. initServer runs before getconnection().login, and the manager
     * thread starts only after login returns. In the first tipo branch the roster is then
     * assigned, reloaded and counted.
     */
    public XmppManager login() {
        XmppManager xmppManager = null;
        try {
            if(tipo.equals("sigmaware"))
                 xmppManager =new XmppManager("mail.example", setup.prefs.prefs.getInt("PortaXmpp", 5222),"server",null);
            else
                 xmppManager =new XmppManager(setup.prefs.prefs.get("ServerXmpp", ""), setup.prefs.prefs.getInt("PortaXmpp", 5222),"server",null);     
            xmppManager.initServer();
            if(tipo.equals("sigmaware"))
                xmppManager.getconnection().login(login,password,setup.prefs.prefs.get("beevoipcloud", ""));
            else
                xmppManager.getconnection().login(login,password,"Asterisk");
            Thread tchat = new Thread(xmppManager);
            tchat.start();
            if(tipo.equals("sigmaware")){
               xmppManager.roster= xmppManager.getconnection().getRoster();
               xmppManager.getroster().reload();
               Collection<RosterEntry> entries = xmppManager.getroster().getEntries();
               JFLog.log("\n\n" + entries.size() + " buddy(ies):");
               // Only when the reloaded roster has zero entries is a single entry added, so an
               // account with an empty roster ends up with one contact.
               if(entries.size()==0) 
                   xmppManager.createEntry("beevoipcloud@pbx.local", "Salve");
            }
           
        } catch (XMPPException ex) {
            Logger.getLogger(ChatServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(ChatServer.class.getName()).log(Level.SEVERE, null, ex);
        }
            
        // The manager may be partly set up here, because a failure after construction still
        // returns the non-null instance.
        return xmppManager;
    }
}
