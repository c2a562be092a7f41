/*
 * Builds and runs a compact side window for the BLF extension buttons held in the settings' list
 * of lists, plus a header row of control buttons and a configurable number of conference/park line
 * rows. montoblf2 assembles the window, calling addConf on the first pass to create the header and
 * line rows, then sizes and places it from font metrics or saved bounds; rimontodaOriz rebuilds
 * the same layout and jButtonActionresizePerformed hands the BLF panels back to the BLFNew window.
 * Line actions start background threads or send Asterisk manager actions through the shared mnaos
 * object, and keep each button's status, channel fields and the mapconf, mapconfpop and mappark
 * maps in step. listconf, listcomp and panconflist are parallel lists, so one index names the same
 * line row in all three.
 */
package com.talrolia.notifier.blf;

import com.hermes.soap.CheckZimbra;
import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.ExtNota;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.BridgeChannel;
import com.talrolia.threads.CheckNewMail;
import com.talrolia.threads.DialThread;
import com.talrolia.threads.GetDND;
import com.talrolia.threads.HangupChannel;
import com.talrolia.threads.OriginatePickup;
import com.talrolia.threads.PlayDtmf;
import com.talrolia.threads.RedirectChannel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.HangupAction;
import org.asteriskjava.manager.action.RedirectAction;

/**
 * Utility-type frame created from a BLFNew; every call action reaches the manager object through
 * blf.getTclient().getTrclient().mnaos, and all colors, extension and feature flags come from the
 * settings object found along that chain.
 */
public class BlfMin extends JFrame {

    /**
     * Initial width, used only by the constructor to place the window at the right screen edge.
     */
    private final int larg;
    /**
     * Initial height, used only by the constructor to center the window vertically.
     */
    private final int alt;
    /**
     * Window bounds computed by montoblf2 and applied in one setBounds call at the end of that
     * method.
     */
    private int posx;
    private int posy;
    private int blfwidth;
    private int blfheight;
    /**
     * Number of named BLF rows added in the last montoblf2 pass; it drives the computed window
     * height.
     */
    private int j;
    /**
     * Row index kept as a field and reused as the loop counter by both rimontodaOriz and
     * montoblf2, so neither method may be re-entered while the other is looping.
     */
    private int i;
    private int pY;
    /**
     * Extra pixels per row, set to 17 when titled borders are drawn on the BLF buttons and 0
     * otherwise.
     */
    private int z;
    private int X1;
    private int X2;
    private int Y1;
    private int Y2;
    /**
     * Font height and text width of one BLF button, measured in montoblf2 and used to size the
     * window.
     */
    private int hgt1;
    private int adv1;
    /**
     * True after montoblf2 has shown the compact view, false after jButtonActionresizePerformed
     * has handed the panels back.
     */
    private boolean minimize;
    /**
     * Maps each BLF button to the side panel that addPanels filled for it; a present key means the
     * panel already exists and must not be built again.
     */
    private final ConcurrentHashMap<Object, Object> mapbuttblf; 
    /**
     * Name of this user's own conference room, the extension followed by "-myroom".
     */
    private String miastanza;
    private BLFNew blf;
    private CheckNewMail checkmail;
    private final Dimension screenSize;
    /**
     * Two-column panel that rimontodaOriz empties at the end of each rebuild.
     */
    private final JPanel pblfmin;
    private JButton resize;
    /**
     * Header button that opens a mail compose page in the browser.
     */
    private CustomButton bacheca;
    /**
     * Line buttons, one per line row; index k here matches index k in listcomp and panconflist.
     */
    private final List<Object> listconf;
    private final List<Object> listcomp;
    private final List<JPanel> panconflist;
    private CustomButton btext;
    private CustomButton bconf;
    private CustomButton bdnd;
    private CustomButton bsort;
    private JPanel panbacheca;
    private SettingBLF settings;
    /**
     * Maps the BLF button that started a private park to the line button that took the parked
     * call; filled by parkChan.
     */
    private final ConcurrentHashMap<CustomButton, CustomButton> mappark = new ConcurrentHashMap<>();

    public ConcurrentHashMap<Object, Object> getmapbuttblf() {
        return this.mapbuttblf;
    }

    public List<Object> getlistconf() {
        return this.listconf;
    }

    public String getmiastanza() {
        return this.miastanza;
    }

    public CustomButton getbconf() {
        return this.bconf;
    }

    public List<JPanel> getpanconflist() {
        return this.panconflist;
    }

    public List<Object> getlistcomp() {
        return this.listcomp;
    }

    public JButton getresize() {
        return this.resize;
    }

    public CustomButton getbtext() {
        return this.btext;
    }

    public CustomButton getbdnd() {
        return this.bdnd;
    }

    public BLFNew getblf() {
        return this.blf;
    }

    public ConcurrentHashMap<CustomButton, CustomButton> getmappark() {
        return this.mappark;
    }

    public void setposx(int posx) {
        this.posx = posx;
    }

    public int getadv1() {
        return this.adv1;
    }

    public boolean getminimize() {
        return this.minimize;
    }

    public void setminimize(boolean getminimize) {
        this.minimize = getminimize;
    }

    public CheckNewMail getcheckmail() {
        return this.checkmail;
    }

    public JButton getbacheca() {
        return this.bacheca;
    }

    public JButton getbsort() {
        return this.bsort;
    }

    /**
     * Only creates empty collections and reads settings; no component is added here, montoblf2
     * does that later. Initial placement, for a 1920x1080 screen: posx = 1920 - 50 = 1870, posy =
     * (1080 - 500) / 2 = 290.
     */
    public BlfMin(BLFNew blf) {
        this.mapbuttblf = new ConcurrentHashMap<>();
        this.listconf = new ArrayList<>();
        this.listcomp = new ArrayList<>();
        this.panconflist = new ArrayList<>();
        this.blf = blf;
        this.settings = blf.getTclient().getTrclient().mnaos.getTrayPop().settings;
        this.setType(Window.Type.UTILITY);
        this.setTitle("VisiOn");
        this.minimize = false;
        this.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For extension 201 the room name becomes "201-myroom".
        this.miastanza = settings.extension + "-myroom";
        this.pblfmin = new JPanel();
        this.pblfmin.setBackground(new Color(88, 126, 178));
        this.pblfmin.setLayout(new GridLayout(0, 2));
        // One column with a 1-pixel vertical gap, so BLF rows, header and line rows stack top to
        // bottom in the order they are added.
        GridLayout grid = new GridLayout(0, 1);
        grid.setVgap(1);
        this.setLayout(grid);
        this.larg = 50;
        this.alt = 500;
        this.posx = screenSize.width - larg;
        this.posy = (screenSize.height - alt) / 2;
        this.getContentPane().setBackground(settings.theme_color);
    }

    private void refreshIconChat() {
        for (int k = 0; k < settings.listOlists.size(); k++) {
            final List<Object> lisbutt = settings.listOlists.get(k);
            JPanel panbutt = (JPanel) lisbutt.get(1);
            JPanel panchat = (JPanel) panbutt.getComponent(2);
            panchat.repaint();
        }
    }

    /**
     * Moves each BLF row panel and its text field (elements 1 and 2 of a list entry) back into the
     * BLFNew window, restores the button text to its name, then hides this window and shows the
     * BLFNew window. The steps after the inner if run once for every entry in the list.
     */
    public void jButtonActionresizePerformed(ActionEvent evt) {
        JButton buttpanel;
        for (int t = 0; t < settings.listOlists.size(); t++) {
            buttpanel = (JButton) ((Container) ((Container) settings.listOlists.get(t).get(1))).
                    getComponent(0);
            System.out.println("resize perf " + buttpanel.getName());
            // Entries whose first button has no name or an empty text are not moved.
            if (buttpanel.getName() != null && !buttpanel.getText().equals("")) {
                // A Swing component has only one parent, so adding it to blf also takes it out of
                // this frame.
                blf.add((java.awt.Component) settings.listOlists.get(t).get(1));
                blf.add((java.awt.Component) settings.listOlists.get(t).get(2));
                buttpanel.setText(buttpanel.getName());
                // The border is cleared only when the titlebutton preference is the string "true";
                // its default is "false".
                if (setup.prefs.prefs.get("titlebutton", "false").equals("true")) {
                    buttpanel.setBorder(setup.bordnull);
                }
            }

            for (int s = 0; s < listconf.size(); s++) {
                this.remove((java.awt.Component) listconf.get(s));
            }
            blf.add(blf.getpleft());
            blf.add(blf.getpright());
            blf.validate();
            blf.repaint();
            blf.getblfmin().setVisible(false);
            blf.setVisible(true);
            minimize = false;
            // The saved bounds are read back by montoblf2 on the next build, so the window reopens
            // where the user left it.
            settings.Oriz_X = this.getX();
            settings.Oriz_Y = this.getY();
            settings.Oriz_Height = this.getHeight();
            settings.Oriz_Width = this.getWidth();
        }
    }

    /**
     * Rebuilds the content pane from the existing components without creating new ones. It needs
     * panbacheca and the header buttons that addConf creates, so it must follow at least one
     * montoblf2 pass that ran addConf.
     */
    public void rimontodaOriz() {
        this.getContentPane().removeAll();
        this.getContentPane().repaint();
        i = 0;
        while (i < settings.listOlists.size()) {
            final JPanel panel = (JPanel) (JPanel) settings.listOlists.get(i).get(1);
            JButton buttpanel = (JButton) panel.getComponent(0);
            // Rows whose BLF button has a null or empty name are skipped.
            if (buttpanel.getName() != null && !buttpanel.getName().isEmpty()) {
                final CustomButton buttsec = (CustomButton) panel.getComponent(1);
                buttsec.setcolor1(settings.theme_color);
                buttsec.setcolor2(settings.theme_color);
                buttsec.setBackground(settings.theme_color);
                JTextField textf = (JTextField) settings.listOlists.get(i).get(2);
                // An empty text field falls back to the button's name as the label.
                if (textf.getText().equals("")) {
                    buttpanel.setText(buttpanel.getName());
                } else {
                    buttpanel.setText(textf.getText());
                }
                // Only rows that already have a side panel from addPanels are re-added, and the
                // side panel's third child is dropped before it goes back into the row.
                if (mapbuttblf.get(buttpanel) != null) {
                    JPanel panelsup = (JPanel) mapbuttblf.get(buttpanel);
                    GridLayout gl = new GridLayout(0, 2);
                    panelsup.remove(panelsup.getComponent(2));
                    panelsup.setLayout(gl);
                    // The constraint string is read by the row panel's layout; "width 70!" fixes
                    // the side panel at 70 pixels.
                    panel.add(panelsup, "split,gapleft 0,left,grow,width 70!");
                    this.add(panel);
                }
            }
            i++;
        }
        panbacheca.add(bacheca, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
        panbacheca.add(bsort, "split,gapright 0,right,grow,width 30!");
        panbacheca.add(bdnd, "split,gapright 0,right,grow,width 30!");
        panbacheca.add(bconf, "split,gapright 0,right,grow,width 23!");
        // The note button and the mail component exist only when those features were turned on, so
        // each is added only when present.
        if (btext != null) panbacheca.add(btext, "split,right,grow,width 23!");
        if (this.getcheckmail() != null) panbacheca.add(this.getcheckmail().getmail(), "split,gapleft 0,left,grow,width 70!");
        this.add(panbacheca);
        // Walks listconf, panconflist and listcomp by the same index t, which relies on the three
        // lists having the same length.
        for (int t = 0; t < listconf.size(); t++) {
            JPanel panconf = panconflist.get(t);
            panconf.setLayout(new net.miginfocom.swing.MigLayout("fill,insets 0"));
            panconf.add((java.awt.Component) listconf.get(t), "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
            panconf.add((java.awt.Component) listcomp.get(t), "split,right,grow,width 93!");
            this.add(panconf);
        }
        pblfmin.removeAll();
    }

    /**
     * Main builder of the compact view: adds each named BLF row, builds missing side panels, adds
     * the header and line rows (creating them on the first pass), then computes size and position.
     * When fromdb is true, button texts and tooltips are left as they are.
     */
    public void montoblf2(BLFNew blf, boolean fromdb) {
        getContentPane().removeAll();
        JFLog.log("Monto blf2");
        this.blf = blf;
        // Counters are reset because j and z decide the window height computed below.
        j = 0;
        i = 0;
        z = 0;
        i = 0;
        while (i < settings.listOlists.size()) {
            // Element 1 of each entry is the row panel; its children 0 and 1 are expected to be
            // CustomButtons, the BLF button and a second button.
            CustomButton buttpanel = (CustomButton) ((JPanel) (JPanel) settings.listOlists.get(i).get(1)).getComponent(0);
            CustomButton buttpanel2 = (CustomButton) ((JPanel) (JPanel) settings.listOlists.get(i).get(1)).getComponent(1);
            buttpanel2.setcolor1(settings.theme_color);
            buttpanel2.setcolor2(settings.theme_color);
            buttpanel2.repaint();
            if (buttpanel.getName() != null && !buttpanel.getName().equals("")) {
                // Registers the button in BLFNew's map under its name, which is the extension
                // string.
                getblf().getmap().put(buttpanel.getName(), buttpanel);
                if (fromdb == false) {
                    // Example: text "Desk" and field "201" give the tooltip "Desk - 201"; the text
                    // then becomes "201", or the name when the field is empty.
                    buttpanel.setToolTipText(buttpanel.getText() + " - " + ((javax.swing.text.JTextComponent) settings.listOlists.get(i).get(2)).getText());
                    ToolTipManager.sharedInstance().setEnabled(true);
                    if (((javax.swing.text.JTextComponent) settings.listOlists.get(i).get(2)).getText().equals("")) {
                        buttpanel.setText(buttpanel.getName());
                    } else {
                        buttpanel.setText(((javax.swing.text.JTextComponent) settings.listOlists.get(i).get(2)).getText());
                    }
                }
                if (setup.prefs.prefs.get("titlebutton", "false").equals("true")) {
                    final javax.swing.border.LineBorder border = new javax.swing.border.LineBorder(Color.GRAY, 1, true);
                    final javax.swing.border.TitledBorder centerBorder = BorderFactory.createTitledBorder(
                            border, ((javax.swing.text.JTextComponent) settings.listOlists.get(i).get(2)).getText());
                    centerBorder.setTitleJustification(javax.swing.border.TitledBorder.CENTER);
                    centerBorder.setTitleFont(new java.awt.Font("Source Sans Pro", 1, 9));
                    centerBorder.setTitleColor(new java.awt.Color(51, 51, 51));
                    buttpanel.setBorder(centerBorder);
                    // z is not reset between rows, so once any row uses a titled border the extra
                    // 17 pixels count for the whole window.
                    z = 17;
                } else {
                    buttpanel.setBorder(setup.bordnull);
                }
                this.add((java.awt.Component) (java.awt.Component) settings.listOlists.get(i).get(1));

                // Side panels are built only once per button, so repeated builds do not add
                // duplicates.
                if (mapbuttblf.get(buttpanel) == null) {
                    addPanels(buttpanel);
                }
                // Buttons whose name starts with "radio" are also registered in the manager's SIP
                // peer list.
                if (buttpanel.getName().startsWith("radio")) {
                    blf.getTclient().getTrclient().mnaos.getSipPeer().add(buttpanel.getName());
                }
                j++;
            }
            i++;
        }
        try {
            //lancia IndexOutOfBoundsException se le linee di conferenza non sono ancora state create
            panconflist.get(0);
            // Reached when the line rows already exist: header and rows are re-added with a fresh
            // layout instead of being rebuilt.
            this.add(panbacheca);
            for (int t = 0; t < listconf.size(); t++) {
                final JPanel panconf1 = panconflist.get(t);
                panconf1.setLayout(new net.miginfocom.swing.MigLayout("fill,insets 0"));
                panconf1.add((java.awt.Component) listconf.get(t), "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
                panconf1.add((java.awt.Component) listcomp.get(t), "split,right,grow,width 93!");
                this.add(panconf1);
            }
        } catch (IndexOutOfBoundsException ex) {
            // First build: addConf creates the header and line rows. The mail checker starts only
            // when the mail flag is 1 and an account is set.
            addConf();
            if (settings.ZIMBRA == 1 && !settings.zimbraaccount.equals("")) {
                this.setCheckNewMail();
            }
        }
        // Measures the BLF button of entry index 1, so the list must hold at least two entries or
        // get(1) throws.
        CustomButton custbutt = (CustomButton) ((Container) (Container) settings.listOlists.get(1).get(1)).
                getComponent(0);
        java.awt.FontMetrics metrics = custbutt.getFontMetrics(
                custbutt.getFont());
        hgt1 = metrics.getHeight();
        adv1 = metrics.stringWidth(custbutt.getText());
        // "Left" docks the window at x = 0; any other value, or null, docks it at the right edge.
        if (settings.position != null && settings.position.equals("Left")) {
            posx = 0;
        } else {
            posx = screenSize.width - adv1 * 3;
        }
        // Example with hgt1 16, adv1 40, j 10, z 0 on 1920x1080: posx = 1920 - 120 = 1800, posy =
        // (1080 - 13 * 21) / 2 = 403, width 120, height 18 * 28 = 504.
        posy = (screenSize.height - ((j + 3) * (hgt1 + 5 + z))) / 2;
        blfwidth = adv1 * 3;
        blfheight = (j + 3 + 5) * (hgt1 + 5 + 7 + z);

        JFLog.log("Stampo adv " + adv1);
        JFLog.log("Stampo hgt1 " + hgt1);

        // Saved horizontal bounds override the computed ones only when both values are non-zero,
        // so a saved coordinate of 0 counts as unsaved.
        if ((settings.Oriz_X != 0) && (settings.Oriz_Y != 0)) {
            posx = settings.Oriz_X;
            posy = settings.Oriz_Y;
        }
        if ((settings.Oriz_Width != 0) && (settings.Oriz_Height != 0)) {
            blfwidth = settings.Oriz_Width;
            blfheight = settings.Oriz_Height;
        }
        // Saved vertical bounds win over everything above whenever Vert_Width is non-zero.
        if (settings.Vert_Width != 0) {
            posx = settings.Vert_X;
            posy = settings.Vert_Y;
            blfwidth = settings.Vert_Width;
            blfheight = settings.Vert_Height;
        }

        this.setBounds(posx, posy, blfwidth, blfheight);

        this.setBackground(new Color(51, 51, 51));
        minimize = true;
        this.validate();
        this.repaint();
    }

    /**
     * The first call creates the mail checker and runs it on its own thread; later calls only put
     * its mail component back into the header panel that holds bacheca, so bacheca must already
     * exist.
     */
    public void setCheckNewMail() {
        if (checkmail == null) {
            checkmail = new CheckNewMail(this);
            Thread t = new Thread(checkmail);
            t.start();
        } else {
            JPanel panmail = (JPanel) bacheca.getParent();
            panmail.add(checkmail.getmail(), "split,gapleft 0,left,grow,width 70!");
        }
    }

    /**
     * Loads an image from the classpath relative to this class and returns null, rather than
     * throwing, when the resource is missing.
     */
    protected static java.awt.Image createImage(String path,
            String description) {
        java.net.URL imageURL = BlfMin.class.getResource(path);
        if (imageURL == null) {
            return null;
        } else {
            return new javax.swing.ImageIcon(imageURL, description).getImage();
        }
    }

    /**
     * Creates the header panel and settings.numblines line rows and adds them to the frame. The
     * two parallel lists are cleared first, but panconflist is appended to without clearing.
     */
    private void addConf() {
        listcomp.clear();
        listconf.clear();
        panbacheca = new JPanel();
        panbacheca.setLayout(new net.miginfocom.swing.MigLayout("fill,insets 0"));

        // The logo icon is fetched over http from the configured server address.
        bacheca = new CustomButton("", settings.theme_color.brighter(), settings.theme_color.brighter(), settings);
        bacheca.setBorder(new javax.swing.border.LineBorder(java.awt.Color.gray, 1));
        bacheca.setFont(new java.awt.Font("Source Code Pro", 1, 11));
        bacheca.setForeground(Color.white);
        bacheca.setIcon(new javax.swing.ImageIcon(setup.createImage("http://" + settings.ipasterisk + "/logo/", "")));
        bacheca.repaint();
        // Opens the browser compose page through openCompose.
        bacheca.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openCompose("support@vendor.example");
            }
        });
        panbacheca.add(bacheca, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");

        // Sort button; its click delegates to settings.actionbuttsort.
        bsort = new CustomButton("\u21e3", settings.theme_color, Color.lightGray, settings);
        bsort.setBackground(settings.theme_color);
        bsort.setForeground(Color.white);
        bsort.setstatus(0);
        bsort.setBorder(setup.bordnull);
        bsort.setToolTipText("Ordina");
        bsort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                settings.actionbuttsort();
            }
        });
        panbacheca.add(bsort, "split,gapright 0,right,grow,width 30!");

        bdnd = new CustomButton("DND", settings.theme_color, Color.lightGray, settings);
        bdnd.setBackground(settings.theme_color);
        bdnd.setForeground(Color.white);
        bdnd.setstatus(0);
        bdnd.setBorder(setup.bordnull);
        bdnd.setToolTipText("Don Not Disturb");
        bdnd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionbuttdnd(e);
            }
        });
        panbacheca.add(bdnd, "split,gapright 0,right,grow,width 30!");
        // Starts a GetDND thread for the DND button at build time with the extra true argument;
        // the click handler starts GetDND without it.
        new Thread(new GetDND(bdnd, blf.getTclient().getTrclient().mnaos, true)).start();

        // Status 0 means the user's own conference room is not open; actionbuttperfconference
        // flips it between 0 and 1.
        bconf = new CustomButton("", settings.theme_color, Color.lightGray, settings);
        bconf.setBackground(settings.theme_color);
        bconf.setstatus(0);
        bconf.setBorder(setup.bordnull);
        bconf.setToolTipText("Conferenza");
        bconf.setIcon(setup.conference);
        bconf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionbuttperfconference(e);
            }
        });
        panbacheca.add(bconf, "split,gapright 0,right,grow,width 23!");

        // The note button is added only when the mail flag is 1 and an account is set.
        if (settings.ZIMBRA == 1 && !settings.zimbraaccount.equals("")) {
            addNotaPanel();
        }

        this.add(panbacheca);
        JFLog.log("Stampo colore bacheca " + bacheca.getBackground());
        JFLog.log("Stampo numero linee " + setup.prefs.prefs.getInt("numblines", 3));
        // The row count comes from settings.numblines. With 0 rows panconflist stays empty, so
        // montoblf2 keeps taking the addConf path on every build.
        for (int row = 0; row < settings.numblines; row++) { //inserisco numblines righe
            JFLog.log("prova");

            final JPanel panconf = new JPanel();
            panconf.setLayout(new net.miginfocom.swing.MigLayout("fill,insets 0"));
            // The line button is gray when idle and turns red when it holds a parked or conference
            // call.
            final CustomButton button = new CustomButton("", Color.gray, Color.white, settings);
            button.setBorder(setup.bordnull);
            button.setFont(new java.awt.Font("Source Code Pro", 1, 11));
            button.setBackground(setup.greyconf);
            // Attaches the Link/Exclude popup; both items start hidden and the call handlers show
            // them.
            setMenuButt(button);
            button.setForeground(Color.white);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Passing null makes actionbuttperfconf take the button from the event source.
                    actionbuttperfconf(e, null);
                }
            });

            panconf.add(button, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
            JPanel panel = new JPanel();
            panel.setBackground(settings.theme_color);

            // b1 later carries the icon that tells the line's mode (conference, public park,
            // private park); the handlers compare it to decide what to do.
            final CustomButton b1 = new CustomButton("", settings.theme_color, Color.lightGray, settings);
            b1.setBackground(settings.theme_color);
            b1.setBorder(setup.bordnull);

            final CustomButton b2 = new CustomButton("", settings.theme_color, Color.lightGray, settings);
            b2.setBackground(settings.theme_color);
            b2.setstatus(0);

            // b2 moves the parked call into or out of the user's own room through
            // actionconference.
            b2.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    actionconference(evt);
                }
            });

            b2.setBorder(setup.bordnull);
            panel.add(b1);
            panel.add(b2);
            panel.setLayout(new GridLayout(0, 2));
            panconf.add(panel, "split,right,grow,width 93!");
            // These three adds happen at the same index, so listconf.indexOf(button) later finds
            // the matching panel in listcomp.
            listcomp.add(panel);
            listconf.add(button);
            panconflist.add(panconf);
            this.add(panconf);
        }
    }

    /**
     * Creates the note button and appends it to panbacheca, so panbacheca must already exist;
     * addConf calls this only after creating it.
     */
    public void addNotaPanel() {
        btext = new CustomButton("", settings.theme_color, Color.lightGray, settings);
        btext.setBackground(settings.theme_color);
        btext.setBorder(setup.bordnull);
        btext.setToolTipText("Prendi nota");
        btext.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/pencil_17.png")));
        btext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttperfnote(e);
            }
        });

        panbacheca.add(btext, "split,right,grow,width 23!");
    }

    /**
     * Popup item order matters: other methods reach Link as component 0 and Exclude as component 1
     * of the stored menu. Labels come from preferences, with Italian defaults.
     */
    private void setMenuButt(CustomButton buttconf) {
        final JPopupMenu popup = new JPopupMenu();
        final JMenuItem LinkItem = new JMenuItem(setup.prefs.prefs.get("Link", "Collega alla chiamata corrente"));
        popup.add(LinkItem);
        LinkItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JButtonActionstartPerformedLink(evt, buttconf);
            }
        });
        final JMenuItem ExcludeItem = new JMenuItem(setup.prefs.prefs.get("Exclude", "Escludi dalla conferenza"));
        popup.add(ExcludeItem);
        ExcludeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JButtonActionstartPerformedExclude(evt, buttconf);
            }
        });
        LinkItem.setVisible(false);
        ExcludeItem.setVisible(false);
        // The menu is both attached for right-click and stored on the button so handlers can reach
        // its items through getpopmenu.
        buttconf.setComponentPopupMenu(popup);
        buttconf.setpopmenu(popup);
    }

    /**
     * Accepts either an ActionEvent or the button itself; any other object leaves button null when
     * it is handed to GetDND.
     */
    private void actionbuttdnd(Object e) {
        CustomButton button = null;
        if (e instanceof ActionEvent) {
            button = (CustomButton) ((ActionEvent) e).getSource();
        }
        if (e instanceof CustomButton) {
            button = (CustomButton) e;
        }
        new Thread(new GetDND(button, blf.getTclient().getTrclient().mnaos)).start();

    }

    /**
     * Bridges the call parked on this line button into the one active call, sets a transfer
     * variable on that channel and returns the line button to idle. Nothing happens unless exactly
     * one active popup is found.
     */
    public void JButtonActionstartPerformedLink(ActionEvent evt, CustomButton butt) {

        ArrayList<java.util.List<Object>> lobj2;
        int lineselected;
        JFLog.log("stampo butt text " + butt.getText());
        lineselected = blf.checklineselectedpop().size();
        lobj2 = blf.checklineselectedpop();
        // The count tested below comes from checkactivepop, not from the selected-popup list.
        lobj2 = blf.checkactivepop();
        lineselected = lobj2.size();
        if (lineselected == 1) {
            java.util.List<Object> lpopc = lobj2.get(0);
            // Element 4 of each popup entry holds the popupNaos window.
            final popupNaos pop = (popupNaos) lpopc.get(4);
            String canale = pop.getchannel();
            final String[] idnum = butt.getText().split("-");
            // "Desk-201" gives channel^Desk^201; a text with no dash repeats its only part, so
            // "201" gives channel^201^201.
            String varman = canale + "^" + idnum[0] + "^" + (idnum.length > 1 ? idnum[1] : idnum[0]);
            // Bridge and DTMF run on their own threads, while the channel variable below is set
            // right away on the calling thread.
            new Thread(new BridgeChannel(butt.getchannelpark(), canale, blf.getTclient().getTrclient().mnaos)).start();
            new Thread(new PlayDtmf(canale, blf.getTclient().getTrclient().mnaos)).start();
            AsteriskChannel ac = (AsteriskChannel) blf.getTclient().getTrclient().mnaos.getmapchannel().get(canale);
            ac.setVariable("transfcont", varman);
            butt.setToolTipText("");
            butt.setText("");
            butt.setBackground(setup.greyconf);
            butt.setcolor1(Color.gray);
            butt.setcolor2(Color.white);
            butt.setstatus(0);
            butt.getpopmenu().getComponent(0).setVisible(false);
            // mapconf is keyed by the parked channel and holds [button, b1/b2 panel, row index];
            // an entry must exist for this channel. Both side buttons are cleared before the entry
            // is removed.
            java.util.List<Object> lconfbutt = (List<Object>) blf.getTclient().getTrclient().mnaos.getmapconf().get(butt.getchannelpark());
            JPanel panel1 = (JPanel) lconfbutt.get(1);
            ((AbstractButton) panel1.getComponent(0)).setText("");
            ((AbstractButton) panel1.getComponent(0)).setIcon(null);
            ((AbstractButton) panel1.getComponent(1)).setText("");
            ((AbstractButton) panel1.getComponent(1)).setIcon(null);
            blf.getTclient().getTrclient().mnaos.getmapconf().remove(butt.getchannelpark());
            // Clearing both channel fields marks the line as free for later park and conference
            // actions.
            butt.setchannel(null);
            butt.setchannelpark(null);
        }
    }

    /**
     * Hangs up the line's parked channel on a background thread and hides the Exclude item at
     * once, without waiting for the result.
     */
    public void JButtonActionstartPerformedExclude(ActionEvent evt, CustomButton buttconf) {
        new Thread(new HangupChannel(buttconf.getchannelpark(), blf.getTclient().getTrclient().mnaos)).start();
        buttconf.getpopmenu().getComponent(1).setVisible(false);

    }

    /**
     * Opens or closes the user's own conference room. Status flips immediately, before the
     * background call finishes.
     */
    private void actionbuttperfconference(ActionEvent e) {
        if (bconf.getstatus() == 0) {
            // For extension 201 the variable string is "0^CONFERENZA^201^out^interna^201",
            // caret-separated fields passed to the originate call in context from-conf-blf.
            String chanpark = "0"+"^"+ "CONFERENZA"+"^"+ settings.extension+"^"+"out" +"^"+"interna"+"^"+settings.extension;
            new Thread(new OriginatePickup(miastanza,blf.getTclient().getTrclient().mnaos,"SIP","from-conf-blf",chanpark)).start();
            bconf.setstatus(1);
            bconf.setIcon(setup.conferenceactive);
        } else {
            // Closing hangs up the channel stored as bconf's parked channel.
            new Thread(new HangupChannel(bconf.getchannelpark(), blf.getTclient().getTrclient().mnaos)).start();
            bconf.setstatus(0);
            bconf.setIcon(setup.conference);
        }
    }

    /**
     * Handler of a line row's b2. It walks up two parents to the row panel and takes the last
     * CustomButton among its direct children, which is the line button because the b1/b2 panel is
     * a JPanel. A row without such a button leaves button null.
     */
    private void actionconference(ActionEvent evt) {
        final CustomButton confbutton = (CustomButton) evt.getSource();
        final JPanel panel1 = (JPanel) confbutton.getParent();
        final JPanel panel2 = (JPanel) panel1.getParent();
        Component[] components = panel2.getComponents();
        CustomButton button = null;
        for (Component component : components) {
            if (component instanceof CustomButton) {
                JFLog.log("componenti " + component);
                button = (CustomButton) component;
            }
        }
        JFLog.log("");
        // Line busy and room inactive: the parked channel moves into the user's own room and
        // Exclude is shown.
        if (confbutton.getstatus() == 0 && button.getstatus() == 1) {
            new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, button.getchannelpark(), "from-conf-blf", miastanza, 1)).start();
            confbutton.setstatus(1);
            confbutton.setIcon(setup.conferenceactive);
            button.getpopmenu().getComponent(1).setVisible(true);

        } else if (button.getstatus() == 1) {
            JFLog.log("Stampo confpark " + button.getconfpark());
            new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, button.getchannelpark(), "from-conf-blf", button.getconfpark(), 1)).start();
            confbutton.setstatus(0);
            confbutton.setIcon(setup.conference);
            button.getpopmenu().getComponent(1).setVisible(false);
        }
    }

    /**
     * Opens the browser on a preauth URL built from a fresh auth token. The %26 sequences keep the
     * compose parameters inside redirectURL rather than in the outer query. Only IOException from
     * building or browsing is caught.
     */
    private void openCompose(String email) {
        try {            
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            String url = settings.checkhttp+"://" + settings.ipzimbra + "/service/preauth?authtoken=" + checkzimbra.getCheck() + "&redirectURL=/?view=compose%26to=" + email + "%26subject=Licenza%20n.%20" + setup.prefs.prefs.get("likey", "");
            java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));
        } catch (IOException io) {
            JFLog.log(io.getMessage());
        }
    }

    /**
     * Fills the side panel that is the third child of the button's row panel with two drop-target
     * buttons and one plain button, then records it in mapbuttblf. The row panel must have at
     * least three children.
     */
    public void addPanels(JButton buttsec) {
        final JPanel panelpadre = (JPanel) buttsec.getParent();
        final JPanel panelsup = (JPanel) panelpadre.getComponent(2);
        panelsup.setLayout(new GridLayout(0, 2));
        panelsup.setBackground(settings.theme_color);

        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 2));
        panel.setBackground(settings.theme_color);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayout(0, 1));
        panel2.setBackground(settings.theme_color);

        CustomButton button1 = new CustomButton("", settings.theme_color, settings.theme_color, settings);
        // noblf is set to false on this helper button.
        button1.noblf = false;
        button1.setBorder(setup.bordnull);

        DropTargetButton button2 = new DropTargetButton(this, settings);
        button2.setBorder(setup.bordnull);
        button2.setBackground(settings.theme_color);

        DropTargetButton button3 = new DropTargetButton(this, settings);
        button3.setBorder(setup.bordnull);
        button3.setBackground(settings.theme_color);

        panel.add(button2);
        panel.add(button1);
        panel2.add(button3);
        panelsup.add(panel2);
        panelsup.add(panel);
        mapbuttblf.put(buttsec, panelsup);
    }

    /**
     * Replaces listcomp with a mail placeholder, numblines two-button panels, a note panel and an
     * icon panel, so it ends up with numblines + 3 entries; with 3 lines that is 6.
     */
    public void addLabels() {
        listcomp.clear();
        JPanel panelmail = new JPanel();
        panelmail.setBackground(settings.theme_color);
        listcomp.add(panelmail);

        // k starts at 1 because index 0 already holds the mail placeholder.
        for (int k = 1; k < settings.numblines + 1; k++) {
            JPanel panel = new JPanel();
            panel.setBackground(settings.theme_color);
            CustomButton b1 = new CustomButton("", settings.theme_color, Color.lightGray, settings);

            b1.setBackground(settings.theme_color);
            b1.setBorder(setup.bordnull);
            CustomButton b2 = new CustomButton("", settings.theme_color, Color.lightGray, settings);
            b2.setBackground(settings.theme_color);
            b2.setBorder(setup.bordnull);
            panel.add(b1);
            panel.add(b2);
            panel.setLayout(new GridLayout(0, 2));
            listcomp.add(panel);
        }
        JPanel paneltext = new JPanel();
        JPanel panelicon = new JPanel();
        panelicon.setBackground(settings.theme_color);
        paneltext.setBackground(settings.theme_color);
        ImageIcon bee = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/beevision_55.png"));
        JLabel beicon = new JLabel();
        beicon.setIcon(bee);
        final JButton bnota = new JButton("");
        bnota.setBackground(settings.theme_color);
        bnota.setBorder(setup.bordnull);
        bnota.setToolTipText("Prendi nota");
        bnota.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/pencil_17.png")));
        bnota.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttperfnote(e);
            }
        });
        GridLayout gridpan = new GridLayout(0, 1);
        paneltext.setLayout(gridpan);
        panelicon.add(beicon);
        paneltext.add(bnota);
        listcomp.add(paneltext);
        listcomp.add(panelicon);
    }

    /**
     * Opens a note window with a null parent.
     */
    private void actionbuttperfnote(ActionEvent e) {
        ExtNota exnote = new ExtNota(null, settings);
        exnote.setVisible(true);
    }

    /**
     * Line-button handler. A busy line (status 1) either takes the selected popups into its room
     * or, when none are selected, releases its call back to the user. An idle line takes the
     * selected popups as a new conference. The row's b1/b2 panel is found through the button's
     * index in listconf.
     */
    public void actionbuttperfconf(ActionEvent e, CustomButton butt) {
        JFLog.log("line conf butt");
        if (butt == null) {
            butt = (CustomButton) e.getSource();
        }
        final JPanel panelconf = (JPanel) listcomp.get(listconf.indexOf(butt));
        if (butt.getstatus() == 1) {
            JFLog.log("line conf butt 1");
            JButton b1 = (JButton) panelconf.getComponent(0);
            JButton b2 = (JButton) panelconf.getComponent(1);
            final ArrayList<java.util.List<Object>> listoflist = blf.checklineselectedpop();
            if (listoflist.size() > 0) {
                JFLog.log("line conf butt 2");
                for (int r = 0; r < listoflist.size(); r++) {
                    java.util.List<Object> apobject = listoflist.get(r);
                    popupNaos pop = (popupNaos) apobject.get(4);
                    String extchannel = pop.getchannel();
                    JFLog.log("stampo ext channel " + extchannel);
                    // Icons are compared by their toString form. A conference icon sends the
                    // caller to room extension + row + "-pri", so extension 201 on row 0 gives
                    // "2010-pri".
                    if (b1.getIcon().toString().equals(setup.conficon.toString())) {
                        new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, extchannel, "from-conf-blf", settings.extension + listconf.indexOf(butt) + "-pri", 1)).start();
                    }
                    // A public-park icon sends the caller to b2's text followed by b1's number and
                    // "-pub", and only when publicpark is on.
                    if (b1.getIcon().toString().equals(setup.confpark.toString()) && settings.publicpark == true) {
                        new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, extchannel, "from-conf-blf", b2.getText() + Integer.valueOf(b1.getText()) + "-pub", 1)).start();
                    }
                }
            } else {
                JFLog.log("line conf butt 3");
                // Release is allowed when the line is a conference with b2 showing 1, or when b1
                // does not show the conference icon. parseInt runs only in the first case.
                if ((b1.getIcon().toString().equals(setup.conficon.toString()) && Integer.parseInt(b2.getText()) == 1)
                        || !b1.getIcon().toString().equals(setup.conficon.toString())) {
                    ArrayList<java.util.List<Object>> lobj2 = blf.checkactivepop();
                    int lineselected = lobj2.size();
                    // A null event forces the active count to 0, so a programmatic call can
                    // release even with active popups.
                    if (e == null) {
                        lineselected = 0;
                    }
                    JFLog.log("line conf butt 4 " + bconf.getstatus() + lineselected);
                    if (lineselected == 0 && bconf.getstatus() == 0) {
                        butt.setBackground(setup.greyconf);
                        butt.setstatus(0);
                        butt.getpopmenu().getComponent(0).setVisible(false);
                        butt.setcolor1(Color.gray);
                        butt.setcolor2(Color.white);
                        JFLog.log("ammazza " + butt.getchannelpark());
                        String callidname = "";
                        String callidnum = "";
                        try {
                            // "Desk-201" gives name Desk and number 201. "201" has no second part,
                            // so the catch sets both to "201".
                            callidname = butt.getText().split("-")[0];
                            callidnum = butt.getText().split("-")[1];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            callidnum = callidname;
                        }
                        butt.setText("");
                        butt.setToolTipText(null);
                        
                        butt.revalidate();
                        
                        String channelext = butt.getchannelpark();
                        
                        // With pickup on, a new call to the confpark room carries
                        // channel^name^number^direction^type^extension as caret fields; otherwise
                        // the parked channel is redirected to the user's own extension in
                        // settings.context.
                        if (blf.getTclient().getTrclient().mnaos.getTrayPop().settings.pickup) {
                            JFLog.log("line conf butt pickup ");                            
                            new Thread(new OriginatePickup(butt.getconfpark(), blf.getTclient().getTrclient().mnaos, "SIP", "from-originate-pickup", channelext + "^" + callidname + "^" + callidnum + "^" + butt.gettipoinout() + "^" + butt.gettipocanale() + "^" + settings.extension)).start();
                        } else {                            
                            new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, channelext, settings.context, settings.extension, 1)).start();
                        }
                        
                        // Only a line whose b1 shows an icon gets the publicroom variable
                        // "stop^^^" plus the channel, and is removed from the manager's channel
                        // map.
                        if (b1.getIcon() != null) {
                            String cont = "";
                            String extcont = "";
                            String varman = "stop"+"^"+cont+"^"+extcont+"^"+channelext;
                            AsteriskChannel ac = (AsteriskChannel) blf.getTclient().getTrclient().mnaos.getmapchannel().get(channelext);
                            ac.setVariable("publicroom",varman);
                            blf.getTclient().getTrclient().mnaos.getmap().remove(channelext);
                        }

                        butt.setchannelpark(null);
                        butt.setchannel(null);

                        panelconf.revalidate();
                    }
                }
            }
        } else {
            JFLog.log("line conf butt 5");
            final ArrayList<java.util.List<Object>> listoflist = blf.checklineselectedpop();
            // Each selected popup is applied to the same line button in turn, so with several
            // selected the last one's channel and label stay on the button.
            for (int p = 0; p < listoflist.size(); p++) {
                java.util.List<Object> apobject = listoflist.get(p);
                popupNaos pop = (popupNaos) apobject.get(4);
                butt.setText(pop.getlab1().getText());
                butt.setBackground(Color.red);
                butt.setstatus(1);
                butt.getpopmenu().getComponent(0).setVisible(true);
                butt.setcolor1(Color.red);
                butt.setcolor2(Color.LIGHT_GRAY);
                butt.setchannelpark(pop.getchannel());
                // Example tooltip for label "Desk", extension 201, row 1: "Desk Conferenza:
                // 2011-pri".
                butt.setToolTipText(pop.getlab1().getText() + " Conferenza: " + settings.extension + listconf.indexOf(butt) + "-pri");
                butt.revalidate();
                java.util.List<Object> lconf = new ArrayList<>();
                lconf.add(butt);
                final JPanel panelconf2 = (JPanel) listcomp.get(listconf.indexOf(butt));
                lconf.add(panelconf2);
                lconf.add(listconf.indexOf(butt));
                JButton b1 = (JButton) panelconf.getComponent(0);
                JButton b2 = (JButton) panelconf.getComponent(1);
                b2.setForeground(Color.white);
                b1.setIcon(setup.conficon);
                panelconf2.revalidate();
                // Old listeners are removed before the new one is added, so reusing a row does not
                // stack handlers; b2 is left with no listener.
                for (java.awt.event.ActionListener act : b1.getActionListeners()) {
                    b1.removeActionListener(act);
                }

                b1.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jButtonActionclosePerformedConfbridge(evt);
                    }
                });
                for (java.awt.event.ActionListener act : b2.getActionListeners()) {
                    b2.removeActionListener(act);
                }

                // Redirects both the popup's channel and its own-side channel into the row's room.
                new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, pop.getchannel(), pop.getchannelme(), "from-conf-blf", settings.extension + listconf.indexOf(butt) + "-pri", 1)).start();
                // The same [button, panel, index] list is stored under the channel in mapconf and
                // under the room name in mapconfpop, so both lookups reach one row.
                blf.getTclient().getTrclient().mnaos.getmapconf().put(pop.getchannel(), lconf);
                blf.getTclient().getTrclient().mnaos.getmapconfpop().put(settings.extension + listconf.indexOf(butt) + "-pri", lconf);
                pop.setholdext(false);
            }
        }
    }

    /**
     * Toggles the conference b1 between red and the theme color as a visual mark only; backgrounds
     * other than those two, or a different icon, are left unchanged.
     */
    private void jButtonActionclosePerformedConfbridge(ActionEvent evt) {
        CustomButton b = (CustomButton) (JButton) evt.getSource();
        if (b.getIcon().toString().equals(setup.conficon.toString())) {
            if (b.getBackground().equals(settings.theme_color)) {
                b.setcolor1(Color.red);
                b.setcolor2(Color.LIGHT_GRAY);
                b.setBackground(Color.red);
            } else if (b.getBackground().equals(Color.red)) {
                b.setBackground(settings.theme_color);
                b.setcolor1(settings.theme_color);
                b.setcolor2(Color.lightGray);
            }
        }
    }

    /**
     * Redirects calls to the extension named by the first button of the clicked button's row
     * panel. Selected popups all go and lose their hold flag; otherwise one active popup goes, and
     * two or more show a dialog asking the user to pick one.
     */
    public void privatePark(ActionEvent evt) {
        JFLog.log("vediamo se \u00e8 questo ");
        final CustomButton secbutt = (CustomButton) evt.getSource();
        final JPanel panbutt = (JPanel) secbutt.getParent();
        final CustomButton pributt = (CustomButton) panbutt.getComponent(0);

        int lineselected = blf.checklineselectedpop().size();
        ArrayList<java.util.List<Object>> lobj2 = blf.checklineselectedpop();
        if (lineselected > 0) {
            for (int g = 0; g < lineselected; g++) {
                java.util.List<Object> lpopc = lobj2.get(g);
                popupNaos pop = (popupNaos) lpopc.get(4);
                new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, pop.getchannel(), settings.context, pributt.getName(), 1)).start();
                pop.setholdext(false);
                JFLog.log("Sono in private park " + pop.mnaos);
            }
        } else {
            lobj2 = blf.checkactivepop();
            lineselected = lobj2.size();
            if (lineselected == 1) {
                for (int g = 0; g < lineselected; g++) {
                    java.util.List<Object> lpopc = lobj2.get(g);
                    popupNaos pop = (popupNaos) lpopc.get(4);
                    new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, pop.getchannel(), settings.context, pributt.getName(), 1)).start();
                }
            }
            if (lineselected > 1) {
                JOptionPane.showMessageDialog(null, "Selezionare il primo pulsante del popup per trasferire la chiamata!", "Scelta della chiamata da trasferire", JOptionPane.PLAIN_MESSAGE, new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/popup.png")));
            }
        }
    }

    /**
     * Parks each of the first lineselected popups on the first line row that is not busy, then
     * dials the BLF extension from pributt's name. A popup whose toggle is off is parked only when
     * lineselected is 1; otherwise no row is taken for it.
     */
    public void parkChan(int lineselected, ArrayList<java.util.List<Object>> lobj2, CustomButton pributt) {
        for (int k = 0; k < lineselected; k++) {
            java.util.List<Object> lpopc = lobj2.get(k);
            for (int y = 0; y < listconf.size(); y++) {
                CustomButton butt = (CustomButton) listconf.get(y);
                if (butt.getstatus() != 1) {
                    final popupNaos pop = (popupNaos) lpopc.get(4);
                    if (pop.getactionbuttogle().isSelected() || lineselected == 1) {

                        final JPanel panelt = (JPanel) listcomp.get(y);
                        // Button text is label1-label3 of the popup, the same format Link and
                        // release later split on "-".
                        butt.setToolTipText(pop.getlab1().getText() + "-" + pop.getlab3().getText());
                        butt.setText(pop.getlab1().getText() + "-" + pop.getlab3().getText());
                        butt.settipopop(lpopc);
                        butt.setBackground(Color.red);
                        butt.setstatus(1);
                        butt.getpopmenu().getComponent(0).setVisible(true);
                        butt.setcolor1(Color.red);
                        butt.setcolor2(Color.LIGHT_GRAY);
                        butt.setchannelpark(pop.getchannel());
                        // The room name is extension + row + "-pri"; extension 201 on row 2 gives
                        // "2012-pri".
                        butt.setconfpark(settings.extension + listconf.indexOf(butt) + "-pri");
                        JFLog.log("faccio mappark");
                        mappark.put(pributt, butt);
                        // With the toggle selected, the hold flag is cleared and the user's own
                        // channel is hung up so only the parked leg remains.
                        if (pop.getactionbuttogle().isSelected()) {
                            pop.setholdext(false);
                            new Thread(new HangupChannel(pop.getchannelme(), pop.mnaos)).start();
                        }
                        JFLog.log("faccio redirect channelpark " + butt.getchannelpark());
                        // The redirect here runs on the caller's thread through redirectchanconf,
                        // before the dial below starts.
                        redirectchanconf(butt.getchannelpark(), settings.extension + listconf.indexOf(butt) + "-pri");
                        if (settings.SIP == 1) {
                            blf.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().end();
                            blf.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().lines[0].dial = pributt.getName();
                            blf.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().call();
                        } else {
                            new Thread(new DialThread(pributt.getName(), blf.getTclient().getTrclient().mnaos, "SIP")).start();
                        }
                        CustomButton b1 = (CustomButton) panelt.getComponent(0);
                        b1.setIcon(setup.confprivatepark);
                        CustomButton b2 = (CustomButton) panelt.getComponent(1);
                        b2.setIcon(setup.conference);
                        final java.util.List<Object> lconfbutt = new ArrayList<>();
                        lconfbutt.add(butt);
                        lconfbutt.add(panelt);
                        lconfbutt.add(y);
                        JFLog.log("arrivo qui mnaos " + lconfbutt);
                        blf.getTclient().getTrclient().mnaos.getmapconf().put(butt.getchannelpark(), lconfbutt);
                        // break keeps one popup from taking more than one line row.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends a hangup on the calling thread, unlike the thread-based helpers, and logs any failure
     * at SEVERE.
     */
    public void hangChan(final String channel) {
        try {
            blf.getTclient().getTrclient().mnaos.getManagerConnection().sendAction(new HangupAction(channel));
        } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
            Logger.getLogger(BlfMin.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Redirects a channel to the given room in context from-conf-blf at priority 1, on the
     * caller's thread.
     */
    public void redirectchanconf(String source, String destination) {
        try {
            blf.getTclient().getTrclient().mnaos.getManagerConnection().sendAction(new RedirectAction(source, "from-conf-blf", destination, 1));
        } catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException illegalArgumentException) {
            //errori del redirect ignorati
        }

    }

    /**
     * Delegates the refresh entirely to settings.checkstatebutt.
     */
    public void jButtonActionrefreshPerformed(java.awt.event.ActionEvent evt) {

        settings.checkstatebutt();
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setAutoRequestFocus(false);

        this.setBackground(new Color(51, 80, 174));
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 520, Short.MAX_VALUE)
        );
        pack();
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {
        JFLog.log("focalizzato getblfmin()");
    }
}
