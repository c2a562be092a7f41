/*
 * Runs the notifier's start-up sequence on the calling thread. It exits if another instance holds
 * the single-instance lock, then starts a server-check thread and waits until an extension is
 * configured. Next it runs the licence-type check, builds the tray, optionally opens the socket
 * connection, and hands over to MaNaos. Because mnaos.run() is called directly, the constructor
 * doesn't return until it finishes.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.CheckServer;
import com.talrolia.notifier.ClientFile;
import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.PopSearch;
import com.talrolia.notifier.PrefMan;
import com.talrolia.notifier.TrayPop;
import com.talrolia.threads.CheckTipoLicenza;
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

    public StartBlf(SettingBLF settings) {

        this.settings = settings;
        long memoriaIniziale = Runtime.getRuntime().freeMemory();
        JFLog.log("memoria iniziale " + memoriaIniziale);

        JustOneLock justOneLock = new JustOneLock("JustOneId");

        // A second instance exits with status 1 before starting any thread.
        if (justOneLock.isAppActive()) {
            JFLog.log("Already active.");
            System.exit(1);
        } else {
            JFLog.log("sono entrato");
            Runnable checkServer = new CheckServer();
            Thread serverThread = new Thread(checkServer);
            serverThread.start();
        }

        // settings.extension must not be null here. When empty, PrefMan is opened once and the
        // loop then polls every 3000 ms until the field becomes non-empty, blocking this thread
        // meanwhile.
        if (settings.extension.equals("")) {
            new PrefMan(settings);
        }
        while (true) {
            if (!settings.extension.equals("")) {
                break;
            } else {
                JFLog.log("prima di mnaos2");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(StartBlf.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // run() is called directly, so the check finishes on this thread before the tray is built.
        new CheckTipoLicenza(settings).run();
        TrayPop traypop = new TrayPop("zimbra", "blf",settings);
        // Must be set before setVideoCampanello, which reads settings.trayp to register the socket
        // and build ClientFile.
        settings.trayp = traypop;

        if (settings.videocampanello) {
            setVideoCampanello();
        }

        traypop.createAndShowGUI();

        MaNaos mnaos;
        mnaos = new MaNaos("zimbra", "blf", traypop,"");
        traypop.setPopSearch(new PopSearch(traypop));
        
            Runnable checktray = new CheckTray(traypop, mnaos);
            Thread checkTrayThread = new Thread(checktray);
            checkTrayThread.start();
        
        mnaos.run();

        JFLog.log("stampo videocampanello " + settings.videocampanello);
    }

    /**
     * Connects to settings.ipasterisk on port 4444, sends one serialized list ["login",
     * extension], hands the socket to the tray and starts a ClientFile thread on it; an
     * IOException is only logged and start-up continues without the connection.
     */
    private void setVideoCampanello() {
        Socket socket = null;
        ObjectOutputStream oos = null;
        try {
            JFLog.log("sono dentro videocampanello ");
            socket = new Socket(settings.ipasterisk, 4444);
            List<Object> sendFile = new ArrayList<>();
            sendFile.add("login");
            sendFile.add(settings.extension);

            oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(sendFile);
            JFLog.log("qui ci arrivo ");
            settings.trayp.setsocket(socket);

            ClientFile clientFile = new ClientFile(socket,settings.trayp);
            Thread clientFileThread = new Thread(clientFile);
            clientFileThread.start();

        } catch (IOException ex) {
            Logger.getLogger(StartBlf.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
