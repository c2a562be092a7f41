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
 * Indirizzo del CRM (vtiger) aperto dal pulsante CRM dei popup (OpenUrlCrm).
 */
public class CrmImp extends JFrame {

    private final SettingBLF settings;
    private final JTextField jTextField1;
    private final JButton jButton1;
    private final JButton jButton2;

    public CrmImp(SettingBLF settings) {
        this.settings = settings;
        setTitle("CRM");
        setIconImage(setup.beelog);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridLayout(0, 2, 5, 5));
        jTextField1 = new JTextField(settings.crm_conn);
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
        add(new JLabel("Indirizzo CRM (http://...):"));
        add(jTextField1);
        add(jButton1);
        add(jButton2);
        setSize(450, 100);
        setLocationRelativeTo(null);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        settings.crm_conn = jTextField1.getText().trim();
        try {
            settings.SavePrefs();
        } catch (Exception ex) {
            Logger.getLogger(CrmImp.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (settings.gestionevision) {
            settings.insImpDb(this);
        }
        dispose();
    }
}
