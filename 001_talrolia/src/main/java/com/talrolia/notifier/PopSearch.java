/*
 * Builds and runs a borderless, always-on-top search bar that works as a dialer, a contact and
 * call-report search, and a launcher for docked companion windows (contacts, numbers, reports,
 * fax, new address-book entry, chat). The constructor builds the list panels and report database
 * from the tray object's settings, lays out the bar, places it from saved preferences, then builds
 * each companion frame at the bar's width. Button handlers show one companion at a time, docked
 * below the bar in the top screen half and above it otherwise. Typed text is either dialed or used
 * as a search filter.
 */
package com.talrolia.notifier;

import com.google.gdata.util.ServiceException;
import com.talrolia.moduli.PannelloAppuntamento;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomPanel;
import com.talrolia.notifier.blf.CustomTextFieldLuc;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifierZimbraNaos.GetContact;
import com.talrolia.threads.DialThread;
import com.talrolia.xmpp.ListChat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Undecorated utility window holding the search field and action buttons; it owns the companion
 * frames and repositions them whenever it moves or opens one.
 */
@SuppressWarnings({"rawtypes", "serial"})
public class PopSearch extends javax.swing.JFrame
{
    /**
     * Dichiarazioni
     */
    private TrayPop trayp;

    // ***** Altezza della barra delle applicazioni *****
    private final int taskBarHeight;
    // Full screen size, read once in the constructor; half its height is the threshold that
    // decides whether companions dock below or above the bar.
    private final Dimension scrnSize;	
    // Largest area windows may occupy; its height subtracted from the screen height gives
    // taskBarHeight, e.g. 1080 - 1040 = 40.
    private final Rectangle winSize;
    
    // Undecorated companion frames whose content panes are listcontacts, listnumbers and
    // listreports; they are created once in the constructor.
    private JFrame framecontacts, framenumbers, framereports;
    // Fax window; replaced by a new instance whenever setNewFax runs.
    private FaxSend faxsend;
    // Address-book entry window; rebuilt each time it is opened from jButton10 and by
    // setNewRubrica when given a non-null window.
    private InsRubrica rubrica;
    private JFrame chat;

    // Contact list panel; it receives a back reference to this bar in the constructor.
    private final ListContacts listcontacts;		// lista dei Contatti
    private final ListChat listchat;
    private final ListNumbers listnumbers;		// lista dei Numeri telefonici
    private final ListReports listreports;		// lista dei Reports

    // Right-click menu attached to the search field; its single item pastes clipboard text into
    // the field.
    private final JPopupMenu popup;             // Menu tasto destro
    private final JMenuItem incolla;             // Voce "incolla" del menu tasto destro

    // Source of call-report lists filtered by the search text, built from the same settings as the
    // bar.
    private final DBReport dbreport;

    // ** Posizionamento ** //
    private int pX, pY;

    // Drag anchor: where the mouse was pressed inside the move button, used to turn later drag
    // events into a window offset.
    private boolean statoChiamata = true;

    // Cornetta
    public CustomButton cornetta;

    // Settings taken from the tray object; SIP, prefix, internationalprefix, gestionevision and
    // theme_color drive most choices in this class.
    private SettingBLF settings;

    // Secondary number field shown above the status label; its digits are dialed when the main
    // search field is empty.
    public javax.swing.JTextField dial;

    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton10;
    // Edit-contact button; hidden in the constructor and hidden again by every companion toggle
    // and by clear.
    public javax.swing.JButton jButton11;
    private javax.swing.JButton jButton12;
    private javax.swing.JButton jButton13;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    private javax.swing.JPanel jPanel1;
    // Main search and number field; its text feeds dialing, contact search and report filtering.
    public javax.swing.JTextField jTextField1;
    // Soft-phone launcher button; starts disabled.
    public javax.swing.JButton phone;
    private javax.swing.JButton phone_search;
    // Status label stacked under the dial field in the same layout column.
    public javax.swing.JLabel status;

    /**
     *  Costruttore
     * @param trayp
     */
    public PopSearch(TrayPop trayp)
    {
        // The JFrame is built first so initComponents can add components and pack it before the
        // size is read.
        super();
        // Must be set before settings are read on the next line, because gettrayp() just returns
        // this field.
        this.trayp = trayp;

        this.settings = gettrayp().settings;
        this.listcontacts = new ListContacts(settings);
        // Gives the contact list a link back to this bar.
        this.listcontacts.setpopsearch(this);
        this.listnumbers = new ListNumbers(this);
        this.listreports = new ListReports(this);
        this.listchat = new ListChat(this);

        JFLog.log("Stampo settings search "+settings);
        this.dbreport = new DBReport(settings);

        // Must run before anything that calls getWidth() or getHeight(): pack() at its end sets
        // the size used for positioning and for every companion frame width.
        this.initComponents();

        // Gives the call button a component name, so code that looks components up by name can
        // find it.
        this.phone_search.setName("phone_search");

        this.status.setHorizontalAlignment(SwingConstants.CENTER);

        this.dial.setHorizontalAlignment(JTextField.CENTER);

        // Same object as phone_search, kept with its CustomButton type so the call handler can
        // read getstatus().
        this.cornetta = (CustomButton)phone_search;

        // Tastto destro
        this.popup = new JPopupMenu();
        // The single menu item; its listener pastes the clipboard into jTextField1.
        this.incolla = new JMenuItem("incolla");
        this.popup.add(incolla);

        /**
         * Settaggio colore della finestra
         */
        this.setBackground(settings.theme_color);

        // Paste action for the right-click menu.
        incolla.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Replaces the whole field text with the clipboard text; it does not insert at the
                // caret.
                JButtonActionstartPerformedBlfhelp(evt);
            }
        });

        // Makes the popup open on right-click inside the search field.
        this.jTextField1.add(popup);
        this.jTextField1.setComponentPopupMenu(popup);

        //  Prendo l'altezza della barra delle applicazioni
        scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Bounds exclude reserved desktop areas, so the height difference from the full screen
        // gives the task-bar height.
        winSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Example: 1080 - 1040 = 40 pixels reserved at the bottom.
        taskBarHeight = scrnSize.height - winSize.height;

        //posiziono la finestra
        this.setLocation(setup.prefs.prefs.getInt("posxpopsearch", (scrnSize.width - (226+this.getWidth()))),
                setup.prefs.prefs.getInt("posypopsearch", (scrnSize.height - (taskBarHeight + this.getHeight()))));

        // Order matters: setFrameNumbers reads framecontacts' height, so contacts must be built
        // first; all of them use the packed width of this bar.
        setFrameContacts();
        setFrameNumbers();
        setFrameReports();
        setFrameFax();
        setFrameRubrica();
        setChat();
        // Hidden at start; every toggle and the clear button hide it again.
        jButton11.setVisible(false);                  

       // The calendar button starts disabled in initComponents and becomes usable only when the
       // "loginApp" preference holds a non-empty value.
       if(!setup.prefs.prefs.get("loginApp", "").equals(""))
       {
           jButton12.setEnabled(true);
       }
    }

    /**
     *  Disegno il Layout della Finestra
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    private void initComponents()
    {
        // Created and labeled but not placed in either layout group below, so they never show.
        jButton4 = new javax.swing.JButton();
        jButton13 = new javax.swing.JButton();
        // Background panel drawn by CustomPanel in gray and the theme color; all controls sit in
        // it.
        jPanel1 = new CustomPanel("",Color.gray,settings.theme_color);
        jTextField1 = new javax.swing.JTextField();
        // The call button; its CustomButton type lets getstatus() choose between dialing and
        // hanging up.
        phone_search = new CustomButton("",new java.awt.Color(230, 231, 226),new java.awt.Color(230, 231, 226),settings);
        jButton1 = new javax.swing.JButton();                       // find
        jButton8 = new javax.swing.JButton();                       // reports
        jButton9 = new javax.swing.JButton();                       // fax
        jButton10 = new javax.swing.JButton();                      // rubrica
        jButton11 = new javax.swing.JButton();                      // modifica contatto
        jButton12 = new javax.swing.JButton();                      // Calendar
        phone = new javax.swing.JButton();                          // Phone App
        jButton2 = new javax.swing.JButton();                       // delete
        status = new javax.swing.JLabel();                          // Status
        jButton5 = new javax.swing.JButton();                       // move
        jButton6 = new javax.swing.JButton();                       // Power
        dial = new CustomTextFieldLuc("");

        jButton4.setText("jButton4");

        jButton13.setText("jButton13");

        // With EXIT_ON_CLOSE, closing this window ends the whole application, not just the bar.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        setAlwaysOnTop(true);
        // This yellow replaces the theme color set by the constructor earlier in initComponents;
        // the constructor sets theme_color again afterwards, so the theme wins.
        setBackground(new java.awt.Color(255, 255, 0));
        // Must come before setOpacity: AWT rejects opacity below 1.0 on a decorated frame.
        setUndecorated(true);
        setOpacity(0.9F);
        setResizable(false);
        setType(java.awt.Window.Type.UTILITY);

        // The panel is capped at 700 by 34 pixels, with a preferred width of 599; its height sets
        // the bar's height.
        jPanel1.setMaximumSize(new java.awt.Dimension(700, 34));
        jPanel1.setPreferredSize(new java.awt.Dimension(599, 34));

        jTextField1.setBackground(settings.theme_color);
        jTextField1.setFont(new java.awt.Font("Source Code Pro", 1, 13)); // NOI18N
        jTextField1.setForeground(new java.awt.Color(255, 255, 255));
        jTextField1.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextField1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // The field's action listener is empty; Enter is handled in the keyPressed listener below.
        jTextField1.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jTextField1ActionPerformed(evt);
            }
        });
        // Enter in the field either dials or searches, depending on whether the text parses as a
        // number.
        jTextField1.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                jTextField1KeyPressed(evt);
            }
        });
        
        phone_search.setBackground(new java.awt.Color(255, 184, 109));
        // Icons load from the classpath, so a missing resource makes getResource return null and
        // construction fail.
        phone_search.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/telefono-nero.png"))); // NOI18N
        // Tooltips come from stored preferences under a key, with the given text as the default
        // when the key is absent.
        phone_search.setToolTipText(setup.prefs.prefs.get("Call", "Call"));
        phone_search.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        phone_search.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                phone_searchActionPerformed(evt);
            }
        });

        jButton1.setBackground(new java.awt.Color(230, 231, 226));
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/find14x14.png"))); // NOI18N
        jButton1.setToolTipText(setup.prefs.prefs.get("Search", "Cerca"));
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton1ActionPerformed(evt);
            }
        });

        jButton8.setBackground(new java.awt.Color(230, 231, 226));
        jButton8.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/registro_16.png"))); // NOI18N
        jButton8.setToolTipText("Lista chiamate");
        jButton8.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton8ActionPerformed(evt);
            }
        });

        jButton9.setBackground(new java.awt.Color(230, 231, 226));
        jButton9.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/fax_17.png"))); // NOI18N
        jButton9.setToolTipText("Invia Fax");
        jButton9.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton9ActionPerformed(evt);
            }
        });

        jButton10.setBackground(new java.awt.Color(230, 231, 226));
        jButton10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/add_person_20.png"))); // NOI18N
        jButton10.setToolTipText("Aggiungi contatto");
        jButton10.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton10ActionPerformed(evt);
            }
        });
        
        jButton11.setBackground(new java.awt.Color(230, 231, 226));
        jButton11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/note_1.png"))); // NOI18N
        jButton11.setToolTipText("Modifica contatto");
        jButton11.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton11ActionPerformed(evt);
            }
        });
        
        jButton12.setBackground(new java.awt.Color(230, 231, 226));
        jButton12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/calendar-icon.png"))); // NOI18N
        // Disabled here; the constructor enables it only when a login is stored.
        jButton12.setEnabled(false);
        jButton12.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton12ActionPerformed(evt);
            }
        });
        
        phone.setBackground(new java.awt.Color(230, 231, 226));
        phone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/sip/image/phone_20_grey.png")));
        phone.setToolTipText("");
        // Starts disabled; pressing it later opens the phone app and docks it beside the bar.
        phone.setEnabled(false);
        phone.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                phoneActionPerformed(evt);
            }
        });

        jButton2.setBackground(new java.awt.Color(230, 231, 226));
        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/gomma14.png"))); // NOI18N
        jButton2.setToolTipText(setup.prefs.prefs.get("Clear", "Clear"));
        jButton2.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton2ActionPerformed(evt);
            }
        });

        status.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N
        status.setForeground(new java.awt.Color(255, 255, 255));
        // Initial label text.
        status.setText("BeeVOIP");
        status.setHorizontalTextPosition(SwingConstants.CENTER);
        status.setPreferredSize(new java.awt.Dimension(71, 13));

        jButton5.setBackground(new java.awt.Color(230, 231, 226));
        jButton5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/hand_17_black.png"))); // NOI18N
        jButton5.setToolTipText(setup.prefs.prefs.get("Move", "Drag & Move"));
        jButton5.setMaximumSize(new java.awt.Dimension(97, 23));
        jButton5.setMinimumSize(new java.awt.Dimension(97, 23));
        // Together, the press and drag listeners let this button move the undecorated window,
        // which has no title bar to drag.
        jButton5.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(java.awt.event.MouseEvent evt)
            {
                jButton5MouseDragged(evt);
            }
        });
        jButton5.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                jButton5MousePressed(evt);
            }
        });
        jButton5.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton5ActionPerformed(evt);
            }
        });

        // The power button only hides the bar through the tray object; it does not exit.
        jButton6.setBackground(new java.awt.Color(230, 231, 226));
        jButton6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/poweronoff18.png"))); // NOI18N
        jButton6.setToolTipText(setup.prefs.prefs.get("Close", "Close"));
        jButton6.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton6ActionPerformed(evt);
            }
        });

        // Left to right: clear, search field, call, search, edit contact, then the reports, fax,
        // new contact, calendar and phone buttons, a column with dial above status, then the move
        // and power buttons; widths are fixed in pixels.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 147, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(phone_search, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jButton11, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton8, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton9, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton10, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton12, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(phone, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(status, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dial))
                .addGap(2, 2, 2)
                .addComponent(jButton5, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jButton6, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        // Every button stretches to the panel height; dial keeps its preferred height with status
        // taking the rest below it.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jButton2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jTextField1)
            .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton12, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(phone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton11, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButton5, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(dial, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(status, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(phone_search, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The frame holds only jPanel1, stretched to fill it with no margin.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        // Sizes the frame to the preferred layout; the constructor relies on this size afterwards.
        pack();
    }

    // *********************   METODI ************************************ //

    private void phoneActionPerformed(ActionEvent evt) 
    {
        // The tray object shows or hides the phone app; it is then placed 417 pixels right of the
        // bar's left edge, with its bottom edge on the bar's top.
        trayp.gestoreBottonePhoneApp();        
        trayp.getPhoneApp().setLocation(this.getX() + 417, this.getY() -  trayp.getPhoneApp().getHeight());
    }
    
    private void jButton12ActionPerformed(ActionEvent evt) 
    {
        // Opens a new appointment panel on each click; earlier ones are not reused.
        new PannelloAppuntamento().setVisible(true);        
    }

    private void jButton11ActionPerformed(ActionEvent evt) 
    {
       // Passes the edit request on to the contact list.
       listcontacts.modifyContact();
    }
    
    private void jButton6ActionPerformed(ActionEvent evt)
    {
        // Asks the tray object to change the bar's visibility.
        trayp.visibleSearch();
    }
    // Clicking the move button does nothing; only its press and drag events are used.
    private void jButton5ActionPerformed(ActionEvent evt)
    {
    }
    
    // Moves the bar by the pointer's travel since the press, then docks every companion frame to
    // the new position.
    private void jButton5MouseDragged(MouseEvent evt)
    {
        //Posizionamento preciso
        this.setLocation(this.getLocation().x + evt.getX() - pX, this.getLocation().y + evt.getY() - pY);
        // Top half: companions hang below the bar; numbers go below contacts because both can be
        // visible.
        if (this.getY() < scrnSize.height / 2)
        {
            framereports.setLocation(this.getX(), this.getY() + this.getHeight());
            framecontacts.setLocation(this.getX(), this.getY() + this.getHeight());
            chat.setLocation(this.getX(), this.getY() + this.getHeight());
            framenumbers.setLocation(this.getX(), framecontacts.getY() + framecontacts.getHeight());
            faxsend.setLocation(this.getX(), this.getY() + this.getHeight());
            rubrica.setLocation(this.getX(), this.getY() + this.getHeight());
            // The phone app sits above the bar in both halves; it is moved only when SIP is 1.
            if (settings.SIP == 1)
            {
                trayp.getPhoneApp().setLocation(this.getX() + 417, this.getY() -  trayp.getPhoneApp().getHeight());
            }
        }
        else
        {
            // Bottom half: each companion's bottom edge meets the bar's top; numbers stack above
            // contacts.
            framereports.setLocation(this.getX(), this.getY() - framereports.getHeight());
            framecontacts.setLocation(this.getX(), this.getY() - framecontacts.getHeight());
            framenumbers.setLocation(this.getX(), framecontacts.getY() - framenumbers.getHeight());
            chat.setLocation(this.getX(), this.getY() - chat.getHeight());
            faxsend.setLocation(this.getX(), this.getY() - faxsend.getHeight());
            rubrica.setLocation(this.getX(), this.getY() - rubrica.getHeight());
            if (settings.SIP == 1)
            {
                trayp.getPhoneApp().setLocation(this.getX() + 417, this.getY() -  trayp.getPhoneApp().getHeight());
            }
        }
    }

    // Saves the press point in the move button's own coordinates; mouseDragged subtracts it to get
    // the window offset.
    private void jButton5MousePressed(MouseEvent evt)
    {
        pX = evt.getX();
        pY = evt.getY();
    }

    // Shows or hides the new-contact window; opening closes reports and fax so only one companion
    // covers the bar's docking spot.
    private void jButton10ActionPerformed(ActionEvent evt)
    {        
        if (!rubrica.isVisible()){
            // The old window is disposed and a new one built, so each opening starts from an empty
            // form.
            rubrica.dispose();
            setFrameRubrica();
            rubrica.setVisible(true);
            framereports.setVisible(false);
            faxsend.setVisible(false);
            jButton11.setVisible(false);
            // Docks below the bar in the top half of the screen, otherwise above it.
            if (this.getY() < scrnSize.height / 2){
                rubrica.setLocation(this.getX(), this.getY() + this.getHeight());
            }else{
                rubrica.setLocation(this.getX(), this.getY() - rubrica.getHeight());
            }
        }else{
            rubrica.setVisible(false);
            jButton11.setVisible(false);
        }
    }

    /**
     * Apre o chiude la finestra del fax
     */
    public void nuovoFax(){
        
        // The handler does not use its event, so a null event simply toggles the fax window.
        jButton9ActionPerformed(null);
        
    }
    
    // Shows or hides the fax window, closing reports and the new-contact window when opening.
    private void jButton9ActionPerformed(ActionEvent evt)
    {

        if (!faxsend.isVisible())
        {
            faxsend.setVisible(true);
            framereports.setVisible(false);
            rubrica.setVisible(false);
            jButton11.setVisible(false);
                // The jLabel8 text is cleared on opening unless jLabel6 reads "FAX IN
                // ELABORAZIONE", so a send in progress keeps its details.
                if(!faxsend.jLabel6.getText().equals("FAX IN ELABORAZIONE")){  faxsend.jLabel8.setText("");  }
            if (this.getY() < scrnSize.height / 2){faxsend.setLocation(this.getX(), this.getY() + this.getHeight());}
            else{faxsend.setLocation(this.getX(), this.getY() - faxsend.getHeight());
            }
        }
        else{
            faxsend.setVisible(false);
            jButton11.setVisible(false);
        }
    }

    // Shows or hides the call-report window; each opening reloads the missed-calls list filtered
    // by the current search text.
    private void jButton8ActionPerformed(ActionEvent evt)
    {
        if (!framereports.isVisible()){
            framereports.setVisible(true);
            rubrica.setVisible(false);
            faxsend.setVisible(false);
            jButton11.setVisible(false);
            if (this.getY() < scrnSize.height / 2){
                framereports.setLocation(this.getX(), this.getY() + this.getHeight());
            }else{
                framereports.setLocation(this.getX(), this.getY() - framereports.getHeight());
            } 
            
            // gestionevision picks the query: when false, ChiamatePerse; when true, getChiamate
            // with type "persa" and the account. Both get the search text twice plus true.
            if (!settings.gestionevision){
                listreports.SetListReports(dbreport.ChiamatePerse(jTextField1.getText(), jTextField1.getText(), "", "", true), "Perse");
            }else{
                listreports.SetListReports(dbreport.getChiamate("persa", settings.account, jTextField1.getText(), jTextField1.getText(), true), "Perse");
            }
        }else{
            framereports.setVisible(false);
            jButton11.setVisible(false);
        }
    }

    // With reports open, re-runs the query for the selected tab using the search text; otherwise
    // searches contacts.
    private void jButton1ActionPerformed(ActionEvent evt)
    {
        if (framereports.isVisible()){
            // The selected tab's title is compared with settings' Missed, Received and Made
            // titles; each check is a separate if, and the query matches the tab's list name.
            if (listreports.getTitleAt(listreports.getSelectedIndex()).equals(settings.l.Missed)){
                if (!settings.gestionevision){
                    listreports.SetListReports(dbreport.ChiamatePerse(jTextField1.getText(), jTextField1.getText(), "", "",true), "Perse");
                }else{
                    List ll = dbreport.getChiamate("persa", settings.account, jTextField1.getText(), jTextField1.getText(), true);
                    // A null result from getChiamate shows an error dialog and leaves the current
                    // list unchanged.
                    if (ll != null){
                        listreports.SetListReports(ll, "Perse");
                    }else{
                        JOptionPane.showMessageDialog(this, "Errore", "ERRORE", JOptionPane.ERROR_MESSAGE);
                    }   
                }
            }
            if (listreports.getTitleAt(listreports.getSelectedIndex()).equals(settings.l.Received)){
                if (!settings.gestionevision){
                    listreports.SetListReports(dbreport.ChiamateRisposte(jTextField1.getText(), jTextField1.getText(), "", "",true), "Ricevute");
                }else{
                    List ll = dbreport.getChiamate("ricevuta", settings.account, jTextField1.getText(), jTextField1.getText(), true);
                    if (ll != null){
                        listreports.SetListReports(ll, "Ricevute");
                    }else{
                        JOptionPane.showMessageDialog(this, "Errore", "ERRORE", JOptionPane.ERROR_MESSAGE);
                    }
                } 
            }
            if (listreports.getTitleAt(listreports.getSelectedIndex()).equals(settings.l.Made)){
                if (!settings.gestionevision){
                    listreports.SetListReports(dbreport.ChiamateEffettuate(jTextField1.getText(), jTextField1.getText(), "", "", true), "Effettuate");
                }else{
                    List ll = dbreport.getChiamate("effettuata", settings.account, jTextField1.getText(), jTextField1.getText(), true);
                    if (ll != null){
                        listreports.SetListReports(ll, "Effettuate");
                    }else{
                        JOptionPane.showMessageDialog(this, "Errore", "ERRORE", JOptionPane.ERROR_MESSAGE);
                    }
                } 
            } 
        } else {
            try
            {
                // Both contact frames are hidden first, so a new search never shows old results.
                framecontacts.setVisible(false);
                framenumbers.setVisible(false);
                // A notifier type of "google" sends the query to the Google Contacts access
                // object, passing this bar along; any other type uses GetContact.
                if(trayp.getMaNaos().getTiponot().equals("google"))
                {
                    if (this.getY() < scrnSize.height / 2){
                        framecontacts.setLocation(this.getX(), this.getY() + this.getHeight());
                    }else{
                        framecontacts.setLocation(this.getX(), this.getY() - framecontacts.getHeight());
                    }
                    trayp.getMaNaos().getGoogleContactsAccess().SearchContacts(trayp.getMaNaos().getContactsService(), jTextField1.getText(), this);
                }else{
                    if(this.getY() < scrnSize.height / 2){
                        framecontacts.setLocation(this.getX(), this.getY() + this.getHeight());
                    }else{
                        framecontacts.setLocation(this.getX(), this.getY() - framecontacts.getHeight());
                    }
                    // Looks up contacts matching the text with the "esterna" argument and loads
                    // them into the contact list before showing both list panels.
                    GetContact getcontact = new GetContact();
                    getcontact.settings = settings;
                    listcontacts.SetListContactsZ(getcontact.GetContact(jTextField1.getText(), "esterna"));
                    listcontacts.setVisible(true);
                    listnumbers.setVisible(true);
                }
                } catch (ServiceException | IOException ex){
                // Lookup failures are only logged at SEVERE; the frames stay hidden.
                Logger.getLogger(PopSearch.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // Either hangs up or dials, depending on the phone mode and the call button's state.
    private void phone_searchActionPerformed(ActionEvent evt) 
    {
        // With SIP set to 1, calls go through the built-in soft phone; any other value hands the
        // raw field text to a new DialThread.
        if(settings.SIP == 1)
        {
            // A button status of 1 makes this click end the call on the base phone instead of
            // starting one.
            if(cornetta.getstatus() == 1)
            {
                 trayp.getPhoneApp().getBasePhone().end();
            }else{
                // The international prefix is removed from the field text itself, so the user sees
                // the trimmed number; e.g. "+39 021234" with prefix "+39" becomes " 021234".
                if (jTextField1.getText().trim().startsWith(settings.internationalprefix)){
                    jTextField1.setText(jTextField1.getText().trim().substring(settings.internationalprefix.length()));
                }

                String number;

                if (!jTextField1.getText().equals("")){
                    // Keeps only digits and '*': " 02-1234" becomes "021234". An empty search
                    // field makes the dial field the source.
                    number = jTextField1.getText().replaceAll("[^*0-9]", "");
                }else{
                    number = dial.getText().replaceAll("[^*0-9]", "");
                }

                String prefix = settings.prefix;
                // Star codes and numbers found in getSipPeer() are dialed with no outside-line
                // prefix; others get settings.prefix, e.g. "0" + "021234".
                if (number.startsWith("*") || trayp.getMaNaos().getSipPeer().contains(number))
                {
                    prefix = "";
                }

                JFLog.log("numero da chiamare " + prefix + number);

                // The number is written into the base phone's current line before call() is
                // invoked, and call() dials that line.
                trayp.getPhoneApp().getBasePhone().lines[trayp.getPhoneApp().getBasePhone().line].dial = prefix + number;
                trayp.getPhoneApp().getBasePhone().call();
            }
        }else{
            // Runs on a separate thread, so dialing never blocks the Swing event thread.
            new Thread(new DialThread(jTextField1.getText(), trayp.getMaNaos(), "SIP")).start();
        }
    }

    // Clears the search: hides the contact lists and the edit button, empties the field, and in
    // SIP mode also blanks the phone panel's current line.
    private void jButton2ActionPerformed(ActionEvent evt)
    {
        framecontacts.setVisible(false);
        framenumbers.setVisible(false);
        jButton11.setVisible(false);
        jTextField1.setText("");
        if(settings.SIP == 1)
        {
            trayp.getPhoneApp().getPhonePanel().lines[trayp.getPhoneApp().getPhonePanel().line].dial = "";
        }
    }

    private void jTextField1KeyPressed(KeyEvent evt)
    {
        // Text that parses as a number is dialed; anything else is searched, e.g. "021234" dials
        // while "Rossi" searches.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER){
            if (isNum(jTextField1.getText())){
                phone_searchActionPerformed(null);
            }else{
                jButton1ActionPerformed(null);
            }
        }
    }

    // Left empty so Enter is not handled twice; jTextField1KeyPressed already acts on it.
    private void jTextField1ActionPerformed(ActionEvent evt)
    {
        // Placeholder Tasto Invio
    }

    // ****** TASTO DESTRO ******

    @SuppressWarnings({"unchecked", "Convert2Lambda"})
        private void JButtonActionstartPerformedBlfhelp(ActionEvent evt)
    {
        // Overwrites the whole field with the clipboard text, which is empty when no text is
        // available.
        jTextField1.setText(getClipboardContents());     // incolla dal clipboard

    }
    // Reads plain text from the system clipboard; returns "" when the clipboard is empty, holds no
    // string flavor or cannot be read.
    public String getClipboardContents()
    {
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        // Checked first so non-text content, like an image, returns "" without an exception.
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if ( hasTransferableText )
        {
            try
            {
                // The string flavor always delivers a String, so the cast holds.
                result = (String)contents.getTransferData(DataFlavor.stringFlavor);
            }
            catch (UnsupportedFlavorException | IOException ex)
            {
                JFLog.log(ex);
                ex.printStackTrace();
            }
        }
        return result;
    }

    // ***** Impostazione delle Componenti della Search *******

    /**
     * Creo la view della lista dei Contatti
     */
    private void setFrameContacts()
    {
        // Undecorated, always-on-top utility frame as wide as the bar and 150 pixels high, holding
        // the contact list.
        framecontacts = new JFrame("List Model Example");
        framecontacts.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        framecontacts.setAlwaysOnTop(true);
        framecontacts.setType(java.awt.Window.Type.UTILITY);
        this.framecontacts.setContentPane(listcontacts);
        this.framecontacts.setSize(getWidth(), 150);
        this.framecontacts.setUndecorated(true);
        // Default spot is directly above the bar's default position: same x, bottom edge at screen
        // height minus task bar minus bar height.
        this.framecontacts.setLocation((scrnSize.width - (226+this.getWidth())), (scrnSize.height - (taskBarHeight + this.getHeight() + this.framecontacts.getHeight())));
    }

    /**
     * Creo la view della lista dei Numeri Telefonici
     */
    private void setFrameNumbers()
    {
        framenumbers = new JFrame("List Model Example");
        framenumbers.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        framenumbers.setAlwaysOnTop(true);
        framenumbers.setType(java.awt.Window.Type.UTILITY);
        this.framenumbers.setContentPane(listnumbers);
        this.framenumbers.setSize(getWidth(), 150);
        this.framenumbers.setUndecorated(true);
        // Stacked above the contact frame, so this reads framecontacts' height and needs
        // setFrameContacts to have run.
        this.framenumbers.setLocation((scrnSize.width - (226+this.getWidth())), (scrnSize.height - (taskBarHeight + this.getHeight() + this.framecontacts.getHeight() + this.framenumbers.getHeight())));
    }

    /**
     * Creo la view della lista dei Reports
     */
    private void setFrameReports()
    {
        framereports = new JFrame("List Model Example");
        framereports.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        framereports.setAlwaysOnTop(true);
        framereports.setType(java.awt.Window.Type.UTILITY);
        this.framereports.setContentPane(listreports);
        // Reports get 300 pixels of height, twice the list frames.
        this.framereports.setSize(getWidth(), 300);
        this.framereports.setUndecorated(true);
        this.framereports.setLocation((scrnSize.width - (226+this.getWidth())), (scrnSize.height - (taskBarHeight + this.getHeight() + this.framereports.getHeight())));
    }
    
    /**
     * Creo la view dell'inserimento di Nuova Rubrica
     */
    public void setFrameRubrica()
    {
        // A new InsRubrica each call; callers dispose the old one first so two windows are never
        // left open.
        rubrica = new InsRubrica(this, this.settings);
        rubrica.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        rubrica.setAlwaysOnTop(true);
        // Fixed height of 513 pixels at the bar's width.
        rubrica.setSize(this.getWidth(), 513);
        rubrica.setLocation((scrnSize.width - (226+this.getWidth())), (scrnSize.height - (taskBarHeight + this.getHeight() + rubrica.getHeight())));
    }
    
    /**
     * Creo la view dell'invio del Fax
     */
    private void setFrameFax()
    {
        faxsend = new FaxSend(this);
        faxsend.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        faxsend.setAlwaysOnTop(true);
        // Only the width is forced to match the bar; the height stays what FaxSend gave itself.
        faxsend.setSize(getWidth(), faxsend.getHeight());
        faxsend.setLocation((scrnSize.width - (226+this.getWidth())), (scrnSize.height - (taskBarHeight + this.getHeight() + faxsend.getHeight())));
    }

    /**
     * Ricrea la finestra del fax e la mostra
     */
    public void setNewFax(FaxSend fax)
    {
        // Disposes the given window and builds a new one, so the faxsend field then points to a
        // fresh window.
        fax.dispose();
        setFrameFax(); 
               
        // Chiudo tutti quelli aperti
        framecontacts.setVisible(false);
        listcontacts.setVisible(false);
        listnumbers.setVisible(false);
        
        // Apro l'inserimento del fax
        faxsend.setVisible(true);
        // Docks the new fax window below the bar in the top screen half, above it otherwise.
        if (this.getY() < scrnSize.height / 2){faxsend.setLocation(this.getX(), this.getY() + this.getHeight());}
        else{faxsend.setLocation(this.getX(), this.getY() - faxsend.getHeight());}
    }
    
    /**
     * Ricrea la finestra della rubrica e la mostra
     */
        
    public void setNewRubrica(InsRubrica rub){
        
        // A null argument just shows the current window again without rebuilding it.
        if(rub != null){
            rub.dispose();
            setFrameRubrica();
        }
        
        rubrica.setVisible(true);
    }
    
    /**
     * Creo la view della chat
     */
    private void setChat()
    {
        // Chat frame built like the list frames but 300 pixels high; the drag handler moves it,
        // but nothing here shows it.
        chat = new JFrame("CHAT");
        chat.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        chat.setAlwaysOnTop(true);
        chat.setType(java.awt.Window.Type.UTILITY);
        this.chat.setContentPane(listchat);
        this.chat.setSize(getWidth(), 300);
        this.chat.setUndecorated(true);
        this.chat.setLocation((scrnSize.width - (226+this.getWidth())), (scrnSize.height - (taskBarHeight + this.getHeight() + this.chat.getHeight())));
    }
    
    // True when Double.parseDouble accepts the text: " 123 " (spaces trimmed), "12.5", "1e3" and
    // "NaN" all pass; "02 1234" and "" fail.
    public static boolean isNum(String strNum){
        boolean ret = true;
        try{
            Double.parseDouble(strNum);
        }catch (NumberFormatException e)  {
            ret = false;
        }
        return ret;
    }

    // ****** GETTER E SETTER ********

    /**
     * Getter di trayp
     * @return Oggetto trayp
     */
    public TrayPop gettrayp(){
        return trayp;
    }

    /**
     * Setter del trayp
     * @param trayp
     */
    public void settrayp(TrayPop trayp)
    {
        this.trayp = trayp;
    }

    /**
     * getScrnSize();
     * @return scrnSize
     */
    public Dimension getscrnSize(){
        return scrnSize;
    }

    /**
     * getframecontacts
     * @return framecontacts
     */
    public JFrame getframecontacts(){
        return framecontacts;
    }

    /**
     * getframenumbers
     * @return framenumbers
     */
    public JFrame getframenumbers(){
        return framenumbers;
    }

    /**
     * getframereports
     * @return framereports
     */
    public JFrame getframereports(){
        return framereports;
    }
    
    /**
     * getfaxsend
     * @return faxsend
     */
    public FaxSend getfaxsend(){
        return faxsend;
    }
    
    /**
     * getrubrica
     * @return rubrica
     */
    public InsRubrica getrubrica(){
        return rubrica;
    }
    
    /**
     * getchat
     * @return chat
     */
    public JFrame getchat(){
        return chat;
    }

    /**
     * getlistcontacts
     * @return listcontacts
     */
    public ListContacts getlistcontacts(){
        return listcontacts;
    }

    /**
     * getlistnumbers
     * @return listnumbers
     */
    public ListNumbers getlistnumbers(){
        return listnumbers;
    }

    /**
     * Scrivo nel campo della linea corrente
     */
    public void scriviLineaCorrente(String numero){
        // Passes the number to the tray object, which writes it into the current phone line.
        trayp.scriviLineaCorrente(numero);
    }

    /**
     * getsetting
     * @return settings
     */
    public SettingBLF getsettings(){
        return settings;
    }
}
