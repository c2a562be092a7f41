/*
 * Reads licence server replies from an open socket in a loop and acts on each one. It shows
 * activation results in the InsertLicence window, stores the key and relaunches on success, starts
 * the main application when the licence is active, or offers re-entry of a key when it is not.
 * Each reply is a String whose fields are separated by '^'.
 */
package com.talrolia.notifier.licenza;

import com.talrolia.notifier.PreferenceSettings;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.StartBlf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JOptionPane;

public class ClientFileLic implements Runnable {

    private final Socket socket;
    private final InsertLicence lic;
    private SettingBLF settings;
    
    
    public ClientFileLic(Socket socket, InsertLicence lic, SettingBLF settings) {
        this.settings = settings;
        this.socket = socket;
        this.lic = lic;
    }

    @Override
    public void run() {
        Boolean running = true;
        ObjectInputStream ois = null;
        while (running) {
            try {

                try {
                    // A new ObjectInputStream is opened on every pass, so the peer must write each
                    // message with its own stream header; if it can't be opened, including on the
                    // pass after a failed read, a dialog is shown and the process exits.
                    ois = new ObjectInputStream(socket.getInputStream());
                } catch (IOException ex) {

                    JOptionPane.showMessageDialog(null,
                            "Connessione Server fallita, riprovare più tardi!",
                            "", JOptionPane.OK_OPTION);
                    System.exit(0);
                }
                String message = (String) ois.readObject();
                // An "esito" message needs two fields and an active "stato" message six; fewer, or
                // a non-numeric value, throws an exception these catches don't handle, ending the
                // thread.
                String intmsg[] = message.split("\\^");

                JFLog.log("Stampo messaggi " + message);
                if (intmsg[0].equals("esito")) {
                    lic.alert_label.setText(intmsg[1]);
                    // Only this exact text counts as success: the typed key is stored as "likey",
                    // settings are saved, and after a 2000 ms pause a new JVM is launched and this
                    // one exits.
                    if (intmsg[1].equals("Licenza Attivata")) {
                        JFLog.log("Attivo Licenza");
                        PreferenceSettings preferenceSettings = new PreferenceSettings();
                        preferenceSettings.prefs.put("likey", lic.licenza_text.getText());
                        try {
                            settings.SavePrefs();
                        } catch (Exception e) {

                        }
                        lic.alert_label.setText(intmsg[1] + " - Riavvio il software");
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(ClientFileLic.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        //riavvio software
                        String[] run = {"java", "-jar", "asternotify_2.jar"};
                        try {
                            Runtime.getRuntime().exec(run);
                        } catch (Exception e) {

                        }
                        System.exit(0);
                    }
                    JFLog.log(intmsg[1] + " - Riavviare il software");
                    lic.alert_label.setText(intmsg[1] + " - Riavviare il software");
                }

                if (intmsg[0].equals("stato")) {
                    if (intmsg[1].equals("attiva")) {
                        JFLog.log("Stampo notificatore " + intmsg[3]);

                        // Example: "stato^attiva^1^0^2^1" sets SIP=1, NOTIFICATORE=0, RfeedX=2,
                        // SPY=1.
                        settings.SIP = Integer.parseInt(intmsg[2]);

                        settings.NOTIFICATORE = Integer.parseInt(intmsg[3]);

                        settings.RfeedX = Integer.parseInt(intmsg[4]);

                        settings.SPY = Integer.parseInt(intmsg[5]);

                        // StartBlf runs the whole application on this thread, so running becomes
                        // false only after it returns.
                        new StartBlf(settings);
                        running = false;
                    }
                    if (intmsg[1].equals("non attiva") || intmsg[1].equals("trial scaduto")) {
                        int dialogButton = JOptionPane.YES_NO_OPTION;
                        int dialogResult = JOptionPane.showConfirmDialog(
                                null, "La licenza in uso non è più attiva, volete inserire un nuovo codice?",
                                "Licenza Scaduta", dialogButton);
                        // YES shows the licence window while this loop keeps waiting for the next
                        // reply; NO exits.
                        if (dialogResult == JOptionPane.YES_OPTION) {
                            lic.setVisible(true);
                        } else {
                            System.exit(0);
                        }
                    }
                }

            } catch (IOException ex) {
                Logger.getLogger(ClientFileLic.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(ClientFileLic.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
