package com.talrolia.notifier;

import com.hermes.soap.GetListidfold;
import com.hermes.soap.GetTokenAcc;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.xml.soap.SOAPBody;

import net.miginfocom.swing.MigLayout;

/**
 * Finestra della rubrica Zimbra: inserimento di un nuovo contatto (ContactRequest)
 * o modifica di uno esistente (ModifyContactRequest, modo "aggiornamento").
 * Il thread (run) carica le cartelle dei contatti per la scelta della rubrica.
 */
public class InsRubrica extends JFrame implements Runnable {

    private final PopSearch popsearch;
    private final SettingBLF settings;
    private final String destination;
    // righe telefono: [campo, tipo]; righe email: [campo]; righe altro: [nome, valore]
    private final List<List<Object>> listOlisttel = new ArrayList<List<Object>>();
    private final List<List<Object>> listOlistmail = new ArrayList<List<Object>>();
    private final List<List<Object>> listOlistother = new ArrayList<List<Object>>();
    // numero -> tipo, per i numeri del contatto in modifica
    private final Map<String, String> mapcont = new HashMap<String, String>();
    // id cartella -> nome mostrato nella combo
    private final Map<String, String> mapfolder = new HashMap<String, String>();
    private String modo = "inserimento";
    private String idcontact = "";
    private String folderidagg;
    public boolean fromcdr = false;

    public InsRubrica(PopSearch popsearch, SettingBLF settings) {
        this.popsearch = popsearch;
        this.settings = settings;
        this.destination = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra + "/service/soap";
        initComponents();
    }

    private void initComponents() {
        jLabel8 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jTextField3 = new JTextField();
        jTextField4 = new JTextField();
        jTextField6 = new JTextField();
        jTextField7 = new JTextField();
        jTextField8 = new JTextField();
        jTextField9 = new JTextField();
        jTextField10 = new JTextField();
        jTextField11 = new JTextField();
        jTextField12 = new JTextField();
        jTextArea1 = new JTextArea(3, 20);
        jComboBox1 = new JComboBox<String>(new String[]{"Cognome, Nome", "Nome, Cognome", "Società",
            "Cognome, Nome (Società)", "Nome, Cognome (Società)", "Società (Cognome, Nome)", "Società (Nome, Cognome)"});
        jComboBox6 = new JComboBox<String>();
        jButton1 = new JButton();
        jButton10 = new JButton();
        jLabel9 = new JLabel();
        paneltel = new JPanel(new MigLayout("insets 0, wrap 2", "[grow,fill][]"));
        panelmail = new JPanel(new MigLayout("insets 0, wrap 1", "[grow,fill]"));
        panelother = new JPanel(new MigLayout("insets 0, wrap 2", "[grow,fill][grow,fill]"));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rubrica");
        setUndecorated(true);
        setType(Type.UTILITY);

        JPanel panel = new JPanel(new MigLayout("wrap 3", "[][grow,fill][]"));
        panel.setBackground(settings.theme_color);

        jLabel8.setForeground(Color.white);
        panel.add(jLabel8, "span 3");

        panel.add(label("Nome"));
        panel.add(jTextField1, "span 2");
        panel.add(label("Cognome"));
        panel.add(jTextField2, "span 2");
        panel.add(label("Posizione"));
        panel.add(jTextField3, "span 2");
        panel.add(label("Società"));
        panel.add(jTextField4, "span 2");
        panel.add(label("Salva come"));
        panel.add(jComboBox1, "span 2");
        panel.add(label("Rubrica"));
        panel.add(jComboBox6, "span 2");

        // prima riga telefono: jTextField6
        addlinetel(jTextField6);
        panel.add(label("Telefono"));
        panel.add(paneltel);
        panel.add(plus(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addlinetel();
            }
        }));

        addlinemail();
        panel.add(label("Email"));
        panel.add(panelmail);
        panel.add(plus(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addlinemail();
            }
        }));

        placeholder(jTextField7, "Via");
        placeholder(jTextField10, "CAP");
        placeholder(jTextField8, "Città");
        placeholder(jTextField9, "Provincia");
        placeholder(jTextField11, "Stato");
        placeholder(jTextField12, "URL");
        panel.add(label("Indirizzo"));
        panel.add(jTextField7, "span 2");
        panel.add(label(""));
        panel.add(jTextField10, "span 2, split 2, width 60!");
        panel.add(jTextField8, "growx");
        panel.add(label(""));
        panel.add(jTextField9, "span 2, split 2, width 100!");
        panel.add(jTextField11, "growx");
        panel.add(label("URL"));
        panel.add(jTextField12, "span 2");

        addlinealtro();
        panel.add(label("Altro"));
        panel.add(panelother);
        panel.add(plus(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addlinealtro();
            }
        }));

        panel.add(label("Note"));
        panel.add(new JScrollPane(jTextArea1), "span 2");

        jLabel9.setForeground(Color.white);
        panel.add(jLabel9, "span 3");

        jButton1.setText(settings.l.Save);
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton10.setText("Nuovo");
        jButton10.setVisible(false);
        jButton10.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });
        panel.add(jButton1, "span 3, split 2, right");
        panel.add(jButton10);

        setContentPane(new JScrollPane(panel));
        pack();
    }

    private JLabel label(String testo) {
        JLabel lab = new JLabel(testo);
        lab.setForeground(Color.white);
        return lab;
    }

    private JButton plus(ActionListener action) {
        JButton butt = new JButton(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/plus_15.png")));
        butt.addActionListener(action);
        return butt;
    }

    // testo d'aiuto nel campo vuoto: sparisce quando si scrive
    private void placeholder(final JTextField field, final String testo) {
        field.setText(testo);
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (field.getText().equals(testo)) {
                    field.setText("");
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (field.getText().equals("")) {
                    field.setText(testo);
                }
            }
        });
    }

    private List<Object> addlinetel(JTextField field) {
        JComboBox<String> tipo = new JComboBox<String>(new String[]{"Telefono", "Telefono Ufficio", "Telefono Casa", "Cellulare", "Fax"});
        placeholder(field, "Telefono");
        List<Object> riga = new ArrayList<Object>();
        riga.add(field);
        riga.add(tipo);
        listOlisttel.add(riga);
        paneltel.add(field);
        paneltel.add(tipo);
        paneltel.revalidate();
        return riga;
    }

    public List<Object> addlinetel() {
        return addlinetel(new JTextField());
    }

    public JTextField addlinemail() {
        JTextField field = new JTextField();
        placeholder(field, "Indirizzo email");
        List<Object> riga = new ArrayList<Object>();
        riga.add(field);
        listOlistmail.add(riga);
        panelmail.add(field);
        panelmail.revalidate();
        return field;
    }

    public List<Object> addlinealtro() {
        JTextField nome = new JTextField();
        JTextField valore = new JTextField();
        List<Object> riga = new ArrayList<Object>();
        riga.add(nome);
        riga.add(valore);
        listOlistother.add(riga);
        panelother.add(nome);
        panelother.add(valore);
        panelother.revalidate();
        return riga;
    }

    /**
     * Carica la rubrica personale (7) e le cartelle dei contatti condivise ("id^proprietario").
     */
    @Override
    public void run() {
        String token = new GetTokenAcc().risultato(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
        if (token == null || token.equals("soap:Server") || token.equals("soap:Client")) {
            JFLog.log("rubrica: account zimbra non valido");
            return;
        }
        final List<String> cartelle = new GetListidfold(destination, "contact").getidFold(token);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                mapfolder.put("7", "Personale");
                jComboBox6.addItem("Personale");
                for (String cartella : cartelle) {
                    String[] idfolder = cartella.split("\\^");
                    if (!mapfolder.containsValue(idfolder[1])) {
                        mapfolder.put(idfolder[0], idfolder[1]);
                        jComboBox6.addItem(idfolder[1]);
                    }
                }
                if (folderidagg != null && mapfolder.get(folderidagg) != null) {
                    jComboBox6.setSelectedItem(mapfolder.get(folderidagg));
                }
            }
        });
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        List<Object> telefono = new ArrayList<Object>();
        // posizione nella lista: 0 workPhone, 1 mobilePhone, 2 workFax, 3 homePhone, 4 otherPhone
        List<String> tipi = java.util.Arrays.asList("Telefono Ufficio", "Cellulare", "Fax", "Telefono Casa", "Telefono");
        for (int i = 0; i < tipi.size(); i++) {
            telefono.add(new ArrayList<String>());
        }
        for (List<Object> riga : listOlisttel) {
            String numero = ((JTextField) riga.get(0)).getText().trim();
            if (!numero.equals("") && !numero.equals("Telefono")) {
                int pos = tipi.indexOf((String) ((JComboBox) riga.get(1)).getSelectedItem());
                ((List<String>) telefono.get(pos)).add(numero);
            }
        }
        List<String> email = new ArrayList<String>();
        for (List<Object> riga : listOlistmail) {
            String mail = ((JTextField) riga.get(0)).getText().trim();
            if (!mail.equals("") && !mail.equals("Indirizzo email")) {
                email.add(mail);
            }
        }
        ArrayList<List<String>> altro = new ArrayList<List<String>>();
        for (List<Object> riga : listOlistother) {
            String nome = ((JTextField) riga.get(0)).getText().trim();
            String valore = ((JTextField) riga.get(1)).getText().trim();
            if (!nome.equals("") && !valore.equals("")) {
                List<String> campo = new ArrayList<String>();
                campo.add(nome);
                campo.add(valore);
                altro.add(campo);
            }
        }
        String fullname = (jTextField1.getText() + " " + jTextField2.getText()).trim();
        String fileas = Integer.toString(jComboBox1.getSelectedIndex() + 1);
        String token = new GetTokenAcc().risultato(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
        SOAPBody risposta;
        if (modo.equals("aggiornamento")) {
            risposta = new ModifyContactRequest(idcontact, destination, folderidagg, jTextField1.getText(), jTextField2.getText(),
                    telefono, email, jTextField8.getText(), jTextField7.getText(), jTextField10.getText(), jTextField9.getText(),
                    jTextField12.getText(), jTextArea1.getText(), jTextField3.getText(), jTextField4.getText(), altro, fullname, fileas).getResp(token);
        } else {
            risposta = new ContactRequest(destination, getFolderid(), jTextField1.getText(), jTextField2.getText(),
                    telefono, email, jTextField8.getText(), jTextField7.getText(), jTextField10.getText(), jTextField9.getText(),
                    jTextField12.getText(), jTextArea1.getText(), jTextField3.getText(), jTextField4.getText(), altro, fullname, fileas).getResp(token);
        }
        if (risposta == null || risposta.hasFault()) {
            jLabel9.setText("Errore: contatto non salvato");
            return;
        }
        jLabel9.setText("");
        setVisible(false);
        if (fromcdr) {
            popsearch.getframereports().setVisible(true);
        }
    }

    // id della cartella scelta; la rubrica personale di Zimbra (7) se non ci sono cartelle
    private String getFolderid() {
        for (Map.Entry<String, String> cartella : mapfolder.entrySet()) {
            if (cartella.getValue().equals(jComboBox6.getSelectedItem())) {
                return cartella.getKey();
            }
        }
        return "7";
    }

    private void jButton10ActionPerformed(ActionEvent evt) {
        popsearch.setNewRubrica(this);
    }

    public List<List<Object>> getlistOlisttel() {
        return listOlisttel;
    }

    public List<List<Object>> getlistOlistmail() {
        return listOlistmail;
    }

    public List<List<Object>> getlistOlistother() {
        return listOlistother;
    }

    public Map<String, String> getmapcont() {
        return mapcont;
    }

    public Map<String, String> getmapfolder() {
        return mapfolder;
    }

    public void setFolderidagg(String folderidagg) {
        this.folderidagg = folderidagg;
    }

    public void setidcontact(String idcontact) {
        this.idcontact = idcontact;
    }

    public void setmodo(String modo) {
        this.modo = modo;
    }

    private JButton jButton1;
    public JButton jButton10;
    public JComboBox<String> jComboBox1;
    public JComboBox<String> jComboBox6;
    public JLabel jLabel8;
    private JLabel jLabel9;
    public JTextArea jTextArea1;
    public JTextField jTextField1;
    public JTextField jTextField10;
    public JTextField jTextField11;
    public JTextField jTextField12;
    public JTextField jTextField2;
    public JTextField jTextField3;
    public JTextField jTextField4;
    public JTextField jTextField6;
    public JTextField jTextField7;
    public JTextField jTextField8;
    public JTextField jTextField9;
    private JPanel paneltel;
    private JPanel panelmail;
    private JPanel panelother;
}
