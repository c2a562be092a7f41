package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.StartBlf;

import java.awt.SystemTray;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.action.CommandAction;

import standin.AmiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Shared by the server tests: MariaDB on 127.0.0.1:3306 (talrolia/talrolia), the program's preferences, the
 * console commands run as child JVMs (they end with System.exit), and the port 4444 server (one per JVM);
 * and by the client tests: the client started as StartBlf starts it, against the manager-interface stand-in.
 */
public final class ServerTestSupport {

    static final String DB_USER = "talrolia";
    static final String DB_PASS = "talrolia";
    static ServerFile server;
    public static AmiServer ami;
    static int portaAmi;
    static ManagerConnection telefoni;

    private ServerTestSupport() {
    }

    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/mysql", DB_USER, DB_PASS);
    }

    public static void sql(String... statements) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        }
    }

    public static String valore(String query) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** runs a stub SQL file (statements separated by ';' at line end) in the given database (or none) */
    public static void caricaSql(String file, String database) throws Exception {
        String testo = new String(Files.readAllBytes(new File("stubs/sql/" + file).toPath()), StandardCharsets.UTF_8);
        StringBuilder pulito = new StringBuilder();
        for (String riga : testo.split("\n")) {
            if (!riga.trim().startsWith("--")) {
                pulito.append(riga).append('\n');
            }
        }
        try (Connection c = db(); Statement st = c.createStatement()) {
            if (database != null) {
                st.executeUpdate("CREATE DATABASE IF NOT EXISTS " + database);
                st.execute("USE " + database);
            }
            for (String s : pulito.toString().split(";\\s*\n")) {
                if (!s.trim().isEmpty()) {
                    st.execute(s);
                }
            }
        }
    }

    /** the preferences a server run here needs (MariaDB as talrolia) */
    public static void prefsBase() throws Exception {
        setup.prefs.prefs.put("ip_asterisk", "127.0.0.1");
        setup.prefs.prefs.put("userMysql", DB_USER);
        setup.prefs.prefs.put("passwordMysql", DB_PASS);
        setup.prefs.prefs.flush();
    }

    /** runs `setup <arg>` in a child JVM with the same preference store, feeding the lines to stdin */
    static String console(String arg, String... righe) throws Exception {
        setup.prefs.prefs.flush();
        // the store keeps modification times in seconds: let the child's writes be seen as newer
        Thread.sleep(1100);
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true"));
        if (System.getProperty("java.util.prefs.userRoot") != null) {
            cmd.add("-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"));
        }
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "com.talrolia.notifier.setup", arg));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        File out = File.createTempFile("console", ".txt");
        pb.redirectOutput(out);
        Process p = pb.start();
        try (OutputStream in = p.getOutputStream()) {
            for (String r : righe) {
                in.write((r + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("setup " + arg + " did not end:\n" + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        }
        String testo = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        out.delete();
        return testo;
    }

    /** `setup serversetup` (creates vision) when the database is not there yet, or not made by it */
    static void visionPresente() throws Exception {
        prefsBase();
        if (valore("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = 'vision' AND TABLE_NAME = 'operatori'") == null) {
            sql("DROP DATABASE IF EXISTS vision");
            serversetup();
        }
    }

    static String serversetup() throws Exception {
        return console("serversetup", DB_USER, "S", DB_PASS, "S", "", "S", "N", "N", "S",
                "127.0.0.1", "S", "", "S", "interni", "S", "x", "S", "azienda", "S", "x", "S", "N", "S");
    }

    /** starts ServerFile (port 4444) once in this JVM, as `setup serverstart` does with servermanager off */
    public static synchronized void avviaServer() throws Exception {
        if (server != null) {
            return;
        }
        // ServerFile exits the JVM when 4444 is busy: wait for it to be free first
        libera4444();
        server = new ServerFile(null);
        Thread t = new Thread(server);
        t.setDaemon(true);
        t.start();
    }

    /** the server's port 4444 is fixed: wait until no other server holds it */
    static void libera4444() throws Exception {
        long fine = System.currentTimeMillis() + 60000;
        while (true) {
            try (ServerSocket prova = new ServerSocket(4444)) {
                return;
            } catch (java.io.IOException ex) {
                if (System.currentTimeMillis() > fine) {
                    throw new AssertionError("port 4444 busy");
                }
                Thread.sleep(500);
            }
        }
    }

    /** one request to the server as the clients send it: a serialized List in, a List out */
    static List<Object> invia(Object... richiesta) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 4444)) {
            s.setSoTimeout(30000);
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.writeObject(new ArrayList<Object>(Arrays.asList(richiesta)));
            oos.flush();
            ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
            return (List<Object>) ois.readObject();
        }
    }

    static void elimina(File f) {
        File[] figli = f.listFiles();
        if (figli != null) {
            for (File figlio : figli) {
                elimina(figlio);
            }
        }
        f.delete();
    }

    public static int portaLibera() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** a client's settings: user 201 with a temporary home folder (the client keeps its files there), pointed at
        a new manager-interface stand-in on 127.0.0.1 (extensions 201-203, queue 400), as the session-limited user */
    public static SettingBLF impostazioniClient() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("client").toString());
        portaAmi = portaLibera();
        ami = new AmiServer(portaAmi, "beevisioncli", "segreto", Arrays.asList("201", "202", "203"), Arrays.asList("400"));
        ami.start();
        SettingBLF settings = new SettingBLF();
        settings.ipasterisk = "127.0.0.1";
        settings.portasterisk = portaAmi;
        settings.userman = "beevisioncli";
        settings.passman = "segreto";
        settings.extension = "201";
        return settings;
    }

    /** the desktop client as setup starts it (StartBlf, once the display has a system tray), with the program's
        server on 127.0.0.1:4444 and its database */
    public static TrayPop avviaClient(SettingBLF settings) throws Exception {
        setup.prefs.prefs.put("ipasterisk", "127.0.0.1");
        visionPresente();
        avviaServer();
        for (int i = 0; i < 40 && !SystemTray.isSupported(); i++) {
            Thread.sleep(250);
        }
        setup.argomento = "";
        new StartBlf(settings);
        return settings.trayp;
    }

    /** a second manager session on the stand-in: the phones' side of the calls */
    public static ManagerConnection telefoni() throws Exception {
        if (telefoni == null) {
            telefoni = new ManagerConnectionFactory("127.0.0.1", portaAmi, "beevisioncli", "segreto").createManagerConnection();
            telefoni.login();
        }
        return telefoni;
    }

    /** a command of the stand-in (standin call/answer/hangup/dtmf) */
    public static void comando(String cmd) throws Exception {
        telefoni().sendAction(new CommandAction(cmd), 10000);
    }

    /** the tray menu item with that label (in submenus too) */
    public static java.awt.MenuItem voce(java.awt.Menu menu, String etichetta) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            java.awt.MenuItem m = menu.getItem(i);
            if (m instanceof java.awt.Menu && m != menu) {
                java.awt.MenuItem t = voce((java.awt.Menu) m, etichetta);
                if (t != null) {
                    return t;
                }
            }
            if (etichetta.equals(m.getLabel())) {
                return m;
            }
        }
        return null;
    }

    /** a tray menu item chosen as a click does */
    public static void scegli(TrayPop trayp, String etichetta) throws Exception {
        final java.awt.MenuItem m = voce(trayp.getTrayIcon().getPopupMenu(), etichetta);
        assertNotNull(etichetta, m);
        attendi(() -> m.isEnabled(), etichetta + " enabled");
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.event.ActionListener al : m.getActionListeners()) {
                al.actionPerformed(new java.awt.event.ActionEvent(m, java.awt.event.ActionEvent.ACTION_PERFORMED, etichetta));
            }
        });
    }

    /** what c gives once it is neither null nor false, within 15 s */
    public static <T> T attendi(Callable<T> c, String cosa) throws Exception {
        for (int i = 0; i < 150; i++) {
            T t = c.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(100);
        }
        fail("timeout: " + cosa);
        return null;
    }
}
