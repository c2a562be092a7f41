/*
 * Builds the system-tray icon and its popup menu, and sends each menu item to a handler that opens
 * a settings window, switches the button panel between a vertical window and a horizontal grid
 * (BlfOriz), logs in or out of chat, or opens the mail web client in the browser. One shared
 * SettingBLF object carries configuration and window geometry between handlers; savePosition and
 * SavePrefs persist it and can report the layout to the server. The tray client, chat client,
 * horizontal panel and its settings window are injected later through setters, and most handlers
 * reach the panels through trclient, so it must be set before the user acts. updateblf_fromdb
 * pulls button labels and general settings from the server and rebuilds the panels from them.
 */
package com.talrolia.notifier;

import com.hermes.soap.CheckZimbra;
import com.talrolia.moduli.AdminFeed;
import com.talrolia.moduli.ImpNotificatore;
import com.talrolia.moduli.ListaAccount;
import com.talrolia.moduli.ThemePanel;
import com.talrolia.moduli.login;
import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.BlfOriz;
import com.talrolia.notifier.blf.BlfOrizSet;
import com.talrolia.notifier.blf.CreaAgendaNota;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SetBlf;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.ThreadOrg;
import com.talrolia.notifier.blf.TrClientin;
import com.talrolia.sip.PhoneApp;
import com.talrolia.xmpp.ClientXmpp;
import com.talrolia.xmpp.PrefLogin;
import com.talrolia.xmpp.XmppFrameSet;
import com.talrolia.xmpp.XmppManager;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

public class TrayPop {

    private TrayIcon trayIcon;
    private SystemTray tray;
    /**
     * Picks which account preferences dialog JButtonActionPerformedAcc opens; only two fixed
     * values open anything.
     */
    private final String tipo;
    /**
     * The BLF menu items are created and added only when this equals "blf"; otherwise SetBlf,
     * StartBlf, Blfpos and BlfVertical stay null and their getters return null.
     */
    private final String extblf;
    /**
     * SetBlf, StartBlf and Blfpos start disabled in addPopupTray; other classes enable them
     * through getSetBlf, getStartBlf and getBlfpos.
     */
    private MenuItem SetBlf;
    private MenuItem StartBlf;
    private MenuItem BlfSet;
    private MenuItem BlfVertical;
    private MenuItem UserXmppSet;
    private MenuItem Blfpos;
    private MenuItem Helpblf;
    private MenuItem ZimbraItem;
    private MenuItem NotaAgenda;
    private MenuItem LoginItem;
    private MenuItem LogoutItem;
    /**
     * Created in the constructor, shown and hidden by visibleSearch, and its screen location is
     * stored in the preferences by savePosition.
     */
    private PopSearch popsearch;
    private PrefLogin preflogin;
    /**
     * Assigned only through setClientXmpp and used by the logout handler; it stays null until
     * someone calls that setter.
     */
    private ClientXmpp cf;
    /**
     * Injected through setTrClientin after construction. Nearly every layout handler reaches the
     * vertical panel, its minimized form and its combo frame through
     * trclient.getblfnaos().getblf(), so these handlers throw if it is still null.
     */
    private TrClientin trclient;
    private MaNaos manaos;
    private PhoneApp phoneApp;
    /**
     * The live horizontal panel, or null when the vertical layout is active or none has been built
     * yet. Several handlers create it lazily at the saved Oriz bounds and dispose it and null it
     * when switching layout.
     */
    private BlfOriz blforiz;
    /**
     * Set from outside through setBlfOrizSet; it is disposed whenever the layout is switched, so a
     * stale settings window is not left open over a new panel.
     */
    private BlfOrizSet blforizset;
    private Socket socket;
    /**
     * Shared with the whole UI: handlers both read from it and write to it (geometry, layout flag,
     * column count), and SavePrefs writes it to storage.
     */
    public SettingBLF settings;
    public AdminFeed adminfeed;

    /**
     * Order matters: the language is set before addPopupTray reads any label; popsearch exists
     * before the SIP block enables its phone button; trayIcon is created before addPopupTray,
     * which attaches the menu and the mouse listener to it.
     */
    public TrayPop(String tipo, String extblf, SettingBLF settings) {
        this.settings = settings;

        // Every menu label built in addPopupTray is read from settings.l, so this must run before
        // that method.
        settings.l.setLanguage(settings.language);
        this.tipo = tipo;
        this.extblf = extblf;
        JFLog.log("wewe " + settings);
        popsearch = new PopSearch(this);
        // The phone window is built later on the event dispatch thread, so phoneApp stays null
        // until that queued task has run, and it is never built when SIP is not 1.
        if (settings.SIP == 1) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    phoneApp = new PhoneApp(TrayPop.this);
                }
            });
            popsearch.phone.setEnabled(true);
        }

        trayIcon = new TrayIcon(setup.image1);
        addPopupTray();
    }

    //Metodo per gestire la visibilità della finestra phoneApp: se è visibile la nascondiamo altrimenti la rendiamo visibile
    public void gestoreBottonePhoneApp() {
        // Toggles the phone window. It needs phoneApp, which exists only when settings.SIP is 1
        // and after the task queued by the constructor has run.
        if (phoneApp.isVisible()) {
            //Nascondiamo la finestra
            phoneApp.setVisible(false);
        } else {
            //Rendiamo la finestra visibile
            phoneApp.setVisible(true);
        }

    }

    //In alcuni punti dell'applicazione è necessario avere l'accesso alla phoneApp
    public PhoneApp getPhoneApp() {
        return phoneApp;
    }

    //Questo metodo restituisce lo stato di phoneApp (true se visibile)
    public boolean getStatoPhoneApp() {
        // Has the same precondition as the toggle above: phoneApp must already exist.
        return phoneApp.isVisible();
    }

    public void setsocket(Socket socket) {
        this.socket = socket;
    }

    public java.net.Socket getsocket() {
        return socket;
    }

    public SystemTray getTray() {
        return tray;
    }

    public void createAndShowGUI() {
        if (!SystemTray.isSupported()) {
            return;
        }
    }

    /**
     * Builds the menu in display order: login and logout, preferences, the mail submenu, the
     * optional SIP and RfeedX items, the theme submenu, the BLF items when extblf is "blf", BLF
     * settings, the chat submenu, chat users, then mail, help, licence and exit after separators.
     * The icon is registered with the system tray partway through. If registration fails, the
     * method returns before the listeners for settings, exit, account and appointment insertion
     * are attached.
     */
    public void addPopupTray() {
        PopupMenu popup = new PopupMenu();
        tray = SystemTray.getSystemTray();

        LoginItem = new MenuItem("Login");
        LogoutItem = new MenuItem("Logout");
        Menu submenu = new Menu(settings.l.Pref);
        MenuItem SettItem = new MenuItem(settings.l.SettingsManager);
        MenuItem SettItemNot = null;
        submenu.add(submenu);
        submenu.add(SettItem);

        // The notification-settings item exists only when NOTIFICATORE is 1; otherwise SettItemNot
        // stays null and is never added.
        if (settings.NOTIFICATORE == 1) {
            SettItemNot = new MenuItem(settings.l.SettingsNotificatore);
            SettItemNot.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    JButtonActionPerformedNot(evt);
                }
            }
            );
            submenu.add(SettItemNot);
        }

        NotaAgenda = new MenuItem(settings.l.Note);
        Menu submenu1 = new Menu("Zimbra");
        MenuItem SetAccount = new MenuItem(settings.l.SettingsAccount);
        MenuItem InsApp = new MenuItem(settings.l.InsApp);
        MenuItem FolderAgenda = new MenuItem(settings.AgendaNote);
        MenuItem ListaAccount = new MenuItem(settings.l.List_account);
        submenu1.add(SetAccount);
        submenu1.add(InsApp);
        submenu1.add(FolderAgenda);
        submenu1.add(NotaAgenda);
        submenu1.add(ListaAccount);

        /*layout colori*/
        Menu sublayout_theme = new Menu(settings.l.Imp_colors);
        MenuItem Colori = new MenuItem(settings.l.Colors);
        MenuItem Default = new MenuItem("Default");

        sublayout_theme.add(Colori);
        sublayout_theme.add(Default);
        /*fine*/

        //menu sip/ rfeed
        MenuItem menuClientSip = new MenuItem("SIP");
        MenuItem menuRfeed = new MenuItem("RfeedX");

        //fine
        Menu submenu2 = new Menu("XMPP");
        MenuItem XmppSet = new MenuItem(settings.l.SettingsXmpp);
        MenuItem XmppRoom = new MenuItem(settings.l.RoomChat);

        submenu2.add(XmppSet);
        submenu2.add(XmppRoom);
        BlfSet = new MenuItem(settings.l.Settings);
        UserXmppSet = new MenuItem(settings.l.UsersXmpp);
        Helpblf = new MenuItem(settings.l.Help);
        ZimbraItem = new MenuItem("Zimbra");
        // Starts disabled; other classes can enable it through getUserXmppSet.
        UserXmppSet.setEnabled(false);

        Menu submenupos = null;

        // Checking for null first keeps a missing extblf from throwing; in that case none of the
        // items below are created.
        if (extblf != null) {
            if (extblf.equals("blf")) {
                SetBlf = new MenuItem(settings.l.SetBlfLabel);
                StartBlf = new MenuItem(settings.l.BLFsPanel);
                submenupos = new Menu(settings.l.BLFsPanelOriz);
                /*numero dei bottoni per la riga orizzontale*/
                for (int j = 2; j <= 20; j++) {
                    MenuItem nxItem = new MenuItem(j + " x n");
                    nxItem.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            JFLog.log("fesso ");
                            JButtonActionstartPerformedBlfOriz(evt);
                        }
                    }
                    );
                    submenupos.add(nxItem);
                }
                BlfVertical = new MenuItem(settings.l.BlfVertical);
                Blfpos = new MenuItem(settings.l.Resetposition);

                SetBlf.setEnabled(false);
                StartBlf.setEnabled(false);
                Blfpos.setEnabled(false);
            }
        }
        MenuItem exitItem = new MenuItem(settings.l.Exit);

        popup.add(LoginItem);
        popup.add(LogoutItem);
        popup.add(submenu);
        popup.add(submenu1);
        // The SIP and RfeedX items are shown only when their flags are 1, although listeners are
        // attached to both further down either way.
        if(settings.SIP==1)popup.add(menuClientSip);
        if(settings.RfeedX==1)popup.add(menuRfeed);
        popup.add(sublayout_theme);

        //layout colori
        Colori.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // Opens the theme editor preset to the saved theme colour and passes false, so
                // nothing is saved until the user acts in the panel.
                setColor(settings.theme_color, false);
            }
        }
        );

        Default.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // Presets a fixed default colour and passes true, which makes setColor save it at
                // once through Salva.
                setColor(new Color(39, 42, 63), true);
            }
        }
        );

        //fine
        LoginItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedLogin(evt);
            }
        }
        );
        /*lista account*/
        ListaAccount.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                new ListaAccount(settings).setVisible(true);
            }
        }
        );
        //fine
        LogoutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedLogoutXmpp(evt);
            }
        }
        );
        
        /*menu sip/rfeed*/
         menuClientSip.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                JButtonActionstartPerformedCNF(evt);
                }
        }    
        );
        
         menuRfeed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                
                JButtonActionstartPerformedRfeed(evt);
            }            
        });
         /*fine*/
        FolderAgenda.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionPerformedFolderAg(evt);
            }
        });
        // Uses the same condition as the block that created these items, so a null BLF item is
        // never added to the popup.
        if (extblf != null) {
            if (extblf.equals("blf")) {
                popup.add(SetBlf);
                SetBlf.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        try {
                            // Opens BLF settings in plain mode: no chat creation, no room name and
                            // no room removal. Any checked exception is only logged.
                            JButtonActionPerformedBlf(evt, false, null, false);
                        } catch (ParserConfigurationException ex) {
                            Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (TransformerException ex) {
                            Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (Exception ex) {
                            Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                );
                popup.add(StartBlf);
                StartBlf.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedBlf(evt);
                    }
                }
                );
                //per la posizione
                popup.add(Blfpos);
                Blfpos.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        JButtonActionstartPerformedBlfpos(evt);
                    }
                }
                );
            }
        }
        // submenupos is non-null only in the "blf" branch, so this test also guarantees
        // BlfVertical was created.
        if (submenupos != null) {
        popup.add(submenupos);
        // layout verticale
         popup.add(BlfVertical);
        BlfVertical.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Passing true makes the vertical layout the active one after the horizontal panel
                // is torn down.
                JButtonActionsetterformedBlfVert(evt, true);
            }
        });
        }
        popup.add(BlfSet);
        BlfSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    JButtonActionsetterformedBlf(evt);
                } catch (ParserConfigurationException ex) {
                 Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TransformerException ex) {
                    Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        
        popup.add(submenu2);
        XmppSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionsetterformedXmpp(evt);
                
            }
        });
        XmppRoom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    // Reuses the BLF settings routine with createchat true and no room name. In
                    // the vertical layout this marks the last button row as a room slot and
                    // returns it.
                    JButtonActionPerformedBlf(null, true, null, false);
                } catch (ParserConfigurationException ex) {
                    Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TransformerException ex) {
                    Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        });

        popup.add(UserXmppSet);
        UserXmppSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionsetterformedXmppuser(evt);
            }
        });
        Helpblf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedBlfhelp(evt);
            }
        });
        ZimbraItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedZimbra(evt);
            }
        });
        NotaAgenda.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedNota(evt);
            }
        });
        Menu submenublf = new Menu(settings.l.Licence);
        // Shows the stored licence key; if the "likey" preference is absent, the label ends with
        // an empty value.
        MenuItem LicItem = new MenuItem(settings.l.Licence + ": " + setup.prefs.prefs.get("likey", ""));
        MenuItem BeeVer = new MenuItem(settings.l.Version + settings.VersionBlf);
        MenuItem SerialPc = new MenuItem("Id: " + settings.serialnumb);
        submenublf.add(LicItem);
        submenublf.add(BeeVer);

        submenublf.add(SerialPc);
        popup.addSeparator();
        popup.add(ZimbraItem);
        popup.addSeparator();
        popup.add(Helpblf);
        popup.add(submenublf);

        popup.add(exitItem);
        trayIcon.setPopupMenu(popup);

        // A left click (BUTTON1) shows the active layout and then toggles the search toolbar. In
        // the vertical layout the minimized panel is shown only when the combo frame is not
        // visible. In the horizontal layout the existing panel is reused, or a new one is built at
        // the saved Oriz bounds.
        trayIcon.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (e.getButton() == MouseEvent.BUTTON1) {

                    if (settings.Vertical_Layout) {
                        if (!trclient.getblfnaos().getblf().getComboFrame().isVisible()) {
                            trclient.getblfnaos().getblf().getblfmin().setVisible(true);
                        }

                    } else {
                        if (blforiz != null) {
                            blforiz.setVisible(true);
                        } else {
                            JFLog.log("sono in else 2");
                            blforiz = new BlfOriz(settings,
                                    trclient.getblfnaos().getblf().getblfmin(), settings.numerocolonne);
                            blforiz.setBounds(settings.Oriz_X, settings.Oriz_Y, settings.Oriz_Width, settings.Oriz_Height);

                            blforiz.setVisible(true);
                        }
                    }

                    visibleSearch();

                }

            }

        });
        // SystemTray.add throws AWTException when the icon cannot be placed; the early return then
        // leaves the listeners below unattached.
        try {
            tray.add(trayIcon);

        } catch (AWTException e) {

            JFLog.log("TrayIcon could not be added.");
            return;
        }
        SettItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionPerformed(evt);
            }
        });

        // Removes the icon, saves window positions and unregisters SIP when enabled. Any exception
        // from these steps is swallowed, so System.exit is always reached and a failed save never
        // blocks quitting.
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                tray.remove(trayIcon);
                try {
                    savePosition();
                    
        
                    if(settings.SIP==1)phoneApp.getBasePhone().unRegisterAll();
                } catch (Exception ext) {
                }

                System.exit(0);

            }

        });

        SetAccount.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionPerformedAcc(evt);
            }
        });
        InsApp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionInsApp(evt);
            }
        });

    }
    
    /*method to set the colour code*/
    
    private void setColor(Color color,boolean restart){
        
                final JFrame layout = new JFrame();
                GridLayout colorLayout = new GridLayout(1, 1);
                layout.setLayout(colorLayout);
                ThemePanel pancolor = new ThemePanel(settings, layout);
                pancolor.jColorChooser1.setColor(color);
                layout.add(pancolor);
                layout.setVisible(true);

                layout.setLocationRelativeTo(null);
                layout.setSize(670, 450);
                if(restart)pancolor.Salva();
    }
    /*fine*/
    
    /*action form for the ui to configure RfeedX*/
    private void JButtonActionstartPerformedRfeed(ActionEvent evt) {
         // Keeps one AdminFeed in the public field: the first click builds it, and later clicks
         // only make the same window visible again.
         if (adminfeed != null) {
                adminfeed.setVisible(true);
         } else {
                adminfeed = new AdminFeed(this);
                adminfeed.setVisible(true);
         }
    }
    
    /*action form for the ui to set the client sip*/
    private void JButtonActionstartPerformedCNF(ActionEvent evt) {

        // Hands the event to the phone panel's configuration action; phoneApp must already exist,
        // which requires SIP to be 1.
        phoneApp.getPhonePanel().cfgAction(evt);
    }
    
    /*opens the login window*/
    private void JButtonActionInsApp(ActionEvent evt) {
        new login().setVisible(true);
    }
    
    /*  action form to set the manager configuration to include the notifications*/
    private void JButtonActionPerformedNot(ActionEvent evt) {
        // Each click builds a new notification-settings window; no earlier instance is reused.
        new ImpNotificatore(settings).setVisible(true);
    }
    
    
    /*action on the ui to configure number of lines and columns*/
    private void JButtonActionstartPerformedBlfOriz(ActionEvent evt) {
       
        // Switches to a horizontal grid with the chosen column count. For the label "5 x n", split
        // on "x" gives "5 " and " n", and trimming gives 5. It hides all three vertical windows,
        // disposes any old horizontal panel and settings window, builds a new BlfOriz with 5
        // columns at the saved Oriz location and size, and clears Vertical_Layout.
        MenuItem j = (MenuItem) evt.getSource();

        String numbj = j.getLabel();
        JFLog.log("Stampo numbj " + numbj);
        String[] col = numbj.split("x");
        //aggiorno numero di colonne
        settings.numerocolonne = Integer.parseInt(col[0].trim());
        //fine

        trclient.getblfnaos().getblf().getblfmin().setVisible(false);
        trclient.getblfnaos().getblf().setVisible(false);
        trclient.getblfnaos().getblf().getComboFrame().setVisible(false);
        // Parses the same label a second time; numboriz always equals the column count already
        // stored in settings above.
        MenuItem nxItem = (MenuItem) evt.getSource();
        String[] items = nxItem.getLabel().split("x");

        int numboriz = Integer.parseInt(items[0].trim());
        // Disposing the old panel first keeps two horizontal panels from being on screen at once.
        if (blforiz != null) {
            blforiz.dispose();
            blforiz = null;
        }
        if (blforizset != null) {
            blforizset.dispose();
            blforizset = null;
        }
        BlfOriz oriz = new BlfOriz(settings, trclient.getblfnaos().getblf().getblfmin(), numboriz);
        settings.Vertical_Layout = false;
        oriz.setVisible(true);
        blforiz = oriz;

        // Location and size come from the last saved Oriz values, so the new grid appears where
        // the previous one was.
        blforiz.setLocation(settings.Oriz_X, settings.Oriz_Y);
        
        blforiz.setSize(settings.Oriz_Width, settings.Oriz_Height);
        settings.numerocolonne = numboriz;
        
    }

    /**
     * Tears down the horizontal layout. Its geometry is copied into settings before dispose, so a
     * later horizontal panel can be built at the same place and size. The vertical panel is
     * rebuilt from the horizontal one only if the minimized panel is not already visible.
     * updateblf_fromdb calls this with false to remove the horizontal panel while keeping the
     * horizontal flag.
     */
    public void JButtonActionsetterformedBlfVert(ActionEvent evt, boolean Layout) {
        
        if (blforiz != null) {

            settings.Oriz_X = blforiz.getX();/*setting the X position in horizontal line configuration*/

            settings.Oriz_Y = blforiz.getY();/*setting the Y position in horizontal line configuration*/

            settings.Oriz_Width = blforiz.getWidth();/*setting the width in horizontal line configuration*/

            settings.Oriz_Height = blforiz.getHeight();/*setting the height in horizontal line configuration*/

            blforiz.dispose();
            blforiz = null;
        }
        if (blforizset != null) {
            blforizset.dispose();
            blforizset = null;

        }
              // rimontodaOriz runs before setVisible so the minimized panel is rebuilt before it
              // appears.
              if(!trclient.getblfnaos().getblf().getblfmin().isVisible()){
            trclient.getblfnaos().getblf().getblfmin().rimontodaOriz();
            trclient.getblfnaos().getblf().getblfmin().setVisible(true);
        }

        // Set last, after both windows are gone, so the flag matches what is on screen.
        settings.Vertical_Layout = Layout;
    }
    
    /*action on the ui to create an agenda note*/
    private void JButtonActionstartPerformedNota(ActionEvent evt) {
        // The mode string "crea" tells CreaAgendaNota to create a note; the folder action passes
        // "inserisci" instead.
        new CreaAgendaNota(this, "crea").setVisible(true);
    }
    
    /*action on the ui to insert into the agenda folder*/
    private void JButtonActionPerformedFolderAg(ActionEvent evt) {
        new CreaAgendaNota(this, "inserisci").setVisible(true);
    }
    
    /*action on the ui to open the account on default installed browser*/
    public void JButtonActionstartPerformedZimbra(ActionEvent evt) {
        
        // Builds the web client URL from checkhttp, then "://", then ipzimbra, then the preauth
        // path with the token returned by CheckZimbra, then a redirect to the mail view. The
        // default browser opens it. Only IOException is caught and logged.
        try {
            CheckZimbra checkzimbra;
            checkzimbra = new CheckZimbra(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            String url = settings.checkhttp + "://" + settings.ipzimbra
                    + "/service/preauth?authtoken="
                    + checkzimbra.getCheck() + "&redirectURL=/?app=mail";
            Desktop.getDesktop().browse(URI.create(url));

        } catch (IOException e) {
            JFLog.log(e.getMessage());
        }
    }
    
    /*method to save the position of the panels in the ui*/
    public void savePosition() throws ParserConfigurationException, TransformerException, Exception {
        
        // Captures the geometry of whichever layout is active into settings. Vertical reads the
        // minimized panel; horizontal reads blforiz, and only if it exists. It then stores the
        // toolbar location, optionally reports the layout to the server, and persists everything
        // through SavePrefs.
        JFLog.log("Stampo posizione pannello " + settings.Vertical_Layout);
        if (settings.Vertical_Layout) {

            settings.Vert_X = trclient.getblfnaos().getblf().getblfmin().getX();
            settings.Vert_Y = trclient.getblfnaos().getblf().getblfmin().getY();
            settings.Vert_Width = trclient.getblfnaos().getblf().getblfmin().getWidth();
            settings.Vert_Height = trclient.getblfnaos().getblf().getblfmin().getHeight();
            settings.OrientamentoBlf = "Verticale";
            settings.Vertical_Layout = true;
        } else {
            // With no horizontal panel on screen, the saved Oriz values and orientation string are
            // left unchanged; only the layout flag is cleared.
            if (blforiz != null) {
                JFLog.log("sono in blforiz 2");
                settings.Oriz_X = blforiz.getX();/*setting the X position in horizontal line configuration*/

                settings.Oriz_Y = blforiz.getY();/*setting the Y position in horizontal line configuration*/

                settings.Oriz_Height = blforiz.getHeight();/*setting the height in horizontal line configuration*/

                settings.Oriz_Width = blforiz.getWidth();/*setting the width in horizontal line configuration*/
                settings.OrientamentoBlf = "Orizzontale";
            }
            settings.Vertical_Layout = false;
        }
        /*Setting the pixels*/
        setup.prefs.prefs.putInt("posxpopsearch", popsearch.getX());/* setting the x position of the access toolbar  */
        setup.prefs.prefs.putInt("posypopsearch", popsearch.getY());/* setting the y position of the access toolbar  */
        
        /*update the layout on the server*/
        if (settings.gestionevision) {
            List<Object> uplayout = new ArrayList<Object>();
            uplayout.add("updatelayout");//aggiornare layout
            uplayout.add(settings.account);

            if (settings.Vertical_Layout == true) {
                uplayout.add("Verticale");
            } else {
                uplayout.add("Orizzontale");
            }
            uplayout.add(settings.numerocolonne);//aggiornare layout
            uplayout = settings.sendToServer(uplayout);

            // The reply is expected to start with a String status; a status beginning with "error"
            // is shown in a dialog, and saving continues either way.
            String esito = ((String) (uplayout.get(0)));
            if (esito.startsWith("error")) {
                JOptionPane.showMessageDialog(null, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
            }
        }
              /*FIne*/
         settings.SavePrefs();
      
        }

    /*relaunches the JVM with the same arguments and exits the current one*/
    public void restart() {
       

        // Builds a command line: the java executable under java.home, each JVM input argument
        // followed by a space, then "-cp" and the current class path, then a class name. It runs
        // the command and exits. exec splits the string on whitespace, and the current process
        // exits even if exec fails.
        final StringBuilder cmd = new StringBuilder();
        cmd.append(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java ");
        for (final String jvmArg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            cmd.append(jvmArg + " ");
        }
        cmd.append("-cp ").append(ManagementFactory.getRuntimeMXBean().getClassPath()).append(" ");
        cmd.append(Window.class.getName()).append(" ");
        try {
            Runtime.getRuntime().exec(cmd.toString());
        } catch (final IOException e) {
            e.printStackTrace();
        }
        System.exit(0);

    }

     /*action form the user to set the configurations of XMPP service*/
    private void JButtonActionsetterformedXmpp(ActionEvent evt) {

        // Only constructs XmppFrameSet with this tray object; the instance is not kept.
        new XmppFrameSet(this);
    }

    private void JButtonActionsetterformedXmppuser(ActionEvent evt) {

    }

    /**
     * Toggles the search toolbar. Hiding it also hides every window it owns (reports, contacts,
     * numbers, address book, chat, fax, and the phone window when SIP is 1), so none of them stays
     * open without the toolbar. Showing it shows only the toolbar.
     */
    public void visibleSearch() {

        JFLog.log("visible true");

        if (popsearch.isVisible()) {
            JFLog.log("visible true");
            popsearch.setVisible(false);
            popsearch.getframereports().setVisible(false);

            popsearch.getframecontacts().setVisible(false);
            popsearch.getframenumbers().setVisible(false);

            popsearch.getrubrica().setVisible(false);
            popsearch.getchat().setVisible(false);
            popsearch.getfaxsend().setVisible(false);
            if(settings.SIP==1)popsearch.gettrayp().getPhoneApp().setVisible(false);

        } else {
            JFLog.log("visible true " + popsearch.getY());
            popsearch.setVisible(true);
        }
    }

    /**
     * Each click replaces preflogin with a new PrefLogin; others can read it through getPrefLogin
     * or replace it through setPrefLogin.
     */
    public void JButtonActionstartPerformedLogin(ActionEvent evt) {
        
        preflogin = new PrefLogin(this);
    }

    public void JButtonActionstartPerformedLogoutXmpp(ActionEvent evt) {

        // Marks the chat client unavailable, swaps which of login and logout is enabled, clears
        // loginchat, disconnects with an unavailable presence carrying a fixed status text, flags
        // the client as logged out and empties the open-chat map. If cf or its connection is null,
        // the NullPointerException is caught and logged, and only the steps before the failing
        // call take effect.
        try {
            cf.getXmpp().setUnanv();
            LoginItem.setEnabled(true);
            LogoutItem.setEnabled(false);
            settings.loginchat = false;
            Presence.Type type = Presence.Type.unavailable;
            Presence presence = new Presence(type);
            presence.setStatus("beePanel");
            cf.getXmpp().getconnection().disconnect(presence);
            cf.getXmpp().setout(true);
            cf.getmapchat().clear();
        } catch (NullPointerException ex) {
            JFLog.log("sono eccezione logout xmpp " + ex.toString());
        }

    }

    private void JButtonActionstartPerformedBlfhelp(ActionEvent evt) {

        // Opens a fixed help page in the default browser; an IOException is only logged.
        try {
            String url = "http://docs.example/guida/";
            java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));

        } catch (IOException e) {
            JFLog.log(e.getMessage());
        }
    }
   /*action on the ui to reset the blfs position*/ 
    private void JButtonActionstartPerformedBlfpos(ActionEvent evt) {
        // Resets the panel position. In the vertical layout a 190 by 650 panel is put at the right
        // edge and centred vertically: on a 1920 by 1080 screen posx is 1920 - 190 = 1730 and posy
        // is (1080 - 650) / 2 = 215. In the horizontal layout the panel is centred. The search
        // toolbar is centred in every case.
        if (settings.Vertical_Layout) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int larg = 190;
            int alt = 650;
            JFLog.log("Stampo x " + larg);
            JFLog.log("Stampo y " + alt);
            int posx = screenSize.width - larg;
            int posy = (screenSize.height - alt) / 2;

            trclient.getblfnaos().getblf().setBounds(posx, posy, 190, 650);
            trclient.getblfnaos().getblf().validate();
            trclient.getblfnaos().getblf().repaint();
            // Only a visible minimized panel is moved. Its x offset becomes 0 when
            // settings.position is "Left", and otherwise the screen width minus three times
            // getadv1().
            if (trclient.getblfnaos().getblf().getblfmin().isVisible()) {

                if (settings.position.equals("Left")) {
                    trclient.getblfnaos().getblf().getblfmin().setposx(0);
                } else {
                    trclient.getblfnaos().getblf().getblfmin().setposx(screenSize.width - trclient.getblfnaos().getblf().getblfmin().getadv1() * 3);
                }
                trclient.getblfnaos().getblf().getblfmin().setBounds(posx, posy, 190, 650);
                trclient.getblfnaos().getblf().getblfmin().setBackground(new Color(51, 51, 51));
            }
        } else {
            if (this.blforiz != null) {
                this.blforiz.setLocationRelativeTo(null);
            } else {
                // This local variable is separate from the field of the same name, so the field
                // stays null after this branch. The centred location is stored in settings with a
                // default size of 400 by 500.
                BlfOriz blforiz = new BlfOriz(settings, trclient.getblfnaos().getblf().getblfmin(), settings.numerocolonne);

                blforiz.setLocationRelativeTo(null);
                settings.Oriz_X = blforiz.getX();
                settings.Oriz_Y = blforiz.getY();
                settings.Oriz_Width = 400;
                settings.Oriz_Height = 500;
                blforiz.setBounds(settings.Oriz_X, settings.Oriz_Y, settings.Oriz_Width, settings.Oriz_Height);
                blforiz.setVisible(true);
            }
        }
        popsearch.setLocationRelativeTo(null);
    }

    /**
     * Opens the BLF settings dialog and then saves positions straight away, before the dialog has
     * been used.
     */
    private void JButtonActionsetterformedBlf(ActionEvent evt) throws ParserConfigurationException, TransformerException, Exception {
       new SetBlf(this);
        savePosition();
    }
   /*metodo utilizzato per raggiungere il pannello delle blfs/line*/
    private void JButtonActionstartPerformedBlf(ActionEvent evt) {
        // In the vertical layout the minimized panel is shown only when neither the full panel nor
        // the minimized one is visible, so a second click does not stack windows. In the
        // horizontal layout an existing panel is reused and a missing one is built at the saved
        // Oriz bounds.
        if (settings.Vertical_Layout) {
            if(!trclient.getblfnaos().getblf().isVisible()){
                if(!trclient.getblfnaos().getblf().getblfmin().isVisible()){
                trclient.getblfnaos().getblf().getblfmin().setVisible(true);
            }
            }
        } else {
            if (this.blforiz != null) {
                if(!this.blforiz.isVisible()){
                    this.blforiz.setVisible(true);
                }
            } else {
                JFLog.log("sono in else 2");
                blforiz = new BlfOriz(settings,
                        trclient.getblfnaos().getblf().getblfmin(), settings.numerocolonne);
                blforiz.setBounds(settings.Oriz_X, settings.Oriz_Y, settings.Oriz_Width, settings.Oriz_Height);

                blforiz.setVisible(true);
                
            }
        }
    }
     /*to set the google and zimbra account configuration*/
    private void JButtonActionPerformedAcc(ActionEvent evt) {
        // Compares tipo with two fixed values, each opening its own preferences dialog; any other
        // value does nothing.
        if (tipo.equals("zimbra")) {
            new PrefAccountZimbra(settings);
        }
        if (tipo.equals("google")) {
            new PrefAccountGoogle(manaos);
        }
    }
    
    /*Action form the user to set the configurations; asks again on a wrong password*/
    private void JButtonActionPerformed(ActionEvent evt) {
        // Asks settings for the manager password. A result equal to the fixed token opens PrefMan.
        // Any other non-null result shows an error and calls this method again, so it keeps asking
        // until the token matches or getpassword returns null. Each wrong attempt adds one level
        // of recursion.
        MenuItem menitem = (MenuItem) evt.getSource();
        JFLog.log("Stampo menuitem " + menitem.getLabel());
        String esito = settings.getpassword();
            if (esito != null) {
                if (esito.equals("MANAGER_PASSWORD")) {
                    new PrefMan(settings);
                } else {
                    JFLog.log("_" + esito + "_");
                    JPanel panel = new JPanel();
                    JOptionPane.showMessageDialog(panel, "Password errata!", "Errore", JOptionPane.ERROR_MESSAGE);
                    JButtonActionPerformed(evt);
                }
           }
    }
   /*actions from the ui to set the different blfs and chats*/
    public CustomButton JButtonActionPerformedBlf(ActionEvent evt, boolean createchat, String roomname, boolean destroyroom) throws ParserConfigurationException, TransformerException, Exception {
        // Opens BLF settings for the active layout and returns the button chosen as chat-room
        // slot, or null. Only the vertical path can return a button, and only when createchat is
        // true. The horizontal path saves geometry and column count, opens BlfOrizSet with the
        // same flags and disposes the grid. Both paths end with SavePrefs.
        CustomButton buttroom = null;
        // Records whether chat was logged in before settings opened, so other code can compare it
        // afterwards.
        settings.checkloginbeforesettings = settings.loginchat;
        JFLog.log("stampo vert " + settings.Vertical_Layout);
        if (settings.Vertical_Layout) {

            settings.Vert_X = trclient.getblfnaos().getblf().getblfmin().getX();
            settings.Vert_Y = trclient.getblfnaos().getblf().getblfmin().getY();
            settings.Vert_Width = trclient.getblfnaos().getblf().getblfmin().getWidth();
            settings.Vert_Height = trclient.getblfnaos().getblf().getblfmin().getHeight();
            // Passing null is safe here because the position reset never reads its event.
            JButtonActionstartPerformedBlfpos(null);
            if (trclient.getblfnaos().getblf().getblfmin().getminimize()) {
                JFLog.log("sono in minimize true");
                trclient.getblfnaos().getblf().getblfmin().setminimize(false);
                trclient.getblfnaos().getblf().getblfmin().jButtonActionresizePerformed(evt);
            }

            if (trclient.getblfnaos().getblf() != null) {
                JFLog.log("sono in minimize true dopo");
                    
                trclient.getblfnaos().getblf().setVisible(false);
                // The left and right panels are removed before the rows are re-added and put back
                // afterwards, so they always end up after every row in the container order.
                trclient.getblfnaos().getblf().remove(trclient.getblfnaos().getblf().getpleft());
                trclient.getblfnaos().getblf().remove(trclient.getblfnaos().getblf().getpright());

                // Each listOlists row is a list that the code casts as follows: index 0 is the
                // JComboBox for the combo frame, index 1 is a container whose first component is
                // the CustomButton, and index 2 is the text component holding the label.
                if (settings.listOlists.size() != 0) {
                    for (int i = 0; i < settings.listOlists.size(); i++) {
                        trclient.getblfnaos().getblf().add((Component) settings.listOlists.get(i).get(1));

                        trclient.getblfnaos().getblf().add((Component) settings.listOlists.get(i).get(2));
                        trclient.getblfnaos().getblf().getComboFrame().add((Component) settings.listOlists.get(i).get(0));
                        CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
                        // Resets each button's visible text to its name before any room handling
                        // changes it.
                        buttpanel.setText(buttpanel.getName());
                        // When removing a room, the row whose button name equals roomname has its
                        // name, text and label cleared. Every other row follows the same
                        // create-chat rules as the normal path.
                        if (destroyroom) {
                            if (buttpanel.getName().equals(roomname)) {
                                buttpanel.setName("");
                                buttpanel.setText("");
                                ((JTextComponent) settings.listOlists.get(i).get(2)).setText("");
                            } else {
                                // Only the last row can become the room slot; with 12 rows that is
                                // index 11. It gets the group colours, and either the given room
                                // name is added and selected in its combo and label, or it is
                                // flagged with setcheckroom(true) when no name is given.
                                if (i == settings.listOlists.size() - 1 & createchat) {
                                    ((Component) settings.listOlists.get(i).get(0)).setBackground(setup.colorgroup);
                                    buttpanel.setcolor1(setup.colorgroup);
                                    buttpanel.setcolor2(Color.GRAY);
                                    if (roomname != null) {
                                        ((JComboBox) settings.listOlists.get(i).get(0)).addItem(roomname);
                                        ((JComboBox) settings.listOlists.get(i).get(0)).setSelectedItem(roomname);
                                        ((JTextComponent) settings.listOlists.get(i).get(2)).setText(roomname);

                                    } else {
                                        buttpanel.setcheckroom(true);
                                    }
                                    buttroom = buttpanel;

                                } else {
                                    buttpanel.setcheckroom(false);
                                }

                            }
                        } else {
                            if (i == settings.listOlists.size() - 1 & createchat) {

                                ((Component) settings.listOlists.get(i).get(0)).setBackground(setup.colorgroup);
                                buttpanel.setcolor1(setup.colorgroup);
                                buttpanel.setcolor2(Color.GRAY);
                                if (roomname != null) {
                                    ((JComboBox) settings.listOlists.get(i).get(0)).addItem(roomname);
                                    ((JComboBox) settings.listOlists.get(i).get(0)).setSelectedItem(roomname);
                                    ((JTextComponent) settings.listOlists.get(i).get(2)).setText(roomname);

                                } else {
                                    buttpanel.setcheckroom(true);
                                }
                                buttroom = buttpanel;

                            } else {
                                buttpanel.setcheckroom(false);
                            }
                        }
                        ((JComboBox) settings.listOlists.get(i).get(0)).setSelectedItem(buttpanel.getName());

                    }
                }
                // The save button is added after all combos, so it stays last in the combo frame.
                trclient.getblfnaos().getblf().getComboFrame().add(trclient.getblfnaos().getblf().getbuttonsave());
                trclient.getblfnaos().getblf().add(trclient.getblfnaos().getblf().getpleft());
                trclient.getblfnaos().getblf().add(trclient.getblfnaos().getblf().getpright());
                trclient.getblfnaos().getblf().setSize(190, 650);
                trclient.getblfnaos().getblf().revalidate();
                trclient.getblfnaos().getblf().repaint();
                trclient.getblfnaos().getblf().setVisible(true);
                // Puts the combo frame just left of the panel at one third of its width. For a
                // panel at x 1730 and 190 wide, 190 / 3 = 63 in integer division, so the frame
                // sits at x 1667 with width 63 and shares the panel's y and height.
                trclient.getblfnaos().getblf().getComboFrame().setBounds(
                        trclient.getblfnaos().getblf().getX() - trclient.getblfnaos().getblf().getWidth() / 3,
                        trclient.getblfnaos().getblf().getY(), trclient.getblfnaos().getblf().getWidth() / 3,
                        trclient.getblfnaos().getblf().getHeight());
                // Acts as a toggle. If the combo frame is already on screen it is hidden and the
                // button texts are restored and packed; otherwise the frame is shown.
                if (trclient.getblfnaos().getblf().getComboFrame().isShowing()) {
                    trclient.getblfnaos().getblf().getComboFrame().setVisible(false);
                    trclient.getblfnaos().getblf().setTextButt();
                    trclient.getblfnaos().getblf().validate();
                    trclient.getblfnaos().getblf().repaint();
                    trclient.getblfnaos().getblf().pack();
                } else {
                    trclient.getblfnaos().getblf().getComboFrame().setVisible(true);
                }
            }

        } else {
            // Copies the grid geometry and its column count into settings before the grid is
            // disposed, so BlfOrizSet and later rebuilds can use them.
            if (blforiz != null) {
            settings.Oriz_X = blforiz.getX();
            settings.Oriz_Y = blforiz.getY();
            settings.Oriz_Width = blforiz.getWidth();
            settings.Oriz_Height = blforiz.getHeight();
            settings.Oriz_numb_col = blforiz.numboriz;
            }
            settings.Vertical_Layout = false;
            BlfOrizSet blforizsetting = new BlfOrizSet(this, createchat, roomname, destroyroom);
            blforizsetting.setVisible(true);
            if (blforiz != null) {
                blforiz.dispose();
                blforiz = null;
            }
        }
        settings.SavePrefs();
        return buttroom;
    }

    /**
     * Resolves path with Class.getResource, relative to this class's package unless it starts with
     * "/", and returns null instead of throwing when the resource is missing.
     */
    protected static Image createImage(String path, String description) {
        URL imageURL = TrayPop.class.getResource(path);

        if (imageURL == null) {
            return null;
        } else {
            return new ImageIcon(imageURL, description).getImage();
        }

    }

    public void AutoLogin() {

        // Logs into chat without a dialog. When gestionevision is true, BLF data is first pulled
        // from the server and button states are checked. It then creates and initialises the
        // manager, logs in, sets chat mode, starts the manager on its own thread, loads the roster
        // with accept-all subscriptions, and adds the user's own entry if it is missing. The
        // ClientXmpp built here stays local; cf changes only through setClientXmpp.
        ClientXmpp cxmpp = new ClientXmpp(this);
        Boolean checkuser = true;
        XmppManager xmppManager;
        Collection<RosterEntry> entries;
        if (settings.gestionevision) {
            updateblf_fromdb(settings.account);
            settings.checkstatebutt();
        }
        xmppManager = new XmppManager(settings.ServerXmpp, settings.PortaXmpp, "client", cxmpp);
        xmppManager.setplogin(null);
        cxmpp.setXmppManager(xmppManager);
        xmppManager.init();
        xmppManager.performLogin(settings.account, settings.password);
        cxmpp.getXmpp().setMode(true, Presence.Mode.chat);
        Thread tchat = new Thread(xmppManager);
        tchat.start();
        // Runs after the manager thread has been started; the roster is read from the connection
        // and reloaded before its entries are listed.
        xmppManager.roster = xmppManager.getconnection().getRoster();
        xmppManager.getroster().reload();
        Roster.SubscriptionMode smode = Roster.SubscriptionMode.accept_all;
        xmppManager.getroster().setSubscriptionMode(smode);
        entries = xmppManager.getroster().getEntries();
        JFLog.log("\n\n" + entries.size() + " buddy(ies):");
        List<String> buddies = new ArrayList<String>();
        for (RosterEntry r : entries) {
            buddies.add(r.getUser());
        }

        try {
            // The user's own identity is formed by joining account and DomainXmpp with nothing in
            // between, and must match a roster user string exactly to count as present.
            if (!buddies.contains(settings.account + settings.DomainXmpp)) {
                if (checkuser) {
                    xmppManager.createEntry(settings.account + settings.DomainXmpp, settings.account);
                    checkuser = true;
                }
            }
        } catch (Exception ex) {
            // A failure to create the roster entry is swallowed, so login still completes and the
            // menu items are still switched.
            checkuser = false;
        }
        LoginItem.setEnabled(false);
        LogoutItem.setEnabled(true);

    }
    //metodi getter

    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    public MenuItem getLoginItem() {
        return LoginItem;
    }

    public MenuItem getLogoutItem() {
        return LogoutItem;
    }

    public PrefLogin getPrefLogin() {
        return preflogin;
    }

    public TrClientin getTrClientin() {
        return trclient;
    }

    public ClientXmpp getClientXmpp() {
        return cf;
    }

    public MaNaos getMaNaos() {
        return manaos;
    }

    public BlfOriz getBlfOriz() {

        return blforiz;
    }

    public String getextblf() {
        return extblf;
    }
    /*getter method to return the MenuItem SetBlf*/

    public MenuItem getSetBlf() {
        return SetBlf;
    }
    /*getter method to return the MenuItem StartBlf*/

    public MenuItem getStartBlf() {
        return StartBlf;
    }
    /*getter method to return the MenuItem Blfpos*/

    public MenuItem getBlfpos() {
        return Blfpos;
    }

    public PopSearch getPopSearch() {
        return popsearch;
    }
    /*getter method to return the XMPP users menu item*/

    public MenuItem getUserXmppSet() {
        return UserXmppSet;
    }
    
     /*getter method to return the note menu item*/

    public MenuItem getNotaAgenda() {
        return NotaAgenda;
    }

    public BlfOrizSet getBlfOrizSet() {
        return blforizset;
    }
     /*setter method to set the preference of login*/
    public void setPrefLogin(PrefLogin preflog) {
        preflogin = preflog;
    }

    public void setBlfOrizSet(BlfOrizSet blforizset) {
        this.blforizset = blforizset;
    }

    //metodi setter
    public void setTrClientin(TrClientin trclient) {
        this.trclient = trclient;
    }

    public void setBlfOriz(BlfOriz blforiz) {
        this.blforiz = blforiz;
    }

    public void setClientXmpp(ClientXmpp cxmpp) {
        this.cf = cxmpp;
    }

    public void setMaNaos(MaNaos manaos) {
        this.manaos = manaos;
    }

    public List<Object> actionsockblflist(List<Object> listblf) {
        // Opens a new socket to settings.ipasterisk on port 4444, writes the list as one
        // serialized object and reads one reply. Creating the output stream first matters: the
        // ObjectInputStream constructor blocks until it reads the peer's stream header. The filter
        // accepts only java.lang and java.util classes and rejects the rest; a rejection or I/O
        // error is logged and null is returned.
        Socket socketchat;
        List<Object> esito = null;
        try {
            socketchat = new Socket(settings.ipasterisk, 4444);
            ObjectOutputStream oos = new ObjectOutputStream(socketchat.getOutputStream());
            oos.writeObject(listblf);
            ObjectInputStream ois = new ObjectInputStream(socketchat.getInputStream());
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
            esito = (List<Object>) ois.readObject();
            oos.close();
        } catch (IOException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PrefLogin.class.getName()).log(Level.SEVERE, null, ex);
        }

        return esito;

    }
     /*method to update the blfs from the server database*/
    public void updateblf_fromdb(String user) {
        // Sends ["getintfromchat", user] and expects [status, value]. A status other than "ok" is
        // shown in a dialog. A null value means the server has no BLF record for this user yet, so
        // the local buttons are uploaded. Otherwise labels and general settings are downloaded and
        // the panels are rebuilt from them.
        List<Object> sendChat = new ArrayList<Object>();
        sendChat.add("getintfromchat");
        sendChat.add(user);

        sendChat = settings.sendToServer(sendChat);
        String esitodb = ((String) (sendChat.get(0)));
        if (esitodb.equals("ok")) {
            String interno = ((String) (sendChat.get(1)));
            JFLog.log("Stampo interno " + interno);
            if (interno == null) {

                List<List<String>> nameblf = new ArrayList<List<String>>();
                // Each button becomes [name, row index as text, visible text]; a button named
                // "201" in row 0 showing "Reception" becomes ["201", "0", "Reception"]. The upload
                // is ["insblf", extension, user, rows].
                for (int i = 0; i < settings.listOlists.size(); i++) {
                    List<String> blford = new ArrayList<String>();
                    CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
                    blford.add(buttpanel.getName());
                    blford.add(Integer.toString(i));
                    blford.add(buttpanel.getText());
                    nameblf.add(blford);

                }

                List<Object> sendblf = new ArrayList<Object>();
                sendblf.add("insblf");
                sendblf.add(settings.extension);
                sendblf.add(user);
                sendblf.add(nameblf);

                sendblf = settings.sendToServer(sendblf);

                String esitoint = ((String) (sendblf.get(0)));
                if (esitoint.startsWith("error")) {
                    JOptionPane.showMessageDialog(null, esitoint, "ERRORE", JOptionPane.ERROR_MESSAGE);
                }

            } else {
                //aggiorno blf
                JFLog.log("sto per aggiornare blf");

                // Only the reply from sendToServer is used below. It is expected to hold a status,
                // the list of label pairs and the general-settings list, in that order.
                List<Object> sendblf = new ArrayList<Object>();
                sendblf.add("updateblf");//aggiornare blf
                sendblf.add(settings.extension);
                sendblf.add(user);

                actionsockblflist(sendblf);
                sendblf = settings.sendToServer(sendblf);
                String esitoserv = ((String) (sendblf.get(0)));

                if (esitoserv.startsWith("ok")) {
                    List<List<String>> esito = (List<List<String>>) sendblf.get(1);
                    List<Object> impgeneral = (List<Object>) sendblf.get(2);
                    try {

                        if (impgeneral != null) {

                            JFLog.log("Stampo Orientamento blf " + settings.Vertical_Layout);

                            // A horizontal grid is torn down first while the horizontal flag is
                            // kept, because a fresh grid is built further down.
                            if (!settings.Vertical_Layout) {
                                JButtonActionsetterformedBlfVert(null, false);
                            }
                            JFLog.log("settings.checklayout " + settings.checklayout);

                            // General settings are applied only while checklayout is false; it is
                            // set true at the end of this block, so the server values are taken
                            // once and later calls skip them.
                            if (settings.checklayout == false) {
                                // Index 29 selects the layout; any value other than "Verticale"
                                // gives the horizontal layout.
                                if (((String) impgeneral.get(29)).equals("Verticale")) {
                                    settings.Vertical_Layout = true;
                                } else {
                                    settings.Vertical_Layout = false;
                                }
                                JFLog.log("settings.checklayout 2" + settings.checklayout);
                                // The positional reply must keep this order, indices 0 to 28. A
                                // wrong type at any index throws ClassCastException, which none of
                                // the catches here handle.
                                settings.ipasterisk = (String) impgeneral.get(0);
                                JFLog.log("Stampo ipasterisk " + settings.ipasterisk);
                                settings.portasterisk = (Integer) impgeneral.get(1);
                                settings.userman = (String) impgeneral.get(2);
                                settings.passman = (String) impgeneral.get(3);
                                settings.context = (String) impgeneral.get(4);
                                settings.prefix = (String) impgeneral.get(5);
                                settings.prefixfax = (String) impgeneral.get(6);
                                settings.voicemail = (String) impgeneral.get(7);
                                settings.pickup = (Boolean) impgeneral.get(8);
                                settings.accoutcode = (String) impgeneral.get(9);
                                settings.checktypephone = (Boolean) impgeneral.get(10);
                                settings.gestionevision = (Boolean) impgeneral.get(11);
                                settings.numerocolonne = (Integer) impgeneral.get(12);
                                settings.popup = (Boolean) impgeneral.get(13);
                                settings.popupmail = (Boolean) impgeneral.get(14);
                                settings.checkaudiomail = (Boolean) impgeneral.get(15);
                                settings.videocampanello = (Boolean) impgeneral.get(16);
                                settings.extapriporta = (String) impgeneral.get(17);
                                settings.publicpark = (Boolean) impgeneral.get(18);
                                settings.sortblf = (Boolean) impgeneral.get(19);
                                settings.chatsend = (Boolean) impgeneral.get(20);
                                settings.moncode = (Boolean) impgeneral.get(21);
                                settings.singleoperator = (Boolean) impgeneral.get(22);
                                settings.numblines = (Integer) impgeneral.get(23);
                                settings.blfsnumb = (Integer) impgeneral.get(24);
                                settings.position = (String) impgeneral.get(25);
                                settings.language = (String) impgeneral.get(26);
                                settings.internationalprefix = (String) impgeneral.get(27);
                                settings.RecMail = (Boolean) impgeneral.get(28);
                                try {
                                    // Index 30 is optional. "a;b" gives the list [a, b], and
                                    // String.split drops trailing empty pieces. If the entry is
                                    // absent, the list becomes null.
                                    settings.lista_account = (String) impgeneral.get(30);
                                    settings.Array_lista_account = new ArrayList<String>(Arrays.asList(settings.lista_account.split(";")));

                                } catch (IndexOutOfBoundsException ex) {
                                    settings.Array_lista_account = null;
                                }
                                /*colori del layout*/
                                try {
                                    // Index 31 is an optional "r,g,b" string; "39,42,63" gives new
                                    // Color(39, 42, 63). A missing entry, bad number or component
                                    // outside 0 to 255 is swallowed and keeps the previous theme
                                    // colour.
                                    String[] colors = ((String) impgeneral.get(31)).split(",");
                                    
                                    settings.theme_color = new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
                                } catch (Exception ex) {
                                }
                                /*fine*/
                                /*tentativi di reinvio fax*/
                                try {
                                    // Index 32 is optional; if it is missing or not an Integer,
                                    // the previous retry count stays.
                                    settings.tentfax = (Integer) impgeneral.get(32);
                                } catch (Exception ex) {
                                }
                                settings.checklayout = true;/*Fine*/
                            }
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        // A list shorter than 30 entries lands here. Fields assigned before the
                        // missing index keep their new values, the rest stay as before, and
                        // checklayout stays false, so a later call applies the settings again.
                        ex.printStackTrace();
                    }
                    JFLog.log("Mi stampo grandezza lista " + settings.listOlists.size());
                    JFLog.log("Mi stampo grandezza esito " + esito.size());

                    for (int i = 0; i < settings.listOlists.size(); i++) {
                        CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists.get(i).get(1)).getComponent(0);
                        String label0 = null;
                        String label1 = null;
                        JTextField etichetta = (JTextField) settings.listOlists.get(i).get(2);
                        // Rows beyond the downloaded labels are blanked and their old name is
                        // removed from the button map. With 10 rows and 7 label pairs, rows 7 to 9
                        // become empty.
                        if (i < esito.size()) {
                            List<String> blflab = esito.get(i);
                            label0 = blflab.get(0);
                            label1 = blflab.get(1);
                            JFLog.log("stampo label0 " + label0 + " label1 " + label1);
                        }else{
                          label0 = "";
                            label1 = "";
                            trclient.getblfnaos().getblf().getmap().remove(buttpanel.getName());
                        }
                        buttpanel.setName(label0);

                        etichetta.setText(label1);

                        // The label wins over the name for the visible text: ["201", ""] shows
                        // "201" with tooltip "201-", while ["201", "Reception"] shows "Reception"
                        // with tooltip "201-Reception".
                        if (label1.equals("")) {
                            buttpanel.setText(label0);
                        } else {
                            buttpanel.setText(label1);
                        }
                        buttpanel.setToolTipText(label0 + "-" + label1);
                        // The button map is keyed by name, so blanked rows all share the key ""
                        // and the last one put wins.
                        trclient.getblfnaos().getblf().getmap().put(label0, buttpanel);
                        /*Fine*/
                        JPanel panchat;
                        try {
                            // The chat panel is expected at component index 2; if the row's
                            // container has fewer components, the exception is swallowed and the
                            // row is left as is.
                            panchat = (JPanel) ((Container) settings.listOlists.get(i).get(1)).getComponent(2);
                            panchat.removeAll();
                            panchat.repaint();
                        } catch (ArrayIndexOutOfBoundsException ex) {
                        }
                    }
                    //reset dei pannelli eliminazione della mappa contenente tutti i panelli bottoni senza eliminare i refrente alla mappa esterna
                    trclient.getblfnaos().getblf().getblfmin().getmapbuttblf().clear();
                    // These collections of the minimized panel are cleared before minimize is
                    // triggered with true, so its contents are built again from the updated
                    // buttons.
                    trclient.getblfnaos().getblf().getblfmin().getlistcomp().clear();
                    trclient.getblfnaos().getblf().getblfmin().getlistconf().clear();
                    trclient.getblfnaos().getblf().getblfmin().getpanconflist().clear();

                    JFLog.log("ristampo " + settings.Vertical_Layout);
                    trclient.getblfnaos().getblf().jButtonActionminimizePerformed(null, true);
                    JFLog.log("check blforiz " + settings.Vertical_Layout);

                    if (!settings.Vertical_Layout) {
                        // The new grid is stored through the TrayPop reached via trclient, not
                        // through this object directly, and the minimized vertical panel is hidden
                        // so only the grid stays on screen.
                        BlfOriz blforiz = new BlfOriz(settings, trclient.getblfnaos().getblf().getblfmin(), getTrClientin().mnaos.getTrayPop().settings.numerocolonne);

                        blforiz.setVisible(true);
                        blforiz.setBounds(settings.Oriz_X, settings.Oriz_Y, settings.Oriz_Width, settings.Oriz_Height);

                        JFLog.log("blfnaos " + setup.prefs.prefs.getInt("medorizwidth", blforiz.getWidth()) + " " + setup.prefs.prefs.getInt("medorizheight", blforiz.getHeight()));
                        getTrClientin().mnaos.getTrayPop().setBlfOriz(blforiz);
                        trclient.getblfnaos().getblf().getblfmin().setVisible(false);
                        // ThreadOrg gets the new grid and runs on its own thread, so this method
                        // returns without waiting for it.
                        ThreadOrg fg = new ThreadOrg(blforiz);
                        Thread tg = new Thread(fg);
                        tg.start();

                    }
                } else {
                    JOptionPane.showMessageDialog(null, esitoserv, "ERRORE", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            JOptionPane.showMessageDialog(null, esitodb, "ERRORE", JOptionPane.ERROR_MESSAGE);
        }

    }

    public void avviaChiamataSip() {
    }
    
    public void svuotaLineaCorrente() {
    }
    
    public void scriviLineaCorrente(String numero) {
    }

    public class gestoreMenuClient implements ActionListener {

        private String menu = "";

        public gestoreMenuClient(String menu) {
            this.menu = menu;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            
        }

    }

}
