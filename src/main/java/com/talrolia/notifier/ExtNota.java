package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.tmatesoft.sqljet.core.SqlJetException;

/**
 * Nota estesa di una chiamata: si scrive durante la chiamata; a chiamata chiusa
 * (MaNaos.hangchan imposta tipo, numero, contatto e orari) "Salva" la registra
 * nel registro chiamate insieme ai dati della chiamata.
 */
public class ExtNota extends JFrame {

    public DragPane dragpane;
    public JButton jButton2;
    public Date datastart;
    public Date dataend;
    private final JButton jButton1;
    private final JTextArea jTextArea1;
    private final SettingBLF settings;
    private String tipo;
    private String calleridnumber = "";
    private String nomecontatto = "";

    public ExtNota(Object popup, SettingBLF settings) {
        this.settings = settings;
        if (popup instanceof popupNaos) {
            ((popupNaos) popup).setExtNota(this);
        }
        setUndecorated(true);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage(setup.beelog);
        getContentPane().setLayout(new BorderLayout());
        dragpane = new DragPane();
        dragpane.setTesto("Nota");
        dragpane.setPreferredSize(new Dimension(300, 22));
        jTextArea1 = new JTextArea();
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jButton1 = new JButton("Chiudi");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        jButton2 = new JButton(setup.prefs.prefs.get("Save", "Salva"));
        jButton2.setEnabled(false);
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        JPanel pulsanti = new JPanel(new GridLayout(1, 2));
        pulsanti.add(jButton2);
        pulsanti.add(jButton1);
        getContentPane().add(dragpane, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTextArea1), BorderLayout.CENTER);
        getContentPane().add(pulsanti, BorderLayout.SOUTH);
        setSize(300, 200);
        setLocationRelativeTo(null);
    }

    public void settipo(String tipo) {
        this.tipo = tipo;
    }

    public void setcalleridnumber(String calleridnumber) {
        this.calleridnumber = calleridnumber;
    }

    public void setnomecontatto(String nomecontatto) {
        this.nomecontatto = nomecontatto;
    }


    private void jButton2ActionPerformed(ActionEvent evt) {
        final String nota = jTextArea1.getText();
        final String durata = durata();
        final DBReport dbrep = new DBReport(settings);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (settings.gestionevision) {
                    dbrep.inscdrserver(tipo.equals("in") ? "ricevuta" : "effettuata", settings.extension, settings.account,
                            calleridnumber, nomecontatto, durata, nota.replace("'", "\\'"), datastart, "", "");
                } else {
                    try {
                        dbrep.insertJet(tipo.equals("in") ? "risposte" : "effettuate", calleridnumber, nomecontatto, durata, nota, datastart);
                    } catch (SqlJetException ex) {
                        Logger.getLogger(ExtNota.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                JFLog.log("nota salvata " + calleridnumber);
            }
        }).start();
        dispose();
    }

    private String durata() {
        long diff = (dataend.getTime() - datastart.getTime()) / 1000;
        return String.format("%d:%02d:%02d", diff / 3600, (diff / 60) % 60, diff % 60);
    }
}
