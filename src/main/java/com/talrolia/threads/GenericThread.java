/*
 * Packs oggetto and then valore into a new two-element list on each run and hands it to
 * SettingBLF.sendToServer; run does nothing else.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.SettingBLF;

import java.util.ArrayList;
import java.util.List;

public class GenericThread implements Runnable {
    String oggetto;
    String valore;
    SettingBLF settings;

    public GenericThread(String oggetto, String valore, SettingBLF settings) {
        this.oggetto = oggetto;
        this.valore = valore;
        this.settings = settings;
    }

    @Override
    public void run() {
        List insrec = new ArrayList();
        insrec.add(oggetto);
        insrec.add(valore);
        settings.sendToServer(insrec);
    }
}
