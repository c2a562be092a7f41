package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.action.CommandAction;
import org.junit.After;
import org.junit.Test;

import standin.AmiServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/* End to end: `setup serverstart` and the desktop client `setup`, each started as the program's main runs
   it in a JVM of its own with its own preference store, against MariaDB, Prosody and the manager-interface stand-in
   (started here). The client, extension 201, reaches its tray icon, lamp panel and search bar; a call from an outside
   number to 201 reaches the client's popup. Needs a display (Xvfb); trayer gives it a system tray. */
public class ClientServerTest {

    static final String IP = "127.0.0.2"; // the client refuses a server at 127.0.0.1
    static final String NUMERO = "3331234567";

    final List<Process> figli = new ArrayList<>();
    AmiServer ami;
    ManagerConnection telefoni;
    File dir;

    @After
    public void ferma() throws Exception {
        for (Process p : figli) {
            p.destroy();
        }
        for (Process p : figli) {
            if (!p.waitFor(10, TimeUnit.SECONDS)) {
                p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
        }
        if (telefoni != null) {
            telefoni.logoff();
        }
        if (ami != null) {
            ami.stop();
        }
        if (dir != null) {
            try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
                s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test(timeout = 300000)
    public void chiamataEsternaArrivaAlPopupDelClient() throws Exception {
        assertNotNull("needs DISPLAY (Xvfb with trayer)", System.getenv("DISPLAY"));
        dir = Files.createTempDirectory("e2e").toFile();
        // the schema: vision (`setup serversetup`) and the PBX's databases the server reads (stubs/sql)
        ServerTestSupport.visionPresente();
        ServerTestSupport.caricaSql("asterisk.sql", null);
        ServerTestSupport.caricaSql("asteriskcdrdb.sql", null);

        // the PBX: the manager-interface stand-in on the server's address, and a session that plays the phones
        int porta = ServerTestSupport.portaLibera();
        System.setProperty("standin.host", IP);
        ami = new AmiServer(porta, "admin", "amp111", Arrays.asList("201", "202", "203"));
        ami.start();
        System.clearProperty("standin.host");
        telefoni = new ManagerConnectionFactory(IP, porta, "admin", "amp111").createManagerConnection();
        telefoni.login();

        figli.add(avvia("trayer", new ProcessBuilder("trayer")));

        // the server: the preferences `setup serversetup` leaves (MariaDB) plus the manager interface
        File server = new File(dir, "server");
        preferenze(server, "server", "userMysql=talrolia", "passwordMysql=talrolia", "ip_asterisk=127.0.0.1",
                "servermanager=true", "ipasterisk=" + IP, "portasterisk=" + porta, "userman=admin", "passman=amp111");
        // ServerFile ends its JVM quietly when port 4444 is taken: wait for the port, start again if taken meanwhile
        Process ps;
        int tentativi = 0;
        do {
            ServerTestSupport.libera4444();
            ps = avvia("server", java(server, "com.talrolia.notifier.setup", "serverstart"));
            figli.add(ps);
        } while (cerca(ps, "server", "Waiting for client message...") == null && ++tentativi < 5);
        attendi(ps, "server", "Waiting for client message...");

        // the client: extension 201 and the server's address, as the preference window saves them
        File client = new File(dir, "client");
        preferenze(client, "client", "ipasterisk=" + IP, "portasterisk=" + porta, "userman=admin", "passman=amp111",
                "extension=201");
        Process pc = avvia("client", java(client, "com.talrolia.notifier.setup"));
        figli.add(pc);
        attendi(pc, "client", "sto per tornare check true"); // the server answered checkip
        attendi(pc, "client", "stampo videocampanello"); // StartBlf done: tray icon, lamps, search bar, manager session

        comando("standin call " + NUMERO + " 201");
        String riga = attendi(pc, "client", "CREO POPUP SIP/201-");
        assertTrue(riga, riga.contains("_" + NUMERO + "_"));
        assertFalse(testo("client"), testo("client").contains("TrayIcon could not be added"));
        comando("standin hangup " + NUMERO);
    }

    /* a JVM of the program with its own preference store and home under d, output in d/out.txt */
    ProcessBuilder java(File d, String... main) {
        new File(d, "home").mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.util.prefs.userRoot=" + new File(d, "prefs"), "-Duser.home=" + new File(d, "home"),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(main));
        return new ProcessBuilder(cmd).directory(new File(d, "home")); // the client writes its call list `report` there
    }

    Process avvia(String nome, ProcessBuilder pb) throws Exception {
        File d = new File(dir, nome);
        d.mkdirs();
        return pb.redirectErrorStream(true).redirectOutput(new File(d, "out.txt")).start();
    }

    void preferenze(File d, String tipo, String... valori) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(ClientServerTest.class.getName(), tipo));
        args.addAll(Arrays.asList(valori));
        Process p = avvia(tipo + "-prefs", java(d, args.toArray(new String[0])));
        figli.add(p);
        boolean fatto = p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0;
        assertTrue(tipo + " preferences:\n" + testo(tipo + "-prefs"), fatto);
    }

    /* the first output line of the child holding testo (within 60 s), or null */
    String cerca(Process p, String nome, String testo) throws Exception {
        for (int i = 0; i < 600; i++) {
            boolean vivo = p.isAlive();
            for (String r : testo(nome).split("\n")) {
                if (r.contains(testo)) {
                    return r;
                }
            }
            if (!vivo) {
                return null;
            }
            Thread.sleep(100);
        }
        return null;
    }

    String attendi(Process p, String nome, String testo) throws Exception {
        String r = cerca(p, nome, testo);
        if (r == null) {
            fail(nome + ": no \"" + testo + "\" in\n" + testo(nome));
        }
        return r;
    }

    String testo(String nome) throws Exception {
        return new String(Files.readAllBytes(new File(new File(dir, nome), "out.txt").toPath()), StandardCharsets.ISO_8859_1);
    }

    void comando(String cmd) throws Exception {
        telefoni.sendAction(new CommandAction(cmd), 10000);
    }

    /* Child JVM entry: stores the preferences of a server ("server": key=value in notify_preference) or of a
       desktop client ("client": fields of the settings file the preference window saves). */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("server")) {
            Preferences p = Preferences.userRoot().node("notify_preference");
            for (int i = 1; i < args.length; i++) {
                String[] kv = args[i].split("=", 2);
                p.put(kv[0], kv[1]);
            }
            p.flush();
        } else {
            SettingBLF s = new SettingBLF();
            for (int i = 1; i < args.length; i++) {
                String[] kv = args[i].split("=", 2);
                java.lang.reflect.Field f = SettingBLF.class.getField(kv[0]);
                f.set(s, f.getType() == int.class ? (Object) Integer.valueOf(kv[1]) : kv[1]);
            }
            s.SavePrefs();
            Preferences.userRoot().node("notify_preference").flush();
        }
        System.exit(0);
    }
}
