package com.talrolia.notifier.blf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Pannello con lo sfondo sfumato dal primo colore (in alto) al secondo (in basso),
 * come i CustomButton; il titolo, se c'e', e' scritto in alto a sinistra.
 */
public class CustomPanel extends JPanel {

    private final String title;
    private final Color color1;
    private final Color color2;

    public CustomPanel(String title, Color color1, Color color2) {
        this.title = title;
        this.color1 = color1;
        this.color2 = color2;
        setOpaque(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, getHeight() / 3), color2));
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (!title.isEmpty()) {
            g2.setColor(Color.white);
            g2.drawString(title, 5, g2.getFontMetrics().getAscent());
        }
        super.paintComponent(g);
    }
}
