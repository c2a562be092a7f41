/*
 * Stand-in for javaforce.JFImage (javaforce is not served by any registry here):
 * a component holding an image, with the one member Talrolia calls, getImage().
 */
package javaforce;

import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;

public class JFImage extends JComponent {

    private final BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    public Image getImage() {
        return image;
    }
}
