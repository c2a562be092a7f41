/*
 * Builds and manages an always-on-top editing window of BLF rows, where each row pairs a call
 * button panel with a label field. A separate undecorated ComboFrame sits to its left and holds
 * one editable extension combo per row plus a save button. Extensions come from the server through
 * settings.sendToServer when an account code is set, otherwise from the Asterisk manager's "sip
 * show peers" output. The save handler turns the rows into an "extension,label^..." string in
 * settings, fills map and mapfield, saves preferences, then removes the rows from this frame and
 * calls BlfMin.montoblf2 with it. setTextButt restores button names and texts from that string or
 * from per-index preferences.
 */
package com.talrolia.notifier.blf;

import com.talrolia.moduli.PanelAudio;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.RedirectChannel;
import com.talrolia.xmpp.PrefLogin;
import com.talrolia.xmpp.RoomChat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.crypto.NoSuchPaddingException;
import javax.swing.BorderFactory;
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

/**
 * Built around a BLFNaos whose tray popup supplies the SettingBLF; the constructor itself loads
 * peers, builds the rows and chooses between showing the editor and going straight to BlfMin.
 */
public final class BLFNew extends javax.swing.JFrame {

    /**
     * Returned raw-typed; keys are extension names, values the row's CustomButton, rebuilt on each
     * save and filled by setTextButt.
     */
    public ConcurrentHashMap getmap() {
        return map;
    }

    
    public void setblfmin(BlfMin blfmin){
        
        this.blfmin = blfmin;
    }
    
    public BlfMin getblfmin(){
        return blfmin;
    }

    
    /**
     * Live row list; the constructor also stores this same object in settings.listOlists, so
     * changes show on both sides.
     */
    public ArrayList<List<Object>> getlistOlists() {
        return listOlists;
    }

    
   public ConcurrentHashMap getmapfield() {
        return mapfield;
    }

    public BLFNaos getTclient() {
        return Tclient;
    }

    public JFrame getComboFrame() {
        return ComboFrame;
    }

    public JPanel getpleft() {
        return pleft;
    }

    public JPanel getpright() {
        return pright;
    }

    public JButton getbuttonsave() {
        return buttonsave;
    }

    public JButton getbuttonclose() {
        return buttonclose;
    }

    public JButton getbuttonmove() {
        return buttonmove;
    }

    public Dimension getscreenSize() {
        return screenSize;
    }
    /**
     * Read once at construction; only its width is checked later.
     */
    private Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    private JButton buttonsave;
    /**
     * Extensions offered in every combo; must be set before init runs, since init builds each
     * combo model from it.
     */
    private java.util.List<String> peers;
    /**
     * Labels parallel to peers, filled only by the server branch of the constructor.
     */
    private java.util.List<String> peersname;
    private final ConcurrentHashMap<String, Object> map;
    /**
     * Extension name to text: save stores the raw label field text, setTextButt stores the
     * extension itself.
     */
    private final ConcurrentHashMap<String, String> mapfield;
    private BLFNaos Tclient;
    /**
     * One record per row: index 0 the JComboBox, 1 the JPanel whose first component is the row's
     * CustomButton, 2 the label JTextField; every method here casts by these positions.
     */
    private ArrayList<List<Object>> listOlists = new ArrayList<>();
    private BlfMin blfmin;
    private javax.swing.JFrame ComboFrame;
    private javax.swing.JButton buttonmove, buttonclose;
    private javax.swing.ImageIcon myIcon1;
    private JPanel pleft, pright;
    /**
     * pX and pY hold the pointer position inside the move button at press time, so drags move the
     * frame by the delta.
     */
    private int pX, pY, pYC;
    /**
     * Resize anchor (X1,Y1) from the press and current pointer (X2,Y2) during the drag, in
     * resize-button coordinates.
     */
    private int X1 = 0, X2 = 0, Y1 = 0, Y2 = 0;
    private SettingBLF settings;

    public BLFNew(BLFNaos tclient, boolean undecorated) {
        
        Tclient = tclient;
        settings = Tclient.getTrclient().mnaos.getTrayPop().settings;
        // Shares this frame's row list with the settings object, so SettingBLF works on the same
        // records.
        settings.listOlists = listOlists;
        setAlwaysOnTop(true);
        setType(javax.swing.JFrame.Type.UTILITY);
        // BlfMin gets this frame and starts hidden; it is shown later only by the minimize path.
        blfmin = new BlfMin(this);
        blfmin.setVisible(false);
        blfmin.setType(javax.swing.JFrame.Type.UTILITY);
        JFLog.log("in blf new");
        myIcon1 = new javax.swing.ImageIcon(this.getClass().getResource("/com/talrolia/notifier/images/hand_17_black.png"));
        ComboFrame = new javax.swing.JFrame();
        ComboFrame.setAlwaysOnTop(true);
        ComboFrame.setFocusable(false);
        ComboFrame.setType(javax.swing.JFrame.Type.UTILITY);
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }

        });
        // An empty account code takes peers from the Asterisk manager; otherwise the server reply
        // has a status string at 0 that must start with "ok", extensions at 1 and labels at 2.
        if (settings.accoutcode.equals("")) {
            initrmi();
        } else {
            List<Object> getblfs = new ArrayList<>();
            getblfs.add("getblfs");
            getblfs.add(settings.accoutcode);
            getblfs = settings.sendToServer(getblfs);
            String esito = (String) getblfs.get(0);
            if (esito.startsWith("ok")) {
                peers = (List) getblfs.get(1);
                peersname = (List) getblfs.get(2);
            } else {
                // On a failed reply the status text is shown as both message and title, and no
                // extensions are offered.
                JOptionPane.showMessageDialog(this, esito, esito, JOptionPane.ERROR_MESSAGE);
                peers = new ArrayList<>();
            }

        }

        // Both maps are created after peer loading but before init, which reads peers.
        map = new ConcurrentHashMap<>();
        mapfield = new ConcurrentHashMap<>();
        init();
        int larg = settings.Vert_Width;
        int alt = settings.Vert_Height;
        int posx = settings.Vert_X;
        int posy = settings.Vert_Y;
        // On a 320-pixel-wide screen the height is forced to 320, whatever Vert_Height holds.
        if (screenSize.width == 320) {
            alt = 320;
        }
        setBounds(posx, posy, larg, alt);
        ComboFrame.setUndecorated(true);
        // A false argument makes this frame undecorated and paints it with the panel background.
        if (undecorated == false) {
            JFLog.log("sono in undecorated");
            setUndecorated(true);
            setBackground(setup.backpanel);
        }
        ComboFrame.setBackground(setup.backpanel);
        // More than one saved entry in settings.ext_lab means a layout already exists: texts are
        // restored and the rows go straight to BlfMin without showing the editor.
        if (settings.ext_lab.length > 1) {
            System.out.println("sono in settings ext_lab " + settings.ext_lab.length);
            this.setTextButt();
            this.jButtonActionminimizePerformed(null, false);
        } else if (setup.prefs.prefs.get("Blf0", "").equals("") && setup.prefs.prefs.get("Blf1", "").equals("") && setup.prefs.prefs.get("Blf3", "").equals("")) {
            ComboFrame.setBounds(this.getX() - this.getWidth() / 3, this.getY(), this.getWidth() / 3, this.getHeight());
            ComboFrame.setVisible(true);
            this.setVisible(true);
            blfmin.setVisible(false);
            // Each row preselects the i-th extension in sorted order, stopping when rows or peers
            // run out; sorting inside the loop repeats but keeps the same order after the first
            // pass.
            for (int i = 0; i < listOlists.size() && i < peers.size(); i++) {
                Collections.sort(peers);
                JFLog.log("stampo combo " + peers.get(i));
                ((javax.swing.JComboBox) listOlists.get(i).get(0)).setSelectedItem(peers.get(i));
            }
        } else {
            // Otherwise only the per-index preferences are loaded into the rows, and no window is
            // made visible here.
            this.setTextButt();
        }
    }
    /**
     * Fills peers from the first column of "sip show peers": each line's first token is cut at its
     * first slash, if any, and kept only when shorter than four characters, so "201/201" yields
     * "201" while "trunk1" is dropped. Manager errors are swallowed, leaving whatever was
     * collected, possibly nothing.
     */
    public void initrmi(){
          JFLog.log("sono in sip show peers ");
          int i =1;
          java.util.List<String> peerList = new ArrayList<>();
          CommandAction action = new CommandAction();
        action.setCommand("sip show peers");
        CommandResponse response;
        try {
            response = (CommandResponse) Tclient.getTrclient().mnaos.getManagerConnection().sendAction(action);
            Iterator lineIterator = response.getResult().iterator();
            // The first line of the response is skipped before parsing.
            lineIterator.next(); // salto la prima
            while (lineIterator.hasNext()) {
                      // The token counter restarts on each line, so only the line's first token is
                      // examined.
                      i= 1;
                      StringTokenizer st = new StringTokenizer(lineIterator.next().toString());
                      while (st.hasMoreElements()) {
                          String token = st.nextElement().toString();
                          if (i == 1) {
                              if (token.contains("/")) {
                                  String[] temppeer = token.split("\\/");
                                  if (temppeer[0].length() < 4) {
                                      peerList.add(temppeer[0]);
                                  }
                              } else {
                                  if (token.length() < 4) {
                                      peerList.add(token);
                                  }
                              }
                          }
                      i++;
                  }
            }} catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException e) {
        }
             String[] arr = peerList.toArray(new String[peerList.size()]);
                  String templist= "";
                    for(int h=0;h<arr.length;h++){
                       templist=templist+"#"+arr[h];
                    }
                  // peers now refers to this new list, replacing any earlier one.
                  peers=peerList;
    
    }
    /**
     * Builds settings.blfsnumb rows. The main frame uses a two-column grid, so each row is its
     * button panel followed by its label field; ComboFrame uses one column of combos ending with
     * the save button. A final grid row holds pleft (close, switch) and pright (move, resize).
     */
    public void init() {
        this.getContentPane().setLayout(new java.awt.GridLayout(0, 2));
        ComboFrame.getContentPane().setLayout(new java.awt.GridLayout(0, 1));
        for (int row = 0; row < settings.blfsnumb; row++) {
            JPanel panelbutt = new JPanel();
            panelbutt.setLayout(new MigLayout("fill,insets 0"));
            panelbutt.setBorder(BorderFactory.createLineBorder(settings.theme_color, 1));
            // Main call button; added first to panelbutt, which is why other methods fetch it with
            // getComponent(0).
            final CustomButton button = new CustomButton("", settings.theme_color.darker(), settings.theme_color.darker(),settings);
            button.trayp = Tclient.getTrclient().mnaos.getTrayPop();
            JPopupMenu popup = new JPopupMenu();
            button.setpopmenu(popup);
            button.setComponentPopupMenu(popup);
            // With SPY equal to 1 the popup gets a MONITOR item that starts PanelAudio for this
            // button on a new thread.
            if (settings.SPY == 1) {
                final JMenuItem SpyItem = new JMenuItem("MONITOR");
                popup.add(SpyItem);
                SpyItem.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        new Thread(new PanelAudio(getTclient().getTrclient().mnaos, button)).start();
                    }
                });
                button.setItemMonitor(SpyItem);
            }
            button.blf = true;
            button.setFont(setup.font_verd_12);
            button.setForeground(Color.white);
            button.getBorder();
            button.setFocusPainted(false);

            java.awt.event.MouseListener mlist = new java.awt.event.MouseListener() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    
                 // Each click starts RedirectChannel on its own thread with this frame and the
                 // event, so the work stays off the Swing event thread.
                 new Thread(new RedirectChannel(settings, getBLF(),e)).start();
                   
                 
                }

                @Override
                public void mousePressed(java.awt.event.MouseEvent e) {

                }

                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {

                }

                @Override
                public void mouseEntered(java.awt.event.MouseEvent e) {

                }

                @Override
                public void mouseExited(java.awt.event.MouseEvent e) {

                }
            };
            button.addMouseListener(mlist);
            JComboBox combobox = new JComboBox();
            combobox.setToolTipText(setup.prefs.prefs.get("Save", "Save"));
            combobox.setFont(setup.font_code_pro_14);
            combobox.setEditable(true);
            // Editable, so an extension missing from peers can be typed; the model is built from a
            // copy of peers taken now.
            combobox.setModel(new javax.swing.DefaultComboBoxModel(peers.toArray()));
            JTextField textfield = new JTextField();
            textfield.setFont(setup.font_code_pro_14);
            textfield.setBackground(Color.gray);
            textfield.setForeground(Color.white);
            textfield.setCaretColor(Color.white);
            // The button keeps its label field, which save reads to build the label.
            button.LabelField = textfield;
            ComboFrame.add(combobox); 
            panelbutt.add(button, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
            CustomButton secbutt = new CustomButton("", settings.theme_color, settings.theme_color, settings);
            secbutt.setBorder(new LineBorder(Color.gray, 1));
            secbutt.setIcon(setup.blf_redir);
            secbutt.setBackground(settings.theme_color);
            secbutt.setPreferredSize(new Dimension(10, secbutt.getHeight()));
            secbutt.setAlignmentX(1);
            // The narrow second button hands its event to BlfMin.privatePark.
            secbutt.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    blfmin.privatePark(evt);
                }
            });
            panelbutt.add(secbutt, "split,right,grow,width 23!");
            JPanel panchat = new JPanel();
            panchat.setBackground(settings.theme_color);
            panelbutt.add(panchat, "split,gapleft 0,left,grow,width 78!");
            add(panelbutt);
            add(textfield);
            // Each row starts with an empty selection and an empty label.
            combobox.setSelectedItem("");
            textfield.setText("");
            
            // With an account code, row n preselects the n-th server extension and its label; a
            // NullPointerException from this lookup is ignored.
            if(!settings.accoutcode.equals("")){
                if(row<peers.size()){
                          try{
                             combobox.setSelectedIndex(row);
                             textfield.setText(peersname.get(row));
                          }catch(NullPointerException e){
                          }
                          
                }
            }
            // Record order here must match the indexes 0, 1 and 2 read by save, minimize and
            // setTextButt.
            java.util.List<Object> Listpeer = new ArrayList<>();
            Listpeer.add(combobox);
            Listpeer.add(panelbutt);
            Listpeer.add(textfield);
            listOlists.add(Listpeer);
        }

        buttonsave = new javax.swing.JButton();
        buttonsave.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/talrolia/notifier/images/save.png")));
        buttonsave.setToolTipText(setup.prefs.prefs.get("saveblf", "Salva campi blf"));
        buttonsave.setFont(new java.awt.Font("Source Sans Pro", 0, 12));
        buttonsave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActionSavePerformed(evt);
            }
        });
        ComboFrame.add(buttonsave);       
        pleft = new JPanel();
        pleft.setLayout(new GridLayout(0, 2));
        pright = new JPanel();
        pright.setLayout(new GridLayout(0, 2));
        // minimizzare
        JButton minimize = new JButton();
        // Created disabled; its handler runs the same switch to BlfMin as the constructor.
        minimize.setEnabled(false);
        minimize.setToolTipText(setup.prefs.prefs.get("SwitchPanel", "Switch Panel"));
        minimize.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/talrolia/notifier/images/Refresh_icon20.png")));
        minimize.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActionminimizePerformed(evt,false);
            }
        });

// Move
        buttonmove = new JButton();
        buttonmove.setToolTipText(setup.prefs.prefs.get("Move", "Drag & Move"));
        buttonmove.setIcon(myIcon1);
            buttonmove.setFont(new java.awt.Font("Source Sans Pro", 0, 12));

        buttonmove.addMouseListener(new java.awt.event.MouseAdapter() {
        public void mousePressed(java.awt.event.MouseEvent me) {
            // Press point inside the move button, kept for the drag handler below.
            pX = me.getX();
            pY = me.getY();
        }
    });
        
        buttonmove.addMouseMotionListener(new java.awt.event.MouseAdapter() {
        @Override
        public void mouseDragged(java.awt.event.MouseEvent me) {
            // Moves by the pointer's offset from the press point: pressed at (5,5) and dragged to
            // (25,8) moves the frame 20 right and 3 down, and ComboFrame follows a third of the
            // width to the left.
            setLocation(getLocation().x + me.getX() - pX, getLocation().y + me.getY() - pY);
            ComboFrame.setLocation(getX()-getWidth()/3, getY());
        }
    });

//close
        buttonclose = new JButton();
        buttonclose.setToolTipText(setup.prefs.prefs.get("Close", "Close"));
        buttonclose.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/talrolia/notifier/images/poweronoff18.png")));
            buttonclose.setFont(new java.awt.Font("Source Sans Pro", 0, 12));

        buttonclose.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonActionclosePerformed(evt);
            }
        });
//Dim		
        JButton resizeright = new JButton();
        resizeright.setToolTipText(setup.prefs.prefs.get("Resize", "Drag & Resize"));
        resizeright.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/talrolia/notifier/images/change17.png")));

        resizeright.addMouseListener(new java.awt.event.MouseAdapter() {
        public void mousePressed(java.awt.event.MouseEvent evt) {
            ResizeEastMousePressed(evt);
        }
        public void mouseReleased(java.awt.event.MouseEvent evt) {
            ResizeEastMouseReleased(evt);
        }
    });

        resizeright.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                ResizeEastMouseDragged(evt);
            }
        });

// aggiungo i pulsanti al bottone
// pannello left
        pleft.add(buttonclose);
        pleft.add(minimize);
//pannello right		
        pright.add(buttonmove);
        pright.add(resizeright);
        add(pleft);
        add(pright);
    }

    public void onFront() {

        this.toFront();
    }

    /**
     * Lets the anonymous mouse listener pass this frame to RedirectChannel.
     */
    private BLFNew getBLF() {

        return this;
    }

    /**
     * Records the press point; drags measure their travel from it.
     */
    private void ResizeEastMousePressed(java.awt.event.MouseEvent evt) {
        X1 = evt.getX();
        Y1 = evt.getY();

    }

    private void ResizeEastMouseReleased(java.awt.event.MouseEvent evt) {

    }

    /**
     * Size changes by the pointer's travel from the press, but width never drops below 50 nor
     * height below 100: width 200 with X1=10 and X2=40 gives 230, while X2=-150 would give 40, so
     * X2 is reset to X1 and the width stays 200.
     */
    private void ResizeEastMouseDragged(java.awt.event.MouseEvent evt) {
        X2 = evt.getX();
        if ((this.getWidth() - (X1 - X2)) < 50) {
            X2 = X1;
        }
        Y2 = evt.getY();
        if ((this.getHeight() - (Y1 - Y2)) < 100) {
            Y2 = Y1;
        }
        this.setSize(this.getWidth() - (X1 - X2), this.getHeight() - (Y1 - Y2));
        // ComboFrame is realigned to the new size: a third of the width, placed just to the left.
        ComboFrame.setBounds(this.getX() - this.getWidth() / 3, this.getY(), this.getWidth() / 3, this.getHeight());
    }

    /**
     * Runs the switch to BlfMin, then also hides BlfMin and ComboFrame, leaving this frame and
     * BlfMin both hidden.
     */
    public void jButtonActionclosePerformed(java.awt.event.ActionEvent evt) {
        jButtonActionminimizePerformed(null,false);
        ComboFrame.setVisible(false);
        blfmin.setVisible(false);
    }

    /**
     * Disposes ComboFrame, detaches every row panel, label field and both control panels from this
     * frame, hides it and passes it to BlfMin.montoblf2 with fromdb. BlfMin is shown only for a
     * vertical layout; evt is not read.
     */
    public void jButtonActionminimizePerformed(java.awt.event.ActionEvent evt,boolean fromdb) {
           
        JFLog.log("ristampo 2" + settings.Vertical_Layout);
        JFLog.log("Nel bottone");
        ComboFrame.dispose();
        for (int i = 0; i < listOlists.size(); i++) {
            this.remove((JPanel) (JPanel) listOlists.get(i).get(1));
            this.remove((JTextField) (JTextField) listOlists.get(i).get(2));
        }
        this.remove(pleft);
        this.remove(pright);
        // Lays out the emptied frame before hiding it.
        this.validate();
        this.repaint();
        this.setVisible(false);
        blfmin.montoblf2(this,fromdb);
        JFLog.log("ristampo 4" + settings.Vertical_Layout);
        if (settings.Vertical_Layout) {
            blfmin.setVisible(true);
        }
        // Button states are refreshed after BlfMin has received the frame.
        settings.checkstatebutt();
    }

    

    
    public void formComponentMoved(java.awt.event.ComponentEvent evt) {
        
        int x = this.getX();
        int y = this.getY() + this.getHeight();
        if (x < screenSize.getWidth() / 2) {
            y = this.getY() + this.getHeight();
        }
        
    }

    
    /**
     * Scans the mnaos map for popups whose action toggle is selected and returns one record each:
     * value 4, value 3, the key, the literal "cieco", the popup and value 5. Entries whose first
     * element is a JButton are skipped; every other first element is cast to popupNaos.
     */
    public ArrayList<List<Object>> checklineselectedpop() {
        java.util.List<Object> apobject;
        ArrayList<List<Object>> listOlistschan = new ArrayList<>();
        Iterator it = Tclient.getTrclient().mnaos.getmap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            if (((java.util.List<Object>) pairs.getValue()).get(0) instanceof JButton) {
                continue;
            }
            if (((popupNaos) ((java.util.List<Object>) pairs.getValue()).get(0)).getactionbuttogle().isSelected()) {
                apobject = new ArrayList<>();
                apobject.add(((java.util.List<Object>) pairs.getValue()).get(4));
                JFLog.log("stampo tipo selpop " + ((java.util.List<Object>) pairs.getValue()).get(4));
                apobject.add(((java.util.List<Object>) pairs.getValue()).get(3));
                JFLog.log("stampo canale  selpop " + ((java.util.List<Object>) pairs.getValue()).get(3));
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
     * Same record layout as checklineselectedpop plus value 8 as a seventh element, but picks
     * popups that are non-null, visible and have a channel, whatever the toggle state.
     */
    public ArrayList<List<Object>> checkactivepop() {
        java.util.List<Object> apobject;
        ArrayList<List<Object>> listOlistschan = new ArrayList<>();
        Iterator it = Tclient.getTrclient().mnaos.getmap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            if (((java.util.List<Object>) pairs.getValue()).get(0) instanceof JButton) {
                continue;
            }
            popupNaos pop = (popupNaos) ((java.util.List<Object>) pairs.getValue()).get(0);
            if ((pop != null) && pop.isVisible() && pop.getchannel() != null) {
                apobject = new ArrayList<>();
                apobject.add(((java.util.List<Object>) pairs.getValue()).get(4));
                JFLog.log("stampo tipo selpop " + ((java.util.List<Object>) pairs.getValue()).get(4));
                apobject.add(((java.util.List<Object>) pairs.getValue()).get(3));
                JFLog.log("stampo canale  selpop " + ((java.util.List<Object>) pairs.getValue()).get(3));
                apobject.add(pairs.getKey());
                apobject.add("cieco");
                apobject.add(((List<Object>) pairs.getValue()).get(0));
                apobject.add(((List<Object>) pairs.getValue()).get(5));
                apobject.add(((List<Object>) pairs.getValue()).get(8));
                listOlistschan.add(apobject);
            }
        }
        return listOlistschan;
    }

    public void jButtonActionSavePerformed(ActionEvent evt) {
        StringBuilder blfs = new StringBuilder();
        // map is rebuilt from scratch, so extensions no longer chosen lose their entries; mapfield
        // is not cleared and keeps earlier keys.
        map.clear();
        for (int i = 0; i < listOlists.size(); i++) {           
            CustomButton buttpanel = (CustomButton) ((JPanel) ((java.util.List<Object>) listOlists.get(i)).get(1)).getComponent(0);
            if (((javax.swing.JComboBox) ((java.util.List<Object>) listOlists.get(i)).get(0)).getSelectedItem() != null) {

                String exten = ((javax.swing.JComboBox) ((java.util.List<Object>) listOlists.get(i)).get(0)).getSelectedItem().toString();
                buttpanel.setName(exten);
                String etichetta = buttpanel.LabelField.getText();
                // A blank label falls back to the extension, so "201" with an empty field saves as
                // "201,201".
                if (etichetta.isEmpty()) {
                    etichetta = exten;
                }
                buttpanel.setText(etichetta);
                map.put(exten, buttpanel);
                
                blfs.append(buttpanel.getName() + "," + buttpanel.getText());
                blfs.append("^");
                // mapfield takes the raw field text, which may be empty, unlike the button text.
                mapfield.put(buttpanel.getName(), buttpanel.LabelField.getText());
                // Rows flagged by getcheckroom get a chat room for their extension over the tray's
                // XMPP connection, then the tray logs out of XMPP.
                if(buttpanel.getcheckroom()){
                         JFLog.log("sono in checkroom "+buttpanel.getName());
                         new RoomChat(settings,Tclient.getTrclient().mnaos.getTrayPop().getClientXmpp().getXmpp().getconnection(),buttpanel.getName(),Tclient.getTrclient().mnaos.getTrayPop().getClientXmpp().getXmpp(),buttpanel).createRoom();
                         Tclient.getTrclient().mnaos.getTrayPop().JButtonActionstartPerformedLogoutXmpp(null);
                }
            } else {
                // A row with no selection still adds an empty ",^" slot, keeping entries aligned
                // with row indexes for setTextButt.
                blfs.append(",");
                blfs.append("^");
            }
        }

        settings.checkstatebutt();
        this.revalidate();
        this.repaint();
        ComboFrame.setVisible(false);
        // Drops the trailing "^": rows 201/Reception and 202/blank give "201,Reception^202,202".
        // At least one row must have been appended for this to work.
        blfs.setLength(blfs.length() - 1);
        settings.blfs = blfs.toString();
        String[] ext_lab = settings.blfs.split("\\^");
        settings.ext_lab = ext_lab;
        // With gestionevision set, settings.insImpDb receives this frame; otherwise the rows are
        // relabelled from ext_lab directly.
        if(settings.gestionevision){
            settings.insImpDb(this);
        } else{
             setTextButt();
        }
        
        try {
            // Preference-saving failures are logged and the method carries on.
            settings.SavePrefs();
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.xml.transform.TransformerException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Switches to BlfMin after saving, with fromdb false.
        jButtonActionminimizePerformed(null,false);  
        // Then logs out of XMPP and, for a vertical layout with checkloginbeforesettings, logs in
        // again through PrefLogin; any failure here is ignored.
        try{
             ((BLFNaos) getTclient()).getTrclient().mnaos.getTrayPop().JButtonActionstartPerformedLogoutXmpp(null);
             if(settings.checkloginbeforesettings && settings.Vertical_Layout){
                   try {
                       new PrefLogin(Tclient.getTrclient().mnaos.getTrayPop()).JButtonActionPerformedXmpp(null);
                   } catch (Exception ex) {
                       Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
                   }
             }
        }catch(Exception e){
                 
         } 
    }
    
    /**
     * Runs the save with no event.
     */
    public void saveBlfButt(){
           jButtonActionSavePerformed(null);
    
    }

    /**
     * Loops over settings.listOlists, which the constructor points at this row list. With more
     * than one saved entry, row i takes ext_lab[i]: "201,Reception" gives name 201 and text and
     * field Reception, while a missing entry, or one without both parts such as ",", clears the
     * row.
     */
    public void setTextButt() {
        for (int i = 0; i < settings.listOlists.size(); i++) {
            CustomButton buttpanel = (CustomButton) ((JPanel) ((java.util.List<Object>) listOlists.get(i)).get(1)).getComponent(0);
            if(settings.ext_lab.length > 1){
                    String[] exten_lab = null;
                    try {
                        // An index past ext_lab lands here; exten_lab stays null, so the row is
                        // cleared again below.
                        exten_lab = settings.ext_lab[i].split(",");
                    } catch (ArrayIndexOutOfBoundsException ex_blf) {
                        buttpanel.setName("");
                        buttpanel.setText("");
                    }           

                    if (exten_lab != null && exten_lab.length > 1) {
                        buttpanel.setName(exten_lab[0]);
                        buttpanel.setText(exten_lab[1]);
                        ((JTextComponent) ((java.util.List<Object>) listOlists.get(i)).get(2)).setText(exten_lab[1]);
                        map.put(exten_lab[0], buttpanel);
                        // In this branch mapfield maps the extension to itself, not to its label.
                        mapfield.put(exten_lab[0], exten_lab[0]);
                    } else {
                        buttpanel.setName("");
                        buttpanel.setText("");
                    }
            }else{
               
                  // One or no saved entry: text comes from preference Blf<i>, the field from
                  // Label<i>, and the icon is removed.
                  buttpanel.setText(setup.prefs.prefs.get("Blf"+i, ""));
                  buttpanel.setIcon(null);
                  ((JTextComponent) ((java.util.List<Object>) listOlists.get(i)).get(2)).setText(setup.prefs.prefs.get("Label"+i, ""));
                  String exten = buttpanel.getText();
                  buttpanel.setName(exten);
                  // Rows with an empty Blf<i> all share the empty key, so only the last of them
                  // stays mapped.
                  map.put(exten, buttpanel);
                  mapfield.put(exten, exten);
                

            }

        }
    }

    /**
     * GridLayout ignores the 2 when rows are non-zero and uses (components+18)/19 columns, so 38
     * components give 2 columns and 19 give 1.
     */
    public void setPanelButt() {
        this.getContentPane().setLayout(new java.awt.GridLayout(19, 2));
    }    
        /**
         * Sets EXIT_ON_CLOSE, platform placement and a packed GroupLayout content pane; installing
         * it replaces the grid layout init sets.
         */
        private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setFocusable(false);
        setLocationByPlatform(true);
        setType(javax.swing.JFrame.Type.UTILITY);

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
