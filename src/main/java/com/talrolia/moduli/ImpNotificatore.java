package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Impostazioni del notificatore Pegaso (host, porta, codice, separatore) usate per
 * cercare il nome del chiamante (Sock_GetContact).
 */
public class ImpNotificatore extends JFrame {

    private final SettingBLF settings;
    private final JTextField jTextField1;
    private final JTextField jTextField2;
    private final JTextField jTextField3;
    private final JTextField jTextField4;
    private final JButton jButton1;
    private final JButton jButton2;

    public ImpNotificatore(SettingBLF settings) {
        this.settings = settings;
        setTitle(settings.l.SettingsNotificatore);
        setIconImage(setup.beelog);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridLayout(0, 2, 5, 5));
        jTextField1 = new JTextField(settings.Host_Notificatore);
        jTextField2 = new JTextField(Integer.toString(settings.Porta_Notificatore));
        jTextField3 = new JTextField(settings.Codice_Notificatore);
        jTextField4 = new JTextField(settings.Limiter_Notificatore);
        jButton1 = new JButton(settings.l.Save);
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton2 = new JButton("Annulla");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        add(new JLabel("Host:"));
        add(jTextField1);
        add(new JLabel("Porta:"));
        add(jTextField2);
        add(new JLabel("Codice:"));
        add(jTextField3);
        add(new JLabel("Separatore:"));
        add(jTextField4);
        add(jButton1);
        add(jButton2);
        setSize(350, 170);
        setLocationRelativeTo(null);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        settings.Host_Notificatore = jTextField1.getText().trim();
        settings.Porta_Notificatore = Integer.parseInt(jTextField2.getText().trim());
        settings.Codice_Notificatore = jTextField3.getText();
        settings.Limiter_Notificatore = jTextField4.getText();
        try {
            settings.SavePrefs();
        } catch (Exception ex) {
            Logger.getLogger(ImpNotificatore.class.getName()).log(Level.SEVERE, null, ex);
        }
        dispose();
    }
}
