package com.talrolia.notifier.blf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* SettingBLF: settings file and the link to the server on 4444 (sendToServer). */
public class SettingBLFTest {

    private static final String[] MIRRORED = {"ipasterisk", "portasterisk", "userman", "passman", "ServerXmpp",
        "PortaXmpp", "account", "VersionBlf", "internationalprefix", "numblines", "ip_asterisk", "userMysql", "passwordMysql"};

    private final Preferences prefs = Preferences.userRoot().node("notify_preference");
    private final Map<String, String> savedPrefs = new HashMap<>();
    private String home;
    private File tmp;
    private ServerSocket server;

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
}
