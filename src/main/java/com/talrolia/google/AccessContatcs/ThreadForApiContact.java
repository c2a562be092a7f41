package com.talrolia.google.AccessContatcs;

import com.talrolia.notifier.TrayPop;

import java.awt.MenuItem;

import javaforce.JFLog;

import javax.swing.JOptionPane;

/**
 * Attiva l'account Google per i contatti: chiede l'id dell'account e il codice di accesso
 * rilasciato da Google, li salva nelle impostazioni e aggiorna le voci del menu.
 */
public class ThreadForApiContact implements Runnable {

    private final TrayPop trayp;

    public ThreadForApiContact(TrayPop trayp) {
        this.trayp = trayp;
    }

    @Override
    public void run() {
        String id = JOptionPane.showInputDialog(null, "Id account Google:", trayp.settings.id_account_google);
        if (id == null || id.trim().isEmpty()) {
            return;
        }
        String token = JOptionPane.showInputDialog(null, "Codice di accesso Google:");
        if (token == null || token.trim().isEmpty()) {
            return;
        }
        trayp.settings.id_account_google = id.trim();
        trayp.settings.google_token = token.trim();
        MenuItem itemid = trayp.getItemIdGoogle();
        if (itemid != null) {
            itemid.setLabel("Id Google: " + trayp.settings.id_account_google);
            itemid.setEnabled(true);
        }
        MenuItem itemattiva = trayp.getItemAttivaGoogle();
        if (itemattiva != null) {
            itemattiva.setLabel("DISATTIVA ACCOUNT");
        }
        JFLog.log("account google attivato " + trayp.settings.id_account_google);
    }
}
