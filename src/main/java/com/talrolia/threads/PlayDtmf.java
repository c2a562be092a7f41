/*
 * Sends the single DTMF digit "1" to the given channel through the MaNaos manager connection. The
 * digit is fixed, so the constructor only chooses the channel. I/O, timeout, argument and state
 * errors are logged, and nothing is retried.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.PlayDtmfAction;

public class PlayDtmf implements Runnable {
    private final String channel;
    private final MaNaos mnaos;

    public PlayDtmf(String channel, MaNaos mnaos) {
        this.channel = channel;
        this.mnaos = mnaos;
    }
    

    @Override
    public void run() {
        try {
            // This overload uses the connection's default response timeout instead of an explicit
            // one.
            mnaos.getManagerConnection().sendAction(new PlayDtmfAction(channel, "1"));
        } catch (IOException ex) {
            Logger.getLogger(PlayDtmf.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeoutException ex) {
            Logger.getLogger(PlayDtmf.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(PlayDtmf.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalStateException ex) {
            Logger.getLogger(PlayDtmf.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
