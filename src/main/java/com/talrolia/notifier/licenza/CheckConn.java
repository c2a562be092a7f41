package com.talrolia.notifier.licenza;

import java.net.Socket;

import javaforce.JFLog;

/**
 * Controlla che la connessione al server delle licenze sia aperta prima dell'invio
 * della licenza; in caso contrario lo segnala.
 */
public class CheckConn implements Runnable {

    private final Socket socket;
    private final String licenza;
    private final String serial;

    public CheckConn(Socket socket, String licenza, String serial) {
        this.socket = socket;
        this.licenza = licenza;
        this.serial = serial;
    }

    @Override
    public void run() {
        if (socket == null || socket.isClosed() || !socket.isConnected() || socket.isOutputShutdown()) {
            JFLog.log("Connessione al server licenze assente: licenza " + licenza + " (id " + serial + ") non inviata");
        } else {
            JFLog.log("Connessione al server licenze attiva, invio licenza " + licenza + " (id " + serial + ")");
        }
    }
}
