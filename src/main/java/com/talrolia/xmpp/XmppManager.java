package com.talrolia.xmpp;

import com.talrolia.notifier.ManServer;
import com.talrolia.notifier.MessageListenerServer;
import com.talrolia.notifier.MouseCheck;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.Container;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

import javax.swing.JOptionPane;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;

/**
 * Connessione XMPP del client (tipo "client": lampade, finestre chat, stanze, file)
 * e del bot del server (tipo "server").
 */
public class XmppManager implements Runnable {

    private final String server;
    private final int port;
    private final String tipo;
    private final ClientXmpp cxmpp;
    private SettingBLF settings;
    private String dominio;
    private XMPPConnection connection;
    private ChatManager chatManager;
    private MessageListener messageListener;
    private FileTransferManager filemanager;
    private PrefLogin plogin;
    private XmppManager xmppasterisk;
    private final Map<String, MultiUserChat> maproomchat;
    private final Map<String, Chat> mapchatserver;
    private int contasecondi;
    private String statochat;
    public Roster roster;
    public ManServer manserv;

    public XmppManager(String server, int port, String tipo, ClientXmpp cxmpp) {
        this.server = server;
        this.port = port;
        this.tipo = tipo;
        this.cxmpp = cxmpp;
        maproomchat = new ConcurrentHashMap<String, MultiUserChat>();
        mapchatserver = new ConcurrentHashMap<String, Chat>();
        contasecondi = 0;
        statochat = "unavailable";
        if (cxmpp != null) {
            settings = cxmpp.getSettings();
        }
    }

    private void connetti() {
        // DomainXmpp e' nella forma "@dominio", letto a ogni connessione
        String domain = settings != null ? settings.DomainXmpp : setup.prefs.prefs.get("DomainXmpp", "@pbx.local");
        dominio = domain.replace("@", "");
        if (dominio.equals("")) {
            dominio = server;
        }
        JFLog.log("XmppManager " + tipo + " " + server + ":" + port + " dominio " + dominio);
        ConnectionConfiguration config = new ConnectionConfiguration(server, port, dominio);
        // il client manda la presenza con setMode, dopo il login e l'ingresso nelle stanze
        config.setSendPresence(!tipo.equals("client"));
        connection = new XMPPConnection(config);
        try {
            connection.connect();
            JFLog.log("Connesso a " + connection.getHost());
        } catch (XMPPException ex) {
            JFLog.log("Connessione XMPP fallita " + ex.toString());
        }
        chatManager = connection.getChatManager();
    }

    public void init() {
        connetti();
        if (!tipo.equals("client")) {
            return;
        }
        messageListener = new MessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
                riceviMessaggio(chat, message);
            }
        };
        chatManager.addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                if (!createdLocally) {
                    chat.addMessageListener(messageListener);
                }
            }
        });
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                presenza((Presence) packet);
            }
        }, new PacketTypeFilter(Presence.class));
        MultiUserChat.addInvitationListener(connection, new InvitationListener() {
            @Override
            public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message) {
                invitoStanza(room, inviter, reason);
            }
        });
        filemanager = new FileTransferManager(connection);
        filemanager.addFileTransferListener(new FileTransferListener() {
            @Override
            public void fileTransferRequest(FileTransferRequest request) {
                fileRicevuto(request);
            }
        });
    }

    public void initServer() {
        connetti();
        chatManager.addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                String utente = StringUtils.parseBareAddress(chat.getParticipant());
                JFLog.log("chat server con " + utente);
                mapchatserver.put(utente, chat);
                if (!createdLocally) {
                    // il bot del centralino inoltra con se stesso se non ne ha un altro
                    chat.addMessageListener(new MessageListenerServer(xmppasterisk != null ? xmppasterisk : XmppManager.this, XmppManager.this));
                }
            }
        });
    }

    public void performLogin(String user, String pass) {
        // la risorsa e' l'interno dell'utente: InviteMuc e l'invio file indirizzano utente@dominio/interno
        String resource = settings != null ? settings.extension : "Asterisk";
        try {
            connection.login(user, pass, resource);
            JFLog.log("Login XMPP di " + user + "/" + resource);
            if (tipo.equals("client")) {
                entraStanze();
            }
            if (plogin != null) {
                plogin.dispose();
            }
        } catch (XMPPException ex) {
            JFLog.log("Login XMPP fallito per " + user + " " + ex.toString());
            if (plogin != null) {
                JOptionPane.showMessageDialog(plogin, "Login fallito: " + ex.getMessage(), "ERRORE", JOptionPane.ERROR_MESSAGE);
            }
        } catch (IllegalStateException ex) {
            JFLog.log("Login XMPP fallito per " + user + " " + ex.toString());
        }
    }

    public void setMode(boolean available, Presence.Mode mode) {
        Presence.Type type = available ? Presence.Type.available : Presence.Type.unavailable;
        String status = settings != null ? settings.extension : null;
        int priority = settings != null ? settings.Priority : 0;
        Presence presence = new Presence(type, status, priority, mode);
        connection.sendPacket(presence);
        if (!available) {
            statochat = "unavailable";
        } else if (mode == Presence.Mode.away) {
            statochat = "away";
        } else if (mode == Presence.Mode.xa) {
            statochat = "xa";
        } else {
            statochat = "available";
        }
    }

    // logout: le lampade perdono lo stato chat
    public void setUnanv() {
        statochat = "unavailable";
        for (UserXmpp userxmpp : settings.map_user_chat.values()) {
            try {
                cxmpp.setIconNull(userxmpp.getButtonPanel());
            } catch (NullPointerException e) {
                // utente senza lampada (bot del server)
            }
        }
        cxmpp.getTrayPop().removeListernerButtChat();
    }

    public void setplogin(PrefLogin plogin) {
        this.plogin = plogin;
    }

    public void setxmppasterisk(XmppManager xmppasterisk) {
        this.xmppasterisk = xmppasterisk;
    }

    public void createEntry(String user, String name) {
        try {
            connection.getRoster().createEntry(user, name, null);
        } catch (XMPPException ex) {
            JFLog.log("createEntry " + user + " " + ex.toString());
        }
    }

    public void sendMessage(String body, String subject, Chat chat) throws XMPPException {
        Message message = new Message(chat.getParticipant(), Message.Type.chat);
        message.setBody(body);
        if (subject != null && !subject.equals("")) {
            message.setSubject(subject);
        }
        chat.sendMessage(message);
    }

    public String fileTransfer(String path, OutgoingFileTransfer transfer) {
        try {
            transfer.sendFile(new File(path), new File(path).getName());
            while (!transfer.isDone()) {
                Thread.sleep(500);
                JFLog.log("invio file " + transfer.getStatus() + " " + transfer.getProgress());
            }
            if (transfer.getStatus() == FileTransfer.Status.complete) {
                return "success";
            }
            if (transfer.getException() != null) {
                return transfer.getException().toString();
            }
            return transfer.getStatus().toString();
        } catch (XMPPException ex) {
            return ex.toString();
        } catch (InterruptedException ex) {
            return ex.toString();
        }
    }

    @Override
    public void run() {
        if (tipo.equals("client")) {
            try {
                new Thread(new MouseCheck(this)).start();
            } catch (Exception ex) {
                JFLog.log("MouseCheck " + ex.toString());
            }
        }
        // contatore di inattivita': dopo 5 minuti assente, dopo 15 minuti non disponibile
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                return;
            }
            if (tipo.equals("client") && connection != null && connection.isAuthenticated()) {
                contasecondi++;
                try {
                    if (contasecondi >= 300 && statochat.equals("available")) {
                        setMode(true, Presence.Mode.away);
                    } else if (contasecondi >= 900 && statochat.equals("away")) {
                        setMode(true, Presence.Mode.xa);
                    }
                } catch (IllegalStateException ex) {
                    JFLog.log("stato chat " + ex.toString());
                }
            }
        }
    }

    // --- ascoltatori del client ---

    private String data() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }

    private void riceviMessaggio(Chat chat, Message message) {
        // inviti e rifiuti delle stanze arrivano all'ascoltatore degli inviti
        if (message.getType() == Message.Type.error || message.getExtension("x", "http://jabber.org/protocol/muc#user") != null) {
            return;
        }
        String user = StringUtils.parseName(message.getFrom());
        String body = message.getBody();
        JFLog.log("messaggio da " + message.getFrom() + ": " + body);
        UserXmpp userxmpp = settings.map_user_chat.get(user);
        if (body == null || body.equals("")) {
            ChatStateExtension state = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
            if (state != null && state.getElementName().equals(ChatState.composing.name())
                    && userxmpp != null && userxmpp.getChatPanel() != null) {
                cxmpp.insertText(null, user, "", data(), "scrivo");
            }
            return;
        }
        if ((userxmpp == null || userxmpp.getButtonPanel() == null) && !user.equals("beevoip")) {
            JFLog.log("nessuna lampada per " + user);
            return;
        }
        if (userxmpp == null) {
            // il bot del server non ha lampada
            userxmpp = new UserXmpp();
            userxmpp.setUser(user);
            userxmpp.setJid(user + settings.DomainXmpp);
            settings.map_user_chat.put(user, userxmpp);
        }
        userxmpp.setChat(chat);
        cxmpp.ChatTo(user, userxmpp.getButtonPanel(), "chat");
        cxmpp.insertText(null, user, body, data(), "chat");
    }

    private CustomButton lampada(String user, String extension) {
        for (int i = 0; i < settings.listOlists.size(); i++) {
            CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
            if (extension != null && extension.equals(buttpanel.getName())) {
                return buttpanel;
            }
        }
        for (int i = 0; i < settings.listOlists.size(); i++) {
            CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
            if (user.equals(buttpanel.getText())) {
                return buttpanel;
            }
        }
        return null;
    }

    private void presenza(Presence presence) {
        String from = presence.getFrom();
        if (from == null || !StringUtils.parseServer(from).equals(dominio) || presence.getType() == Presence.Type.error
                || presence.getType() == Presence.Type.subscribe || presence.getType() == Presence.Type.subscribed
                || presence.getType() == Presence.Type.unsubscribe || presence.getType() == Presence.Type.unsubscribed) {
            return;
        }
        String user = StringUtils.parseName(from);
        String extension = StringUtils.parseResource(from);
        JFLog.log("presenza " + from + " " + presence.getType() + " " + presence.getMode());
        CustomButton buttpanel = lampada(user, extension);
        if (buttpanel == null) {
            return;
        }
        UserXmpp userxmpp = settings.map_user_chat.get(user);
        if (userxmpp == null) {
            userxmpp = new UserXmpp();
            userxmpp.setUser(user);
            userxmpp.setJid(user + settings.DomainXmpp);
            userxmpp.setChat(chatManager.createChat(user + settings.DomainXmpp, messageListener));
            settings.map_user_chat.put(user, userxmpp);
        }
        if (presence.getType() == Presence.Type.unavailable) {
            cxmpp.utenteOut(buttpanel);
            return;
        }
        if (userxmpp.getButtonPanel() != buttpanel || buttpanel.ChatItem == null) {
            // lega l'utente chat alla lampada del suo interno
            buttpanel.setText(user);
            userxmpp.setButtonPanel(buttpanel);
            cxmpp.setchatExt(buttpanel);
            cxmpp.popUpMenu(buttpanel);
        }
        Presence.Mode mode = presence.getMode();
        if (mode == Presence.Mode.away) {
            cxmpp.utenteAway(buttpanel);
        } else if (mode == Presence.Mode.xa) {
            cxmpp.utenteXa(buttpanel);
        } else if (mode == Presence.Mode.dnd) {
            cxmpp.utenteUnav(buttpanel);
        } else {
            cxmpp.utenteChat(buttpanel);
        }
    }

    // stanze gia' create (persistenti) che hanno una lampada: il client vi rientra al login
    private void entraStanze() {
        // le stanze della connessione precedente non servono piu'
        settings.mucs.clear();
        try {
            Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(connection, "conference." + dominio);
            for (HostedRoom room : rooms) {
                String roomname = StringUtils.parseName(room.getJid());
                CustomButton buttpanel = lampada(roomname, roomname);
                if (buttpanel == null) {
                    continue;
                }
                MultiUserChat muc = new MultiUserChat(connection, room.getJid());
                muc.join(settings.account);
                stanza(muc, roomname, buttpanel);
            }
        } catch (XMPPException ex) {
            JFLog.log("stanze chat " + ex.toString());
        }
    }

    void stanza(MultiUserChat muc, final String roomname, CustomButton buttpanel) {
        maproomchat.put(roomname, muc);
        if (!settings.mucs.contains(muc)) {
            settings.mucs.add(muc);
        }
        UserXmpp userxmpp = settings.map_user_chat.get(roomname);
        if (userxmpp == null) {
            userxmpp = new UserXmpp();
            userxmpp.setUser(roomname);
            userxmpp.setJid(muc.getRoom());
            settings.map_user_chat.put(roomname, userxmpp);
        }
        userxmpp.setChat(muc);
        userxmpp.setButtonPanel(buttpanel);
        muc.addMessageListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                if (message.getBody() == null || message.getBody().equals("")) {
                    return;
                }
                String nickname = StringUtils.parseResource(message.getFrom());
                UserXmpp room = settings.map_user_chat.get(roomname);
                cxmpp.ChatTo(roomname, room.getButtonPanel(), "chat");
                room.getChatPanel().setisChatRoom(true);
                cxmpp.insertText(nickname, roomname, message.getBody(), data(), "chat");
            }
        });
    }

    private void invitoStanza(String room, String inviter, String reason) {
        String utente = StringUtils.parseName(inviter);
        JFLog.log("invito nella stanza " + room + " da " + inviter);
        String roomname = StringUtils.parseName(room);
        if (maproomchat.get(roomname) == null) {
            maproomchat.put(roomname, new MultiUserChat(connection, room));
        }
        UserXmpp userxmpp = settings.map_user_chat.get(utente);
        if (userxmpp == null || userxmpp.getButtonPanel() == null) {
            JFLog.log("nessuna lampada per " + utente);
            return;
        }
        cxmpp.ChatTo(utente, userxmpp.getButtonPanel(), "chatroom");
        cxmpp.insertText(null, utente, reason + " - " + room, data(), "chatroom");
    }

    private void fileRicevuto(FileTransferRequest request) {
        String utente = StringUtils.parseName(request.getRequestor());
        JFLog.log("file " + request.getFileName() + " da " + request.getRequestor());
        UserXmpp userxmpp = settings.map_user_chat.get(utente);
        if (userxmpp == null || userxmpp.getButtonPanel() == null) {
            JFLog.log("nessuna lampada per " + utente);
            request.reject();
            return;
        }
        cxmpp.ChatTo(utente, userxmpp.getButtonPanel(), "file");
        userxmpp.getChatPanel().insertText(false, utente, request.getFileName(), data(), "file", request);
    }

    // --- accessori ---

    public XMPPConnection getconnection() {
        return connection;
    }

    public Roster getroster() {
        return roster;
    }

    public ClientXmpp getcxmpp() {
        return cxmpp;
    }

    public ChatManager getchatManager() {
        return chatManager;
    }

    public MessageListener getmessageListener() {
        return messageListener;
    }

    public Map<String, MultiUserChat> getmaproomchat() {
        return maproomchat;
    }

    public Map<String, Chat> getmapchatserver() {
        return mapchatserver;
    }

    public void setcontasecondi(int contasecondi) {
        this.contasecondi = contasecondi;
    }

    public String getstatochat() {
        return statochat;
    }

    public void setstatochat(String statochat) {
        this.statochat = statochat;
    }
}
