package com.talrolia.moduli;

import java.net.Socket;

// stato dei tentativi di invio di un fax: socket del client da notificare, canale in uso, tentativi fatti e massimi
public class FaxAttempt {

    public Socket sock;
    public String current_channel;
    public int num_tent;
    public int num_tent_max;
}
