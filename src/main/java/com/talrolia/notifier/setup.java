/*
 * Starts a desktop client, starts a server process, or runs a console setup step, chosen by the
 * first program argument. Class initialization loads shared fonts, colors and icons through
 * createImage and creates the shared prefs store that the console steps write to. With no
 * argument, main confirms the server address through checkServer and checkIp, which send requests
 * through SettingBLF. startClient then offers a version update before handing over to StartBlf.
 * The server modes run updateDB to add missing table columns, validate the stored licence with
 * checkLicenza, keep the module values in map_moduli, and start worker threads and chat logins.
 */
package com.talrolia.notifier;

import com.talrolia.dialog.ShowDialog;
import com.talrolia.moduli.JavaGetUrl;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.StartBlf;
import com.talrolia.notifier.licenza.SerialNumber;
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
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.crypto.NoSuchPaddingException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Every member is static, so the class acts as one shared holder of constants, resources and entry
 * logic; no instance of it is created in this code.
 */
public class setup
{
    /**
     * Numeric call states: idle 0, busy 1, other busy 2, unavailable 4, ring 8, other -1. The
     * positive values are distinct powers of two, so each one sets a separate bit.
     */
    public static final int BusyStatus = 1;
    public static final int OtherBusy = 2;
    public static final int IdleStatus = 0;
    public static final int RingStatus = 8;
    public static final int UnavailableStatus = 4;
    public static final int OtherStatus = -1;
    /**
     * Height in pixels of the screen strip that windows may not cover, set once at the start of
     * main. For example, a 1080-pixel-high screen whose maximum window bounds are 1040 high gives
     * 40. Any failure in that lookup leaves 0.
     */
    public static int taskbar;
    /**
     * Shared fonts. A family name that is not installed on the machine does not fail here, because
     * java.awt.Font falls back to a default font for unknown names.
     */
    public static Font font_sans_pro_bold = new Font( "Source Sans Pro", Font.BOLD, 13 );
    public static Font font_code_pro_12 = new Font( "Source Code Pro", Font.PLAIN, 12 );
    public static Font font_code_pro_14 = new Font( "Source Code Pro", Font.PLAIN, 14 );
    public static Font font_verd_12 = new Font( "Verdana", Font.PLAIN, 12 );
    /**
     * Shared colors given as red, green and blue components from 0 to 255. For example,
     * 238,238,238 is a light grey and 51,51,51 is a dark grey.
     */
    public static Color greyconf = new Color( 238, 238, 238 );
    public static Color blucobalto = new Color( 80, 80, 80 );
    public static Color orangebee = new Color( 255, 159, 47 );
    public static Color greenbee = new Color( 113, 182, 22 );
    public static Color backpanel = new Color( 51, 51, 51 );
    public static Color colorgroup = new Color( 118, 45, 252 );
    public static Color color_204 = new Color( 204, 204, 204 );
    public static Color color_14_14_15 = new Color( 14, 14, 15 );
    /**
     * Single preference store for the whole process. main reads defaults from prefs.prefs with
     * get(key, fallback), and each console setup step stores its confirmed answers there with put,
     * putBoolean or putInt.
     */
    public static PreferenceSettings prefs = new PreferenceSettings();
    /**
     * A line border of zero thickness, which paints nothing while still giving components a
     * non-null border object.
     */
    public static Border bordnull = new LineBorder( Color.gray, 0 );
    /**
     * Static images are loaded while the class initializes, before main runs. createImage returns
     * null for a resource it cannot find, so a missing file shows up as a null field here.
     */
    public static Image beelog = createImage( "/com/talrolia/notifier/images/BeeLog.png", "tray icon" );
    public static Image beelogred = createImage( "/com/talrolia/notifier/images/BeeLog_red.png", "tray icon" );
    public static Image image1 = createImage( "/com/talrolia/notifier/images/trayvision_grey.png", "tray icon" );
    public static Image image2 = createImage( "/com/talrolia/notifier/images/trayvision_green.png", "tray icon" );
    public static Image beevision = createImage( "/com/talrolia/notifier/images/beevision_20.png", "tray icon" );
    /**
     * Icons wrap the images returned by createImage. These paths start with a slash, so they are
     * resolved from the root of the class path.
     */
    public static ImageIcon Operator = new ImageIcon( createImage( "/com/talrolia/notifier/images/chat_chat_av.png", "" ) );
    public static ImageIcon ChatBeeWhite = new ImageIcon( createImage( "/com/talrolia/notifier/images/echatbee.png", "" ) );
    public static ImageIcon ChatIc = new ImageIcon( createImage( "/com/talrolia/notifier/images/chat_icon_white.png", "" ) );
    public static ImageIcon ChatUnav = new ImageIcon( createImage( "/com/talrolia/notifier/images/chat_dnd.png", "" ) );
    public static ImageIcon ChatOffline = new ImageIcon( createImage( "/com/talrolia/notifier/images/chat_offline.png", "" ) );
    public static ImageIcon ChatAway = new ImageIcon( createImage( "/com/talrolia/notifier/images/chat_away.png", "" ) );
    public static ImageIcon ChatXa = new ImageIcon( createImage( "/com/talrolia/notifier/images/chat_xa.png", "" ) );
    public static ImageIcon ChatPhone = new ImageIcon( createImage( "/com/talrolia/notifier/images/phonechat_16.png", "" ) );
    public static ImageIcon HeadsetPhone = new ImageIcon( createImage( "/com/talrolia/notifier/images/headset_15.png", "" ) );
    public static ImageIcon VolUp = new ImageIcon( createImage( "/com/talrolia/notifier/images/volup.png", "" ) );
    public static ImageIcon VolDown = new ImageIcon( createImage( "/com/talrolia/notifier/images/voldown.png", "" ) );
    /**
     * Paths without a leading slash are resolved by Class.getResource relative to the package of
     * TrayPop, which createImage uses. TrayPop is referenced without an import, so it sits in
     * com.talrolia.notifier, and images/parking_15.png is looked up as
     * com/talrolia/notifier/images/parking_15.png.
     */
    public static ImageIcon confpark = new ImageIcon( createImage( "images/parking_15.png", "" ) );
    /**
     * These icons come from the com/talrolia/sip/image folder rather than the notifier images
     * folder, again as absolute class-path resources.
     */
    public static ImageIcon conference = new ImageIcon( createImage( "/com/talrolia/sip/image/conferenza_25.png", "" ) );
    public static ImageIcon conferenceactive = new ImageIcon( createImage( "/com/talrolia/sip/image/conferenza_active_25.png", "" ) );
    public static ImageIcon confprivatepark = new ImageIcon( createImage( "images/parkprivate_15.png", "" ) );
    public static ImageIcon confpublicpark = new ImageIcon( createImage( "images/parkpublic_15.png", "" ) );
    public static ImageIcon conficon = new ImageIcon( createImage( "images/conference_20.png", "" ) );
    public static ImageIcon privatepark = new ImageIcon( createImage( "images/park_privato_13.png", "" ) );
    public static ImageIcon speaker = new ImageIcon( createImage( "images/speaker.png", "" ) );
    public static ImageIcon sipworking = new ImageIcon( createImage( "images/working.gif", "" ) );
    public static ImageIcon sipred = new ImageIcon( createImage( "images/sip_red.png", "" ) );
    public static ImageIcon sipgreen = new ImageIcon( createImage( "images/sip_green.png", "" ) );
    public static ImageIcon cornetta = new ImageIcon( createImage( "images/telefono-nero.png", "" ) );
    public static ImageIcon cornetta_red = new ImageIcon( createImage( "images/telefono-rosso.png", "" ) );
    public static ImageIcon group_chat = new ImageIcon( createImage( "images/icon-group_22.png", "" ) );
    public static ImageIcon pop_close = new ImageIcon( createImage( "/com/talrolia/notifier/images/close_15.png", "" ) );
    public static ImageIcon pop_hand = new ImageIcon( createImage( "/com/talrolia/notifier/images/hand_15.png", "" ) );
    public static ImageIcon pop_hand_black = new ImageIcon( createImage( "/com/talrolia/notifier/images/hand_17_black.png", "" ) );
    public static ImageIcon pop_hang = new ImageIcon( createImage( "/com/talrolia/notifier/images/hangup.png", "" ) );
    public static ImageIcon pop_pencil = new ImageIcon( createImage( "/com/talrolia/notifier/images/pencil_17.png", "" ) );
    public static ImageIcon pop_park_pri = new ImageIcon( createImage( "/com/talrolia/notifier/images/parkprivate_17.png", "" ) );
    public static ImageIcon pop_park_pub = new ImageIcon( createImage( "/com/talrolia/notifier/images/parking_17.png", "" ) );
    public static ImageIcon pop_park_hold = new ImageIcon( createImage( "/com/talrolia/notifier/images/trasf_c.png", "" ) );
    public static ImageIcon pop_rec = new ImageIcon( createImage( "/com/talrolia/notifier/images/rec_16.png", "" ) );
    public static ImageIcon blf_redir = new ImageIcon( createImage( "/com/talrolia/notifier/images/devia.png", "" ) );
    public static ImageIcon phone_20_green = new ImageIcon( createImage( "/com/talrolia/sip/image/phone_20_green.png", "" ) );
    public static ImageIcon phone_20_grey = new ImageIcon( createImage( "/com/talrolia/sip/image/phone_20_grey.png", "" ) );
    public static ImageIcon phone_20_red = new ImageIcon( createImage( "/com/talrolia/sip/image/phone_20_red.png", "" ) );
    public static ImageIcon pop_close_mail = new ImageIcon( createImage( "/com/talrolia/notifier/images/close_15_mail.png", "" ) );
    public static ImageIcon pop_trash_mail = new ImageIcon( createImage( "/com/talrolia/notifier/images/trash_18_cob.png", "" ) );
    public static ImageIcon pop_mail_op = new ImageIcon( createImage( "/com/talrolia/notifier/images/mailchiusa_22.png", "" ) );
    public static ImageIcon phone_13_green = new ImageIcon( createImage( "/com/talrolia/notifier/images/cornetta_answer_22_green.png", "" ) );
    public static ImageIcon phone_13 = new ImageIcon( createImage( "/com/talrolia/notifier/images/cornetta_answer_22_red.png", "" ) );
    /**
     * Module values of the licence, keyed by names such as sip, token_sip or allmod. serverstart2
     * fills it from the licence server reply, or from the stored vision.licenze row when that
     * reply is not ok.
     */
    public static HashMap<String, Object> map_moduli;
    /**
     * Launch mode seen by other code. It is set to an empty string for the no-argument client and
     * to start for the start argument; the other modes leave it at its default of null.
     */
    public static String argomento;

    /**
     * Dispatches on the first argument: no argument starts the interactive client, and each
     * recognised word runs one console step or server mode. Every branch compares the same
     * args[0], so at most one branch body runs. Most setup steps end with System.exit, and an
     * unrecognised word runs nothing beyond the memory thread and look-and-feel setup. Checked
     * exceptions from the console reads and from updateDB propagate out of main.
     */
    public static void main( String[] args ) throws Exception
    {
        try
        {
            // Screen height minus maximum window bounds height gives the space taken by the task
            // bar or similar docked panels. In a headless environment these calls throw
            // HeadlessException, which the catch below turns into 0.
            taskbar = Toolkit.getDefaultToolkit().getScreenSize().height - GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
        }
        catch( Exception ex )
        {
            taskbar = 0;
        }
        // The memory checker runs on its own thread and is started before any mode is chosen, so
        // it is active in every mode, including the console steps.
        new Thread( new CheckMemory() ).start();
        // The platform look and feel is set before any Swing component exists. The ShowDialog
        // created below is only queued on the event thread, so it is built after this call has
        // completed.
        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        // No argument selects the interactive client, which uses dialogs for every question it
        // asks.
        if( args.length == 0 )
        {
            // ShowDialog is created on the event dispatch thread while main continues on its own
            // thread, so the dialog and the server checks that follow run at the same time.
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    new ShowDialog();
                }
            } );
            argomento = "";
            // One settings object is shared by all the checks below and then handed to
            // startClient, so an address typed during the checks is the one the client uses.
            SettingBLF settings = new SettingBLF();
            // checkServer prompts only while ipasterisk is empty or 127.0.0.1. With any other
            // stored address it returns false at once without a request. The printout on the next
            // line calls it a second time, so in that case it shows false, and only checkIp
            // actually tests the server.
            checkServer( settings );
            System.out.println( "dopo CheckServer " + checkServer( settings ) );
            // checkIp sends a checkip request and reads a Boolean. Only a false result leads to
            // the manual address prompt.
            if( !checkIp( settings ) )
            {
                String ipasterisk = "";
                boolean check = false;
                // ipasterisk starts empty, so the outer loop is entered. The inner loop leaves
                // only when checkIp returns true, which also ends the outer loop, so the prompt
                // repeats until an accepted address is typed or the dialog is cancelled.
                while( !check && ( ipasterisk.equals( "" ) || ipasterisk.equals( "127.0.0.1" ) ) )
                {
                    while( !check )
                    {
                        // The prompt shows the address that failed. A cancelled dialog returns
                        // null, which ends the whole process with status 0.
                        ipasterisk = JOptionPane.showInputDialog( null, "Problema con ip del server: " + settings.ipasterisk + " inserisci ip corretto o contatta l'amministratore!" );
                        if( ipasterisk == null )
                        {
                            System.exit( 0 );
                        }
                        else
                        {
                            // The typed text goes into nameasterisk, and setNameToIp is called
                            // before the next checkIp, so the retry uses whatever setNameToIp
                            // derives from it.
                            settings.nameasterisk = ipasterisk;
                            settings.setNameToIp();
                        }
                        check = checkIp( settings );
                    }
                }
                // check is true whenever the loops above finish, so the client starts once an
                // address is accepted.
                if( check )
                {
                    startClient( settings );
                }
                
            }
            else
            {
                // A stored address that passes checkIp skips all prompts and starts the client
                // directly.
                JFLog.log( "partiti " );
                startClient( settings );
            }
        }
        else
        {
            // Console steps read answers from standard input. Each prompt shows the stored value
            // where one is given, reads a line, echoes it and asks for S or s. Any other reply
            // repeats the prompt, and a value is stored only after it is confirmed.
            if( args[ 0 ].equals( "ipserv" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String ip_server = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci ip del server: " + prefs.prefs.get( "ip_server", "" ) );
                    ip_server = bufferRead.readLine();
                    JFLog.log( "IP Server: " + ip_server + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                // The confirmed address is stored under ip_server and the process ends; nothing
                // else is started in this mode.
                prefs.prefs.put( "ip_server", ip_server );
                System.exit( 0 );
            }
            if( args[ 0 ].equals( "start" ) )
            {
                // start skips ShowDialog and the checkIp retry prompt, and sets the manager user
                // and password on settings before any request. checkServer still prompts if the
                // stored address is empty or 127.0.0.1. check is only logged, and startClient runs
                // whatever it holds.
                argomento = "start";
                SettingBLF settings = new SettingBLF();
                settings.userman = "beevisioncli";
                settings.passman = "MANAGER_PASSWORD_PLACEHOLDER";
                boolean check = checkServer( settings );
                JFLog.log( "Stampo check " + check );
                startClient( settings );
            }
            if( args[ 0 ].equals( "serversetup" ) )
            {
                // serversetup hands over to Metodi.UserSettings and, unlike most setup steps, does
                // not call System.exit here.
                Metodi metodi = new Metodi();
                metodi.UserSettings();
            }
            // setupcrm asks for six values in a fixed order and stores each one as soon as it is
            // confirmed. If the process is stopped part way, the values already confirmed are
            // kept.
            if( args[ 0 ].equals( "setupcrm" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String host_vtiger = "";
                String user_db_vtiger = "";
                String pass_db_vtiger = "";
                String db_vtiger = "";
                String admin_vtiger = "";
                String key_vtiger = "";
                String vtiger_properties = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci host vtiger: " + prefs.prefs.get( "host_vtiger", "" ) );
                    host_vtiger = bufferRead.readLine();
                    JFLog.log( "Host vtiger: " + host_vtiger + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "host_vtiger", host_vtiger );
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci user database vtiger: " + prefs.prefs.get( "user_db_vtiger", "" ) );
                    user_db_vtiger = bufferRead.readLine();
                    JFLog.log( "Uservtiger: " + user_db_vtiger + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "user_db_vtiger", user_db_vtiger );
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci password database vtiger: " + prefs.prefs.get( "pass_db_vtiger", "" ) );
                    pass_db_vtiger = bufferRead.readLine();
                    JFLog.log( "Password database vtiger: " + pass_db_vtiger + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "pass_db_vtiger", pass_db_vtiger );
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci user admin vtiger: " + prefs.prefs.get( "admin_vtiger", "" ) );
                    admin_vtiger = bufferRead.readLine();
                    JFLog.log( "User admin vtiger: " + admin_vtiger + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "admin_vtiger", admin_vtiger );
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci key admin vtiger: " + prefs.prefs.get( "key_vtiger", "" ) );
                    key_vtiger = bufferRead.readLine();
                    JFLog.log( "Key admin vtiger: " + key_vtiger + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "key_vtiger", key_vtiger );
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci percorso file properties vtiger: " + prefs.prefs.get( "vtiger_properties", "" ) );
                    vtiger_properties = bufferRead.readLine();
                    JFLog.log( "Properties vtiger: " + vtiger_properties + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "vtiger_properties", vtiger_properties );
                System.exit( 0 );
            }
            // setupinviofax stores SMTP settings only when the first answer is S or s. Any other
            // answer leaves every SMTP key as it was, including smtpauth, because false is never
            // written here.
            if( args[ 0 ].equals( "setupinviofax" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String smtpauth = "";
                String smtpuser = "";
                String smtppass = "";
                String hostsmtp = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "SMTP con autenticazione?: S/N" );
                    smtpauth = bufferRead.readLine();
                    JFLog.log( smtpauth + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                // Host, user and password are each asked for and stored in turn, so all three must
                // be confirmed before the step finishes.
                if( smtpauth.equals( "S" ) || smtpauth.equals( "s" ) )
                {
                    prefs.prefs.putBoolean( "smtpauth", true );
                    confirm = "N";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci host smtp: " );
                        hostsmtp = bufferRead.readLine();
                        JFLog.log( "SMTP Host: " + hostsmtp + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    prefs.prefs.put( "hostsmtp", hostsmtp );
                    confirm = "N";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci user smtp: " );
                        smtpuser = bufferRead.readLine();
                        JFLog.log( "SMTP User: " + smtpuser + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    prefs.prefs.put( "smtpuser", smtpuser );
                    confirm = "N";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci password smtp: " );
                        smtppass = bufferRead.readLine();
                        JFLog.log( "SMTP Password: " + smtppass + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    prefs.prefs.put( "smtppass", smtppass );
                }
                System.exit( 0 );
            }
            // resetprefs removes every key from the preference store and ends the process.
            if( args[ 0 ].equals( "resetprefs" ) )
            {
                prefs.prefs.clear();
                System.exit( 0 );
            }
            // setupzimbra stores its three values together, only after all of them are confirmed,
            // so stopping part way stores none. An empty line for the protocol or the port takes
            // the stored value, which defaults to https and 443. The address has no such default.
            if( args[ 0 ].equals( "setupzimbra" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String http = "";
                String ipzimbra = "";
                String portazimbra = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "HTTP o HTTPS: " + prefs.prefs.get( "checkhttp", "https" ) );
                    http = bufferRead.readLine();
                    if( http.equals( "" ) )
                    {
                        http = prefs.prefs.get( "checkhttp", "https" );
                    }
                    JFLog.log( "protocollo web: " + http + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci ip Zimbra: " );
                    ipzimbra = bufferRead.readLine();
                    JFLog.log( "Ip Zimbra: " + ipzimbra + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                confirm = "N";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Porta Zimbra: " + prefs.prefs.get( "portazimbra", "443" ) );
                    portazimbra = bufferRead.readLine();
                    if( portazimbra.equals( "" ) )
                    {
                        portazimbra = prefs.prefs.get( "portazimbra", "443" );
                    }
                    JFLog.log( "Porta Zimbra: " + portazimbra + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "checkhttp", http );
                prefs.prefs.put( "ipzimbra", ipzimbra );
                prefs.prefs.put( "portazimbra", portazimbra );
                System.exit( 0 );
            }
            // setupnotification first asks one yes-or-no question. S or s stores true and then
            // asks for the host, port, delimiter and prefix code. N or n stores false. Any other
            // reply changes nothing.
            if( args[ 0 ].equals( "setupnotification" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String notification = "";
                JFLog.log( "Attivare notificatore ? [S/N] " );
                notification = bufferRead.readLine();
                if( notification.equals( "S" ) || notification.equals( "s" ) )
                {
                    prefs.prefs.putBoolean( "notification", true );
                    confirm = "N";
                    String host = "";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci l'ip dell'host a cui notificare" );
                        host = bufferRead.readLine();
                        JFLog.log( "Host: " + host + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    prefs.prefs.put( "host_notification", host );
                    confirm = "N";
                    String port = "";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci la porta" );
                        port = bufferRead.readLine();
                        JFLog.log( "Porta: " + port + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    // The port is parsed with Integer.parseInt after confirmation. Non-numeric
                    // text such as 80a throws NumberFormatException out of main, and the delimiter
                    // and code prompts are never reached.
                    prefs.prefs.putInt( "port_notification", Integer.parseInt( port ) );
                    confirm = "N";
                    String limiter = "";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci delimitatore" );
                        limiter = bufferRead.readLine();
                        JFLog.log( "Limiter: " + limiter + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    prefs.prefs.put( "limiter_notification", limiter );
                    confirm = "N";
                    String codice = "";
                    while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                    {
                        JFLog.log( "Inserisci eventuale codice da anteporre" );
                        codice = bufferRead.readLine();
                        JFLog.log( "Codice: " + codice + "\nCorretto? [S/N] " );
                        confirm = bufferRead.readLine();
                    }
                    prefs.prefs.put( "codice_notification", codice );
                }
                else
                {
                    if( notification.equals( "n" ) || notification.equals( "N" ) )
                    {
                        prefs.prefs.putBoolean( "notification", false );
                    }
                }
                System.exit( 0 );
            }
            // setupcallback stores the token under callback and the prefix under prefixcallback,
            // each after its own confirmation.
            if( args[ 0 ].equals( "setupcallback" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String callback = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci token modulocallback: " );
                    callback = bufferRead.readLine();
                    JFLog.log( "Callback Token: " + callback + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "callback", callback );
                confirm = "N";
                String prefixcallback = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci il prefisso per chiamate callback: " );
                    prefixcallback = bufferRead.readLine();
                    JFLog.log( "Prefiso: " + prefixcallback + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "prefixcallback", prefixcallback );
                System.exit( 0 );
            }
            // setupmysql stores the database user and password that updateDB and the DBAsterisk
            // setups in the licence and server modes read later; those readers fall back to root
            // as the user.
            if( args[ 0 ].equals( "setupmysql" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String userMysql = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci l'utente per mysql" );
                    userMysql = bufferRead.readLine();
                    JFLog.log( "User: " + userMysql + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "userMysql", userMysql );
                confirm = "N";
                String passwordMysql = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci la password per l'utente mysql: " + userMysql );
                    passwordMysql = bufferRead.readLine();
                    JFLog.log( "User: " + passwordMysql + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "passwordMysql", passwordMysql );
                System.exit( 0 );
            }
            // codicecampanello stores the code under its own name and the extension under the key
            // estensioneporta.
            if( args[ 0 ].equals( "codicecampanello" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String codicecampanello = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci il codice per videocampanello: " );
                    codicecampanello = bufferRead.readLine();
                    JFLog.log( "Codice: " + codicecampanello + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "codicecampanello", codicecampanello );
                confirm = "N";
                String estensioneportal = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci interno porta: " );
                    estensioneportal = bufferRead.readLine();
                    JFLog.log( "User: " + estensioneportal + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                prefs.prefs.put( "estensioneporta", estensioneportal );
                System.exit( 0 );
            }
            // reset behaves like resetprefs: it clears every key and exits.
            if( args[ 0 ].equals( "reset" ) )
            {
                prefs.prefs.clear();
                System.exit( 0 );
            }
            // licenza asks for a licence code and sends it to the licence server with the attlic
            // operation. Only if the first element of the reply starts with ok is the code
            // recorded in vision.licenze on the local database. Every path of this branch ends the
            // process.
            if( args[ 0 ].equals( "licenza" ) )
            {
                BufferedReader bufferRead = new BufferedReader( new InputStreamReader( System.in ) );
                String confirm = "N";
                String licenza = "";
                while( !confirm.equals( "S" ) && !confirm.equals( "s" ) )
                {
                    JFLog.log( "Inserisci licenza: " );
                    licenza = bufferRead.readLine();
                    JFLog.log( "Licenza: " + licenza + "\nCorretto? [S/N] " );
                    confirm = bufferRead.readLine();
                }
                // Element 0 is the status text. When the connection cannot even be opened,
                // checkLicenza returns a one-element list holding the error text, so this still
                // yields a string to test.
                String esito = ( String ) checkLicenza( licenza, "attlic" ).get( 0 );
                if( esito.startsWith( "ok" ) )
                {
                    DBAsterisk db = new DBAsterisk();
                    db.setnomeDb( "vision" );
                    db.setHost( "127.0.0.1" );
                    db.setUser( prefs.prefs.get( "userMysql", "root" ) );
                    db.setPassword( prefs.prefs.get( "passwordMysql", "passw0rd" ) );
                    // escape the typed licence before embedding it in the SQL literal
                    String checkins = db.insert( "INSERT INTO vision.licenze (id_licenza) VALUES ('" + licenza.replace( "\\", "\\\\" ).replace( "'", "''" ) + "')" );
                    // db.insert reports success with text starting with ok; any other text is
                    // logged as the reason for the failure.
                    if( checkins.startsWith( "ok" ) )
                    {
                        JFLog.log( "LICENZA ATTIVATA!" );
                    }
                    else
                    {
                        JFLog.log( checkins );
                    }
                    System.exit( 0 );
                }
                else
                {
                    JFLog.log( esito );
                    System.exit( 0 );
                }
            }
            // updatedb adds any missing columns and then exits, because it passes true.
            if( args[ 0 ].equals( "updatedb" ) )
            {
                updateDB( true );
            }
            // serverstart starts the server threads and two chat logins without running updateDB
            // or checking a licence. Any exception during startup ends the process with status 0
            // and no log entry.
            if( args[ 0 ].equals( "serverstart" ) )
            {
                JFLog.log( "sono in serverstart " );
                try
                {
                    ManServer v = null;
                    // ManServer runs only when the servermanager preference is true, which is its
                    // default. Otherwise v stays null, and that null is what ServerFile and the
                    // first chat manager receive.
                    if( prefs.prefs.getBoolean( "servermanager", true ) )
                    {
                        JFLog.log( "sono in serverstart 0" );
                        v = new ManServer();
                        Thread t2 = new Thread( v );
                        t2.start();
                    }
                    JFLog.log( "sono in serverstart 2" );
                    // ServerFile is started in every case and gets the same ManServer instance, so
                    // both threads share it when it exists.
                    ServerFile r = new ServerFile( v );
                    Thread t = new Thread( r );
                    t.start();
                    JFLog.log( "acc " + prefs.prefs.get( "beevoipcloud", "" ) );
                    // Only **** is logged when the key read here holds a value, so the password
                    // text stays out of the log.
                    JFLog.log( "pass " + ( prefs.prefs.get( "passsbeevoipcloud", "" ).isEmpty() ? "" : "****" ) );
                    // The first login uses the beevoip account, falling back to beevoip for both
                    // the name and the password. It is linked to the ManServer instance after
                    // login.
                    XmppManager xmppManager1 = new ChatServer( prefs.prefs.get( "beevoip", "beevoip" ), prefs.prefs.get( "passbeevoip", "beevoip" ), "" ).login();
                    xmppManager1.manserv = v;
                    // The second login uses the beevoipcloud account with the vendorchat argument.
                    // It gets a reference to the first manager through setxmppasterisk, so it must
                    // be created after the first login has returned.
                    XmppManager xmppManager2 = new ChatServer( prefs.prefs.get( "beevoipcloud", "" ), prefs.prefs.get( "passbeevoipcloud", "" ), "vendorchat" ).login();
                    xmppManager2.setxmppasterisk( xmppManager1 );
                }
                catch( Exception ed )
                {
                    System.exit( 0 );
                }
            }
            // serverstart2 first runs updateDB(false) so that the licenze columns used below
            // exist. It then reads the stored licence and refreshes its module values. Only after
            // that does it start the same threads as serverstart, plus an optional mail poller.
            if( args[ 0 ].equals( "serverstart2" ) )
            {
                JFLog.log( "sono in serverstart 2" );
                boolean checklicenza = false;
                try
                {
                    updateDB( false );
                    DBAsterisk db = new DBAsterisk();
                    db.setnomeDb( "vision" );
                    db.setHost( "127.0.0.1" );
                    db.setUser( prefs.prefs.get( "userMysql", "root" ) );
                    db.setPassword( prefs.prefs.get( "passwordMysql", "passw0rd" ) );
                    // query returns a list holding the ResultSet, its Connection and its
                    // Statement, in that order, as the casts show. All three are closed below once
                    // the row has been used.
                    List<Object> lsdb = db.query( "SELECT * FROM vision.licenze" );
                    ResultSet rs = ( ResultSet ) lsdb.get( 0 );
                    Connection conn = ( Connection ) lsdb.get( 1 );
                    Statement stm = ( Statement ) lsdb.get( 2 );
                    // Only the first row is read. With no row, checklicenza stays false, and the
                    // branch below ends the process.
                    if( rs.next() )
                    {

                        checklicenza = true;
                        String licenza = rs.getString( "id_licenza" );
                        // The checklic reply carries the status text at index 0 and, on success, a
                        // map of module values at index 1.
                        List<Object> dbserver = checkLicenza( licenza, "checklic" );
                        String esito = ( String ) dbserver.get( 0 );
                        if( esito.startsWith( "ok" ) )
                        {
                            System.out.println( "esito start " );
                            // The map from the reply becomes map_moduli and is written back into
                            // the table, so the local row mirrors the latest server values for the
                            // fallback below.
                            map_moduli = ( HashMap<String, Object> ) dbserver.get( 1 );
                            // Numeric module values are inserted bare and token values inside
                            // single quotes; for example, sip 5 and token_sip abc become sip = 5,
                            // token_sip = 'abc'. The statement has no WHERE clause, so every row
                            // in vision.licenze receives these values.
                            String sqlocal = "UPDATE vision.licenze SET sip = " + map_moduli.get( "sip" ) + ", token_sip = '" + map_moduli.get( "token_sip" ) + "', spy = " + map_moduli.get( "spy" ) + ", token_spy = '" + map_moduli.get( "token_spy" ) + "', pegasonot = " + map_moduli.get( "pegasonot" ) + ", token_pegasonot = '" + map_moduli.get( "token_pegasonot" ) + "', chat = " + map_moduli.get( "chat" ) + ", token_chat = '" + map_moduli.get( "token_chat" ) + "', fax = " + map_moduli.get( "fax" ) + ", token_fax = '" + map_moduli.get( "token_fax" ) + "', popup = " + map_moduli.get( "popup" ) + ", token_popup = '" + map_moduli.get( "token_popup" ) + "', sessioni = " + map_moduli.get( "sessioni" ) + ", zimbra = " + map_moduli.get( "zimbra" ) + ", token_zimbra = '" + map_moduli.get( "token_zimbra" ) + "', rec = " + map_moduli.get( "rec" ) + ", token_rec = '" + map_moduli.get( "token_rec" ) + "', op_panel =" + map_moduli.get( "op_panel" ) + ", token_op_panel = '" + map_moduli.get( "token_op_panel" ) + "', crm =" + map_moduli.get( "crm" ) + ", token_crm = '" + map_moduli.get( "token_crm" ) + "', allmod = " + map_moduli.get( "allmod" );
                            JFLog.log( "stampo string sql " + sqlocal );
                            // Running another statement on stm closes rs under JDBC rules. rs is
                            // not read again after this point, and closing it again below has no
                            // effect.
                            stm.executeUpdate( sqlocal );

                        }
                        else
                        {
                            // When the reply is not ok, for instance after a connection failure,
                            // the module map is rebuilt from the stored row. The server then
                            // starts with the values saved by the last successful check. A SQL
                            // NULL integer column reads as 0 through getInt, and a NULL token
                            // reads as null.
                            JFLog.log( "probabile problema connessione al server" );
                            map_moduli = new HashMap<String, Object>();
                            map_moduli.put( "sip", rs.getInt( "sip" ) );
                            map_moduli.put( "token_sip", rs.getString( "token_sip" ) );
                            map_moduli.put( "spy", rs.getInt( "spy" ) );
                            map_moduli.put( "token_spy", rs.getString( "token_spy" ) );
                            map_moduli.put( "pegasonot", rs.getInt( "pegasonot" ) );
                            map_moduli.put( "token_pegasonot", rs.getString( "token_pegasonot" ) );
                            map_moduli.put( "chat", rs.getInt( "chat" ) );
                            map_moduli.put( "token_chat", rs.getString( "token_chat" ) );
                            map_moduli.put( "fax", rs.getInt( "fax" ) );
                            map_moduli.put( "token_fax", rs.getString( "token_fax" ) );
                            map_moduli.put( "popup", rs.getInt( "popup" ) );
                            map_moduli.put( "token_popup", rs.getString( "token_popup" ) );
                            map_moduli.put( "sessioni", rs.getInt( "sessioni" ) );
                            map_moduli.put( "zimbra", rs.getInt( "zimbra" ) );
                            map_moduli.put( "token_zimbra", rs.getString( "token_zimbra" ) );
                            map_moduli.put( "rec", rs.getInt( "rec" ) );
                            map_moduli.put( "token_rec", rs.getString( "token_rec" ) );
                            map_moduli.put( "op_panel", rs.getInt( "op_panel" ) );
                            map_moduli.put( "token_op_panel", rs.getString( "token_op_panel" ) );
                            map_moduli.put( "crm", rs.getInt( "crm" ) );
                            map_moduli.put( "token_crm", rs.getString( "token_crm" ) );
                            map_moduli.put( "allmod", rs.getInt( "allmod" ) );
                        }
                    }

                    // The result set, statement and connection are closed before any service
                    // starts, whether or not a row was found.
                    rs.close();
                    stm.close();
                    conn.close();
                    // Services start whenever a licence row exists, whether the remote check
                    // succeeded or the stored values were used.
                    if( checklicenza )
                    {
                        ManServer v = null;
                        if( prefs.prefs.getBoolean( "servermanager", true ) )
                        {
                            JFLog.log( "sono in serverstart 0" );
                            v = new ManServer();
                            Thread t2 = new Thread( v );
                            t2.start();
                        }
                        JFLog.log( "sono in serverstart 2" );
                        ServerFile r = new ServerFile( v );
                        Thread t = new Thread( r );
                        t.start();
                        // The mail poller starts only when usernameinviofax is set. It reads from
                        // serverpop3 on portapop3, which defaults to 110, and receives the same
                        // ManServer instance, which may be null.
                        if( !prefs.prefs.get( "usernameinviofax", "" ).equals( "" ) )
                        {
                            JFLog.log( "sono entrato in username " + prefs.prefs.get( "usernameinviofax", "" ) );
                            GetParts getmail = new GetParts( prefs.prefs.get( "serverpop3", "" ), prefs.prefs.getInt( "portapop3", 110 ), prefs.prefs.get( "usernameinviofax", "" ), prefs.prefs.get( "passwordinviofax", "" ), v );
                            Thread tgetmail = new Thread( getmail );
                            tgetmail.start();
                        }
                        JFLog.log( "acc " + prefs.prefs.get( "beevoipcloud", "" ) );
                        JFLog.log( "pass " + ( prefs.prefs.get( "passsbeevoipcloud", "" ).isEmpty() ? "" : "****" ) );
                        // Unlike serverstart, this mode logs in only the local chat account; no
                        // cloud login is made.
                        XmppManager xmppManager1 = new ChatServer( prefs.prefs.get( "beevoip", "beevoip" ), prefs.prefs.get( "passbeevoip", "beevoip" ), "" ).login();
                        xmppManager1.manserv = v;
                    }
                    else
                    {
                        JFLog.log( "Problemi con licenza!" );
                        System.exit( 0 );
                    }
                }
                catch( Exception ed )
                {
                    // Any exception, including an SQLException from updateDB or the queries, is
                    // logged at SEVERE and ends the process with status 0.
                    Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ed );
                    System.exit( 0 );
                }

            }
        }
    }

    /**
     * Asks the server for the latest version and compares it with VersionBlf from the prefs. If
     * they differ and the user agrees, it downloads the main jar and the files listed by
     * check_agg_files, saves the new version and restarts. Otherwise it ends by creating StartBlf
     * with the same settings.
     */
    private static void startClient( SettingBLF settings )
    {
        List<Object> getVersion = new ArrayList<Object>();
        getVersion.add( "get_versione_licenza" );
        getVersion = settings.sendToServer( getVersion );
        // The first element of the reply is the version text, or the word error, which skips the
        // update check entirely. Any other non-numeric text would make Float.valueOf below throw
        // NumberFormatException.
        String lastver = ( String ) getVersion.get( 0 );
        String vercor = prefs.prefs.get( "VersionBlf", "1.0" );
        JFLog.log( "stampo lastver " + lastver + " " + vercor );
        if( !lastver.equals( "error" ) )
        {
            // The versions are compared as floats with a small tolerance. So 2.10 and 2.1 count as
            // equal, while 2.1 against 2.0 differs by 0.1 and triggers the prompt. The difference
            // is taken as an absolute value, so a server version older than the local one also
            // prompts.
            if( Math.abs( Float.valueOf( lastver ) - Float.valueOf( vercor ) ) > 0.00001 )
            {
                int dialogButton = JOptionPane.showConfirmDialog( null, "Nuovo Aggiornamento VISION trovato, aggiornare? ", "AGGIORNAMENTO", JOptionPane.YES_NO_OPTION );
                if( dialogButton == JOptionPane.YES_OPTION )
                {
                    // The main jar is fetched first, into asternotify_2.jar in the working
                    // directory. esito holds its result until a lib file transfer overwrites it.
                    String esito = settings.prelevaFile( prefs.prefs.get( "path_servernot", "//var/lib/asterisk/agi-bin/vision/servernot/" ), "asternotify_2", new File( "asternotify_2.jar" ) );

                    //scarico i file di aggiornamento;
                    List<Object> getAggFiles = new ArrayList<Object>();
                    getAggFiles.add( "check_agg_files" );
                    getAggFiles = settings.sendToServer( getAggFiles );
                    String checkfiles = ( String ) getAggFiles.get( 0 );
                    // Extra files are fetched only when the status in the reply is ok. Index 1
                    // then holds the list of file names, and each file is saved under lib with the
                    // same name.
                    if( checkfiles.equals( "ok" ) )
                    {
                        List<String> listfile = ( List<String> ) getAggFiles.get( 1 );
                        for( int i = 0; i < listfile.size(); i++ )
                        {
                            esito = settings.prelevaFile( prefs.prefs.get( "path_servernot", "//var/lib/asterisk/agi-bin/vision/servernot/" ) + "lib/", listfile.get( i ), new File( "lib/" + listfile.get( i ) ) );
                            JFLog.log( "ho trasferito " + listfile.get( i ) + " esito" + esito );
                            // The first failed transfer stops the loop. Its error text stays in
                            // esito, which makes the ok test below fail, so the update is reported
                            // as not done.
                            if( esito.startsWith( "error" ) )
                            {
                                break;
                            }

                        }
                    }
                    // Success means the last transfer returned exactly ok. That is the last lib
                    // file when any were fetched, and the main jar otherwise.
                    if( esito.equals( "ok" ) )
                    {
                        // The new version is stored both in prefs and on settings before
                        // SavePrefs, so the next start does not prompt again for the same server
                        // version. A SavePrefs failure is only logged, and the restart still goes
                        // ahead.
                        prefs.prefs.put( "VersionBlf", lastver );
                        settings.VersionBlf = lastver;
                        try
                        {
                            settings.SavePrefs();
                        }
                        catch( ParserConfigurationException ex )
                        {
                            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
                        }
                        catch( TransformerException ex )
                        {
                            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
                        }
                        catch( InvalidKeyException ex )
                        {
                            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
                        }
                        catch( NoSuchAlgorithmException ex )
                        {
                            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
                        }
                        catch( NoSuchPaddingException ex )
                        {
                            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
                        }
                        catch( IOException ex )
                        {
                            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
                        }
                        JOptionPane.showMessageDialog( null, "Aggiornamento VISION avvenuto con successo, OK per riavviare!" );
                        // The restart launches a new JVM on asternotify_2.jar, looked up in the
                        // current working directory, and then this process exits. A failure to
                        // launch is ignored, so the process exits in either case.
                        String[] run =
                        {
                            "java", "-jar", "asternotify_2.jar"
                        };
                        try
                        {
                            Runtime.getRuntime().exec( run );
                        }
                        catch( Exception e )
                        {
                        }
                        System.exit( 0 );
                    }
                    else
                    {
                        JOptionPane.showMessageDialog( null, "Aggiornamento VISION non riuscito!", "AGGIORNAMENTO", JOptionPane.ERROR_MESSAGE );
                    }
                }
            }
        }
        // Reached when the server replied error, the versions match, the user declined, or the
        // update failed.
        new StartBlf( settings );
    }

    private static boolean checkServer( SettingBLF settings ) throws UnknownHostException
    {
        System.out.println( "stampo ipast " + settings.ipasterisk );
        boolean check = false;
        while( !check && ( settings.ipasterisk.equals( "" ) || settings.ipasterisk.equals( "127.0.0.1" ) ) )
        {
            while( !check )
            {
                String ipasterisk = JOptionPane.showInputDialog( null, "Inserisci ip del server Asterisk:" );
                if( ipasterisk == null )
                {
                    System.exit( 0 );
                }
                else
                {
                    settings.nameasterisk = ipasterisk;
                    settings.setNameToIp();
                }
                check = checkIp( settings );
            }

        }
        return check;
    }

    /**
     * Sends a one-element request, checkip, through settings and takes element 0 of the reply as
     * the answer. A reply whose first element is not a Boolean, such as an error string, counts as
     * false.
     */
    protected static boolean checkIp( SettingBLF settings )
    {
        List<Object> getCheck = new ArrayList<Object>();
        getCheck.add( "checkip" );
        getCheck = settings.sendToServer( getCheck );
        boolean check;
        try
        {
            check = ( Boolean ) getCheck.get( 0 );
        }
        catch( ClassCastException ex )
        {
            check = false;
        }
        JFLog.log( "sto per tornare check " + check );
        return check;
    }

    /**
     * Loads an image from a class resource, or from a remote logo when the path starts with "http".
     * Returns null when the image cannot be located.
     */
    public static Image createImage( String path, String description )
    {
        URL imageURL = null;
        // A path starting with http is treated as a remote base. getLogoName supplies a name, and
        // path becomes the path plus that name plus the letters png, with no separator added here.
        // A null name leaves imageURL null.
        if( path.startsWith( "http" ) )
        {
            String image_png = JavaGetUrl.getLogoName( path );
            System.out.println( "logo trovato: " + image_png );
            try
            {
                if( image_png != null )
                {
                    path = path + image_png + "png";
                    imageURL = new URL( path );
                }
                else
                {
                    imageURL = null;
                }
            }
            catch( MalformedURLException ex )
            {
                JFLog.log( "createImage " + ex.toString() );
            }
        }
        else
        {
            // Any other path is a class-path resource looked up relative to TrayPop, as described
            // for the icon fields.
            imageURL = TrayPop.class.getResource( path );
        }
        // With no URL, the method returns null, so callers such as the static image fields get
        // null.
        if( imageURL == null )
        {
            try
            {
                imageURL = new URL( "/com/talrolia/notifier/images/beevision_55.png" );
            }
            catch( MalformedURLException ex )
            {
                JFLog.log( "createImage " + ex.toString() );
            }
            return null;
        }
        else
        {
            // ImageIcon waits for the image to finish loading before returning, so class
            // initialization blocks on each image, including a remote one.
            return new ImageIcon( imageURL, description ).getImage();
        }
    }

    /**
     * Sends a licence request to the licence server and returns its reply list. The request is a
     * serialized list of op, the licence code, the value of SerialNumber.getSerialNumber() and any
     * extra dati, in that order. On any exception, the text error: plus the exception is appended
     * to the list, which is then returned. If the socket could not be opened, that text is element
     * 0; if the failure came after the request items were added, op is still first.
     */
    static List<Object> checkLicenza( String licenza, String op, Object... dati ) throws IOException
    {

        String esito = "error: ";
        List<Object> sendlic = new ArrayList<Object>();
        Socket socket = null;
        try
        {
            // Host and port come from host_licenze and porta_licenze, with 4441 as the default
            // port. A refused connection throws IOException into the first catch.
            socket = new Socket( prefs.prefs.get( "host_licenze", "licenses.example" ), prefs.prefs.getInt( "porta_licenze", 4441 ) );
            JFLog.log( "stampo op " + op );
            JFLog.log( "stampo licenza " + licenza );
            String serial = SerialNumber.getSerialNumber();
            JFLog.log( "stampo serial " + serial );
            sendlic.add( op );
            sendlic.add( licenza );
            sendlic.add( serial );
            for( Object dato : dati )
            {
                sendlic.add( dato );
            }
            // The output stream is created and the request written before the ObjectInputStream is
            // opened. The input constructor blocks until it reads the peer's stream header, so if
            // both ends opened their input first, both would wait forever.
            ObjectOutputStream oos = new ObjectOutputStream( socket.getOutputStream() );
            oos.writeObject( sendlic );
            ObjectInputStream ois = new ObjectInputStream( socket.getInputStream() );
            // The reply replaces the request list entirely. A reply that is not a List fails the
            // cast with ClassCastException, which the general catch handles.
            sendlic = ( List<Object> ) ois.readObject();
            socket.close();
        }
        catch( IOException ex )
        {
            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
            esito = "error: " + ex.toString();
            sendlic.add( esito );
            if( socket != null )
            {
                // Closing the socket here can itself throw IOException, which leaves the method
                // through its throws clause.
                socket.close();
            }
        }
        catch( ClassNotFoundException ex )
        {
            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
            esito = "error: " + ex.toString();
            sendlic.add( esito );
            if( socket != null )
            {
                socket.close();
            }
        }
        catch( Exception ex )
        {
            Logger.getLogger( setup.class.getName() ).log( Level.SEVERE, null, ex );
            esito = "error: " + ex.toString();
            sendlic.add( esito );
            if( socket != null )
            {
                socket.close();
            }
        }
        return sendlic;
    }

    /**
     * Adds any missing columns to the vision.userchat, vision.moduli and vision.licenze tables.
     * Exits the process afterwards when init is true.
     */
    public static void updateDB( boolean init ) throws SQLException
    {
        java.sql.Connection connection = null;
        // Connects to the local MySQL server on port 3306 with the userMysql and passwordMysql
        // prefs. zeroDateTimeBehavior=convertToNull makes the driver return null for zero dates
        // instead of throwing.
        connection = DriverManager.getConnection( "jdbc:mysql://127.0.0.1:3306/mysql?zeroDateTimeBehavior=convertToNull", prefs.prefs.get( "userMysql", "root" ), prefs.prefs.get( "passwordMysql", "passw0rd" ) );
        java.sql.Statement st = connection.createStatement();
        // SHOW columns returns one row per existing column, with its name in the Field column.
        // Every name found is removed from map_sql, so what remains is exactly the set of columns
        // the table lacks.
        ResultSet rs = st.executeQuery( "SHOW columns FROM vision.userchat " );
        HashMap<String, String> map_sql = new HashMap<String, String>();
        List<String> list_column = new ArrayList<String>();
        list_column.add( "layoutblf" );
        // Each entry maps a column name to the definition used in ALTER TABLE ADD. The key must
        // match the name at the start of its definition, or the removal check cannot see that the
        // column already exists.
        map_sql.put( "iduser", "iduser VARCHAR( 250 )" );
        map_sql.put( "layoutblf", "layoutblf VARCHAR( 250 )" );
        map_sql.put( "ipasterisk", "ipasterisk VARCHAR( 20 )" );
        map_sql.put( "portasterisk", "portasterisk INT( 10 )" );
        map_sql.put( "usermanager", "usermanager VARCHAR( 80 )" );
        map_sql.put( "passmanager", "passmanager VARCHAR( 80 )" );
        map_sql.put( "context", "context VARCHAR( 80 )" );
        map_sql.put( "prefix", "prefix VARCHAR( 5 )" );
        map_sql.put( "prefixfax", "prefixfax VARCHAR( 5 )" );
        map_sql.put( "tentfax", "tentfax INT( 1 )" );
        map_sql.put( "voicemail", "voicemail VARCHAR( 30 )" );
        map_sql.put( "pickup", "pickup TINYINT( 1 )" );
        map_sql.put( "accountcode", "accountcode VARCHAR( 80 )" );
        map_sql.put( "checktypephone", "checktypephone TINYINT ( 1 )" );
        map_sql.put( "gestionevision", "gestionevision TINYINT ( 1 )" );
        map_sql.put( "numcolonne", "numcolonne INT ( 2 )" );
        map_sql.put( "popchiamata", "popchiamata TINYINT ( 1 )" );
        map_sql.put( "popmail", "popmail TINYINT ( 1 )" );
        map_sql.put( "notaudiomail", "notaudiomail TINYINT ( 1 )" );
        map_sql.put( "videocampanello", "videocampanello TINYINT ( 1 )" );
        map_sql.put( "apriporta", "apriporta VARCHAR( 20 )" );
        map_sql.put( "confparkpub", "confparkpub TINYINT ( 1 )" );
        map_sql.put( "ordpanorg", "ordpanorg TINYINT ( 1 )" );
        map_sql.put( "chatacapo", "chatacapo TINYINT ( 1 )" );
        map_sql.put( "moncode", "moncode TINYINT ( 1 )" );
        map_sql.put( "opunico", "opunico TINYINT ( 1 )" );
        map_sql.put( "lineeop", "lineeop INT ( 2 )" );
        map_sql.put( "campiblf", "campiblf INT ( 3 )" );
        map_sql.put( "posblf", "posblf VARCHAR( 10 )" );
        map_sql.put( "linguaggio", "linguaggio VARCHAR( 100 )" );
        map_sql.put( "prefint", "prefint VARCHAR( 10 )" );
        map_sql.put( "recmail", "recmail TINYINT ( 1 )" );
        map_sql.put( "lista_account", "lista_account TEXT" );
        map_sql.put( "ColorRGB", "ColorRGB  VARCHAR( 12 )" );
        map_sql.put( "faxheader", "faxheader  VARCHAR( 250 )" );
        map_sql.put( "pref_fax_header", "pref_fax_header TEXT" );
        map_sql.put( "idgoogle", "idgoogle  VARCHAR( 250 )" );
        map_sql.put( "token_google", "token_google  VARCHAR( 250 )" );
        map_sql.put( "crm_conn", "crm_conn  VARCHAR( 250 )" );
        map_sql.put( "auto_crm", "auto_crm  TINYINT ( 1 )" );
        map_sql.put( "blfs", "blfs  TEXT" );
        map_sql.put( "user", "user VARCHAR( 40 )" );
        map_sql.put( "id_note", "id_note VARCHAR( 250 )" );
        while( rs.next() )
        {
            JFLog.log( rs.getString( "Field" ) );
            if( map_sql.containsKey( rs.getString( "Field" ) ) )
            {
                JFLog.log( "Rimuovo " + rs.getString( "Field" ) );
                map_sql.remove( rs.getString( "Field" ) );
            }
        }
        // Missing columns are added one at a time, each placed directly after iduser. HashMap
        // order is not defined, so neither is the final order among new columns; adding A and then
        // B leaves iduser, B, A. An SQLException from any ALTER stops the method, and later
        // columns are not added.
        List<String> list = new ArrayList<String>( map_sql.values() );
        for( int i = 0; i < list.size(); i++ )
        {
            JFLog.log( "Aggiungo " + list.get( i ) );
            st.executeUpdate( "ALTER TABLE vision.userchat  ADD " + list.get( i ) + " after iduser" );
        }

        // Executing a new query on st closes the previous ResultSet under JDBC rules. The same
        // find-missing-then-add steps then repeat for vision.moduli, with id_moduli as the anchor
        // column.
        rs = st.executeQuery( "SHOW columns FROM vision.moduli" );
        map_sql.clear();
        list.clear();
        map_sql.put( "id_moduli", "id_moduli INT ( 4 )" );
        map_sql.put( "id_user", "id_user VARCHAR( 250 )" );
        map_sql.put( "sip", "sip TINYINT( 1 )" );
        map_sql.put( "rfeed", "rfeed TINYINT( 1 )" );
        map_sql.put( "spy", "spy TINYINT( 1 )" );
        map_sql.put( "pegasonot", "pegasonot TINYINT( 1 )" );
        map_sql.put( "chat", "chat TINYINT( 1 )" );
        map_sql.put( "fax", "fax TINYINT( 1 )" );
        map_sql.put( "popup", "popup TINYINT( 1 )" );
        map_sql.put( "zimbra", "zimbra TINYINT( 1 )" );
        map_sql.put( "op_panel", "op_panel TINYINT( 1 )" );
        map_sql.put( "rec", "rec TINYINT( 1 )" );
        map_sql.put( "crm", "crm TINYINT( 1 )" );
        while( rs.next() )
        {
            JFLog.log( rs.getString( "Field" ) );
            if( map_sql.containsKey( rs.getString( "Field" ) ) )
            {
                JFLog.log( "Rimuovo " + rs.getString( "Field" ) );
                map_sql.remove( rs.getString( "Field" ) );
            }
        }
        list = new ArrayList<String>( map_sql.values() );
        for( int i = 0; i < list.size(); i++ )
        {
            JFLog.log( "Aggiungo " + list.get( i ) );
            st.executeUpdate( "ALTER TABLE vision.moduli  ADD " + list.get( i ) + " after id_moduli" );
        }

        // The third pass covers vision.licenze, anchored after id_licenza. These are the columns
        // serverstart2 reads and updates, which is why it calls this method first.
        rs = st.executeQuery( "SHOW columns FROM vision.licenze" );
        map_sql.clear();
        list.clear();
        map_sql.put( "id_licenza", "id_licenza VARCHAR( 250 )" );
        map_sql.put( "sessioni", "sessioni INT( 4 )" );
        map_sql.put( "sip", "sip INT( 4 )" );
        map_sql.put( "token_sip", "token_sip VARCHAR( 40 )" );
        map_sql.put( "spy", "spy INT( 4 )" );
        map_sql.put( "token_spy", "token_spy VARCHAR( 40 )" );
        map_sql.put( "rfeed", "rfeed INT( 4 )" );
        map_sql.put( "token_rfeed", "token_rfeed VARCHAR( 40 )" );
        map_sql.put( "pegasonot", "pegasonot INT( 4 )" );
        map_sql.put( "token_pegasonot", "token_pegasonot VARCHAR( 40 )" );
        map_sql.put( "chat", "chat INT( 4 )" );
        map_sql.put( "token_chat", "token_chat VARCHAR( 40 )" );
        map_sql.put( "fax", "fax INT( 4 )" );
        map_sql.put( "token_fax", "token_fax VARCHAR( 40 )" );
        map_sql.put( "popup", "popup INT( 4 )" );
        map_sql.put( "token_popup", "token_popup VARCHAR( 40 )" );
        map_sql.put( "rec", "rec INT( 4 )" );
        map_sql.put( "token_rec", "token_rec VARCHAR( 40 )" );
        map_sql.put( "zimbra", "zimbra INT( 4 )" );
        map_sql.put( "token_zimbra", "token_zimbra VARCHAR( 40 )" );
        map_sql.put( "op_panel", "op_panel INT( 4 )" );
        map_sql.put( "token_op_panel", "token_op_panel VARCHAR( 40 )" );
        map_sql.put( "crm", "crm INT( 4 )" );
        map_sql.put( "token_crm", "token_crm VARCHAR( 40 )" );
        map_sql.put( "allmod", "allmod TINYINT( 1 )" );
        while( rs.next() )
        {
            JFLog.log( rs.getString( "Field" ) );
            if( map_sql.containsKey( rs.getString( "Field" ) ) )
            {
                JFLog.log( "Rimuovo " + rs.getString( "Field" ) );
                map_sql.remove( rs.getString( "Field" ) );
            }
        }
        list = new ArrayList<String>( map_sql.values() );
        for( int i = 0; i < list.size(); i++ )
        {
            JFLog.log( "Aggiungo " + list.get( i ) );
            st.executeUpdate( "ALTER TABLE vision.licenze  ADD " + list.get( i ) + " after id_licenza" );
        }
        st.close();

        // init is true for the updatedb argument, which ends the process here, and false for
        // serverstart2, which continues with its licence check.
        if( init )
        {
            System.exit( 0 );
        }
    }
}
