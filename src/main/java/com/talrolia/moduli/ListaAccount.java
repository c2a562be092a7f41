package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Elenco degli account Zimbra di cui notificare la posta (lista_account, id separati da ";"):
 * salvato nelle impostazioni e sul server (ins_id_lista).
 */
public class ListaAccount extends JFrame {

    private final SettingBLF settings;
    private final DefaultListModel<String> model;
    private final JList<String> jList1;
    private final JTextField jTextField1;

    public ListaAccount(SettingBLF settings) {
        this.settings = settings;
        setTitle(settings.l.List_account);
        setIconImage(setup.beelog);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        model = new DefaultListModel<String>();
        if (settings.lista_account != null) {
            for (String account : settings.lista_account.split(";")) {
                if (!account.trim().isEmpty()) {
                    model.addElement(account.trim());
                }
            }
        }
        jList1 = new JList<String>(model);
        jTextField1 = new JTextField();
        JButton jButton1 = new JButton("Aggiungi");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String account = jTextField1.getText().trim();
                if (!account.isEmpty() && !model.contains(account)) {
                    model.addElement(account);
                }
                jTextField1.setText("");
            }
        });
        JButton jButton2 = new JButton("Rimuovi");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                for (String account : jList1.getSelectedValuesList()) {
                    model.removeElement(account);
                }
            }
        });
        JButton jButton3 = new JButton(settings.l.Save);
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        JPanel panadd = new JPanel(new BorderLayout());
        panadd.add(jTextField1, BorderLayout.CENTER);
        panadd.add(jButton1, BorderLayout.EAST);
        JPanel pulsanti = new JPanel(new GridLayout(1, 2));
        pulsanti.add(jButton2);
        pulsanti.add(jButton3);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panadd, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jList1), BorderLayout.CENTER);
        getContentPane().add(pulsanti, BorderLayout.SOUTH);
        setSize(320, 300);
        setLocationRelativeTo(null);
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        StringBuilder lista = new StringBuilder();
        for (int i = 0; i < model.size(); i++) {
            if (i > 0) {
                lista.append(";");
            }
            lista.append(model.get(i));
        }
        settings.lista_account = lista.toString();
        List<Object> sendlista = new ArrayList<Object>();
        sendlista.add("ins_id_lista");
        sendlista.add(settings.account);
        sendlista.add(settings.lista_account);
        sendlista = settings.sendToServer(sendlista);
        String esito = String.valueOf(sendlista.get(0));
        if (esito.startsWith("error")) {
            JOptionPane.showMessageDialog(this, esito, esito, JOptionPane.ERROR_MESSAGE);
        }
        try {
            settings.SavePrefs();
        } catch (Exception ex) {
            Logger.getLogger(ListaAccount.class.getName()).log(Level.SEVERE, null, ex);
        }
        dispose();
    }
}
