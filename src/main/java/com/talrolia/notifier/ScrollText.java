package com.talrolia.notifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Testo che scorre da destra a sinistra dentro un pulsante (nome del contatto parcheggiato).
 */
public class ScrollText extends JPanel {

    private final String testo;
    private int posx;
    private final Timer timer;

    public ScrollText(String testo, int width, int height) {
        this.testo = testo;
        this.posx = width;
        setOpaque(false);
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
        setFont(new Font("Source Code Pro", Font.BOLD, 11));
        setForeground(Color.white);
        timer = new Timer(60, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int larghezza = getFontMetrics(getFont()).stringWidth(ScrollText.this.testo);
                posx--;
                if (posx < -larghezza) {
                    posx = getWidth();
                }
                repaint();
            }
        });
        timer.start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(getForeground());
        g.setFont(getFont());
        int y = (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
        g.drawString(testo, posx, y);
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
