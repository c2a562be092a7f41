package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javaforce.JFLog;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/* utenti FeedX: ricerca, inserimento/modifica ed eliminazione (ins_utente_feed, get_utenti_feed, del_utente_feed) */
public class UtenteJInternalFrame extends javax.swing.JInternalFrame {

    AdminFeed adminfeed;
    SettingBLF settings;
    public Map<String, Integer> mapcodici;
    private List<String[]> utenti;

    public UtenteJInternalFrame(AdminFeed adminfeed) {
        this.adminfeed = adminfeed;
        this.settings = adminfeed.trayp.settings;
        mapcodici = new HashMap<>();
        utenti = new ArrayList<>();
        initComponents();
    }

    private void initComponents() {

        text_nome = new javax.swing.JTextField();
        text_cognome = new javax.swing.JTextField();
        text_utente = new javax.swing.JTextField();
        text_minuti = new javax.swing.JTextField("0");
        text_timeout = new javax.swing.JTextField("0");
        check_interni = new javax.swing.JCheckBox("Interni");
        check_nazionali = new javax.swing.JCheckBox("Nazionali");
        check_internazionali = new javax.swing.JCheckBox("Internazionali");
        check_mobile = new javax.swing.JCheckBox("Mobile");
        check_emergenze = new javax.swing.JCheckBox("Emergenze");
        check_speciali = new javax.swing.JCheckBox("Speciali");
        check_tutto = new javax.swing.JCheckBox("Tutto");
        text_altro = new javax.swing.JTextField();
        combo_card = new javax.swing.JComboBox<>();
        check_disabilitato = new javax.swing.JCheckBox("Disabilitato");
        button_salva = new javax.swing.JButton("SALVA");
        button_nuovo = new javax.swing.JButton("NUOVO");
        button_elimina = new javax.swing.JButton("ELIMINA");
        text_cerca = new javax.swing.JTextField();
        check_cerca_disabilitati = new javax.swing.JCheckBox("Anche disabilitati");
        button_cerca = new javax.swing.JButton("CERCA");
        table_utenti = new javax.swing.JTable();
        scroll_utenti = new javax.swing.JScrollPane();

        setTitle("UTENTI");
        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // sotto la barra dei bottoni di AdminFeed
        setLocation(0, 30);

        modello = new DefaultTableModel(new Object[0][], new Object[]{"NOME", "COGNOME", "UTENTE", "MINUTI", "SEC. CONV.", "RESIDUO", "SCHEDA", "DISABILITATO"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table_utenti.setModel(modello);
        table_utenti.getTableHeader().setReorderingAllowed(false);
        table_utenti.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                table_utentiMouseClicked(evt);
            }
        });
        scroll_utenti.setViewportView(table_utenti);

        button_salva.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_salvaActionPerformed(evt);
            }
        });
        button_nuovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_nuovoActionPerformed(evt);
            }
        });
        button_elimina.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_eliminaActionPerformed(evt);
            }
        });
        button_cerca.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cercaUtenti();
            }
        });

        getContentPane().setLayout(new MigLayout("", "[][grow,fill][][grow,fill]", "[][][][][][][][grow,fill]"));
        getContentPane().add(new javax.swing.JLabel("Nome"));
        getContentPane().add(text_nome);
        getContentPane().add(new javax.swing.JLabel("Cognome"));
        getContentPane().add(text_cognome, "wrap");
        getContentPane().add(new javax.swing.JLabel("Utente"));
        getContentPane().add(text_utente);
        getContentPane().add(new javax.swing.JLabel("Scheda"));
        getContentPane().add(combo_card, "wrap");
        getContentPane().add(new javax.swing.JLabel("Minuti assegnati"));
        getContentPane().add(text_minuti);
        getContentPane().add(new javax.swing.JLabel("Timeout (sec.)"));
        getContentPane().add(text_timeout, "wrap");
        getContentPane().add(new javax.swing.JLabel("Abilitazioni"));
        getContentPane().add(check_interni, "span, split 7");
        getContentPane().add(check_nazionali);
        getContentPane().add(check_internazionali);
        getContentPane().add(check_mobile);
        getContentPane().add(check_emergenze);
        getContentPane().add(check_speciali);
        getContentPane().add(check_tutto, "wrap");
        getContentPane().add(new javax.swing.JLabel("Altro"));
        getContentPane().add(text_altro);
        getContentPane().add(check_disabilitato, "span 2, wrap");
        getContentPane().add(button_nuovo, "span, split 3, right");
        getContentPane().add(button_elimina);
        getContentPane().add(button_salva, "wrap");
        getContentPane().add(new javax.swing.JLabel("Cerca"));
        getContentPane().add(text_cerca, "span 2, growx");
        getContentPane().add(check_cerca_disabilitati, "split 2");
        getContentPane().add(button_cerca, "wrap");
        getContentPane().add(scroll_utenti, "span, grow");

        pack();
    }

    /* schede libere da associare all'utente */
    public void riempiSchede() {
        List<Object> schede = new ArrayList<>();
        schede.add("get_schede_free");
        schede = settings.sendToServer(schede);
        String esito = (String) schede.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        mapcodici = (Map<String, Integer>) schede.get(1);
        combo_card.removeAllItems();
        for (String codice : mapcodici.keySet()) {
            combo_card.addItem(codice);
        }
    }

    public void cercaUtenti() {
        List<Object> cerca = new ArrayList<>();
        cerca.add("get_utenti_feed");
        cerca.add(text_cerca.getText());
        cerca.add(check_cerca_disabilitati.isSelected());
        cerca = settings.sendToServer(cerca);
        String esito = (String) cerca.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        utenti = (List<String[]>) cerca.get(1);
        modello.setRowCount(0);
        for (String[] riga : utenti) {
            modello.addRow(new Object[]{riga[2], riga[3], riga[4], riga[5], riga[6], riga[7], riga[17], riga[18]});
        }
    }

    private void table_utentiMouseClicked(MouseEvent evt) {
        int row = table_utenti.getSelectedRow();
        if (row < 0) {
            return;
        }
        String[] riga = utenti.get(row);
        text_nome.setText(riga[2]);
        text_cognome.setText(riga[3]);
        text_utente.setText(riga[4]);
        text_minuti.setText(riga[5]);
        text_timeout.setText(riga[16]);
        check_interni.setSelected(riga[8].equals("1"));
        check_nazionali.setSelected(riga[9].equals("1"));
        check_internazionali.setSelected(riga[10].equals("1"));
        check_mobile.setSelected(riga[11].equals("1"));
        check_emergenze.setSelected(riga[12].equals("1"));
        check_speciali.setSelected(riga[13].equals("1"));
        text_altro.setText(riga[14]);
        check_tutto.setSelected(riga[15].equals("1"));
        check_disabilitato.setSelected(riga[18].equals("1"));
        // la scheda dell'utente non e' tra quelle libere: la aggiungo
        if (!mapcodici.containsKey(riga[17])) {
            combo_card.addItem(riga[17]);
            mapcodici.put(riga[17], Integer.parseInt(riga[1]));
        }
        combo_card.setSelectedItem(riga[17]);
    }

    private void button_salvaActionPerformed(ActionEvent evt) {
        Object scheda = combo_card.getSelectedItem();
        if (scheda == null && !check_disabilitato.isSelected()) {
            JOptionPane.showMessageDialog(this, "Selezionare una scheda", "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int id_scheda = scheda == null ? 1 : mapcodici.get(scheda.toString());
        List<Object> utente = new ArrayList<>();
        utente.add("ins_utente_feed");
        utente.add(text_nome.getText());
        utente.add(text_cognome.getText());
        utente.add(text_utente.getText());
        utente.add(Integer.parseInt(text_minuti.getText().trim()) * 60);
        utente.add(Integer.parseInt(text_timeout.getText().trim()));
        utente.add(check_interni.isSelected());
        utente.add(check_nazionali.isSelected());
        utente.add(check_internazionali.isSelected());
        utente.add(check_mobile.isSelected());
        utente.add(check_emergenze.isSelected());
        utente.add(check_speciali.isSelected());
        utente.add(text_altro.getText());
        utente.add(check_tutto.isSelected());
        utente.add(id_scheda);
        utente.add(check_disabilitato.isSelected());
        utente = settings.sendToServer(utente);
        String esito = (String) utente.get(0);
        JFLog.log("salvo utente feed " + esito);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        adminfeed.setNewFrame();
        cercaUtenti();
    }

    private void button_nuovoActionPerformed(ActionEvent evt) {
        text_nome.setText("");
        text_cognome.setText("");
        text_utente.setText("");
        text_minuti.setText("0");
        text_timeout.setText("0");
        text_altro.setText("");
        check_interni.setSelected(false);
        check_nazionali.setSelected(false);
        check_internazionali.setSelected(false);
        check_mobile.setSelected(false);
        check_emergenze.setSelected(false);
        check_speciali.setSelected(false);
        check_tutto.setSelected(false);
        check_disabilitato.setSelected(false);
        riempiSchede();
    }

    private void button_eliminaActionPerformed(ActionEvent evt) {
        List<Object> elimina = new ArrayList<>();
        elimina.add("del_utente_feed");
        elimina.add(text_utente.getText());
        elimina = settings.sendToServer(elimina);
        String esito = (String) elimina.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        button_nuovoActionPerformed(null);
        cercaUtenti();
    }

    private DefaultTableModel modello;
    javax.swing.JButton button_cerca;
    javax.swing.JButton button_elimina;
    javax.swing.JButton button_nuovo;
    javax.swing.JButton button_salva;
    javax.swing.JCheckBox check_cerca_disabilitati;
    javax.swing.JCheckBox check_disabilitato;
    javax.swing.JCheckBox check_emergenze;
    javax.swing.JCheckBox check_internazionali;
    javax.swing.JCheckBox check_interni;
    javax.swing.JCheckBox check_mobile;
    javax.swing.JCheckBox check_nazionali;
    javax.swing.JCheckBox check_speciali;
    javax.swing.JCheckBox check_tutto;
    public javax.swing.JComboBox<String> combo_card;
    private javax.swing.JScrollPane scroll_utenti;
    javax.swing.JTable table_utenti;
    javax.swing.JTextField text_altro;
    javax.swing.JTextField text_cerca;
    javax.swing.JTextField text_cognome;
    javax.swing.JTextField text_minuti;
    javax.swing.JTextField text_nome;
    javax.swing.JTextField text_timeout;
    javax.swing.JTextField text_utente;
}
