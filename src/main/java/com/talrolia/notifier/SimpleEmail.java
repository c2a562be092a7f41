/*
 * Sends one mail through an SMTP host read from the stored preferences, handing the session to
 * EmailUtil.
 */
package com.talrolia.notifier;

import java.util.Properties;

import javaforce.JFLog;

import javax.mail.Session;

// Class responsible for the send of mail
public class SimpleEmail {

    public String sendEmail(String destinatario, String oggetto, String corpo, String allegato) {

        JFLog.log("SimpleEmail Start" + setup.prefs.prefs.get("ipzimbra",""));

        String smtpHostServer = setup.prefs.prefs.get("ipzimbra", "192.168.7.247");   // Set the IP of the server SMTP
        String emailID = destinatario;

        // These are the JVM-wide system properties, so the host put here stays set for later code.
        Properties props = System.getProperties();
        props.put("mail.smtp.host", smtpHostServer);

        Session session = Session.getInstance(props, null);

        EmailUtil.sendEmail(session, emailID, oggetto, corpo, allegato, destinatario);


        return null;
    }
}
