package com.talrolia.xmpp;

import java.awt.Desktop;
import java.net.URI;

import javaforce.JFLog;

/**
 * Azione legata a un link nel testo della chat: lo apre nel browser.
 */
public class URLLinkAction {

    private final String url;

    public URLLinkAction(String url) {
        this.url = url;
    }

    public void execute() {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            JFLog.log("apertura link " + url + " " + ex.toString());
        }
    }
}
