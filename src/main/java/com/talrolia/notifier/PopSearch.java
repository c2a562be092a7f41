/*
 * Shows a small undecorated, always-on-top bar near the bottom right of the screen. Its text field
 * is both a contact search box and the number to dial, and its buttons toggle attached frames for
 * call reports, fax sending, contact entry and contact and number lists. The constructor builds
 * the widgets and the reports frame, then builds the fax frame and a PhoneApp when the FAX and SIP
 * flags of SettingBLF ask for them; setInitRubrica builds the contact-related frames later. The
 * report, fax and contact-entry toggles each show their own frame and hide the other two, placing
 * it directly below the bar in the upper half of the screen and directly above it otherwise.
 * Dragging the hand button moves the bar together with these frames. Calls go through the PhoneApp
 * base phone when SIP is on and through a DialThread otherwise, and call lists come from DBReport.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.JavaGetUrl;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomPanel;
import com.talrolia.notifier.blf.CustomTextFieldLuc;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.sip.PhoneApp;
import com.talrolia.threads.DialThread;
import com.talrolia.threads.GetContThread;
import com.talrolia.threads.RemoveReferenceFax;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javaforce.JFLog;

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
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.tmatesoft.sqljet.core.SqlJetException;

public class PopSearch extends JFrame {

    /**
     * Tray owner of this bar; it supplies the settings, the PhoneApp and the notification helper
     * used by the dial and search handlers.
     */
    private final TrayPop trayp;
    /**
     * Screen height minus the maximum window bounds height, so the default placement sits just
     * above a bottom task bar; for a 1080 screen with 1040 usable rows this is 40.
     */
    private final int taskBarHeight;
    /**
     * Full screen size, read once in the constructor; half its height is the line that decides
     * whether attached frames open below or above the bar.
     */
    private final Dimension scrnSize;
    private final Rectangle winSize;
    //contatto
    private JFrame framecontacts, framenumbers, framereports;        
    /**
     * Built only when settings.FAX is 1, so code that touches it checks that flag first.
     */
    private FaxSend faxsend;
    /**
     * Contact-entry frame, rebuilt by setFrameRubrica each time it is reopened through jButton10
     * or replaced through setNewRubrica.
     */
    private InsRubrica rubrica;
    private JFrame chat;
    //lista contatti
    private final ListContacts listcontacts;
    //lista numeri
    private final ListNumbers listnumbers;
    //lista chiamate
    private final ListReports listreports;
    
    /**
     * Right-click menu of the search field, holding the single paste item.
     */
    private final JPopupMenu popup;
    private final JMenuItem incolla;
    /**
     * Source of the call lists shown in the reports frame, built from the same settings object as
     * the rest of the bar.
     */
    private final DBReport dbreport;
    //barra spostamento
    private int pX, pY;
    private boolean statoChiamata = true;
    /**
     * Same object as phone_search, typed as CustomButton so its call status can be read by the
     * dial handler.
     */
    public CustomButton cornetta;
    
    /**
     * Shared settings taken from the tray; the flags FAX, SIP and ZIMBRA read throughout this
     * class decide which frames exist.
     */
    private SettingBLF settings;

    /**
     * The settings must be read before the lists, DBReport and initComponents, since all of them
     * are built from it.
     */
    public PopSearch(final TrayPop trayp) {

        this.trayp = trayp;
        this.settings=gettrayp().settings;
        
        // The contact list gets the settings in its constructor and this bar through a setter,
        // while the number and report lists take this bar directly.
        listcontacts = new ListContacts(settings);
         listcontacts.setpopsearch(this);   
       
        listnumbers = new ListNumbers(this);
        
        listreports = new ListReports(this);
        
        
        JFLog.log("Stampo settings search " + settings);
       dbreport=new DBReport(settings);
        
        // initComponents must run before the logo, popup and placement code below, because those
        // use the widgets it creates and the size set by its pack call.
        initComponents();

        // Asks the server at settings.ipasterisk for a logo name; when one comes back its dots are
        // removed and it replaces the default label text, so a name such as logo.png shows as
        // logopng.
        String azienda = JavaGetUrl.getLogoName("http://" + settings.ipasterisk + "/logo/");
        if (azienda != null) {
            status.setText(azienda.replace(".", ""));
        }
        
        phone_search.setName("phone_search");
        
        status.setHorizontalAlignment(SwingConstants.CENTER);
        dial.setHorizontalAlignment(SwingConstants.CENTER);
        
        

        // The cast holds because initComponents creates phone_search as a CustomButton.
        cornetta = (CustomButton) phone_search;

        // The popup offers one paste item whose handler copies the system clipboard text into the
        // search field.
        popup = new JPopupMenu();
        incolla = new JMenuItem("incolla");
        popup.add(incolla);

        setBackground(settings.theme_color);
        incolla.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JButtonActionstartPerformedBlfhelp(evt);
            }
        });
        jTextField1.add(popup);
        jTextField1.setComponentPopupMenu(popup);

        // The default position used below is computed from these values: with a 1920 by 1080
        // screen, a 40-pixel task bar and a 600 by 42 bar, the saved-position fallback is x 1094
        // and y 998.
        scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        winSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        taskBarHeight = scrnSize.height - winSize.height;

        // Stored positions under posxpopsearch and posypopsearch win over the computed defaults;
        // getWidth and getHeight are already valid here because initComponents called pack.
        setLocation(setup.prefs.prefs.getInt("posxpopsearch", scrnSize.width - (226 + getWidth())),
                setup.prefs.prefs.getInt("posypopsearch", scrnSize.height - (taskBarHeight + getHeight())));
        // The reports frame takes the bar width, so it is built only after the bar has been
        // packed.
        setFrameReports();
        jButton11.setVisible(false);
        
        // The calendar button is enabled only when a non-empty loginApp preference is stored.
        if(!setup.prefs.prefs.get("loginApp", "").equals("")){
            jButton12.setEnabled(true);
        }
        
        // The fax button starts disabled in initComponents and is enabled here, together with the
        // creation of the fax frame, only when faxing is configured.
        if (settings.FAX==1) {
            jButton9.setEnabled(true);
            setFrameFax();
        } 
        
        // PhoneApp is created later on the event thread and stored in the tray, so anything
        // calling trayp.getPhoneApp depends on that queued task having run.
        if (settings.SIP==1) {
            JFLog.log("wewe 2" + settings);
            
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    PhoneApp phoneApp = new PhoneApp(trayp);
                    trayp.setPhoneApp(phoneApp);
                    phone.setEnabled(true);
                }
            });
        }
        
        // The phone button is also enabled at once, before the queued PhoneApp creation has taken
        // place.
        if (settings.SIP==1) {
            phone.setEnabled(true);
        }

    }

    /**
     * Creates every widget, wires each listener to its handler method and lays them out in one
     * horizontal strip inside jPanel1, then packs the frame so its width and height are known to
     * the constructor.
     */
    private void initComponents() {
        
        jButton4 = new JButton();
        jButton13 = new JButton();
        jPanel1 = new CustomPanel("", Color.gray, settings.theme_color);
        jTextField1 = new JTextField();
        phone_search = new CustomButton("", new Color(230, 231, 226), new Color(230, 231, 226),settings);
        jButton1 = new JButton();
        jButton8 = new JButton();
        jButton9 = new JButton();
        jButton10 = new JButton();
        jButton11 = new JButton();
        jButton12 = new JButton();
        phone = new JButton();
        jButton2 = new JButton();
        status = new JLabel();
        jButton5 = new JButton();
        jButton6 = new JButton();
        dial = new CustomTextFieldLuc("");

        jButton4.setText("jButton4");

        jButton13.setText("jButton13");

        // Closing this frame ends the whole application.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setAlwaysOnTop(true);
        setBackground(new Color(255, 255, 0));
        setUndecorated(true);
        // A 0.9 opacity is applied only when the graphics device reports support for uniform
        // translucency, since setting it otherwise would fail.
        if (getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(java.awt.GraphicsDevice.WindowTranslucency.TRANSLUCENT)) setOpacity(0.9F);
        setResizable(false);
        // The utility window type keeps the bar out of the normal task bar list on platforms that
        // honor it.
        setType(Window.Type.UTILITY);

        jPanel1.setMaximumSize(new Dimension(700, 34));
        jPanel1.setPreferredSize(new Dimension(599, 34));



        jTextField1.setBackground(settings.theme_color);
        jTextField1.setFont(new Font("Source Code Pro", 1, 13)); // NOI18N
        jTextField1.setForeground(new Color(255, 255, 255));
        jTextField1.setHorizontalAlignment(SwingConstants.CENTER);
        jTextField1.setCaretColor(new Color(255, 255, 255));
        jTextField1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Enter is handled in the key listener below rather than in this action listener.
        jTextField1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        // Key presses decide between dialing and searching on Enter; key releases refilter the
        // open call list as the user types.
        jTextField1.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                jTextField1KeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                jTextField1KeyReleased(evt);
            }
        });

        phone_search.setBackground(new Color(230, 231, 226));
        phone_search.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/telefono-nero.png"))); // NOI18N
        // Tooltip texts are looked up in the stored preferences, with the literal as fallback when
        // no entry exists.
        phone_search.setToolTipText(setup.prefs.prefs.get("Call", "Call"));
        phone_search.setBorder(jButton1.getBorder());
        phone_search.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                phone_searchActionPerformed(evt);
            }
        });

        jButton1.setBackground(new Color(230, 231, 226));
        jButton1.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/find14x14.png"))); // NOI18N
        jButton1.setToolTipText(setup.prefs.prefs.get("Search", "Cerca"));
        // Search, add-contact and edit-contact buttons start disabled and are turned on by
        // setInitRubrica.
        jButton1.setEnabled(false);
        jButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton8.setBackground(new Color(230, 231, 226));
        jButton8.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/registro_16.png"))); // NOI18N
        jButton8.setToolTipText("Lista chiamate");
        jButton8.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        jButton9.setBackground(new Color(230, 231, 226));
        jButton9.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/fax_17.png"))); // NOI18N
        jButton9.setToolTipText("Invia Fax");
        jButton9.setEnabled(false);
        jButton9.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }

            
        });

        jButton10.setBackground(new Color(230, 231, 226));
        jButton10.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/add_person_20.png"))); // NOI18N
        jButton10.setToolTipText("Aggiungi contatto");
        jButton10.setEnabled(false);
        jButton10.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });

        jButton11.setBackground(new Color(230, 231, 226));
        jButton11.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/note_1.png"))); // NOI18N
        jButton11.setToolTipText("Modifica contatto");
        jButton11.setEnabled(false);
        jButton11.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton11ActionPerformed(evt);
            }
        });

        jButton12.setBackground(new Color(230, 231, 226));
        jButton12.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/calendar-icon.png"))); // NOI18N
        jButton12.setEnabled(false);
        jButton12.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton12ActionPerformed(evt);
            }
        });

        phone.setBackground(new Color(230, 231, 226));
        phone.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/sip/image/phone_20_grey.png"))); // NOI18N
        phone.setToolTipText("");
        phone.setEnabled(false);
        phone.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                phoneActionPerformed(evt);
            }

            
        });

        jButton2.setBackground(new Color(230, 231, 226));
        jButton2.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/gomma14.png"))); // NOI18N
        jButton2.setToolTipText(setup.prefs.prefs.get("Clear", "Clear"));
        jButton2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        status.setFont(new Font("Tahoma", 1, 10)); // NOI18N
        status.setForeground(new Color(255, 255, 255));
        status.setText("BeeVoip");
        status.setToolTipText("");
        status.setHorizontalTextPosition(SwingConstants.CENTER);
        status.setPreferredSize(new Dimension(71, 13));

        jButton5.setBackground(new Color(230, 231, 226));
        jButton5.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/hand_17_black.png"))); // NOI18N
        jButton5.setToolTipText(setup.prefs.prefs.get("Move", "Drag & Move"));
        jButton5.setMaximumSize(new Dimension(97, 23));
        jButton5.setMinimumSize(new Dimension(97, 23));
        // Press records the grab offset and drag moves the bar; both listeners must stay on the
        // same button for the offset to match.
        jButton5.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseDragged(MouseEvent evt) {
                jButton5MouseDragged(evt);
            }
        });
        jButton5.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                jButton5MousePressed(evt);
            }
        });
        jButton5.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setBackground(new Color(230, 231, 226));
        jButton6.setIcon(new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/poweronoff18.png"))); // NOI18N
        jButton6.setToolTipText(setup.prefs.prefs.get("Close", "Close"));
        jButton6.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        // Horizontal order: clear, search field, call, search, edit, reports, fax, add contact,
        // calendar, phone, the status/dial column, drag, close; most widths are fixed preferred
        // sizes, and only the status column can stretch.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(phone_search, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jButton11, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButton12, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(phone, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(status, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dial))
                .addGap(2, 2, 2)
                .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE))
        );
        // Every button stretches to the full panel height, while dial and status are stacked in
        // one column with a one-pixel gap.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jTextField1)
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(phone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(dial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(status, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
                .addComponent(phone_search, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The panel prefers a height of 42, which sets the bar height that pack gives the frame.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        pack();
    }

    /**
     * Enables the contact buttons and builds the contact-entry, contact and number frames;
     * setFrameContacts must come before setFrameNumbers because the latter reads the contact frame
     * height.
     */
    public void setInitRubrica(){
        jButton1.setEnabled(true);
        jButton10.setEnabled(true);
        jButton11.setEnabled(true);
        setFrameRubrica();
        setFrameContacts();      
        setFrameNumbers();
    }

    /**
     * Lets the tray toggle the PhoneApp, then places it directly above the bar at 417 pixels to
     * the right of its left edge, whichever half of the screen the bar is in.
     */
    private void phoneActionPerformed(ActionEvent evt) {
        trayp.gestoreBottonePhoneApp();
        trayp.getPhoneApp().setLocation(this.getX() + 417, this.getY() - trayp.getPhoneApp().getHeight());
    }

    private void jButton12ActionPerformed(ActionEvent evt) {
    }

    /**
     * The edit button is hidden in the constructor and by every toggle handler, so this runs only
     * if other code makes it visible again.
     */
    private void jButton11ActionPerformed(ActionEvent evt) {
        listcontacts.modifyContact();
    }

    private void jButton6ActionPerformed(ActionEvent evt) {
        trayp.visibleSearch();
    }

    private void jButton5ActionPerformed(ActionEvent evt) {
    }

    /**
     * Moves the bar by the distance from the recorded press point: a press at x 10 and a drag
     * event at x 25 moves the window 15 pixels right, and since the event coordinates are relative
     * to the moving button, the next step starts from the new place.
     */
    private void jButton5MouseDragged(MouseEvent evt) {

        setLocation(getLocation().x + evt.getX() - pX,
                getLocation().y + evt.getY() - pY);

        // the attached frames open below the bar in the upper half of the screen, above it otherwise
        if (getY() < scrnSize.height / 2) {
            // The ZIMBRA branch uses framecontacts, framenumbers and rubrica, which exist only
            // after setInitRubrica has run.
            framereports.setLocation(getX(),
                    getY() + getHeight());
            if (settings.ZIMBRA==1) {
               
                framecontacts.setLocation(getX(),
                        getY() + getHeight());
                // Below the bar, the number frame is stacked under the contact frame; above the
                // bar, it is stacked over it, so the two always read outward from the bar.
                framenumbers.setLocation(getX(),
                        framecontacts.getY()+framecontacts.getHeight());
                rubrica.setLocation(getX(),
                        getY() + getHeight());
            }
           if (settings.FAX==1) {
                faxsend.setLocation(getX(),
                        getY() + getHeight());
            }
           if (settings.SIP==1) {
                // The PhoneApp is placed above the bar in both branches, unlike the other frames.
                trayp.getPhoneApp().setLocation(
                    this.getX() + 417,
                    this.getY() - trayp.getPhoneApp().getHeight());
            }
        } else {
            framereports.setLocation(getX(), getY()
                    - framereports.getHeight());
            if (settings.ZIMBRA==1) {
                
                framecontacts.setLocation(getX(),
                        getY() - framecontacts.getHeight());
                framenumbers.setLocation(getX(),
                        framecontacts.getY()-framenumbers.getHeight());
                rubrica.setLocation(getX(),
                        getY() - rubrica.getHeight());

            }
            if (settings.FAX==1) {
                faxsend.setLocation(getX(), getY() - faxsend.getHeight());
            }
            if (settings.SIP==1) {
                
                trayp.getPhoneApp().setLocation(
                    this.getX() + 417,
                    this.getY() - trayp.getPhoneApp().getHeight());
            }
        }
    }

    /**
     * The press offset must be stored before any drag event, since the drag step subtracts it.
     */
    private void jButton5MousePressed(MouseEvent evt) {
        pX = evt.getX();
        pY = evt.getY();
    }

    /**
     * Opening disposes the old contact-entry frame and builds a fresh one, so each opening starts
     * from a new form; it also hides the report frame and, when fax is configured, the fax frame.
     */
    private void jButton10ActionPerformed(ActionEvent evt) {
        if (!rubrica.isVisible()) {
            rubrica.dispose();
            setFrameRubrica();
            rubrica.setVisible(true);
            
            framereports.setVisible(false);
            
            if (settings.FAX==1) {
                faxsend.setVisible(false);
            }
            jButton11.setVisible(false);
            if (this.getY() < scrnSize.height / 2) {
                rubrica.setLocation(getX(), getY() + this.getHeight());
            } else {
                rubrica.setLocation(getX(), getY() - rubrica.getHeight());
            }
           

        } else {
            rubrica.setVisible(false);
            jButton11.setVisible(false);
        }
    }

    /**
     * Opens the fax frame from other code by running the fax button handler, which ignores its
     * event argument, so null is accepted.
     */
    public void nuovoFax() {
        jButton9ActionPerformed(null);

    }

    /**
     * Toggles the fax frame; only called when settings.FAX is 1, because the button stays disabled
     * otherwise and faxsend is null without that flag.
     */
    private void jButton9ActionPerformed(ActionEvent evt) {

        if (!faxsend.isVisible()) {
            faxsend.setVisible(true);
            framereports.setVisible(false);
            if (settings.ZIMBRA==1) {
                rubrica.setVisible(false);
            }
            
            jButton11.setVisible(false);
            
            // The second fax label is cleared on opening unless the first label shows the
            // in-progress text, so a running send keeps its message.
            if (!faxsend.jLabel6.getText().equals("FAX IN ELABORAZIONE")) {
                faxsend.jLabel8.setText("");
            }
            if (this.getY() < scrnSize.height / 2) {
                
                faxsend.setLocation(getX(), getY() + this.getHeight());
            } else {
                
                faxsend.setLocation(getX(), getY() - faxsend.getHeight());
            }
           
        } else {
            faxsend.setVisible(false);
            jButton11.setVisible(false);
        }
    }

    /**
     * Toggles the call report frame and, on opening, fills it with the missed calls, regardless of
     * which tab was last selected.
     */
    private void jButton8ActionPerformed(ActionEvent evt) {
        
        if (!framereports.isVisible()) {
            framereports.setVisible(true);
            if (settings.ZIMBRA==1) {
                    
                    rubrica.setVisible(false);
                }
            if (settings.FAX==1) {
                
                faxsend.setVisible(false);
            }
            jButton11.setVisible(false);
            if (this.getY() < scrnSize.height / 2) {
                framereports.setLocation(getX(), getY() + this.getHeight());
            } else {
                framereports.setLocation(getX(), getY() - framereports.getHeight());
            }
                
                // With gestionevision off, calls come from ChiamateJet, which may throw
                // SqlJetException and is only logged; with it on, getChiamate is given the
                // account, the search text twice, true and the call limit.
                if (!settings.gestionevision) {
                    try {

                        listreports.SetListReports(dbreport.ChiamateJet("perse"), "Perse");
                    } catch (SqlJetException ex) {
                        Logger.getLogger(PopSearch.class.getName()).log(Level.SEVERE, null, ex);
                    }

                } else {
                    listreports.SetListReports(dbreport.getChiamate("persa", settings.account, jTextField1.getText(), jTextField1.getText(), true,
                            settings.limit_cdr_call), "Perse");
                }
            

        } else {
            framereports.setVisible(false);
            
            jButton11.setVisible(false);
        }
        
    }

    /**
     * The search button works in two modes: while the report frame is open it reloads the list for
     * the selected tab, otherwise it runs a contact search.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        
        if (framereports.isVisible()) {
            // The tab is matched by its title against the localized names in settings.l; each of
            // the three checks loads its own call type and list title.
            if (listreports.getTitleAt(listreports.getSelectedIndex() ).equals(settings.l.Missed)) {
                
                if (!settings.gestionevision) {
                    try {
                        
                        listreports.SetListReports(dbreport.ChiamateJet("perse"), "Perse");
                    } catch (SqlJetException ex) {
                        Logger.getLogger(PopSearch.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    
                   List ll = dbreport.getChiamate("persa", settings.account, jTextField1.getText(), jTextField1.getText(), true, settings.limit_cdr_call);
                    // getChiamate may return null, which is reported to the user in an error
                    // dialog instead of being passed to the list.
                    if (ll != null) {
                        listreports.SetListReports(ll, "Perse");
                    } else {
                        JOptionPane.showMessageDialog(this, "Errore", "ERRORE", JOptionPane.ERROR_MESSAGE);
                         }
                }
                
            }
            if (listreports.getTitleAt(listreports.getSelectedIndex()).equals(settings.l.Received)) {
                if (!settings.gestionevision) {
                    try {
                        listreports.SetListReports(dbreport.ChiamateJet("risposte"), "Ricevute");
                    } catch (SqlJetException ex) {
                        Logger.getLogger(PopSearch.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                   List ll = dbreport.getChiamate("ricevuta", settings.account, jTextField1.getText(), jTextField1.getText(), true, settings.limit_cdr_call);
                    if (ll != null) {
                        listreports.SetListReports(ll, "Ricevute");
                    } else {
                        JOptionPane.showMessageDialog(this, "Errore", "ERRORE", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            if (listreports.getTitleAt(listreports.getSelectedIndex()).equals(settings.l.Made)) {
                
                if (!settings.gestionevision) {
                    try {
                        
                        listreports.SetListReports(dbreport.ChiamateJet("effettuate"), "Effettuate");
                    } catch (SqlJetException ex) {
                        Logger.getLogger(PopSearch.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                   List ll = dbreport.getChiamate("effettuata", settings.account, jTextField1.getText(), jTextField1.getText(), true, settings.limit_cdr_call);
                    if (ll != null) {
                        listreports.SetListReports(ll, "Effettuate");
                    } else {
                        JOptionPane.showMessageDialog(this, "Errore", "ERRORE", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } else {
                        
            // The contact and number frames are hidden before the search and placed beside the
            // bar; GetContThread receives both lists and the search text and runs off the event
            // thread, so the search does not block the interface.
            framecontacts.setVisible(false);
            framenumbers.setVisible(false);
            
            
            // For the one notification type compared here the frames are only repositioned, and no
            // search thread is started.
            if (trayp.getMaNaos().getTiponot().equals("google")) {
                if (this.getY() < scrnSize.height / 2) {
                    framecontacts.setLocation(this.getX(), this.getY() + this.getHeight());
                } else {
                    framecontacts.setLocation(this.getX(), this.getY() - framecontacts.getHeight());
                }
            } else {
                if (this.getY() < scrnSize.height / 2) {
                    framecontacts.setLocation(this.getX(), this.getY() + this.getHeight());
                } else {
                    framecontacts.setLocation(this.getX(), this.getY() - framecontacts.getHeight());
                }
                new Thread(new GetContThread(settings,
                        listcontacts,
                        listnumbers,
                        jTextField1.getText())).start();
            }
        }
    }

    /**
     * When SIP is on, the call button either hangs up or dials through the base phone of the
     * PhoneApp; without SIP, the raw field text goes to a DialThread on a new thread.
     */
    private void phone_searchActionPerformed(ActionEvent evt) {

        if (settings.SIP==1) {

            // A CustomButton status of 1 is taken as an active call, and pressing the button then
            // ends it.
            if (cornetta.getstatus() == 1) {
                trayp.getPhoneApp().getBasePhone().end();
            } else {
                // A leading international prefix is removed from the field itself: with prefix
                // +39, the text "+39 02-1234" becomes "02-1234" and then dials as 021234.
                if (jTextField1.getText().trim().startsWith(settings.internationalprefix)){
                    jTextField1.setText(jTextField1.getText().trim().substring(settings.internationalprefix.length()));
                }
                String number;
                // Only star and digit characters are kept; when the search field is empty, the
                // number is taken from the dial field instead.
                if (!jTextField1.getText().equals("")) {
                    number = jTextField1.getText().replaceAll("[^*0-9]", "");
                } else {
                    number = dial.getText().replaceAll("[^*0-9]", "");
                }
                String prefix = settings.prefix;
                // The outside-line prefix is dropped for star codes and for numbers listed in
                // getSipPeer, so internal peers and feature codes are dialed as typed.
                if (number.startsWith("*") || trayp.getMaNaos().getSipPeer().contains(number)) {
                    prefix = "";
                }
                JFLog.log("numero da chiamare " + prefix + number);
                // The number is written to the current line of the base phone before call is
                // invoked, because call reads it from there.
                trayp.getPhoneApp().getBasePhone().lines[trayp.getPhoneApp().getBasePhone().line].dial = prefix + number;
                trayp.getPhoneApp().getBasePhone().call();
            }
        } else {
            new Thread(new DialThread(jTextField1.getText(), trayp.getMaNaos(),"SIP")).start();
            
        }

    }

    /**
     * Clearing empties the search field and, when SIP is on, the dial string of the current phone
     * panel line, so the next call does not reuse it.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        if (settings.ZIMBRA==1) {
            framecontacts.setVisible(false);
            framenumbers.setVisible(false);
        }
        jButton11.setVisible(false);
        jTextField1.setText("");
        if (settings.SIP==1) {
            trayp.getPhoneApp().getPhonePanel().lines[trayp.getPhoneApp().getPhonePanel().line].dial="";
        }
    }

    /**
     * On Enter, text that isNum accepts is dialed, and any other text starts a contact search, but
     * only when settings.ZIMBRA is 1.
     */
    private void jTextField1KeyPressed(KeyEvent evt) {
        if ((evt.getKeyCode() == (KeyEvent.VK_ENTER))) {
            if (isNum(jTextField1.getText())) {

                phone_searchActionPerformed(null);
            } else {
                
                if (settings.ZIMBRA == 1) {
                    jButton1ActionPerformed(null);
                }
            }
        }
    }

    private void jTextField1ActionPerformed(ActionEvent evt) {

    }

    /**
     * Refiltering happens on key release so that the field text already includes the typed
     * character.
     */
    private void jTextField1KeyReleased(KeyEvent evt) {
        if (framereports.isVisible()) {
            filtraCdr();
        }
    }

    /**
     * Keeps the report rows whose column 2 or column 3 starts with the typed text; Pattern.quote
     * makes characters such as + or * match literally, and the caret anchors the match to the
     * start of the cell.
     */
    private void filtraCdr() {
        JFLog.log("sto filtrando ");
        List<RowFilter<Object, Object>> filters = new ArrayList<>(2);

        filters.add(RowFilter.regexFilter("^" + Pattern.quote(jTextField1.getText()), 2));

        filters.add(RowFilter.regexFilter("^" + Pattern.quote(jTextField1.getText()), 3));
        RowFilter<Object, Object> serviceFilter = RowFilter.orFilter(filters);
        // The filter goes on the shared row sorter of the report list, so it stays in force until
        // the next keystroke replaces it.
        listreports.sorter.setRowFilter(serviceFilter);
    }

    /**
     * Handler of the paste menu item; it replaces, rather than inserts into, the current field
     * text.
     */
    private void JButtonActionstartPerformedBlfhelp(ActionEvent evt) {
        jTextField1.setText(getClipboardContents());

    }

    /**
     * Returns the clipboard text when the clipboard offers a string flavor; otherwise, or when
     * reading fails, the exception is logged and the initial empty result is returned.
     */
    public String getClipboardContents() {
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        //odd: the Object param of getContents is not currently used
        Transferable contents = clipboard.getContents(null);
        boolean hasTransferableText
                = (contents != null)
                && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException | IOException ex) {
                JFLog.log(ex);
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds the undecorated, always-on-top frame that hosts the contact list, as wide as the bar
     * and 150 pixels high, initially placed just above the bar's default position.
     */
    private void setFrameContacts() {
       
        framecontacts = new JFrame("List Model Example");
        framecontacts.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        framecontacts.setAlwaysOnTop(true);
        framecontacts.setType(Window.Type.UTILITY);
        framecontacts.setContentPane(listcontacts);
        
        framecontacts.setSize(this.getWidth(), 150);
        framecontacts.setUndecorated(true);
        framecontacts.setLocation(scrnSize.width - (226 + this.getWidth()),
                scrnSize.height - (taskBarHeight + this.getHeight() + framecontacts.getHeight()));
    }

    /**
     * The initial placement stacks this frame above the contact frame, so framecontacts must
     * already exist when this runs.
     */
    private void setFrameNumbers() {
        
        framenumbers = new JFrame("List Model Example");
        framenumbers.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        framenumbers.setAlwaysOnTop(true);
        framenumbers.setType(Window.Type.UTILITY);
        framenumbers.setContentPane(listnumbers);

        framenumbers.setSize(this.getWidth(), 150);
        framenumbers.setUndecorated(true);
        framenumbers.setLocation(scrnSize.width - (226 + this.getWidth()),
                scrnSize.height - (taskBarHeight + this.getHeight() + framecontacts.getHeight() + framenumbers.getHeight()));
    }

    /**
     * Built in the constructor: 300 pixels high and as wide as the packed bar, initially placed
     * just above the bar's default position.
     */
    private void setFrameReports() {
        
        framereports = new JFrame("List Model Example");
        framereports.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        framereports.setAlwaysOnTop(true);
        framereports.setType(Window.Type.UTILITY);

        //Create and set up the content pane.
        framereports.setContentPane(listreports);

        framereports.setSize(this.getWidth(), 300);
        framereports.setUndecorated(true);
        framereports.setLocation(scrnSize.width - (226 + this.getWidth()),
                scrnSize.height - (taskBarHeight + this.getHeight() + framereports.getHeight()));
    }

    /**
     * InsRubrica is started on its own thread before being sized, 513 pixels high and as wide as
     * the bar, and placed above the default bar position; each call replaces the previous frame
     * reference.
     */
    public void setFrameRubrica() {
        
        rubrica = new InsRubrica(this,settings);
        Thread trubrica= new Thread(rubrica);
        trubrica.start();
        rubrica.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        rubrica.setAlwaysOnTop(true);
        rubrica.setSize(this.getWidth(), 513);
        rubrica.setLocation(scrnSize.width - (226 + this.getWidth()),
                scrnSize.height - (taskBarHeight + getHeight() + rubrica.getHeight()));
    }

    /**
     * Builds the fax frame with the bar width, keeping the height chosen by FaxSend itself.
     */
    private void setFrameFax() {
        
        faxsend = new FaxSend(this);
        faxsend.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        faxsend.setAlwaysOnTop(true);
        faxsend.setSize(this.getWidth(), faxsend.getHeight());
        faxsend.setLocation(scrnSize.width - (226 + this.getWidth()),
                scrnSize.height - (taskBarHeight + this.getHeight() + faxsend.getHeight()));
    }

    /**
     * Replaces a finished fax frame: its reference is removed on a background thread, the old
     * frame is disposed, and a fresh one is built and shown beside the bar, while the contact and
     * number list panels are hidden.
     */
    public void setNewFax(FaxSend fax){
        new Thread(new RemoveReferenceFax(fax.getReferenceFax(),settings)).start();
        fax.dispose();
       setFrameFax();
       if (settings.ZIMBRA==1) framecontacts.setVisible(false);
       listcontacts.setVisible(false);
       listnumbers.setVisible(false);
       
        faxsend.setVisible(true);
        if (this.getY() < scrnSize.height / 2) {
                
                faxsend.setLocation(getX(), getY() + this.getHeight());
            } else {
                
                faxsend.setLocation(getX(), getY() - faxsend.getHeight());
            }
        
    }
    
    /**
     * With a non-null argument, that frame is disposed and replaced by a new one; with null, the
     * current frame is shown again as it is.
     */
    public void setNewRubrica(InsRubrica rub){
        
        if (rub != null) {
            rub.dispose();
            setFrameRubrica();
        }
        
        rubrica.setVisible(true);
        if (this.getY() < scrnSize.height / 2) {
            rubrica.setLocation(getX(), getY() + this.getHeight());
        } else {
                
            rubrica.setLocation(getX(), getY() - rubrica.getHeight());
        }
            
    }
    
    /**
     * Accepts anything Double.parseDouble accepts, such as 123, -3, 12.5, 1e5 or text with
     * surrounding spaces, so "+39 02" fails because of its inner space; a null argument throws
     * NullPointerException, which the NumberFormatException catch does not handle.
     */
    public static boolean isNum(String strNum) {
        boolean ret = true;
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException e) {
            ret = false;
        }
        return ret;
    }

    public TrayPop gettrayp() {
        return trayp;
    }

    public Dimension getscrnSize() {
        return scrnSize;
    }

    /**
     * Null until setInitRubrica has run.
     */
    public JFrame getframecontacts() {
        return framecontacts;
    }

    public JFrame getframenumbers() {
        return framenumbers;
    }

    public JFrame getframereports() {
        return framereports;
    }

    /**
     * Null unless settings.FAX is 1.
     */
    public FaxSend getfaxsend() {
        return faxsend;
    }

    public InsRubrica getrubrica() {
        return rubrica;
    }

    public JFrame getchat() {
        return chat;

    }

    public ListContacts getlistcontacts() {
        return listcontacts;
    }
    //lista numeri
    public ListNumbers getlistnumbers() {
        return listnumbers;
    }
    
    /**
     * Passes the number on to the tray unchanged.
     */
    public void scriviLineaCorrente (String numero){
        trayp.scriviLineaCorrente(numero);
    }
    
    public SettingBLF getsettings(){
    return settings;}

    private JButton jButton1;
    private JButton jButton10;
    /**
     * Public, so other classes can show or hide the edit-contact button that this class keeps
     * hidden.
     */
    public JButton jButton11;
    private JButton jButton12;
    private JButton jButton13;
    private JButton jButton2;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton8;
    private JButton jButton9;
    private JPanel jPanel1;
    /**
     * Public field read by other classes; its text is both the contact search query and the number
     * the call button dials.
     */
    public JTextField jTextField1;
    public JButton phone;
    private JButton phone_search;
    public JLabel status;
    /**
     * Fallback source of the number to dial when the search field is empty.
     */
    public JTextField dial;
    
}
