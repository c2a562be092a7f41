/*
 * Emails a call recording as an attachment through SimpleEmail. After a five-second wait it picks
 * the first file whose name starts with the call's unique id in the monitor folder taken from the
 * path_monitor preference. The subject is "Chiamata " followed by the text given to the
 * constructor.
 */
package com.talrolia.threads;

import com.talrolia.notifier.SimpleEmail;
import com.talrolia.notifier.setup;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.activation.FileDataSource;

public class EmailThread implements Runnable{

    String oggetto;
    String uniqueid;
    String corpo;
    String account;
    boolean checkmon;

    public EmailThread(String oggetto, String uniqueid, String corpo, String account, boolean checkmon) {
        this.oggetto = "Chiamata "+oggetto;
        this.uniqueid = uniqueid;
        this.corpo = corpo;
        this.account = account;
        this.checkmon = checkmon;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            JFLog.log(sdf.format(date));
            String[] pathday = sdf.format(date).split("-");

            File dir;
            // Normal recordings sit in year/month/day subfolders built from the three parts of the
            // "yyyy-MM-dd" string, while checkmon switches to the flat "vision" folder. The
            // preference value must end with a separator, because the parts are appended to it
            // directly.
            if(checkmon == false){
                dir = new File(setup.prefs.prefs.get("path_monitor", "/var/spool/asterisk/monitor/") + pathday[0] + "/" + pathday[1] + "/" + pathday[2]);
            }else{
                dir = new File(setup.prefs.prefs.get("path_monitor", "/var/spool/asterisk/monitor/") + "vision");
            }
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(uniqueid);
                }
            };
            // listFiles returns names in no set order, so when several files match, any one of
            // them may be the one sent.
            File[] files = dir.listFiles(filter);
            JFLog.log("stampo path " + dir.getAbsolutePath());
            JFLog.log("Stampo unicocoda " + uniqueid);
            try {
                FileDataSource fds = new FileDataSource(files[0]);
                String pathfile = dir.getAbsolutePath() + "/" + fds.getName();
                JFLog.log(pathfile);
                SimpleEmail email = new SimpleEmail();
                email.sendEmail(account, oggetto, corpo, pathfile);
            } catch (ArrayIndexOutOfBoundsException ex) {
                JFLog.log("file non trovato");
            } catch (NullPointerException ex) {
                JFLog.log("sono in null email " + ex.toString());
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(EmailThread.class.getName()).log(Level.SEVERE, null, ex);
        }



    }

}
