package com.talrolia.notifierZimbraNaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrolia.moduli.login;
import com.talrolia.notifier.PrefAccountZimbra;
import com.talrolia.notifier.ServerTestSupport;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.CreaAgendaNota;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ZimbraServer;

/* Account settings (PrefAccountZimbra -> CheckZimbra -> ZimbraOk) with good and bad password, agenda folder
   (CreaAgendaNota -> CreateFolderRequest) and M1 the "Login Agenda" window (moduli.login), opened from the tray menu
   of the client as StartBlf starts it (ZIMBRA module), against the Zimbra stand-in. */
public class ZimbraAccountTest {

    private static ZimbraServer zimbra;
    private static SettingBLF settings;
    private static TrayPop trayp;
    private static Preferences prefs;

    @BeforeClass
    public static void avvia() throws Exception {
        zimbra = new ZimbraServer(0, Arrays.asList("account|mario@pbx.local|segreta"));
        zimbra.start();
        prefs = Preferences.userRoot().node("notify_preference");
        prefs.put("checkhttp", "http");
        prefs.put("ipzimbra", "127.0.0.1");
        prefs.put("portazimbra", String.valueOf(zimbra.getPort()));
        prefs.remove("loginApp");
        settings = ServerTestSupport.impostazioniClient();
        settings.ZIMBRA = 1;
        settings.checkhttp = "http";
        settings.ipzimbra = "127.0.0.1";
        settings.namezimbra = "127.0.0.1";
        settings.blfs = "202,Mario^203,Anna";
        settings.ext_lab = settings.blfs.split("\\^");
        trayp = ServerTestSupport.avviaClient(settings);
    }

    @AfterClass
    public static void ferma() throws Exception {
        zimbra.stop();
    }

    @Before
    public void setUp() {
        settings.portazimbra = String.valueOf(zimbra.getPort());
        settings.zimbraaccount = "mario@pbx.local";
    }

    @After
    public void tearDown() throws Exception {
        // the windows and dialogs these tests open
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog || w instanceof PrefAccountZimbra || w instanceof ZimbraOk || w instanceof CreaAgendaNota || w instanceof login) {
                    w.dispose();
                }
            }
        });
    }

    @Test(timeout = 30000)
    public void accountVerificato() throws Exception {
        settings.zimbrapassword = "segreta";
        PrefAccountZimbra pref = salvaAccount();
        Window ok = attendi(w -> w instanceof ZimbraOk);
        SwingUtilities.invokeAndWait(() -> bottone((Container) ok, "OK").doClick());
        assertFalse(pref.isDisplayable());
    }

    @Test(timeout = 30000)
    public void accountPasswordErrata() throws Exception {
        settings.zimbrapassword = "sbagliata";
        salvaAccount();
        assertEquals("Attenzione! Controlla le credenziali di Zimbra", messaggio(attendi(w -> w instanceof JDialog)));
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof ZimbraOk && w.isShowing());
        }
    }

    @Test(timeout = 30000)
    public void serverNonRaggiungibile() throws Exception {
        settings.zimbrapassword = "segreta";
        settings.portazimbra = "1";
        salvaAccount();
        assertEquals("Attenzione! Controlla che l'ip del Server Zimbra sia corretto.", messaggio(attendi(w -> w instanceof JDialog)));
    }

    @Test(timeout = 30000)
    public void creaCartellaAgenda() throws Exception {
        settings.zimbrapassword = "segreta";
        ServerTestSupport.scegli(trayp, settings.l.Note);
        final CreaAgendaNota crea = (CreaAgendaNota) attendi(w -> w instanceof CreaAgendaNota);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) trova(crea.getContentPane(), c -> c instanceof JTextField)).setText("Note Telefonate");
            ((JButton) trova(crea.getContentPane(), c -> c instanceof JButton)).doClick();
        });
        // the id of the folder the server created
        assertTrue(settings.IdAgendaNote, settings.IdAgendaNote.matches("[0-9]+"));
        assertEquals("Note Telefonate", settings.AgendaNote);
    }

    @Test(timeout = 30000)
    public void loginAgenda() throws Exception {
        ServerTestSupport.scegli(trayp, settings.l.InsApp);
        final login[] frame = {(login) attendi(w -> w instanceof login)};
        accedi(frame[0], "mario@pbx.local", "errata");
        assertEquals("Errore Credenziali!!", messaggio(attendi(w -> w instanceof JDialog)));
        chiudiDialoghi();
        assertEquals("", prefs.get("loginApp", ""));

        accedi(frame[0], "mario@pbx.local", "segreta");
        assertEquals("Login Effettuato", messaggio(attendi(w -> w instanceof JDialog)));
        assertEquals("mario@pbx.local", prefs.get("loginApp", ""));
        assertEquals("http://127.0.0.1/agenda", prefs.get("urlApp", ""));
    }

    // fills the fields (user, password, url in this order) and clicks Login as a mouse does
    private void accedi(login frame, String user, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<Component> campi = tutti(frame.getContentPane(), c -> c instanceof JTextField);
            ((JTextField) campi.get(0)).setText(user);
            ((JTextField) campi.get(1)).setText(password);
            ((JTextField) campi.get(2)).setText("http://127.0.0.1/agenda");
        });
        AbstractButton b = bottone(frame.getContentPane(), "Login");
        SwingUtilities.invokeLater(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    private PrefAccountZimbra salvaAccount() throws Exception {
        ServerTestSupport.scegli(trayp, settings.l.SettingsAccount);
        final PrefAccountZimbra pref = (PrefAccountZimbra) attendi(w -> w instanceof PrefAccountZimbra);
        // the save ends in modal dialogs: clicked without waiting
        SwingUtilities.invokeLater(() -> bottone(pref.getContentPane(), "SAVE").doClick());
        return pref;
    }

    private static Window attendi(Predicate<Window> cond) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && cond.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
    }

    private static void chiudiDialoghi() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog) {
                    w.dispose();
                }
            }
        });
    }

    private static String messaggio(Window dialogo) {
        return String.valueOf(((JOptionPane) trova((Container) dialogo, c -> c instanceof JOptionPane)).getMessage());
    }

    private static AbstractButton bottone(Container c, String testo) {
        return (AbstractButton) trova(c, x -> x instanceof AbstractButton && testo.equals(((AbstractButton) x).getText()));
    }

    private static Component trova(Container c, Predicate<Component> cond) {
        List<Component> l = tutti(c, cond);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<Component> tutti(Container c, Predicate<Component> cond) {
        List<Component> l = new ArrayList<Component>();
        for (Component x : c.getComponents()) {
            if (cond.test(x)) {
                l.add(x);
            }
            if (x instanceof Container) {
                l.addAll(tutti((Container) x, cond));
            }
        }
        return l;
    }
}
