/*
 * Starts the program in a fixed order. It first checks for a single running instance, then waits
 * until a server address is configured. After that it builds the tray UI, starts a tray-watching
 * thread and runs MaNaos on the calling thread. Only after MaNaos.run returns does it, when video
 * doorbell support is on, open a socket, send a login list and pass the socket to TrayPop and a
 * ClientFile reader thread.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.CheckServer;
import com.talrolia.notifier.ClientFile;
import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.PrefMan;
import com.talrolia.notifier.TrayPop;
import com.talrolia.threads.CheckTray;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class StartBlf {
    private SettingBLF settings;
   
    public StartBlf(int SIP, SettingBLF settings){
        this.settings=settings;
        long initial =Runtime.getRuntime().freeMemory();
        JFLog.log("memoria iniziale "+ initial);
        JustOneLock ua = new JustOneLock("JustOneId");
        // A second instance exits with status 1 before any UI is created; otherwise a CheckServer
        // runnable starts on its own thread.
        if (ua.isAppActive()) {
            JFLog.log("Already active.");
            System.exit(1);
        } else {
            JFLog.log("sono entrato");
            Runnable r = new CheckServer();
            Thread tr = new Thread(r);
            tr.start();
        }
        if(settings.ipasterisk.equals("")){
            PrefMan pref= new PrefMan(settings);
        }
        
        // Polls every 10 seconds and blocks this thread until something else sets ipasterisk. An
        // interrupt is only logged, and the loop keeps waiting.
        while(settings.ipasterisk.equals("")){
          JFLog.log("prima di mnaos2");  
          try {
                Thread.sleep(10000L);
            } catch (InterruptedException ex) {
                Logger.getLogger(StartBlf.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        TrayPop traypop = new TrayPop("zimbra", "blf", settings);
        // The TrayPop is stored in settings before its GUI is built, so code holding only settings
        // can reach it.
        settings.trayp=traypop;
        traypop.createAndShowGUI();
        MaNaos mnaos= new MaNaos("zimbra","blf",traypop,"");
        Runnable checktray= new CheckTray(traypop,mnaos);
        Thread t = new Thread(checktray); 
        t.start();
        // MaNaos.run is called directly rather than through a Thread, so the socket block below
        // waits for it to return.
        mnaos.run();
        
        try {
            if(settings.videocampanello){
                // Integer.valueOf parses the literal to port 4444 on the configured server host.
                Socket SCK = new Socket(settings.ipasterisk, Integer.valueOf("4444")); 
                List<Object> sendFile = new ArrayList<>(); 
                sendFile.add("login");
                sendFile.add(settings.extension);
                // The first object written is a serialized List of "login" and the extension. The
                // same socket then goes to TrayPop and to the ClientFile thread.
                ObjectOutputStream oos = new ObjectOutputStream(SCK.getOutputStream());
                oos.writeObject(sendFile);
                JFLog.log("qui ci arrivo ");
                        traypop.setsocket(SCK);
                        ClientFile cf=new ClientFile(SCK,traypop);
                        Thread tcf = new Thread(cf);
                        tcf.start();
            }} catch (IOException ex) {
                Logger.getLogger(StartBlf.class.getName()).log(Level.SEVERE, null, ex);
            }

    }
}
