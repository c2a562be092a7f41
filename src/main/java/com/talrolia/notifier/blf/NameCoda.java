/*
 * Lets the user rename a queue button. A click opens a small centred window with the queue number
 * beside an editable field prefilled with the button's current text. Closing that window saves the
 * text in the preferences under the queue number and puts it on the button.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.setup;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NameCoda implements ActionListener {
    CustomButton buttcoda;

    public NameCoda(CustomButton buttcoda) {
        this.buttcoda = buttcoda;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        final int x = buttcoda.getX(), y = buttcoda.getY();
        final JFrame asscoda = new JFrame();
        asscoda.setLayout(new GridLayout(0, 2));
        asscoda.setSize(new Dimension(200, 60));
        asscoda.setResizable(false);
        asscoda.setLocationRelativeTo(null);
        asscoda.setVisible(true);
        final JLabel labcoda = new JLabel(buttcoda.getnumcoda());
        final JTextField textcoda = new JTextField(buttcoda.getText());
        asscoda.add(labcoda);
        asscoda.add(textcoda);
        // alla chiusura salvo il nome della coda nelle preferenze
        asscoda.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                // numcoda is the preference key, so each queue number keeps one name and a later
                // rename overwrites it; the button text changes only when the window closes, not
                // while typing.
                setup.prefs.prefs.put(buttcoda.getnumcoda(), textcoda.getText());
                buttcoda.setText(textcoda.getText());
            }
        });
    }

}
