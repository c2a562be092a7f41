/*
 * A Swing button that paints its own background shade and accepts dropped text, acting differently
 * depending on the object given to its constructor. When that object is a BlfMin, a drop opens a
 * chat with the BLF button mapped to the enclosing panel and prefills the message. When it is a
 * CheckNewMail, a drop builds a Zimbra preauth compose URL from the text and opens it in the
 * desktop browser. The mouse listener methods set the hovered and clicked flags that
 * paintComponent reads, and the drag callbacks switch the background between red and
 * settings.theme_color.
 */
package com.talrolia.notifier;

import com.hermes.soap.CheckZimbra;
import com.talrolia.notifier.blf.BlfMin;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.CheckNewMail;
import com.talrolia.xmpp.ChatPanel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DropTargetButton extends JButton implements
        DropTargetListener, MouseListener {
    /**
     * Decides which branch drop takes; blmin and mail below hold the same object cast to its type
     * and stay null unless tipo is an instance of that type.
     */
    private Object tipo;

    private BlfMin blmin;

    private CheckNewMail mail;

    /**
     * Only stored and returned by its accessors; nothing in this class reads it.
     */
    private byte[] avatarbyte;

    private String Organization;

    /**
     * These two flags are written only by the mouse listener methods and choose one of the three
     * fill shades in paintComponent.
     */
    private boolean hovered = false;

    private boolean clicked = false;

    public TitledBorder titleblf;

    public JPanel base;

    private SettingBLF settings;

    ImageIcon chatim;

    /**
     * Content-area filling is turned off so paintComponent's own fill is the visible background,
     * and the DropTarget registers this button as its own drop listener.
     */
    public DropTargetButton(Object tipo, SettingBLF settings) {
        this.settings = settings;
        this.setContentAreaFilled(false);
        addMouseListener(this);

        this.Organization = "";

        this.chatim = new ImageIcon(getClass().getResource(
            "/com/talrolia/notifier/images/echat3.png"));

        this.tipo = tipo;
        if (tipo instanceof BlfMin) {
            this.blmin = (BlfMin) tipo;
        }
        if (tipo instanceof CheckNewMail) {
            this.mail = (CheckNewMail) tipo;
        }
        this.setContentAreaFilled(false);

        new DropTarget(this, this);
    }

    public void dragEnter(DropTargetDragEvent evt) {
        JFLog.log("Drop enter");
    }

    public void dragOver(DropTargetDragEvent evt) {
        JFLog.log("Drop over");
        // The red drag highlight appears only on buttons that carry an icon.
        if (getIcon() != null) {
            setBackground(Color.red);
        }
    }

    public void dragExit(DropTargetEvent evt) {
        JFLog.log("Drop exit");
        setBackground(settings.theme_color);
    }

    public void dropActionChanged(DropTargetDragEvent evt) {
        JFLog.log("Drop action changed");
    }

    /**
     * Only string data is accepted. The text is split on '^' into a subject and a body, so
     * "Meeting^See you" gives subject "Meeting" and body "See you".
     */
    public void drop(DropTargetDropEvent evt) {
        setBackground(settings.theme_color);
        try {
            Transferable transferable = evt.getTransferable();

            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                String dragContents = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                
                evt.getDropTargetContext().dropComplete(true);
                if (tipo instanceof BlfMin) {
                    JButton user = this.getUser();
                    // When no map entry matches the enclosing panel, the dropped text is ignored.
                    if (user != null) {
                        JFLog.log("qui in drag ");
                        ChatPanel cpanel = this.blmin.getblf().getTclient()
                            .getTrclient().mnaos.getTrayPop().getClientXmpp()
                            .JButtonActionstartPerformedChat(null, user, "");

                        String[] mailogg = dragContents.split("\\^");
                        // Without a '^', the whole dropped string goes in unchanged; with one, the
                        // result is "( Meeting )\n\nSee you".
                        cpanel.jTextPane2.setText(mailogg.length > 1
                            ? "( " + mailogg[0] + " )\n\n" + mailogg[1] : dragContents);
                    }
                }

                if (tipo instanceof CheckNewMail) {
                    CheckZimbra checkzimbra = new CheckZimbra(
                        this.settings.zimbraaccount,
                        this.settings.zimbrapassword,
                        this.settings.ipzimbra, this.settings.portazimbra);
                    String[] mailogg = dragContents.split("\\^");
                    String oggetto =  mailogg[0];
                    String corpo =  mailogg.length > 1 ? mailogg[1] : "";
                    // Each part passes through getencode and then URLEncoder, so escapes added by
                    // getencode are encoded a second time: "$" becomes "%24" and then "%2524".
                    oggetto = this.getencode(oggetto);
                    oggetto = URLEncoder.encode(oggetto, "UTF-8");
                    corpo =  this.getencode(corpo);
                    corpo = URLEncoder.encode(corpo, "UTF-8");
                    // The compose fields are joined with %26 rather than '&', so they stay inside
                    // the redirectURL value instead of becoming separate preauth parameters.
                    String url = this.settings.checkhttp + "://" + this.settings.ipzimbra + ":" + this.settings.portazimbra
                            + "/service/preauth?authtoken=" + checkzimbra.getCheck()+ "&redirectURL=/?view=compose%26to=%26subject=" + oggetto +"%26body="+corpo;
                    Desktop.getDesktop().browse(URI.create(url));
                }
            }
            else {
                evt.rejectDrop();
            }
        }
        catch (IOException io) {
            // Only IO and flavor failures are caught here; other runtime exceptions leave the
            // method without reaching the final background reset.
            setBackground(settings.theme_color);
            evt.rejectDrop();
        }
        catch (UnsupportedFlavorException ufe) {
            setBackground(settings.theme_color);
            evt.rejectDrop();
        }
        setBackground(settings.theme_color);
    }

    // Finds the BLF button whose mapped panel is the one containing this button.
    private JButton getUser() {
        // Climbs two parents (button, then panel, then the outer panel), assuming both are
        // JPanels, and compares each map value with equals. If several entries match, the last one
        // iterated wins; if none match, the result is null.
        JButton user = null;
        JPanel panebutt = ((JPanel) this.getParent());
        JPanel panelsup = (JPanel) panebutt.getParent();
        Iterator it = this.blmin.getmapbuttblf().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            if (pairs.getValue().equals(panelsup)) {
                JButton buttonblf = (JButton) pairs.getKey();
                user = buttonblf;
            }
        }

        return user;
    }

    @Override
    public void paintComponent(Graphics g){
        // This first call is painted over by the fill below. The second call at the end then draws
        // the label and icon on top, and because content filling is off it does not erase the
        // fill.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        Color color = this.getBackground();
        // Both gradient ends use the same colour, so each branch is a solid fill. Pressed uses
        // three brighter() steps, hovered uses two, and the idle state uses the background as set.
        if(clicked)
        {
            g2.setPaint(new GradientPaint(new Point(0, 0), color.brighter().brighter().brighter(), 
                    new Point(0, getHeight()), color.brighter().brighter().brighter()));
            g2.fillRect(0, 0, getWidth(), getHeight());
        } else if(hovered){
            g2.setPaint(new GradientPaint(new Point(0, 0), color.brighter().brighter(), 
                    new Point(0, getHeight()), color.brighter().brighter()));
            g2.fillRect(0, 0, getWidth(), getHeight());
        } else {
            g2.setPaint(new GradientPaint(new Point(0, 0), color, 
                    new Point(0, getHeight()), color));
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
    
    public String getencode(String dragc){
        dragc = dragc.replace("\u00e8", "%C3%A8");
        dragc = dragc.replace("\u00ec", "%C3%AC");
        dragc = dragc.replace("\u00f9", "%C3%B9");
        dragc = dragc.replace("\u00f2", "%C3%B2");
        dragc = dragc.replace("$", "%24");
        dragc = dragc.replace("&", "%26");
        // The target is the two-character sequence backslash-slash, so a lone '/' is left as it
        // is.
        dragc = dragc.replace("\\/", "%2F");
        dragc = dragc.replace("(", "%28");
        dragc = dragc.replace(")", "%29");
        dragc = dragc.replace("!", "%21");
        dragc = dragc.replace("\u00a3", "%C2%A3");
        dragc = dragc.replace("@", "%40");
        dragc = dragc.replace("\u00e7", "%C3%A7");
        dragc = dragc.replace("\u00b0", "%C2%B0");
        dragc = dragc.replace("\u00a7", "%C2%A7");
        dragc = dragc.replace("?", "%3F");
        dragc = dragc.replace("[", "%5B");
        dragc = dragc.replace("]", "%5D");
        dragc = dragc.replace("\u00e9", "%C3%A9");
        dragc = dragc.replace(";", "%3B");
        dragc = dragc.replace(":", "%3A");
        dragc = dragc.replace("*", "%2A");
        dragc = dragc.replace("+", "%2B");
            return dragc;
    }
    
    public byte[] getavatarbyte() {
        return avatarbyte;
    }

    public void setavatarbyte(byte[] avatarbyte) {
        this.avatarbyte = avatarbyte;
    }

    public String getOrganization() {
        return Organization;
    }

    public void setOrganization(String Organization) {
        this.Organization = Organization;
    }

    public void mouseClicked(MouseEvent me) {
        repaint();
    }

    /**
     * Pressing gives the brightest shade; release drops back to the hovered shade because the
     * pointer is still over the button.
     */
    public void mousePressed(MouseEvent me) {
        hovered = true;
        clicked = true;
        repaint();
    }

    public void mouseReleased(MouseEvent me) {
        hovered = true;
        clicked = false;
        repaint();
    }

    public void mouseEntered(MouseEvent me) {
        hovered = true;
        clicked = false;
        repaint();
    }

    /**
     * Leaving the button clears both flags, so the next repaint uses the plain background.
     */
    public void mouseExited(MouseEvent me) {
        hovered = false;
        clicked = false;
        repaint();
    }
}
