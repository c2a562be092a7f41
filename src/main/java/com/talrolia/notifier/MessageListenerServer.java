/*
 * Forwards chat messages. Each incoming message whose sender's part before '@' is "supervisore" is
 * sent on through the first XmppManager to the chat stored in its server chat map under a fixed
 * operator address. Messages from every other sender are only logged.
 */
package com.talrolia.notifier;

import com.talrolia.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class MessageListenerServer implements MessageListener {

    private final XmppManager xmppbeeasterisk;
    private final XmppManager xmppbeevoip;

    public MessageListenerServer(XmppManager xmppbeeasterisk, XmppManager xmppbeevoip) {
        this.xmppbeeasterisk = xmppbeeasterisk;
        this.xmppbeevoip = xmppbeevoip;
        JFLog.log("stampo xmppbeeasterisk " + xmppbeeasterisk);
    }

    @Override
    public void processMessage(Chat chat, Message msg) {

        JFLog.log("stampo xmppbeeasterisk dopo" + xmppbeeasterisk);

        String from = msg.getFrom();
        String body = msg.getBody();
        JFLog.log(String.format("Received message '%1$s' from %2$s", body, from));

        System.currentTimeMillis();

        new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // For a sender "supervisore@host/res", split on '@' gives "supervisore", so the domain and
        // resource do not affect the match.
        String user = from.split("@")[0];
        if (user.equals("supervisore")) {
            JFLog.log("sono qui");
            try {

                // The chat is looked up by that fixed key and passed along with an empty second
                // argument, and send errors are only logged.
                xmppbeeasterisk.sendMessage(body, "", (Chat) xmppbeeasterisk.getmapchatserver().get("operatore@pbx.example"));
            } catch (XMPPException ex) {
                Logger.getLogger(MessageListenerServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
