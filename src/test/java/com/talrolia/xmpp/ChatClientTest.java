package com.talrolia.xmpp;

import com.talrolia.notifier.ServerTestSupport;
import com.talrolia.notifier.StretchIcon;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.talrolia.notifier.ServerTestSupport.attendi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/* Chat jobs on the desktop client as StartBlf starts it, against Prosody (stubs/prosody: domain pbx.local,
   accounts mario, luigi, and the message archive in MariaDB): the user mario is on extension 201, the colleague
   luigi logs in from extension 202 with a plain Smack connection. The IM module flag is set by the test. Lamps:
   201, 202, 203. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatClientTest {

    static File prosody;
    static File home;
    static SettingBLF settings;
    static TrayPop trayp;
    static XMPPConnection luigi;
    static final List<String> ricevuti = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void avvia() throws Exception {
        prosody = ChatServerTest.avviaProsody();
        // the chat server's message archive (written by the Prosody stand-in), read for the history
        ServerTestSupport.caricaSql("openfire.sql", null);
        settings = ServerTestSupport.impostazioniClient();
        home = new File(System.getProperty("user.home"));
        settings.OrientamentoBlf = "Verticale";
        settings.account = "mario";
        settings.password = "mario";
        settings.checklogin = true;
        settings.ServerXmpp = "127.0.0.1";
        settings.PortaXmpp = ChatServerTest.PORTA;
        settings.Priority = 1;
        settings.IM = 1;
        settings.gestionevision = false;
        settings.blfs = "201,Mario^202,Luigi^203,Anna";
        settings.ext_lab = settings.blfs.split("\\^");
        settings.blfsnumb = 4;
        trayp = ServerTestSupport.avviaClient(settings);
    }

    @AfterClass
    public static void ferma() throws Exception {
        if (luigi != null) {
            luigi.disconnect();
        }
        ChatServerTest.fermaProsody(prosody);
    }

    static CustomButton lampada(String exten) {
        return (CustomButton) trayp.getTrClientin().getblfnaos().getblf().getmap().get(exten);
    }

    // the chat-state icon beside a lamp
    static Icon statoChat(CustomButton b) {
        JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(b);
        return ((JButton) ((JPanel) panelsup.getComponent(1)).getComponent(1)).getIcon();
    }

    static XmppManager xmpp() {
        return trayp.getClientXmpp().getXmpp();
    }

    static ChatPanel finestra(String utente) {
        UserXmpp u = settings.map_user_chat.get(utente);
        return u == null ? null : u.getChatPanel();
    }

    static String testo(ChatPanel chat) throws Exception {
        return chat.Panesup.getDocument().getText(0, chat.Panesup.getDocument().getLength());
    }

    static <T extends Component> T trova(Container c, Class<T> tipo, String testo) {
        for (Component comp : c.getComponents()) {
            if (tipo.isInstance(comp) && (testo == null
                    || (comp instanceof AbstractButton && testo.equals(((AbstractButton) comp).getText()))
                    || (comp instanceof JLabel && testo.equals(((JLabel) comp).getText())))) {
                return tipo.cast(comp);
            }
            if (comp instanceof Container) {
                T t = trova((Container) comp, tipo, testo);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    // the item with that text in a popup menu, submenus included
    static JMenuItem voce(MenuElement menu, String testo) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && testo.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem t = voce(e, testo);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void c11a_login() throws Exception {
        // PrefLogin with the remembered credentials and the default chat domain: logged in as mario, resource = 201
        PrefLogin pl = login();
        XMPPConnection conn = xmpp().getconnection();
        assertTrue(conn.isAuthenticated());
        assertEquals("mario@pbx.local/201", conn.getUser());
        assertFalse(pl.isDisplayable());
        // the own presence binds the own lamp
        attendi(() -> "mario".equals(lampada("201").getText()), "own lamp bound");
    }

    static PrefLogin login() throws Exception {
        final PrefLogin[] pl = new PrefLogin[1];
        SwingUtilities.invokeAndWait(() -> pl[0] = new PrefLogin(trayp));
        pl[0].JButtonActionPerformedXmpp(null);
        return pl[0];
    }

    @Test(timeout = 60000)
    public void c11b_presence() throws Exception {
        // the colleague luigi logs in from 202: his lamp takes his name and the chat state, then away
        luigi = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", ChatServerTest.PORTA, "pbx.local"));
        luigi.connect();
        luigi.getChatManager().addChatListener((chat, locale) -> chat.addMessageListener(new MessageListener() {
            @Override
            public void processMessage(Chat c, Message m) {
                if (m.getBody() != null && !m.getBody().isEmpty()) {
                    ricevuti.add(m.getBody());
                }
            }
        }));
        luigi.login("luigi", "luigi", "202");
        luigi.sendPacket(new Presence(Presence.Type.available, "202", 1, Presence.Mode.chat));
        attendi(() -> "luigi".equals(lampada("202").getText()), "lamp 202 bound to luigi");
        attendi(() -> statoChat(lampada("202")) == setup.Operator, "luigi available");
        assertEquals(lampada("202"), settings.map_user_chat.get("luigi").getButtonPanel());
        luigi.sendPacket(new Presence(Presence.Type.available, "202", 1, Presence.Mode.away));
        attendi(() -> statoChat(lampada("202")) == setup.ChatAway, "luigi away");
        luigi.sendPacket(new Presence(Presence.Type.available, "202", 1, Presence.Mode.chat));
        attendi(() -> statoChat(lampada("202")) == setup.Operator, "luigi back");
    }

    @Test(timeout = 60000)
    public void c11c_message() throws Exception {
        // luigi writes: mario's chat window with luigi shows it; mario answers with INVIA
        Chat c = luigi.getChatManager().createChat("mario@pbx.local", null);
        c.sendMessage("ciao mario");
        final ChatPanel chat = attendi(() -> finestra("luigi"), "chat window");
        attendi(() -> testo(chat).contains("ciao mario"), "message shown");
        SwingUtilities.invokeAndWait(() -> {
            chat.jTextPane2.setText("ciao luigi");
            trova(chat.getContentPane(), JButton.class, "INVIA").doClick();
        });
        attendi(() -> ricevuti.contains("ciao luigi"), "luigi received the answer");
        assertTrue(testo(chat).contains("ciao luigi"));
        // CRONO empties the window and lists the exchange from the chat server's archive
        SwingUtilities.invokeAndWait(() -> trova(chat.getContentPane(), JButton.class, "CRONO").doClick());
        attendi(() -> testo(chat).contains("ciao mario") && testo(chat).contains("ciao luigi"), "history listed");
    }

    @Test(timeout = 90000)
    public void c11d_room() throws Exception {
        // mario creates a room from the tray menu: the last lamp takes the room's name, the client logs in again and
        // joins the room (listed by the chat server); luigi's lamp offers the invitation, luigi joins and writes in it
        final String nome = "riunione" + System.currentTimeMillis();
        final List<String> inviti = new CopyOnWriteArrayList<String>();
        MultiUserChat.addInvitationListener(luigi, (conn, room, inviter, reason, password, message) -> inviti.add(room));
        ServerTestSupport.scegli(trayp, settings.l.RoomChat);
        final List<Object> riga = settings.listOlists.get(settings.listOlists.size() - 1);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) riga.get(0)).setSelectedItem(nome);
            trayp.getTrClientin().getblfnaos().getblf().getbuttonsave().doClick();
        });
        final String stanzaJid = nome + "@conference.pbx.local";
        final JMenuItem invita = attendi(() -> lampada("202").getpopmenu() == null ? null : voce(lampada("202").getpopmenu(), stanzaJid),
                "invitation to the room on luigi's lamp");
        SwingUtilities.invokeAndWait(() -> invita.doClick());
        attendi(() -> inviti.contains(stanzaJid), "invitation received");
        MultiUserChat mucLuigi = new MultiUserChat(luigi, stanzaJid);
        mucLuigi.join("luigi");
        mucLuigi.sendMessage("eccomi nella stanza");
        final ChatPanel stanza = attendi(() -> finestra(nome), "room window");
        attendi(() -> testo(stanza).contains("eccomi nella stanza"), "room message shown");
        assertEquals(nome, stanza.getTitle());

        // luigi invites mario to his room: the invitation shows in the chat with luigi; mario declines
        final List<String> rifiuti = new CopyOnWriteArrayList<String>();
        MultiUserChat progetto = new MultiUserChat(luigi, "progetto@conference.pbx.local");
        progetto.create("luigi");
        progetto.sendConfigurationForm(new org.jivesoftware.smackx.Form(org.jivesoftware.smackx.Form.TYPE_SUBMIT));
        progetto.addInvitationRejectionListener((invitee, reason) -> rifiuti.add(invitee));
        progetto.invite("mario@pbx.local/201", "Vieni");
        final ChatPanel chat = finestra("luigi");
        final JButton rifiuta = attendi(() -> trova(chat.Panesup, JButton.class, "rifiuta"), "invitation shown");
        assertNotNull(xmpp().getmaproomchat().get("progetto"));
        SwingUtilities.invokeAndWait(() -> rifiuta.doClick());
        attendi(() -> !rifiuti.isEmpty(), "decline received");
        progetto.leave();
        mucLuigi.leave();
        xmpp().getmaproomchat().get(nome).destroy("fine riunione", null);
    }

    @Test(timeout = 90000)
    public void c11e_file() throws Exception {
        // mario sends a file to luigi from the chat window; luigi's file reaches mario's window
        final File ricevuto = new File(home, "ricevuto.txt");
        FileTransferManager ftLuigi = new FileTransferManager(luigi);
        ftLuigi.addFileTransferListener((FileTransferRequest request) -> {
            try {
                IncomingFileTransfer in = request.accept();
                in.recieveFile(ricevuto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        File inviato = new File(home, "listino.txt");
        Files.write(inviato.toPath(), "listino prezzi 2026".getBytes("UTF-8"));
        ChatPanel chat = finestra("luigi");
        new com.talrolia.notifier.SearchWorker(chat, null, settings).sendFileXmpp(inviato);
        attendi(() -> ricevuto.length() == inviato.length(), "file received by luigi");
        assertEquals("listino prezzi 2026", new String(Files.readAllBytes(ricevuto.toPath()), "UTF-8"));
        assertNotNull(trova(chat.Panesup, JLabel.class, "listino.txt - trasferimento completato!"));

        File offerta = new File(home, "offerta.txt");
        Files.write(offerta.toPath(), "offerta".getBytes("UTF-8"));
        OutgoingFileTransfer out = ftLuigi.createOutgoingFileTransfer("mario@pbx.local/201");
        out.sendFile(offerta, "offerta");
        attendi(() -> trova(chat.Panesup, JLabel.class, "offerta.txt"), "incoming file shown");
        out.cancel();
    }

    @Test(timeout = 60000)
    public void c11f_vcard() throws Exception {
        // mario saves his vCard: luigi reads it, mario's lamp shows the new avatar
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        new SetVcard(xmpp()).setVcard("Mario", "Rossi", "mario@pbx.local", "Ufficio vendite", "mariorossi", png.toByteArray());
        VCard v = new VCard();
        v.load(luigi, "mario@pbx.local");
        assertEquals("Ufficio vendite", v.getOrganization());
        assertEquals("mariorossi", v.getNickName());
        JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(lampada("201"));
        assertTrue(((JButton) ((JPanel) panelsup.getComponent(0)).getComponent(0)).getIcon() instanceof StretchIcon);
    }

    @Test(timeout = 60000)
    public void c11g_logout() throws Exception {
        // logout from the tray menu: the connection closes, luigi sees mario offline, the lamps lose the chat state
        trayp.JButtonActionstartPerformedLogoutXmpp(null);
        assertFalse(xmpp().getconnection().isConnected());
        assertFalse(settings.loginchat);
        attendi(() -> !luigi.getRoster().getPresence("mario@pbx.local").isAvailable(), "mario offline for luigi");
        assertNull(statoChat(lampada("202")));
    }
}
