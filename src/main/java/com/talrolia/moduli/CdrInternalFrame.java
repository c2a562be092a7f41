package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

/* dettaglio chiamate FeedX per data, di tutti o di un utente (get_cdr_feed, get_rep_utente_feed) */
public class CdrInternalFrame extends javax.swing.JInternalFrame {

    AdminFeed adminfeed;
    SettingBLF settings;

    public CdrInternalFrame(AdminFeed adminfeed) {
        this.adminfeed = adminfeed;
        this.settings = adminfeed.trayp.settings;
        initComponents();
    }

    private void initComponents() {

        date_da = new JXDatePicker();
        date_a = new JXDatePicker();
        text_utente = new javax.swing.JTextField();
        button_cerca = new javax.swing.JButton("CERCA");
        table_cdr = new javax.swing.JTable();
        scroll_cdr = new javax.swing.JScrollPane();

        setTitle("CDR");
        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // sotto la barra dei bottoni di AdminFeed
        setLocation(0, 30);

        modello = new DefaultTableModel(new Object[0][], adminfeed.getColumns().toArray()) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 8;
            }
        };
        table_cdr.setModel(modello);
        table_cdr.getTableHeader().setReorderingAllowed(false);
        new AddButtonTable(table_cdr, settings, 8);
        scroll_cdr.setViewportView(table_cdr);

        button_cerca.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_cercaActionPerformed(evt);
            }
        });

        getContentPane().setLayout(new MigLayout("", "[][grow,fill][][grow,fill][][grow,fill][]", "[][grow,fill]"));
        getContentPane().add(new javax.swing.JLabel("Da"));
        getContentPane().add(date_da);
        getContentPane().add(new javax.swing.JLabel("A"));
        getContentPane().add(date_a);
        getContentPane().add(new javax.swing.JLabel("Utente"));
        getContentPane().add(text_utente);
        getContentPane().add(button_cerca, "wrap");
        getContentPane().add(scroll_cdr, "span, grow");

        pack();
    }

    private void button_cercaActionPerformed(ActionEvent evt) {
        String[] da_a = adminfeed.checkdate(date_da, date_a);
        if (da_a[0] == null) {
            return;
        }
        List<Object> cdr = new ArrayList<>();
        if (text_utente.getText().trim().equals("")) {
            cdr.add("get_cdr_feed");
            cdr.add(da_a[0]);
            cdr.add(da_a[1]);
        } else {
            cdr.add("get_rep_utente_feed");
            cdr.add(da_a[0]);
            cdr.add(da_a[1]);
            cdr.add(text_utente.getText().trim());
        }
        cdr = settings.sendToServer(cdr);
        String esito = (String) cdr.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        modello.setRowCount(0);
        for (String[] riga : (List<String[]>) cdr.get(1)) {
            modello.addRow(riga);
        }
    }

    private DefaultTableModel modello;
    javax.swing.JButton button_cerca;
    JXDatePicker date_a;
    JXDatePicker date_da;
    private javax.swing.JScrollPane scroll_cdr;
    javax.swing.JTable table_cdr;
    javax.swing.JTextField text_utente;
}
