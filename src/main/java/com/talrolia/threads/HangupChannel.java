/*
 * Sends Asterisk Hangup actions, either for one channel through MaNaos or for the channels of a
 * call popup. A popup set by the second constructor takes precedence in run. If the popup has a
 * conference channel list, each listed channel is hung up in turn; otherwise the popup's channel
 * and its channelme channel are both hung up.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.popupNaos;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.live.NoSuchChannelException;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.HangupAction;

public class HangupChannel implements Runnable{

    String channel;
    MaNaos mnaos;
    popupNaos popup;
    
    public HangupChannel(String channel, MaNaos mnaos) {
        this.channel = channel;
        this.mnaos = mnaos;
    }
    
    public HangupChannel(popupNaos popup) {
        this.popup = popup;
    }
    
    
    @Override
    public void run() {
        try {
            if (popup != null) {
                if(popup.getcanaliconferenza() != null){
                        // Each list element is cast to String as a channel name, and an exception
                        // on any one stops the remaining hangups.
                        for(int h=0;h<popup.getcanaliconferenza().size();h++){
                            popup.getmnaos().getManagerConnection().sendAction(new HangupAction((String) popup.getcanaliconferenza().get(h)));
                  }
                }else{
                popup.getmnaos().getManagerConnection().sendAction(new HangupAction(popup.getchannel()));
                popup.getmnaos().getManagerConnection().sendAction(new HangupAction(popup.getchannelme()));
                }
            } else {
                mnaos.getManagerConnection().sendAction(new HangupAction(channel));
            }
        } catch (IllegalArgumentException ex) {
        } catch (NoSuchChannelException ex) {
        } catch (IllegalStateException ex) {
        } catch (IOException ex) {
            Logger.getLogger(HangupChannel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeoutException ex) {
            Logger.getLogger(HangupChannel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
