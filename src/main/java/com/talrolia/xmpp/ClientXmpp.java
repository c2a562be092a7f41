/*
 * Connects an XMPP chat session to the tray notifier's BLF button panel and chat windows. A
 * background loop in run() reads serialized message lists from a socket and updates the fax
 * dialog's status labels. insertText renders incoming chat lines, typing toggles, room invitations
 * and file entries into the ChatPanel of the user stored in settings.map_user_chat. Presence is
 * driven both ways: popup menu items send Presence packets through the XmppManager, while incoming
 * states repaint the status, chat and avatar buttons found by component position inside each BLF
 * panel. Many methods dereference xmppman, so setXmppManager must be called before them.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.ClientFile;
import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.SoundThread;
import com.talrolia.notifier.StretchIcon;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.BlinkChat;
import com.talrolia.threads.BlinkFrame;
import com.talrolia.threads.Clock;
import com.talrolia.threads.TimeDispose;
import com.talrolia.threads.TimeOpen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Runnable so the socket reader loop in run() can own a thread, while the other public methods are
 * called from chat and presence handlers and Swing listeners and share settings, trayp and
 * xmppman.
 */
public class ClientXmpp implements Runnable {

    /**
     * Reused by every InsTextemocons call, which resets its document, text pane and line list
     * before each detectUrlline.
     */
    private URLInString urltostring;
    /**
     * run() wraps this socket's input stream on every loop pass; a SocketException there shows the
     * failure dialog and ends the thread.
     */
    private Socket socket;
    private Clock clock;
    private String clocktime;
    private String idattivita;
    /**
     * Fallback avatar used when a vCard has no avatar bytes or the vCard load fails in setchatExt.
     */
    ImageIcon Avataranonimo;
    private ChatPanel chatpanel;
    private TrayPop trayp;
    private XmppManager xmppman;
    /**
     * Created empty here and only handed out raw by getmapchat; a ConcurrentHashMap allows reads
     * and writes from several threads without external locking.
     */
    private ConcurrentHashMap<String, List<Object>> mapchat;
    private SoundThread play;
    /**
     * Relative path given to SoundThread.play for every inserted "chat" message while
     * settings.checkaudio is true.
     */
    private String pathchataudio;
    /**
     * Flag kept only for other classes; nothing in this class reads it except the accessors.
     */
    private boolean resizeblf = false;
    private SettingBLF settings;
    List<String> listauser;

    /**
     * settings is taken from the tray before anything else, and the tray gets a back reference to
     * this client so it can route chat events here.
     */
    public ClientXmpp(TrayPop trayp) {
        this.trayp = trayp;
        settings = trayp.settings;
        urltostring = new URLInString();
        play = new SoundThread();
        pathchataudio = "Sounds/chat_not.wav";
        trayp.setClientXmpp(this);
        // Loaded from the classpath; the same ImageIcon instance is shared by every avatar button
        // that falls back to it.
        Avataranonimo = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/anonimo2.png"));
        mapchat = new ConcurrentHashMap<String, List<Object>>();
    }

    /**
     * Reads one List per pass: element 0 is a header string, the rest depend on it. "Faxnotify"
     * puts element 2 into jLabel5 when element 1 matches the fax dialog's toString; "notifyFax"
     * puts element 3 into jLabel6 when element 1 matches extension plus the dialog's identity hash
     * in hex. The loop ends only on an I/O failure.
     */
    @Override
    public void run() {

        while (true) {

            // Every catch branch either returns or continues, so the header checks below only run
            // after readObject succeeded.
            List<Object> msgs = null;
            try {
                // A new ObjectInputStream reads a stream header in its constructor, so each
                // message must start with a fresh header from the sender.
                ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
                // Unchecked cast: element types are not verified, and the String casts below throw
                // ClassCastException if the sender puts other types in those slots.
                msgs = (List<Object>) ois.readObject();
                JFLog.log("Stampo header messaggi " + msgs.get(0));
            } catch (SocketException ex) {
                JFLog.log(ex);
                JOptionPane.showMessageDialog(null, "Connessione Server fallita, alcune funzioni saranno disabilitate", "", JOptionPane.ERROR_MESSAGE);
                trayp.getTrClientin().getblfnaos().getblf().setTextButt();
                return;
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(ClientFile.class.getName()).log(Level.SEVERE, null, ex);
                continue;
            } catch (IOException er) {
                JFLog.log(er);
                return;
            }

            // The two headers are tested with separate ifs; an unknown header is read and ignored.
            if (msgs.get(0).equals("Faxnotify")) {

                JFLog.log("oggetto 1" + trayp.getPopSearch().getfaxsend().toString());
                JFLog.log((String) msgs.get(1));
                // Only the fax dialog currently held by the search popup is updated; messages for
                // an older dialog instance fail this string match.
                if (trayp.getPopSearch().getfaxsend().toString().equals((String) msgs.get(1))) {

                    trayp.getPopSearch().getfaxsend().jLabel5.setText((String) msgs.get(2));

                }

            }
            if (msgs.get(0).equals("notifyFax")) {
                JFLog.log("arrivato referencefax " + msgs.get(1));
                JFLog.log("attuale  referencefax " + System.identityHashCode(trayp.getPopSearch().getfaxsend()));
                // The expected reference is extension followed by the lowercase hex identity hash:
                // extension "201" and hash 305419896 (0x12345678) give "20112345678".
                if (msgs.get(1).equals(settings.extension + Integer.toHexString(System.identityHashCode(trayp.getPopSearch().getfaxsend())))) {
                trayp.getPopSearch().getfaxsend().jLabel6.setText((String) msgs.get(3));

                // Exact status strings pick the colour: the success text turns the label green and
                // disables jButton2, the undelivered text turns it red, and any other text keeps
                // the previous colour.
                if (msgs.get(3).equals("FAX INVIATO CON SUCCESSO")) {
                    trayp.getPopSearch().getfaxsend().jLabel6.setForeground(new Color(0, 153, 0));
                    trayp.getPopSearch().getfaxsend().jButton2.setEnabled(false);
                }
                if (msgs.get(3).equals("FAX NON RECAPITATO")) {
                    trayp.getPopSearch().getfaxsend().jLabel6.setForeground(Color.RED);
                }
                }
            }

        }

    }

    /**
     * tipo chooses the rendering: "chat" writes a header and the body, "scrivo" flips the typing
     * pencil, "chatroom" inserts an invitation panel, and any other value inserts a file entry.
     * utente must already have a UserXmpp with a ChatPanel, because the lookup and getTitle run
     * before the try and an absent entry throws to the caller.
     */
    public void insertText(String nickname, String utente, String messaggio, String data, String tipo) {
        JFLog.log("sono in insertext da " + utente);

        UserXmpp userxmpp = settings.map_user_chat.get(utente);
        JFLog.log(userxmpp.getChatPanel().getTitle());

        // The pane's own document is set back on the panel, so every insert below goes to the same
        // document shown in Panesup.
        StyledDocument doc = (StyledDocument) userxmpp.getChatPanel().Panesup.getStyledDocument();
        userxmpp.getChatPanel().setStyledDocument(doc);
        JFLog.log("sono in insertext da 1" + utente);
        // keyWord styles only the header line written for "chat"; the other branches insert
        // components or unstyled newlines.
        final SimpleAttributeSet keyWord = new SimpleAttributeSet();
        // A panel titled with the sender is a one-to-one chat. There, null nickname plus own
        // account, or nickname equal to the account, gives black on brighter greenbee; null
        // nickname from someone else gives white on a doubly brightened theme colour; any other
        // nickname gives plain bold black.
        if (utente.equals(userxmpp.getChatPanel().getTitle())) {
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

            } else if (nickname.equals(settings.account)) {

                StyleConstants.setForeground(keyWord, Color.BLACK);
                StyleConstants.setBackground(keyWord, setup.greenbee.brighter());
                StyleConstants.setBold(keyWord, true);

            } else {

                StyleConstants.setForeground(keyWord, Color.BLACK);
                StyleConstants.setBold(keyWord, true);

            }
        } else {
            JFLog.log("sono in insertext da 3" + utente);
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
        // Any failure from here on is only logged, so a message can be left half inserted, for
        // example a header with no body.
        try {
            JFLog.log("sono in insertext da 4 " + tipo);
            if (tipo.equals("chat")) {
                JFLog.log("sono in tipo " + tipo);
                // A popup is raised only when the panel is minimised or hidden; a visible, normal
                // panel just receives the text.
                if (userxmpp.getChatPanel().getState() == Frame.ICONIFIED || !userxmpp.getChatPanel().isVisible()) {
                    JFLog.log("stato frame" + userxmpp.getChatPanel().getState());
                    // checkpopup gives a free slot index; the slot is recorded in mappos by the
                    // popup's Y and in the tray map under the index as a string, and both button
                    // listeners below remove the map entry again.
                    int i = trayp.getMaNaos().checkpopup();
                    JFLog.log("stampo messaggio chat 1" + messaggio);
                    popupNaos popchat = new popupNaos(i, null, trayp.getMaNaos(), settings);
                    new Thread(new TimeOpen(popchat, 0)).start();
                    JFLog.log("stampo messaggio chat " + messaggio);
                    trayp.getMaNaos().getmappos().put(popchat.getY(), i);
                    List<Object> popobj = new ArrayList<Object>();
                    popobj.add(popchat);
                    trayp.getMaNaos().getmap().put(Integer.toString(i), popobj);

                    // The shared popup is reused as a chat notice: the call-control buttons are
                    // dropped from its button panel before it is shown.
                    popchat.getpanpopbutt().remove(popchat.getactionbuttogle());
                    popchat.getpanpopbutt().remove(popchat.getactionbuttconf());
                    popchat.getpanpopbutt().remove(popchat.getprivatepark());
                    popchat.getpanpopbutt().remove(popchat.getpencilbutt());
                    popchat.getpanpopbutt().remove(popchat.gethandbutt());
                    // Only the first registered listener of the centre button is taken off, so the
                    // button must already have one; its call action is replaced by the "Apri"
                    // action added below.
                    popchat.getactionbuttcenter().removeActionListener(popchat.getactionbuttcenter().getActionListeners()[0]);
                    popchat.getlab1().setBackground(settings.theme_color);
                    popchat.getlab2().setBackground(settings.theme_color);
                    popchat.getlab3().setBackground(settings.theme_color);

                    popchat.getactionbuttcenter().setText("Apri");
                    popchat.getactionbuttcenter().setIcon(null);
                    popchat.getactionbuttcenter().setBackground(settings.theme_color);
                    popchat.getactionbuttcenter().setForeground(Color.white);
                    popchat.getactionbuttcenter().setFont(new Font("Source Code Pro", Font.PLAIN, 12));
                    popchat.getactionbutt1().setBackground(settings.theme_color);
                    popchat.getactionbutt1().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The close action only frees the slot entry.
                            trayp.getMaNaos().getmap().remove(Integer.toString(i));
                        }

                    });
                    popchat.getactionbuttcenter().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Opening from the popup shows the user's chat panel and stops its
                            // blinking through actionbuttperfcenter, then frees the slot.
                            actionbuttperfcenter(userxmpp.getChatPanel(), utente);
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
                    // lab3 and lab4 are removed from the popup and panrec is emptied, leaving
                    // sender, message and "..." as the visible content.
                    popchat.remove(popchat.getlab3());
                    popchat.remove(popchat.getlab4());
                    JPanel panrec = popchat.getpanrec();
                    panrec.setBackground(settings.theme_color);
                    panrec.removeAll();
                    popchat.repaint();
                    popchat.setVisible(true);
                    // TimeDispose is started with 5000 and no extra argument and closes the popup
                    // on its own thread.
                    new Thread(new TimeDispose(popchat, 5000, null)).start();

                }
                // Header line is "name date" with a newline; nickname takes the place of utente
                // when given. The body then goes through InsTextemocons, which also adds the blank
                // lines and moves the caret.
                if (nickname == null) {
                    doc.insertString(doc.getLength(), utente + " " + data + "\n", keyWord);
                } else {
                    doc.insertString(doc.getLength(), nickname + " " + data + "\n", keyWord);
                }
                InsTextemocons(messaggio, doc, userxmpp.getChatPanel());

                if (settings.checkaudio) {
                    play.play(pathchataudio);
                }
            } else {
                JFLog.log("controllo chat file 1");
                // Each "scrivo" event flips the typing icon between pencildx and pencilsx,
                // compared by icon toString, so a stream of events animates it.
                if (tipo.equals("scrivo")) {
                    JFLog.log("sono il else scrivo " + userxmpp.getChatPanel().jLabel1.getIcon().toString());
                    if (userxmpp.getChatPanel().jLabel1.getIcon().toString().equals(userxmpp.getChatPanel().pencildx.toString())) {
                        userxmpp.getChatPanel().jLabel1.setIcon(userxmpp.getChatPanel().pencilsx);
                    } else {
                        userxmpp.getChatPanel().jLabel1.setIcon(userxmpp.getChatPanel().pencildx);
                    }
                } else if (tipo.equals("chatroom")) {
                    JFLog.log("sono in chatroom");
                    // The caret is moved to the end first so insertComponent places the invite
                    // panel after the existing text.
                    userxmpp.getChatPanel().Panesup.setCaretPosition((int) (doc.getLength()));
                    JPanel basepanel = new JPanel(new GridLayout(1, 0));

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
                    final String roomName = messaggio.split(" - ")[1];
                    paninvite.add(buttaccept);
                    paninvite.add(buttdecline);
                    roominvite.add(paninvite);

                    JPanel panesito = new JPanel(new GridLayout(0, 1));
                    panesito.setBackground(settings.theme_color);

                    final JLabel esitolab = new JLabel(" ");
                    esitolab.setHorizontalAlignment(SwingConstants.CENTER);
                    esitolab.setForeground(Color.white);
                    panesito.add(esitolab);

                    basepanel.add(roominvite);
                    basepanel.add(panesito);

                    buttdecline.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Declining names the inviter as utente plus DomainXmpp with reason
                            // "no" and locks both buttons so the choice is made once.
                            MultiUserChat.decline(xmppman.getconnection(), roomName, utente + settings.DomainXmpp, "no");
                            buttaccept.setEnabled(false);
                            buttdecline.setEnabled(false);
                            esitolab.setText("RIFIUTATO!");
                        }
                    });
                    buttaccept.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The MultiUserChat comes from the XmppManager room map by the name
                            // before "@"; if none is registered, muc is null and the
                            // NullPointerException is caught by the final catch, leaving the
                            // buttons enabled.
                            MultiUserChat muc = (MultiUserChat) xmppman.getmaproomchat().get(roomName.split("@")[0]);
                            try {
                                // Joins with the account as room nickname, then announces
                                // acceptance to the room.
                                muc.join(settings.account);
                                buttaccept.setEnabled(false);
                                buttdecline.setEnabled(false);
                                esitolab.setText("ACCETTATO!");
                                muc.sendMessage(settings.account + " ha accettato l'invito!");

                                // A BLF button is created for the room, and a UserXmpp with the
                                // MultiUserChat and a new ChatPanel is registered under the button
                                // text only when none exists; an existing entry is kept unchanged.
                                final CustomButton buttsec = trayp.JButtonActionPerformedBlf(null, true, roomName.split("@")[0], false);

                                final ChatPanel chat = new ChatPanel(xmppman.getcxmpp());
                                chat.setTitle(roomName.split("@")[0]);
                                chat.setClientXmpp(xmppman.getcxmpp());
                                UserXmpp userxmpp = settings.map_user_chat.get(buttsec.getText());
                                if (userxmpp == null) {
                                    userxmpp = new UserXmpp();
                                    userxmpp.setButtonPanel(buttsec);
                                    userxmpp.setUser(buttsec.getText());

                                    userxmpp.setJid(buttsec.getText() + settings.DomainXmpp);

                                    userxmpp.setChat(muc);

                                    userxmpp.setChatPanel(chat);
                                    settings.map_user_chat.put(buttsec.getText(), userxmpp);

                                }
                                // The BLF layout is saved through the vertical panel's save action
                                // or the horizontal setting's blfsave, matching the active layout.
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

                    // The two newlines after the component keep later text from being placed on
                    // the component's line.
                    userxmpp.getChatPanel().Panesup.insertComponent(basepanel);
                    try {
                        doc.insertString(doc.getLength(), "\n\n", null);
                    } catch (BadLocationException ex) {
                        Logger.getLogger(XmppManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    userxmpp.getChatPanel().Panesup.setCaretPosition((int) (doc.getLength()));

                    
                } else {
                    // File entry: a label holding messaggio with an up arrow when sent by the own
                    // account and a down arrow otherwise, above a sender and date line.
                    JFLog.log("controllo chat file 2");
                    JPanel panel = new JPanel();
                    GridLayout grid = new GridLayout(0, 1);
                    panel.setLayout(grid);
                    final JLabel l = new JLabel(messaggio);
                    l.setForeground(Color.BLUE);
                    l.setFont(userxmpp.getChatPanel().Panesup.getFont());

                    if (utente.equals(settings.account)) {
                        l.setIcon(userxmpp.getChatPanel().arrowup);
                    } else {
                        l.setIcon(userxmpp.getChatPanel().arrowdown);
                    }
                    l.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    l.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(java.awt.event.MouseEvent me) {
                            // The click is handled by this class's chatpanel field, set through
                            // setChatPanel, with the file name, sender and the entry panel.
                            chatpanel.saveFile(messaggio, utente, panel);
                        }
                    });
                    JLabel l2 = new JLabel(utente + " " + data + "\n");
                    l2.setFont(new Font(userxmpp.getChatPanel().Panesup.getFont().getName(), Font.BOLD, userxmpp.getChatPanel().Panesup.getFont().getSize()));
                    l2.setForeground(Color.red);
                    l2.setBackground(Color.yellow);
                    l2.setFont(userxmpp.getChatPanel().Panesup.getFont());
                    l2.setCursor(new Cursor(Cursor.HAND_CURSOR));

                    panel.add(l2);
                    panel.add(l);
                    userxmpp.getChatPanel().Panesup.insertComponent(panel);
                    // A BadLocationException here ends in the outer catch and is only logged.
                    doc.insertString(doc.getLength(), "\n\n", null);
                    userxmpp.getChatPanel().Panesup.setCaretPosition((int) (doc.getLength()));

                }
            }

        } catch (Exception e) {
            JFLog.log("stampo errore chat " + e.toString());
        }
    }

    /**
     * Same decline call as the invitation's decline button, for callers that have no invite panel.
     */
    public void declineRoomChat(String roomName, String utente) {
        MultiUserChat.decline(xmppman.getconnection(), roomName, utente + settings.DomainXmpp, "no");
    }

    /**
     * The user's BlinkChat must exist: it is stopped, disposed and cleared before the panel is
     * shown, restored and raised.
     */
    private void actionbuttperfcenter(ChatPanel chat, String utente) {
        UserXmpp userxmpp = settings.map_user_chat.get(utente);
        userxmpp.getBlinkChat().stop();
        userxmpp.getBlinkChat().dispose();
        userxmpp.setBlinkChat(null);
        chat.setVisible(true);
        chat.setState(JFrame.NORMAL);
        chat.toFront();

    }

    /**
     * Built once per button: ChatItem set on the button marks the menu as done, so later calls do
     * nothing. The menu gets the monitor item if present, the chat item, one "Invita in stanza"
     * submenu per room owned by someone other than this button's user, and the status items only
     * on the own extension's button.
     */
    public void popUpMenu(final CustomButton button) {
        if (button.ChatItem == null) {
            JPopupMenu popup = new JPopupMenu();
            button.setpopmenu(popup);
            //create the popup menu.

            if (button.getItemMonitor() != null) {
                popup.add(button.getItemMonitor());
            }
            final JMenuItem ChatItem = new JMenuItem(settings.l.Chat);
            button.ChatItem = ChatItem;
            popup.add(ChatItem);

            button.setComponentPopupMenu(popup);

            List<MultiUserChat> mucs = settings.mucs;

            // The owner JID is stripped of its resource, so "anna@host/pc" gives "anna@host"; when
            // several moderators have owner affiliation, the last one wins.
            for (int h = 0; h < mucs.size(); h++) {
                MultiUserChat muc = mucs.get(h);
                String userowner = null;
                String roomname = muc.getRoom();
                try {
                    Collection<Occupant> owners = muc.getModerators();
                    Iterator<Occupant> iterown = owners.iterator();
                    while (iterown.hasNext()) {
                        Occupant owner = iterown.next();
                        if (owner.getAffiliation().equals("owner")) {

                            userowner = owner.getJid().split("\\/")[0];
                            roomname = muc.getRoom();
                        }
                    }

                } catch (XMPPException ex) {
                    JFLog.log("errore stnza muc " + ex.toString());
                }

                if (userowner != null) {
                    if (!(button.getText() + settings.DomainXmpp).equals(userowner)) {
                        JMenu submenu1 = new JMenu("Invita in stanza: ");
                        JMenuItem ChatroomItem = new JMenuItem(roomname);
                        // The invitee is the button user's bare JID with the button name as
                        // resource, as "anna@host/201".
                        ChatroomItem.addActionListener(new InviteMuc(muc, (button.getText() + settings.DomainXmpp) + "/" + button.getName()));
                        submenu1.add(ChatroomItem);
                        popup.add(submenu1);
                    }
                }
            }

            // The status items only appear on the button whose name equals the own extension.
            if (trayp.settings.extension.equals(button.getName())) {
                JMenuItem UnavailableItem = new JMenuItem(settings.l.Unavailable);
                UnavailableItem.setIcon(setup.ChatUnav);
                popup.add(UnavailableItem);
                UnavailableItem.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedUnavailable(evt, button);
                    }
                });

                JMenuItem ChatOperatorItem = new JMenuItem(settings.l.Available);
                ChatOperatorItem.setIcon(setup.Operator);
                popup.add(ChatOperatorItem);
                ChatOperatorItem.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedChatOp(evt, button);
                    }
                });

                JMenuItem ChatAwayItem = new JMenuItem(settings.l.Away);
                ChatAwayItem.setIcon(setup.ChatAway);
                popup.add(ChatAwayItem);
                ChatAwayItem.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedChatAway(evt, button);
                    }
                });

                JMenuItem ChatXaItem = new JMenuItem(settings.l.Away_along);
                ChatXaItem.setIcon(setup.ChatXa);
                popup.add(ChatXaItem);
                ChatXaItem.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedChatXa(evt, button);
                    }
                });

                JMenuItem ChatOfflineItem = new JMenuItem(settings.l.Offline);
                ChatOfflineItem.setIcon(setup.ChatOffline);
                popup.add(ChatOfflineItem);
                ChatOfflineItem.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedChatOffline(evt, button);
                    }
                });
            }

            ChatItem.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    JButtonActionstartPerformedChat(evt, button, "");
                }
            });
            JFLog.log("arrivo in popupmenu ");
                         // The BLF map value is a panel whose component 1 holds the chat button at
                         // index 0; the same chat-opening action is attached to it as to the menu
                         // item.
                         JPanel psup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(button);
            JPanel p = (JPanel) psup.getComponent(1);
            Component[] components = p.getComponents();
            DropTargetButton butt = (DropTargetButton) (components[0]);
            
            // The chat button is stored on the UserXmpp only when an entry already exists for this
            // button's text.
            UserXmpp userxmpp = settings.map_user_chat.get(button.getText());
            if (userxmpp != null) {
            	userxmpp.setChatButton(butt);
            }
            butt.addActionListener(new ActionListener() {
            	 public void actionPerformed(java.awt.event.ActionEvent evt) {
                     JButtonActionstartPerformedChat(evt, button, "");
                 }
            });
        }

    }

    /**
     * Away is sent as an available presence in away mode, with the extension as status text and
     * priority 1, like the other status items.
     */
    private void JButtonActionstartPerformedChatAway(java.awt.event.ActionEvent evt, JButton button) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.away;
        Presence presence = new Presence(type, trayp.settings.extension, 1, mode);
        xmppman.getconnection().sendPacket(presence);
    }

    /**
     * Extended away uses the same available presence, in xa mode.
     */
    private void JButtonActionstartPerformedChatXa(java.awt.event.ActionEvent evt, JButton button) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.xa;
        Presence presence = new Presence(type, trayp.settings.extension, 1, mode);
        xmppman.getconnection().sendPacket(presence);
    }

    /**
     * Offline does not send a presence here; it delegates to the tray's XMPP logout.
     */
    private void JButtonActionstartPerformedChatOffline(java.awt.event.ActionEvent evt, JButton button) {
        trayp.JButtonActionstartPerformedLogoutXmpp(null);
    }

    /**
     * Chat mode presence; if sendPacket throws IllegalStateException, the XMPP login action from
     * the preferences is run instead.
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

    /**
     * The Unavailable item sends an available presence in dnd mode, not an unavailable type.
     */
    private void JButtonActionstartPerformedUnavailable(java.awt.event.ActionEvent evt, JButton button) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.dnd;
        Presence presence = new Presence(type, trayp.settings.extension, 1, mode);
        xmppman.getconnection().sendPacket(presence);
    }

    /**
     * Opens or creates the chat panel for the button's user. With bee "bee" a new panel is titled
     * "beevoip"; otherwise it is titled with the button text. The UserXmpp lookup always uses the
     * button text and must succeed. The panel is shown restored, any BlinkChat is stopped and
     * cleared, and the panel is returned.
     */
    public ChatPanel JButtonActionstartPerformedChat(ActionEvent evt, JButton button, String bee) {
        String textbutton = "";
        if (bee.equals("bee")) {
            textbutton = "beevoip";
        } else {
            textbutton = button.getText();
        }
         JFLog.log("prendo nome bottone " + button.getText());
        UserXmpp userxmpp = settings.map_user_chat.get(button.getText());
        ChatPanel chat = null;
        Calendar cal = Calendar.getInstance();
        JFLog.log("Today : " + cal.getTime());
        // dataStr uses the pattern dd-MM-yyyy HH:mm:ss and is only logged here.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final String dataStr = sdf.format(cal.getTime());
        JFLog.log("Today : " + dataStr);
        if (userxmpp.getChatPanel() == null) {
            chat = new ChatPanel(this);
            userxmpp.setChatPanel(chat);
            chat.setTitle(textbutton);
            chat.setClientXmpp(this);
        } else {
            chat = userxmpp.getChatPanel();
        }

        chat.setState(JFrame.NORMAL);
        chat.setVisible(true);
        if (chat != null) {
            if (userxmpp.getBlinkChat() != null) {

                userxmpp.getBlinkChat().stop();
                userxmpp.getBlinkChat().dispose();
                userxmpp.setBlinkChat(null);

            }
        }

        return chat;

    }

    /**
     * Readies a BLF panel for a chat contact: status button (component 1 index 1) set to Operator,
     * chat button (index 0) to the chat icon, tooltip "name - text". The vCard then supplies the
     * organization and avatar for the avatar button in component 0, and its click opens an
     * XmppProfile. Any failure while loading gives the anonymous avatar.
     */
    public void setchatExt(final CustomButton buttpanel) {
        JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttpanel);
        JPanel p = (JPanel) panelsup.getComponent(1);
        Component[] components = p.getComponents();
        JButton butt = (JButton) (components[1]);
        final JButton butt2 = (JButton) (components[0]);
        JPanel p2 = (JPanel) panelsup.getComponent(0);
       final String user = buttpanel.getText();
        DropTargetButton butt3 = (DropTargetButton) (p2.getComponent(0));
        buttpanel.setToolTipText(buttpanel.getName() + " - " + buttpanel.getText());
        butt.setIcon(setup.Operator);
        butt2.setIcon(setup.ChatIc);

        try {
            JFLog.log("carico avatar per utente " + user);
            // The packet reply timeout is a static Smack setting, so this 30000 value also applies
            // to every later request on the connection.
            SmackConfiguration.setPacketReplyTimeout(30000);
            VCard vCard = new VCard();
            vCard.load(xmppman.getconnection(), user + settings.DomainXmpp);
            butt3.setOrganization(vCard.getOrganization());

            byte[] avatarBytes = vCard.getAvatar();
            JFLog.log("carico avatar per utente " + user + " " + butt3.getavatarbyte() + " -" + avatarBytes);
            StretchIcon avataricon = null;
            try {
                // A NullPointerException while building the icon, for example when the vCard has
                // no avatar, falls back to the anonymous avatar.
                avataricon = new StretchIcon(avatarBytes, false);
                avataricon.cxmpp = this;
                butt3.setText(null);
                butt3.setIcon(avataricon);

            } catch (NullPointerException ef) {
                butt3.setIcon(Avataranonimo);
            }
            // In the horizontal layout a non-empty organization becomes the titled border of the
            // avatar's base panel, and the base panel is added to the list kept for that
            // organization in the BlfOriz map, creating the list on first use.
            if (!trayp.settings.Vertical_Layout) {
            	if (!butt3.getOrganization().equals("")) {
                 butt3.titleblf.setTitle(butt3.getOrganization());

                 JFLog.log("titleblf2");
                 butt3.base.repaint();
                 JFLog.log("titleblf3 " + buttpanel.getName() + " " + butt3.getOrganization());
                 if (trayp.getBlfOriz().getmappanel().get(butt3.getOrganization()) != null) {
                     List<JPanel> panorgblf = (List<JPanel>) (trayp.getBlfOriz().getmappanel().get(butt3.getOrganization()));
                     panorgblf.add(butt3.base);
                 } else {
                     List<JPanel> panorgblf = new ArrayList<JPanel>();
                     panorgblf.add(butt3.base);
                     trayp.getBlfOriz().getmappanel().put(butt3.getOrganization(), panorgblf);

                 }
            	}

            }
            butt3.setavatarbyte(avatarBytes);
            // Old listeners are removed first so repeated calls leave exactly one profile action
            // on the avatar.
            for (ActionListener act : butt3.getActionListeners()) {
                butt3.removeActionListener(act);
            }
            butt3.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    XmppProfile xmprofile = new XmppProfile(xmppman, user + settings.DomainXmpp);
                    xmprofile.setVisible(true);
                    int x = MouseInfo.getPointerInfo().getLocation().x;
                    int y = MouseInfo.getPointerInfo().getLocation().y;
                    // The profile window is placed left of the BLF window by its own width plus
                    // the avatar width, at the pointer's current height.
                    xmprofile.setLocation(trayp.getTrClientin().getblfnaos().getblf().getblfmin().getX() - xmprofile.getWidth() - butt3.getWidth(), y);
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(XmppFrameSet.class.getName()).log(Level.SEVERE, null, ex);
            butt3.setText(null);
            butt3.setIcon(Avataranonimo);

        }
        buttpanel.LabelField.setText(user);

    }

    /**
     * Handles an incoming chat or event for user. For "beevoip" the blinking target is the first
     * conference button; otherwise setPresButt sets the Operator icon and returns the chat button.
     * A new panel is created when missing; for "chat" it is shown minimised and the chat button
     * starts blinking. An existing panel that is minimised or hidden is shown minimised and gets a
     * BlinkFrame and BlinkChat unless they already exist.
     */
    public void ChatTo(String user, JButton buttsec, String tipo) {
        JFLog.log("arrivato utente chat: " + user + " " + buttsec.getName());
         JFLog.log("stampo userxmpp 0 0 0");
        JButton butt2 = null;
        if (!user.equals("beevoip")) {
        	JFLog.log("stampo userxmpp 0 ");
            butt2 = setPresButt(buttsec, setup.Operator);
            JFLog.log("stampo userxmpp 00 ");
        } else {
        	JFLog.log("stampo userxmpp 0 0 0");
            butt2 = (JButton) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().get(0);
        }
        // user must already be in map_user_chat; the chat panel is read from that entry without a
        // null check.
        UserXmpp userxmpp = settings.map_user_chat.get(user);
        ChatPanel chatpanel = userxmpp.getChatPanel();
        if (chatpanel == null) {
            chatpanel = new ChatPanel(this);
            chatpanel.setTitle(user);
            chatpanel.setClientXmpp(this);
            userxmpp.setChatPanel(chatpanel);
            if (tipo.equals("chat")) {
                chatpanel.setVisible(true);
                chatpanel.setState(JFrame.ICONIFIED);
                BlinkChat blinkf = new BlinkChat(butt2, "");
                userxmpp.setBlinkChat(blinkf);

            }

        } else if (tipo.equals("chat")) {
            if (chatpanel.getState() == Frame.ICONIFIED || !chatpanel.isVisible()) {
                chatpanel.setVisible(true);
                chatpanel.setState(JFrame.ICONIFIED);
                if (chatpanel.getBlinkFrame() == null) {
                    BlinkFrame blinkf = new BlinkFrame(chatpanel);
                    chatpanel.setBlinkFrame(blinkf);
                }
                if (userxmpp.getBlinkChat() == null) {
                    BlinkChat blinkchat = new BlinkChat(butt2, "");
                    userxmpp.setBlinkChat(blinkchat);
                }
                JFLog.log("sono qui in flynot");
            }

        }
    }

    /**
     * Presence handlers below only choose which icon setPresButt puts on the status button.
     */
    public void utenteOut(JButton buttsec) {
        setPresButt(buttsec, setup.ChatOffline);

    }
    
    
    public void utenteUnav(JButton buttpan) {
         setPresButt(buttpan, setup.ChatUnav);

    }

    /**
     * Linear search over the BLF map's buttons by exact text; returns the first match, or null
     * when no button has that text.
     */
    public JButton getButtMapblf(String text) {
        JButton buttsec = null;
        List<Object> listbuttons = new ArrayList<Object>(trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().keySet());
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

    /**
     * The vertical layout removes the button's parent panel from blfmin and revalidates it; the
     * horizontal layout removes the grandparent panel from BlfOriz.
     */
    public void removeFromBLF(JButton buttsec) {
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
     * Clears the status, chat and avatar icons, using the same BLF panel layout as setPresButt.
     */
    public void setIconNull(JButton buttsec) {
        JFLog.log("sono in seticon null " + buttsec.getName());
        JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttsec);
        JPanel p = (JPanel) panelsup.getComponent(1);
        Component[] components = p.getComponents();
        JButton butt = ((JButton) components[1]);
        butt.setIcon(null);
        JButton butt2 = ((JButton) components[0]);
        butt2.setIcon(null);
        JPanel p2 = (JPanel) panelsup.getComponent(0);
        JButton butt3 = (JButton) (p2.getComponent(0));
        butt3.setIcon(null);
    }

    /**
     * Sets the status icon and returns the chat button. A non-null state also shows the chat icon;
     * a null state clears the avatar icon and drops every listener from the chat and avatar
     * buttons. A button missing from the BLF map causes a NullPointerException that is swallowed,
     * and null is then returned.
     */
    public JButton setPresButt(JButton buttsec, ImageIcon statochat) {
        JFLog.log("arrivo utente "+buttsec.getText());
        JButton butt2 = null;
        JButton butt3 = null;
        try {
            JPanel panelsup = (JPanel) trayp.getTrClientin().getblfnaos().getblf().getblfmin().getmapbuttblf().get(buttsec);
            JPanel p = (JPanel) panelsup.getComponent(1);
            Component[] components = p.getComponents();
            JButton butt = ((JButton) components[1]);
            butt2 = ((JButton) components[0]);
            JPanel p2 = (JPanel) panelsup.getComponent(0);
            butt3 = (JButton) (p2.getComponent(0));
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

    public void utenteAway(JButton buttpan) {
        setPresButt(buttpan, setup.ChatAway);

    }

    public void utenteXa(JButton buttpan) {
        setPresButt(buttpan, setup.ChatXa);

    }

    public void utentePhone(JButton buttpan) {
        setPresButt(buttpan, setup.ChatPhone);

    }

    public void utenteNophone(JButton buttpan, String user, String extension, String resource, Chat chat) {
        setPresButt(buttpan, setup.Operator);
    }

    /**
     * After the Operator icon, the horizontal layout sets the grandparent panel's title to ".";
     * that panel's border must be a TitledBorder or the cast throws.
     */
    public void utenteChat(JButton buttpan) {
        setPresButt(buttpan, setup.Operator);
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

    public void setNewExtName(String extension) {

    }

    /**
     * For each line, every occurrence of every emoticon code is collected as [index, icon], sorted
     * by index and cut from the text. Each line becomes [stripped text, positions] for
     * URLInString, which does the inserting. For "hi :-) ok :-(" the codes sit at 3 and 10;
     * removing the first gives "hi  ok :-(", and the second moves to 10 - 3 = 7, leaving "hi  ok "
     * with icons at 3 and 7.
     */
    public void InsTextemocons(String messaggio, StyledDocument doc, ChatPanel chatpan) throws BadLocationException {
        JFLog.log("stampo messaggio textpane " + messaggio);
        List<Object> linestext = new ArrayList<Object>();
        String[] lines = messaggio.split("\\n");
        JFLog.log("trovate linee " + lines.length);
        for (int gl = 0; gl < lines.length; gl++) {
            List<Object> mixemo = new ArrayList<Object>();
            for (int h = 0; h < chatpan.getemoticonstring().size(); h++) {
                int i = -1;
                // Searching again from i + 1 finds every occurrence of a code in the line,
                // overlapping ones included.
                while ((i = lines[gl].indexOf((String) chatpan.getemoticonstring().get(h), i + 1)) != -1) {
                    List<Object> pezzi = new ArrayList<Object>();
                    pezzi.add(i);
                    pezzi.add(chatpan.getmapemoticons().get(chatpan.getemoticonstring().get(h)));
                    mixemo.add(pezzi);
                }
            }
            Collections.sort(mixemo, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return ((Integer) ((List<Object>) a).get(0)).compareTo((Integer) ((List<Object>) b).get(0));
                }
            });
            StringBuffer text = new StringBuffer(lines[gl].toString());
            JFLog.log("sono 2");
            List<Object> position = new ArrayList<Object>();

            // each emoticon code is taken as 3 characters long
            int K = 3;
            for (int g = 0; g < mixemo.size(); g++) {
                List<Object> pezzimix = (List<Object>) mixemo.get(g);

                // Subtracting 3 for each code already removed maps the original index to its place
                // in the shortened text, which matches the sorted order.
                int pos = ((Integer) pezzimix.get(0)) - K * g;
                List<Object> posic = new ArrayList<Object>();
                posic.add(pos);
                posic.add(pezzimix.get(1));
                position.add(posic);
                text.replace(pos, pos + 3, "");

            }
            List<Object> textmix = new ArrayList<Object>();
            textmix.add(text.toString());
            textmix.add(position);
            JFLog.log("stampo lunghezza testo senza icone 1 " + text.toString().length());
            linestext.add(textmix);
        }
        // After URLInString has inserted the lines, two newlines end the message and the caret
        // moves to the end. A BadLocationException still gets the newlines and is logged, and a
        // second failure propagates to the caller.
        try {
            urltostring.setdoc(doc);
            urltostring.settextPane(chatpan.Panesup);
            urltostring.setlinestext(linestext);
            urltostring.detectUrlline();
            JFLog.log("sto per inserire a capo ");
            doc.insertString(doc.getLength(), "\n\n", null);
            chatpan.Panesup.setCaretPosition((int) (doc.getLength()));

        } catch (BadLocationException ex) {
            doc.insertString(doc.getLength(), "\n\n", null);
            chatpan.Panesup.setCaretPosition((int) (doc.getLength()));
            Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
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

    public ConcurrentHashMap getmapchat() {
        return mapchat;
    }

    /**
     * Must be called before any presence, room, vCard or profile action, since those all
     * dereference xmppman.
     */
    public void setXmppManager(XmppManager xmppman) {
        this.xmppman = xmppman;
    }

    /**
     * Sets the panel that file entry clicks in insertText call saveFile on.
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

    /**
     * Stored only for callers of getresizeblf.
     */
    public void setresizeblf(boolean resizeblf) {
        this.resizeblf = resizeblf;
    }

    public SettingBLF getSettings() {
        return settings;
    }

}
