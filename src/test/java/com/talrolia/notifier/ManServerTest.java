package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.action.StatusAction;
import org.asteriskjava.manager.event.ResponseEvent;
import org.asteriskjava.manager.event.StatusEvent;
import org.junit.Test;

import standin.AmiServer;
import standin.PegasoServer;

/**
 * The server's manager-interface listener (ManServer, as `setup serverstart` starts it) against the AMI stand-in:
 * an outside call answered by an extension is recorded (Monitor into the recording folder), pushed to the
 * Pegaso notifier (Notificatore) with its hang-up, and the recording is mailed when the call ends; a caller who
 * presses 5 is called back by a free operator (DaRichiamare, vision.operatori in MariaDB).
 */
public class ManServerTest {

    @Test(timeout = 90000)
    public void answeredOutsideCallIsRecordedMailedAndNotifiedToPegaso() throws Exception {
        int porta = ServerTestSupport.portaLibera();
        AmiServer ami = new AmiServer(porta, "admin", "amp111", Arrays.asList("201", "202"));
        ami.start();
        PegasoServer pegaso = new PegasoServer(0, Collections.<String>emptyList());
        pegaso.start();
        File registrazioni = Files.createTempDirectory("monitor").toFile();
        new File(registrazioni, "vision").mkdirs();
        int portaSmtp = ServerTestSupport.portaLibera();
        GreenMail posta = new GreenMail(new ServerSetup(portaSmtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        posta.start();
        System.setProperty("mail.smtp.port", Integer.toString(portaSmtp));
        setup.prefs.prefs.put("ipzimbra", "127.0.0.1");
        setup.prefs.prefs.put("accountaudio", "registrazioni@pbx.local");
        setup.prefs.prefs.put("ipasterisk", "127.0.0.1");
        setup.prefs.prefs.putInt("portasterisk", porta);
        setup.prefs.prefs.put("userman", "admin");
        setup.prefs.prefs.put("passman", "amp111");
        setup.prefs.prefs.putBoolean("notification", true);
        setup.prefs.prefs.put("host_notification", "127.0.0.1");
        setup.prefs.prefs.putInt("port_notification", pegaso.getPort());
        setup.prefs.prefs.put("limiter_notification", ";");
        setup.prefs.prefs.put("codice_notification", "3530");
        setup.prefs.prefs.putBoolean("notificaaudio", true);
        setup.prefs.prefs.put("path_monitor", registrazioni.getPath() + "/");
        ManagerConnection telefoni = null;
        try {
            ManServer v = new ManServer();
            Thread t = new Thread(v);
            t.setDaemon(true);
            t.start();
            while (!v.getmapintip().containsKey("202")) {
                Thread.sleep(100);
            }
            telefoni = new ManagerConnectionFactory("127.0.0.1", porta, "admin", "amp111").createManagerConnection();
            telefoni.login();
            telefoni.sendAction(new CommandAction("standin call 0612345 201"));
            Thread.sleep(500);
            telefoni.sendAction(new CommandAction("standin answer 201"));
            while (pegaso.getMessaggi().isEmpty()) {
                Thread.sleep(100);
            }
            String chiamata = pegaso.getMessaggi().get(0);
            assertTrue(chiamata, chiamata.matches("3530;[^;]+;201;in;0612345"));

            telefoni.sendAction(new CommandAction("standin hangup 201"));
            while (pegaso.getMessaggi().size() < 2) {
                Thread.sleep(100);
            }
            assertEquals("3530;hangup;" + chiamata.split(";")[1], pegaso.getMessaggi().get(1));
            File[] wav = new File(registrazioni, "vision").listFiles();
            while (wav.length == 0) {
                Thread.sleep(100);
                wav = new File(registrazioni, "vision").listFiles();
            }
            assertTrue(wav[0].getName(), wav[0].getName().endsWith(".wav"));

            assertTrue(posta.waitForIncomingEmail(20000, 1));
            MimeMessage mail = posta.getReceivedMessages()[0];
            assertEquals("Chiamata Da: 0612345 -> 201", mail.getSubject().trim());
            assertEquals(wav[0].getName(), ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
        } finally {
            if (telefoni != null) {
                telefoni.logoff();
            }
            ami.stop();
            pegaso.stop();
            posta.stop();
            ServerTestSupport.elimina(registrazioni);
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.smtp.host");
            for (String p : new String[]{"ipasterisk", "portasterisk", "userman", "passman", "notification", "host_notification",
                "port_notification", "limiter_notification", "codice_notification", "notificaaudio", "path_monitor", "ipzimbra", "accountaudio"}) {
                setup.prefs.prefs.remove(p);
            }
        }
    }

    @Test(timeout = 90000)
    public void callerPressingFiveIsCalledBackByAFreeOperator() throws Exception {
        // the call-back module (pref callback) with two operators; the caller presses 5 during the call
        ServerTestSupport.visionPresente();
        ServerTestSupport.sql("DELETE FROM vision.operatori", "INSERT INTO vision.operatori (operatore) VALUES ('202'), ('203')");
        int porta = ServerTestSupport.portaLibera();
        AmiServer ami = new AmiServer(porta, "admin", "amp111", Arrays.asList("201", "202", "203"));
        ami.start();
        setup.prefs.prefs.put("ipasterisk", "127.0.0.1");
        setup.prefs.prefs.putInt("portasterisk", porta);
        setup.prefs.prefs.put("userman", "admin");
        setup.prefs.prefs.put("passman", "amp111");
        setup.prefs.prefs.put("callback", "beecallback");
        try {
            ManServer v = new ManServer();
            Thread t = new Thread(v);
            t.setDaemon(true);
            t.start();
            ServerTestSupport.attendi(() -> v.getmapintip().containsKey("202"), "server connected");
            ManagerConnection telefoni = new ManagerConnectionFactory("127.0.0.1", porta, "admin", "amp111").createManagerConnection();
            telefoni.login();
            telefoni.sendAction(new CommandAction("standin call 0612345 201"));
            Thread.sleep(500);
            telefoni.sendAction(new CommandAction("standin dtmf 0612345 5"));
            // a free operator's phone is called (Originate) for the caller's number
            for (int i = 0; i < 40 && !operatoreChiamato(telefoni); i++) {
                Thread.sleep(500);
            }
            assertTrue(operatoreChiamato(telefoni));
            telefoni.logoff();
        } finally {
            ami.stop();
            ServerTestSupport.sql("DELETE FROM vision.operatori");
            for (String p : new String[]{"ipasterisk", "portasterisk", "userman", "passman", "callback"}) {
                setup.prefs.prefs.remove(p);
            }
        }
    }

    private static boolean operatoreChiamato(ManagerConnection telefoni) throws Exception {
        for (ResponseEvent e : telefoni.sendEventGeneratingAction(new StatusAction(), 10000).getEvents()) {
            if (e instanceof StatusEvent && ((StatusEvent) e).getChannel().matches("SIP/20[23]-.*")) {
                return true;
            }
        }
        return false;
    }
}
