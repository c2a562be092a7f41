package com.talrolia.moduli;

import java.awt.GraphicsDevice;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Finestra base dei popup di chiamata (popupNaos): semitrasparente e chiusa sfumando,
 * dove lo schermo permette la trasparenza; altrimenti opaca.
 */
public class FadingFrame extends JFrame {

    private boolean trasparenza() {
        return getGraphicsConfiguration().getDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }

    @Override
    public void setOpacity(float opacity) {
        if (trasparenza()) {
            super.setOpacity(opacity);
        }
    }

    @Override
    public void dispose() {
        if (isDisplayable() && isUndecorated() && trasparenza() && !SwingUtilities.isEventDispatchThread()) {
            for (float opacity = getOpacity(); opacity > 0.1F; opacity -= 0.1F) {
                super.setOpacity(opacity);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
        super.dispose();
    }
}
