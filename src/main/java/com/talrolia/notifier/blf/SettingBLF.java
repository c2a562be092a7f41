package com.talrolia.notifier.blf;

import com.talrolia.notifier.ActionPhone.popupPhone;
import com.talrolia.notifier.CheckActivePop;
import com.talrolia.notifier.ExtNota;
import com.talrolia.notifier.LanguageBlf;
import com.talrolia.notifier.PreferenceSettings;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.licenza.SerialNumber;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.OrdinaBLF;
import com.talrolia.threads.PrivatePark;
import com.talrolia.threads.RedirectChannel;
import com.talrolia.xmpp.UserXmpp;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javaforce.JFLog;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.asteriskjava.live.AsteriskChannel;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Impostazioni del client: caricate dal file cifrato nella home dell'utente,
 * salvate con SavePrefs() (i valori letti anche dal lato server sono copiati
 * nel nodo di preferenze "notify_preference") e collegamento al server sulla porta 4444.
 */
public class SettingBLF {

    /* file delle impostazioni (XML cifrato) nella home dell'utente */
    private static final String NOMEFILE = ".settingblf";
    /* chiave di cifratura del file delle impostazioni */
    private static final byte[] CHIAVE = "SettingBLF-Naos!".getBytes();
    private static final int PORTASERVER = 4444;

    /* campi salvati nel file */
    private static final String[] CAMPI = {
        "ipasterisk", "nameasterisk", "portasterisk", "userman", "passman", "extension", "user", "context",
        "prefix", "prefixfax", "tentfax", "voicemail", "accoutcode", "typephone", "userphone", "passphone",
        "dnd_on", "dnd_off", "dest_auto_answer", "pickup", "checktypephone", "gestionevision", "singleoperator",
        "numblines", "blfsnumb", "moncode", "account", "password", "ServerXmpp", "PortaXmpp", "DomainXmpp",
        "Priority", "checklogin", "loginauto", "checkaudio", "VersionBlf", "language", "position",
        "internationalprefix", "extapriporta", "header_fax", "popup", "popupmail", "popupmailaudio",
        "checkaudiomail", "RecMail", "videocampanello", "publicpark", "sortblf", "chatsend",
        "scrollpark", "blfs", "Vertical_Layout", "OrientamentoBlf", "numerocolonne", "Oriz_numb_col",
        "Vert_X", "Vert_Y", "Vert_Width", "Vert_Height", "Oriz_X", "Oriz_Y", "Oriz_Width", "Oriz_Height",
        "checkhttp", "ipzimbra", "portazimbra", "namezimbra", "zimbraaccount", "zimbrapassword", "lista_account",
        "AgendaNote", "IdAgenda", "IdAgendaNote", "limit_cdr_call", "crm_conn", "google_token",
        "id_account_google", "Host_Notificatore", "Porta_Notificatore", "Limiter_Notificatore",
        "Codice_Notificatore"
    };
    /* campi copiati nel nodo notify_preference (letti con lo stesso nome dal lato server) */
    private static final String[] CAMPI_PREFS = {
        "ipasterisk", "portasterisk", "userman", "passman", "ServerXmpp", "PortaXmpp", "account", "VersionBlf",
        "internationalprefix", "numblines", "checkhttp", "ipzimbra", "portazimbra"
    };

    private final PreferenceSettings pref = new PreferenceSettings();

    // Connessione ad Asterisk
    public String ipasterisk = "";
    public String nameasterisk = "";
    public int portasterisk = 5038;
    public String userman = "admin";
    public String passman = "amp111";
    public String extension = "";
    public String user = "";
    public String context = "from-internal";
    public String prefix = "";
    public String prefixfax = "";
    public int tentfax = 3;
    public String voicemail = "";
    public String accoutcode = "";
    public String typephone = "Snom";
    public String userphone = "";
    public String passphone = "";
    public String dnd_on = "";
    public String dnd_off = "";
    public String dest_auto_answer = "";
    public boolean pickup;
    public boolean checktypephone;
    public boolean gestionevision;
    public boolean singleoperator;
    public int numblines = 3;
    public int blfsnumb = 20;
    public boolean moncode;
    // Chat
    public String account = "";
    public String password = "";
    public String ServerXmpp = "127.0.0.1";
    public int PortaXmpp = 5222;
    public String DomainXmpp = "@pbx.local";
    public int Priority;
    public boolean checklogin;
    public boolean loginauto;
    public boolean loginchat;
    public boolean checkloginbeforesettings;
    public boolean checkaudio;
    public Map<String, UserXmpp> map_user_chat = new ConcurrentHashMap<String, UserXmpp>();
    public List<MultiUserChat> mucs = new ArrayList<MultiUserChat>();
    // Impostazioni generali
    public String VersionBlf = "1.0";
    public String language = "Italiano";
    public LanguageBlf l;
    public String position = "Right";
    public String internationalprefix = "+39";
    public String extapriporta = "";
    public String header_fax = "";
    public boolean popup = true;
    public boolean popupmail = true;
    public boolean popupmailaudio;
    public boolean checkaudiomail;
    public boolean RecMail;
    public boolean videocampanello;
    public boolean publicpark;
    public boolean sortblf;
    public boolean chatsend;
    public boolean scrollpark;
    public String serialnumb;
    public Color theme_color = new Color(51, 51, 51);
    // Layout e spie
    public String blfs = "";
    public String[] ext_lab;
    public ArrayList<List<Object>> listOlists = new ArrayList<List<Object>>();
    public Map<String, List<Object>> mapNomi = new HashMap<String, List<Object>>();
    public boolean Vertical_Layout = true;
    public String OrientamentoBlf = "Verticale";
    public int numerocolonne = 3;
    public int Oriz_numb_col = 3;
    public int Vert_X = Toolkit.getDefaultToolkit().getScreenSize().width - 190;
    public int Vert_Y = (Toolkit.getDefaultToolkit().getScreenSize().height - 650) / 2;
    public int Vert_Width = 190;
    public int Vert_Height = 650;
    public int Oriz_X = 0;
    public int Oriz_Y = 0;
    public int Oriz_Width = 800;
    public int Oriz_Height = 300;
    // Zimbra
    public String checkhttp = "https";
    public String ipzimbra = "";
    public String portazimbra = "443";
    public String namezimbra = "";
    public String zimbraaccount = "";
    public String zimbrapassword = "";
    public String lista_account = "";
    public String AgendaNote = "";
    public String IdAgenda = "";
    public String IdAgendaNote = "";
    // Registro chiamate, CRM, Google, notificatore
    public int limit_cdr_call = 100;
    public String crm_conn = "";
    public String google_token = "";
    public String id_account_google = "";
    public String Host_Notificatore = "";
    public int Porta_Notificatore = 4040;
    public String Limiter_Notificatore = "";
    public String Codice_Notificatore = "";
    // Moduli: 0 finche' CheckTipoLicenza non li abilita con la risposta del server
    public int SIP = 0;
    public int IM = 0;
    public int ZIMBRA = 0;
    public int FAX = 0;
    public int REC = 0;
    public int NOTIFICATORE = 0;
    public int OP_PANEL = 0;
    public int SPY = 0;
    public int CRM = 0;
    public int RfeedX = 0;

    public TrayPop trayp;

    public SettingBLF() {
        // valori gia' presenti nelle preferenze
        for (String campo : CAMPI_PREFS) {
            String valore = pref.prefs.get(campo, null);
            if (valore != null) {
                setCampo(campo, valore);
            }
        }
        try {
            LoadPrefs();
        } catch (Exception ex) {
            JFLog.log("Impostazioni non caricate: " + ex.toString());
        }
        ext_lab = blfs.split("\\^");
        serialnumb = SerialNumber.getSerialNumber();
        l = new LanguageBlf();
        l.setLanguage(language);
    }

    private static File getFileSettings() {
        return new File(System.getProperty("user.home"), NOMEFILE);
    }

    private static Cipher getCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(CHIAVE, "AES"));
        return cipher;
    }

    private void LoadPrefs() throws Exception {
        File file = getFileSettings();
        if (!file.exists()) {
            JFLog.log("Nessun file di impostazioni " + file.getPath());
            return;
        }
        Document doc;
        InputStream in = new CipherInputStream(new FileInputStream(file), getCipher(Cipher.DECRYPT_MODE));
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
        NodeList nodi = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodi.getLength(); i++) {
            Node nodo = nodi.item(i);
            if (nodo.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (nodo.getNodeName().equals("theme_color")) {
                String[] colors = nodo.getTextContent().split(",");
                theme_color = new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
            } else if (Arrays.asList(CAMPI).contains(nodo.getNodeName())) {
                setCampo(nodo.getNodeName(), nodo.getTextContent());
            }
        }
    }

    public void SavePrefs() throws ParserConfigurationException, TransformerException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("SettingBLF");
        doc.appendChild(root);
        for (String campo : CAMPI) {
            Element el = doc.createElement(campo);
            el.setTextContent(getCampo(campo));
            root.appendChild(el);
        }
        Element color = doc.createElement("theme_color");
        color.setTextContent(theme_color.getRed() + "," + theme_color.getGreen() + "," + theme_color.getBlue());
        root.appendChild(color);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        OutputStream out = new CipherOutputStream(new FileOutputStream(getFileSettings()), getCipher(Cipher.ENCRYPT_MODE));
        try {
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        } finally {
            out.close();
        }
        for (String campo : CAMPI_PREFS) {
            pref.prefs.put(campo, getCampo(campo));
        }
        JFLog.log("Impostazioni salvate in " + getFileSettings().getPath());
    }

    private String getCampo(String campo) {
        try {
            Object valore = SettingBLF.class.getField(campo).get(this);
            return valore == null ? "" : valore.toString();
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void setCampo(String campo, String valore) {
        try {
            Field field = SettingBLF.class.getField(campo);
            if (field.getType() == int.class) {
                field.setInt(this, Integer.parseInt(valore));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(this, Boolean.parseBoolean(valore));
            } else {
                field.set(this, valore);
            }
        } catch (NoSuchFieldException ex) {
            JFLog.log("Impostazione sconosciuta " + campo);
        } catch (IllegalAccessException | NumberFormatException ex) {
            JFLog.log("Impostazione " + campo + " non valida: " + valore);
        }
    }

    /**
     * Invia la lista al server (ipasterisk:4444) e ritorna la risposta con in coda il socket
     * ancora aperto; se la comunicazione fallisce ritorna ["error", null].
     */
    public List<Object> sendToServer(List<Object> tosend) {
        List<Object> risposta;
        Socket socket = null;
        try {
            socket = new Socket(ipasterisk, PORTASERVER);
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(tosend);
            ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
            risposta = new ArrayList<Object>((List<Object>) ois.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            JFLog.log("sendToServer " + tosend.get(0) + ": " + ex.toString());
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex1) {
                }
            }
            socket = null;
            risposta = new ArrayList<Object>();
            risposta.add("error");
        }
        risposta.add(socket);
        return risposta;
    }

    /* preleva dal server il file (dir + nome, senza estensione) e lo scrive in file */
    public String prelevaFile(String dir, String name, File file) {
        return preleva(dir, name, file, null);
    }

    /* come sopra, chiedendo dove salvare il file */
    public String prelevaFile(String dir, String name, JButton button) {
        return preleva(dir, name, null, button);
    }

    private String preleva(String dir, String name, File file, Component parent) {
        List<Object> sendFile = new ArrayList<Object>();
        sendFile.add("prelevaFile");
        sendFile.add(name);
        sendFile.add(dir);
        Socket socket = null;
        try {
            socket = new Socket(ipasterisk, PORTASERVER);
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(sendFile);
            InputStream is = socket.getInputStream();
            List<Object> risposta = (List<Object>) new ObjectInputStream(is).readObject();
            String ext = (String) risposta.get(0);
            if (ext.equals("nessun file trovato!")) {
                return "error: " + ext;
            }
            if (file == null) {
                JFileChooser chooser = getFileChoose();
                chooser.setSelectedFile(new File(name + "." + ext));
                if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                    return "error: salvataggio annullato";
                }
                file = chooser.getSelectedFile();
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            DataInputStream dis = new DataInputStream(is);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = dis.read(buffer)) > -1) {
                    fos.write(buffer, 0, n);
                }
            } finally {
                fos.close();
            }
            JFLog.log("file prelevato " + file.getPath());
            return "ok";
        } catch (IOException | ClassNotFoundException ex) {
            JFLog.log("prelevaFile " + ex.toString());
            return "error: " + ex.toString();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public JFileChooser getFileChoose() {
        return new JFileChooser();
    }

    /* risolve il nome del server asterisk inserito dall'utente */
    public void setNameToIp() {
        try {
            ipasterisk = InetAddress.getByName(nameasterisk).getHostAddress();
        } catch (UnknownHostException ex) {
            JFLog.log("Host sconosciuto " + nameasterisk);
            ipasterisk = nameasterisk;
        }
    }

    /* password dell'amministratore prima delle impostazioni; null se annullato */
    public String getpassword() {
        JPasswordField pass = new JPasswordField(15);
        JPanel panel = new JPanel();
        panel.add(pass);
        int esito = JOptionPane.showOptionDialog(null, panel, "Password amministratore",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
        if (esito == JOptionPane.OK_OPTION) {
            return new String(pass.getPassword());
        }
        return null;
    }

    /* colore della spia secondo lo stato dell'interno (costanti di setup) */
    public void setBlfStatus(CustomButton button, Integer status) {
        Color color;
        switch (status) {
            case setup.IdleStatus:
                color = setup.greenbee;
                break;
            case setup.BusyStatus:
            case setup.OtherBusy:
                color = Color.red;
                break;
            case setup.RingStatus:
                color = setup.orangebee;
                break;
            case setup.UnavailableStatus:
                color = Color.gray;
                break;
            default:
                color = theme_color;
        }
        if (status == setup.RingStatus) {
            button.setstatus(status);
            if (!button.getBlink().checkring) {
                button.getBlink().start();
            }
        } else {
            if (button.getBlink().checkring) {
                button.getBlink().stop();
            }
            button.setstatus(status);
        }
        button.setcolor1(color);
        button.setcolor2(color);
        button.repaint();
    }

    /* aggiorna lo stato di tutte le spie chiedendolo al manager */
    public void checkstatebutt() {
        if (trayp == null || trayp.getTrClientin() == null) {
            return;
        }
        for (int i = 0; i < listOlists.size(); i++) {
            CustomButton buttpanel = (CustomButton) ((JPanel) listOlists.get(i).get(1)).getComponent(0);
            if (buttpanel.getName() == null || buttpanel.getName().equals("")) {
                continue;
            }
            String stato = trayp.getTrClientin().statoblf(buttpanel.getName());
            if (stato != null) {
                setBlfStatus(buttpanel, Integer.valueOf(stato));
            }
        }
    }

    public void actionbuttsort() {
        new OrdinaBLF(this).actionbuttsort();
    }

    /* tasto attesa del popup: la chiamata resta selezionata per il trasferimento */
    public void actionPopHold(ActionEvent evt, popupNaos pop) {
        boolean selected = ((JToggleButton) evt.getSource()).isSelected();
        pop.setholdext(selected);
        JFLog.log("attesa " + pop.getchannel() + " " + selected);
    }

    /* parcheggio privato */
    public void actionPopPark(popupNaos pop) {
        new Thread(new PrivatePark(this, pop)).start();
    }

    /* parcheggio pubblico: tutti i client ricevono la variabile publicroom */
    public void actionPopParkPub(popupNaos pop) {
        AsteriskChannel ac = (AsteriskChannel) pop.mnaos.getmapchannel().get(pop.getchannel());
        if (ac == null) {
            return;
        }
        String room = extension + "-" + ac.getId();
        String contatto = pop.getlab1().getText() + "-" + pop.getlab3().getText();
        ac.setVariable("publicroom", "start" + "^" + contatto + "^" + room + "^" + pop.getchannel() + "^" + pop.gettipocanale() + "^" + pop.gettipoinout());
        if (pop.getactionbuttogle().isSelected()) {
            pop.setholdext(false);
        }
        new Thread(new RedirectChannel(this, pop.mnaos, pop.getchannel(), pop.getchannelme(), "from-conf-blf", room + "-pub", 1)).start();
    }

    /* nota della chiamata */
    public void actionPopPencil(popupNaos pop) {
        if (pop.getExtnota() == null) {
            new ExtNota(pop, this);
        }
        pop.getExtnota().setVisible(true);
    }

    /* registrazione della chiamata: REC_CHAN avvia o riprende, REC_CHAN_STOP mette in pausa */
    public void actionPopRec(popupNaos pop) {
        AsteriskChannel ac = (AsteriskChannel) pop.mnaos.getmapchannel().get(pop.getchannel());
        if (ac == null) {
            return;
        }
        if (pop.getRecButtToggle().isSelected()) {
            if (!pop.getrecmode()) {
                pop.setRecFile(ac.getId());
            }
            ac.setVariable("REC_CHAN", pop.getrecmode() + "^" + pop.getrecfile());
            pop.setRecMode(true);
        } else {
            ac.setVariable("REC_CHAN_STOP", pop.getrecfile());
        }
    }

    /* risposta in vivavoce sul telefono fisico */
    public void actionAnswer(popupPhone pop) {
        if (!pop.getanswered() && singleoperator) {
            new Thread(new CheckActivePop(pop.getmnaos(), pop)).start();
        }
        try {
            Socket s = new Socket(ipasterisk, PORTASERVER);
            List<Object> sendAction = new ArrayList<Object>();
            sendAction.add("actionphone");
            sendAction.add(extension);
            sendAction.add("SPEAKER");
            sendAction.add(userphone);
            sendAction.add(passphone);
            sendAction.add(typephone);
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.writeObject(sendAction);
            oos.close();
        } catch (IOException ex) {
            Logger.getLogger(SettingBLF.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /* carica dal server le impostazioni e le spie salvate per l'utente (vision.userchat, vision.blfchat) */
    public void getImpDb() {
        List<Object> sendblf = new ArrayList<Object>();
        sendblf.add("updateblf");
        sendblf.add(extension);
        sendblf.add(account);
        sendblf = sendToServer(sendblf);
        try {
            ((Socket) sendblf.get(sendblf.size() - 1)).close();
        } catch (Exception ex) {
        }
        String esito = (String) sendblf.get(0);
        if (!esito.startsWith("ok")) {
            JOptionPane.showMessageDialog(null, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
            return;
        }
        List<List<String>> blfname = (List<List<String>>) sendblf.get(1);
        List<Object> impgeneral = (List<Object>) sendblf.get(2);
        if (impgeneral != null && impgeneral.size() > 0) {
            ipasterisk = (String) impgeneral.get(0);
            portasterisk = (Integer) impgeneral.get(1);
            userman = (String) impgeneral.get(2);
            passman = (String) impgeneral.get(3);
            context = (String) impgeneral.get(4);
            prefix = (String) impgeneral.get(5);
            prefixfax = (String) impgeneral.get(6);
            voicemail = (String) impgeneral.get(7);
            pickup = (Boolean) impgeneral.get(8);
            accoutcode = (String) impgeneral.get(9);
            checktypephone = (Boolean) impgeneral.get(10);
            gestionevision = (Boolean) impgeneral.get(11);
            numerocolonne = (Integer) impgeneral.get(12);
            popup = (Boolean) impgeneral.get(13);
            popupmail = (Boolean) impgeneral.get(14);
            checkaudiomail = (Boolean) impgeneral.get(15);
            videocampanello = (Boolean) impgeneral.get(16);
            extapriporta = (String) impgeneral.get(17);
            publicpark = (Boolean) impgeneral.get(18);
            sortblf = (Boolean) impgeneral.get(19);
            chatsend = (Boolean) impgeneral.get(20);
            moncode = (Boolean) impgeneral.get(21);
            singleoperator = (Boolean) impgeneral.get(22);
            numblines = (Integer) impgeneral.get(23);
            blfsnumb = (Integer) impgeneral.get(24);
            position = (String) impgeneral.get(25);
            language = (String) impgeneral.get(26);
            internationalprefix = (String) impgeneral.get(27);
            RecMail = (Boolean) impgeneral.get(28);
            Vertical_Layout = "Verticale".equals(impgeneral.get(29));
            OrientamentoBlf = Vertical_Layout ? "Verticale" : "Orizzontale";
            lista_account = (String) impgeneral.get(30);
            try {
                String[] colors = ((String) impgeneral.get(31)).split(",");
                theme_color = new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
            } catch (Exception ex) {
            }
            tentfax = (Integer) impgeneral.get(32);
        }
        if (blfname != null && blfname.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < blfname.size(); i++) {
                sb.append(blfname.get(i).get(0)).append(",").append(blfname.get(i).get(1));
                if (i < blfname.size() - 1) {
                    sb.append("^");
                }
            }
            blfs = sb.toString();
            ext_lab = blfs.split("\\^");
            for (int i = 0; i < listOlists.size(); i++) {
                CustomButton buttpanel = (CustomButton) ((JPanel) listOlists.get(i).get(1)).getComponent(0);
                String label0 = "";
                String label1 = "";
                if (i < blfname.size()) {
                    label0 = blfname.get(i).get(0);
                    label1 = blfname.get(i).get(1);
                }
                buttpanel.setName(label0);
                ((JTextField) listOlists.get(i).get(2)).setText(label1);
                buttpanel.setText(label1.equals("") ? label0 : label1);
                buttpanel.setToolTipText(label0 + "-" + label1);
                if (trayp != null && trayp.getTrClientin() != null) {
                    trayp.getTrClientin().getblfnaos().getblf().getmap().put(label0, buttpanel);
                }
            }
        }
    }

    /* salva sul server le impostazioni e le spie dell'utente */
    public void insImpDb(JFrame frame) {
        if (!gestionevision) {
            return;
        }
        List<Object> sendChat = new ArrayList<Object>();
        sendChat.add("insimpostazioni_ast");
        sendChat.add(account);
        sendChat.add(ipasterisk);
        sendChat.add(portasterisk);
        sendChat.add(userman);
        sendChat.add(passman);
        sendChat.add(context);
        sendChat.add(prefix);
        sendChat.add(prefixfax);
        sendChat.add(voicemail);
        sendChat.add(pickup);
        sendChat.add(accoutcode);
        sendChat.add(checktypephone);
        sendChat.add(gestionevision);
        sendChat.add(singleoperator);
        sendChat.add(numblines);
        sendChat.add(blfsnumb);
        sendChat.add(moncode);
        sendChat.add(tentfax);
        if (!esitoOk(sendToServer(sendChat), frame)) {
            return;
        }
        setImpostazioniGenerali();

        List<Object> uplayout = new ArrayList<Object>();
        uplayout.add("updatelayout");
        uplayout.add(account);
        uplayout.add(Vertical_Layout ? "Verticale" : "Orizzontale");
        uplayout.add(numerocolonne);
        esitoOk(sendToServer(uplayout), frame);

        List<Object> rgb = new ArrayList<Object>();
        rgb.add("ins_rgb");
        rgb.add(account);
        rgb.add(theme_color.getRed() + "," + theme_color.getGreen() + "," + theme_color.getBlue());
        esitoOk(sendToServer(rgb), frame);

        List<List<String>> nameblf = new ArrayList<List<String>>();
        for (int i = 0; i < listOlists.size(); i++) {
            CustomButton buttpanel = (CustomButton) ((JPanel) listOlists.get(i).get(1)).getComponent(0);
            List<String> blford = new ArrayList<String>();
            blford.add(buttpanel.getName() == null ? "" : buttpanel.getName());
            blford.add(Integer.toString(i));
            blford.add(buttpanel.getText());
            nameblf.add(blford);
        }
        List<Object> sendblf = new ArrayList<Object>();
        sendblf.add("insblf");
        sendblf.add(extension);
        sendblf.add(account);
        sendblf.add(nameblf);
        esitoOk(sendToServer(sendblf), frame);
    }

    /* impostazioni generali (finestra SetBlf) nella riga dell'utente */
    public void setImpostazioniGenerali() {
        List<Object> sendChat = new ArrayList<Object>();
        sendChat.add("insimpostazioni");
        sendChat.add(account);
        sendChat.add(Vertical_Layout ? "Verticale" : "Orizzontale");
        sendChat.add(popup);
        sendChat.add(popupmail);
        sendChat.add(checkaudiomail);
        sendChat.add(videocampanello);
        sendChat.add(extapriporta);
        sendChat.add(publicpark);
        sendChat.add(sortblf);
        sendChat.add(chatsend);
        sendChat.add(position);
        sendChat.add(language);
        sendChat.add(internationalprefix);
        esitoOk(sendToServer(sendChat), null);
    }

    private boolean esitoOk(List<Object> risposta, Component parent) {
        Object socket = risposta.get(risposta.size() - 1);
        if (socket != null) {
            try {
                ((Socket) socket).close();
            } catch (IOException ex) {
            }
        }
        String esito = (String) risposta.get(0);
        if (esito.toLowerCase().startsWith("error")) {
            JOptionPane.showMessageDialog(parent, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
