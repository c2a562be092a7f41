/*
 * Holds per-contact chat state: the user name and JID, plus the chat object, chat panel, panel
 * button, chat button and blink indicator tied to that contact. It only stores and returns
 * references. FlashChat reads and clears the blink indicator through it.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.threads.BlinkChat;

public class UserXmpp {
        /**
         * Stored untyped, so getChat returns it as Object and whoever reads it must cast it.
         */
        private Object chat;
        private ChatPanel chatpanel;
        private String user;
        private String jid;
        private CustomButton buttonpanel;
        private BlinkChat blinkchat;
        private DropTargetButton chatbutton;
    
    public void setChat(Object chat){
        this.chat = chat;
    }
    
    public void setChatButton(DropTargetButton chatbutton){
        this.chatbutton = chatbutton;
    }
    
    public void setButtonPanel(CustomButton buttonpanel){
        this.buttonpanel = buttonpanel;
    }
    
    public void setChatPanel(ChatPanel chatpanel){
        this.chatpanel = chatpanel;
    }
    
    public void setUser(String user){
        this.user = user;
    }
    
    public void setJid(String jid){
        this.jid = jid;
    }
    
    /**
     * Null means no blink is running; FlashChat stops it, disposes it and sets it back to null
     * when the window is restored.
     */
    public void setBlinkChat(BlinkChat blinkchat){
        this.blinkchat = blinkchat;
    }
    
    public Object getChat(){
        return this.chat;
    }
    
    public ChatPanel getChatPanel(){
        return this.chatpanel;
    }
    
    public String getUser(){
        return this.user;
    }
    
    public String getJid(){
        return this.jid;
    }
    
    public CustomButton getButtonPanel(){
        return this.buttonpanel;
    }
    
    public BlinkChat getBlinkChat(){
        return this.blinkchat;
    }
    
    public DropTargetButton getChatButton(){
        return this.chatbutton;
    }
    
}
