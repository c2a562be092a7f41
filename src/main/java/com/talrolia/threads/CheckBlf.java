/*
 * Runs forever, calling settings.checkstatebutt() every 60 seconds, the first time after the
 * initial wait. Any exception, including interruption of the sleep, is swallowed and the loop
 * continues.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.SettingBLF;

import javaforce.JFLog;

public class CheckBlf implements Runnable {

    private final SettingBLF settings;

    public CheckBlf( SettingBLF settings) {
        
        this.settings = settings;
    }

    @Override
    public void run() {

        while (true) {

            try {
               
                Thread.sleep(60000);
                JFLog.log("Controllo Blf");
               settings.checkstatebutt();
            } catch (Exception ex) {
            }

           
            
        }
        
    }
    
}
