package com.talrolia.moduli;

import com.talrolia.notifier.setup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Avviso del limite di sessioni della licenza superato (modalita' start): chiudendolo
 * il client termina.
 */
public class Max_sessions extends JFrame {

    public Max_sessions() {
        setTitle("Sessioni");
        setIconImage(setup.beelog);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        getContentPane().setLayout(new BorderLayout());
        JLabel jLabel1 = new JLabel("Numero massimo di sessioni raggiunto!", SwingConstants.CENTER);
        JButton jButton1 = new JButton("OK");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });
        getContentPane().add(jLabel1, BorderLayout.CENTER);
        getContentPane().add(jButton1, BorderLayout.SOUTH);
        setSize(320, 110);
        setLocationRelativeTo(null);
    }
}
