package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/* schede FeedX: elenco con l'utente associato, inserimento ed eliminazione (get_schede_feed, ins_scheda_feed, del_card_feed) */
public class CardJInternalFrame extends javax.swing.JInternalFrame {

    AdminFeed adminfeed;
    SettingBLF settings;

    public CardJInternalFrame(AdminFeed adminfeed) {
        this.adminfeed = adminfeed;
        this.settings = adminfeed.trayp.settings;
        initComponents();
    }

    private void initComponents() {

        text_codice = new javax.swing.JTextField();
        button_inserisci = new javax.swing.JButton("INSERISCI");
        button_elimina = new javax.swing.JButton("ELIMINA");
        text_cerca = new javax.swing.JTextField();
        button_cerca = new javax.swing.JButton("CERCA");
        table_schede = new javax.swing.JTable();
        scroll_schede = new javax.swing.JScrollPane();

        setTitle("SCHEDE");
        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // sotto la barra dei bottoni di AdminFeed
        setLocation(0, 30);

        modello = new DefaultTableModel(new Object[0][], new Object[]{"CODICE", "UTENTE", "NOME", "COGNOME"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table_schede.setModel(modello);
        table_schede.getTableHeader().setReorderingAllowed(false);
        scroll_schede.setViewportView(table_schede);

        button_inserisci.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_inserisciActionPerformed(evt);
            }
        });
        button_elimina.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_eliminaActionPerformed(evt);
            }
        });
        button_cerca.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                riempiTabella();
            }
        });

        getContentPane().setLayout(new MigLayout("", "[][grow,fill][]", "[][][grow,fill][]"));
        getContentPane().add(new javax.swing.JLabel("Codice scheda"));
        getContentPane().add(text_codice);
        getContentPane().add(button_inserisci, "wrap");
        getContentPane().add(new javax.swing.JLabel("Cerca"));
        getContentPane().add(text_cerca);
        getContentPane().add(button_cerca, "wrap");
        getContentPane().add(scroll_schede, "span, grow, wrap");
        getContentPane().add(button_elimina, "span, right");

        pack();
    }

    public void riempiTabella() {
        List<Object> schede = new ArrayList<>();
        schede.add("get_schede_feed");
        schede.add(text_cerca.getText());
        schede = settings.sendToServer(schede);
        String esito = (String) schede.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        modello.setRowCount(0);
        for (String[] riga : (List<String[]>) schede.get(1)) {
            modello.addRow(new Object[]{riga[1], riga[2], riga[3], riga[4]});
        }
    }

    private void button_inserisciActionPerformed(ActionEvent evt) {
        List<Object> scheda = new ArrayList<>();
        scheda.add("ins_scheda_feed");
        scheda.add(text_codice.getText().trim());
        scheda = settings.sendToServer(scheda);
        String esito = (String) scheda.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        text_codice.setText("");
        riempiTabella();
    }

    private void button_eliminaActionPerformed(ActionEvent evt) {
        int row = table_schede.getSelectedRow();
        if (row < 0) {
            return;
        }
        String codice = (String) modello.getValueAt(row, 0);
        List<Object> elimina = new ArrayList<>();
        elimina.add("del_card_feed");
        elimina.add(codice);
        elimina = settings.sendToServer(elimina);
        String esito = (String) elimina.get(0);
        if (esito.equals("No")) {
            JOptionPane.showMessageDialog(this, "Scheda associata all'utente " + elimina.get(1), "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        riempiTabella();
    }

    private DefaultTableModel modello;
    javax.swing.JButton button_cerca;
    javax.swing.JButton button_elimina;
    javax.swing.JButton button_inserisci;
    private javax.swing.JScrollPane scroll_schede;
    javax.swing.JTable table_schede;
    javax.swing.JTextField text_cerca;
    javax.swing.JTextField text_codice;
}
