package com.talrolia.moduli;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javaforce.JFLog;

// invia una riga di notifica (evento di chiamata) al notificatore Pegaso
public class Notificatore implements Runnable {

    private final String host;
    private final int port;
    private final String body;

    public Notificatore(String host, int port, String body) {
        this.host = host;
        this.port = port;
        this.body = body;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(host, port)) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            out.print(body + "\n");
            out.flush();
            JFLog.log("notifica inviata a " + host + ":" + port);
        } catch (IOException ex) {
            JFLog.log("Notificatore " + host + ":" + port + " " + ex.toString());
        }
    }
}
