/*
 * A Swing button that paints its own background from one base colour and the mouse state, and
 * carries call, park, queue and chat data for a BLF panel. The button registers itself as its
 * mouse listener; the handlers set hovered and clicked and repaint. paintComponent then picks one
 * of three layouts from blf and settings.Vertical_Layout, and getInsets keeps the text clear of
 * the vertical layout's colour strip. The setstatus overloads also start or stop the BlinkButton
 * built in the constructor. The remaining members are holders that other classes, such as
 * ExtActionList, set and read.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.TrayPop;
import com.talrolia.threads.BlinkButton;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.asteriskjava.live.AsteriskChannel;
import org.jivesoftware.smack.packet.Presence;

public class CustomButton extends JButton implements MouseListener {

    /**
     * hovered and clicked are changed only by the mouse handlers below and select which fill
     * paintComponent uses; clicked takes priority over hovered.
     */
    private boolean hovered = false;

    private boolean clicked = false;

    /**
     * lightColor and darkColor are derived once in the constructor from color1; a later setcolor1
     * changes color1 but not these two.
     */
    private Color normalColor = null;
    private Color lightColor = null;
    private Color darkColor = null;

    /**
     * In BLF mode, and in non-BLF mode without noblf, paintComponent overwrites color2 with
     * color1, so a value given through setcolor2 is only drawn when noblf is true.
     */
    private Color color1, color2;

    private String channel;

    private MaNaos mnaos;

    private String channelpark, confpark, contactpark, tipoinout, tipocanale;

    private int status = 0;

    private List<Object> tipopop;

    private String numcoda, recfile;

    private JPopupMenu popmenu;

    private JMenu submenuroom;

    private boolean checkchat, checkroom;

    private String roomName;

    /**
     * blf selects the strip-and-theme painting; noblf matters only when blf is false, where it
     * keeps color2 apart from color1 so the idle fill can be a two-colour gradient.
     */
    public boolean blf, noblf;

    private AsteriskChannel asteriskchan;

    private JMenuItem ItemMonitor;

    private JButton phone;

    public SettingBLF settings;

    private BlinkButton blink;

    public TrayPop trayp;

    private Presence.Mode mode = null;

    public JMenuItem ChatItem;

    public BlinkButton getBlink() {
        return blink;
    }

    public void setBlink(BlinkButton blink) {
        this.blink = blink;
    }

    public void setAstChannel(AsteriskChannel asteriskchan) {
        this.asteriskchan = asteriskchan;
    }

    public void setPhone(JButton phone) {
        this.phone = phone;
    }

    public JButton getPhone() {
        return phone;
    }

    public void setItemMonitor(JMenuItem ItemMonitor) {
        this.ItemMonitor = ItemMonitor;
    }

    public JMenuItem getItemMonitor() {
        return ItemMonitor;
    }

    public AsteriskChannel getAstChannel(){
        return asteriskchan;
    }

    public void setroomName(String roomName){
        this.roomName = roomName;
    }

    public String roomName(){
        return roomName;
    }
    //return lista tipopop
    public List<Object> gettipopop() {
        return tipopop;
    }

    //return checkchat chat
    public boolean getcheckchat() {
        return checkchat;
    }


    //return checkroom chat
    public boolean getcheckroom() {
        return checkroom;
    }

    //return popmenu
    public JPopupMenu getpopmenu() {
        return popmenu;
    }

    //return submenuroom

    public JMenu getsubmenuroom() {
        return submenuroom;
    }

    // return recfile
    public String getrecfile() {
        return recfile;
    }

    // return tipoinout
    public String gettipoinout() {
        return tipoinout;
    }

    // return status
    public int getstatus() {
        return status;
    }

    // return tipocanale
    public String gettipocanale() {
        return tipocanale;
    }

    // set recfile
    public void setrecfile(String recfile) {
        this.recfile = recfile;
    }

    // set checkchat
    public void setcheckchat(boolean checkchat) {
        this.checkchat = checkchat;
    }

    // set checkroom chat
    public void setcheckroom(boolean checkroom) {
        this.checkroom = checkroom;
    }

    // set lista tipopop
    public void settipopop(List<Object> tipopop) {
        this.tipopop = tipopop;
    }

    // set confpark
    public void setconfpark(String confpark) {
        this.confpark = confpark;
    }

    // set status, ferma il lampeggio del pulsante phone_search
    public void setstatus(int status) {
        this.status = status;
        if (getName() != null){
            if (getName().equals("phone_search")) {
                if (blink.checkring) {
                    blink.stop();
                }
            }
        }
    }

    // set status e phone, avvia il lampeggio
    public void setstatus(int status, JButton phone) {
        this.status = status;
        this.phone = phone;
        if (!blink.checkring) {
            JFLog.log("sono in blinkstart");
            blink.start();
        }
    }

    // set popmenu
    public void setpopmenu(JPopupMenu popmenu) {
        this.popmenu = popmenu;
    }

    // set submenu room
    public void setsubmenuroom(JMenu submenuroom) {
        this.submenuroom = submenuroom;
    }

    // set tipoinout
    public void settipoinout(String tipoinout) {
        this.tipoinout = tipoinout;
    }

    // set tipocanale
    public void settipocanale(String tipocanale) {
        this.tipocanale = tipocanale;
    }

    // return color1
    public Color getcolor1() {
        return color1;
    }

    // return color2
    public Color getcolor2() {
        return color2;
    }

    // return confpark
    public String getconfpark() {
        return confpark;
    }

    // set color1
    public void setcolor1(Color color1) {
        this.color1 = color1;
    }

    // set color2
    public void setcolor2(Color color2) {
        this.color2 = color2;
    }

    // set channel
    public void setchannel(String channel) {
        this.channel = channel;
    }

    // return channel
    public String getchannel() {
        return channel;
    }

    // set channelpark
    public void setchannelpark(String channelpark) {
        this.channelpark = channelpark;
    }

    // return channelpark
    public String getchannelpark() {
        return channelpark;
    }

    // return mnaos
    public MaNaos getmnaos() {
        return mnaos;
    }

    // set mnaos
    public void setmnaos(MaNaos mnaos) {
        this.mnaos = mnaos;
    }

    // return contactpark
    public String getcontactpark() {
        return contactpark;
    }

    // return numcoda
    public String getnumcoda() {
        return numcoda;
    }

    // set numcoda
    public void setnumcoda(String numcoda) {
        this.numcoda = numcoda;
    }

    // return presence
    public Presence.Mode getmode() {
        return mode;
    }

    // set presence
    public void setmode(Presence.Mode mode) {
        this.mode = mode;
    }


    /**
     * color1 must be non-null, because brighter() and darker() are called on it here. Content
     * filling and opacity are turned off so that only the fills in paintComponent form the
     * background.
     */
    public CustomButton(String text, Color color1, Color color2, SettingBLF settings) {
        super(text);
        this.settings = settings;
        this.color1 = color1;
        this.color2 = color2;
        normalColor = color1;
        lightColor = color1.brighter();
        darkColor = color1.darker();
        blink = new BlinkButton(this);
        addMouseListener(this);
        setContentAreaFilled(false);
        setOpaque(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        // This first super call draws the normal contents, which the fills below then cover; each
        // branch calls super.paintComponent again so text and icon end up on top of the custom
        // background.
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g;
        if (blf) {
            // Vertical BLF mode draws a 30-pixel left strip in color1, flat because color2 is
            // forced equal. The rest of the width takes a state colour: lightColor brightened
            // twice when pressed, once when hovered, otherwise settings.theme_color. getInsets
            // reserves the same 30 pixels.
            if (settings.Vertical_Layout) {
                color2 = color1;
                if (clicked) {
                    g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, this
                            .getHeight()), color1));
                    g2.fillRect(0, 0, 30, this.getHeight());
                    g2.setPaint(new GradientPaint(new Point(30, 0), lightColor.brighter().brighter(),
                            new Point(30, this.getHeight()), lightColor.brighter().brighter()));
                    g2.fillRect(30, 0, this.getWidth() - 30, this.getHeight());
                } else if (hovered) {
                    g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, this
                            .getHeight()), color1));
                    g2.fillRect(0, 0, 30, this.getHeight());
                    g2.setPaint(new GradientPaint(new Point(30, 0), lightColor.brighter(),
                            new Point(30, this.getHeight()), lightColor.brighter()));
                    g2.fillRect(30, 0, this.getWidth() - 30, this.getHeight());
                } else {
                    g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, this.getHeight()), color1));
                    g2.fillRect(0, 0, 30, this.getHeight());
                    g2.setPaint(new GradientPaint(new Point(30, 0), settings.theme_color, new Point(30
                            , this.getHeight()), settings.theme_color));
                    g2.fillRect(30, 0, this.getWidth() - 30, this.getHeight());
                }
                super.paintComponent(g);
            } else {
                // Horizontal BLF mode fills the top third with color1. The rest is
                // darkColor.darker() when pressed, lightColor.brighter() when hovered, otherwise
                // theme_color. With a height of 30 the band covers rows 0 to 9 and the state
                // colour starts at row 10; with integer division a height of 2 leaves no band.
                color2 = color1;
                if (clicked) {
                    g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, this
                            .getHeight() / 3), color2));
                    g2.fillRect(0, 0, this.getWidth(), this.getHeight() / 3);
                    g2.setPaint(new GradientPaint(new Point(0, this.getHeight() / 3), darkColor.darker(),
                            new Point(0, this.getHeight()), darkColor.darker()));
                    g2.fillRect(0, this.getHeight() / 3, this.getWidth(), this.getHeight());
                } else if (hovered) {
                    g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, this
                            .getHeight() / 3), color2));
                    g2.fillRect(0, 0, this.getWidth(), this.getHeight() / 3);
                    g2.setPaint(new GradientPaint(new Point(0, this.getHeight() / 3), lightColor.brighter(),
                            new Point(0, this.getHeight()), lightColor.brighter()));
                    g2.fillRect(0, this.getHeight() / 3, this.getWidth(), this.getHeight());
                } else {
                    g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, this
                            .getHeight() / 3), color2));
                    g2.fillRect(0, 0, this.getWidth(), this.getHeight() / 3);
                    g2.setPaint(new GradientPaint(new Point(0, this.getHeight() / 3), settings.theme_color, new Point(0
                            , this.getHeight()), settings.theme_color));
                    g2.fillRect(0, this.getHeight() / 3, this.getWidth(), this.getHeight());
                }

                super.paintComponent(g);
                Insets ins = getInsets();
            }
        } else {
            // Non-BLF mode fills the whole button: color1 brightened four times when pressed,
            // twice when hovered. When idle it uses a vertical gradient from color2 at the top to
            // color1 at the bottom, which is flat unless noblf kept color2.
            if (!noblf) {
                color2 = color1;
            }
            Color brightmax = color1.brighter().brighter().brighter().brighter();
            Color brighter = color1.brighter().brighter();
            Color brightmin = color1.brighter();
            Color darker = color1.darker().darker();
            // Gray and white get their own shades. For exact Color.gray the pressed colour is gray
            // itself and the hovered one a single step brighter. For white, which brighter()
            // cannot lighten, both states are darkened instead: two steps when pressed, one when
            // hovered. equals compares RGBA values, so only exact matches take these branches.
            if (color1.equals(Color.gray)) {
                brightmax = color1;
                brighter = brightmin;
            }
            if (color1.equals(Color.white)) {
                brightmax = darker;
                brighter = color1.darker();
            }
            if (clicked) {
                g2.setPaint(new GradientPaint(new Point(0, 0), brightmax, new Point(0, this.getHeight()),
                        brightmax));
                g2.fillRect(0, 0, this.getWidth(), this.getHeight());
            } else if (hovered) {
                g2.setPaint(new GradientPaint(new Point(0, 0), brighter, new Point(0, this.getHeight()), brighter));
                g2.fillRect(0, 0, this.getWidth(), this.getHeight());
            } else {
                g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, this.getHeight()), color1));
                g2.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
            super.paintComponent(g);
        }
    }
    @Override
    public Insets getInsets(){
        // Only vertical BLF mode reserves a 30-pixel left inset for the colour strip drawn in
        // paintComponent; every other mode returns zero insets, so the text may reach the edges.
        Insets insets = new Insets(0,0,0,0);
        if (blf) {
            if (settings.Vertical_Layout) {
               insets = new Insets(0, 30, 0, 0);
            }
        }
        return insets;
    }

    public void chatIcon(Graphics g) {

        // Outlines a shape inset 2 pixels from the edges: down the left side, up to the centre,
        // down to the bottom-right corner, up the right side and closed across the top. The points
        // come from the current width and height.
        int[] xpoint = {2, 2, this.getWidth() / 2, this.getWidth() - 2, this.getWidth() - 2};

        int[] ypoint = {2, this.getHeight() - 2, this.getHeight() / 2, this.getHeight() - 2, 2};

        g.drawPolygon(xpoint, ypoint, 5);

    }

    @Override
    public void mouseClicked(MouseEvent me) {
        repaint();
    }

    /**
     * A press sets both flags. A release keeps hovered but clears clicked, so the button falls
     * back to the hover shade while the pointer stays over it, and leaving clears both. Each
     * handler repaints so the change shows at once.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        hovered = true;
        clicked = true;
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        hovered = true;
        clicked = false;
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        hovered = true;
        clicked = false;
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent me) {
        hovered = false;
        clicked = false;
        repaint();
    }

    public SettingBLF getsettings(){
        return this.settings;
    }
}
