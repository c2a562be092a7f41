package com.talrolia.notifier.licenza;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javaforce.JFLog;

/**
 * Identificativo della macchina inviato con le richieste di licenza:
 * l'indirizzo MAC della prima scheda di rete fisica (in ordine di nome).
 */
public class SerialNumber {

    public static String getSerialNumber() {
        try {
            List<NetworkInterface> schede = Collections.list(NetworkInterface.getNetworkInterfaces());
            List<String> nomi = new ArrayList<String>();
            for (NetworkInterface scheda : schede) {
                nomi.add(scheda.getName());
            }
            Collections.sort(nomi);
            for (String nome : nomi) {
                NetworkInterface scheda = NetworkInterface.getByName(nome);
                byte[] mac = scheda.getHardwareAddress();
                if (scheda.isLoopback() || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder serial = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    serial.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
                return serial.toString();
            }
        } catch (SocketException ex) {
            JFLog.log("SerialNumber " + ex.toString());
        }
        return "";
    }
}
