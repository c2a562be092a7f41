package com.talrolia.notifier;

import java.util.Date;

import javaforce.JFLog;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

// invio di una mail con testo e allegato (registrazione della chiamata)
public class EmailUtil {

    public static void sendEmail(Session session, String toEmail, String subject, String body, String allegato, String replyTo) {
        try {
            MimeMessage msg = new MimeMessage(session);
            msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
            msg.addHeader("format", "flowed");
            msg.addHeader("Content-Transfer-Encoding", "8bit");
            msg.setFrom(new InternetAddress(replyTo));
            msg.setReplyTo(InternetAddress.parse(replyTo, false));
            msg.setSubject(subject, "UTF-8");
            msg.setSentDate(new Date());
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail, false));

            // testo
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            // allegato
            if (allegato != null && !allegato.equals("")) {
                messageBodyPart = new MimeBodyPart();
                FileDataSource source = new FileDataSource(allegato);
                messageBodyPart.setDataHandler(new DataHandler(source));
                messageBodyPart.setFileName(source.getName());
                multipart.addBodyPart(messageBodyPart);
            }
            msg.setContent(multipart);

            Transport.send(msg);
            JFLog.log("EMail inviata a " + toEmail);
        } catch (MessagingException ex) {
            JFLog.log("EmailUtil " + ex.toString());
        }
    }
}
