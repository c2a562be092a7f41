package com.talrolia.notifier.blf;

import com.talrolia.threads.Clock;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * JToggleButton dei popup e delle chiamate in coda: tiene il canale in coda,
 * l'etichetta della posizione e l'orologio dell'attesa.
 */
public class CustomJTogleButton extends JToggleButton {

    private String codachannel;

    private JLabel poscoda;

    private Clock clock;

    public CustomJTogleButton(String text, Color color) {
        super(text);
        setBackground(color);
        setFocusPainted(false);
    }

    // return codachannel
    public String getcodachannel() {
        return codachannel;
    }

    // set codachannel
    public void setcodachannel(String codachannel) {
        this.codachannel = codachannel;
    }

    // set clock on ToggleButton Coda
    public void setclock(Clock clock) {
        this.clock = clock;
    }

    // return clock on ToggleButton Coda
    public Clock getclock() {
        return clock;
    }

    // set poscoda
    public void setposcoda(JLabel poscoda) {
        this.poscoda = poscoda;
    }

    // return poscoda
    public JLabel getposcoda() {
        return poscoda;
    }
}
