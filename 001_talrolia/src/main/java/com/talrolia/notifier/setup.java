/*
 * Starts the desktop client or runs a console setup command, chosen by the first command-line
 * argument, and holds the fonts, colors, icons and preference store that other classes read as
 * static fields. With no arguments, main measures the taskbar, starts a memory-check thread and
 * applies the system look and feel. It then compares the installed version with the latest one
 * from Updater: a different version leads to UpdateInfo, an equal one to the license exchange over
 * a socket, and an updater failure to StartBlf. With an argument, main runs the matching command:
 * interactive prompts that store answers in prefs, a preference reset, or a server start that
 * launches worker threads and two chat logins. Every image and icon is loaded once through
 * createImage while the class is initialized, before main runs.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.StartBlf;
import com.talrolia.notifier.licenza.ClientFileLic;
import com.talrolia.notifier.licenza.InsertLicence;
import com.talrolia.threads.CheckMemory;
import com.talrolia.threads.GetParts;
import com.talrolia.xmpp.ChatServer;
import com.talrolia.xmpp.XmppManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Not meant to be instantiated: every member is static, and the fields are read directly by other
 * classes as shared constants and resources.
 */
public class setup {
	/**
	 * Status codes shared with other classes. All six values are distinct, so a status can be
	 * matched against exactly one constant.
	 */
	public static final int BusyStatus = 1;

	public static final int OtherBusy = 2;
	public static final int IdleStatus = 0;
	public static final int RingStatus = 8;
	public static final int UnavailableStatus = 4;
	public static final int OtherStatus = -1;

	/**
	 * Taskbar height in pixels, set once at the start of main. It stays 0 if the measurement
	 * fails.
	 */
	public static int taskbar;

	/**
	 * Fonts and colors below are created once and shared as static values, so changing one changes
	 * it for every caller.
	 */
	public static Font font_sans_pro_bold = new Font("Source Sans Pro",
			Font.BOLD, 13);
	public static Font font_code_pro_12 = new Font("Source Code Pro",
			Font.PLAIN, 12);
	public static Font font_code_pro_14 = new Font("Source Code Pro",
			Font.PLAIN, 14);
	public static Font font_verd_12 = new Font("Verdana", Font.PLAIN, 12);

	public static Color greyconf = new Color(238, 238, 238);
	public static Color blucobalto = new Color(39, 42, 63);
	public static Color orangebee = new Color(255, 159, 47);
	public static Color greenbee = new Color(113, 182, 22);
	public static Color backpanel = new Color(51, 51, 51);
	public static Color colorgroup = new Color(118, 45, 252);
	public static Color color_204 = new Color(204, 204, 204);
	public static Color color_14_14_15 = new Color(14, 14, 15);

	/**
	 * Single preference holder for the whole program. Its inner prefs object is the key-value
	 * store that every setup command writes and the startup paths read.
	 */
	public static PreferenceSettings prefs = new PreferenceSettings();

	/**
	 * Static initializers run in textual order before main. Every image below is therefore
	 * resolved at class initialization, and a missing resource yields a null from createImage
	 * rather than an exception.
	 */
	public static Image beelog = createImage(
			"/com/talrolia/notifier/images/BeeLog.png", "tray icon");
	public static Image beelogred = createImage(
			"/com/talrolia/notifier/images/BeeLog_red.png", "tray icon");

	public static Image image1 = createImage(
			"/com/talrolia/notifier/images/trayvision_grey.png",
			"tray icon");
	public static Image image2 = createImage(
			"/com/talrolia/notifier/images/trayvision_green.png",
			"tray icon");
	public static Image beevision = createImage(
			"/com/talrolia/notifier/images/beevision_20.png",
			"tray icon");

	public static ImageIcon Operator = new ImageIcon(
			createImage(
					"/com/talrolia/notifier/images/chat_chat_av.png", ""));

	public static ImageIcon ChatBeeWhite = new ImageIcon(
			createImage("/com/talrolia/notifier/images/echatbee.png", ""));
	public static ImageIcon ChatIc = new ImageIcon(
			createImage("/com/talrolia/notifier/images/echat3.png", ""));
	public static ImageIcon ChatUnav = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/chat_dnd.png", ""));

	public static ImageIcon ChatOffline = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/chat_offline.png", ""));
	public static ImageIcon ChatAway = new ImageIcon(
			createImage("/com/talrolia/notifier/images/chat_away.png", ""));
	public static ImageIcon ChatXa = new ImageIcon(
			createImage("/com/talrolia/notifier/images/chat_xa.png", ""));
	public static ImageIcon ChatPhone = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/phonechat_16.png", ""));

	public static ImageIcon SpeakerPhone = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/speaker_15.png", ""));
	public static ImageIcon HeadsetPhone = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/headset_15.png", ""));

	public static ImageIcon VolUp = new ImageIcon(
			createImage("/com/talrolia/notifier/images/volup.png", ""));
	public static ImageIcon VolDown = new ImageIcon(
			createImage("/com/talrolia/notifier/images/voldown.png", ""));

	/**
	 * A path without a leading slash is resolved by Class.getResource relative to the package of
	 * TrayPop. TrayPop is used here without an import, so that is this file's package.
	 */
	public static ImageIcon confpark = new ImageIcon(createImage(
			"images/parking_15.png", ""));
	public static ImageIcon conference = new ImageIcon(createImage(
			"/com/talrolia/sip/image/conferenza_25.png", ""));
	public static ImageIcon conferenceactive = new ImageIcon(createImage(
			"/com/talrolia/sip/image/conferenza_active_25.png", ""));
	public static ImageIcon confprivatepark = new ImageIcon(createImage(
			"images/parkprivate_15.png", ""));
	public static ImageIcon confpublicpark = new ImageIcon(createImage(
			"images/parkpublic_15.png", ""));
	public static ImageIcon conficon = new ImageIcon(createImage(
			"images/conference_20.png", ""));
	public static ImageIcon privatepark = new ImageIcon(createImage(
			"images/park_privato_13.png", ""));
	public static ImageIcon speaker = new ImageIcon(createImage(
			"images/speaker.png", ""));

	public static ImageIcon sipworking = new ImageIcon(createImage(
			"images/working.gif", ""));
	public static ImageIcon sipred = new ImageIcon(createImage(
			"images/sip_red.png", ""));
	public static ImageIcon sipgreen = new ImageIcon(createImage(
			"images/sip_green.png", ""));

	public static ImageIcon cornetta = new ImageIcon(createImage(
			"images/telefono-nero.png", ""));
	public static ImageIcon cornetta_red = new ImageIcon(createImage(
			"images/telefono-rosso.png", ""));
	public static ImageIcon group_chat = new ImageIcon(createImage(
			"images/icon-group_22.png", ""));

	public static ImageIcon pop_close = new ImageIcon(
			createImage("/com/talrolia/notifier/images/close_15.png", ""));
	public static ImageIcon pop_hand = new ImageIcon(
			createImage("/com/talrolia/notifier/images/hand_15.png", ""));
				
	public static ImageIcon pop_hand_black = new ImageIcon(
				createImage("/com/talrolia/notifier/images/hand_17_black.png", "")); 

	public static ImageIcon pop_hang = new ImageIcon(
			createImage("/com/talrolia/notifier/images/hangup.png", ""));
	public static ImageIcon pop_pencil = new ImageIcon(
			createImage("/com/talrolia/notifier/images/pencil_17.png", ""));
	public static ImageIcon pop_park_pri = new ImageIcon(
			createImage(
					"/com/talrolia/notifier/images/parkprivate_17.png",
					""));
	public static ImageIcon pop_park_pub = new ImageIcon(
			createImage("/com/talrolia/notifier/images/parking_17.png",
					""));

	public static ImageIcon pop_park_hold = new ImageIcon(
			createImage("/com/talrolia/notifier/images/trasf_c.png", ""));

	public static ImageIcon pop_rec = new ImageIcon(
			createImage("/com/talrolia/notifier/images/rec_16.png", ""));

	public static ImageIcon blf_redir = new ImageIcon(
			createImage("/com/talrolia/notifier/images/devia.png", ""));

	public static ImageIcon phone_20_green = new ImageIcon(
			createImage("/com/talrolia/sip/image/phone_20_green.png", ""));

	public static ImageIcon phone_20_grey = new ImageIcon(
			createImage("/com/talrolia/sip/image/phone_20_grey.png", ""));

	public static ImageIcon phone_20_red = new ImageIcon(
			createImage("/com/talrolia/sip/image/phone_20_red.png", ""));

	public static ImageIcon pop_close_mail = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/close_15_mail.png", ""));
	public static ImageIcon pop_trash_mail = new ImageIcon(createImage(
			"/com/talrolia/notifier/images/trash_18_cob.png", ""));
	public static ImageIcon pop_mail_op = new ImageIcon(
			createImage("/com/talrolia/notifier/images/mailchiusa_22.png",
					""));

	public static void main(String[] args) throws Exception {

		// height taken by the taskbar: full screen minus usable window area
		try {
			// Full screen height minus the usable window area leaves the space the taskbar takes.
			// For example, 1080 minus 1040 gives 40.
			taskbar = Toolkit.getDefaultToolkit().getScreenSize().height
					- GraphicsEnvironment.getLocalGraphicsEnvironment()
							.getMaximumWindowBounds().height;
		} catch (Exception ex) {
			// Any failure while querying the screen, for example on a headless system, falls back
			// to no taskbar offset.
			taskbar = 0;
		}

		// The memory check runs on its own thread and is started before any branch is chosen, so
		// it runs in every mode.
		new Thread(new CheckMemory()).start();

		// Set before this method creates any window, so the GUI frames built afterwards use the
		// system look and feel.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// With no arguments the GUI client starts. Otherwise args[0] is compared against each
		// command name with exact, case-sensitive matching, and at most one block runs.
		if (args.length == 0) {

			SettingBLF settings = new SettingBLF();

			String lastver = null;
			String vercor = null;

			try {
				// Both the latest version and the installed version are read inside the try, so
				// any failure here skips the version check and the license step entirely.
				lastver = (new Updater(settings)).getLatestVersion();

				vercor = settings.VersionBlf;

			} catch (Exception ex) {

				JFLog.log(ex.toString());
				// Falls back to starting the client directly with the loaded settings, then
				// returns so the update and license paths are not reached.
				new StartBlf(settings.SIP, settings);
				return;
			}

			// Versions are compared as floats with a small tolerance instead of as strings. For
			// example, "1.5" and "1.50" differ by 0 and count as equal, while "1.5" and "1.4"
			// differ by 0.1 and trigger the update notice.
			if (Math.abs(Float.valueOf(lastver) - Float.valueOf(vercor)) > 0.00001) {
				try {

					String whatsnew = (new Updater(settings)).getWhatsNew();
					// The what's-new text comes from a second Updater request. If that request or
					// the dialog fails, the client starts without the update notice.
					new UpdateInfo(whatsnew, lastver, settings);
					
				} catch (Exception ex) {

					new StartBlf(settings.SIP, settings);
				}
			} else {

				InetAddress iAddress = null;

				iAddress = InetAddress.getLocalHost();
				// The host name is only logged.
				String hostName = iAddress.getHostName();

				JFLog.log("HostName: " + hostName);

				Socket socket = null;

				try {

					// Opens the connection used for the license exchange. On IOException, StartBlf
					// is started from the catch block and execution then continues past it.
					socket = new Socket("mail.licenseserver.example", 4449);

				} catch (IOException ex) {

					new StartBlf(settings.SIP, settings);
				}

				JFLog.log("stampo likey _" + prefs.prefs.get("likey", "")
						+ "_");

				// An empty stored key means no license has been saved yet.
				if (prefs.prefs.get("likey", "").equals("")) {

					// The license dialog and the ClientFileLic worker share the same socket. The
					// worker thread is started before the dialog is shown.
					InsertLicence lic = new InsertLicence(socket, settings);
					ClientFileLic cf = new ClientFileLic(socket, lic, settings);
					Thread t = new Thread(cf);

					t.start();
					lic.setVisible(true);

				} else {
					JFLog.log("vad qui 1");
					// With a saved key, the same objects are built but the dialog is not shown.
					// The stored key is sent with sendLic after the worker thread is already
					// running.
					InsertLicence lic = new InsertLicence(socket, settings);
					ClientFileLic cf = new ClientFileLic(socket, lic, settings);
					Thread t = new Thread(cf);

					t.start();

					lic.sendLic(prefs.prefs.get("likey", ""));
				}

			}
		} else {

			
			// This command does not exit. After UserSettings returns, the remaining command checks
			// do not match and main ends.
			if(args[0].equals("serversetup")){
				
				Metodi metodi = new Metodi();
				metodi.UserSettings();
			}
			
			
			if (args[0].equals("setupinviofax")) {

				BufferedReader bufferRead = new BufferedReader(
						new InputStreamReader(System.in));
				String confirm = "N";
				String serverpop3 = "";

				// Each prompt repeats until the confirmation is S or s. Any other answer,
				// including an empty line, asks for the value again.
				while (!confirm.equals("S") && !confirm.equals("s")) {
					// The value shown is the current setting. For the POP3 server it falls back to
					// the stored ipzimbra entry when serverpop3 is unset.
					JFLog.log("Inserisci server pop3: "
							+ prefs.prefs.get("serverpop3",
									prefs.prefs.get("ipzimbra", "")));

					serverpop3 = bufferRead.readLine();

					JFLog.log("Server Pop3: " + serverpop3 + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("serverpop3", serverpop3);

				confirm = "N";
				int portapop3 = 110;

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci porta pop3: "
							+ prefs.prefs.get("portapop3", "110"));

					// A non-numeric port makes Integer.parseInt throw NumberFormatException, which
					// leaves main because it declares throws Exception.
					portapop3 = Integer.parseInt(bufferRead.readLine());

					JFLog.log("Porta Pop3: " + portapop3 + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.putInt("portapop3", portapop3);

				confirm = "N";
				String username = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci username: "
							+ prefs.prefs.get("usernameinviofax", ""));

					username = bufferRead.readLine();

					JFLog.log("Username: " + username + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("usernameinviofax", username);

				confirm = "N";
				String password = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci password: "
							+ prefs.prefs.get("passwordinviofax", ""));

					password = bufferRead.readLine();

					JFLog.log("Password: " + password + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("passwordinviofax", password);

				confirm = "N";

				String prefixfax = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci prefisso Fax: "
							+ prefs.prefs.get("prefixfax", ""));

					prefixfax = bufferRead.readLine();

					JFLog.log("Prefisso Fax: " + prefixfax + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("prefixfax", prefixfax);
				
			

				confirm = "N";

				String smtpauth = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("SMTP con autenticazione?: S/N");

					smtpauth = bufferRead.readLine();

					JFLog.log("Notifica audio: " + smtpauth
							+ "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				

				

				
				// Only S or s enables SMTP authentication and asks for host, user and password.
				// Any other answer skips those prompts and leaves the stored smtpauth flag
				// unchanged.
				if(smtpauth.equals("S") ||smtpauth.equals("s")){

					prefs.prefs.putBoolean("smtpauth", true);
				confirm="N";
				String hostsmtp = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci host smtp: ");

					hostsmtp = bufferRead.readLine();

					JFLog.log("SMTP Host: " + hostsmtp + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("hostsmtp", hostsmtp);

				confirm="N";
				String smtpuser = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci user smtp: ");

					smtpuser = bufferRead.readLine();

					JFLog.log("SMTP User: " + smtpuser + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("smtpuser", smtpuser);
				
				confirm="N";
				String smtppass = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci password smtp: ");

					smtppass = bufferRead.readLine();

					JFLog.log("SMTP Password: " + smtppass + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("smtppass", smtppass);
				}

					
					
					// Exit happens whether or not the SMTP prompts ran, so the fax setup never
					// continues into the later command checks.
					System.exit(0);

			}

			if (args[0].equals("resetprefs")) {

				// Removes every stored preference. Nothing else follows in this branch, so main
				// returns afterwards.
				prefs.prefs.clear();
			}

			if (args[0].equals("setupzimbra")) {

				BufferedReader bufferRead = new BufferedReader(
						new InputStreamReader(System.in));

				String confirm = "N";
				String http = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("HTTP o HTTPS: "
							+ prefs.prefs.get("checkhttp", "https"));

					http = bufferRead.readLine();
					// An empty answer keeps the stored protocol, so pressing Enter with nothing
					// set yields "https".
					if (http.equals("")) {
						http = prefs.prefs.get("checkhttp", "https");
					}

					JFLog.log("protocollo web: " + http + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();
				}

				prefs.prefs.put("checkhttp", http);
				
				confirm = "N";
				String portazimbra = "";
				String ipzimbra = "";
				
				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci ip Zimbra: ");

					ipzimbra = bufferRead.readLine();

					JFLog.log("Ip Zimbra: " + ipzimbra + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				// Unlike the protocol and port prompts, the mail server IP has no default. An
				// empty answer is stored as is.
				prefs.prefs.put("ipzimbra", ipzimbra);
				
				
				
				confirm = "N";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Porta Zimbra: "
							+ prefs.prefs.get("portazimbra", "443"));

					portazimbra = bufferRead.readLine();
					
					// An empty answer keeps the stored port, defaulting to "443". The port is
					// stored as a string here, unlike the integer POP3 port.
					if (portazimbra.equals("")) {
						portazimbra = prefs.prefs.get("portazimbra", "443");	
					}
					
					
					JFLog.log("Porta Zimbra: " + portazimbra
							+ "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("portazimbra", portazimbra);
				

				

			}

			if (args[0].equals("setupnotification")){

				BufferedReader bufferRead = new BufferedReader(
						new InputStreamReader(System.in));
				
				String notification = "";
				
				JFLog.log("Attivare notificatore ? [S/N] ");

				notification = bufferRead.readLine();

				// S or s enables the notifier and collects host, port, delimiter and prefix code.
				// N or n only disables it. Any other answer changes nothing before exit.
				if (notification.equals("S") || notification.equals("s")) {

					prefs.prefs.putBoolean("notification" , true);
					
					String confirm = "N";
					String host = "";

					while (!confirm.equals("S") && !confirm.equals("s")) {

						JFLog.log("Inserisci l'ip dell'host a cui notificare");

						host = bufferRead.readLine();

						JFLog.log("Host: " + host + "\nCorretto? [S/N] ");

						confirm = bufferRead.readLine();

					}
					
					prefs.prefs.put("host_notification", host);
					
					confirm = "N";
					String port = "";

					while (!confirm.equals("S") && !confirm.equals("s")) {

						JFLog.log("Inserisci la porta");

						port = bufferRead.readLine();

						JFLog.log("Porta: " + port + "\nCorretto? [S/N] ");

						confirm = bufferRead.readLine();

					}
					
					// The port is parsed only after it has been confirmed, so a non-numeric
					// confirmed value throws NumberFormatException here and nothing after it is
					// stored.
					prefs.prefs.putInt("port_notification", Integer.parseInt(port));
					
					confirm = "N";
					String limiter = "";

					while (!confirm.equals("S") && !confirm.equals("s")) {

						JFLog.log("Inserisci delimitatore");

						limiter = bufferRead.readLine();

						JFLog.log("Limiter: " + limiter + "\nCorretto? [S/N] ");

						confirm = bufferRead.readLine();

					}
					
					prefs.prefs.put("limiter_notification", limiter);
					
					confirm = "N";
					String codice = "";

					while (!confirm.equals("S") && !confirm.equals("s")) {

						JFLog.log("Inserisci eventuale codice da anteporre");
						

						codice = bufferRead.readLine();

						JFLog.log("Codice: " + codice + "\nCorretto? [S/N] ");

						confirm = bufferRead.readLine();

					}

					prefs.prefs.put("codice_notification", codice);
					
				}
				
				
				
				if (notification.equals("n") || notification.equals("N")){

					prefs.prefs.putBoolean("notification" , false);
					
				}
				
				System.exit(0);
				
			}

			
			
			
			if (args[0].equals("setupmysql")){

				BufferedReader bufferRead = new BufferedReader(
						new InputStreamReader(System.in));

				String confirm = "N";
				String userMysql = "";

				// The MySQL user and password are stored under userMysql and passwordMysql, and
				// the process then exits.
				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci l'utente per mysql");

					userMysql = bufferRead.readLine();

					JFLog.log("User: " + userMysql + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}
				
				prefs.prefs.put("userMysql", userMysql);
				
				
				confirm = "N";
				String passwordMysql = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci la password per l'utente mysql: " + userMysql);

					passwordMysql = bufferRead.readLine();

					JFLog.log("User: " + passwordMysql + "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}
				
				prefs.prefs.put("passwordMysql", passwordMysql);
				
				
				System.exit(0);
			}

			
			if (args[0].equals("codicecampanello")) {

				BufferedReader bufferRead = new BufferedReader(
						new InputStreamReader(System.in));

				String confirm = "N";
				String codicecampanello = "";

				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci il codice per videocampanello: ");

					codicecampanello = bufferRead.readLine();

					JFLog.log("Codice: " + codicecampanello
							+ "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}
				
				
				confirm = "N";
				String estensioneportal = "";

				// The second prompt asks for the door extension, which is stored under
				// estensioneporta before exit.
				while (!confirm.equals("S") && !confirm.equals("s")) {

					JFLog.log("Inserisci interno porta: ");

					estensioneportal = bufferRead.readLine();

					JFLog.log("User: " + estensioneportal
							+ "\nCorretto? [S/N] ");

					confirm = bufferRead.readLine();

				}

				prefs.prefs.put("estensioneporta", estensioneportal);

				System.exit(0);

			}

			if (args[0].equals("reset")) {

				// Same effect as resetprefs: every stored preference is cleared.
				prefs.prefs.clear();
			}

			if (args[0].equals("serverstart")) {
				JFLog.log("sono in serverstart ");

				try {

					
					ManServer v = null;
					// The manager thread is created only when servermanager is true, which is the
					// default. Otherwise v stays null and that null is handed to ServerFile,
					// GetParts and the first chat manager.
					if(prefs.prefs.getBoolean("servermanager", true)){
					
						
						JFLog.log("sono in serverstart 0");
					 v = new ManServer();
					 Thread t2 = new Thread(v);
					t2.start();
					}
					JFLog.log("sono in serverstart 2");
					ServerFile r = new ServerFile(v); 
					
					Thread t = new Thread(r);
					t.start();
					
					// Mail fetching starts only when a fax username has been configured. It takes
					// the POP3 server, port (default 110), credentials and the same manager
					// reference.
					if(!prefs.prefs.get("usernameinviofax","").equals("")){
						
						
						JFLog.log("sono entrato in username " + prefs.prefs.get("usernameinviofax", ""));
						
						GetParts getmail = new GetParts(prefs.prefs.get("serverpop3", ""),prefs.prefs.getInt("portapop3", 110), prefs.prefs.get("usernameinviofax", ""), prefs.prefs.get("passwordinviofax", ""),v);
						Thread tgetmail = new Thread(getmail);
						tgetmail.start();
						
					}
					
					JFLog.log("acc " + prefs.prefs.get("beevoipcloud", ""));
					// The cloud password is masked in the log: an empty one logs as empty, any
					// other as four asterisks.
					JFLog.log("pass " + (prefs.prefs.get("passbeevoipcloud", "").isEmpty() ? "" : "****"));
					
					// The first login uses the local account, defaulting both name and password to
					// "beevoip". It must complete before the second manager can be linked to it.
					XmppManager xmppManager1 = new ChatServer(prefs.prefs.get("beevoip", "beevoip"), prefs.prefs.get("passbeevoip", "beevoip"), "" ).login(); 					
					
					xmppManager1.manserv = v;
					
					
					
					XmppManager xmppManager2 = new ChatServer(prefs.prefs.get("beevoipcloud", ""), prefs.prefs.get("passbeevoipcloud", ""), "vendorcloud" ).login();
					// The cloud manager gets a reference to the first manager through
					// setxmppasterisk. The order of the two logins therefore matters.
					xmppManager2.setxmppasterisk(xmppManager1);
					

				} catch (Exception ed) {

					// Any failure while starting the server components ends the process with
					// status 0, including failures in threads created before the exception.
					System.exit(0);
				}

			}

		}
	}

	/**
	 * Looks up the resource through TrayPop's class. It returns null when the path is not found,
	 * and otherwise returns the Image of an ImageIcon built with the given description.
	 */
	protected static Image createImage(String path, String description) {
		URL imageURL = TrayPop.class.getResource(path);
		if (imageURL == null) {
			return null;
		} else {
			return (new ImageIcon(imageURL, description)).getImage();
		}
	}

}
