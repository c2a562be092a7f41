package com.talrolia.notifier.blf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.ServerTestSupport;

import java.awt.Color;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* SettingBLF: settings file (C1/C10), the link to the server on 4444 (sendToServer, prelevaFile)
   and the user's row of vision.userchat/blfchat through the real ConnectionHandler (insImpDb/getImpDb).
   Needs a display for the lamps (xvfb-run -a) and MariaDB on 127.0.0.1:3306 talrolia/talrolia. */
public class SettingBLFTest {

    private static final String[] MIRRORED = {"ipasterisk", "portasterisk", "userman", "passman", "ServerXmpp",
        "PortaXmpp", "account", "VersionBlf", "internationalprefix", "numblines", "ip_asterisk", "userMysql", "passwordMysql"};

    private final Preferences prefs = Preferences.userRoot().node("notify_preference");
    private final Map<String, String> savedPrefs = new HashMap<>();
    private String home;
    private File tmp;
    private ServerSocket server;
    private boolean visionCreated;
    private boolean dbUsed;

    @Before
    public void setUp() throws Exception {
        for (String k : MIRRORED) {
            savedPrefs.put(k, prefs.get(k, null));
        }
        tmp = Files.createTempDirectory("settingblf").toFile();
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getPath());
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 4444));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        System.setProperty("user.home", home);
        for (String k : MIRRORED) {
            if (savedPrefs.get(k) == null) {
                prefs.remove(k);
            } else {
                prefs.put(k, savedPrefs.get(k));
            }
        }
        Files.walk(tmp.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        if (dbUsed && visionCreated) {
            ServerTestSupport.sql("DROP DATABASE vision");
        } else if (dbUsed) {
            ServerTestSupport.sql("DELETE FROM vision.userchat WHERE iduser = 'sbltest'", "DELETE FROM vision.blfchat WHERE loginchat = 'sbltest'");
        }
    }

    private SettingBLF settings() {
        SettingBLF s = new SettingBLF();
        s.ipasterisk = "127.0.0.1";
        return s;
    }

    @Test(timeout = 20000)
    public void savedSettingsAreLoadedBackEncryptedAndMirrored() throws Exception {
        SettingBLF s = settings();
        assertEquals("", s.extension);
        s.extension = "201";
        s.ipasterisk = "127.0.0.9";
        s.portasterisk = 5039;
        s.gestionevision = true;
        s.Vertical_Layout = false;
        s.blfs = "202,Mario^203,Luca";
        s.theme_color = new Color(10, 20, 30);
        s.SavePrefs();

        File file = new File(tmp, ".settingblf");
        String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("127.0.0.9"));
        assertEquals("127.0.0.9", prefs.get("ipasterisk", null));
        assertEquals(5039, prefs.getInt("portasterisk", 0));

        SettingBLF r = new SettingBLF();
        assertEquals("201", r.extension);
        assertEquals("127.0.0.9", r.ipasterisk);
        assertEquals(5039, r.portasterisk);
        assertTrue(r.gestionevision);
        assertFalse(r.Vertical_Layout);
        assertArrayEquals(new String[]{"202,Mario", "203,Luca"}, r.ext_lab);
        assertEquals(new Color(10, 20, 30), r.theme_color);
    }

    @Test(timeout = 20000)
    public void moduleFlagInTheFileLoadsAsZero() throws Exception {
        // module flags come only from the server's answer, never from the file
        String xml = "<SettingBLF><extension>201</extension><SIP>1</SIP><CRM>1</CRM><RfeedX>1</RfeedX></SettingBLF>";
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("SettingBLF-Naos!".getBytes(), "AES"));
        Files.write(new File(tmp, ".settingblf").toPath(), c.doFinal(xml.getBytes(StandardCharsets.UTF_8)));

        SettingBLF r = new SettingBLF();
        assertEquals("201", r.extension);
        assertEquals(0, r.SIP);
        assertEquals(0, r.CRM);
        assertEquals(0, r.RfeedX);
    }

    @Test(timeout = 20000)
    public void sendToServerReturnsReplyWithOpenSocket() throws Exception {
        final AtomicReference<List<Object>> request = new AtomicReference<>();
        final AtomicReference<Integer> after = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try (Socket c = server.accept()) {
                request.set((List<Object>) new ObjectInputStream(c.getInputStream()).readObject());
                List<Object> reply = new ArrayList<>(Arrays.asList("ok", "utente201"));
                new ObjectOutputStream(c.getOutputStream()).writeObject(reply);
                after.set(c.getInputStream().read());
            } catch (Exception e) {
            }
        });
        t.start();
        List<Object> req = new ArrayList<>(Arrays.asList("getdevices", "201"));
        List<Object> reply = settings().sendToServer(req);
        assertEquals(Arrays.asList("getdevices", "201"), request.get());
        assertEquals(3, reply.size());
        assertEquals("ok", reply.get(0));
        assertEquals("utente201", reply.get(1));
        // the socket stays open for what follows (file transfer, chat history)
        try (Socket sock = (Socket) reply.get(2)) {
            sock.getOutputStream().write(7);
            sock.getOutputStream().flush();
            t.join(5000);
        }
        assertEquals(Integer.valueOf(7), after.get());
    }

    @Test(timeout = 20000)
    public void sendToServerWithoutServerGivesErrorForm() throws Exception {
        SettingBLF s = settings();
        s.ipasterisk = "127.0.0.4";
        List<Object> reply = s.sendToServer(new ArrayList<>(Arrays.asList("checkip")));
        assertTrue(((String) reply.get(0)).startsWith("error"));
        assertNull(reply.get(reply.size() - 1));
    }

    @Test(timeout = 20000)
    public void prelevaFileWritesTheServedFile() throws Exception {
        ServerTestSupport.gestore(server);
        File dir = new File(tmp, "servernot");
        dir.mkdirs();
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        Files.write(new File(dir, "asternotify_2.jar").toPath(), data);
        SettingBLF s = settings();

        File dest = new File(tmp, "lib/asternotify_2.jar");
        assertEquals("ok", s.prelevaFile(dir.getPath() + "/", "asternotify_2", dest));
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));

        File missing = new File(tmp, "lib/manca.jar");
        assertTrue(s.prelevaFile(dir.getPath() + "/", "manca", missing).startsWith("error"));
        assertFalse(missing.exists());
    }

    @Test(timeout = 60000)
    public void userRowAndLampsStoredAndLoadedThroughServer() throws Exception {
        visionCreated = ServerTestSupport.valore("SHOW DATABASES LIKE 'vision'") == null;
        dbUsed = true;
        // the two tables as Metodi.creoDbVision creates them
        ServerTestSupport.sql("CREATE DATABASE IF NOT EXISTS vision",
            "CREATE TABLE IF NOT EXISTS vision.blfchat ( interno_id VARCHAR( 50 ), interno VARCHAR( 50 ), extbutt VARCHAR( 250 ),"
            + " labelbutt VARCHAR( 250 ), chatbutt VARCHAR( 250 ), ordinebutt INT( 11 ), loginchat VARCHAR( 250 ), PRIMARY KEY (interno_id))",
            "CREATE TABLE IF NOT EXISTS vision.userchat ( iduser VARCHAR( 250 ), layoutblf VARCHAR( 250 ), ipasterisk VARCHAR( 20 ),"
            + " portasterisk INT( 10 ), usermanager VARCHAR( 80 ), passmanager VARCHAR( 80 ), context VARCHAR( 80 ), prefix VARCHAR( 5 ),"
            + " prefixfax VARCHAR( 5 ), tentfax INT( 1 ), voicemail VARCHAR( 30 ), pickup TINYINT( 1 ), accountcode VARCHAR( 80 ),"
            + " checktypephone TINYINT ( 1 ), gestionevision TINYINT ( 1 ), numcolonne INT ( 2 ), popchiamata TINYINT ( 1 ),"
            + " popmail TINYINT ( 1 ), notaudiomail TINYINT ( 1 ), videocampanello TINYINT ( 1 ), apriporta VARCHAR( 20 ),"
            + " confparkpub TINYINT ( 1 ), ordpanorg TINYINT ( 1 ), chatacapo TINYINT ( 1 ), moncode TINYINT ( 1 ), opunico TINYINT ( 1 ),"
            + " lineeop INT ( 2 ), campiblf INT ( 3 ), posblf VARCHAR( 10 ), linguaggio VARCHAR( 100 ), prefint VARCHAR( 10 ),"
            + " recmail TINYINT ( 1 ), lista_account TEXT, ColorRGB  VARCHAR( 12 ), PRIMARY KEY (iduser))");
        ServerTestSupport.prefsBase();
        ServerTestSupport.gestore(server);

        SettingBLF s = settings();
        s.gestionevision = true;
        s.account = "sbltest";
        s.extension = "201";
        s.context = "from-test";
        s.prefix = "0";
        s.numblines = 6;
        s.blfsnumb = 2;
        s.tentfax = 4;
        s.moncode = true;
        s.popup = false;
        s.publicpark = true;
        s.position = "Left";
        s.internationalprefix = "+41";
        s.Vertical_Layout = false;
        s.numerocolonne = 5;
        s.theme_color = new Color(1, 2, 3);
        s.listOlists = lamps(s, new String[][]{{"202", "Mario"}, {"203", ""}});
        s.insImpDb(null);

        SettingBLF r = settings();
        r.account = "sbltest";
        r.extension = "201";
        r.listOlists = lamps(r, new String[][]{{"", ""}, {"", ""}});
        r.getImpDb();
        assertEquals("from-test", r.context);
        assertEquals("0", r.prefix);
        assertEquals(6, r.numblines);
        assertEquals(2, r.blfsnumb);
        assertEquals(4, r.tentfax);
        assertTrue(r.moncode);
        assertTrue(r.gestionevision);
        assertFalse(r.popup);
        assertTrue(r.publicpark);
        assertEquals("Left", r.position);
        assertEquals("+41", r.internationalprefix);
        assertFalse(r.Vertical_Layout);
        assertEquals(5, r.numerocolonne);
        assertEquals(new Color(1, 2, 3), r.theme_color);
        assertArrayEquals(new String[]{"202,Mario", "203,203"}, r.ext_lab);
        CustomButton first = (CustomButton) ((JPanel) r.listOlists.get(0).get(1)).getComponent(0);
        assertEquals("202", first.getName());
        assertEquals("Mario", first.getText());
    }

    /* lamp rows as BLFNew builds them: combo, panel with the lamp button first, label field */
    private static ArrayList<List<Object>> lamps(SettingBLF s, String[][] names) {
        ArrayList<List<Object>> rows = new ArrayList<>();
        for (String[] n : names) {
            CustomButton b = new CustomButton("", Color.gray, Color.gray, s);
            b.setName(n[0]);
            b.setText(n[1].isEmpty() ? n[0] : n[1]);
            JPanel panel = new JPanel();
            panel.add(b);
            List<Object> row = new ArrayList<>();
            row.add(new JComboBox<String>());
            row.add(panel);
            row.add(new JTextField(n[1]));
            rows.add(row);
        }
        return rows;
    }
}
