package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

/* impostazioni FeedX e registrazione dei reader (get_imp_feed, ins_imp_feed, ins_reader_feed) */
public class ImpJInternalFrame extends javax.swing.JInternalFrame {

    AdminFeed adminfeed;
    SettingBLF settings;

    public ImpJInternalFrame(AdminFeed adminfeed) {
        this.adminfeed = adminfeed;
        this.settings = adminfeed.trayp.settings;
        initComponents();
    }

    private void initComponents() {

        check_utenti_disable = new javax.swing.JCheckBox("Utenti disabilitati");
        button_salva = new javax.swing.JButton("SALVA");
        text_ip = new javax.swing.JTextField();
        text_mac = new javax.swing.JTextField();
        text_interno = new javax.swing.JTextField();
        button_reader = new javax.swing.JButton("AGGIUNGI READER");

        setTitle("IMPOSTAZIONI");
        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // sotto la barra dei bottoni di AdminFeed
        setLocation(0, 30);

        button_salva.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_salvaActionPerformed(evt);
            }
        });
        button_reader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button_readerActionPerformed(evt);
            }
        });

        getContentPane().setLayout(new MigLayout("", "[][grow,fill]", "[][][][][][]"));
        getContentPane().add(check_utenti_disable, "span, split 2");
        getContentPane().add(button_salva, "wrap");
        getContentPane().add(new javax.swing.JLabel("IP reader"));
        getContentPane().add(text_ip, "wrap");
        getContentPane().add(new javax.swing.JLabel("MAC reader"));
        getContentPane().add(text_mac, "wrap");
        getContentPane().add(new javax.swing.JLabel("Interno"));
        getContentPane().add(text_interno, "wrap");
        getContentPane().add(button_reader, "span, right");

        pack();
    }

    public void getImpostazioni() {
        List<Object> imp = new ArrayList<>();
        imp.add("get_imp_feed");
        imp = settings.sendToServer(imp);
        String esito = (String) imp.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        for (String[] riga : (List<String[]>) imp.get(1)) {
            check_utenti_disable.setSelected(riga[0].equals("1"));
        }
    }

    private void button_salvaActionPerformed(ActionEvent evt) {
        List<Object> imp = new ArrayList<>();
        imp.add("ins_imp_feed");
        imp.add(check_utenti_disable.isSelected());
        imp = settings.sendToServer(imp);
        String esito = (String) imp.get(0);
        if (esito.startsWith("error")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void button_readerActionPerformed(ActionEvent evt) {
        List<Object> reader = new ArrayList<>();
        reader.add("ins_reader_feed");
        reader.add(text_ip.getText().trim());
        reader.add(text_mac.getText().trim());
        reader.add(text_interno.getText().trim());
        reader = settings.sendToServer(reader);
        String esito = (String) reader.get(0);
        if (!esito.equals("ok")) {
            JOptionPane.showMessageDialog(this, esito, "Attenzione: ", JOptionPane.ERROR_MESSAGE);
            return;
        }
        text_ip.setText("");
        text_mac.setText("");
        text_interno.setText("");
    }

    javax.swing.JButton button_reader;
    javax.swing.JButton button_salva;
    javax.swing.JCheckBox check_utenti_disable;
    javax.swing.JTextField text_interno;
    javax.swing.JTextField text_ip;
    javax.swing.JTextField text_mac;
}
