package com.talrolia.notifier.blf;

import java.awt.Color;

/**
 * JToggleButton dei popup e delle chiamate in coda: CustomToggleButton
 * (canale in coda, etichetta della posizione, orologio dell'attesa)
 * con testo e colore di sfondo.
 */
public class CustomJTogleButton extends CustomToggleButton {

    public CustomJTogleButton(String text, Color color) {
        setText(text);
        setBackground(color);
        setFocusPainted(false);
    }
}
