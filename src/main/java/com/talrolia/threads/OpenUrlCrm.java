/*
 * Opens the CRM detail page of one record in the system browser. The URL joins settings.crm_conn,
 * the module and the contact id: base B, module Contacts and id 12 give
 * B/index.php?module=Contacts&view=Detail&record=12.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenUrlCrm implements Runnable{
    SettingBLF settings;
    String module;
    String contactid;
    
    public OpenUrlCrm(SettingBLF settings, String module, String contactid) {
        this.settings = settings;
        this.module = module;
        this.contactid = contactid;
    }

    @Override
    public void run() {
        try {
            String url = settings.crm_conn + "/index.php?module=" + module + "&view=Detail&record=" + contactid;
            System.out.println("url crm " + url);
            Desktop.getDesktop().browse(URI.create(url));  
         } catch (IOException ex) {
            // Failures to launch the browser are only logged.
            Logger.getLogger(OpenUrlCrm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
