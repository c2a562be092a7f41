package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Scelta del colore del tema (menu Colori / Default): salva il colore nelle impostazioni
 * e, con la gestione Vision, sul server (ins_rgb).
 */
public class ThemePanel extends JPanel {

    public JColorChooser jColorChooser1;
    private final JButton jButton1;
    private final SettingBLF settings;
    private final JFrame frame;

    public ThemePanel(SettingBLF settings, JFrame frame) {
        this.settings = settings;
        this.frame = frame;
        setLayout(new BorderLayout());
        jColorChooser1 = new JColorChooser(settings.theme_color);
        jButton1 = new JButton(settings.l.Save);
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                Salva();
            }
        });
        add(jColorChooser1, BorderLayout.CENTER);
        add(jButton1, BorderLayout.SOUTH);
    }

    public void Salva() {
        Color color = jColorChooser1.getColor();
        settings.theme_color = color;
        if (settings.gestionevision) {
            List<Object> sendrgb = new ArrayList<Object>();
            sendrgb.add("ins_rgb");
            sendrgb.add(settings.account);
            sendrgb.add(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
            sendrgb = settings.sendToServer(sendrgb);
            JFLog.log("esito ins_rgb " + sendrgb.get(0));
        }
        try {
            settings.SavePrefs();
        } catch (Exception ex) {
            Logger.getLogger(ThemePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        frame.dispose();
    }
}
