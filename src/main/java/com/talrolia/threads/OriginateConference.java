/*
 * Brings the given extension into a conference by sending an asynchronous Asterisk Originate. The
 * extension's channel is rung and, once answered, connected to the conference number in the
 * "from-conf-blf" context. Errors of each of the four caught kinds are logged and end run.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;

public class OriginateConference implements Runnable{

    String conferenza;
    String extension;
    String tech;
    MaNaos mnaos;

    public OriginateConference(String conferenza, String extension, String tech, MaNaos mnaos) {
        this.conferenza = conferenza;
        this.extension = extension;
        this.tech = tech;
        this.mnaos = mnaos;
    }

    
    
    @Override
    public void run() {
        try {
        // Send originate action
        OriginateAction originateAction = new OriginateAction();
        
        // With tech "SIP", extension "201" and conferenza "800", this rings "SIP/201" and sends it
        // to 800 at priority 1, showing caller ID "Conferenza 800".
        originateAction.setChannel(tech+"/"+extension);
        originateAction.setExten(conferenza);
        originateAction.setContext("from-conf-blf");
        originateAction.setPriority(1);
        // This sets the ring time to 30000 ms. The separate 30000 passed to sendAction is how long
        // to wait for the manager's response.
        originateAction.setTimeout(30000);
        originateAction.setCallerId("Conferenza "+conferenza);
        originateAction.setAsync(Boolean.TRUE);
        mnaos.getManagerConnection().sendAction(originateAction,30000);
        } catch (IOException ex) {
            Logger.getLogger(OriginateConference.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeoutException ex) {
            Logger.getLogger(OriginateConference.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(OriginateConference.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalStateException ex) {
            Logger.getLogger(OriginateConference.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
