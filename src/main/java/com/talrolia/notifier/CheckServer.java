package com.talrolia.notifier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

/**
 * Controlla a intervalli che il server Vision (porta 4444) risponda al client.
 */
public class CheckServer implements Runnable {

    private boolean raggiungibile = true;

    public CheckServer() {
    }

    @Override
    public void run() {
        while (!Thread.interrupted()) {
            boolean check = checkServer();
            if (check != raggiungibile) {
                if (check) {
                    JFLog.log("Server " + setup.prefs.prefs.get("ipasterisk", "") + " di nuovo raggiungibile");
                } else {
                    JFLog.log("Server " + setup.prefs.prefs.get("ipasterisk", "") + " non raggiungibile");
                }
                raggiungibile = check;
            }
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private boolean checkServer() {
        List<Object> getCheck = new ArrayList<Object>();
        getCheck.add("checkip");
        try (Socket socket = new Socket(setup.prefs.prefs.get("ipasterisk", ""), 4444)) {
            socket.setSoTimeout(10000);
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(getCheck);
            ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
            List<Object> esito = (List<Object>) ois.readObject();
            return Boolean.TRUE.equals(esito.get(0));
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            return false;
        }
    }
}
