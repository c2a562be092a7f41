/*
 * Opens a socket to a fixed host on port 4449 and starts a ClientFileLic thread on it, together
 * with an InsertLicence window that shares the same socket. If no key is stored under the "likey"
 * preference, the window is shown so a key can be entered; otherwise the stored key is sent at
 * once.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.licenza.ClientFileLic;
import com.talrolia.notifier.licenza.InsertLicence;
import com.talrolia.notifier.setup;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class ThreadStart implements Runnable {

    private SettingBLF settings;

    public ThreadStart(SettingBLF settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        try {
            // If the connection fails, the IOException is only logged; no window opens and no key
            // is sent.
            Socket socket = new Socket("license.example", 4449);

            if (setup.prefs.prefs.get("likey", "").equals("")) {
                InsertLicence lic = new InsertLicence(socket, settings);
                ClientFileLic cf = new ClientFileLic(socket, lic, settings);
                // The ClientFileLic thread is started before the window is shown or the key is
                // sent.
                Thread t = new Thread(cf);
                t.start();
                lic.setVisible(true);
            } else {
                JFLog.log("vad qui 2");
                InsertLicence lic = new InsertLicence(socket, settings);
                ClientFileLic cf = new ClientFileLic(socket, lic, settings);
                Thread t = new Thread(cf);
                t.start();
                lic.sendLic(setup.prefs.prefs.get("likey", ""));
            }

        } catch (IOException ex) {
            Logger.getLogger(ThreadStart.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
