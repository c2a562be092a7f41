/*
 * Runnable that reconnects the tray's Asterisk manager: it logs off the current connection, swaps
 * in a server built from saved settings, then runs it again.
 */
package com.talrolia.notifier;

import org.asteriskjava.live.DefaultAsteriskServer;

public class RestartAsterisk implements Runnable{
    
    TrayPop trayp;
    
    public RestartAsterisk(TrayPop trayp){
        this.trayp = trayp;
    }

    @Override
    public void run() {
       
        trayp.getMaNaos().getManagerConnection().logoff();
    
        trayp.getMaNaos().setasteriskServer(new DefaultAsteriskServer(trayp.settings.ipasterisk, trayp.settings.portasterisk, trayp.settings.userman, trayp.settings.passman));
     
        trayp.getMaNaos().run();
        
    }

}
