package com.talrolia.notifier;

import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.asteriskjava.live.AsteriskChannel;

import org.asteriskjava.manager.ManagerConnectionState;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.action.OriginateAction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.LicenceServer;

import static com.talrolia.notifier.ServerTestSupport.attendi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/* Desktop client jobs on the client as StartBlf starts it: tray icon (trayer gives Xvfb a tray),
   MaNaos against the manager-interface stand-in, the program's server on 127.0.0.1:4444 with MariaDB.
   The client is started once (it takes a one-instance lock for the JVM); the tests share it. Extension 201 is
   the user's; 202 and 203 are colleagues on the lamps; a second manager connection plays their phones; 400 is a
   call queue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientDesktopTest {

    static SettingBLF settings;
    static TrayPop trayp;
    static MaNaos mnaos;

    @BeforeClass
    public static void avvia() throws Exception {
        ServerTestSupport.visionPresente();
        ServerTestSupport.sql("INSERT IGNORE INTO vision.userchat (iduser) VALUES ('utente201')");
        settings = ServerTestSupport.impostazioniClient();
        settings.account = "utente201";
        settings.gestionevision = true;
        settings.blfsnumb = 4; // no lamps saved yet: the first start opens the lamp set-up
        settings.dnd_on = "*78";
        settings.dnd_off = "*79";
        // modules this test exercises (the licence stand-in grants none)
        settings.NOTIFICATORE = 1;
        settings.CRM = 1;
        settings.SPY = 1;
        settings.OP_PANEL = 1;
        trayp = ServerTestSupport.avviaClient(settings);
        mnaos = trayp.getMaNaos();
    }

    @AfterClass
    public static void ferma() throws Exception {
        ServerTestSupport.sql("DELETE FROM vision.cdr WHERE loginchat = 'utente201'", "DELETE FROM vision.userchat WHERE iduser = 'utente201'");
    }

    static void comando(String cmd) throws Exception {
        ServerTestSupport.comando(cmd);
    }

    static CustomButton lampada(String exten) {
        return (CustomButton) trayp.getTrClientin().getblfnaos().getblf().getmap().get(exten);
    }

    // the popup of a call whose number label reads numero
    static popupNaos popup(String numero) {
        return BarraRicerca.aperto(mnaos, numero);
    }

    static void chiudiTutto() throws Exception {
        for (String ext : new String[]{"201", "202", "203"}) {
            comando("standin hangup " + ext);
        }
        attendi(() -> mnaos.getmap().isEmpty(), "popups closed");
    }

    @Test(timeout = 60000)
    public void c01_start() throws Exception {
        // tray icon, manager connection; the lamp set-up column on the screen, the lamps chosen there and saved
        assertTrue(Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(trayp.getTrayIcon()));
        attendi(() -> mnaos.getManagerConnection().getState() == ManagerConnectionState.CONNECTED, "manager connected");
        final BLFNew blf = trayp.getTrClientin().getblfnaos().getblf();
        attendi(() -> blf.getComboFrame().isVisible(), "lamp set-up");
        assertTrue(blf.getComboFrame().getBounds().toString(),
                new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()).contains(blf.getComboFrame().getBounds()));
        SwingUtilities.invokeAndWait(() -> {
            String[][] scelte = {{"202", "Mario Rossi"}, {"203", "Anna Bianchi"}, {"", ""}, {"", ""}};
            for (int i = 0; i < scelte.length; i++) {
                ((JComboBox) settings.listOlists.get(i).get(0)).setSelectedItem(scelte[i][0]);
                ((JTextField) settings.listOlists.get(i).get(2)).setText(scelte[i][1]);
            }
            blf.getbuttonsave().doClick();
        });
        assertEquals("Mario Rossi", lampada("202").getText());
        assertEquals("Anna Bianchi", lampada("203").getText());
        attendi(() -> trayp.getTrClientin().getblfnaos().getblf().getblfmin().isVisible(), "lamp panel shown");
        assertTrue(mnaos.getSipPeer().containsAll(Arrays.asList("201", "202", "203")));
    }

    @Test(timeout = 60000)
    public void c02_lamps() throws Exception {
        // a call ringing at 202 turns its lamp to ringing, then busy on answer, idle on hangup
        comando("standin call 203 202");
        attendi(() -> lampada("202").getstatus() == setup.RingStatus, "202 ringing");
        comando("standin answer 202");
        attendi(() -> lampada("202").getstatus() == setup.BusyStatus, "202 busy");
        comando("standin hangup 202");
        attendi(() -> lampada("202").getstatus() == setup.IdleStatus, "202 idle");
    }

    @Test(timeout = 60000)
    public void c02b_horizontalLayout() throws Exception {
        // "3 x n": the lamps move to the horizontal panel
        scegli("3 x n");
        attendi(() -> trayp.getBlfOriz() != null && trayp.getBlfOriz().isVisible(), "horizontal panel");
        assertTrue(SwingUtilities.isDescendingFrom(lampada("202"), trayp.getBlfOriz()));
        // lamp set-up closed without saving, then the panel menu item brings the panel back
        scegli(settings.l.SetBlfLabel);
        attendi(() -> trayp.getBlfOrizSet() != null && trayp.getBlfOrizSet().isVisible(), "lamp set-up");
        SwingUtilities.invokeAndWait(() -> trayp.getBlfOrizSet().dispose());
        scegli(settings.l.BLFsPanel);
        attendi(() -> trayp.getBlfOriz() != null && trayp.getBlfOriz().isVisible(), "horizontal panel again");
        // back to the vertical panel
        scegli(settings.l.BlfVertical);
        attendi(() -> trayp.getTrClientin().getblfnaos().getblf().getblfmin().isVisible() && trayp.getBlfOriz() == null, "vertical panel");
    }

    @Test(timeout = 60000)
    public void c03_dial() throws Exception {
        // click on the lamp: the user's phone is called and then 202; the outgoing popup names the lamp
        clic(lampada("203"));
        popupNaos pop = attendi(() -> popup("203"), "outgoing popup");
        assertEquals("Anna Bianchi", pop.getlab1().getText());
        attendi(() -> lampada("203").getstatus() == setup.RingStatus, "203 ringing");
        chiudiTutto();
    }

    // Anna Bianchi (203) calls the user; the user answers
    static popupNaos chiamataDa203(boolean rispondi) throws Exception {
        return chiamataDa("203", "Anna Bianchi", rispondi);
    }

    static popupNaos chiamataDa(String ext, String nome, boolean rispondi) throws Exception {
        OriginateAction o = new OriginateAction();
        o.setChannel("SIP/" + ext);
        o.setCallerId(nome + " <" + ext + ">");
        o.setContext("from-internal");
        o.setExten("201");
        o.setPriority(1);
        o.setVariable("SIPADDHEADER51", "Call-Info: <uri>\\;answer-after=0");
        o.setAsync(true);
        ServerTestSupport.telefoni().sendAction(o, 10000);
        popupNaos pop = attendi(() -> popup(ext), "incoming popup");
        if (rispondi) {
            comando("standin answer 201");
            attendi(() -> pop.clock != null && pop.getchannel() != null, "call answered");
        }
        return pop;
    }

    static CustomButton linea(int i) {
        return (CustomButton) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().get(i);
    }

    static void clic(final CustomButton b) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    static String collegato(String canale) {
        AsteriskChannel ac = (AsteriskChannel) mnaos.getmapchannel().get(canale);
        return ac == null || ac.getLinkedChannel() == null ? null : ac.getLinkedChannel().getName();
    }

    @Test(timeout = 60000)
    public void c04_incomingPopup() throws Exception {
        // 203 calls the user: the popup shows the caller's name and number; answered, the clock runs;
        // hung up, the call is recorded on the server with the name
        popupNaos pop = chiamataDa203(true);
        assertEquals("Anna Bianchi", pop.getlab1().getText());
        assertEquals(mnaos.getsettings().l.popInternal, pop.getlab6().getText());
        // a note taken during the call is saved with the call once it ends
        SwingUtilities.invokeAndWait(() -> pop.getpencilbutt().doClick());
        ExtNota nota = finestra(ExtNota.class);
        assertTrue(!nota.jButton2.isEnabled());
        SwingUtilities.invokeAndWait(() -> componenti(nota.getContentPane(), javax.swing.JTextArea.class).get(0).setText("Richiamare domani"));
        comando("standin hangup 203");
        attendi(() -> popup("203") == null, "popup closed");
        attendi(() -> righeCdr("ricevuta", "Anna Bianchi") == 1, "call record");
        attendi(() -> nota.jButton2.isEnabled(), "note can be saved");
        SwingUtilities.invokeAndWait(() -> nota.jButton2.doClick());
        attendi(() -> righeNota("Richiamare domani") == 1, "note recorded with the call");
        // the search bar's call list reads it back from the server among the received calls
        PopSearch search = trayp.getPopSearch();
        SwingUtilities.invokeAndWait(() -> {
            search.jTextField1.setText("Anna");
            BarraRicerca.bottone(search, "Lista chiamate").doClick();
            ListReports reports = (ListReports) search.getframereports().getContentPane();
            reports.setSelectedIndex(1);
            assertEquals("Anna Bianchi", ((javax.swing.table.TableModel) reports.sorter.getModel()).getValueAt(0, 2));
            BarraRicerca.bottone(search, "Lista chiamate").doClick();
            search.jTextField1.setText("");
        });
    }

    static int righeNota(String nota) throws Exception {
        return Integer.parseInt(ServerTestSupport.valore("SELECT COUNT(*) FROM vision.cdr WHERE loginchat = 'utente201' AND tipo = 'ricevuta'"
                + " AND chiamante = '203' AND contatto = 'Anna Bianchi' AND nota = '" + nota + "'"));
    }

    static int righeCdr(String tipo, String contatto) throws Exception {
        return Integer.parseInt(ServerTestSupport.valore("SELECT COUNT(*) FROM vision.cdr WHERE loginchat = 'utente201' AND tipo = '" + tipo
                + "' AND contatto = '" + contatto + "'"));
    }

    @Test(timeout = 60000)
    public void c05_transfer() throws Exception {
        // during a call, a click on 202 parks the caller on an operator line and calls 202;
        // when 202 answers, "collega" joins the caller with 202
        popupNaos pop = chiamataDa203(true);
        String canale203 = pop.getchannel();
        clic(lampada("202"));
        attendi(() -> linea(0).getstatus() == 1, "caller on the operator line");
        assertEquals("Anna Bianchi-203", linea(0).getText());
        popupNaos pop202 = attendi(() -> popup("202"), "consultation popup");
        comando("standin answer 202");
        attendi(() -> pop202.gettransfer(), "transfer buttons");
        AbstractButton collega = BarraRicerca.bottone(pop202.getlab3(), "collega");
        SwingUtilities.invokeAndWait(() -> collega.doClick());
        attendi(() -> collegato(canale203) != null && collegato(canale203).startsWith("SIP/202"), "203 joined with 202");
        assertEquals(0, linea(0).getstatus());
        chiudiTutto();
    }

    @Test(timeout = 60000)
    public void c06_parkAndTakeBack() throws Exception {
        // private park from the popup, then a click on the operator line takes the call back
        popupNaos pop = chiamataDa203(true);
        SwingUtilities.invokeAndWait(() -> pop.getprivatepark().doClick());
        attendi(() -> linea(0).getstatus() == 1, "call parked");
        attendi(() -> popup("203") == null, "user's leg closed");
        SwingUtilities.invokeAndWait(() -> linea(0).doClick());
        popupNaos ripresa = attendi(() -> popup("203"), "call back at the user");
        assertEquals(0, linea(0).getstatus());
        comando("standin answer 201");
        attendi(() -> ripresa.clock != null, "answered again");
        chiudiTutto();
    }

    @Test(timeout = 60000)
    public void c07_conference() throws Exception {
        // consultation as in the transfer, then "confer.": the user, 202 and the parked caller share the room
        popupNaos pop = chiamataDa203(true);
        String canale203 = pop.getchannel();
        clic(lampada("202"));
        popupNaos pop202 = attendi(() -> popup("202"), "consultation popup");
        comando("standin answer 202");
        attendi(() -> pop202.gettransfer(), "transfer buttons");
        AbstractButton conf = BarraRicerca.bottone(pop202.getlab3(), "confer.");
        SwingUtilities.invokeAndWait(() -> conf.doClick());
        attendi(() -> pop202.getcanaliconferenza() != null, "conference channels");
        assertTrue(pop202.getcanaliconferenza().contains(canale203));
        attendi(() -> stanze().get(pop202.getchannel()) != null && stanze().get(pop202.getchannel()).equals(stanze().get(canale203)),
                "202 in the caller's room");
        chiudiTutto();
    }

    @Test(timeout = 60000)
    public void c07b_operatorLineConference() throws Exception {
        // a call selected on its popup and a click on a free operator line: the line becomes a conference room;
        // a second call joins it the same way; excluding a participant hangs it up; when the last one hangs up
        // the line is free again
        final CustomButton linea = linea(0);
        final AbstractButton conta = (AbstractButton) ((javax.swing.JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin()
                .getlistcomp().get(0)).getComponent(1);
        popupNaos pop = chiamataDa203(true);
        SwingUtilities.invokeAndWait(() -> pop.getactionbuttogle().setSelected(true));
        SwingUtilities.invokeAndWait(() -> linea.doClick());
        attendi(() -> "1".equals(conta.getText()), "caller in the line's room");
        attendi(() -> popup("203") == null, "user's leg closed");
        popupNaos pop2 = chiamataDa("202", "Mario Rossi", true);
        SwingUtilities.invokeAndWait(() -> pop2.getactionbuttogle().setSelected(true));
        SwingUtilities.invokeAndWait(() -> linea.doClick());
        attendi(() -> "2".equals(conta.getText()), "second participant");
        assertEquals("Conferenza 2010-pri", linea.getText());
        attendi(() -> popup("202") == null, "user's second leg closed");
        // exclude 202
        javax.swing.JFrame escludi = mnaos.getFramiconf();
        clicca(escludi, "Mario Rossi");
        attendi(() -> "1".equals(conta.getText()), "202 excluded");
        attendi(() -> lampada("202").getstatus() == setup.IdleStatus, "202 hung up");
        assertEquals(1, componenti(escludi.getContentPane(), CustomButton.class).size());
        comando("standin hangup 203");
        attendi(() -> mnaos.getmapconfpop().isEmpty() && !escludi.isDisplayable(), "room closed");
        assertEquals("", conta.getText());
        assertEquals(0, linea.getstatus());
        chiudiTutto();
    }

    // the room (extension) each channel of the stand-in is in
    static java.util.Map<String, String> stanze() throws Exception {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        for (org.asteriskjava.manager.event.StatusEvent e : canali()) {
            m.put(e.getChannel(), e.getExtension());
        }
        return m;
    }

    @Test(timeout = 60000)
    public void c08_hangupAndDnd() throws Exception {
        // the popup's hang-up button ends the call
        popupNaos pop = chiamataDa203(true);
        SwingUtilities.invokeAndWait(() -> pop.getactionbuttcenter().doClick());
        attendi(() -> popup("203") == null, "popup closed");
        attendi(() -> lampada("203").getstatus() == setup.IdleStatus, "203 idle");
        // DND on: the phone dials the DND code, the PBX stores it, the button turns red
        final CustomButton dnd = trayp.getTrClientin().getblfnaos().getblf().getblfmin().getbdnd();
        attendi(() -> dnd.isEnabled(), "DND button ready");
        SwingUtilities.invokeAndWait(() -> dnd.doClick());
        attendi(() -> dbDnd().equals("Value: YES"), "DND stored");
        assertEquals(java.awt.Color.red, dnd.getForeground());
    }

    @Test(timeout = 60000)
    public void c09_queue() throws Exception {
        // horizontal layout with the queues: a call to queue 400 waits in the queue's window, answered from there it
        // rings the user; the queue is renamed from its menu
        settings.moncode = true;
        scegli("3 x n");
        attendi(() -> trayp.getBlfOriz() != null && trayp.getBlfOriz().isVisible(), "horizontal panel");
        final List<Object> coda = attendi(() -> (List<Object>) mnaos.getmapqueue().get("400"), "queue 400");
        final javax.swing.JPanel pannello = (javax.swing.JPanel) coda.get(2);
        final CustomButton nome = (CustomButton) pannello.getComponent(0);
        final CustomButton conta = (CustomButton) pannello.getComponent(1);
        assertTrue(SwingUtilities.isDescendingFrom(pannello, trayp.getBlfOriz()));
        comando("standin call 3331234567 400");
        attendi(() -> "1".equals(conta.getText()), "call waiting in the queue");
        SwingUtilities.invokeAndWait(() -> nome.doClick());
        final javax.swing.JFrame finestra = (javax.swing.JFrame) coda.get(1);
        assertTrue(finestra.isVisible());
        assertEquals("CODA 400", finestra.getTitle());
        javax.swing.JPanel voce = (javax.swing.JPanel) finestra.getContentPane().getComponent(0);
        assertEquals("3331234567", ((javax.swing.border.TitledBorder) voce.getBorder()).getTitle());
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) voce.getComponent(4)).doClick());
        attendi(() -> popup("3331234567"), "queued call rings the user");
        attendi(() -> "".equals(conta.getText()) && finestra.getContentPane().getComponentCount() == 0, "queue empty");
        chiudiTutto();
        // "Associazione Nome Coda": the name typed is saved when its window closes
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) nome.getComponentPopupMenu().getComponent(0)).doClick());
        final javax.swing.JFrame rinomina = attendi(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JFrame && w.isVisible() && componenti((java.awt.Container) w, javax.swing.JLabel.class).size() == 1
                        && "400".equals(componenti((java.awt.Container) w, javax.swing.JLabel.class).get(0).getText())) {
                    return (javax.swing.JFrame) w;
                }
            }
            return null;
        }, "queue name window");
        SwingUtilities.invokeAndWait(() -> {
            componenti(rinomina.getContentPane(), javax.swing.JTextField.class).get(0).setText("Assistenza");
            rinomina.dispatchEvent(new java.awt.event.WindowEvent(rinomina, java.awt.event.WindowEvent.WINDOW_CLOSING));
        });
        assertEquals("Assistenza", nome.getText());
        assertEquals("Assistenza", setup.prefs.prefs.get("400", ""));
        setup.prefs.prefs.remove("400");
        SwingUtilities.invokeAndWait(() -> {
            rinomina.dispose();
            finestra.setVisible(false);
        });
        settings.moncode = false;
        scegli(settings.l.BlfVertical);
        attendi(() -> trayp.getTrClientin().getblfnaos().getblf().getblfmin().isVisible() && trayp.getBlfOriz() == null, "vertical panel");
    }

    static String dbDnd() throws Exception {
        org.asteriskjava.manager.response.CommandResponse r = (org.asteriskjava.manager.response.CommandResponse)
                ServerTestSupport.telefoni().sendAction(new CommandAction("database get DND 201"), 10000);
        return r.getResult().get(0);
    }

    static String userchat(String colonna) throws Exception {
        return ServerTestSupport.valore("SELECT " + colonna + " FROM vision.userchat WHERE iduser = 'utente201'");
    }

    static void scegli(String etichetta) throws Exception {
        ServerTestSupport.scegli(trayp, etichetta);
    }

    // the open window of that class
    static <T extends java.awt.Window> T finestra(Class<T> tipo) throws Exception {
        return attendi(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (tipo.isInstance(w) && w.isVisible()) {
                    return tipo.cast(w);
                }
            }
            return null;
        }, tipo.getSimpleName() + " open");
    }

    static <T extends java.awt.Component> List<T> componenti(java.awt.Container c, Class<T> tipo) {
        List<T> l = new ArrayList<>();
        for (java.awt.Component comp : c.getComponents()) {
            if (tipo.isInstance(comp)) {
                l.add(tipo.cast(comp));
            }
            if (comp instanceof java.awt.Container) {
                l.addAll(componenti((java.awt.Container) comp, tipo));
            }
        }
        return l;
    }

    static void clicca(java.awt.Container c, String testo) throws Exception {
        AbstractButton b = BarraRicerca.bottone(c, testo);
        assertNotNull(testo, b);
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    @Test(timeout = 60000)
    public void c10_trayMenuWindows() throws Exception {
        SettingBLF l = settings;
        // colours: the theme colour is saved in the settings file and on the server
        scegli(l.l.Colors);
        final com.talrolia.moduli.ThemePanel tema = attendi(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w.isVisible() && w instanceof javax.swing.JFrame && !componenti((java.awt.Container) w, com.talrolia.moduli.ThemePanel.class).isEmpty()) {
                    return componenti((java.awt.Container) w, com.talrolia.moduli.ThemePanel.class).get(0);
                }
            }
            return null;
        }, "colour window");
        SwingUtilities.invokeAndWait(() -> tema.jColorChooser1.setColor(new java.awt.Color(10, 20, 30)));
        clicca(tema, l.l.Save);
        assertEquals(new java.awt.Color(10, 20, 30), new SettingBLF().theme_color);
        assertEquals("10,20,30", userchat("ColorRGB"));
        // notifier settings
        scegli(l.l.SettingsNotificatore);
        com.talrolia.moduli.ImpNotificatore imp = finestra(com.talrolia.moduli.ImpNotificatore.class);
        List<javax.swing.JTextField> campi = componenti(imp.getContentPane(), javax.swing.JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            campi.get(0).setText("127.0.0.9");
            campi.get(1).setText("4999");
        });
        clicca(imp, l.l.Save);
        SettingBLF salvate = new SettingBLF();
        assertEquals("127.0.0.9", salvate.Host_Notificatore);
        assertEquals(4999, salvate.Porta_Notificatore);
        // CRM address
        scegli("CRM");
        com.talrolia.moduli.CrmImp crm = finestra(com.talrolia.moduli.CrmImp.class);
        SwingUtilities.invokeAndWait(() -> componenti(crm.getContentPane(), javax.swing.JTextField.class).get(0).setText("http://127.0.0.9/vtiger"));
        clicca(crm, l.l.Save);
        assertEquals("http://127.0.0.9/vtiger", new SettingBLF().crm_conn);
        // mail accounts list (Zimbra menu): saved on the server
        SwingUtilities.invokeAndWait(() -> new com.talrolia.moduli.ListaAccount(settings).setVisible(true));
        com.talrolia.moduli.ListaAccount lista = finestra(com.talrolia.moduli.ListaAccount.class);
        for (String acc : new String[]{"acc1", "acc2"}) {
            SwingUtilities.invokeAndWait(() -> componenti(lista.getContentPane(), javax.swing.JTextField.class).get(0).setText(acc));
            clicca(lista, "Aggiungi");
        }
        clicca(lista, l.l.Save);
        assertEquals("acc1;acc2", userchat("lista_account"));
        // general settings: the recorded-call notice is saved as RecMail, the video doorbell as videocampanello
        scegli(l.l.Settings);
        com.talrolia.notifier.blf.SetBlf set = finestra(com.talrolia.notifier.blf.SetBlf.class);
        java.awt.Component[] comps = set.getContentPane().getComponents();
        for (int i = 0; i < comps.length - 1; i++) {
            if (comps[i] instanceof javax.swing.JLabel && (l.l.EnableRecNot.equals(((javax.swing.JLabel) comps[i]).getText())
                    || l.l.EnableVideoCamp.equals(((javax.swing.JLabel) comps[i]).getText()))) {
                final javax.swing.JCheckBox rec = (javax.swing.JCheckBox) comps[i + 1];
                SwingUtilities.invokeAndWait(() -> rec.setSelected(true));
            }
        }
        clicca(set, "SAVE");
        attendi(() -> !set.isDisplayable(), "settings window closed");
        assertTrue(new SettingBLF().RecMail);
        assertTrue(new SettingBLF().videocampanello);
        settings.videocampanello = false;
        settings.SavePrefs();
        // the popups keep the language of the settings
        assertEquals("esterna", settings.l.popExternal);
        assertTrue(!imp.isDisplayable() && !crm.isDisplayable() && !lista.isDisplayable());
        settings.Host_Notificatore = "";
        settings.crm_conn = "";
    }

    @Test(timeout = 60000)
    public void c18_softPhone() throws Exception {
        // SIP module (set by this test: the licence grants none): the search bar builds the soft-phone; a number typed in
        // the bar is dialled by the phone, which then hangs up, and answers a call to the user
        settings.SIP = 1;
        try {
            final PopSearch[] barra = new PopSearch[1];
            SwingUtilities.invokeAndWait(() -> barra[0] = new PopSearch(trayp));
            attendi(() -> barra[0].phone.isEnabled() && trayp.getPhoneApp() != null, "phone ready");
            SwingUtilities.invokeAndWait(() -> barra[0].phone.doClick());
            assertTrue(trayp.getPhoneApp().isVisible());
            SwingUtilities.invokeAndWait(() -> {
                barra[0].jTextField1.setText("202");
                barra[0].cornetta.doClick();
            });
            popupNaos pop = attendi(() -> popup("202"), "outgoing popup");
            attendi(() -> lampada("202").getstatus() == setup.RingStatus, "202 ringing");
            comando("standin answer 202");
            attendi(() -> pop.clock != null, "202 answered");
            clicca(trayp.getPhoneApp(), "Chiudi");
            attendi(() -> popup("202") == null && lampada("202").getstatus() == setup.IdleStatus, "call ended by the phone");
            popupNaos entrata = chiamataDa203(false);
            assertTrue(entrata.clock == null);
            clicca(trayp.getPhoneApp(), "Rispondi");
            attendi(() -> entrata.clock != null, "answered on the phone");
            chiudiTutto();
            SwingUtilities.invokeAndWait(() -> barra[0].dispose());
        } finally {
            settings.SIP = 0;
        }
    }

    @Test(timeout = 60000)
    public void c19_monitor() throws Exception {
        // SPY: "MONITOR" on the lamp of 202 calls the user's phone to listen to 202's call
        final javax.swing.JMenuItem monitor = (javax.swing.JMenuItem) BarraRicerca.bottone(lampada("202").getpopmenu(), "MONITOR");
        SwingUtilities.invokeAndWait(() -> monitor.doClick());
        attendi(() -> {
            for (org.asteriskjava.manager.event.StatusEvent e : canali()) {
                if (e.getChannel().startsWith("SIP/201-") && "MONITOR 202".equals(e.getCallerIdName())) {
                    return true;
                }
            }
            return false;
        }, "user's phone called for monitoring");
        chiudiTutto();
    }

    static List<org.asteriskjava.manager.event.StatusEvent> canali() throws Exception {
        List<org.asteriskjava.manager.event.StatusEvent> l = new ArrayList<>();
        org.asteriskjava.manager.ResponseEvents re = ServerTestSupport.telefoni().sendEventGeneratingAction(new org.asteriskjava.manager.action.StatusAction(), 10000);
        for (org.asteriskjava.manager.event.ResponseEvent e : re.getEvents()) {
            if (e instanceof org.asteriskjava.manager.event.StatusEvent) {
                l.add((org.asteriskjava.manager.event.StatusEvent) e);
            }
        }
        return l;
    }

    @Test(timeout = 60000)
    public void c20_licenceMenu() throws Exception {
        // the licence menu shows the machine id; a module token sent from "Attiva moduli" goes with the PBX's licence
        // to the licence server, which refuses it (stand-in): the window shows the refusal
        String serial = com.talrolia.notifier.licenza.SerialNumber.getSerialNumber();
        assertNotNull(ServerTestSupport.voce(trayp.getTrayIcon().getPopupMenu(), "Id: " + serial));
        int porta = ServerTestSupport.portaLibera();
        LicenceServer licenze = new LicenceServer(porta);
        licenze.start();
        setup.prefs.prefs.put("host_licenze", "127.0.0.1");
        setup.prefs.prefs.putInt("porta_licenze", porta);
        ServerTestSupport.sql("DELETE FROM vision.licenze", "INSERT INTO vision.licenze (id_licenza) VALUES ('LIC-TEST')");
        try {
            scegli("Attiva moduli");
            com.talrolia.moduli.ModAttivazione finestra = finestra(com.talrolia.moduli.ModAttivazione.class);
            SwingUtilities.invokeAndWait(() -> {
                finestra.token_text.setText("TOKEN-CHAT");
                finestra.jButton1.doClick();
            });
            assertTrue(finestra.alert_label.getText(), finestra.alert_label.getText().startsWith("error: licenza LIC-TEST non valida"));
            assertEquals(Arrays.asList("[att_modulo, LIC-TEST, " + serial + ", TOKEN-CHAT, 201]"), licenze.getRichieste());
            SwingUtilities.invokeAndWait(() -> finestra.dispose());
        } finally {
            licenze.stop();
            setup.prefs.prefs.remove("host_licenze");
            setup.prefs.prefs.remove("porta_licenze");
            ServerTestSupport.sql("DELETE FROM vision.licenze");
        }
    }

    @Test(timeout = 60000)
    public void c21_sessionCap() throws Exception {
        // two manager sessions of the client user; the licence (refused by the stand-in) grants none: the cap window shows
        assertEquals(Integer.valueOf(2), mnaos.showConnected());
        finestra(com.talrolia.moduli.Max_sessions.class).dispose();
    }
}
