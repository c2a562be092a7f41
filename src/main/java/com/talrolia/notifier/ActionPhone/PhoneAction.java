package com.talrolia.notifier.ActionPhone;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javaforce.JFLog;

// esegue un'azione (tasto) sul telefono fisico dell'interno tramite la sua interfaccia web
public class PhoneAction implements Runnable {

    private final String brandphone;
    private final String action;
    private final String ipphone;
    private final String userphone;
    private final String passphone;

    public PhoneAction(String brandphone, String action, String ipphone, String userphone, String passphone) {
        this.brandphone = brandphone;
        this.action = action;
        this.ipphone = ipphone;
        this.userphone = userphone;
        this.passphone = passphone;
    }

    @Override
    public void run() {
        String url = null;
        if (brandphone.equals("Yealink")) {
            url = "http://" + ipphone + "/cgi-bin/ConfigManApp.com?key=" + action;
        }
        if (brandphone.equals("Snom")) {
            url = "http://" + ipphone + "/command.htm?key=" + action;
        }
        if (url == null || ipphone == null) {
            JFLog.log("azione " + action + " non prevista per " + brandphone + " (" + ipphone + ")");
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((userphone + ":" + passphone).getBytes("UTF-8")));
            JFLog.log("azione " + action + " su " + ipphone + ": " + conn.getResponseCode());
            conn.disconnect();
        } catch (IOException ex) {
            JFLog.log("PhoneAction " + ex.toString());
        }
    }
}
