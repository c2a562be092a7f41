package com.talrolia.notifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Barra del titolo delle finestre senza bordi (ExtNota): mostra un testo e trascina la finestra.
 */
public class DragPane extends JPanel {

    private final JLabel testo;
    private Point inizio;

    public DragPane() {
        setLayout(new BorderLayout());
        setBackground(new Color(39, 42, 63));
        testo = new JLabel(" ");
        testo.setForeground(setup.color_204);
        testo.setFont(setup.font_code_pro_12);
        add(testo, BorderLayout.CENTER);
        MouseAdapter trascina = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                inizio = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Window finestra = SwingUtilities.getWindowAncestor(DragPane.this);
                if (finestra != null && inizio != null) {
                    Point pos = finestra.getLocation();
                    finestra.setLocation(pos.x + e.getX() - inizio.x, pos.y + e.getY() - inizio.y);
                }
            }
        };
        addMouseListener(trascina);
        addMouseMotionListener(trascina);
    }

    public void setTesto(String testo) {
        this.testo.setText(testo);
    }

}
