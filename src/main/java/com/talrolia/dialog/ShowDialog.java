package com.talrolia.dialog;

import com.talrolia.notifier.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Finestra di avvio del client, chiusa da sola dopo qualche secondo.
 */
public class ShowDialog extends JWindow {

    public ShowDialog() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(new Color(39, 42, 63));
        JLabel logo = new JLabel("Vision BLFs", SwingConstants.CENTER);
        if (setup.beevision != null) {
            logo.setIcon(new ImageIcon(setup.beevision));
        }
        logo.setFont(new Font("Source Sans Pro", Font.BOLD, 16));
        logo.setForeground(new Color(51, 204, 0));
        JLabel caricamento = new JLabel("Avvio in corso ...", SwingConstants.CENTER);
        caricamento.setForeground(new Color(204, 204, 204));
        getContentPane().add(logo, BorderLayout.CENTER);
        getContentPane().add(caricamento, BorderLayout.SOUTH);
        setSize(300, 120);
        setLocationRelativeTo(null);
        setVisible(true);
        Timer timer = new Timer(4000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
}
