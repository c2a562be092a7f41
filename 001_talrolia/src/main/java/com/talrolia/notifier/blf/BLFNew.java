/*
 * Builds a floating BLF window with settings.blfsnumb rows. Each row has a CustomButton panel and
 * a label field in this frame, plus an editable extension combo in a separate undecorated
 * ComboFrame kept to the frame's left. Combo choices come either from the server ("getblfs" with
 * the account code) or from the Asterisk manager command "sip show peers", and must be loaded
 * before init() builds the rows. listOlists holds every row and is shared with SettingBLF. Saving
 * names each button after its chosen extension, fills map, mapfield and the Blf/Label prefs,
 * optionally sends them to the server, then hands display over to BlfMin.
 */
package com.talrolia.notifier.blf;

import com.talrolia.moduli.PanelAudio;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.RedirectChannel;
import com.talrolia.xmpp.PrefLogin;
import com.talrolia.xmpp.RoomChat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.response.CommandResponse;

public final class BLFNew extends JFrame {

    /**
     * Read once at construction; the constructor uses its width to detect a 320-pixel screen.
     */
    private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private JButton buttonsave;
    /**
     * Extension list copied into every row's combo model in init(), so it must be non-null before
     * init() runs.
     */
    private List<String> peers;
    /**
     * Filled only on the server path; init() uses it to prefill each row's label field by row
     * index.
     */
    private List<String> peersname;
    /**
     * Maps an extension to its row's CustomButton; save clears and rebuilds it, and setTextButt
     * adds to it.
     */
    private final ConcurrentHashMap<String, Object> map;
    /**
     * After a save, maps an extension to the label typed for it; setTextButt instead stores each
     * extension mapped to itself.
     */
    private final ConcurrentHashMap<String, String> mapfield;
    private BLFNaos Tclient;
    /**
     * Bound once per row inside init().
     */
    private final org.jdesktop.beansbinding.BindingGroup bindingGroup;

    /**
     * Returns the live map field itself, so callers see every later save or setTextButt update.
     */
    public ConcurrentHashMap getmap() {
        return map;
    }

    /**
     * @param blfmin the blfmin to set
     */
    public void setblfmin(BlfMin blfmin) {
        this.blfmin = blfmin;
    }

    /**
     * @return the blfmin
     */
    public BlfMin getblfmin() {
        return blfmin;
    }
    /**
     * One entry per row, always three elements in fixed order: [JComboBox, JPanel whose component
     * 0 is the CustomButton, JTextField]. Save, setTextButt and the minimize path all index it by
     * that order.
     */
    private ArrayList<List<Object>> listOlists = new ArrayList<List<Object>>();
    private BlfMin blfmin;
    private JFrame ComboFrame;
    private JButton buttonmove;
    private JButton buttonclose;
    private ImageIcon myIcon1;
    private JPanel pleft;
    private JPanel pright;
    /**
     * Press point on the move button, relative to the button, used as the drag anchor.
     */
    private int pX;
    private int pY;
    private int pYC;
    /**
     * X1/Y1 hold the resize press point and X2/Y2 the current drag point; their difference is the
     * size change.
     */
    private int X1 = 0;
    private int X2 = 0;
    private int Y1 = 0;
    private int Y2 = 0;
    private SettingBLF settings;

    /**
     * @return the listOlists
     */
    public ArrayList<List<Object>> getlistOlists() {
        return listOlists;
    }

    /**
     * @return the mapfield
     */
    public ConcurrentHashMap getmapfield() {
        return mapfield;
    }

    /**
     * @return the Tclient
     */
    public BLFNaos getTclient() {
        return Tclient;
    }

    /**
     * @return the ComboFrame
     */
    public JFrame getComboFrame() {
        return ComboFrame;
    }

    /**
     * @return the pleft
     */
    public JPanel getpleft() {
        return pleft;
    }

    /**
     * @return the pright
     */
    public JPanel getpright() {
        return pright;
    }

    /**
     * @return the buttonsave
     */
    public JButton getbuttonsave() {
        return buttonsave;
    }

    /**
     * @return the buttonclose
     */
    public JButton getbuttonclose() {
        return buttonclose;
    }

    /**
     * @return the buttonmove
     */
    public JButton getbuttonmove() {
        return buttonmove;
    }

    /**
     * @return the screenSize
     */
    public Dimension getscreenSize() {
        return screenSize;
    }

    /**
     * Creates the BLF window.
     *
     * @param tclient
     * @param b when false the frame is made undecorated
     */
    public BLFNew(BLFNaos tclient, boolean b) {
        // settings is fetched through the tray popup, and its listOlists is pointed at this same
        // list object, so rows added later by init() are visible to SettingBLF.
        Tclient = tclient;
        settings = Tclient.getTrclient().mnaos.getTrayPop().settings;
        settings.listOlists = listOlists;
        setAlwaysOnTop(true);
        setType(Type.UTILITY);
        blfmin = new BlfMin(this);
        blfmin.setVisible(false);
        blfmin.setType(Type.UTILITY);
        JFLog.log("in blf new");
        myIcon1 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/hand_17_black.png"));
        ComboFrame = new JFrame();
        ComboFrame.setFocusable(false);
        ComboFrame.setType(Type.UTILITY);
        // Window moves are forwarded to formComponentMoved.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        // An empty account code means peers are read from the Asterisk manager; otherwise the
        // server is asked for the account's BLF list.
        if (settings.accoutcode.equals("")) {
            initrmi();
        } else {
            List<Object> gebblfs = new ArrayList<Object>();
            gebblfs.add("getblfs");
            gebblfs.add(settings.accoutcode);
            // The reply is read as [status, peer list, name list]; only a status starting with
            // "ok" is trusted to carry the two lists.
            gebblfs = settings.sendToServer(gebblfs);
            String esito = (String) gebblfs.get(0);
            if (esito.startsWith("ok")) {
                peers = (List<String>) gebblfs.get(1);
                peersname = (List<String>) gebblfs.get(2);
            } else {
                JOptionPane.showMessageDialog(this, esito, esito, JOptionPane.ERROR_MESSAGE);
                peers = new ArrayList<String>();
            }
        }
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();
        // The maps are created before init() and before setTextButt, which writes into them.
        map = new ConcurrentHashMap<String, Object>();
        mapfield = new ConcurrentHashMap<String, String>();
        init();
        int larg = settings.Vert_Width;
        int alt = settings.Vert_Height;
        int posx = settings.Vert_X;
        int posy = settings.Vert_Y;
        // On a 320-pixel-wide screen the stored height is overridden to 320.
        if (screenSize.width == 320) {
            alt = 320;
        }
        setBounds(posx, posy, larg, alt);
        ComboFrame.setUndecorated(true);
        // setUndecorated is called before the frame is first shown, since Swing rejects it on a
        // displayable frame.
        if (!b) {
            JFLog.log("sono in undecorated");
            setUndecorated(true);
            setBackground(setup.backpanel);
        }
        ComboFrame.setBackground(setup.backpanel);
        // An empty Blf0 pref means nothing was saved, so the edit view opens with the combo frame
        // beside it. For example, a frame at x=600 and width 300 gets a combo frame at x=500,
        // width 100 and the same height. Otherwise the saved labels are restored and the compact
        // BlfMin view is shown straight away.
        if (setup.prefs.prefs.get("Blf0", "").equals("")) {
            ComboFrame.setBounds(getX() - getWidth() / 3, getY(), getWidth() / 3, getHeight());
            ComboFrame.setVisible(true);
            setVisible(true);
            blfmin.setVisible(false);

        } else {
            setTextButt();
            jButtonActionminimizePerformed(null, false);

        }


    }

    /**
     * Fills peers from the CLI output of "sip show peers" sent over the manager connection.
     */
    public void initrmi() {
        JFLog.log("sono in sip show peers ");
        List<String> peerList = new ArrayList<String>();
        CommandAction action = new CommandAction();
        action.setCommand("sip show peers");
        try {
            CommandResponse response = (CommandResponse) Tclient.getTrclient().mnaos.getManagerConnection().sendAction(action);
            // i counts tokens within a line; only the first token, the peer column, is kept.
            int i = 1;
            Iterator lineIterator = response.getResult().iterator();
            // skip the header line
            lineIterator.next();
            // Every line after the header contributes its first token. A "name/user" token keeps
            // only the part before the slash, so "201/201" yields "201".
            while (lineIterator.hasNext()) {
                i = 1;
                StringTokenizer st = new StringTokenizer(lineIterator.next().toString());
                while (st.hasMoreElements()) {
                    String token = st.nextElement().toString();
                    if (i == 1) {
                        if (token.contains("/")) {
                            String[] temppeer = token.split("\\/");
                            peerList.add(temppeer[0]);
                        } else {
                            peerList.add(token);
                        }
                    }
                    i++;
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException e) {
        }
        // If one of the listed exceptions occurs, parsing stops and peers keeps whatever lines
        // were parsed before it.
        String[] arr = peerList.toArray(new String[peerList.size()]);
        String templist = "";
        for (int h = 0; h < arr.length; h++) {
            templist = templist + "#" + arr[h];
        }
        peers = peerList;
    }

    /**
     * Builds the BLF buttons, the extension combos and the control buttons.
     */
    public void init() {

        // Two columns: each row adds its button panel and label field, and pleft/pright form the
        // final row. ComboFrame is a single column of combos followed by the save button, so combo
        // i lines up with row i.
        getContentPane().setLayout(new java.awt.GridLayout(0, 2));
        ComboFrame.getContentPane().setLayout(new java.awt.GridLayout(0, 1));


        for (int row = 0; row < settings.blfsnumb; row++) {
            final JComboBox combobox;
            final JTextField textfield;
            JPanel panelbutt = new JPanel();
            panelbutt.setLayout(new MigLayout("fill,insets 0"));
            panelbutt.setBorder(BorderFactory.createLineBorder(settings.theme_color, 1));
            // Created before the popup and listeners, because the listeners capture this final
            // reference.
            final CustomButton button = new CustomButton("", settings.theme_color.darker(), settings.theme_color.darker(), settings);

            button.trayp = Tclient.getTrclient().mnaos.getTrayPop();
            JPopupMenu popup = new JPopupMenu();
            button.setpopmenu(popup);

            button.setComponentPopupMenu(popup);
            // With SPY set to 1 the popup gets a MONITOR item that starts PanelAudio for this
            // button on its own thread.
            if (settings.SPY == 1) {
                JMenuItem SpyItem = new JMenuItem("MONITOR");
                popup.add(SpyItem);
                SpyItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        Thread chiudo;
                        PanelAudio atr = new PanelAudio(Tclient.getTrclient().mnaos, button);
                        chiudo = new Thread(atr);
                        chiudo.start();
                    }
                });
                button.setItemMonitor(SpyItem);
            }

            button.blf = true;
            button.setFont(setup.font_verd_12);
            button.setForeground(Color.white);
            button.getBorder();
            MouseListener mlist = new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Each click on the button starts RedirectChannel on a new thread, passing the
                    // settings, this frame and the mouse event.
                    Thread cianciano = new Thread(new RedirectChannel(settings, getBLF(), e));
                    cianciano.start();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            };
            button.addMouseListener(mlist);

            combobox = new JComboBox();
            combobox.setToolTipText(setup.prefs.prefs.get("Save", "Save"));
            combobox.setFont(setup.font_code_pro_14);
            combobox.setEditable(true);
            // Each combo gets its own model built from a fresh array of peers, so later changes to
            // peers do not reach existing combos.
            DefaultComboBoxModel defaultcom = new DefaultComboBoxModel<>(peers.toArray());
            combobox.setModel(defaultcom);

            textfield = new JTextField();
            textfield.setFont(setup.font_code_pro_14);
            textfield.setBackground(Color.gray);
            textfield.setForeground(Color.white);
            textfield.setCaretColor(Color.white);

            ComboFrame.add(combobox);

            // The button must be the panel's first component, because save and setTextButt fetch
            // it with getComponent(0).
            panelbutt.add(button, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
            final CustomButton secbutt = new CustomButton("", settings.theme_color, settings.theme_color, settings);
            secbutt.setBorder(new LineBorder(Color.gray, 1));
            secbutt.setIcon(setup.blf_redir);
            secbutt.setBackground(settings.theme_color);
            secbutt.setPreferredSize(new Dimension(10, secbutt.getHeight()));
            secbutt.setAlignmentX(Component.RIGHT_ALIGNMENT);
            // The narrow side button calls blfmin.privatePark with the click event.
            secbutt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    blfmin.privatePark(evt);
                }
            });
            panelbutt.add(secbutt, "split,right,grow,width 23!");
            final JPanel panchat = new JPanel();
            panchat.setBackground(settings.theme_color);

            panelbutt.add(panchat, "split,gapleft 0,left,grow,width 70!");
            add(panelbutt);

            add(textfield);

            bindingGroup.bind();
            // Each row starts blank. On the server path, row r then selects peers[r] and shows
            // peersname[r]. For example, row 2 gets the third peer and its name, and rows beyond
            // the peer count stay blank.
            combobox.setSelectedItem("");
            textfield.setText("");
            if (!settings.accoutcode.equals("")) {
                if (row < peers.size()) {
                    try {
                        combobox.setSelectedIndex(row);
                        textfield.setText(peersname.get(row));
                    } catch (NullPointerException ex) {
                    }
                }
            }

            // Adds the row in the fixed [combo, panel, field] order that the rest of the class
            // indexes by.
            List<Object> Listpeer = new ArrayList<Object>();
            Listpeer.add(combobox);
            Listpeer.add(panelbutt);
            Listpeer.add(textfield);
            listOlists.add(Listpeer);
        }
        buttonsave = new JButton();
        buttonsave.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/save.png")));
        buttonsave.setToolTipText(setup.prefs.prefs.get("saveblf", "Salva campi blf"));
        buttonsave.setFont(new java.awt.Font("Source Sans Pro", 0, 12));
        buttonsave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActionSavePerformed(evt);
            }
        });
        // The save button goes last in ComboFrame, below all the combos.
        ComboFrame.add(buttonsave);
        pleft = new JPanel();
        pleft.setLayout(new java.awt.GridLayout(0, 2));
        pright = new JPanel();
        pright.setLayout(new java.awt.GridLayout(0, 2));

        // Created disabled, so clicks never reach its listener while it stays that way.
        final JButton minimize = new JButton();
        minimize.setEnabled(false);
        minimize.setToolTipText(setup.prefs.prefs.get("SwitchPanel", "Switch Panel"));
        minimize.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Refresh_icon20.png")));
        minimize.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActionminimizePerformed(evt, false);

            }
        });
        buttonmove = new JButton();
        buttonmove.setToolTipText(setup.prefs.prefs.get("Move", "Drag & Move"));
        buttonmove.setIcon(myIcon1);
        buttonmove.setFont(new java.awt.Font("Source Sans Pro", 0, 12));
        buttonmove.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent me) {
                pX = me.getX();
                pY = me.getY();
            }
        });

        buttonmove.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseDragged(java.awt.event.MouseEvent me) {
                // Moves the frame by the drag distance from the press point, then snaps ComboFrame
                // back to one third of the frame's width to its left.
                setLocation(getLocation().x + me.getX() - pX, getLocation().y + me.getY() - pY);
                ComboFrame.setLocation(getX() - getWidth() / 3, getY());
            }
        });
        buttonclose = new JButton();
        buttonclose.setToolTipText(setup.prefs.prefs.get("Close", "Close"));
        buttonclose.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/poweronoff18.png")));
        buttonclose.setFont(new java.awt.Font("Source Sans Pro", 0, 12));
        buttonclose.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActionclosePerformed(evt);
            }
        });
        final JButton resizeright = new JButton();
        resizeright.setToolTipText(setup.prefs.prefs.get("Resize", "Drag & Resize"));

        resizeright.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/change17.png")));
        resizeright.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                ResizeEastMousePressed(evt);
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                ResizeEastMouseReleased(evt);
            }
        });
        resizeright.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                ResizeEastMouseDragged(evt);
            }
        });
        // pleft holds close and switch, and pright holds move and resize; together they form the
        // last grid row.
        pleft.add(buttonclose);
        pleft.add(minimize);

        pright.add(buttonmove);
        pright.add(resizeright);

        add(pleft);
        add(pright);
    }

    public void onFront() {
        toFront();
    }

    /**
     * Gives the anonymous mouse listener in init() a handle on this frame.
     */
    private BLFNew getBLF() {
        return this;
    }

    private void ResizeEastMousePressed(java.awt.event.MouseEvent evt) {
        X1 = evt.getX();
        Y1 = evt.getY();
    }

    private void ResizeEastMouseReleased(java.awt.event.MouseEvent evt) {

    }

    /**
     * The new size is the old size minus (press point − drag point). For example, width 200 with
     * X1=10 and X2=5 becomes 195. A move that would bring width under 50 or height under 100 is
     * cancelled for that axis by resetting the drag point to the press point.
     */
    private void ResizeEastMouseDragged(java.awt.event.MouseEvent evt) {
        X2 = evt.getX();
        Y2 = evt.getY();
        if ((getWidth() - (X1 - X2)) < 50) {
            X2 = X1;
        }
        if ((getHeight() - (Y1 - Y2)) < 100) {
            Y2 = Y1;
        }

        setSize(getWidth() - (X1 - X2), getHeight() - (Y1 - Y2));
        // ComboFrame is resized with the frame, keeping its one-third width and full height.
        ComboFrame.setBounds(getX() - getWidth() / 3, getY(), getWidth() / 3, getHeight());

    }

    /**
     * Runs the full switch to BlfMin, then hides both ComboFrame and BlfMin, so no BLF panel stays
     * visible.
     */
    public void jButtonActionclosePerformed(java.awt.event.ActionEvent evt) {
        jButtonActionminimizePerformed(null, false);
        ComboFrame.setVisible(false);
        blfmin.setVisible(false);

    }

    /**
     * Disposes ComboFrame and takes every row panel, label field and the control row out of this
     * frame; the combos stay in ComboFrame. It then hides the frame and lets blfmin.montoblf2
     * rebuild the rows, passing fromdb through. BlfMin is shown only when Vertical_Layout is set.
     */
    public void jButtonActionminimizePerformed(java.awt.event.ActionEvent evt, boolean fromdb) {
        JFLog.log("ristampo 2" + settings.Vertical_Layout);
        JFLog.log("Nel bottone");
        ComboFrame.dispose();
        for (int i = 0; i < listOlists.size(); i++) {
            remove((Component) listOlists.get(i).get(1));
            remove((Component) listOlists.get(i).get(2));

        }
        remove(pleft);
        remove(pright);
        validate();
        repaint();
        setVisible(false);
        blfmin.montoblf2(this, fromdb);

        JFLog.log("ristampo 4" + settings.Vertical_Layout);
        if (settings.Vertical_Layout == true) {
            blfmin.setVisible(true);
        }
        settings.checkstatebutt();
    }

    public void formComponentMoved(java.awt.event.ComponentEvent evt) {
        int x = this.getX();
        int y = this.getY() + this.getHeight();
        if (x < (screenSize.getWidth() / 2)) {
            y = this.getY() + this.getHeight();
        }

    }

    /**
     * Scans the mnaos map for entries whose element 0 is a popup with its action toggle selected.
     * Entries holding a JButton are skipped before the popupNaos cast is reached. Each match
     * becomes [value 4, value 3, key, "cieco", popup, value 5].
     */
    public ArrayList<List<Object>> checklineselectedpop() {
        ArrayList<List<Object>> listOlistschan = new ArrayList<List<Object>>();

        Iterator<Map.Entry<String, List<Object>>> it = Tclient.getTrclient().mnaos.getmap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            if (!(((List<Object>) pairs.getValue()).get(0) instanceof JButton || ((popupNaos) ((List<Object>) pairs.getValue()).get(0)).getactionbuttogle().isSelected() == false)) {

                List<Object> apobject = new ArrayList<Object>();
                apobject.add(((List<Object>) pairs.getValue()).get(4));
                JFLog.log("stampo tipo selpop " + ((List<Object>) pairs.getValue()).get(4));
                apobject.add(((List<Object>) pairs.getValue()).get(3));
                JFLog.log("stampo canale  selpop " + ((List<Object>) pairs.getValue()).get(3));
                apobject.add(pairs.getKey());
                apobject.add("cieco");
                apobject.add(((List<Object>) pairs.getValue()).get(0));
                apobject.add(((List<Object>) pairs.getValue()).get(5));
                listOlistschan.add(apobject);
            }
        }

        return listOlistschan;
    }

    /**
     * Like checklineselectedpop, but it selects popups that are visible and have a non-null
     * channel, and appends element 8 as a seventh item.
     */
    public ArrayList<List<Object>> checkactivepop() {
        ArrayList<List<Object>> listOlistschan = new ArrayList<List<Object>>();

        Iterator<Map.Entry<String, List<Object>>> it = Tclient.getTrclient().mnaos.getmap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            if (!(((List<Object>) pairs.getValue()).get(0) instanceof JButton)) {

                popupNaos pop = (popupNaos) ((List<Object>) pairs.getValue()).get(0);
                if (pop != null) {
                    if (pop.isVisible()) {
                        if (pop.getchannel() != null) {
                            List<Object> apobject = new ArrayList<Object>();
                            apobject.add(((List<Object>) pairs.getValue()).get(4));
                            JFLog.log("stampo tipo selpop " + ((List<Object>) pairs.getValue()).get(4));
                            apobject.add(((List<Object>) pairs.getValue()).get(3));
                            JFLog.log("stampo canale  selpop " + ((List<Object>) pairs.getValue()).get(3));
                            apobject.add(pairs.getKey());
                            apobject.add("cieco");
                            apobject.add(((List<Object>) pairs.getValue()).get(0));
                            apobject.add(((List<Object>) pairs.getValue()).get(5));
                            apobject.add(((List<Object>) pairs.getValue()).get(8));
                            listOlistschan.add(apobject);
                        }
                    }
                }
            }
        }

        return listOlistschan;
    }

    /**
     * Rebuilds all state from what is currently selected in the rows. map is cleared first, so
     * extensions removed from the rows disappear from it.
     */
    public void jButtonActionSavePerformed(java.awt.event.ActionEvent evt) {

        List<List<String>> nameblf = new ArrayList<List<String>>();
        map.clear();

        for (int i = 0; i < listOlists.size(); i++) {
            JFLog.log("Stampo grandezza list " + listOlists.size());
            CustomButton buttpanel = (CustomButton) (((Container) listOlists.get(i).get(1))).getComponent(0);

            // The combo is editable, so the selected item can be typed text as well as a listed
            // peer; its string form becomes the button's name and its map key.
            String exten = ((JComboBox) listOlists.get(i).get(0)).getSelectedItem().toString();
            JFLog.log("Stampo item combo " + exten);

            buttpanel.setName(exten);

            map.put(exten, buttpanel);
            // With gestionevision set, each row adds [extension, row index, label] for the server.
            // For example, row 0 with "201" and "Reception" gives ["201","0","Reception"].
            if (settings.gestionevision == true) {
                List<String> blford = new ArrayList<String>();

                blford.add(buttpanel.getName());
                blford.add(Integer.toString(i));
                blford.add(((JTextComponent) listOlists.get(i).get(2)).getText());
                nameblf.add(blford);
            }
            mapfield.put(buttpanel.getName(), ((JTextComponent) listOlists.get(i).get(2)).getText());
            // Persisted as Blf<i> and Label<i>, which setTextButt and the constructor read back,
            // e.g. Blf0=201 and Label0=Reception.
            setup.prefs.prefs.put("Blf" + i, buttpanel.getName());
            setup.prefs.prefs.put("Label" + i, ((JTextComponent) listOlists.get(i).get(2)).getText());
            JFLog.log(setup.prefs.prefs.get("Blf" + i, buttpanel.getName()));
            // For buttons flagged with a chat room, an XMPP room named after the extension is
            // created, then the tray's XMPP logout action is called.
            if (buttpanel.getcheckroom()) {

                RoomChat ChatJN = new RoomChat(settings, Tclient.getTrclient().mnaos.getTrayPop().getClientXmpp().getXmpp().getconnection(), buttpanel.getName(), Tclient.getTrclient().mnaos.getTrayPop().getClientXmpp().getXmpp(), buttpanel);
                ChatJN.createRoom();
                Tclient.getTrclient().mnaos.getTrayPop().JButtonActionstartPerformedLogoutXmpp(null);
            }
        }
        settings.checkstatebutt();
        revalidate();
        repaint();
        ComboFrame.setVisible(false);
        // Server mode sends ["insblf", extension, account, rows] and shows the reply if it starts
        // with "error". Local mode instead reapplies the just-saved prefs to the buttons.
        if (settings.gestionevision) {
            List<Object> sendblf = new ArrayList<Object>();
            sendblf.add("insblf");
            sendblf.add(settings.extension);
            sendblf.add(settings.account);
            sendblf.add(nameblf);
            sendblf = settings.sendToServer(sendblf);
            String esito = (String) sendblf.get(0);
            if (esito.startsWith("error")) {
                JOptionPane.showMessageDialog(this, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            setTextButt();
        }

        // After saving, the view always switches to BlfMin.
        jButtonActionminimizePerformed(null, false);

        try {
            getTclient().getTrclient().mnaos.getTrayPop().JButtonActionstartPerformedLogoutXmpp(null);
            // After the XMPP logout, a new XMPP login through PrefLogin is started only when
            // checkloginbeforesettings and Vertical_Layout are both set.
            if (settings.checkloginbeforesettings == true && settings.Vertical_Layout) {

                try {
                    PrefLogin pref = new PrefLogin(Tclient.getTrclient().mnaos.getTrayPop());

                    pref.JButtonActionPerformedXmpp(null);
                } catch (Exception ex) {
                    Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Runs the same save as the save button, with no event.
     */
    public void saveBlfButt() {
        jButtonActionSavePerformed(null);

    }

    /**
     * Restores each row from the prefs: the button text and name come from Blf<i>, the field text
     * from Label<i>, map links the extension to the button, and mapfield links the extension to
     * itself.
     */
    public void setTextButt() {
        List<Integer> listcontint = new ArrayList<Integer>();
        for (int i = 0; i < listOlists.size(); i++) {
            CustomButton buttpanel = (CustomButton) (((Container) listOlists.get(i).get(1))).getComponent(0);

            buttpanel.setText(setup.prefs.prefs.get("Blf" + i, ""));
            buttpanel.setIcon(null);
            ((JTextComponent) listOlists.get(i).get(2)).setText(setup.prefs.prefs.get("Label" + i, ""));
            String exten = buttpanel.getText();
            buttpanel.setName(exten);
            map.put(exten, buttpanel);
            mapfield.put(exten, exten);
        }
        // Once anything is saved, each row whose Blf<h> is empty has its components taken out and
        // its combo removed from ComboFrame. For example, with Blf0=201 and Blf1 empty, row 1 is
        // removed. The save button is taken out of ComboFrame as well.
        if (!setup.prefs.prefs.get("Blf0", "").equals("")) {

            for (int h = 0; h < listOlists.size(); h++) {
                JButton buttpanel = (JButton) (((Container) listOlists.get(h).get(1))).getComponent(0);
                if (setup.prefs.prefs.get("Blf" + h, "").equals("")) {
                    remove(buttpanel);
                    remove((Component) listOlists.get(h).get(2));
                    ComboFrame.remove((Component) listOlists.get(h).get(0));
                    listcontint.add(h);
                }
                ComboFrame.remove(buttonsave);

            }

        }

    }

    /**
     * Switches the frame to a fixed grid of 19 rows by 2 columns.
     */
    public void setPanelButt() {

        getContentPane().setLayout(new java.awt.GridLayout(19, 2));

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setFocusable(false);
        setLocationByPlatform(true);
        setType(java.awt.Window.Type.UTILITY);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 153, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 504, Short.MAX_VALUE)
        );

        pack();
    }
}
