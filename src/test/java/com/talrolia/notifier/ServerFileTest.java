package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talrolia.moduli.PegasoRub;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GetParts;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.LicenceServer;

/**
 * The port 4444 server as `setup serverstart` joins it (ServerFile -> ConnectionHandler), over a real socket,
 * against MariaDB and the refusing licence stand-in: one test per request group.
 */
public class ServerFileTest {

    private static File cartella;
    private static LicenceServer licenze;

    @BeforeClass
    public static void avvia() throws Exception {
        ServerTestSupport.visionPresente();
        ServerTestSupport.caricaSql("asterisk.sql", null);
        ServerTestSupport.caricaSql("readerx.sql", null);
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_srv_vtiger");
        ServerTestSupport.caricaSql("vtiger.sql", "talrolia_srv_vtiger");
        cartella = Files.createTempDirectory("serverfile").toFile();
        new File(cartella, "outgoing").mkdirs();
        new File(cartella, "servernot/lib").mkdirs();
        int porta = ServerTestSupport.portaLibera();
        licenze = new LicenceServer(porta);
        licenze.start();
        setup.prefs.prefs.put("ipasterisk", "127.0.0.1");
        setup.prefs.prefs.put("internationalprefix", "+39");
        setup.prefs.prefs.put("path_outgoing", cartella.getPath() + "/outgoing/");
        setup.prefs.prefs.put("path_servernot", cartella.getPath() + "/servernot/");
        setup.prefs.prefs.put("host_licenze", "127.0.0.1");
        setup.prefs.prefs.putInt("porta_licenze", porta);
        setup.prefs.prefs.put("ip_feedx", "127.0.0.1");
        setup.prefs.prefs.put("user_feedx", ServerTestSupport.DB_USER);
        setup.prefs.prefs.put("pass_feedx", ServerTestSupport.DB_PASS);
        setup.prefs.prefs.put("host_vtiger", "127.0.0.1");
        setup.prefs.prefs.put("user_db_vtiger", ServerTestSupport.DB_USER);
        setup.prefs.prefs.put("pass_db_vtiger", ServerTestSupport.DB_PASS);
        setup.prefs.prefs.put("db_vtiger", "talrolia_srv_vtiger");
        ServerTestSupport.avviaServer();
    }

    @AfterClass
    public static void ferma() throws Exception {
        licenze.stop();
        setup.map_moduli = null;
        ServerTestSupport.elimina(cartella);
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_srv_vtiger");
        for (String p : new String[]{"ipasterisk", "internationalprefix", "path_outgoing", "path_servernot", "host_licenze", "porta_licenze", "ip_feedx",
            "user_feedx", "pass_feedx", "host_vtiger", "user_db_vtiger", "pass_db_vtiger", "db_vtiger"}) {
            setup.prefs.prefs.remove(p);
        }
    }

    @Test(timeout = 60000)
    public void settingsAndLampsAreSavedAndLoadedBack() throws Exception {
        ServerTestSupport.sql("DELETE FROM vision.userchat WHERE iduser = 'test_201'", "DELETE FROM vision.blfchat WHERE loginchat = 'test_201'");
        assertEquals("ok", ServerTestSupport.invia("insimpostazioni_ast", "test_201", "127.0.0.1", 5038, "man", "pw", "from-internal",
                "0", "9", "*97", true, "visionall", false, true, false, 2, 20, false, 3).get(0));
        List<List<String>> spie = new ArrayList<List<String>>();
        spie.add(Arrays.asList("202", "0", "Anna"));
        assertEquals("ok", ServerTestSupport.invia("insblf", "201", "test_201", spie).get(0));
        assertEquals("ok", ServerTestSupport.invia("ins_id_note", "test_201", "nota7").get(0));

        List<Object> r = ServerTestSupport.invia("updateblf", "201", "test_201");
        assertEquals("ok", r.get(0));
        assertEquals(Arrays.asList(Arrays.asList("202", "Anna")), r.get(1));
        List<Object> imp = (List<Object>) r.get(2);
        assertEquals("from-internal", imp.get(4));
        assertEquals(3, imp.get(32));
    }

    @Test(timeout = 120000)
    public void mailToFaxGatewaySendsTheAttachmentAsAFax() throws Exception {
        int porta = ServerTestSupport.portaLibera();
        GreenMail posta = new GreenMail(new ServerSetup(porta, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
        posta.start();
        try {
            GreenMailUser casella = posta.setUser("fax@pbx.local", "fax", "faxpw");
            MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
            mail.setFrom(new InternetAddress("Mario Rossi <mario@rossi.it>"));
            mail.setSubject("0698765");
            MimeBodyPart testo = new MimeBodyPart();
            testo.setText("fax");
            MimeBodyPart allegato = new MimeBodyPart();
            allegato.setDataHandler(new DataHandler(new ByteArrayDataSource("%PDF-1.1\n%%EOF\n".getBytes(StandardCharsets.US_ASCII), "application/pdf")));
            allegato.setDisposition(MimeBodyPart.ATTACHMENT);
            allegato.setFileName("ordine.pdf");
            mail.setContent(new MimeMultipart(testo, allegato));
            casella.deliver(mail);

            Thread gateway = new Thread(new GetParts("127.0.0.1", porta, "fax", "faxpw", null));
            gateway.setDaemon(true);
            gateway.start();
            String callfile = attendiCallFile("Channel: Local/0698765@from-faxcall");
            assertTrue(callfile, callfile.contains("Set: EMAIL=mario@rossi.it"));
        } finally {
            posta.stop();
        }
    }

    @Test(timeout = 60000)
    public void removedFaxReferenceDeletesItsQueuedFiles() throws Exception {
        String ref = "201fax" + System.nanoTime();
        final String nome = "rif" + System.nanoTime() + "txt";
        try (Socket s = new Socket("127.0.0.1", 4444)) {
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.writeObject(new ArrayList<Object>(Arrays.asList("sendFax", "test_201", "a@b.it", "0612345", nome, ref)));
            oos.flush();
            s.getOutputStream().write("testo".getBytes(StandardCharsets.US_ASCII));
        }
        attendiFileTmp(nome);
        assertEquals("ok", ServerTestSupport.invia("del_ref_fax", ref).get(0));
        assertEquals(0, new File("/tmp").list((d, n) -> n.endsWith(nome)).length);
    }

    // the call file in the outgoing folder that contains the text
    private static String attendiCallFile(String testo) throws Exception {
        while (true) {
            for (File f : new File(cartella, "outgoing").listFiles()) {
                String callfile = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (callfile.contains(testo) && callfile.contains("Set: NumTent=")) {
                    return callfile;
                }
            }
            Thread.sleep(200);
        }
    }

    // the server writes a received fax file as /tmp/<random><name without symbols>
    private static void attendiFileTmp(final String nome) throws InterruptedException {
        while (new File("/tmp").list((d, n) -> n.endsWith(nome) && new File(d, n).length() > 0).length == 0) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
    }

    @Test(timeout = 60000)
    public void cardReadOnTheReaderEnablesItForTheCardsUser() throws Exception {
        ServerTestSupport.sql("DELETE FROM readerx.utente WHERE utente = 'test_feed'",
                "DELETE FROM readerx.card WHERE codice = '0A1B2C3D4E5F6071'",
                "DELETE FROM readerx.reader WHERE mac_address = 'AABBCCDDEE01'",
                "INSERT INTO readerx.card (codice) VALUES ('0A1B2C3D4E5F6071')",
                "INSERT INTO readerx.utente (id_card, utente, timeout) SELECT id_card, 'test_feed', 30 FROM readerx.card WHERE codice = '0A1B2C3D4E5F6071'",
                "INSERT INTO readerx.reader (ip_address, mac_address, interno, abilitato) VALUES ('127.0.0.1', 'AABBCCDDEE01', '201', 0)");
        // the reader's raw frame: 4 header bytes, 9 bytes, the card code (8), the reader's MAC (6), 2 tail bytes
        byte[] frame = new byte[29];
        byte[] dati = {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 0x60, 0x71, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x01};
        frame[0] = 0x02;
        System.arraycopy(dati, 0, frame, 13, dati.length);
        try (Socket s = new Socket("127.0.0.1", 4444)) {
            s.getOutputStream().write(frame);
            s.shutdownOutput();
            s.getInputStream().read();
        }
        try {
            while (!"1".equals(ServerTestSupport.valore("SELECT abilitato FROM readerx.reader WHERE mac_address = 'AABBCCDDEE01'"))) {
                Thread.sleep(200);
            }
            assertEquals("test_feed", ServerTestSupport.valore("SELECT utente FROM readerx.reader WHERE mac_address = 'AABBCCDDEE01'"));
        } finally {
            // stop the reader's countdown as the administration does (request "timeout")
            while (!ServerTestSupport.server.mapTimeout.containsKey("AABBCCDDEE01")) {
                Thread.sleep(100);
            }
            try (Socket s = new Socket("127.0.0.1", 4444)) {
                ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
                oos.writeObject(new ArrayList<Object>(Arrays.asList("timeout", "AABBCCDDEE01")));
                oos.flush();
                s.getInputStream().read();
            }
        }
    }

    @Test(timeout = 60000)
    public void updateFilesAreListedAndServed() throws Exception {
        Files.write(new File(cartella, "servernot/lib/libprova.jar").toPath(), "contenuto".getBytes(StandardCharsets.US_ASCII));
        List<Object> r = ServerTestSupport.invia("check_agg_files");
        assertEquals("ok", r.get(0));
        assertEquals(Arrays.asList("libprova.jar"), r.get(1));

        // the client fetches it as its self-update does (SettingBLF.prelevaFile); a missing file writes nothing
        SettingBLF settings = new SettingBLF();
        settings.ipasterisk = "127.0.0.1";
        File copia = new File(cartella, "client/lib/libprova.jar");
        assertEquals("ok", settings.prelevaFile(cartella.getPath() + "/servernot/lib/", "libprova", copia));
        assertEquals("contenuto", new String(Files.readAllBytes(copia.toPath()), StandardCharsets.US_ASCII));
        File manca = new File(cartella, "client/lib/manca.jar");
        assertTrue(settings.prelevaFile(cartella.getPath() + "/servernot/lib/", "manca", manca).startsWith("error"));
        assertFalse(manca.exists());
    }

    @Test(timeout = 60000)
    public void withoutLicenceNoModuleNoSessionNoVersion() throws Exception {
        setup.map_moduli = null;
        assertEquals(Boolean.TRUE, ServerTestSupport.invia("checkip").get(0));
        assertEquals(Arrays.asList("ok", false, null), ServerTestSupport.invia("check_tipo_lic", "201"));
        assertEquals(Arrays.asList("ok", 0), ServerTestSupport.invia("size_sessions"));
        assertEquals("error", ServerTestSupport.invia("get_versione_licenza").get(0));
    }

    @Test(timeout = 60000)
    public void userModuleIsOnOnlyWhereTheLicenceGrantsIt() throws Exception {
        ServerTestSupport.sql("DELETE FROM vision.moduli WHERE id_user = 'test_301'",
                "INSERT INTO vision.moduli (id_user, sip, chat, fax) VALUES ('test_301', 1, 1, 0)");
        HashMap<String, Object> licenza = new HashMap<String, Object>();
        licenza.put("allmod", 0);
        licenza.put("sip", 0);
        licenza.put("chat", 5);
        licenza.put("fax", 5);
        licenza.put("sessioni", 4);
        setup.map_moduli = licenza;
        try {
            List<Object> r = ServerTestSupport.invia("check_tipo_lic", "test_301");
            assertEquals("ok", r.get(0));
            assertEquals(false, r.get(1));
            Map<String, Integer> moduli = (Map<String, Integer>) r.get(2);
            assertEquals(Integer.valueOf(1), moduli.get("chat"));
            assertEquals(Integer.valueOf(0), moduli.get("sip"));
            assertEquals(Integer.valueOf(0), moduli.get("fax"));
            assertEquals(9, moduli.size());
            assertEquals(Arrays.asList("ok", 4), ServerTestSupport.invia("size_sessions"));
        } finally {
            setup.map_moduli = null;
        }
    }

    @Test(timeout = 60000)
    public void deviceUserIsFoundInThePbxDatabase() throws Exception {
        ServerTestSupport.sql("DELETE FROM asterisk.devices WHERE id = 't901'",
                "INSERT INTO asterisk.devices (id, tech, user, description) VALUES ('t901', 'sip', '201', 'Ufficio')");
        assertEquals(Arrays.asList("ok", "201"), ServerTestSupport.invia("getdevices", "t901"));
    }

    @Test(timeout = 60000)
    public void crmContactsForTheSearch() throws Exception {
        ServerTestSupport.sql("INSERT INTO talrolia_srv_vtiger.vtiger_crmentity (crmid, setype, createdtime, modifiedtime) VALUES (10, 'Contacts', NOW(), NOW())",
                "INSERT INTO talrolia_srv_vtiger.vtiger_contactdetails (contactid, firstname, lastname, phone, email) VALUES (10, 'Mario', 'Rossi', '0612345', 'mario@rossi.it')");
        List<Object> r = ServerTestSupport.invia("getdetailcrm", "Ross");
        assertEquals("ok", r.get(0));
        PegasoRub contatto = ((List<PegasoRub>) r.get(1)).get(0);
        assertEquals("Mario", contatto.getNome());
        assertEquals(Arrays.asList("0612345"), contatto.getTelefono());
    }
}
