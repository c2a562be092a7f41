/*
 * A Runnable that asks the Asterisk manager connection held by mnaos to bridge two channels with a
 * BridgeAction. The response is not examined. I/O errors, timeouts, and IllegalArgumentException
 * or IllegalStateException are logged at SEVERE, and the run then ends.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.BridgeAction;

public class BridgeChannel implements Runnable{

    private final String channel1;
    private final String channel2;
    private final MaNaos mnaos;
    
    public BridgeChannel(String channel1, String channel2, MaNaos mnaos){
        
        this.channel1=channel1;
        this.channel2=channel2;
        this.mnaos=mnaos;
    }

    @Override
    public void run() {
                
       try {
           mnaos.getManagerConnection().sendAction(new BridgeAction(channel1, channel2));
       } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
           Logger.getLogger(BridgeChannel.class.getName()).log(Level.SEVERE, null, ex);
       }
        
    }
    
    
}
