/*
 * Builds a system tray icon and its popup menu, which opens the application's settings, XMPP chat,
 * mail, SIP, CRM and BLF panel windows. The menu is assembled once, from module flags in
 * SettingBLF. The constructor applies the language, creates the icon and calls addPopupTray, so
 * labels come from settings.l and the icon is registered before any other method runs. Left clicks
 * show the BLF panel in its current orientation, either the vertical windows reached through
 * TrClientin or a horizontal BlfOriz, and toggle PopSearch. TrClientin, PopSearch, PhoneApp and
 * ClientXmpp arrive through setters and must be set before the handlers that use them fire. Panel
 * geometry is copied into settings before windows are disposed and persisted through SavePrefs.
 */
package com.talrolia.notifier;

import com.hermes.soap.CheckZimbra;
import com.talrolia.google.AccessContatcs.ThreadForApiContact;
import com.talrolia.moduli.CrmImp;
import com.talrolia.moduli.ImpNotificatore;
import com.talrolia.moduli.ListaAccount;
import com.talrolia.moduli.ModAttivazione;
import com.talrolia.moduli.ThemePanel;
import com.talrolia.moduli.login;
import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.BlfOriz;
import com.talrolia.notifier.blf.BlfOrizSet;
import com.talrolia.notifier.blf.CreaAgendaNota;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SetBlf;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.TrClientin;
import com.talrolia.sip.PhoneApp;
import com.talrolia.xmpp.ClientXmpp;
import com.talrolia.xmpp.PrefLogin;
import com.talrolia.xmpp.UserXmpp;
import com.talrolia.xmpp.XmppFrameSet;
import com.talrolia.xmpp.XmppManager;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.crypto.NoSuchPaddingException;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
	 * Account type given at construction; JButtonActionPerformedAcc compares it with "zimbra" and
	 * "google", so it must not be null.
	 */
	private final String tipo;
	/**
	 * Only the exact value "blf" creates the BLF panel items (SetBlf, StartBlf, Blfpos,
	 * BlfVertical); any other value, or null, leaves those fields null and their getters return
	 * null.
	 */
	private final String extblf;
	private MenuItem SetBlf;
	private MenuItem StartBlf;
	private MenuItem BlfSet;
	private MenuItem BlfVertical;
	private MenuItem LoginItem;
	private MenuItem LogoutItem;
	private MenuItem UserXmppSet;
	private MenuItem Blfpos;
	private MenuItem Helpblf;
	private Menu submenu_google;
	private MenuItem item_id_google;
	private MenuItem item_attiva_google;
	private PopSearch popsearch;
	private PrefLogin preflogin;
	private ClientXmpp cf;
	/**
	 * Route to the vertical BLF windows (getblfnaos().getblf() and its getblfmin()); the click,
	 * layout and save handlers dereference it without a null check, so setTrClientin must run
	 * before them.
	 */
	private TrClientin trclient;
	private MaNaos manaos;
	private PhoneApp phoneApp;
	/**
	 * Current horizontal BLF window, or null; handlers create it on demand from the
	 * settings.Oriz_* bounds and null it after dispose, so the next use builds a new one.
	 */
	private BlfOriz blforiz;
	/**
	 * Horizontal settings window; it is disposed and nulled whenever the layout switches.
	 */
	private BlfOrizSet blforizset;
	/**
	 * Held only for callers of setsocket and getsocket; actionsockblflist opens its own connection
	 * instead.
	 */
	private Socket socket;
	/**
	 * Shared settings object: module flags, localized labels in settings.l, window bounds and
	 * persistence all go through it.
	 */
	public SettingBLF settings;

	public void setPopSearch(PopSearch popsearch) {
		this.popsearch = popsearch;
	}

	public void setPhoneApp(PhoneApp phoneApp) {
		this.phoneApp = phoneApp;
	}

	public void setItemIdGoogle(MenuItem item_id_google) {
		this.item_id_google = item_id_google;
	}

	public MenuItem getItemIdGoogle() {
		return item_id_google;
	}

	public MenuItem getItemAttivaGoogle() {
		return item_attiva_google;
	}

	/**
	 * The language is applied before addPopupTray because every menu label is read from
	 * settings.l. trayIcon must exist first because addPopupTray attaches the popup to it and adds
	 * it to the system tray.
	 */
	public TrayPop(String tipo, String extblf, SettingBLF settings) {
		this.settings = settings;
		settings.l.setLanguage(settings.language);
		this.tipo = tipo;
		this.extblf = extblf;
		JFLog.log("wewe " + settings);
		trayIcon = new TrayIcon(setup.image1);
		addPopupTray();
	}

	/**
	 * Toggles the phone window; setPhoneApp must have been called first, because phoneApp is not
	 * checked for null here.
	 */
	public void gestoreBottonePhoneApp() {

		if (phoneApp.isVisible()) {
			phoneApp.setVisible(false);
		} else {

			phoneApp.setVisible(true);
		}
	}

	public PhoneApp getPhoneApp() {

		return phoneApp;
	}

	public MenuItem getUserXmppSet() {
		return UserXmppSet;
	}

	public boolean getStatoPhoneApp() {

		return phoneApp.isVisible();
	}

	public void setsocket(Socket socket) {
		this.socket = socket;
	}

	public Socket getsocket() {
		return socket;
	}

	public SystemTray getTray() {
		return tray;
	}

	public void createAndShowGUI() {
		// Check the SystemTray is supported
		if (!SystemTray.isSupported()) {

			return;
		}

	}

	/**
	 * Builds the whole popup once. The flags IM, NOTIFICATORE, CRM, ZIMBRA, SIP, RfeedX and
	 * OP_PANEL, and extblf, decide which items appear, so changing a flag later does not change
	 * the menu. Items are added in the order the code reaches them, which fixes their order on
	 * screen.
	 */
	public void addPopupTray() {
		PopupMenu popup = new PopupMenu();
		tray = SystemTray.getSystemTray();
		if (settings.IM == 1) {
			// Login and Logout are kept in fields so AutoLogin and the logout handler can switch
			// which one is enabled.
			LoginItem = new MenuItem("Login");
			LogoutItem = new MenuItem("Logout");
			popup.add(LoginItem);
			popup.add(LogoutItem);
			LoginItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedLogin(evt);
				}
			});
			LogoutItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedLogoutXmpp(evt);
				}
			});
			Menu submenu2 = new Menu("XMPP");
			MenuItem XmppSet = new MenuItem(settings.l.SettingsXmpp);
			MenuItem XmppRoom = new MenuItem(settings.l.RoomChat);
			UserXmppSet = new MenuItem(settings.l.UsersXmpp);
			// Starts disabled and is exposed through getUserXmppSet.
			UserXmppSet.setEnabled(false);

			submenu2.add(XmppSet);
			submenu2.add(XmppRoom);
			submenu2.add(UserXmppSet);
			XmppSet.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionsetterformedXmpp(evt);
				}
			});
			XmppRoom.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// A null event with createchat true appends a chat room slot with no name;
						// see JButtonActionPerformedBlf.
						JButtonActionPerformedBlf(null, true, null, false);
					} catch (ParserConfigurationException ex) {
						Logger.getLogger(TrayPop.class.getName()).log(
								Level.SEVERE, null, ex);
					} catch (TransformerException ex) {
						Logger.getLogger(TrayPop.class.getName()).log(
								Level.SEVERE, null, ex);
					} catch (Exception ex) {
						Logger.getLogger(TrayPop.class.getName()).log(
								Level.SEVERE, null, ex);
					}
				}
			});

			UserXmppSet.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionsetterformedXmppuser(evt);
				}
			});
			popup.add(submenu2);
		}
		// The Preferences submenu always holds the manager settings item, whose listener is
		// attached only after the icon is in the tray.
		Menu submenu = new Menu(settings.l.Pref);
		MenuItem SettItem = new MenuItem(settings.l.SettingsManager);
		MenuItem SettItemNot = null;
		submenu.add(submenu);
		submenu.add(SettItem);

		// The notifier settings item exists only when the NOTIFICATORE flag is 1.
		if (settings.NOTIFICATORE == 1) {
			SettItemNot = new MenuItem(settings.l.SettingsNotificatore);
			SettItemNot.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionPerformedNot(evt);
				}
			});

			submenu.add(SettItemNot);
		}
		
		if(settings.CRM == 1){
			MenuItem crm_conn_item = new MenuItem("CRM");

			crm_conn_item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {

					JButtonActionPerformedCrm(evt);
				}
			});
			popup.add(crm_conn_item);

		}

		popup.add(submenu);
		// Mail server items: account settings, appointment insert, agenda folder, note and account
		// list, each opening its own window.
		if (settings.ZIMBRA == 1) {
			Menu submenu1 = new Menu("Zimbra");
			MenuItem NotaAgenda = new MenuItem(settings.l.Note);
			MenuItem SetAccount = new MenuItem(settings.l.SettingsAccount);
			MenuItem InsApp = new MenuItem(settings.l.InsApp);
			MenuItem FolderAgenda = new MenuItem(settings.AgendaNote);
			MenuItem ListaAccount = new MenuItem(settings.l.List_account);
			submenu1.add(SetAccount);
			submenu1.add(InsApp);
			submenu1.add(FolderAgenda);
			submenu1.add(NotaAgenda);
			submenu1.add(ListaAccount);
			ListaAccount.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {

					new ListaAccount(settings).setVisible(true);

				}
			});
			
			FolderAgenda.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {

					JButtonActionPerformedFolderAg(evt);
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
			NotaAgenda.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedNota(evt);

				}
			});

			popup.add(submenu1);
		}
		Menu sublayout_theme = new Menu(settings.l.Imp_colors);
		MenuItem Colori = new MenuItem(settings.l.Colors);
		MenuItem Default = new MenuItem("Default");
		sublayout_theme.add(Colori);
		sublayout_theme.add(Default);

		BlfSet = new MenuItem(settings.l.Settings);
		Helpblf = new MenuItem(settings.l.Help);

		// BLF items are created only when extblf is "blf" and start disabled; the later blocks
		// repeat the same test, or a null check, before adding them.
		if (extblf != null && extblf.equals("blf")) {
			SetBlf = new MenuItem(settings.l.SetBlfLabel);
			StartBlf = new MenuItem(settings.l.BLFsPanel);
			BlfVertical = new MenuItem(settings.l.BlfVertical);
			Blfpos = new MenuItem(settings.l.Resetposition);
			SetBlf.setEnabled(false);
			StartBlf.setEnabled(false);
			Blfpos.setEnabled(false);

		}

		MenuItem exitItem = new MenuItem(settings.l.Exit);

		if (settings.SIP == 1) {

			MenuItem menuClientSip = new MenuItem("SIP");

			menuClientSip.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedCNF(evt);
				}
			});
			popup.add(menuClientSip);

		}
		// AdminFeed receives this TrayPop so it can reach the shared state.
		if (settings.RfeedX == 1) {
			MenuItem menuRfeed = new MenuItem("RfeedX");
			menuRfeed.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					new com.talrolia.moduli.AdminFeed(TrayPop.this).setVisible(true);
				}
			});
			popup.add(menuRfeed);
		}
		popup.add(sublayout_theme);

		Colori.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				setColor(settings.theme_color, false);

			}
		});

		Default.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// Default passes the fixed RGB (39, 42, 63) with restart true, so setColor saves
				// it immediately rather than waiting for the user.
				setColor(new Color(39, 42, 63), true);
			}
		});
		if (extblf != null && extblf.equals("blf")) {
			popup.add(SetBlf);
			SetBlf.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						JButtonActionPerformedBlf(evt, false, null, false);
					} catch (ParserConfigurationException ex) {
						Logger.getLogger(TrayPop.class.getName()).log(
								Level.SEVERE, null, ex);
					} catch (TransformerException ex) {
						Logger.getLogger(TrayPop.class.getName()).log(
								Level.SEVERE, null, ex);
					} catch (Exception ex) {
						Logger.getLogger(TrayPop.class.getName()).log(
								Level.SEVERE, null, ex);
					}
				}
			});
			popup.add(StartBlf);

			StartBlf.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedBlf(evt);
				}
			});

			popup.add(Blfpos);
			Blfpos.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedBlfpos(evt);
				}
			});

		}
		if (settings.OP_PANEL == 1) {
			Menu submenupos = new Menu(settings.l.BLFsPanelOriz);

			// Creates 19 entries, labelled "2 x n" to "20 x n". The handler reads the column count
			// from the text before the "x", so the label format must stay as it is.
			for (int j = 2; j <= 20; j++) {
				MenuItem nxItem = new MenuItem(j + " x n");
				nxItem.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						JFLog.log("fesso ");

						JButtonActionstartPerformedBlfOriz(evt);
					}
				});
				submenupos.add(nxItem);

				popup.add(submenupos);
			}
		}

		// BlfVertical is null unless extblf is "blf", hence this guard.
		if (BlfVertical != null) {
		popup.add(BlfVertical);
		BlfVertical.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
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
					Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
							null, ex);
				} catch (TransformerException ex) {
					Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
							null, ex);
				} catch (Exception ex) {
					Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
		});

		Helpblf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JButtonActionstartPerformedBlfhelp(evt);
			}
		});

		Menu submenublf = new Menu(settings.l.Licence);
		MenuItem LicItem = new MenuItem(settings.l.Licence + ": "
				+ setup.prefs.prefs.get("likey", ""));
		MenuItem BeeVer = new MenuItem(settings.l.Version
				+ settings.VersionBlf);

		MenuItem SerialPc = new MenuItem("Id: " + settings.serialnumb);
		// The activation and revocation labels are fixed text, not taken from settings.l.
		MenuItem Moduli = new MenuItem("Attiva moduli");
		MenuItem RevModuli = new MenuItem("Revoca moduli");
		Moduli.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JButtonActionstartPerformedModuli(evt);
			}
		});
		RevModuli.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JButtonActionstartPerformedRevModuli(evt);
			}
		});

		submenublf.add(LicItem);

		submenublf.add(BeeVer);
		submenublf.add(SerialPc);
		submenublf.add(Moduli);
		submenublf.add(RevModuli);

		if (settings.ZIMBRA == 1) {
			popup.addSeparator();

			MenuItem ZimbraItem = new MenuItem("Zimbra");

			ZimbraItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					JButtonActionstartPerformedZimbra(evt);
				}
			});

			popup.add(ZimbraItem);

		}
		// A separator, then Help, the licence submenu and Exit always end the menu.
		popup.addSeparator();
		popup.add(Helpblf);
		popup.add(submenublf);
		popup.add(exitItem);
		trayIcon.setPopupMenu(popup);

		// A left click (button 1) shows the BLF panel in the current orientation and then toggles
		// the search window; other buttons are ignored here.
		trayIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == 1) {
					if (settings.Vertical_Layout) {

						// In vertical mode the small panel is shown only while the combo frame is
						// hidden.
						if (!trclient.getblfnaos().getblf().getComboFrame()
								.isVisible()) {
							trclient.getblfnaos().getblf().getblfmin()
									.setVisible(true);
						}
					} else {
						if (blforiz != null) {
							blforiz.setVisible(true);

						}

						else {
							JFLog.log("sono in else 2");
							// The first click in horizontal mode builds the window from the saved
							// column count and the Oriz_* bounds.
							blforiz = new BlfOriz(settings, trclient
									.getblfnaos().getblf().getblfmin(),
									settings.numerocolonne);

							blforiz.setBounds(settings.Oriz_X,
									settings.Oriz_Y, settings.Oriz_Width,
									settings.Oriz_Height);

							blforiz.setVisible(true);
						}
					}
					visibleSearch();

				}
			}
		});

		// If the icon cannot be added, the method returns before the settings and exit listeners
		// below are attached, so those two items do nothing.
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
		// Exit removes the icon, then saves positions, stores settings and unregisters the SIP
		// accounts. Any exception in those steps still ends the JVM with status 0.
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tray.remove(trayIcon);

				try {
					savePosition();
					settings.insImpDb(null);

					if (settings.SIP == 1) {
						phoneApp.getBasePhone().unRegisterAll();

					}
				} catch (Exception ext) {
					System.exit(0);
				}
				System.exit(0);
			}
		});

	}
	private void JButtonActionPerformedCrm(ActionEvent evt) {

		new CrmImp(settings).setVisible(true);
		
		
		
	}

	/**
	 * The item's label serves as its state. A label starting with "ATTIVA" starts a background
	 * ThreadForApiContact. Any other label clears the stored token and account id, resets the
	 * label so the next click activates again, and disables the id item. item_id_google must be
	 * set before the deactivate branch runs.
	 */
	@SuppressWarnings("deprecation")
	private void getGoogleToken(ActionEvent evt)
			throws MalformedURLException {

		MenuItem item = (MenuItem) evt.getSource();

		if (item.getLabel().startsWith("ATTIVA")) {
			new Thread(new ThreadForApiContact(this)).start();

		} else {
			item.setLabel("ATTIVA ACCOUNT");
			settings.google_token = "";
			item_id_google.setLabel("Id Google:");
			item_id_google.setEnabled(false);
			settings.id_account_google = "";

		}

	}

	/**
	 * Both module items open the same ModAttivazione dialog; the third argument selects activation
	 * or revocation.
	 */
	private void JButtonActionstartPerformedModuli(ActionEvent evt) {
		new ModAttivazione(settings, "Inserisci token per attivare un modulo",
				"att_modulo").setVisible(true);
	}

	private void JButtonActionstartPerformedRevModuli(ActionEvent evt) {
		new ModAttivazione(settings, "Inserisci token per revocare un modulo",
				"rev_modulo").setVisible(true);
	}

	/**
	 * Opens a 670 x 450 frame holding a ThemePanel preset to the given colour. With restart true,
	 * the panel's Salva is called at once, applying the colour without user input; otherwise
	 * saving is left to the panel.
	 */
	private void setColor(Color color, boolean restart) {

		JFrame layout = new JFrame();
		GridLayout colorLayout = new GridLayout(1, 1);
		layout.setLayout(colorLayout);

		ThemePanel pancolor = new ThemePanel(settings, layout);
		pancolor.jColorChooser1.setColor(color);
		layout.add(pancolor);
		layout.setVisible(true);
		layout.setLocationRelativeTo(null);
		layout.setSize(670, 450);
		if (restart) {
			pancolor.Salva();
		}

	}

	/**
	 * Does nothing until setPhoneApp has supplied a phone window.
	 */
	private void JButtonActionstartPerformedCNF(ActionEvent evt) {

		if (phoneApp != null) {

			phoneApp.getPhonePanel().cfgAction(evt, true);

		}
	}
	private void JButtonActionInsApp(ActionEvent evt) {
		new login().setVisible(true);

	}

	private void JButtonActionPerformedNot(ActionEvent evt) {

		new ImpNotificatore(settings).setVisible(true);

	}

	/**
	 * Switches to the horizontal layout with as many columns as the clicked label names. For
	 * example, "5 x n" splits on "x" into "5 " and " n", and trimming the first part gives 5. The
	 * vertical windows are hidden, any horizontal windows are disposed, and a new BlfOriz opens at
	 * the saved Oriz_* position and size.
	 */
	private void JButtonActionstartPerformedBlfOriz(ActionEvent evt) {
		
		
		MenuItem j = (MenuItem) evt.getSource();
   

        String numbj = j.getLabel(); 
        JFLog.log("Stampo numbj "+numbj);	
        String[] col = numbj.split("x");
        // The column count is parsed here, and again below from the same label; both give the same
        // number.
        settings.numerocolonne = Integer.parseInt(col[0].trim());
   
        trclient.getblfnaos().getblf().getblfmin().setVisible(false);
        trclient.getblfnaos().getblf().setVisible(false);
        trclient.getblfnaos().getblf().getComboFrame().setVisible(false);
         
		MenuItem nxItem = (MenuItem) evt.getSource();
		String[] items = nxItem.getLabel().split("x");
		int numboriz = Integer.parseInt(items[0].trim());

		if (blforiz != null) {

			blforiz.dispose();
			blforiz = null;
		}

		if (blforizset != null) {
			blforizset.dispose();
			blforizset = null;
		}

		BlfOriz oriz = new BlfOriz(settings, trclient.getblfnaos().getblf()
				.getblfmin(), numboriz);

		// With Vertical_Layout false, later clicks, saves and repositioning act on blforiz.
		settings.Vertical_Layout = false;

		oriz.setVisible(true);
		blforiz = oriz;
		blforiz.setLocation(settings.Oriz_X, settings.Oriz_Y);
		blforiz.setSize(settings.Oriz_Width, settings.Oriz_Height);
		settings.numerocolonne = numboriz;

	}

	/**
	 * Returns to the vertical panel. The horizontal bounds are copied into settings before
	 * disposal, so a later horizontal window reopens where this one was, and the settings window
	 * is closed too. The Layout argument becomes the new Vertical_Layout.
	 */
	public void JButtonActionsetterformedBlfVert(ActionEvent evt,
			boolean Layout) {
		if (blforiz != null) {
			settings.Oriz_X = blforiz.getX();
			settings.Oriz_Y = blforiz.getY();
			settings.Oriz_Width = blforiz.getWidth();
			settings.Oriz_Height = blforiz.getHeight();

			blforiz.dispose();
			blforiz = null;
		}

		if (blforizset != null) {
			blforizset.dispose();
			blforizset = null;
		}

		// rimontodaOriz is called only when the small panel is hidden, just before it is shown
		// again.
		if (!trclient.getblfnaos().getblf().getblfmin().isVisible()) {
			trclient.getblfnaos().getblf().getblfmin()
					.rimontodaOriz();
			trclient.getblfnaos().getblf().getblfmin().setVisible(true);
		}
		settings.Vertical_Layout = Layout;

	}

	/**
	 * The second argument of CreaAgendaNota selects the mode: "crea" here, "inserisci" for the
	 * folder item.
	 */
	private void JButtonActionstartPerformedNota(ActionEvent evt) {
		new CreaAgendaNota(this, "crea").setVisible(true);

	}

	private void JButtonActionPerformedFolderAg(ActionEvent evt) {
		new CreaAgendaNota(this, "inserisci").setVisible(true);

	}

	/**
	 * Opens the mail web client in the default browser. The value returned by CheckZimbra goes
	 * into a preauth URL built from settings.checkhttp and settings.ipzimbra. I/O failures from
	 * the browser call are only logged.
	 */
	public void JButtonActionstartPerformedZimbra(ActionEvent evt) {

		try {
			CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,
					settings.zimbrapassword, settings.ipzimbra,
					settings.portazimbra);
			String url = settings.checkhttp + "://" + settings.ipzimbra
					+ "/service/preauth?authtoken=" + checkzimbra.getCheck()
					+ "&redirectURL=/?app=mail";
			Desktop.getDesktop().browse(URI.create(url));
		} catch (IOException e) {
			JFLog.log(e.getMessage());
		}
	}

	/**
	 * Copies the current panel geometry into settings for the active layout, stores the search
	 * window position in preferences, and persists everything. In horizontal mode with no blforiz,
	 * the previous Oriz_* values are kept. popsearch must be set, and trclient too when the layout
	 * is vertical.
	 */
	public void savePosition() throws ParserConfigurationException,
			TransformerException, Exception {

		JFLog.log("Stampo posizione pannello " + settings.Vertical_Layout);
		if (settings.Vertical_Layout) {

			settings.Vert_X = trclient.getblfnaos().getblf().getblfmin()
					.getX();
			settings.Vert_Y = trclient.getblfnaos().getblf().getblfmin()
					.getY();
			settings.Vert_Width = trclient.getblfnaos().getblf().getblfmin()
					.getWidth();
			settings.Vert_Height = trclient.getblfnaos().getblf().getblfmin()
					.getHeight();

			settings.OrientamentoBlf = "Verticale";
			settings.Vertical_Layout = true;

		} else {
			if (blforiz != null) {
				JFLog.log("sono in blforiz 2");

				settings.Oriz_X = blforiz.getX();
				settings.Oriz_Y = blforiz.getY();
				settings.Oriz_Height = blforiz.getHeight();
				settings.Oriz_Width = blforiz.getWidth();
				settings.OrientamentoBlf = "Orizzontale";
				settings.Vertical_Layout = false;

			}
		}

		setup.prefs.prefs.putInt("posxpopsearch", popsearch.getX());
		setup.prefs.prefs.putInt("posypopsearch", popsearch.getY());


		// With gestionevision on, settings are also written through insImpDb before SavePrefs.
		if (settings.gestionevision) {
			settings.insImpDb(null);

		}

		settings.SavePrefs();

		
	}

	/**
	 * Builds a command line from this JVM's java executable, its input arguments and its class
	 * path, plus a class name. It launches that as a new process and then exits; a failed launch
	 * is printed and the JVM still exits.
	 */
	public void restart() {

		StringBuilder cmd = new StringBuilder();
		cmd.append(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java ");
		for (String jvmArg : ManagementFactory.getRuntimeMXBean()
				.getInputArguments()) {
			cmd.append(jvmArg + " ");
		}
		cmd.append("-cp ").append(
				ManagementFactory.getRuntimeMXBean().getClassPath()).append(" ");
		cmd.append(Window.class.getName()).append(" ");

		try {
			Runtime.getRuntime().exec(cmd.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	private void JButtonActionsetterformedXmpp(ActionEvent evt) {

		new XmppFrameSet(this);

	}
	private void JButtonActionsetterformedXmppuser(ActionEvent evt) {

	}

	/**
	 * Toggles the search window. Hiding it also hides the reports frame and, by module flag, the
	 * contacts, numbers, address book, fax and phone windows. Showing it restores only the search
	 * window. popsearch must be set.
	 */
	public void visibleSearch() {
		JFLog.log("visible true");

		if (popsearch.isVisible()) {
			JFLog.log("visible true");
			popsearch.setVisible(false);
			popsearch.getframereports().setVisible(false);
			if (settings.ZIMBRA == 1) {
				popsearch.getframecontacts().setVisible(false);
				popsearch.getframenumbers().setVisible(false);
				popsearch.getrubrica().setVisible(false);
			}
			if (settings.FAX == 1)
				popsearch.getfaxsend().setVisible(false);
			if (settings.SIP == 1) {

				popsearch.gettrayp().getPhoneApp()
						.setVisible(false);
			}
		} else {
			JFLog.log("visible true " + popsearch.getY());
			popsearch.setVisible(true);
		}
	}

	/**
	 * Opens the login dialog and keeps it so getPrefLogin can return it.
	 */
	public void JButtonActionstartPerformedLogin(ActionEvent evt) {

		preflogin = new PrefLogin(this);

	}

	/**
	 * Marks the user unavailable, swaps which of Login and Logout is enabled, clears loginchat,
	 * and disconnects with an unavailable presence whose status is "beePanel". Errors from saving
	 * preferences are logged one by one and do not stop insImpDb. A null client, XMPP object or
	 * connection raises NullPointerException, which is logged and skips every later step.
	 */
	public void JButtonActionstartPerformedLogoutXmpp(ActionEvent evt) {
		try {

			cf.getXmpp().setUnanv();
			LoginItem.setEnabled(true);
			LogoutItem.setEnabled(false);
			settings.loginchat = false;

			Presence.Type type = Presence.Type.unavailable;
			Presence presence = new Presence(type);
			presence.setStatus("beePanel");
			cf.getXmpp().getconnection().disconnect(presence);

			JFLog.log("dopo bee in xmpp out");

			try {

				settings.SavePrefs();

			} catch (ParserConfigurationException ex) {
				Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
						null, ex);
			} catch (TransformerException ex) {
				Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
						null, ex);
			} catch (InvalidKeyException ex) {
				Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
						null, ex);
			} catch (NoSuchAlgorithmException ex) {
				Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
						null, ex);
			} catch (NoSuchPaddingException ex) {
				Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
						null, ex);

			} catch (IOException ex) {
				Logger.getLogger(TrayPop.class.getName()).log(Level.SEVERE,
						null, ex);

			}
			settings.insImpDb(null);

		} catch (NullPointerException ex) {
			JFLog.log("sono eccezione logout xmpp " + ex.toString());
		}

	}

	/**
	 * Detaches every action listener from each chat user's button and clears that user's ChatItem.
	 * The map values are copied into a list first. A user whose button or panel is missing throws
	 * NullPointerException, which is swallowed so the other users are still processed.
	 */
	public void removeListernerButtChat() {
		List<UserXmpp> list = new ArrayList<>(settings.map_user_chat.values());
		JFLog.log("remove listener 0 " + list.size());
		for (int i = 0; i < list.size(); i++) {
			try {
				UserXmpp userxmpp = list.get(i);
				DropTargetButton chatbutton = userxmpp.getChatButton();
				for (ActionListener act : chatbutton.getActionListeners()) {
					chatbutton.removeActionListener(act);
				}
				JFLog.log("remove listener " + userxmpp.getUser());
				userxmpp.getButtonPanel().ChatItem = null;
			} catch (NullPointerException e) {

			}

		}

	}

	/**
	 * Opens the help page in the default browser; failures are logged.
	 */
	private void JButtonActionstartPerformedBlfhelp(ActionEvent evt) {

		try {
			String url = "http://help.example/guida/";
			Desktop.getDesktop().browse(URI.create(url));
		} catch (IOException e) {
			JFLog.log(e.getMessage());
		}

	}

	/**
	 * Resets where the panels sit. Vertically, the 190 x 650 panel goes to the right edge, centred
	 * in height: on a 1920 x 1080 screen, posx = 1920 - 190 = 1730 and posy = (1080 - 650) / 2 =
	 * 215. Horizontally, an existing window is centred, or a new one is centred and given a 400 x
	 * 500 size stored in settings. The search window is centred in both cases.
	 */
	private void JButtonActionstartPerformedBlfpos(ActionEvent evt) {
		if (settings.Vertical_Layout) {
			Dimension screenSize = Toolkit.getDefaultToolkit()
					.getScreenSize();

			int larg = 190;
			int alt = 650;

			JFLog.log("Stampo x " + 190);
			JFLog.log("Stampo y " + 650);

			int posx = screenSize.width - larg;
			int posy = (screenSize.height - alt) / 2;

			trclient.getblfnaos().getblf().setBounds(posx, posy, larg, alt);
			trclient.getblfnaos().getblf().validate();
			trclient.getblfnaos().getblf().repaint();

			if (trclient.getblfnaos().getblf().getblfmin().isVisible()) {

				// The position setting picks the value handed to setposx: 0 for "Left", otherwise
				// the screen width minus three times getadv1(). The bounds set just after still
				// use posx.
				if (settings.position.equals("Left")) {
					trclient
							.getblfnaos()
							.getblf()
							.getblfmin()
							.setposx(
									0);
				} else {

					trclient
							.getblfnaos()
							.getblf()
							.getblfmin()
							.setposx(
									screenSize.width
											- (trclient
													.getblfnaos().getblf().getblfmin()
													.getadv1() * 3));
				}

				trclient.getblfnaos().getblf()
						.getblfmin().setBounds(posx, posy, 190, 650);
				trclient
						.getblfnaos()
						.getblf()
						.getblfmin()
						.setBackground(
								new Color(51, 51, 51));
			}
		} else {
			if (blforiz != null) {

				blforiz.setLocationRelativeTo(null);

			} else {
				blforiz = new BlfOriz(settings, trclient
						.getblfnaos().getblf().getblfmin(),
						settings.numerocolonne);
				blforiz.setLocationRelativeTo(null);

				// The origin is read right after centring, so settings keep the location that
				// setLocationRelativeTo computed.
				settings.Oriz_X = blforiz.getX();
				settings.Oriz_Y = blforiz.getY();
				settings.Oriz_Width = 400;
				settings.Oriz_Height = 500;
				blforiz.setBounds(settings.Oriz_X, settings.Oriz_Y,
						settings.Oriz_Width, settings.Oriz_Height);
				blforiz.setVisible(true);

			}
		}
		popsearch.setLocationRelativeTo(null);

	}

	/**
	 * Opens the SetBlf window and saves positions straight away.
	 */
	private void JButtonActionsetterformedBlf(ActionEvent evt)
			throws ParserConfigurationException, TransformerException,
			Exception {

		new SetBlf(this);
		savePosition();

	}

	/**
	 * Shows the panel without toggling. Vertically, the small panel appears only when neither BLF
	 * window is visible. Horizontally, an existing window is shown, or a new one is built from the
	 * saved column count and the Oriz_* bounds.
	 */
	private void JButtonActionstartPerformedBlf(ActionEvent evt) {

		if (settings.Vertical_Layout) {
			if (!trclient.getblfnaos().getblf().isVisible()
					&& !trclient.getblfnaos().getblf().getblfmin().isVisible())
				trclient.getblfnaos().getblf().getblfmin()
						.setVisible(true);
		} else {
			if (blforiz != null) {

				if (!blforiz.isVisible()) {

					blforiz.setVisible(true);
				}

			}

			else {
				JFLog.log("sono in else 2");
				blforiz = new BlfOriz(settings, trclient
						.getblfnaos().getblf().getblfmin(),
						settings.numerocolonne);

				blforiz.setBounds(settings.Oriz_X, settings.Oriz_Y,
						settings.Oriz_Width, settings.Oriz_Height);

				blforiz.setVisible(true);
			}
		}

	}

	/**
	 * tipo is tested against both values separately; any other type opens nothing.
	 */
	private void JButtonActionPerformedAcc(ActionEvent evt) {

		if (tipo.equals("zimbra")) {
			new PrefAccountZimbra(settings, this);
		}
		if (tipo.equals("google")) {
			new PrefAccountGoogle(manaos);

		}

	}

	/**
	 * Opens the manager settings only when settings.getpassword() returns the string compared
	 * here. Any other non-null result shows an error and calls this method again, so the check
	 * repeats until that value or null comes back; null ends the flow silently.
	 */
	private void JButtonActionPerformed(ActionEvent evt) {
		MenuItem menitem = (MenuItem) evt.getSource();
		JFLog.log("Stampo menuitem " + menitem.getLabel());
		String esito = settings.getpassword();
		if (esito != null) {
			if (esito.equals("PASSWORD_PLACEHOLDER")) {
				new PrefMan(settings);
			} else {
				JFLog.log("_" + esito + "_");
				JPanel panel = new JPanel();
				JOptionPane.showMessageDialog(panel, "Password errata!",
						"Errore", JOptionPane.ERROR_MESSAGE);
				JButtonActionPerformed(evt);
			}
		}

	}

	/**
	 * Opens the BLF settings view for the active layout, then saves preferences. Vertically, it
	 * rebuilds the panel from settings.listOlists. Each row holds a combo box at index 0, placed
	 * in the combo frame; a container at index 1 whose first child is a CustomButton; and a text
	 * component at index 2. With destroyroom, the row whose button name equals roomname is
	 * blanked. With createchat, the last row becomes a room and its button is returned; otherwise
	 * the result is null, and it is always null horizontally.
	 */
	public CustomButton JButtonActionPerformedBlf(ActionEvent evt,
			boolean createchat, String roomname, boolean destroyroom)
			throws ParserConfigurationException, TransformerException,
			Exception {

		CustomButton buttroom = null;

		JFLog.log("stampo roomname " + roomname);

		// Remembers the login state as it was when the settings view opened.
		settings.checkloginbeforesettings = settings.loginchat;

		JFLog.log("stampo vert " + settings.Vertical_Layout);
		if (settings.Vertical_Layout) {

			settings.Vert_X = trclient.getblfnaos().getblf().getblfmin()
					.getX();
			settings.Vert_Y = trclient.getblfnaos().getblf().getblfmin()
					.getY();
			settings.Vert_Width = trclient.getblfnaos().getblf().getblfmin()
					.getWidth();
			settings.Vert_Height = trclient.getblfnaos().getblf().getblfmin()
					.getHeight();

			// The vertical bounds are stored first, because the repositioning call below moves the
			// panel.
			JButtonActionstartPerformedBlfpos(null);

			// A minimized panel is restored before the rows are rebuilt.
			if (trclient.getblfnaos().getblf().getblfmin().getminimize()) {
				JFLog.log("sono in minimize true");

				trclient.getblfnaos().getblf().getblfmin()
						.setminimize(false);

				trclient.getblfnaos().getblf().getblfmin()
						.jButtonActionresizePerformed(evt);

			}

			if (trclient.getblfnaos().getblf() != null) {
				JFLog.log("sono in minimize true dopo");

				trclient.getblfnaos().getblf().setVisible(false);
				// The left and right panels are removed here and added again after the rows, which
				// keeps them after the row components in the container's order.
				trclient.getblfnaos().getblf()
						.remove(trclient.getblfnaos().getblf().getpleft());
				trclient.getblfnaos().getblf()
						.remove(trclient.getblfnaos().getblf().getpright());

				for (int i = 0; i < settings.listOlists.size(); i++) {
					trclient.getblfnaos().getblf().getComboFrame()
							.add((Component) settings.listOlists.get(i).get(0));

					trclient.getblfnaos().getblf().add(
							(Component) settings.listOlists.get(i).get(1));

					trclient.getblfnaos().getblf().add(
							(Component) settings.listOlists.get(i).get(2));
					CustomButton buttpanel = (CustomButton) ((Container) settings.listOlists
							.get(i).get(1)).getComponent(0);
					// Resets the button's text to its name.
					buttpanel.setText(buttpanel.getName());
					
					if (destroyroom && buttpanel.getName().equals(roomname)) {

						buttpanel.setName("");
						buttpanel.setText("");

						((JTextComponent) settings.listOlists.get(i).get(2))
								.setText("");

					} else if (i == settings.listOlists.size() - 1
							&& createchat) {

						((Component) settings.listOlists.get(i).get(0))
								.setBackground(setup.colorgroup);
						buttpanel.setcolor1(setup.colorgroup);
						buttpanel.setcolor2(Color.GRAY);
						buttpanel.setName(roomname);

						// A named room is added to and selected in the row's combo box and written
						// to its text field; an unnamed one only gets setcheckroom(true).
						if (roomname != null) {
							((JComboBox) settings.listOlists.get(i).get(0))
									.addItem(roomname);
							((JComboBox) settings.listOlists.get(i).get(0))
									.setSelectedItem(roomname);

							((JTextComponent) settings.listOlists.get(i).get(2))
									.setText(roomname);

						} else {
							buttpanel.setcheckroom(true);

						}

						// Only this branch sets the returned button.
						buttroom = buttpanel;

					} else
						buttpanel.setcheckroom(false);

					((JComboBox) settings.listOlists.get(i).get(0))
							.setSelectedItem(buttpanel.getName());

				}

				trclient.getblfnaos().getblf().getComboFrame()
						.add(trclient.getblfnaos().getblf().getbuttonsave());

				trclient.getblfnaos().getblf()
						.add(trclient.getblfnaos().getblf().getpleft());

				trclient.getblfnaos().getblf()
						.add(trclient.getblfnaos().getblf().getpright());

				trclient.getblfnaos().getblf().setSize(190,650);

				trclient.getblfnaos().getblf().revalidate();

				trclient.getblfnaos().getblf().repaint();

				trclient.getblfnaos().getblf()
						.setVisible(true);
				// Docks the combo frame to the panel's left at a third of its width. With the
				// panel at x 1730 and width 190, the frame spans x 1667 to 1730 (190 / 3 = 63) at
				// the panel's y and height.
				trclient.getblfnaos().getblf()
						.getComboFrame()
						.setBounds(
								trclient.getblfnaos().getblf().getX()
										- (trclient.getblfnaos().getblf()
												.getWidth() / 3), trclient
										.getblfnaos().getblf().getY(),
								trclient.getblfnaos().getblf().getWidth() / 3,
								trclient.getblfnaos().getblf().getHeight());

				// The combo frame toggles. If it is showing, it is hidden and the panel's button
				// text is refreshed and repacked; otherwise it is shown.
				if (trclient.getblfnaos().getblf().getComboFrame()
						.isShowing()) {
					trclient.getblfnaos().getblf().getComboFrame()
							.setVisible(false);

					trclient.getblfnaos().getblf().setTextButt();

					trclient.getblfnaos().getblf().validate();
					trclient.getblfnaos().getblf().repaint();
					trclient.getblfnaos().getblf().pack();

				} else {
					trclient.getblfnaos().getblf().getComboFrame()
							.setVisible(true);

				}

			}

		} else {
			// Horizontally, the current geometry and column count are saved, the settings window
			// opens with the same arguments, and the old horizontal window is disposed.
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
		
		// Preferences are saved on every call, in both layouts.
		settings.SavePrefs();

		return buttroom;

	}

	/* Create image to load logo */
	protected static Image createImage(String path, String description) {
		// The path is resolved through TrayPop.class; when no resource is found the method returns
		// null instead of an image.
		URL imageURL = TrayPop.class.getResource(path);

		if (imageURL == null) {

			return null;

		} else {

			return (new ImageIcon(imageURL, description)).getImage();
		}
	}

	/**
	 * Logs into XMPP without the login dialog, and the order matters. ClientXmpp and XmppManager
	 * are linked before init, login and presence. The manager thread starts before the roster is
	 * read. Subscriptions are set to accept_all. The user's own account plus DomainXmpp is added
	 * to the roster if it is missing. Only a failure adding that entry is caught; other errors
	 * propagate before Login and Logout are swapped.
	 */
	public void AutoLogin() {
		ClientXmpp cxmpp = new ClientXmpp(this);
		boolean checkuser = true;
		if (settings.gestionevision) {

			settings.getImpDb();
		}
		settings.checkstatebutt();

		XmppManager xmppManager = new XmppManager(settings.ServerXmpp,
				settings.PortaXmpp, "client", cxmpp);
		// No PrefLogin dialog is attached on this path.
		xmppManager.setplogin(null);
		cxmpp.setXmppManager(xmppManager);
		xmppManager.init();
		xmppManager.performLogin(settings.account, settings.password);
		cxmpp.getXmpp().setMode(true, Presence.Mode.chat);

		Thread tchat = new Thread(xmppManager);
		tchat.start();

		// The roster is taken and reloaded after the thread starts, then set to accept every
		// subscription request.
		xmppManager.roster = xmppManager.getconnection().getRoster();
		xmppManager.getroster().reload();
		Roster.SubscriptionMode smode = Roster.SubscriptionMode.accept_all;
		xmppManager.getroster().setSubscriptionMode(smode);

		Collection<RosterEntry> entries = xmppManager.getroster().getEntries();
		JFLog.log("\n\n" + entries.size() + " buddy(ies):");
		List<String> buddies = new ArrayList<String>();
		for (RosterEntry r : entries) {
			buddies.add(r.getUser());

		}

		try {

			if (!buddies.contains(settings.account + settings.DomainXmpp)
					&& checkuser == true) {

				xmppManager.createEntry(
						settings.account + settings.DomainXmpp,
						settings.account);

				checkuser = true;

			}

		} catch (Exception ex)

		{

			checkuser = false;

		}

		LoginItem.setEnabled(false);
		LogoutItem.setEnabled(true);

	}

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

	public MenuItem getSetBlf() {
		return SetBlf;
	}

	public MenuItem getStartBlf() {
		return StartBlf;
	}

	public MenuItem getBlfpos() {
		return Blfpos;
	}

	public PopSearch getPopSearch() {
		return popsearch;
	}

	public BlfOrizSet getBlfOrizSet() {
		return blforizset;
	}

	public void setPrefLogin(PrefLogin preflog) {
		this.preflogin = preflog;

	}

	public void setBlfOrizSet(BlfOrizSet blforizset) {
		this.blforizset = blforizset;
	}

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

	/**
	 * Sends listblf as a serialized object over a new TCP connection to settings.ipasterisk on
	 * port 4444, then reads one object back as the result list. The reply stream resolves only
	 * classes approved by isAcceptedClass and throws InvalidClassException for others. Any
	 * IOException, including that rejection, or a ClassNotFoundException is logged, and null is
	 * returned.
	 */
	public List<Object> actionsockblflist(List<Object> listblf) {

		Socket socketchat;
		ObjectInputStream ois;
		ObjectOutputStream oos;
		List<Object> esito = null;

		try {
			socketchat = new Socket(settings.ipasterisk, 4444);

			 // The request is written before the ObjectInputStream is built, because that
			 // constructor blocks until it reads the peer's stream header.
			 oos = new ObjectOutputStream(socketchat.getOutputStream());
			oos.writeObject(listblf);
			ois = new ObjectInputStream(socketchat.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isAcceptedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in BLF response");
					}
					return super.resolveClass(desc);
				}
			};
			esito = (List<Object>) ois.readObject();
			// Closing the output stream also closes the socket.
			oos.close();

		} catch (IOException ex) {
			Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(PrefLogin.class.getName()).log(Level.SEVERE, null,
					ex);
		}

		return esito;
	}


	/**
	 * Approves a serialized class name by package prefix: java.lang., java.util., java.math. or
	 * com.talrolia. Array names first lose their leading "[". So "[Ljava.lang.String;" becomes
	 * "java.lang.String" and passes. "[I" becomes "I", a one-letter primitive code, and passes.
	 * "[X;" leaves "X;", neither a single letter nor an L...; form, and is refused.
	 */
	private static boolean isAcceptedClass(String name) {
		String element = name;
		while (element.startsWith("[")) {
			element = element.substring(1);
		}
		if (element.length() != name.length()) {
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			} else {
				return element.length() == 1;
			}
		}
		return element.startsWith("java.lang.")
				|| element.startsWith("java.util.")
				|| element.startsWith("java.math.")
				|| element.startsWith("com.talrolia.");
	}

	public void svuotaLineaCorrente() {}

	public void scriviLineaCorrente(String numero) {}

	public void avviaChiamataSip() {


	}

	/**
	 * Listener that keeps the menu name passed to its constructor.
	 */
	public class gestoreMenuClient implements ActionListener {

		private String menu = "";

		public gestoreMenuClient(String menu) {

			this.menu = menu;
		}

		public void actionPerformed(ActionEvent e) {
			
		}

	}

}
