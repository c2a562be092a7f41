package com.talrolia.moduli;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.HangupChannel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Richiamata dalla lista "da richiamare" (DaRichiamare sul server): il telefono dell'operatore
 * squilla con la variabile uid = numero da richiamare; qui l'operatore vede il numero e
 * puo' rifiutare la richiamata chiudendo il canale.
 */
public class CallBackOperator extends JFrame {

    private final String channel;
    private final MaNaos mnaos;

    public CallBackOperator(String numero, String channel, MaNaos mnaos) {
        this.channel = channel;
        this.mnaos = mnaos;
        setTitle("Richiamata");
        setIconImage(setup.beelog);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JLabel jLabel1 = new JLabel("Da richiamare: " + numero, SwingConstants.CENTER);
        jLabel1.setFont(setup.font_sans_pro_bold);
        JButton jButton1 = new JButton("OK");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JButton jButton2 = new JButton("Rifiuta");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                new Thread(new HangupChannel(CallBackOperator.this.channel, CallBackOperator.this.mnaos)).start();
                dispose();
            }
        });
        JPanel pulsanti = new JPanel(new GridLayout(1, 2));
        pulsanti.add(jButton1);
        pulsanti.add(jButton2);
        getContentPane().add(jLabel1, BorderLayout.CENTER);
        getContentPane().add(pulsanti, BorderLayout.SOUTH);
        setSize(300, 110);
        setLocationRelativeTo(null);
    }

}
