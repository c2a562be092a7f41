package com.talrolia.notifier;

import com.talrolia.threads.DialThread;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Videocitofono: mostra la foto di chi ha suonato e permette di aprire la porta
 * chiamando l'interno apriporta (SetBlf).
 */
public class FrameCampanello extends JFrame {

    private final MaNaos mnaos;

    public FrameCampanello(byte[] foto, MaNaos mnaos) {
        this.mnaos = mnaos;
        setTitle("Campanello");
        setIconImage(setup.beelog);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JLabel immagine = new JLabel("", SwingConstants.CENTER);
        if (foto != null && foto.length > 0) {
            immagine.setIcon(new ImageIcon(foto));
        }
        JButton apri = new JButton("Apri porta");
        apri.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                apriPorta();
            }
        });
        JButton chiudi = new JButton("Chiudi");
        chiudi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel pulsanti = new JPanel();
        pulsanti.add(apri);
        pulsanti.add(chiudi);
        getContentPane().add(immagine, BorderLayout.CENTER);
        getContentPane().add(pulsanti, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void apriPorta() {
        String apriporta = mnaos.getTrayPop().settings.extapriporta;
        if (apriporta != null && !apriporta.isEmpty()) {
            new Thread(new DialThread(apriporta, mnaos, "SIP")).start();
        }
        dispose();
    }
}
