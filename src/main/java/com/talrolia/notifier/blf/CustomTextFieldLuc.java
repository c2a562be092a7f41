package com.talrolia.notifier.blf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Campo di testo trasparente, scritto in bianco, per la barra di ricerca
 * (mostra le cifre composte sopra lo stato).
 */
public class CustomTextFieldLuc extends JTextField {

    public CustomTextFieldLuc(String text) {
        super(text);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
        setForeground(Color.white);
        setCaretColor(Color.white);
        setFont(new Font("Source Code Pro", Font.BOLD, 11));
    }
}
