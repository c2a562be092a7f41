/*
 * Connects the XMPP chat layer to the notifier's BLF button panel. It keeps one record per contact
 * in mapchat, sets presence icons and avatars on BLF buttons, and renders incoming chat lines,
 * room invitations and file offers into each contact's ChatPanel. A socket reader in run handles
 * fax status lists. Presence callbacks such as utenteAway, utenteXa, utenteUnav and utenteChat
 * first call setListUser, which binds the user to a button through setchatExt and builds its popup
 * menu, then call setPresButt to set the icon. insertText, Chat and
 * JButtonActionstartPerformedChat expect the user's mapchat record to exist already, and
 * setchatExt is what creates it.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.ClientFile;
import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.SearchWorker;
import com.talrolia.notifier.SoundThread;
import com.talrolia.notifier.StretchIcon;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.BlinkFrame;
import com.talrolia.threads.Clock;
import com.talrolia.threads.TimeDispose;
import com.talrolia.threads.TimeOpen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Implements Runnable so that run, the blocking socket reader, can be handed to a Thread; the
 * other public methods are entry points for presence, chat and BLF handling.
 */
public class ClientXmpp implements Runnable {

    /**
     * Reused for every rendered message: InsTextemocons sets its document, text pane and per-line
     * data before calling detectUrlline, so it keeps the state of the last call.
     */
    private URLInString urltostring;
    /**
     * Source of the serialized message lists read by run; its input stream is wrapped afresh for
     * each message.
     */
    private Socket socket;
    private Clock clock;
    private String clocktime;
    private String idattivita;
    /**
     * Fallback avatar loaded once from the classpath and put on the avatar button whenever loading
     * the vCard or building its icon fails.
     */
    ImageIcon Avataranonimo;
    /**
     * Set through setChatPanel; the file-offer click handler in insertText calls saveFile on this
     * panel, not on the per-contact panel held in mapchat.
     */
    private ChatPanel chatpanel;
    private TrayPop trayp;
    private XmppManager xmppman;
    /**
     * Per-contact record keyed by the name shown on the BLF button, or by the room name before '@'
     * for rooms. Slots: 0 ChatPanel or "no", 1 BLF button, 2 "no" until a panel exists then "ok",
     * 3 "no", "ok" or the SearchWorker blinking the chat button, 4 "no" or the account stored when
     * the panel opens, 5 the Smack Chat, 6 the resource. Room records hold only slots 0 to 5, with
     * the MultiUserChat in slot 5.
     */
    private ConcurrentHashMap<String, List<Object>> mapchat;
    /**
     * Plays pathchataudio for each incoming chat line when audio is enabled in settings.
     */
    private SoundThread play;
    /**
     * Relative path handed unchanged to SoundThread.play.
     */
    private String pathchataudio;
    /**
     * Plain flag, read and written only through getresizeblf and setresizeblf.
     */
    private boolean resizeblf = false;
    /**
     * Same object as trayp.settings, captured in the constructor; later code reads both references
     * interchangeably.
     */
    private SettingBLF settings;

    /**
     * Registers this client with trayp so the tray can reach it, and prepares the sound player,
     * the URL renderer and the fallback avatar. xmppman and chatpanel stay null until
     * setXmppManager and setChatPanel are called.
     */
    public ClientXmpp(TrayPop trayp) {
        this.trayp = trayp;
        settings = trayp.settings;
        urltostring = new URLInString();
        play = new SoundThread();
        pathchataudio = "Sounds/chat_not.wav";
        trayp.setClientXmpp(this);
        Avataranonimo = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/anonimo2.png"));

        // Concurrent map because records are created by presence handling and read from Swing
        // listeners; the List values themselves are plain ArrayLists changed in place.
        mapchat = new ConcurrentHashMap<String, List<Object>>();
    }

    /**
     * Loops forever and reads one List per iteration. Element 0 is a header string that selects
     * the action, and the remaining elements are its arguments. Only the two fax headers change
     * anything; any other header is read and ignored.
     */
    @Override
    public void run() {

        while (true) {
            List<Object> msgs = null;
            try {
                // Creating a new ObjectInputStream per message reads a fresh stream header each
                // time, so the sender must write each list through its own ObjectOutputStream. The
                // filtering stream limits which classes the list may contain.
                ObjectInputStream ois = openMessageStream(socket.getInputStream());
                msgs = (List<Object>) ois.readObject();
                JFLog.log("Stampo header messaggi " + msgs.get(0));
            } catch (SocketException ex) {
                JFLog.log(ex);
                JOptionPane.showMessageDialog(null, "Connessione Server fallita, alcune funzioni saranno disabilitate", "", JOptionPane.ERROR_MESSAGE);
                trayp.getTrClientin().getblfnaos().getblf().setTextButt();
            } catch (ClassNotFoundException ex) {
                // Logged under ClientFile's logger name rather than this class's.
                Logger.getLogger(ClientFile.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ios) {
            }

            // Faxnotify carries a header, an id and a text. The id is compared with the toString
            // of the current fax send window, and on a match that window's jLabel5 shows the text.
            if (msgs.get(0).equals("Faxnotify")) {
                JFLog.log("oggetto 1" + trayp.getPopSearch().getfaxsend().toString());
                JFLog.log((String) msgs.get(1));

                if (trayp.getPopSearch().getfaxsend().toString().equals(msgs.get(1))) {
                    trayp.getPopSearch().getfaxsend().jLabel5.setText((String) msgs.get(2));
                }
            }

            // notifyFax carries a header, a reference, an element not read here, and a status
            // text. The reference must equal the hex identity hash of the current fax window; for
            // example, an identityHashCode of 255 matches "ff". Updates meant for any other window
            // object are dropped.
            if (msgs.get(0).equals("notifyFax")) {
                JFLog.log("arrivato referencefax "+msgs.get(1));
                JFLog.log("attuale  referencefax "+System.identityHashCode(trayp.getPopSearch().getfaxsend()));
                if(msgs.get(1).equals(Integer.toHexString(System.identityHashCode(trayp.getPopSearch().getfaxsend())))){
                trayp.getPopSearch().getfaxsend().jLabel6.setText((String) msgs.get(3));

                // Status strings are compared exactly: the success text turns the label green
                // (0,153,0), the non-delivery text turns it red, and any other status keeps the
                // previous colour.
                if (msgs.get(3).equals("FAX INVIATO CON SUCCESSO")) {
                    trayp.getPopSearch().getfaxsend().jLabel6.setForeground(new Color(0, 153, 0));
                }

                if (msgs.get(3).equals("FAX NON RECAPITATO")) {
                    trayp.getPopSearch().getfaxsend().jLabel6.setForeground(Color.RED);
                }
                }

            }
        }
    }

    /**
     * Returns an ObjectInputStream whose resolveClass admits only classes whose package is exactly
     * java.lang or java.util, after unwrapping array types to their element type. For example,
     * String[][] unwraps to String and passes, and int[] passes as primitive.
     * java.util.concurrent.ConcurrentHashMap fails because the package must match exactly, and so
     * does a class in the default package, whose package name is empty. A rejected class raises
     * InvalidClassException and the read fails.
     */
    private static ObjectInputStream openMessageStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Resolve first so that array descriptors yield a Class whose component type can
                // be walked down to the base type.
                Class<?> c = super.resolveClass(desc);
                Class<?> base = c;
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                // Primitive element types have no package and are always admitted.
                if (!base.isPrimitive()) {
                    String name = base.getName();
                    int dot = name.lastIndexOf('.');
                    String pkg = dot < 0 ? "" : name.substring(0, dot);
                    if (!pkg.equals("java.lang") && !pkg.equals("java.util")) {
                        throw new InvalidClassException(name, "classe non consentita nei messaggi");
                    }
                }
                return c;
            }
        };
    }

    /**
     * Renders one item into the ChatPanel in slot 0 of utente's mapchat record, which must already
     * hold a ChatPanel. tipo selects the form: "chat" appends a styled header and the message,
     * "scrivo" toggles the typing indicator, "chatroom" inserts a room invitation with accept and
     * decline buttons, and any other value inserts a clickable file label. nickname is null in
     * one-to-one chats and names the sender in a room.
     */
    public void insertText(String nickname, String utente, String messaggio, String data, String tipo) {

        JFLog.log("sono in insertext da " + utente);

        // All text is inserted into the document of the panel's upper pane; setStyledDocument
        // hands that same document back to the panel.
        StyledDocument doc = ((ChatPanel) mapchat.get(utente).get(0)).Panesup.getStyledDocument();
        ((ChatPanel) mapchat.get(utente).get(0)).setStyledDocument(doc);
        JFLog.log("sono in insertext da 1" + utente);
        SimpleAttributeSet keyWord = new SimpleAttributeSet();
        // Header style depends on whether utente equals the window title. In that case, without a
        // nickname, the own account gets black on brightened green and the peer gets white on the
        // theme colour brightened twice. With a nickname, only the own account gets the green
        // background, and everyone else gets plain bold black.
        if (utente.equals(((Frame) mapchat.get(utente).get(0)).getTitle())) {
            JFLog.log("sono in insertext da 2" + utente);
            if (nickname == null) {
                JFLog.log("sono in insertext da 2" + utente);
                if (utente.equals(settings.account)) {
                    JFLog.log("sono in insertext da 3" + utente);
                    StyleConstants.setForeground(keyWord, Color.BLACK);
                    StyleConstants.setBackground(keyWord, setup.greenbee.brighter());
                    StyleConstants.setBold(keyWord, true);
                } else {
                    StyleConstants.setForeground(keyWord, Color.white);
                    StyleConstants.setBackground(keyWord, settings.theme_color.brighter().brighter());
                    StyleConstants.setBold(keyWord, true);
                }
            } else {
                if (nickname.equals(settings.account)) {
                    StyleConstants.setForeground(keyWord, Color.BLACK);
                    StyleConstants.setBackground(keyWord, setup.greenbee.brighter());
                    StyleConstants.setBold(keyWord, true);
                } else {
                    StyleConstants.setForeground(keyWord, Color.BLACK);
                    StyleConstants.setBold(keyWord, true);
                }
            }
        } else {
            JFLog.log("sono in insertext da 3" + utente);
            // When utente differs from the window title, the same own-versus-other colours apply
            // without a nickname, and any nickname gives plain bold black.
            if (nickname == null) {
                if (!utente.equals(settings.account)) {
                    StyleConstants.setForeground(keyWord, Color.white);
                    StyleConstants.setBackground(keyWord, settings.theme_color.brighter().brighter());
                    StyleConstants.setBold(keyWord, true);
                } else {
                    StyleConstants.setForeground(keyWord, Color.BLACK);
                    StyleConstants.setBackground(keyWord, setup.greenbee.brighter());
                    StyleConstants.setBold(keyWord, true);
                }
            } else {
                StyleConstants.setForeground(keyWord, Color.BLACK);
                StyleConstants.setBold(keyWord, true);
            }
        }

        // Every failure below, such as a missing record or a wrong slot type, is caught at the end
        // and only logged, so nothing propagates to the caller.
        try {
            JFLog.log("sono in insertext da 4 "+tipo);
            if (tipo.equals("chat")) {
                JFLog.log("sono in tipo "+tipo);
                // A notification popup appears only when the chat window is minimized or hidden; a
                // message arriving in an open, visible window produces no popup.
                if ((((Frame) mapchat.get(utente).get(0)).getState() == Frame.ICONIFIED) || !((ChatPanel) mapchat.get(utente).get(0)).isVisible()) {
                    JFLog.log("stato frame" + ((ChatPanel) mapchat.get(utente).get(0)).getState());
                    // checkpopup gives a slot index for the popup. The popup is recorded by its Y
                    // position in getmappos and by the index as a string in getmap. Both popup
                    // buttons remove only the getmap entry.
                    int i = trayp.getMaNaos().checkpopup();
                    JFLog.log("stampo messaggio chat 1" + messaggio);
                    popupNaos popchat = new popupNaos(i, null, trayp.getMaNaos(), settings);
                    new Thread(new TimeOpen(popchat, 0)).start();

                    JFLog.log("stampo messaggio chat " + messaggio);
                    trayp.getMaNaos().getmappos().put(popchat.getY(), i);
                    List<Object> popobj = new ArrayList<Object>();
                    popobj.add(popchat);
                    trayp.getMaNaos().getmap().put(Integer.toString(i), popobj);
                    // The generic popup's call controls are stripped and the centre button loses
                    // its first listener, leaving only the open and close actions added below.
                    popchat.getpanpopbutt().remove(popchat.getactionbuttogle());
                    popchat.getpanpopbutt().remove(popchat.getactionbuttconf());
                    popchat.getpanpopbutt().remove(popchat.getprivatepark());
                    popchat.getpanpopbutt().remove(popchat.getpencilbutt());
                    popchat.getpanpopbutt().remove(popchat.gethandbutt());
                    popchat.getactionbuttcenter().removeActionListener(popchat.getactionbuttcenter().getActionListeners()[0]);

                    popchat.getlab1().setBackground(settings.theme_color);
                    popchat.getlab2().setBackground(settings.theme_color);
                    popchat.getlab3().setBackground(settings.theme_color);
                    popchat.getactionbuttcenter().setText("Apri");
                    popchat.getactionbuttcenter().setIcon(null);
                    popchat.getactionbuttcenter().setBackground(settings.theme_color);
                    popchat.getactionbuttcenter().setForeground(Color.white);
                    popchat.getactionbuttcenter().setFont(new Font("Source Code Pro", 0, 12));
                    popchat.getactionbutt1().setBackground(settings.theme_color);
                    popchat.getactionbutt1().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            trayp.getMaNaos().getmap().remove(Integer.toString(i));
                        }
                    });
                    // Opening stops the blink worker in slot 3 through actionbuttperfcenter, shows
                    // the window, and frees the popup's getmap entry.
                    popchat.getactionbuttcenter().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            actionbuttperfcenter((ChatPanel) mapchat.get(utente).get(0), utente);
                            trayp.getMaNaos().getmap().remove(Integer.toString(i));
                        }
                    });
                    popchat.getlab1().setForeground(Color.yellow);
                    popchat.getlab1().setText(utente);
                    popchat.getlab2().setText(messaggio);
                    popchat.getlab2().setForeground(Color.white);
                    popchat.getlab4().setBackground(settings.theme_color);
                    popchat.getlab5().setBackground(settings.theme_color);
                    popchat.getlab6().setBackground(settings.theme_color);
                    popchat.getlab6().setText("...");
                    // lab3 and lab4 are removed from the popup after being coloured, and panrec is
                    // emptied, which leaves the name, message and "..." labels.
                    popchat.remove(popchat.getlab3());
                    popchat.remove(popchat.getlab4());
                    JPanel panrec = popchat.getpanrec();
                    panrec.setBackground(settings.theme_color);
                    panrec.removeAll();
                    popchat.repaint();
                    popchat.setVisible(true);
                    // TimeDispose is started with 5000 and a null third argument once the popup is
                    // filled and visible; TimeOpen with 0 was started earlier, before the contents
                    // were set.
                    new Thread(new TimeDispose(popchat, 5000, null)).start();
                }

                JFLog.log("stampo stato " + ((ChatPanel) mapchat.get(utente).get(0)).getState());
                if (((Frame) mapchat.get(utente).get(0)).getState() == Frame.NORMAL) {
                }
                if (((Frame) mapchat.get(utente).get(0)).getState() == Frame.ICONIFIED) {
                }

                // A hidden window is made visible and then set iconified at once, so it exists
                // minimized instead of staying hidden.
                if (!((ChatPanel) mapchat.get(utente).get(0)).isVisible()) {
                    JFLog.log("sono in chat panel state");
                    ((Component) mapchat.get(utente).get(0)).setVisible(true);
                    ((Frame) mapchat.get(utente).get(0)).setState(Frame.ICONIFIED);

                }

                // The header line is the sender's name (utente, or nickname in rooms) followed by
                // the date; InsTextemocons then adds the body on the following lines.
                if (nickname == null) {
                    doc.insertString(doc.getLength(), utente + " " + data + "\n", keyWord);
                } else {
                    doc.insertString(doc.getLength(), nickname + " " + data + "\n", keyWord);
                }
                InsTextemocons(messaggio, doc, (ChatPanel) mapchat.get(utente).get(0));

                // When audio is enabled, the sound plays for every chat line, whether or not a
                // popup appeared.
                if (settings.checkaudio) {
                    play.play(pathchataudio);
                }
            } else {
                JFLog.log("controllo chat file 1");
                // "scrivo" flips jLabel1 between the two pencil icons by comparing their toString
                // values, so each such event alternates the picture; no text is inserted.
                if (tipo.equals("scrivo")) {
                    ChatPanel chatp = (ChatPanel) mapchat.get(utente).get(0);
                    JFLog.log("sono il else scrivo "+chatp.jLabel1.getIcon().toString());
                    if (chatp.jLabel1.getIcon().toString().equals(chatp.pencildx.toString())) {

                        chatp.jLabel1.setIcon(chatp.pencilsx);
                    } else {
                        chatp.jLabel1.setIcon(chatp.pencildx);
                    }

                } else if (tipo.equals("chatroom")) {
                    JFLog.log("sono in chatroom");
                    ((ChatPanel) mapchat.get(utente).get(0)).Panesup.setCaretPosition(doc.getLength());
                    // Invitation widget: the left cell holds the sender and date, the message and
                    // the two buttons, and the right cell holds a result label that is filled once
                    // the user chooses.
                    final JPanel basepanel = new JPanel(new GridLayout(1, 0));

                    JPanel roominvite = new JPanel(new GridLayout(0, 1));
                    roominvite.setBackground(settings.theme_color);
                    JLabel labroomuser = new JLabel(utente + " " + data);
                    labroomuser.setBackground(settings.theme_color);
                    labroomuser.setForeground(Color.orange);
                    JLabel labroom = new JLabel(messaggio);
                    labroom.setForeground(Color.white);
                    roominvite.add(labroomuser);
                    roominvite.add(labroom);
                    JPanel paninvite = new JPanel(new GridLayout(1, 0));
                    final CustomButton buttaccept = new CustomButton("accetta", settings.theme_color, Color.lightGray, settings);
                    final CustomButton buttdecline = new CustomButton("rifiuta", settings.theme_color, Color.lightGray, settings);
                    buttaccept.setBackground(settings.theme_color);
                    buttaccept.setForeground(Color.white);
                    buttdecline.setBackground(settings.theme_color);
                    buttdecline.setForeground(Color.white);
                    // messaggio must contain " - " followed by the room JID. For example, "x -
                    // room@service" gives roomName "room@service" and map key "room". Without the
                    // separator, split yields one element, the index throws, the outer catch logs
                    // it, and the widget is never inserted.
                    final String roomName = messaggio.split(" - ")[1];
                    paninvite.add(buttaccept);
                    paninvite.add(buttdecline);
                    roominvite.add(paninvite);
                    JPanel panesito = new JPanel(new GridLayout(0, 1));
                    panesito.setBackground(settings.theme_color);
                    final JLabel esitolab = new JLabel(" ");
                    esitolab.setHorizontalAlignment(JLabel.CENTER);
                    esitolab.setForeground(Color.white);
                    panesito.add(esitolab);
                    basepanel.add(roominvite);
                    basepanel.add(panesito);
                    buttdecline.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The decline is sent to the sender's bare JID, built as utente plus
                            // DomainXmpp, with reason "no". Both buttons are then disabled, so the
                            // choice can be made only once.
                            MultiUserChat.decline(xmppman.getconnection(), roomName, utente + settings.DomainXmpp, "no");
                            buttaccept.setEnabled(false);
                            buttdecline.setEnabled(false);
                            esitolab.setText("RIFIUTATO!");
                        }
                    });
                    buttaccept.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The MultiUserChat must already be registered in the room map under
                            // the room's local name. Joining uses the own account as nickname, and
                            // acceptance is then announced in the room. If join throws, the
                            // buttons stay enabled.
                            MultiUserChat muc = (MultiUserChat) xmppman.getmaproomchat().get(roomName.split("@")[0]);
                            try {
                                muc.join(settings.account);
                                buttaccept.setEnabled(false);
                                buttdecline.setEnabled(false);
                                esitolab.setText("ACCETTATO!");
                                muc.sendMessage(settings.account + " ha accettato l'invito!");
                                // A BLF button is created for the room, and a six-slot record
                                // (panel, button, three "ok" flags, MultiUserChat) is stored under
                                // the local room name, so later insertText calls for the room find
                                // this panel.
                                final CustomButton buttsec = trayp.JButtonActionPerformedBlf(null, true, roomName.split("@")[0], false);
                                ChatPanel chat = new ChatPanel(xmppman.getcxmpp());
                                chat.setTitle(roomName);
                                chat.setClientXmpp(xmppman.getcxmpp());
                                List<Object> multichatlist = new ArrayList<Object>();
                                multichatlist.add(chat);
                                multichatlist.add(buttsec);
                                multichatlist.add("ok");
                                multichatlist.add("ok");
                                multichatlist.add("ok");
                                multichatlist.add(muc);
                                xmppman.getcxmpp().getmapchat().put(roomName.split("@")[0], multichatlist);
                                // The BLF layout is saved in whichever form is active: vertical
                                // through jButtonActionSavePerformed, horizontal through blfsave.
                                if (settings.Vertical_Layout) {
                                    xmppman.getcxmpp().getTrayPop().getTrClientin().getblfnaos().getblf().jButtonActionSavePerformed(e);
                                } else {
                                    xmppman.getcxmpp().getTrayPop().getBlfOrizSet().blfsave();
                                }
                            } catch (XMPPException ex) {
                                Logger.getLogger(ClientXmpp.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (ParserConfigurationException ex) {
                                Logger.getLogger(ClientXmpp.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (TransformerException ex) {
                                Logger.getLogger(ClientXmpp.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Logger.getLogger(ClientXmpp.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });

                    ((ChatPanel) mapchat.get(utente).get(0)).Panesup.insertComponent(basepanel);
                    // After the widget is inserted at the caret, two newlines separate it from
                    // what follows and the caret moves to the end so the pane scrolls to it.
                    try {
                        doc.insertString(doc.getLength(), "\n\n", null);
                    } catch (BadLocationException ex) {
                        Logger.getLogger(XmppManager.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    ((ChatPanel) mapchat.get(utente).get(0)).Panesup.setCaretPosition(doc.getLength());
                } else {
                    // Any other tipo is treated as a file offer. messaggio is shown in blue with
                    // an up arrow when utente is the own account and a down arrow otherwise.
                    JFLog.log("controllo chat file 2");
                    final JPanel panel = new JPanel();
                    GridLayout grid = new GridLayout(0, 1);
                    panel.setLayout(grid);
                    final JLabel l = new JLabel(messaggio);
                    l.setForeground(Color.BLUE);
                    l.setFont(((ChatPanel) mapchat.get(utente).get(0)).Panesup.getFont());
                    if (utente.equals(settings.account)) {
                        l.setIcon(((ChatPanel) mapchat.get(utente).get(0)).arrowup);
                    } else {
                        l.setIcon(((ChatPanel) mapchat.get(utente).get(0)).arrowdown);
                    }
                    l.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    l.addMouseListener(new MouseAdapter() {

                        @Override
                        public void mouseClicked(MouseEvent me) {
                            // A click passes the label text, the user and the enclosing panel to
                            // saveFile on the chatpanel field.
                            chatpanel.saveFile(messaggio, utente, panel);

                        }
                    });
                    JLabel l2 = new JLabel(utente + " " + data+"\n");
                    // The bold font set here is replaced two lines later by the pane's own font,
                    // so the header label ends up in the pane's regular font.
                    l2.setFont(new Font(((ChatPanel) mapchat.get(utente).get(0)).Panesup.getFont().getName(), Font.BOLD, ((ChatPanel) mapchat.get(utente).get(0)).Panesup.getFont().getSize()));
                    l2.setForeground(Color.red);
                    l2.setBackground(Color.yellow);
                    l2.setFont(((ChatPanel) mapchat.get(utente).get(0)).Panesup.getFont());
                    l2.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    panel.add(l2);
                    panel.add(l);
                    ((ChatPanel) mapchat.get(utente).get(0)).Panesup.insertComponent(panel);
                    doc.insertString(doc.getLength(), "\n\n", null);

                    ((ChatPanel) mapchat.get(utente).get(0)).Panesup.setCaretPosition(doc.getLength());

                }
            }
        } catch (Exception e) {
            // Any failure in rendering is only logged here, never rethrown.
            JFLog.log("stampo errore chat " + e.toString());
        }
    }

    /**
     * Sends the same decline as the invitation's button, without needing the rendered widget;
     * utente is a bare name to which DomainXmpp is appended to form the JID.
     */
    public void declineRoomChat(String roomName, String utente) {
        MultiUserChat.decline(xmppman.getconnection(), roomName, utente + settings.DomainXmpp, "no");
    }

    /**
     * Slot 3 must hold a SearchWorker at this point. Stopping it ends the blinking, and the window
     * is then restored to normal and brought to the front.
     */
    private void actionbuttperfcenter(ChatPanel chat, String utente) {
        ((SearchWorker) mapchat.get(utente).get(3)).blinkchat("stop");
        chat.setVisible(true);
        chat.setState(Frame.NORMAL);
        chat.toFront();

    }

    /**
     * Builds the button's popup menu only once: a non-null ChatItem marks a menu already built,
     * and setListUser resets it to null to force a rebuild. The menu offers chat, invitations to
     * rooms owned by someone else, and, on the own extension's button only, the presence choices.
     */
    private void popUpMenu(final CustomButton button) {

        if (button.ChatItem == null) {
            final JPopupMenu popup = new JPopupMenu();
            button.setpopmenu(popup);
            if (button.getItemMonitor() != null) {
                popup.add(button.getItemMonitor());
            }
            JMenuItem ChatItem = new JMenuItem(settings.l.Chat);

            button.ChatItem = ChatItem;
            popup.add(ChatItem);
            button.setComponentPopupMenu(popup);
            // For each room in settings.mucs, the moderators are scanned for the "owner"
            // affiliation, and the owner's JID is cut at '/' to drop the resource; for example,
            // "a@b/r" gives "a@b".
            final List<MultiUserChat> mucs = settings.mucs;

            for (int h = 0; h < mucs.size(); h++) {
                MultiUserChat muc = mucs.get(h);
                String userowner = null;
                String roomname = muc.getRoom();
                try {
                    Collection<Occupant> owners = muc.getModerators();
                    Iterator<Occupant> iterown = owners.iterator();
                    while (iterown.hasNext()) {
                        Occupant owner = (Occupant) iterown.next();
                        if (owner.getAffiliation().equals("owner")) {
                            userowner = owner.getJid().split("\\/")[0];
                            roomname = muc.getRoom();
                        }
                    }
                } catch (XMPPException ex) {
                    // If the moderators cannot be fetched, the owner stays null and no invite
                    // entry is added for that room.
                    JFLog.log("errore stnza muc "+ex.toString());
                }

                // offer an invite to rooms owned by someone other than this button's user
                if (userowner != null && !(button.getText() + settings.DomainXmpp).equals(userowner)) {
                    JMenu submenu1 = new JMenu("Invita in stanza: ");
                    JMenuItem ChatroomItem = new JMenuItem(roomname);
                    // The invitee is addressed by full JID: button text, domain, '/' and the
                    // button name as resource.
                    ChatroomItem.addActionListener(new InviteMuc(muc, button.getText() + settings.DomainXmpp + "/" + button.getName()));
                    submenu1.add(ChatroomItem);
                    popup.add(submenu1);
                }

            }

            // Presence entries are added only to the button whose name equals the own extension.
            if (trayp.settings.extension.equals(button.getName())) {

                JMenuItem UnavailableItem = new JMenuItem(settings.l.Unavailable);
                UnavailableItem.setIcon(setup.ChatUnav);
                popup.add(UnavailableItem);
                UnavailableItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        JButtonActionstartPerformedUnavailable(evt, button);

                    }
                });
                JMenuItem ChatOperatorItem = new JMenuItem(settings.l.Available);
                ChatOperatorItem.setIcon(setup.Operator);
                popup.add(ChatOperatorItem);
                ChatOperatorItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        JButtonActionstartPerformedChatOp(evt, button);

                    }
                });

                JMenuItem ChatAwayItem = new JMenuItem(settings.l.Away);
                ChatAwayItem.setIcon(setup.ChatAway);
                popup.add(ChatAwayItem);
                ChatAwayItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        JButtonActionstartPerformedChatAway(evt, button);
                    }
                });
                JMenuItem ChatXaItem = new JMenuItem(settings.l.Away_along);
                ChatXaItem.setIcon(setup.ChatXa);
                popup.add(ChatXaItem);
                ChatXaItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        JButtonActionstartPerformedChatXa(evt, button);
                    }
                });
                JMenuItem ChatOfflineItem = new JMenuItem(settings.l.Offline);
                ChatOfflineItem.setIcon(setup.ChatOffline);
                popup.add(ChatOfflineItem);
                ChatOfflineItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        JButtonActionstartPerformedChatOffline(evt, button);
                    }
                });
            }

            // Both the menu item and the row's chat button (first child of the row's second panel)
            // open the chat with bee empty, so the mapchat key is the button text.
            ChatItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    JButtonActionstartPerformedChat(evt, button, "");
                }
            });
            JPanel psup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(button);
            JPanel p = (JPanel) psup.getComponent(1);
            Component[] components = p.getComponents();
            JButton butt = (JButton) components[0];
            butt.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    JButtonActionstartPerformedChat(evt, button, "");
                }
            });
        }
    }

    /**
     * Each presence action sends an available presence with the own extension as status text,
     * priority 1 and a mode: away here, and xa, dnd or chat in the sibling methods.
     */
    private void JButtonActionstartPerformedChatAway(java.awt.event.ActionEvent evt, JButton button) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.away;
        Presence presence = new Presence(type, trayp.settings.extension, 1, mode);
        xmppman.getconnection().sendPacket(presence);
    }

    private void JButtonActionstartPerformedChatXa(java.awt.event.ActionEvent evt, JButton button) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.xa;
        Presence presence = new Presence(type, trayp.settings.extension, 1, mode);
        xmppman.getconnection().sendPacket(presence);
    }

    /**
     * Going offline is a full XMPP logout through the tray, not a presence packet.
     */
    private void JButtonActionstartPerformedChatOffline(java.awt.event.ActionEvent evt, JButton button) {
        trayp.JButtonActionstartPerformedLogoutXmpp(null);

    }

    /**
     * If sendPacket throws IllegalStateException, the XMPP login is run again through the login
     * preferences instead of sending this presence.
     */
    private void JButtonActionstartPerformedChatOp(java.awt.event.ActionEvent evt, JButton button) {
        try {
            Presence.Type type = Presence.Type.available;
            Presence.Mode mode = Presence.Mode.chat;
            Presence presence = new Presence(type, trayp.settings.extension, 1, mode);
            xmppman.getconnection().sendPacket(presence);
        } catch (IllegalStateException ex) {
            try {
                trayp.getPrefLogin().JButtonActionPerformedXmpp(null);
            } catch (Exception ex1) {
                Logger.getLogger(ClientXmpp.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }

    private void JButtonActionstartPerformedAss(java.awt.event.ActionEvent evt) {
    }

    private void JButtonActionstartPerformedUnavailable(java.awt.event.ActionEvent evt, JButton button) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.dnd;
        Presence presence = new Presence(type, trayp.settings.extension, 1, mode);

        xmppman.getconnection().sendPacket(presence);
    }

    /**
     * Opens or reuses a contact's chat window and returns it. The key is "beevoip" when bee is
     * "bee", otherwise the button text, and a mapchat record for that key must exist. On first use
     * a ChatPanel is built and slots 0 to 4 filled; later calls reuse slot 0. The window is then
     * restored, shown, and any running blink worker stopped.
     */
    public ChatPanel JButtonActionstartPerformedChat(java.awt.event.ActionEvent evt, JButton button, String bee) {
        String textbutton = "";
        if (bee.equals("bee")) {
            textbutton = "beevoip";
        } else {
            textbutton = button.getText();

        }
        ChatPanel chat = null;
        // The formatted date is used only for logging.
        Calendar cal = Calendar.getInstance();
        JFLog.log("Today : " + cal.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String dataStr = sdf.format(cal.getTime());
        JFLog.log("Today : " + dataStr);

        if (mapchat.get(textbutton).get(2).equals("no")) {

            chat = new ChatPanel(this);
            chat.setTitle(textbutton);
            chat.setClientXmpp(this);
            mapchat.get(textbutton).set(0, chat);
            mapchat.get(textbutton).set(1, button);
            mapchat.get(textbutton).set(2, "ok");
            mapchat.get(textbutton).set(3, "ok");
            mapchat.get(textbutton).set(4, settings.zimbraaccount);

        } else {
            chat = (ChatPanel) mapchat.get(textbutton).get(0);
        }

        ((Frame) mapchat.get(textbutton).get(0)).setState(Frame.NORMAL);
        ((Component) mapchat.get(textbutton).get(0)).setVisible(true);
        // Slot 3 may still hold "no" or "ok", so it is checked to be a SearchWorker before the
        // blink is stopped.
        if (mapchat.get(textbutton).get(3) != null && mapchat.get(textbutton).get(3) instanceof SearchWorker) {
            ((SearchWorker) mapchat.get(textbutton).get(3)).blinkchat("stop");
        }
        return chat;

    }

    /**
     * Binds user to a BLF button and returns it, or null if nothing matches. A button whose name
     * equals extension takes priority; otherwise a button already showing user is used. Other
     * buttons showing the same text are then cleared, and the label field and stored "Label"
     * preference are kept in step. When the bound button shows the own account, roster contacts
     * already on the BLF but without a record get a chat and an offline icon.
     */
    public JButton setListUser(String user, String extension, Chat chat, String resource) {

        JButton buttextension = null;
        boolean checkextension = false;

        for (int i = 0; i < settings.listOlists.size(); i++) {

            // Each listOlists entry holds at index 1 a container whose first child is the button
            // and at index 2 the label text field; i is also the suffix of the "Label" preference
            // key.
            CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);

            if (buttpanel.getName().equals(extension)) {

                checkextension = true;
                buttextension = buttpanel;
                setchatExt(buttpanel, user, chat, i, resource);
                buttpanel.setText(user);
                popUpMenu(buttpanel);

                break;

            }

        }

        // No extension match, so fall back to a button already showing user; if that also fails,
        // nothing is bound and the de-duplication below is skipped.
        if (!checkextension) {
            for (int i = 0; i < settings.listOlists.size(); i++) {

                CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);

                if (buttpanel.getText().equals(user)) {

                    checkextension = true;
                    buttextension = buttpanel;
                    setchatExt(buttpanel, user, chat, i, resource);
                    buttpanel.setText(user);
                    popUpMenu(buttpanel);

                    break;

                }
            }
            // Same de-duplication as in the branch below, applied only when a button was found by
            // its text.
            if (checkextension) {
                for (int i = 0; i < settings.listOlists.size(); i++) {
                    JButton checkbutt = (JButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
                    if (!checkbutt.equals(buttextension)) {
                        if (checkbutt.getText().equals(buttextension.getText())) {
                            if (!checkbutt.getName().equals(checkbutt.getText())) {
                                checkbutt.setText(checkbutt.getName());
                                setPresButt(checkbutt, null);
                                ((JTextComponent) settings.listOlists.get(i).get(2)).setText(checkbutt.getName());
                                setup.prefs.prefs.put("Label" + i, checkbutt.getName());
                            } else {
                                checkbutt.setText("");
                                checkbutt.setName("");
                                ((JTextComponent) settings.listOlists.get(i).get(2)).setText("");
                                setup.prefs.prefs.put("Label" + i, "");
                                JFLog.log("sto rimuovendo " + checkbutt.getText());
                                removeFromBLF(checkbutt);
                            }
                        }
                    }
                }
            }
        } else {

            // Example: anna arrives for extension 204, and button 204 now shows anna. Another
            // button named 205 still showing anna reverts to 205 and loses its presence icon. A
            // button named anna that shows anna is blanked and removed from the BLF.
            for (int i = 0; i < settings.listOlists.size(); i++) {
                JButton checkbutt = (JButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
                if (!checkbutt.equals(buttextension)) {
                    if (checkbutt.getText().equals(buttextension.getText())) {
                        if (!checkbutt.getName().equals(checkbutt.getText())) {
                            checkbutt.setText(checkbutt.getName());
                            setPresButt(checkbutt, null);
                            ((JTextComponent) settings.listOlists.get(i).get(2)).setText(checkbutt.getName());
                            setup.prefs.prefs.put("Label" + i, checkbutt.getName());
                        } else {
                            checkbutt.setText("");
                            checkbutt.setName("");
                            ((JTextComponent) settings.listOlists.get(i).get(2)).setText("");
                            setup.prefs.prefs.put("Label" + i, "");
                            removeFromBLF(checkbutt);
                        }
                    }
                }
            }
        }

        // Runs only when the bound button shows the own account's name.
        if (buttextension != null && buttextension.getText().equals(settings.account)) {
            CustomButton buttlist = null;
            JFLog.log("controllo corrispondenza");
            List<String> listauser = new ArrayList<String>();
            // Roster entries are bare JIDs, so button texts are compared with DomainXmpp appended.
            final Collection<RosterEntry> entries = xmppman.getroster().getEntries();
            for (RosterEntry r : entries) {
                listauser.add(r.getUser());
            }
            for (int i = 0; i < settings.listOlists.size(); i++) {
                buttlist = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
                try {
                    JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttlist);
                    JPanel p = (JPanel) panelsup.getComponent(1);
                    Component[] components = p.getComponents();
                    JButton butt = (JButton) components[1];
                    List<Object> listchat = mapchat.get(buttlist.getText());

                    // roster contacts shown in the BLF without a chat yet start as offline
                    if (listauser.contains(buttlist.getText() + settings.DomainXmpp)) {

                        // Only contacts with no mapchat record yet are initialised: a zero goes
                        // into the transfer map, a chat is created with the shared message
                        // listener, and the button gets a record, a menu and the offline icon.
                        if (mapchat.get(buttlist.getText()) == null) {
                            xmppman.getmapchattransfer().put(buttlist.getText(), 0);
                            Chat chatx = xmppman.getchatManager().createChat(buttlist.getText() + settings.DomainXmpp, xmppman.getmessageListener());
                            setchatExt(buttlist, buttlist.getText(), chatx, i, resource);
                            buttlist.setText(buttlist.getText());
                            JFLog.log("metto offline a " + buttlist.getText() + " risorsa " + resource);
                            popUpMenu(buttlist);
                            // ChatItem is reset right after building, so the next popUpMenu call
                            // on this button builds a new menu and adds its listeners again.
                            buttlist.ChatItem = null;
                            setPresButt(buttlist, setup.ChatOffline);
                        }
                    }
                } catch (NullPointerException es) {
                    JFLog.log("eccezione per utente " + buttlist.getText());
                }
            }
        }
        return buttextension;
    }

    /**
     * Prepares a BLF row for user. It sets icons and tooltip, loads the vCard for avatar and
     * organization, rebinds the avatar button to open a profile window, stores the label, and
     * creates or updates the mapchat record. In the row panel, component 0 holds the avatar
     * button, and component 1 holds the chat button first and the presence button second.
     */
    public void setchatExt(final JButton buttpanel, final String user, Chat chat, int i, String resource) {
        final String usertxt = user;
        JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttpanel);
        JPanel p = (JPanel) panelsup.getComponent(1);
        Component[] components = p.getComponents();
        JButton butt = (JButton) components[1];
        JButton butt2 = (JButton) components[0];
        JPanel p2 = (JPanel) panelsup.getComponent(0);
        DropTargetButton butt3 = (DropTargetButton) p2.getComponent(0);

        buttpanel.setToolTipText(buttpanel.getName() + " - " + buttpanel.getText());
        butt.setIcon(setup.Operator);
        butt2.setIcon(setup.ChatIc);
        try {

            // Sets Smack's global reply timeout to 30000 ms, which also affects every later
            // request, so the vCard load below can block up to that long.
            SmackConfiguration.setPacketReplyTimeout(30000);

            VCard vCard = new VCard();

            vCard.load(xmppman.getconnection(), user + settings.DomainXmpp);
            butt3.setOrganization(vCard.getOrganization());
            byte[] avatarBytes = vCard.getAvatar();

            ImageIcon avataricon = null;
            // A NullPointerException while building the avatar icon falls back to the anonymous
            // avatar.
            try {
                avataricon = new StretchIcon(avatarBytes, false);
                ((StretchIcon)avataricon).cxmpp=this;
                butt3.setText(null);
                butt3.setBorder(null);
                butt3.setIcon(avataricon);

            } catch (NullPointerException ef) {
                butt3.setIcon(Avataranonimo);
            }
            // In horizontal layout, rows are grouped by organization: the row's base panel is
            // appended to that organization's list in the horizontal BLF's panel map, and the list
            // is created on first use. An empty organization leaves the row ungrouped.
            if (!trayp.settings.Vertical_Layout) {
                if (!butt3.getOrganization().equals("")) {
                    butt3.titleblf.setTitle(butt3.getOrganization());
                    JFLog.log("titleblf2");

                    butt3.base.repaint();
                    JFLog.log("titleblf3 " + buttpanel.getName() + " " + butt3.getOrganization());

                    if (trayp.getBlfOriz().getmappanel().get(butt3.getOrganization()) != null) {
                        List<JPanel> panorgblf = (List<JPanel>) trayp.getBlfOriz().getmappanel().get(butt3.getOrganization());
                        panorgblf.add(butt3.base);
                    } else {
                        List<JPanel> panorgblf = new ArrayList<JPanel>();
                        panorgblf.add(butt3.base);
                        trayp.getBlfOriz().getmappanel().put(butt3.getOrganization(), panorgblf);
                    }

                }
            }
            butt3.setavatarbyte(avatarBytes);

            // Earlier listeners are removed so that repeated calls leave exactly one profile
            // opener on the avatar.
            for (ActionListener act : butt3.getActionListeners()) {
                butt3.removeActionListener(act);
            }
            butt3.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    XmppProfile xmprofile = new XmppProfile(xmppman, usertxt + settings.DomainXmpp);
                    xmprofile.setVisible(true);
                    int x = (int) MouseInfo.getPointerInfo().getLocation().x;
                    int y = (int) MouseInfo.getPointerInfo().getLocation().y;
                    // The profile window is placed left of the BLF by its own width plus the
                    // avatar width, at the pointer's y.
                    xmprofile.setLocation((int) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getX() - xmprofile.getWidth() - butt3.getWidth(), y);

                }
            });

        } catch (Exception ex) {
            // Any failure in the vCard block, including an XMPP timeout, leaves the anonymous
            // avatar and no profile listener added by this call.
            butt3.setText(null);
            butt3.setBorder(null);
            butt3.setIcon(Avataranonimo);

        }

        ((JTextComponent) settings.listOlists.get(i).get(2)).setText(user);
        // The label field and the "Label" plus i preference are updated even when the vCard step
        // failed.
        setup.prefs.prefs.put("Label" + i, user);
        // Both BLF maps are keyed by the button name; one holds the button and the other the label
        // text.
        trayp.getTrClientin().getblfnaos().getblf().getmap().put(buttpanel.getName(), buttpanel);
        trayp.getTrClientin().getblfnaos().getblf().getmapfield().put(buttpanel.getName(), ((JTextComponent) settings.listOlists.get(i).get(2)).getText());
        // An existing record keeps its panel and flags, and only the button, chat and resource
        // change. A new record starts as "no", button, "no", "no", "no", chat, resource.
        if (mapchat.get(user) != null) {
            List<Object> initchat = mapchat.get(user);
            initchat.set(1, buttpanel);
            initchat.set(5, chat);
            initchat.set(6, resource);
        } else {
            List<Object> initchat = new ArrayList<Object>();
            initchat.add("no");
            initchat.add(buttpanel);
            initchat.add("no");
            initchat.add("no");
            initchat.add("no");
            initchat.add(chat);
            initchat.add(resource);

            mapchat.put(user, initchat);

        }
    }

    /**
     * Reacts to an incoming message for user. For ordinary users the presence icon becomes
     * operator and the row's chat button is used for blinking; for "beevoip" the first conference
     * button is used. Without a panel one is created, and for tipo "chat" a SearchWorker blinks
     * the button and is kept in slot 3. A visible but minimized window gets a BlinkFrame once; a
     * hidden window gets a new worker only when none is active.
     */
    public void Chat(String user, JButton buttsec, String tipo) {

        JFLog.log("arrivato utente chat: " + user + " " + buttsec.getName());
        JPanel p = null;
        JButton butt = null;
        JButton butt2 = null;

        if (!user.equals("beevoip")) {
            // setPresButt returns the row's chat button, which the blink worker animates.
            butt2 = setPresButt(buttsec, setup.Operator);
        } else {

            butt2 = (JButton) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().get(0);

        }

        JFLog.log("arrivato utente chat dopo: " + user);
        if (mapchat.get(user).get(2).equals("no")) {
            ChatPanel chat = new ChatPanel(this);
            chat.setTitle(user);
            chat.setClientXmpp(this);
            mapchat.get(user).set(0, chat);
            mapchat.get(user).set(1, buttsec);
            mapchat.get(user).set(2, "ok");
            mapchat.get(user).set(3, "ok");
            if (tipo.equals("chat")) {
                JFLog.log("sto per setta blink 0" + user);
                SearchWorker worker = new SearchWorker(butt2, null, getTrayPop().settings);
                worker.execute();
                JFLog.log("sto per setta blink" + user);
                mapchat.get(user).set(3, worker);
            }

        } else {
            if (((Component) mapchat.get(user).get(0)).isVisible()) {
                if (((Frame) mapchat.get(user).get(0)).getState() == Frame.ICONIFIED) {
                    if (((ChatPanel) mapchat.get(user).get(0)).getBlinkFrame() == null) {
                        BlinkFrame blinkf = new BlinkFrame((ChatPanel) mapchat.get(user).get(0));
                        ((ChatPanel) mapchat.get(user).get(0)).setBlinkFrame(blinkf);
                    }
                }
            } else {
                // A new worker starts only when slot 3 is not a worker or its getblkchat is null,
                // so an active blink is not started twice.
                if((mapchat.get(user).get(3) == null) || (!(mapchat.get(user).get(3) instanceof SearchWorker)) || (((SearchWorker)mapchat.get(user).get(3)).getblkchat()==null))
                    if(tipo.equals("chat")){
                        SearchWorker worker = new SearchWorker(butt2, null, getTrayPop().settings);
                        worker.execute();
                        mapchat.get(user).set(3, worker);

                    }
            }
        }
    }

    public void utenteOut(JButton buttsec) {
        // Going offline keeps the user bound to the button and changes only the icon.
        setPresButt(buttsec, setup.ChatOffline);

    }

    public void utenteUnav(JButton buttpan, String user, String extension, String resource, Chat chat) {
        // Rebinds the user to a button before setting the icon; utenteAway and utenteXa follow the
        // same two steps with their own icons.
        buttpan = setListUser(user, extension, chat, resource);
        setPresButt(buttpan, setup.ChatUnav);
    }

    /**
     * Searches the BLF map's buttons, copied into a list, for the first whose text equals text, in
     * the key set's iteration order; returns null when none matches.
     */
    public JButton getButtMapblf(String text) {
        JButton buttsec = null;
        final List<Object> listbuttons = new ArrayList<Object>(trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().keySet());
        JFLog.log("grandezza listbuttons " + listbuttons.size());

        for (int g = 0; g < listbuttons.size(); g++) {
            JButton butt = (JButton) listbuttons.get(g);
            JFLog.log("stampo testo bottone " + butt.getText() + "- " + text);
            if (butt.getText().equals(text)) {
                JFLog.log("verificato bottone " + butt.getText() + "- " + text);
                buttsec = butt;
                break;
            }

        }
        return buttsec;
    }

    public void removeFromBLF(JButton buttsec) {
        // In vertical layout the button's parent panel is removed from the BLF panel, which is
        // then revalidated and repainted; in horizontal layout the grandparent panel is removed
        // from the horizontal BLF instead.
        JPanel p1 = (JPanel) buttsec.getParent();
        JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttsec);
        if (trayp.settings.Vertical_Layout) {
            trayp.getTrClientin().getblfnaos().getblf().getblfmin().remove(p1);
            trayp.getTrClientin().getblfnaos().getblf().getblfmin().validate();
            trayp.getTrClientin().getblfnaos().getblf().getblfmin().repaint();
        } else {
            JPanel base = (JPanel) p1.getParent();

            trayp.getBlfOriz().remove(base);
        }
    }

    /**
     * Sets the presence icon and returns the row's chat button. A non-null state also shows the
     * chat icon. A null state clears the chat and avatar icons and strips their listeners, leaving
     * the row inert. A button missing from the BLF map is ignored, and null is returned in that
     * case.
     */
    public JButton setPresButt(JButton buttsec, ImageIcon statochat) {
        JButton butt2 = null;
        JButton butt3 = null;

        try {
            JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttsec);
            JPanel p = (JPanel) panelsup.getComponent(1);
            Component[] components = p.getComponents();
            JButton butt = (JButton) components[1];
            butt2 = (JButton) components[0];
            JPanel p2 = (JPanel) panelsup.getComponent(0);
            butt3 = (JButton) p2.getComponent(0);

            butt.setIcon(statochat);
            butt2.setIcon(null);
            if (statochat != null) {

                butt2.setIcon(setup.ChatIc);

            } else {

                butt3.setIcon(null);

                for (ActionListener act : butt2.getActionListeners()) {
                    butt2.removeActionListener(act);
                }
                for (ActionListener act : butt3.getActionListeners()) {
                    butt3.removeActionListener(act);

                }

            }

        } catch (NullPointerException e) {
        }
        return butt2;
    }

    public void utenteAway(JButton buttpan, String user, String extension, String resource, Chat chat) {
        buttpan = setListUser(user, extension, chat, resource);
        setPresButt(buttpan, setup.ChatAway);
    }

    public void utenteXa(JButton buttpan, String user, String extension, String resource, Chat chat) {
        buttpan = setListUser(user, extension, chat, resource);
        setPresButt(buttpan, setup.ChatXa);
    }

    public void utentePhone(JButton buttpan, String user, String extension, String resource, Chat chat) {

        // Phone and no-phone states only swap the icon on the given button; the user is not
        // rebound.
        setPresButt(buttpan, setup.ChatPhone);

    }

    public void utenteNophone(JButton buttpan, String user, String extension, String resource, Chat chat) {
        setPresButt(buttpan, setup.Operator);

    }

    /**
     * Rebinds the user first. If setListUser chose the given button, it shows the operator icon.
     * Otherwise the given button reverts to its name and is cleared, and in horizontal layout its
     * group's titled border shows ".".
     */
    public JButton utenteChat(JButton buttpan, String user, String extension, String resource, Chat chat) {
        JButton buttsec = null;
        buttsec = setListUser(user, extension, chat, resource);
        if (buttsec == buttpan) {
            setPresButt(buttpan, setup.Operator);
        } else {
            buttpan.setText(buttpan.getName());
            setPresButt(buttpan, null);
            if (!trayp.settings.Vertical_Layout) {
                JFLog.log("sono in orizzontale 1");
                JPanel base = (JPanel) buttpan.getParent();
                JFLog.log("sono in orizzontale 2");
                JPanel baseplus = (JPanel) base.getParent();
                JFLog.log("sono in orizzontale 3");
                TitledBorder title = (TitledBorder) baseplus.getBorder();
                JFLog.log("sono in orizzontale 4");
                title.setTitle(".");
                baseplus.repaint();
            }

        }
        return buttsec;
    }

    public void setNewExtName(String extension) {
    }

    /**
     * Renders a message into doc line by line. Emoticon codes are located, cut from the text and
     * their positions recorded; the stripped texts and positions then go to URLInString, which
     * inserts them. Two newlines follow, and the caret moves to the end.
     */
    public void InsTextemocons(String messaggio, StyledDocument doc, ChatPanel chatpan) throws BadLocationException {
        JFLog.log("stampo messaggio textpane " + messaggio);
        List<Object> linestext = new ArrayList<Object>();
        // Splits on newline; String.split drops trailing empty strings, so blank lines at the end
        // are not rendered.
        String lines[] = messaggio.split("\\n");
        JFLog.log("trovate linee " + lines.length);

        for (int gl = 0; gl < lines.length; gl++) {
            List<Object> mixemo = new ArrayList<Object>();
            for (int h = 0; h < chatpan.getemoticonstring().size(); h++) {
                int i = -1;
                // Finds every occurrence of each code, starting each search one past the previous
                // hit, and collects an index and icon pair per hit.
                while ((i = lines[gl].indexOf((String) chatpan.getemoticonstring().get(h), i + 1)) != -1) {
                    List<Object> pezzi = new ArrayList<Object>();
                    pezzi.add(i);
                    pezzi.add(chatpan.getmapemoticons().get(chatpan.getemoticonstring().get(h)));
                    mixemo.add(pezzi);
                }

            }

            // Sorting by index lets removals proceed left to right. Collections.sort is stable, so
            // hits at the same index keep the emoticon list's order.
            Collections.sort(mixemo, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return ((Integer) ((List<Object>) a).get(0)).compareTo((Integer) ((List<Object>) b).get(0));
                }
            });

            StringBuffer text = new StringBuffer(lines[gl].toString());

            JFLog.log("sono 2");
            List<Object> position = new ArrayList<Object>();
            // each emoticon code is 3 characters long: strip it and remember where its icon goes
            int K = 3;
            for (int g = 0; g < mixemo.size(); g++) {
                List<Object> pezzimix = (List<Object>) mixemo.get(g);
                // Each earlier removal shifts later codes left by K. Example: in "hi :-) ok :-("
                // the hits are at 3 and 10. Removing the first leaves "hi  ok :-(", so the second
                // sits at 10 - 3 = 7, giving text "hi  ok " and icon positions 3 and 7.
                int pos = (int) pezzimix.get(0) - (K * g);

                List<Object> posic = new ArrayList<Object>();
                posic.add(pos);
                posic.add(pezzimix.get(1));
                position.add(posic);

                text.replace(pos, pos + 3, "");

            }
            // Each line becomes a pair of its stripped text and its list of position and icon
            // pairs.
            List<Object> textmix = new ArrayList<Object>();
            textmix.add(text.toString());
            textmix.add(position);
            JFLog.log("stampo lunghezza testo senza icone 1 " + text.toString().length());
            linestext.add(textmix);
        }

        try {
            // URLInString receives the document, pane and line data as state before detectUrlline
            // runs.
            urltostring.setdoc(doc);
            urltostring.settextPane(chatpan.Panesup);
            urltostring.setlinestext(linestext);
            urltostring.detectUrlline();
            JFLog.log("sto per inserire a capo ");
            doc.insertString(doc.getLength(), "\n\n", null);

            chatpan.Panesup.setCaretPosition(doc.getLength());
        } catch (BadLocationException ex) {
            // Even on a bad position, the separating newlines and the scroll to the end still
            // happen before the error is logged.
            doc.insertString(doc.getLength(), "\n\n", null);
            chatpan.Panesup.setCaretPosition(doc.getLength());
            Logger.getLogger(ChatPanel.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public ChatPanel getChatPanel() {
        return chatpanel;
    }

    public XmppManager getXmpp() {
        return xmppman;
    }

    /**
     * Exposes the live map, not a copy; the room accept handler in insertText writes a room record
     * through this getter.
     */
    public ConcurrentHashMap getmapchat() {
        return mapchat;
    }

    /**
     * Must be called before any presence, chat or room method runs, since those reach the
     * connection, roster and room map through this field.
     */
    public void setXmppManager(XmppManager xmppman) {
        this.xmppman = xmppman;
    }

    /**
     * Sets the panel that the file-offer click handler in insertText calls saveFile on.
     */
    public void setChatPanel(ChatPanel chatpanel) {
        this.chatpanel = chatpanel;
    }

    public TrayPop getTrayPop() {
        return trayp;
    }

    public boolean getresizeblf() {
        return resizeblf;
    }

    public void setresizeblf(boolean resizeblf) {
        this.resizeblf = resizeblf;
    }
}
