/*
 * Serves one client socket per instance on its own thread: run reads a single serialized List
 * whose first element names a command, carries it out against the PBX and application MySQL
 * databases, the file system, the Asterisk manager or the fax and chat registries, and writes a
 * serialized List back on the same socket. A connection whose bytes are not a Java serialization
 * stream is handled as a card reader instead: its raw bytes give a card code and a MAC, which
 * enable the reader for the card's user, log that user in over XMPP and start a countdown. State
 * shared across connections lives in the ServerFile maps: logged-in client sockets, fax attempts
 * and queued fax files per reference, countdowns per MAC and XMPP sessions per user. Some commands
 * therefore only work after others have filled those maps, such as sendFax before StartSendFax, or
 * a reader swipe before timeout and logout_xmpp. Replies are written before the input stream is
 * closed, because closing it also closes the socket.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.DBFeedx;
import com.talrolia.moduli.FaxAttempt;
import com.talrolia.moduli.PegasoRub;
import com.talrolia.moduli.TimeoutFeedx;
import com.talrolia.notifier.ActionPhone.PhoneAction;
import com.talrolia.threads.DialThreadLocal;
import com.talrolia.xmpp.XmppManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.imageio.ImageIO;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.SetVarAction;

class ConnectionHandler implements Runnable {

    /**
     * Connection served by this handler; every reply, raw file transfer and close in run goes
     * through it, and some commands keep it open by storing it in a shared map.
     */
    private final Socket socket;
    InputStream is=null;
    int bufferSize = 0;
    FileOutputStream fos = null;
    BufferedOutputStream bos = null ;
    /**
     * Shared registry of maps (user sockets, fax attempts, fax files, countdowns, XMPP sessions)
     * through which one connection's command acts on state left by another connection.
     */
    ServerFile serverfile;
    
    PreferenceSettings settings = new PreferenceSettings();

    List<String> speer;

    /**
     * Starts a thread on this handler at once, so constructing it is all a caller does to serve
     * the socket. Both fields are assigned before start, and Thread.start makes those writes
     * visible to run, so the assignments must stay above it.
     */
    public ConnectionHandler(Socket socket, ServerFile serverfile) {
        this.socket = socket;
        this.serverfile = serverfile;

        Thread t = new Thread(this);
        t.start();
        JFLog.log("\nInstauro la connessione\n");
    }

    /**
     * Handles exactly one incoming message per connection. IOException, ClassNotFoundException and
     * InterruptedException (from the waitFor calls) escaping the object path are logged at the
     * end; other runtime exceptions, such as a ClassCastException while unpacking arguments, end
     * the thread.
     */
    public void run() {
        JFLog.log("connessione in ingresso: ");

        InputStream inputStream = null;
        ObjectInputStream inputStreamObj = null;
        
        try {
            // The constructor reads the serialization stream header; when the peer is not a Java
            // client it throws StreamCorruptedException, which sends control to the card-reader
            // branch at the end of run.
            inputStreamObj = new ObjectInputStream(socket.getInputStream());
            // solo le classi dei messaggi dei client: liste, mappe, stringhe, numeri, array di byte e File
            inputStreamObj.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.io.File;!*"));

            // The message is a List whose element 0 is the command and whose later elements are
            // positional arguments. The blocks below are independent ifs, each comparing element 0
            // with a different name, so only the matching block acts. A class outside the filter's
            // allowed set makes readObject throw InvalidClassException, an IOException logged at
            // the end.
            List<Object> msgs = (List<Object>) inputStreamObj.readObject();

            if (msgs != null) {
                JFLog.log("msg " + msgs.get(0));
                
                // Stops the countdown the reader branch filed under this MAC; the entry stays in
                // mapTimeout until the next swipe from the same reader replaces it. There is no
                // reply.
                if (msgs.get(0).equals("timeout") ) {
                    String mac_address = (String) msgs.get(1);
                    
                    TimeoutFeedx timeout = (TimeoutFeedx) serverfile.mapTimeout.get(mac_address);

                    timeout.stop();
                    
                    // Closing the object stream closes the socket's input stream, and
                    // java.net.Socket closes the whole socket with it, so this also ends the
                    // connection.
                    inputStreamObj.close();


                }
                
                // Drops the XMPP session that the reader branch opened for this user through
                // userLoginXmpp and filed in mapuserxmpp.
                if (msgs.get(0).equals("logout_xmpp") ) {
                    String utente = (String) msgs.get(1);
                    JFLog.log("logout xmpp "+ utente);
                    XmppManager xmppMan =  (XmppManager) serverfile.mapuserxmpp.get(utente);
                    
                    xmppMan.getconnection().disconnect();
                    
                    // esco 
                    inputStreamObj.close();
                    socket.close();
                }
                if (msgs.get(0).equals("del_utente_feed") ) {
                    // Backslashes are doubled before quotes are escaped, so the backslashes added
                    // for quotes are not doubled a second time; for example a'b becomes a\'b
                    // inside the SQL literal.
                    String utente = ((String) msgs.get(1)).replace("\\", "\\\\").replace("'", "\\'");
                    
                    DBAsterisk dbast = new DBAsterisk();
                    
                    // guardo se l'utente ha chiamate nel dettaglio
                    String sqlutente = "select calldate,src,dst,duration,billsec,userfield,accountcode,disposition,linkedid from asteriskcdrdb.cdr where( (userfield = '" + utente + "') )";
                    // Deletion is refused while any call detail record still has this user in
                    // userfield; only whether a first row exists matters.
                    List<Object> rscon = dbast.query(sqlutente);
                    // DBAsterisk.query hands back the result set at index 0, its connection at
                    // index 1 and its statement at index 2; the caller closes the last two itself.
                    ResultSet rs = (ResultSet) rscon.get(0);

                    try {
                        if (rs.next()) {
                            String esito = "error: Non è possibile eliminare, l'utente ha il dettaglio chiamate collegato";
                            // The refusal text starts with "error:", the same prefix the other
                            // branches use for failures.
                            List<Object> sendToClient = new ArrayList<>();
                            sendToClient.add(esito);
                            sendListToClient(sendToClient);
                            // chiudo la connessione e lo statement
                            Connection conn = (Connection) rscon.get(1);
                            Statement stm = (Statement) rscon.get(2);
                            conn.close();
                            stm.close();
                        } else {
                            //SE NON CE ELIMINO L UTENTE
                            String sqldel = "DELETE FROM readerx.utente where(utente = '" + utente + "')";
                            // The reply carries the status string returned by DBAsterisk.delete.
                            String esito = dbast.delete(sqldel);
                            List<Object> sendToClient = new ArrayList<>();
                            sendToClient.add(esito);
                            sendListToClient(sendToClient);
                        }

                    } catch (SQLException ex) {
                        Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    inputStreamObj.close();
                    socket.close();
                }
                // Deletes a card code only when no user row is joined to that card; otherwise the
                // reply is "No" followed by the login of the user holding the card.
                if (msgs.get(0).equals("del_card_feed") ) {
                    String Codice = (String) msgs.get(1);
                    
                    DBAsterisk dbast = new DBAsterisk();
                    
                    // guardo se la scheda e' associata a un utente
                    String sqlutente = "select * from readerx.utente,readerx.card where (card.codice = '" + Codice + "' and utente.id_card=card.id_card)";
                    List<Object> rscon = dbast.query(sqlutente);
                    ResultSet rs = (ResultSet) rscon.get(0);

                    try {
                        if (rs.next()) {
                            String esito = "No";
                            List<Object> sendToClient = new ArrayList<>();
                            sendToClient.add(esito);
                            sendToClient.add(rs.getString("utente"));
                            sendListToClient(sendToClient);
                            // chiudo la connessione e lo statement
                            Connection conn = (Connection) rscon.get(1);
                            Statement stm = (Statement) rscon.get(2);
                            conn.close();
                            stm.close();
                        } else {
                            //SE NON CE ELIMINO IL CODICE DELLA SCHEDA 
                            String sqldel = "DELETE FROM readerx.card where(codice = '" + Codice + "')";
                            String esito = dbast.delete(sqldel);
                            List<Object> sendToClient = new ArrayList<>();
                            sendToClient.add(esito);
                            sendListToClient(sendToClient);
                        }

                    } catch (SQLException ex) {
                        Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    inputStreamObj.close();
                    socket.close();
                }
                // Arguments are start date, end date and user; BETWEEN includes both ends, and
                // each row is a String[9] in the column order of the select.
                if (msgs.get(0).equals("get_rep_utente_feed") ) {
                    String data_da = (String) msgs.get(1);
                    String data_a = (String) msgs.get(2);
                    String utente = (String) msgs.get(3);
                    
                    
                    List<Object> toClient = new ArrayList<>();

                    DBAsterisk dbast = new DBAsterisk();
                    String sqlutente = "select calldate,src,dst,duration,billsec,userfield,accountcode,disposition,linkedid from asteriskcdrdb.cdr where( (userfield = '" + utente + "') and calldate between '" + data_da + "' and '" + data_a + "')";
                    List<Object> rscon = dbast.query(sqlutente);
                    ResultSet rs = (ResultSet) rscon.get(0);

                    String esito = null;
                    List ll = new LinkedList<>();
                    try {
                        while (rs.next()) {
                            String riga[] = new String[9];
                            riga[0] = rs.getString("calldate");
                            riga[1] = rs.getString("src");
                            riga[2] = rs.getString("dst");
                            riga[3] = rs.getString("duration");
                            riga[4] = rs.getString("billsec");
                            riga[5] = rs.getString("userfield");
                            riga[6] = rs.getString("accountcode");
                            riga[7] = rs.getString("disposition");
                            riga[8] = rs.getString("linkedid");
                            ll.add(riga);
                        }
                        esito = "ok";
                    } catch (SQLException ex) {
                        esito = "error: " + esito;
                    }
                    // chiudo la connessione e lo statement
                    Connection conn = (Connection) rscon.get(1);
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    Statement stm = (Statement) rscon.get(2);
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }

                    // Reply shape [status, rows], the same as the other report branches.
                    toClient.add(esito);
                    toClient.add(ll);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Same report as get_rep_utente_feed without the user filter: every call whose
                // calldate falls within the range.
                if (msgs.get(0).equals("get_cdr_feed") ) {
                    String data_da = (String) msgs.get(1);
                    String data_a = (String) msgs.get(2);
                    
                    List<Object> toClient = new ArrayList<>();

                    DBAsterisk dbast = new DBAsterisk();
                    String sqlutente = "select calldate,src,dst,duration,billsec,userfield,accountcode,disposition,linkedid from asteriskcdrdb.cdr where(calldate between '" + data_da + "' and '" + data_a + "')";
                    List<Object> rscon = dbast.query(sqlutente);
                    ResultSet rs = (ResultSet) rscon.get(0);

                    String esito = null;
                    List ll = new LinkedList<>();
                    try {
                        while (rs.next()) {
                            String riga[] = new String[9];
                            riga[0] = rs.getString("calldate");
                            riga[1] = rs.getString("src");
                            riga[2] = rs.getString("dst");
                            riga[3] = rs.getString("duration");
                            riga[4] = rs.getString("billsec");
                            riga[5] = rs.getString("userfield");
                            riga[6] = rs.getString("accountcode");
                            riga[7] = rs.getString("disposition");
                            riga[8] = rs.getString("linkedid");
                            ll.add(riga);
                        }
                        esito = "ok";
                    } catch (SQLException ex) {
                        esito = "error: " + esito;
                    }
                    // chiudo la connessione e lo statement
                    Connection conn = (Connection) rscon.get(1);
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    Statement stm = (Statement) rscon.get(2);
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }

                    toClient.add(esito);
                    toClient.add(ll);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Elements 1 to 15 fill the utente columns in the same order as the INSERT column
                // list; any element of the wrong type throws ClassCastException here, before the
                // database is touched.
                if (msgs.get(0).equals("ins_utente_feed") ) {
                    String Nome = (String) msgs.get(1);
                    String Cognome = (String) msgs.get(2);
                    String Utente = (String) msgs.get(3);
                    // These are unboxing casts: element 4 must arrive as an Integer and element 6
                    // as a Boolean, or the cast throws.
                    int secondi_assegnati = (int) msgs.get(4);
                    int timeout = (int) msgs.get(5);
                    boolean reg_interni = (boolean) msgs.get(6);
                    boolean reg_nazionali = (boolean) msgs.get(7);
                    boolean reg_internazionali = (boolean) msgs.get(8);
                    boolean reg_mobile = (boolean) msgs.get(9);
                    boolean reg_emergenze = (boolean) msgs.get(10);
                    boolean reg_speciali = (boolean) msgs.get(11);
                    String reg_altro = (String) msgs.get(12);
                    boolean reg_tutto = (boolean) msgs.get(13);
                    int id_scheda = (int) msgs.get(14);
                    boolean disabilitato = (boolean) msgs.get(15);
                    
                    DBAsterisk dbast = new DBAsterisk();

                    // guardo se l'utente e' gia inserito
                    String sqlutente = "select utente from readerx.utente  where ( utente = '" + Utente + "')";
                    // Insert-or-update by hand: an existing row with this login is updated in
                    // place, otherwise a new row is inserted.
                    List<Object> rscon = dbast.query(sqlutente);
                    ResultSet rs = (ResultSet) rscon.get(0);

                    try {
                        if (rs.next()) {
                            String esito = null;
                            if (rs.getString("utente").equals(Utente)) {
                                // 1 scheda libera
                                if(disabilitato){
                                    // A disabled user is moved onto card id 1, which the card
                                    // listings skip with id_card > 1, so the card the user held is
                                    // no longer referenced and shows up in get_schede_free.
                                    id_scheda = 1;
                                }
                                
                                    // Booleans concatenate as true and false, which MySQL reads as
                                    // 1 and 0; numbers go in unquoted and text inside single
                                    // quotes.
                                    String sqlup = "update readerx.utente set "
                                            + "nome = '" + Nome + "', "
                                            + "cognome = '" + Cognome + "', "
                                            + "utente = '" + Utente + "', "
                                            + " secondi_assegnati = " + secondi_assegnati + ", "
                                            + "timeout = " + timeout + ", "
                                            + "reg_interni =" + reg_interni + ", "
                                            + "reg_nazionali = " + reg_nazionali + ", "
                                            + "reg_internazionali = " + reg_internazionali + ", "
                                            + "reg_mobile = " + reg_mobile + ", "
                                            + "reg_emergenze =" + reg_emergenze + ", "
                                            + "reg_speciali =" + reg_speciali + ", "
                                            + "reg_altro ='" + reg_altro + "', "
                                            + "reg_tutto = " + reg_tutto + ", "
                                            + "id_card = " + id_scheda + ", "
                                            + "disabilitato = " + disabilitato
                                            + "  "
                                            + " WHERE utente = '" + Utente + "'";


                                    esito = dbast.update(sqlup);

                            } else {
                                // ERROR SE TROVO GIA LA SCHEDA ASSOCIATA A UN UTENTE
                                esito = "error: Scheda già associata a utente " + rs.getString("utente");
                            }

                            List<Object> sendToClient = new ArrayList<>();
                            sendToClient.add(esito);
                            sendListToClient(sendToClient);
                            // chiudo la connessione e lo statement
                            Connection conn = (Connection) rscon.get(1);
                            Statement stm = (Statement) rscon.get(2);
                            conn.close();
                            stm.close();
                        } else {
                            // The same disabled-user rule as the update path applies to a brand
                            // new row.
                            if(disabilitato){
                               id_scheda = 1; 
                            }
                            //SE NON CE INSERISCO L UTENTE
                            String sql = "INSERT INTO readerx.utente (nome,cognome,utente,secondi_assegnati,timeout,reg_interni,reg_nazionali,reg_internazionali,reg_mobile,reg_emergenze,reg_speciali,reg_altro,reg_tutto,id_card,disabilitato) VALUES "
                                    + "('" + Nome + "', '" + Cognome + "', '" + Utente + "', " + secondi_assegnati + ", "
                                    + "" + timeout + ", " + reg_interni + ", " + reg_nazionali + ", " + reg_internazionali + ", "
                                    + "" + reg_mobile + ", " + reg_emergenze + ", " + reg_speciali + ", '" + reg_altro + "', "
                                    + "" + reg_tutto + ", " + id_scheda +", "+ disabilitato+")";
                            String esito = dbast.insert(sql);
                            List<Object> sendToClient = new ArrayList<>();
                            sendToClient.add(esito);
                            sendListToClient(sendToClient);
                        }

                    } catch (SQLException ex) {
                        Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    inputStreamObj.close();
                    socket.close();
                }
                // Adds a card code once; a code already present yields a warning text instead of a
                // second row.
                if (msgs.get(0).equals("ins_scheda_feed") ) {
                    
                    List<Object> sendToClient = new ArrayList<>();
                    String esito = null;
                    String codice = (String) msgs.get(1);
                    
                    
                    DBAsterisk dbast = new DBAsterisk();

                    
                    // guardo se il codice e' gia inserito
                    List<Object> rscon = dbast.query("SELECT * FROM readerx.card WHERE (codice='" + codice + "')");
                    ResultSet rs = (ResultSet) rscon.get(0);

                    try {
                        if (rs.next()) {
                            // trovato il dato lo segnalo
                            esito = "Attenzione: record già inserito";
                            // chiudo la connessione e lo statement
                            Connection conn = (Connection) rscon.get(1);
                            conn.close();
                            Statement stm = (Statement) rscon.get(2);
                            stm.close();
                        } else {
                            //SE NON C'E' INSERISCO LA SCHEDA
                            String sql = "INSERT INTO readerx.card (codice) VALUES ('" + codice + "')";
                            esito = dbast.insert(sql);
                        }

                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }

                    sendToClient.add(esito);
                    sendListToClient(sendToClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Registers a reader by IP, MAC and extension; the MAC is the key the reader
                // branch later uses to enable the row.
                if (msgs.get(0).equals("ins_reader_feed") ) {
                    String ip_reader = (String) msgs.get(1);
                    String mac_reader = (String) msgs.get(2);
                    String interno = (String) msgs.get(3);
                    
                    // INSERISCO IL READER NEL DB
                    DBAsterisk dbast = new DBAsterisk();
                    String sql = "INSERT INTO readerx.reader (ip_address,mac_address,interno) VALUES ('" + ip_reader + "', '" + mac_reader + "', '" + interno + "')";
                    String esito = dbast.insert(sql);
                    List<Object> sendToClient = new ArrayList<>();
                    sendToClient.add(esito);
                    sendListToClient(sendToClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Substring search on card codes that skips card id 1; the left join keeps cards
                // without a user, whose login, name and surname come back null. Rows are String[5]
                // ordered by login.
                if (msgs.get(0).equals("get_schede_feed") ) {
                    String esito = "";
                    String codice = (String) msgs.get(1);
                    
                    
                    List<Object> toClient = new ArrayList<>();
                    List ll = new LinkedList<>();

                    DBAsterisk dbast = new DBAsterisk();
                    List<Object> rscon = dbast.query("SELECT * FROM readerx.card left join readerx.utente on card.id_card=utente.id_card WHERE (card.codice LIKE '%" + codice + "%') AND card.id_card > 1 ORDER BY utente");
                    ResultSet rs = (ResultSet) rscon.get(0);
                    try {
                        while (rs.next()) {
                            String riga[] = new String[5];
                            riga[0] = rs.getString("id_card");
                            riga[1] = rs.getString("codice");
                            riga[2] = rs.getString("utente");
                            riga[3] = rs.getString("nome");
                            riga[4] = rs.getString("cognome");
                            ll.add(riga);
                        }
                        esito = "ok";
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    // chiudo la connessione e lo statement
                    Connection conn = (Connection) rscon.get(1);
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    Statement stm = (Statement) rscon.get(2);
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    toClient.add(esito);
                    toClient.add(ll);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Maps each free card code to its id: cards that no user row references, again
                // skipping id 1. A repeated code keeps the id of the last row read.
                if (msgs.get(0).equals("get_schede_free") ) {
                    String esito = "";

                    
                    List<Object> toClient = new ArrayList<>();
                    HashMap<String,Integer> mapcodici = new HashMap<>();
                    
                    DBAsterisk dbast = new DBAsterisk();
                    List<Object> rscon = dbast.query("SELECT card.codice,card.id_card FROM readerx.card WHERE card.id_card NOT IN (SELECT utente.id_card FROM readerx.utente) AND card.id_card > 1");
                    ResultSet rs = (ResultSet) rscon.get(0);
                    try {
                        while (rs.next()) {
                            mapcodici.put(rs.getString("codice"),rs.getInt("id_card"));
                        }
                        esito = "ok";
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    // chiudo la connessione e lo statement
                    Connection conn = (Connection) rscon.get(1);
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    Statement stm = (Statement) rscon.get(2);
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    toClient.add(esito);
                    toClient.add(mapcodici);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }if (msgs.get(0).equals("ins_imp_feed") ) {
                    String esito = "";

                    
                    List<Object> toClient = new ArrayList<>();
                    boolean utenti_disable = (boolean) msgs.get(1);
                    
                    DBAsterisk dbast = new DBAsterisk();
                    esito = dbast.insert("INSERT INTO readerx.impostazioni (id_imp,utenti_disable) VALUES (0,"+ utenti_disable+") ON DUPLICATE KEY UPDATE utenti_disable="+ utenti_disable);
                    
                    toClient.add(esito);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Returns the stored flag as text inside a list of String[1].
                if (msgs.get(0).equals("get_imp_feed") ) {
                    String esito = "";

                    
                    List<Object> toClient = new ArrayList<>();
                    List ll = new LinkedList<>();
                    DBAsterisk dbast = new DBAsterisk();
                    List<Object> rscon = dbast.query("SELECT * FROM readerx.impostazioni");
                    ResultSet rs = (ResultSet) rscon.get(0);
                    String riga[] = new String[1];
                    try {
                        while (rs.next()) {
                            
                            riga[0] = rs.getString("utenti_disable");
                            ll.add(riga);
                        }
                        esito = "ok";
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    // chiudo la connessione e lo statement
                    Connection conn = (Connection) rscon.get(1);
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    Statement stm = (Statement) rscon.get(2);
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    toClient.add(esito);
                    toClient.add(ll);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }
                // Arguments are a search text and whether disabled users are included; the text is
                // matched as a substring of login, first name or surname.
                if (msgs.get(0).equals("get_utenti_feed") ) {
                    String esito = "";
                    String query = (String) msgs.get(1);
                    boolean cerca_disabilitati = (boolean) msgs.get(2);
                    List<Object> toClient = new ArrayList<>();
                    List ll = new LinkedList<>();
                    DBAsterisk dbast = new DBAsterisk();
                    JFLog.log("stampo disabilitao " + cerca_disabilitati);
                    
                    // The join between user and card is always appended; the filter on
                    // disabilitato is added only when the client did not ask for disabled users.
                    String add_disabilitati = "AND (utente.id_card = card.id_card)";
                    if(!cerca_disabilitati){
                        add_disabilitati = add_disabilitati +" AND (utente.disabilitato=0)";
                    }
                    
                    List<Object> rscon = dbast.query("SELECT * from readerx.utente,readerx.card "
                            + "WHERE (utente.utente LIKE '%" + query + "%' "
                            + "OR utente.nome LIKE"
                            + "'%" + query + "%' "
                            + "OR utente.cognome LIKE '%" + query + "%') "
                            + add_disabilitati);
                    ResultSet rs = (ResultSet) rscon.get(0);
                    try {
                        while (rs.next()) {
                            // For example 3725 assigned and 600 used seconds give riga[5] "62"
                            // (whole minutes, leftover seconds dropped) and riga[7] "00 : 52 : 05"
                            // for the 3125 seconds left.
                            String riga[] = new String[19];
                            riga[0] = rs.getString("id_utente");
                            riga[1] = rs.getString("id_card");
                            riga[2] = rs.getString("nome");
                            riga[3] = rs.getString("cognome");
                            riga[4] = rs.getString("utente");
                            riga[5] = calcolaMinuti(rs.getInt("secondi_assegnati"));
                            riga[6] = rs.getString("secondi_conversazione");
                            riga[7] = getDurationString(rs.getInt("secondi_assegnati") - rs.getInt("secondi_conversazione"));
                            riga[8] = rs.getString("reg_interni");
                            riga[9] = rs.getString("reg_nazionali");
                            riga[10] = rs.getString("reg_internazionali");
                            riga[11] = rs.getString("reg_mobile");
                            riga[12] = rs.getString("reg_emergenze");
                            riga[13] = rs.getString("reg_speciali");
                            riga[14] = rs.getString("reg_altro");
                            riga[15] = rs.getString("reg_tutto");
                            riga[16] = rs.getString("timeout");
                            riga[17] = rs.getString("codice");
                            riga[18] = rs.getString("disabilitato");
                            ll.add(riga);
                        }
                        esito = "ok";
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    // chiudo la connessione e lo statement
                    Connection conn = (Connection) rscon.get(1);
                    try {
                        conn.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    Statement stm = (Statement) rscon.get(2);
                    try {
                        stm.close();
                    } catch (SQLException ex) {
                        esito = "error: " + ex.toString();
                    }
                    toClient.add(esito);
                    toClient.add(ll);
                    sendListToClient(toClient);
                    inputStreamObj.close();
                    socket.close();
                }
            }

            // Files this login's socket in the shared user map and leaves the connection open, so
            // sendToClients can later push notifications through it.
            if (msgs.get(0).equals("login")) {
                JFLog.log("login " + msgs.get(0));
                // user//socket
                serverfile.getmapuser().put((String) msgs.get(1), socket);

            }

            // sendFile upload: writeFile reads raw bytes until the client ends its output, and
            // only then is the status list written back on the same socket.
            if (msgs.get(0).equals("sendFile")) {
                String esito = writeFile((ArrayList<Object>) msgs);

                // risposta al client
                List<Object> toClient = new ArrayList<>();
                toClient.add(esito);
                sendListToClient(toClient);
                inputStreamObj.close();
                socket.close();
            }   

            // With "3531" as element 1 a call recording is looked up by unique id under
            // path_monitor; any other value serves a chat file stored by sendFile.
            if (msgs.get(0).equals("getFile")) {

                if (msgs.get(1).equals("3531")) {
                    String uniqueid = (String) msgs.get(2);
                    // Element 3 split on "-" gives three folder levels, so "a-b-c" resolves to the
                    // path_monitor folder followed by a/b/c/.
                    String[] data = ((String) msgs.get(3)).split("-");

                    JFLog.log(setup.prefs.prefs.get("path_monitor", "//var/spool/asterisk/monitor/") + data[0] + "/" + data[1] + "/" + data[2] + "/" + uniqueid + ".wav");
                    File dir = new File(setup.prefs.prefs.get("path_monitor", "//var/spool/asterisk/monitor/") + data[0] + "/" + data[1] + "/" + data[2] + "/");
                    // Only names ending in uniqueid.wav match; with no match files[0] throws
                    // ArrayIndexOutOfBoundsException, which the catch below turns into a text
                    // reply.
                    File[] files = dir.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(uniqueid + ".wav");
                        }
                    });

                    try {
                        JFLog.log("stampo file per pegaso " + files[0].getPath());
                        // The status object goes out through its own ObjectOutputStream and the
                        // raw file bytes follow on the same socket stream, so the client reads one
                        // serialized object and then plain bytes until the socket closes.
                        ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
                        oos.writeObject("ok");
                        
                        sendFile((ArrayList<Object>) msgs, files[0].getPath());
                        
                        
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // No recording matched: the client gets this text object in place of "ok"
                        // and no bytes follow.
                        JFLog.log("nessun file trovato!");
                        ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
                        oos.writeObject("nessun file trovato!");
                    }

                } else {

                    // Elements 2 and 1 are swapped relative to writeFile, which writes into
                    // //tmp/element1-element2, so a request whose element 1 is the upload's
                    // element 2 reaches the same folder; fileInTmp refuses any path that leaves
                    // //tmp.
                    String pathfile = fileInTmp("//tmp/" + msgs.get(2) + "-" + msgs.get(1) + "/" + msgs.get(3)).getPath();

                    sendFile((ArrayList<Object>) msgs, pathfile);
                }
                inputStreamObj.close();
                socket.close();
            }
            // Stores one uploaded document for a fax; writeFax reads until end of stream and sends
            // no reply. Several uploads under one reference build the file list that StartSendFax
            // later converts.
            if (msgs.get(0).equals("sendFax")) {
                writeFax((ArrayList<Object>) msgs);
            }
            // Begins a fax: records a FaxAttempt under the account (element 1) and reference
            // (element 4), renders a cover page when text is given, then hands the files queued by
            // sendFax under the same reference to a ConverterDoc thread.
            if (msgs.get(0).equals("StartSendFax")) {
                
                // mapuserfax maps an account to its own map of reference to FaxAttempt; the inner
                // map is created on the account's first fax.
                HashMap mapsockfax = serverfile.mapuserfax.get(msgs.get(1));
                if(mapsockfax==null){
                        mapsockfax = new HashMap();
                        serverfile.mapuserfax.put((String) msgs.get(1), (HashMap) mapsockfax);
                }
                
                JFLog.log("inserisco referencefax " +msgs.get(5));
                
                String copertina = (String) msgs.get(7);
                String t38gat = (String) msgs.get(8);
                int tentfax = (int) msgs.get(9);
                // Attempts start at 1 with the client's maximum; the socket is kept so notifyfax
                // can push status to this client, which is why this branch never closes it.
                FaxAttempt fax_tent = new FaxAttempt();
                fax_tent.num_tent = 1;
                fax_tent.num_tent_max = tentfax;
                fax_tent.sock = socket;
                
                mapsockfax.put((String)msgs.get(4), (FaxAttempt) fax_tent);
                
                // converto copertina
                File copertina_png = null;
                File copertina_pdf = null;
                // A blank cover text means no cover page, and copertina_pdf stays null for
                // ConverterDoc.
                if(!copertina.trim().equals("")){
                    
                    JFLog.log("converto copertina "+copertina);
                        
                    // For reference R the cover is drawn to //tmp/copertinaR.png and then turned
                    // into a PDF by convertPngToPdf.
                    copertina_png = new File("//tmp/copertina"+msgs.get(4)+".png");    
                    convertTextPng(copertina, copertina_png);
                    copertina_pdf = convertPngToPdf(copertina_png);
                    
                }
                
                // The file list is looked up with element 4, the key writeFax used with its
                // element 5, so the sendFax uploads must arrive before this message for their
                // files to be included.
                ConverterDoc convert = new ConverterDoc((List) serverfile.getmapfax().get((String) msgs.get(4)), (String) msgs.get(3), (Socket) socket, (String) msgs.get(2), this, (String) msgs.get(4), (String) msgs.get(5), (String) msgs.get(1),(String) msgs.get(6),copertina_pdf,t38gat,tentfax);
                Thread conv = new Thread(convert);
                conv.start();

            }
            
            // Removes one queued fax document, whose original name contains element 2, from the
            // list of reference element 1; the reply is always "ok".
            if (msgs.get(0).equals("eliminafile")) {

                
                String esito = eliminaFile((String) msgs.get(1), (String) msgs.get(2));


                // risposta al client
                List<Object> toClient = new ArrayList<>();
               
                
                toClient.add(esito);
                sendListToClient(toClient);
                inputStreamObj.close();
                socket.close();

            }
            
            // Records the Asterisk channel now carrying the fax attempt of account element 1 and
            // reference element 3; there is no reply.
            if (msgs.get(0).equals("notifychan")) {
                
                String channel = (String) msgs.get(2);
                
                HashMap sockmapfax = (HashMap) serverfile.mapuserfax.get(msgs.get(1));
                
                FaxAttempt fax_tent = (FaxAttempt) sockmapfax.get((String) msgs.get(3));
                
                JFLog.log("stampo channel "+ channel);
                fax_tent.current_channel = channel;
                
                
                socket.close();
                
                
            }
            
            // Raising num_tent to num_tent_max makes the next resendfax for this fax send
            // /tmp/null instead of the document; a missing account or reference is silently
            // ignored.
            if (msgs.get(0).equals("hangfaxchan")) {

                try {
                    
                    HashMap sockmapfax = (HashMap) serverfile.mapuserfax.get(msgs.get(1));
                
                    FaxAttempt fax_tent = (FaxAttempt) sockmapfax.get((String) msgs.get(2));

                    fax_tent.num_tent = fax_tent.num_tent_max;

                } catch (Exception e) {

                }

                socket.close();

            }
            // Queues another attempt for a fax: element 6 is the account and element 5 the
            // reference into mapuserfax; the attempt count sent in element 9 is only logged.
            if (msgs.get(0).equals("resendfax")) {

                File filetosend = (File) msgs.get(1);
                String numero = (String) msgs.get(2);
                String email = (String) msgs.get(3);
                String contatto = (String) msgs.get(4);
                String referencefax = (String) msgs.get(5);
                String account = (String) msgs.get(6);
                String t38gat = (String) msgs.get(7);
                int tentfax = (int) msgs.get(8);
                int num_tent = (int) msgs.get(9);

                JFLog.log("Numero tentativi: "+num_tent);

                HashMap sockmapfax = (HashMap) serverfile.mapuserfax.get(msgs.get(6));

                FaxAttempt fax_tent = (FaxAttempt) sockmapfax.get((String) msgs.get(5));



                // Once the stored counters are equal the call file is built around /tmp/null in
                // place of the document.
                if (fax_tent.num_tent == fax_tent.num_tent_max) {
                    filetosend = new File("/tmp/null");
                }
                

                WriteCallFile callfile = new WriteCallFile(filetosend, numero, email, contatto,
                        referencefax, account, t38gat, tentfax, fax_tent.num_tent_max);

                // prepareFax writes the call file outside the spool; Asterisk receives it only
                // through the move below.
                File filetocall = callfile.prepareFax();

                JFLog.log("esito da writefile" + filetocall.getPath());
                
                Runtime runtime = Runtime.getRuntime();
                String[] runCommand = new String[3];
                runCommand[0] = "sh";
                runCommand[1] = "-c";
                // Ownership is changed first so the file already belongs to asterisk:asterisk when
                // it lands in the outgoing spool; waitFor keeps the two shell steps in that order.
                runCommand[2] = "chown asterisk:asterisk " + filetocall.getPath();
                Process process = runtime.exec(runCommand);
                process.waitFor();
                
                Runtime runtime2 = Runtime.getRuntime();
                String[] runCommand2 = new String[3];
                runCommand2[0] = "sh";
                runCommand2[1] = "-c";
                // Moving the finished file into path_outgoing in one step means Asterisk, which
                // scans that folder for call files, never sees a partly written one.
                runCommand2[2] = "mv " + filetocall.getPath() + " " + setup.prefs.prefs.get("path_outgoing", "/var/spool/asterisk/outgoing/") + filetocall.getName();
                Process process2 = runtime2.exec(runCommand2);
                process2.waitFor();

                JFLog.log("fuori");


            }
            // Forwards fax status as ["notifyFax", reference, element 3, element 4] to the socket
            // saved by StartSendFax for account element 1 and reference element 2.
            if (msgs.get(0).equals("notifyfax")) {
                JFLog.log("notifyfax");
                JFLog.log((String) msgs.get(2));
                JFLog.log((String) msgs.get(1));

                List<Object> listnotify = new ArrayList<>();

                listnotify.add("notifyFax");

                listnotify.add(msgs.get(2));
                listnotify.add(msgs.get(3));
                listnotify.add(msgs.get(4));
                
                try{
                // mando a sockmap user
                    HashMap sockmapfax = (HashMap) serverfile.mapuserfax.get(msgs.get(1));
                    JFLog.log("stamp sochmapfax "+sockmapfax);
                    JFLog.log("stamp refefax "+msgs.get(2));
                FaxAttempt fax_tent = (FaxAttempt) sockmapfax.get((String) msgs.get(2));

                Socket sock = (Socket) fax_tent.sock;

                ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());

                // A new ObjectOutputStream per push, matching how every other message on these
                // sockets is written.
                oos.writeObject(listnotify);
                
                // Element 5 equal to 0 ends that fax's session: the attempt leaves the map and the
                // client socket kept since StartSendFax is closed.
                if((int)msgs.get(5)==0){
                // tolgo il socket
                sockmapfax.remove((String) msgs.get(2));
                inputStreamObj.close();
        
                sock.close();
                }
                
                }catch(IOException ex){
                    // A failed write means the client socket is already gone; the notice is
                    // dropped.
                    JFLog.log("chiuso socket");
                }


            }

            // Chat history search: element 1 picks the shape of the WHERE clause and elements 2
            // onward fill its placeholders in order.
            if (msgs.get(0).equals("getChatMessage")) {

                JFLog.log("prendo messaggi sal server ");
                
                DBAsterisk dbast = new DBAsterisk();
                // il client manda il tipo di ricerca e i suoi valori: stanza, conversazione fra due utenti, tutti i messaggi di un utente
                String where = msgs.get(1).equals("stanza") ? "toJID = ? AND sentDate > ?"
                        : msgs.get(1).equals("utenti") ? "((fromJID = ? AND toJID = ?) OR (fromJID = ? AND toJID = ?)) AND sentDate > ?"
                        : "fromJID LIKE ? OR toJID LIKE ? ORDER BY sentDate DESC";
                // For "stanza" the client sends room and starting date; for "utenti" five values,
                // the two users in from/to then to/from order followed by the date; any other kind
                // sends two LIKE patterns. The number of values must equal the placeholders of the
                // chosen clause.
                List<Object> rscon = dbast.query("SELECT * FROM openfire.ofMessageArchive WHERE " + where, msgs.subList(2, msgs.size()).toArray());
                ResultSet rs = (ResultSet) rscon.get(0);
                Connection conn = (Connection) rscon.get(1);
                Statement stm = (Statement) rscon.get(2);

                ArrayList<List<String>> listmsgs = new ArrayList<>();
                
                String esito = null;
                
                try {
                    while (rs.next()) {
                        List<String> recordmsg = new ArrayList<>();
                        // Columns are read by position (2, 4, 6 and 7), so the reply depends on
                        // the column order of the archive table.
                        recordmsg.add(rs.getString(2));
                        recordmsg.add(rs.getString(4));
                        recordmsg.add(rs.getString(6));
                        recordmsg.add(rs.getString(7));
                        listmsgs.add(recordmsg);
                    }
                    rs.close();
                    stm.close();
                    conn.close();
                    esito = "ok";
                } catch (SQLException ex) {
                    esito = "error: " + ex.toString();
                }
                
                List<Object> prova = new ArrayList<>();
                
                prova.add(esito);
                prova.add(listmsgs);
                
                sendListToClient(prova);
                inputStreamObj.close();
                socket.close();
            }
            // Stores the account list text on the client's userchat row.
            if (msgs.get(0).equals("ins_id_lista")) {
                System.out.println("lista_account ");
                String iduser = (String) msgs.get(1);
                String lista_account = (String) msgs.get(2);
                              
                DBAsterisk dbast = new DBAsterisk();
                String esito = "";
                System.out.println("lista_account "+lista_account);
                esito = dbast.update("UPDATE vision.userchat SET lista_account = '" + lista_account + "' WHERE iduser = '" + iduser + "'");
                System.out.println("esito "+esito);
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }

            // Same single-column update, for the user's colour text.
            if (msgs.get(0).equals("ins_rgb")) {
                String iduser = (String) msgs.get(1);
                String color_rgb = (String) msgs.get(2);

                DBAsterisk dbast = new DBAsterisk();
                String esito = "";

                esito = dbast.update("UPDATE vision.userchat SET ColorRGB = '" + color_rgb + "' WHERE iduser = '" + iduser + "'");

                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            // Same single-column update, for the note id.
            if (msgs.get(0).equals("ins_id_note")) {
                String iduser = (String) msgs.get(1);
                String id_note = (String) msgs.get(2);
                
                DBAsterisk dbast = new DBAsterisk();
                String esito = "";

                esito = dbast.update("UPDATE vision.userchat SET id_note = '" + id_note + "' WHERE iduser = '" + iduser + "'");
                
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();

            }
            // Saves the client's interface options; elements 1 to 13 map in order onto the INSERT
            // columns.
            if (msgs.get(0).equals("insimpostazioni")) {

                String iduser = (String) msgs.get(1);
                String layoutblf = (String) msgs.get(2);
                boolean popchiamata = (boolean) msgs.get(3);
                boolean popmail = (boolean) msgs.get(4);
                boolean notaudiomail = (boolean) msgs.get(5);
                boolean videocampanello = (boolean) msgs.get(6);
                String apriporta = (String) msgs.get(7);
                boolean confparkpub = (boolean) msgs.get(8);
                boolean ordpanorg = (boolean) msgs.get(9);
                boolean chatacapo = (boolean) msgs.get(10);
                String posblf = (String) msgs.get(11);
                String linguaggio = (String) msgs.get(12);
                String prefint = (String) msgs.get(13);
                // CREO L USER

                DBAsterisk dbast = new DBAsterisk();
                // On a duplicate key the same columns except iduser are overwritten, so sending
                // the form again replaces the previous values.
                String esito = dbast.insert("INSERT INTO vision.userchat (iduser,layoutblf,popchiamata,popmail,notaudiomail,videocampanello,apriporta,confparkpub,ordpanorg,chatacapo,posblf,linguaggio,prefint) VALUES ('"+iduser+"', '"+layoutblf+"',  "+popchiamata+", "+popmail+", "+notaudiomail+", "+videocampanello+", '"+apriporta+"', "+confparkpub+", "+ordpanorg+", "+chatacapo+", '"+posblf+"', '"+linguaggio+"', '"+prefint+"') ON DUPLICATE KEY UPDATE layoutblf='"+layoutblf+"', popchiamata="+popchiamata+", " +
                                "popmail="+ popmail +", notaudiomail="+ notaudiomail +", videocampanello="+ videocampanello +", apriporta='"+ apriporta +"'," +
                                "  confparkpub="+confparkpub+", ordpanorg="+ordpanorg+", chatacapo="+ chatacapo+", " +
                                " posblf='"+posblf+"', linguaggio='"+linguaggio+"', " +
                                " prefint='"+prefint+"'");
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            // Saves the PBX connection settings in the same insert-or-update form; any exception,
            // including a wrong type among the 18 arguments, yields the single reply "Error:
            // insert".
            if (msgs.get(0).equals("insimpostazioni_ast")) {
                try{

                JFLog.log("iduser " + msgs.get(1));
                String iduser = (String) msgs.get(1);
                String ipasterisk = (String) msgs.get(2);
                Integer portasterisk = (int) msgs.get(3);
                String usermanager = (String) msgs.get(4);
                String passmanager = (String) msgs.get(5);
                String context = (String) msgs.get(6);
                String prefix = (String) msgs.get(7);
                String prefixfax = (String) msgs.get(8);
                String voicemail = (String) msgs.get(9);
                boolean pickup = (boolean) msgs.get(10);
                String accountcode = (String) msgs.get(11);
                boolean checktypephone = (boolean) msgs.get(12);
                boolean gestionevision = (boolean) msgs.get(13);
                boolean opeunico = (boolean) msgs.get(14);
                Integer lineeop = (int) msgs.get(15);
                Integer campiblf = (int) msgs.get(16);
                boolean moncode = (boolean) msgs.get(17);
                int tentfax = (int) msgs.get(18);
                // CREO L USER

                DBAsterisk dbast = new DBAsterisk();

                String esito = dbast.insert("INSERT INTO vision.userchat (iduser,ipasterisk,portasterisk,usermanager,passmanager,context,prefix,prefixfax,voicemail,pickup,accountcode,checktypephone,gestionevision,opunico,lineeop,campiblf,moncode,tentfax) VALUES ('"+iduser+"', '"+ipasterisk+"',  "+portasterisk+", '"+usermanager+"', '"+passmanager+"', '"+context+"', '"+prefix+"', '"+prefixfax+"', '"+voicemail+"', "+pickup+", '"+accountcode+"', "+checktypephone+", "+gestionevision+", "+opeunico+", "+lineeop+", "+campiblf+", "+moncode+", "+tentfax+") ON DUPLICATE KEY UPDATE ipasterisk='"+ipasterisk+"', portasterisk="+portasterisk+", " +
                                "usermanager='"+ usermanager +"', passmanager='"+ passmanager +"', context='"+ context +"', prefix='"+prefix+"'," +
                                "  prefixfax='"+prefixfax+"', voicemail='"+ voicemail +"', pickup="+pickup+", " +
                                " accountcode='"+accountcode+"', checktypephone="+checktypephone+", " +
                                " gestionevision="+gestionevision+", opunico="+ opeunico +", lineeop="+ lineeop +", campiblf="+ campiblf +", moncode="+moncode+", tentfax="+tentfax);
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();

                }catch(Exception ex){
                    List<Object> toclient = new ArrayList<>();
                    toclient.add("Error: insert");
                    sendListToClient(toclient);
                    inputStreamObj.close();
                    socket.close();
                }
            }

            // Saves the button layout and the column count that updateblf later returns as
            // numcolonne.
            if (msgs.get(0).equals("updatelayout")) {

                String iduser = (String) msgs.get(1);
                String layoutblf = (String) msgs.get(2);
                int numcolonne = (int) msgs.get(3);

                DBAsterisk dbast = new DBAsterisk();
                Connection conn = null;
                
                JFLog.log("sono in updatelayout " + layoutblf + " " + iduser);

                String esito = dbast.update("UPDATE vision.userchat SET layoutblf = '" + layoutblf + "',numcolonne = " + numcolonne + " WHERE iduser = '" + iduser + "'");
                
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            
            // Copies the linked id into dst_cnam of every CDR row of that call; the client gets no
            // reply.
            if (msgs.get(0).equals("ins_rec_audio")) {

                String linkedid = (String) msgs.get(1);
               
                DBAsterisk dbast = new DBAsterisk();
                Connection conn = null;

                dbast.update("UPDATE asteriskcdrdb.cdr SET dst_cnam = '" + linkedid + "' WHERE linkedid = '" + linkedid + "'");

                inputStreamObj.close();
                socket.close();
            }
            // Replaces a login's BLF buttons: element 1 is the extension, element 2 the login and
            // element 3 a list of [extension, order, label] triples.
            if (msgs.get(0).equals("insblf")) {
                String esito = null;
                try{
                    String interno = (String) msgs.get(1);
                    String loginchat = (String) msgs.get(2);
                    List<List<String>> listblf = (List<List<String>>) msgs.get(3);

                    DBAsterisk dbast = new DBAsterisk();
                    List<Object> rscon = dbast.query("SELECT * FROM vision.blfchat WHERE loginchat = '"+loginchat+"' ORDER BY ordinebutt");
                    ResultSet rs = (ResultSet) rscon.get(0);
                    Connection conn2 = (Connection) rscon.get(1);
                    Statement stm2 = (Statement) rscon.get(2);

                    // SE HO TROVATO I BLF ERA GIA STATI SALVATI

                    if (rs.next()) {
                    // With rows already stored the extension comes from the first stored
                    // interno_id, the text before "|", so a different extension in the message
                    // does not split the login's buttons across two prefixes.
                    String[] internoid = rs.getString("interno_id").split("\\|");
                    // prendo l'interno dalla prima parte di interno_id
                    interno = internoid[0];

                        // PULIAMO IL DB PER IL RIEMPIMENTO CORRETTO
                        dbast.delete("DELETE FROM vision.blfchat WHERE (interno_id LIKE '" + interno + "|%' AND loginchat = '" + loginchat + "')");  

                    // Each button g becomes interno_id "interno|g": the Java literal holds a
                    // backslash before the bar, and MySQL drops a backslash in front of a
                    // character with no escape meaning, so extension 201 with three buttons stores
                    // 201|0, 201|1 and 201|2.
                    for(int g=0;g<listblf.size();g++){
                        JFLog.log("Sto contando "+g);
                        List<String> blfname = listblf.get(g);

                        String extbutt = blfname.get(0);
                        String ordinebutt = blfname.get(1);
                        // The order arrives as text and is parsed to an int for the ordinebutt
                        // column.
                        int ordine = Integer.parseInt(ordinebutt);
                        String labelbutt = blfname.get(2);

                        // An empty label falls back to the extension number.
                        if(labelbutt.equals("")){
                            labelbutt = extbutt;
                        }

                        dbast.insert("INSERT INTO vision.blfchat (interno_id, interno,extbutt,labelbutt,ordinebutt,loginchat) VALUES ('" + interno + "\\|" + g + "','" + interno + "', '" + extbutt + "', '" + labelbutt + "', " + ordine + ", '" + loginchat + "')  ON DUPLICATE KEY UPDATE "
                                + "interno='"+ interno +"', "
                                + "extbutt='"+ extbutt + "', "
                                + "labelbutt='"+ labelbutt + "', "
                                + "ordinebutt="+ ordine +", "
                                + "loginchat='"+ loginchat +"'");

                    }
                    rs.close();
                    stm2.close();
                    conn2.close();

                } else {

                            // With no stored rows the sent extension is used; the delete still
                            // clears any rows left under that prefix before the inserts.
                            dbast.delete("DELETE FROM vision.blfchat WHERE (interno_id LIKE '" + interno + "|%' AND loginchat = '" + loginchat + "')");
                    for(int g=0;g<listblf.size();g++){
                        JFLog.log("Sto contando "+g);
                        List<String> blfname = listblf.get(g);

                        String extbutt = blfname.get(0);
                        String ordinebutt = blfname.get(1);
                        int ordine = Integer.parseInt(ordinebutt);
                        String labelbutt = blfname.get(2);

                        if(labelbutt.equals("")){
                            labelbutt = extbutt;
                        }

                        dbast.insert("INSERT INTO vision.blfchat (interno_id, interno,extbutt,labelbutt,ordinebutt,loginchat) VALUES ('" + interno + "\\|" + g + "','" + interno + "', '" + extbutt + "', '" + labelbutt + "', " + ordine + ", '" + loginchat + "')  ON DUPLICATE KEY UPDATE "
                                + "interno='"+ interno +"', "
                                + "extbutt='"+ extbutt + "', "
                                + "labelbutt='"+ labelbutt + "', "
                                + "ordinebutt="+ ordine +", "
                                + "loginchat='"+ loginchat +"'");

                    }
                    
                }
                

                esito = "ok";
                }catch(SQLException  ex){
                    esito="error: "+ex.toString();
                }
                
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                
                sendListToClient(toclient);

                inputStreamObj.close();
                socket.close();

            }

            // Moves every button of the login to the extension in element 1, then replies with the
            // buttons and the user's stored settings.
            if (msgs.get(0).equals("updateblf")) {
                String esito = null;
                List<List<String>> blfname = null;
                List<Object> blfimp = null;
                try {
                    
                    // aggiorno l'interno nella tabella blfchat
                    String interno = (String) msgs.get(1);
                    String loginchat = (String) msgs.get(2);
                    
                    DBAsterisk dbast = new DBAsterisk();
                    dbast.update("UPDATE vision.blfchat SET interno = '"+interno+"' WHERE loginchat = '"+loginchat+"'");

                    List<Object> rscon = dbast.query("SELECT * FROM vision.blfchat WHERE loginchat = '"+loginchat+"' ORDER BY ordinebutt");
                    ResultSet rs = (ResultSet) rscon.get(0);
                    Connection conn = (Connection) rscon.get(1);
                    Statement stm = (Statement) rscon.get(2);

                    blfname = new ArrayList<>();

                    while(rs.next()){
                    List<String> blflab = new ArrayList<>();

                    // Buttons with an empty extension are left out; each kept button is
                    // [extension, label] in ordinebutt order.
                    if(!(rs.getString("extbutt")).equals("")){

                    blflab.add(rs.getString("extbutt"));
                    blflab.add(rs.getString("labelbutt"));
                    blfname.add(blflab);

                    }

                    }
                    rs.close();
                    stm.close();
                    conn.close();
                    
                    List<Object> rscon2 = dbast.query("SELECT * FROM vision.userchat WHERE iduser = '"+loginchat+"'");
                    ResultSet rs2 = (ResultSet) rscon2.get(0);
                    Connection conn2 = (Connection) rscon2.get(1);
                    Statement stm2 = (Statement) rscon2.get(2);
              
                    // Thirty-three values per matching userchat row, in a fixed order the client
                    // reads by position; with no row the list stays empty.
                    blfimp = new ArrayList<>();

                        while(rs2.next()){
                            blfimp.add(rs2.getString("ipasterisk"));
                            blfimp.add(rs2.getInt("portasterisk"));
                            blfimp.add(rs2.getString("usermanager"));
                            blfimp.add(rs2.getString("passmanager"));
                            blfimp.add(rs2.getString("context"));
                            blfimp.add(rs2.getString("prefix"));
                            blfimp.add(rs2.getString("prefixfax"));
                            blfimp.add(rs2.getString("voicemail"));
                            blfimp.add(rs2.getBoolean("pickup"));
                            blfimp.add(rs2.getString("accountcode"));
                            blfimp.add(rs2.getBoolean("checktypephone"));
                            blfimp.add(rs2.getBoolean("gestionevision"));
                            blfimp.add(rs2.getInt("numcolonne"));
                            
                            blfimp.add(rs2.getBoolean("popchiamata"));
                            blfimp.add(rs2.getBoolean("popmail"));
                            blfimp.add(rs2.getBoolean("notaudiomail"));
                            blfimp.add(rs2.getBoolean("videocampanello"));
                            blfimp.add(rs2.getString("apriporta"));
                            blfimp.add(rs2.getBoolean("confparkpub"));
                            blfimp.add(rs2.getBoolean("ordpanorg"));
                            blfimp.add(rs2.getBoolean("chatacapo"));
                            
                            blfimp.add(rs2.getBoolean("moncode"));
                            blfimp.add(rs2.getBoolean("opunico"));
                            blfimp.add(rs2.getInt("lineeop"));
                            blfimp.add(rs2.getInt("campiblf"));
                            blfimp.add(rs2.getString("posblf"));
                            blfimp.add(rs2.getString("linguaggio"));
                            blfimp.add(rs2.getString("prefint"));
                                
                            blfimp.add(rs2.getBoolean("recmail"));
                            blfimp.add(rs2.getString("layoutblf"));
                            blfimp.add(rs2.getString("lista_account"));
                            blfimp.add(rs2.getString("ColorRGB"));
                            
                            blfimp.add(rs2.getInt("tentfax"));

                        }

                        rs2.close();
                        stm2.close();
                        conn2.close();
                    
                    esito = "ok";
                
                } catch (SQLException ex) {
                    esito = "error: " + ex.toString();
                }
                
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(blfname);

                // IMPOSTAZIONI UTENTE SALVATE SUL DB
                toclient.add(blfimp);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();

            }

            // Lists the SIP peers whose accountcode matches the client's group codes; the reply
            // holds parallel lists of extensions and descriptions.
            if (msgs.get(0).equals("getblfs")) {
                List<Object> peerlist = new ArrayList<>();
                List<String> peerext = null;
                List<String> peername = null;
                String esito;
                
                    try {
                        String datacode = "";
            String accountcode = (String) msgs.get(1);
            // Groups are separated by ";": "a;b" gives data = 'a' OR data = 'b'; "visionall" or an
            // empty code selects peers whose accountcode data is empty.
            if (!accountcode.equals("visionall") && !accountcode.equals("")) {
                String[] gruppicode = accountcode.split(";");
                datacode = "data = '" + gruppicode[0] + "'";
                for (int h = 1; h < gruppicode.length; h++) {
                    datacode = datacode + " OR data = '" + gruppicode[h] + "'";

                }
            } else {
                datacode = "data = ''";
            }

                        JFLog.log("stampo " +datacode);
                        
            DBAsterisk dbast = new DBAsterisk();
            
            // Only sip rows whose keyword is accountcode take part, and the id join pairs each one
            // with its device description.
            List<Object> rscon = dbast.query("SELECT sip.id,devices.id,devices.description FROM asterisk.sip,asterisk.devices WHERE (((keyword = 'accountcode') AND ("+datacode+" )) AND (sip.id = devices.id))");
            ResultSet rs = (ResultSet) rscon.get(0);
            Connection conn = (Connection) rscon.get(1);
            Statement stm = (Statement) rscon.get(2);
           
            peerext = new ArrayList<>();
            peername = new ArrayList<>();
            while (rs.next()) {

                // Columns are read by table-qualified labels, sip.id and devices.description.
                peerext.add(rs.getString("sip.id"));
                peername.add(rs.getString("devices.description"));

            }
            rs.close();
            stm.close();
            conn.close();

                    esito = "ok";
                } catch (SQLException ex) {
                    esito = "error: " + ex.toString();
                }
                peerlist.add(esito);
                peerlist.add(peerext);
                peerlist.add(peername);
                sendListToClient(peerlist);
                
        
                inputStreamObj.close();
                socket.close();

            }
            
            // Returns the extension of a login's buttons; with several rows the last one read
            // wins, and with none it stays null.
            if (msgs.get(0).equals("getintfromchat")) {
                String esito = null;
                
                DBAsterisk dbast = new DBAsterisk();
                
            List<Object> rscon = dbast.query("SELECT interno FROM vision.blfchat WHERE loginchat ='"+msgs.get(1)+"'");
            ResultSet rs = (ResultSet) rscon.get(0);
            Connection conn = (Connection) rscon.get(1);
            Statement stm = (Statement) rscon.get(2);
           
            String interno = null;
            try{  
            while (rs.next()) {

                interno = rs.getString("interno");
            }
            rs.close();
            stm.close();
            conn.close();

                    esito = "ok";
            }  catch (SQLException ex) {
                    esito = "error: " + ex.toString();
                }
            List<Object> toclient = new ArrayList<>();
            toclient.add(esito);
            toclient.add(interno);
            
            sendListToClient(toclient);
            
            inputStreamObj.close();
            socket.close();
            }
            
            // Stores the client's call record and, when the updatecdr pref is on, rewrites caller
            // and callee in the Asterisk CDR rows of that channel.
            if (msgs.get(0).equals("insertcdr")) {
                String tipo = (String) msgs.get(1);
                String loginchat = (String) msgs.get(2);
                String chiamante = (String) msgs.get(3);
                String chiamato = (String) msgs.get(4);
                String contatto = (String) msgs.get(5);
                String durata = (String) msgs.get(6);
                String nota = (String) msgs.get(7);
                String data = (String) msgs.get(8);
                String recordfile = (String) msgs.get(9);
                String channel = (String) msgs.get(10);
                
                
                String sql = "INSERT INTO vision.cdr (tipo,loginchat,chiamante,chiamato,contatto,durata,nota,data,recordfile) VALUES "
                        + "('" + tipo + "', '" + loginchat + "', '" + chiamante + "', '" + chiamato + "', '" + contatto + "', "
                        + "'" + durata + "', '" + nota + "', '" + data + "', '" + recordfile + "')";
                
                DBAsterisk dbast = new DBAsterisk();
                String esito = dbast.insert(sql);
                
                
                
                if(setup.prefs.prefs.getBoolean("updatecdr", false)){
                
                
                // For received or missed calls the contact is attached to the caller and the login
                // to the callee, otherwise the reverse: tipo "ricevuta", caller 101, callee 200,
                // contact X and login op1 give src "101 - X" and dst "200 - op1".
                if(tipo.equals("ricevuta") || tipo.equals("persa")){
                    chiamante = chiamante +" - "+contatto;
                    chiamato = chiamato +" - "+loginchat;
                }else {
                    chiamato = chiamato +" - "+contatto;
                    chiamante = chiamante +" - "+loginchat;
                }
                
                // The channel can be either the CDR's channel or its dstchannel, so both legs of
                // the call are rewritten.
                String sqlup = "UPDATE asteriskcdrdb.cdr SET src = '"+chiamante+"', dst = '"+chiamato+"' WHERE (channel = '"+channel+"' OR dstchannel = '"+channel+"')";
    
                dbast.update(sqlup);
                }
                
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }

            // Call history for a login: elements 1 to 5 bind, in order, login, type, the LIKE
            // pattern for contact, the LIKE pattern for caller and the row limit.
            if (msgs.get(0).equals("getfromcdr")) {
                List ll = null;
                String esito;
                String tipo = (String) msgs.get(2);
                
                    try {
                    ll = new LinkedList<>();
            DBAsterisk dbast = new DBAsterisk();
            // loginchat, tipo, contatto, numero (modelli LIKE) e limite mandati dal client
            List<Object> rscon = dbast.query("SELECT * FROM vision.cdr WHERE ((loginchat = ?) AND (tipo = ?) AND (contatto LIKE ? OR chiamante LIKE ?)) ORDER BY id_cdr DESC LIMIT ?",
                    msgs.subList(1, 6).toArray());
            Connection conn = (Connection) rscon.get(1);
            Statement stm = (Statement) rscon.get(2);

            ResultSet rs = (ResultSet) rscon.get(0);
            // Dates are stored as dd-MM-yyyy HH:mm:ss text; a row whose date does not parse keeps
            // a null date and is still sent.
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            while (rs.next()) {
                Object riga[] = new Object[5];
                try {
                    riga[0] = df.parse(rs.getString("data"));
                } catch (ParseException ex) {
                    Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                riga[1] = rs.getString("durata");
                riga[2] = rs.getString("contatto");
                // Column 3 shows the other party: the callee for outgoing types, the caller for
                // ricevuta and persa.
                if(!tipo.equals("ricevuta") && !tipo.equals("persa")){
                    riga[3] = rs.getString("chiamato");
                }else{
                    riga[3] = rs.getString("chiamante");
                }
                riga[4] = rs.getString("recordfile");
                
                ll.add(riga);
            }

            rs.close();
            stm.close();
            conn.close();

            esito = "ok";

                } catch (SQLException ex) {
                    esito = "error " + ex.toString();
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(ll);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            
            // Maps the extension to the phone's IP through the manager server and runs the
            // requested phone action on its own thread; there is no reply and the socket is left
            // open.
            if (msgs.get(0).equals("actionphone")) {
                String interno = (String) msgs.get(1);
                String action = (String) msgs.get(2);
                String userphone = (String) msgs.get(3);
                String passphone = (String) msgs.get(4);
                String brandphone = (String) msgs.get(5);
                
                Map mapint = serverfile.getmanserver().getmapintip();
                // An extension the manager server does not know gives PhoneAction a null IP.
                String ipphone = (String) mapint.get(interno);

                PhoneAction actionphone = new PhoneAction(brandphone, action, ipphone, userphone, passphone);
                
                Thread actionthread = new Thread(actionphone);
                actionthread.start();
                
            }
            
            // Rings the extension from itself through the custom contexts, passing the recording
            // name as the channel variable nomefilerec.
            if (msgs.get(0).equals("sendPlay")) {
                String extension = (String) msgs.get(1);
                String filename = (String) msgs.get(2);
                
                String[] variabile = {"nomefilerec",filename};
                
                JFLog.log("Stampo nomefile " + filename);
                // CHIAMO L INTERNO CENTRALINO..
                DialThreadLocal dlocal = new DialThreadLocal(extension,extension,serverfile.getmanserver(),"from-internal-custom","from-record-int","SIP",variabile);
                // The dial runs on its own thread; the client gets no reply and the socket is left
                // open.
                Thread dialthread = new Thread(dlocal);
                
                dialthread.start();
                
            }
            // Plays a stored recording: the file ending in uniqueid.wav is looked up in the folder
            // sent by the client, and its path without the ".wav" suffix becomes nomefilerec.
            if (msgs.get(0).equals("sendPlayVision")) {
                String extension = (String) msgs.get(1);
                String uniqueid = (String) msgs.get(2);
                String path = (String) msgs.get(3);

                JFLog.log("unicoid "+uniqueid );
                JFLog.log("path "+path);

                File dir = new File(path);
                File[] files = dir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(uniqueid + ".wav");
                    }
                });

                try {
                    JFLog.log("stampo file per pegaso " + files[0].getPath());
                    
                    List<Object> laction = new ArrayList<>();
                    laction.add("ok");
                    // The client is told "ok" before the dial thread starts; the outcome of the
                    // dial is not reported.
                    sendListToClient(laction);
                    
                    String pathfile = files[0].getPath();
                    // substring drops the last four characters, so /rec/x-17.wav becomes
                    // /rec/x-17.
                    String[] variabile = {"nomefilerec", pathfile.substring(0, pathfile.length() - 4)};
                     DialThreadLocal dlocal = new DialThreadLocal(extension, extension, serverfile.getmanserver(),
                            "from-internal-custom", "from-record-vision", "SIP", variabile);
                    Thread dialthread = new Thread(dlocal);

                    dialthread.start();


                } catch (ArrayIndexOutOfBoundsException ex) {
                    JFLog.log("nessun file trovato!");

                    List<Object> laction = new ArrayList<>();
                    laction.add("nessun file trovato!");
                    sendListToClient(laction);
                }
                
            }
            // Sends a file whose name starts with element 1 from folder element 2: the reply is a
            // list holding its extension, followed by the file's raw bytes.
            if (msgs.get(0).equals("prelevaFile")) {
                
                DataOutputStream dos = null;
                String filename = (String) msgs.get(1);
                String Path = (String) msgs.get(2);

                JFLog.log("Stampo nomefile " + filename);
                
                File dir = new File(Path);
                // solo dentro le cartelle delle registrazioni e degli aggiornamenti
                String cartella = dir.getCanonicalPath() + File.separator;
                // The canonical folder plus a separator must start with one of the two allowed
                // roots plus a separator, so .. segments are resolved first and a sibling such as
                // monitor2 does not pass as monitor; outside both roots the empty array leads to
                // the not-found reply.
                File[] files = !cartella.startsWith(new File(setup.prefs.prefs.get("path_monitor", "//var/spool/asterisk/monitor/")).getCanonicalPath() + File.separator)
                        && !cartella.startsWith(new File(setup.prefs.prefs.get("path_servernot", "//var/lib/asterisk/agi-bin/vision/servernot/")).getCanonicalPath() + File.separator)
                        ? new File[0] : dir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.startsWith(filename);
                    }
                });
                
                String ext = "nessun file trovato!";
                List<Object> extToClient = new ArrayList<>();
                try {
                    
                    // With several matches files[0] is whichever entry listFiles returned first,
                    // since listFiles guarantees no order.
                    ext = getFileExtension(files[0]);
                    // Spedisco estensione del file al client
                    extToClient.add(ext);
                    sendListToClient(extToClient);

                    // After the extension list the raw bytes go out on the same socket output,
                    // with no object framing.
                    dos = new DataOutputStream(socket.getOutputStream());
              
                    JFLog.log("sono in preleva2");
                    FileInputStream fis = new FileInputStream(files[0]);
                    JFLog.log("sono in preleva3");
                    // pipe closes dos at the end, and closing a socket's output stream closes the
                    // socket, so nothing more can be sent after the bytes.
                    pipe(fis, dos);
                    fis.close();
                    dos.flush();
                    dos.close();

                } catch (ArrayIndexOutOfBoundsException ex) {
                    // With no file the client gets only the not-found text in place of an
                    // extension, and no bytes.
                    extToClient.add(ext);
                    sendListToClient(extToClient);
                }
                
        JFLog.log("sono in preleva");
                
            }
            // Rings the fixed extension through from-campanello-out and tells every logged-in
            // client which doorbell (element 1) was pressed.
            if (msgs.get(0).equals("campanello")) {
               // simula il campanello 
               
               JFLog.log("Da Tablet ");
                
                  DialThreadLocal dlocal = new DialThreadLocal("1310","1310",serverfile.getmanserver(),"from-internal-custom","from-campanello-out","Local",null);
                  Thread dialthread = new Thread(dlocal);
                
                  dialthread.start();
                
                  List<Object> listnotify = new ArrayList<>();
                  listnotify.add("campanello");
                  listnotify.add((String)msgs.get(1));
                  // sendToClients writes to every socket filed by login, including those of
                  // clients that have gone; those writes fail silently.
                  sendToClients(listnotify);
            }
            
            // Calls the estensioneporta extension only when the tablet's code equals the
            // codicecampanello pref; a wrong code gets no reply.
            if (msgs.get(0).equals("codicetablet")) {
               // se il codice e' corretto chiamo l'estensione della porta
               String codice = (String) msgs.get(1);
               
               JFLog.log("Da Tablet codice " + codice);
               
               
               
               if(codice.equals(setup.prefs.prefs.get("codicecampanello",""))){
                  DialThreadLocal dlocal = new DialThreadLocal(setup.prefs.prefs.get("estensioneporta",""),setup.prefs.prefs.get("estensioneporta",""),serverfile.getmanserver(),"from-internal-custom","from-campanello-out","Local",null);
                  Thread dialthread = new Thread(dlocal);
                  
                  dialthread.start();
               }
               
            }
            // Tells every logged-in client that the doorbell event is over.
            if (msgs.get(0).equals("closecampanello")) {
               JFLog.log("sono in close campanello");
                  
                  List<Object> listnotify = new ArrayList<>();
                  listnotify.add("closecampanello");

                  sendToClients(listnotify);
            }
            if (msgs.get(0).equals("checkip")) {
                // il client verifica di raggiungere il server
                List<Object> toclient = new ArrayList<>();
                toclient.add(true);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("get_versione_licenza")) {
                // versione del client indicata dal server licenze (letta in serverstart2)
                String versione = "error";
                if (setup.map_moduli != null && setup.map_moduli.get("versione") != null) {
                    versione = setup.map_moduli.get("versione").toString();
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(versione);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("check_agg_files")) {
                // file di aggiornamento (librerie) che il client deve prelevare
                String esito;
                List<String> listfile = new ArrayList<>();
                File dir = new File(setup.prefs.prefs.get("path_servernot", "//var/lib/asterisk/agi-bin/vision/servernot/") + "lib/");
                // listFiles returns null when the folder is missing or is not a directory, which
                // becomes the error reply; subfolders are skipped.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            listfile.add(file.getName());
                        }
                    }
                    esito = "ok";
                } else {
                    esito = "error: cartella " + dir.getPath() + " non trovata";
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(listfile);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("check_tipo_lic")) {
                // moduli dell'interno: attivi solo se la licenza li concede (setup.map_moduli, da serverstart2)
                String interno = (String) msgs.get(1);
                String esito = "ok";
                boolean allmod = false;
                HashMap<String, Integer> mapmoduli = null;
                // Without licence data the reply is ["ok", false, null].
                if (setup.map_moduli != null) {
                    allmod = getModuloLicenza("allmod") == 1;
                    DBAsterisk dbast = new DBAsterisk();
                    List<Object> rscon = dbast.query("SELECT * FROM vision.moduli WHERE id_user = '" + interno + "'");
                    ResultSet rs = (ResultSet) rscon.get(0);
                    String[] moduli = {"sip", "chat", "zimbra", "rec", "pegasonot", "fax", "op_panel", "spy", "crm"};
                    try {
                        // Each of the nine modules is 1 only when the user's row exists, its
                        // column is 1 and the licence grants it (allmod set, or a positive count);
                        // for example chat=1 in the row with a licence chat count of 0 and allmod
                        // 0 gives 0.
                        boolean trovato = rs.next();
                        mapmoduli = new HashMap<>();
                        for (String modulo : moduli) {
                            int attivo = 0;
                            if (trovato && rs.getInt(modulo) == 1 && (allmod || getModuloLicenza(modulo) > 0)) {
                                attivo = 1;
                            }
                            mapmoduli.put(modulo, attivo);
                        }
                        // Resources are closed only on success; an exception replaces the status
                        // and leaves mapmoduli as built so far.
                        rs.close();
                        ((Statement) rscon.get(2)).close();
                        ((Connection) rscon.get(1)).close();
                    } catch (SQLException | NullPointerException ex) {
                        esito = "error: " + ex.toString();
                    }
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(allmod);
                toclient.add(mapmoduli);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("size_sessions")) {
                // sessioni concesse dalla licenza
                List<Object> toclient = new ArrayList<>();
                toclient.add("ok");
                // 0 when no licence data is loaded or the key is absent.
                toclient.add(getModuloLicenza("sessioni"));
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("getdevices")) {
                // utente associato al dispositivo (device and user mode)
                String esito = null;
                String user = null;
                DBAsterisk dbast = new DBAsterisk();
                List<Object> rscon = dbast.query("SELECT user FROM asterisk.devices WHERE id = '" + msgs.get(1) + "'");
                ResultSet rs = (ResultSet) rscon.get(0);
                try {
                    // The last matching device row gives the user; no row leaves it null.
                    while (rs.next()) {
                        user = rs.getString("user");
                    }
                    rs.close();
                    ((Statement) rscon.get(2)).close();
                    ((Connection) rscon.get(1)).close();
                    esito = "ok";
                } catch (SQLException | NullPointerException ex) {
                    esito = "error: " + ex.toString();
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(user);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("getcontactcrm")) {
                // contatto vtiger del chiamante, utente vtiger dell'interno e parametri registrazioni del connettore
                String callerid = ((String) msgs.get(1)).replace("\\", "\\\\").replace("'", "\\'");
                String interno = ((String) msgs.get(2)).replace("\\", "\\\\").replace("'", "\\'");
                String esito = null;
                String contactid = "";
                String nome = "";
                String modulo = "";
                String userid = "";
                // Every CRM query runs on a fresh DBAsterisk pointed at the CRM database by
                // getDbVtiger.
                DBAsterisk dbcrm = getDbVtiger();
                // The UNION looks up contacts by phone or mobile and organisations by phone or
                // other phone; only the first row returned is used.
                List<Object> rscon = dbcrm.query("SELECT vtiger_contactdetails.contactid AS crmid, CONCAT_WS(' ', firstname, lastname) AS nome, 'Contacts' AS modulo "
                        + "FROM vtiger_contactdetails INNER JOIN vtiger_crmentity ON vtiger_crmentity.crmid = vtiger_contactdetails.contactid "
                        + "WHERE deleted = 0 AND (phone = '" + callerid + "' OR mobile = '" + callerid + "') "
                        + "UNION SELECT vtiger_account.accountid, accountname, 'Accounts' FROM vtiger_account INNER JOIN vtiger_crmentity ON vtiger_crmentity.crmid = vtiger_account.accountid "
                        + "WHERE deleted = 0 AND (phone = '" + callerid + "' OR otherphone = '" + callerid + "')");
                ResultSet rs = (ResultSet) rscon.get(0);
                try {
                    if (rs.next()) {
                        contactid = rs.getString("crmid");
                        nome = rs.getString("nome");
                        modulo = rs.getString("modulo");
                    }
                    rs.close();
                    ((Statement) rscon.get(2)).close();
                    ((Connection) rscon.get(1)).close();
                    // The same rscon variable is reused for the user lookup by extension; contact
                    // and user fields stay empty strings when nothing matches.
                    rscon = dbcrm.query("SELECT id FROM vtiger_users WHERE phone_crm_extension = '" + interno + "' AND deleted = 0");
                    rs = (ResultSet) rscon.get(0);
                    if (rs.next()) {
                        userid = rs.getString("id");
                    }
                    rs.close();
                    ((Statement) rscon.get(2)).close();
                    ((Connection) rscon.get(1)).close();
                    esito = "ok";
                } catch (SQLException | NullPointerException ex) {
                    esito = "error: " + ex.toString();
                }
                // parametri del connettore asterisk di vtiger (file properties)
                HashMap<String, String> maprec = new HashMap<>();
                File fileprop = new File(setup.prefs.prefs.get("vtiger_properties", ""));
                // A missing or unset properties path leaves the map empty, and so does a read
                // error, which is only logged.
                if (fileprop.isFile()) {
                    Properties prop = new Properties();
                    try (FileInputStream fis = new FileInputStream(fileprop)) {
                        prop.load(fis);
                        for (String chiave : new String[]{"ServerIP", "ServerPort", "StorageDir", "Recording"}) {
                            // Keys absent from the file map to empty strings, so once the file is
                            // read the client gets all four keys.
                            maprec.put(chiave, prop.getProperty(chiave, ""));
                        }
                    } catch (IOException ex) {
                        JFLog.log("file properties vtiger non letto: " + ex.toString());
                    }
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(contactid);
                toclient.add(nome);
                toclient.add(modulo);
                toclient.add(userid);
                toclient.add(maprec);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("getdetailcrm")) {
                // contatti vtiger che corrispondono alla ricerca
                String ricerca = ((String) msgs.get(1)).replace("\\", "\\\\").replace("'", "\\'");
                String esito;
                List<PegasoRub> listcrm = new ArrayList<>();
                DBAsterisk dbcrm = getDbVtiger();
                List<Object> rscon = dbcrm.query("SELECT firstname, lastname, title, vtiger_contactdetails.phone, mobile, vtiger_contactdetails.fax, email, accountname, mailingstreet, mailingcity "
                        + "FROM vtiger_contactdetails INNER JOIN vtiger_crmentity ON vtiger_crmentity.crmid = vtiger_contactdetails.contactid "
                        + "LEFT JOIN vtiger_account ON vtiger_account.accountid = vtiger_contactdetails.accountid "
                        + "LEFT JOIN vtiger_contactaddress ON vtiger_contactaddress.contactaddressid = vtiger_contactdetails.contactid "
                        + "WHERE deleted = 0 AND (firstname LIKE '%" + ricerca + "%' OR lastname LIKE '%" + ricerca + "%' OR accountname LIKE '%" + ricerca + "%')");
                ResultSet rs = (ResultSet) rscon.get(0);
                try {
                    while (rs.next()) {
                        PegasoRub contatto = new PegasoRub();
                        contatto.setNome(rs.getString("firstname"));
                        contatto.setCognome(rs.getString("lastname"));
                        contatto.setSocieta(rs.getString("accountname"));
                        contatto.setPosizione(rs.getString("title"));
                        // Street and city are joined by a space and trimmed, so a null street with
                        // city Rome gives "Rome".
                        contatto.setIndirizzo(((rs.getString("mailingstreet") == null ? "" : rs.getString("mailingstreet")) + " "
                                + (rs.getString("mailingcity") == null ? "" : rs.getString("mailingcity"))).trim());
                        // Only non-empty phone, mobile, fax and email values are added to their
                        // lists.
                        if (rs.getString("phone") != null && !rs.getString("phone").isEmpty()) {
                            contatto.getTelefono().add(rs.getString("phone"));
                        }
                        if (rs.getString("mobile") != null && !rs.getString("mobile").isEmpty()) {
                            contatto.getCellulare().add(rs.getString("mobile"));
                        }
                        if (rs.getString("fax") != null && !rs.getString("fax").isEmpty()) {
                            contatto.getFax().add(rs.getString("fax"));
                        }
                        if (rs.getString("email") != null && !rs.getString("email").isEmpty()) {
                            contatto.getEmail().add(rs.getString("email"));
                        }
                        listcrm.add(contatto);
                    }
                    rs.close();
                    ((Statement) rscon.get(2)).close();
                    ((Connection) rscon.get(1)).close();
                    esito = "ok";
                } catch (SQLException | NullPointerException ex) {
                    esito = "Error: " + ex.toString();
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                toclient.add(listcrm);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("insertcdrcrm")) {
                // registra la chiamata nel modulo PBXManager di vtiger
                Map<String, Object> mapcdr = (Map<String, Object>) msgs.get(1);
                String esito;
                DBAsterisk dbcrm = getDbVtiger();
                List<Object> rscon = dbcrm.query("SELECT id FROM vtiger_crmentity_seq");
                ResultSet rs = (ResultSet) rscon.get(0);
                try {
                    // The next id is the sequence value plus one (41 becomes 42) and is written
                    // back before the rows that use it; an empty sequence table makes getInt throw
                    // and the reply an error.
                    rs.next();
                    int crmid = rs.getInt("id") + 1;
                    rs.close();
                    ((Statement) rscon.get(2)).close();
                    ((Connection) rscon.get(1)).close();
                    esito = dbcrm.update("UPDATE vtiger_crmentity_seq SET id = " + crmid);
                    String utente = String.valueOf(mapcdr.get("user"));
                    // A user value that is not all digits is stored as owner 0.
                    if (!utente.matches("[0-9]+")) {
                        utente = "0";
                    }
                    // Each step runs only after the previous one returned "ok", so a failed step
                    // leaves the later rows unwritten.
                    if (esito.equals("ok")) {
                        esito = dbcrm.insert("INSERT INTO vtiger_crmentity (crmid, smcreatorid, smownerid, setype, createdtime, modifiedtime) VALUES ("
                                + crmid + ", " + utente + ", " + utente + ", 'PBXManager', NOW(), NOW())");
                    }
                    if (esito.equals("ok")) {
                        String colonne = "pbxmanagerid";
                        String valori = Integer.toString(crmid);
                        // Column names are the map's keys inside backticks with any backtick
                        // doubled, so key a`b becomes `a``b`; values are single-quoted with
                        // backslash and quote escaped.
                        for (Map.Entry<String, Object> campo : mapcdr.entrySet()) {
                            colonne = colonne + ", `" + campo.getKey().replace("`", "``") + "`";
                            valori = valori + ", '" + String.valueOf(campo.getValue()).replace("\\", "\\\\").replace("'", "\\'") + "'";
                        }
                        esito = dbcrm.insert("INSERT INTO vtiger_pbxmanager (" + colonne + ") VALUES (" + valori + ")");
                    }
                } catch (SQLException | NullPointerException ex) {
                    esito = "error: " + ex.toString();
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("del_ref_fax")) {
                // elimina i file del fax in coda con questo riferimento
                List<Object> lista = (List<Object>) serverfile.getmapfax().remove((String) msgs.get(1));
                // The reference leaves the map first, so a later StartSendFax for it finds no
                // files; each stored name (index 1 of every entry) is deleted from //tmp.
                if (lista != null) {
                    for (Object file : lista) {
                        new File("//tmp/" + ((List<String>) file).get(1)).delete();
                    }
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add("ok");
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            if (msgs.get(0).equals("att_modulo") || msgs.get(0).equals("rev_modulo")) {
                // attiva/revoca un modulo per l'interno: il token lo verifica il server licenze
                String op = (String) msgs.get(0);
                String token = (String) msgs.get(1);
                String interno = (String) msgs.get(2);
                String esito = "error: nessuna licenza attiva";
                DBAsterisk dbast = new DBAsterisk();
                // Only the first licence row is used; with none the reply stays "error: nessuna
                // licenza attiva".
                List<Object> rscon = dbast.query("SELECT id_licenza FROM vision.licenze");
                ResultSet rs = (ResultSet) rscon.get(0);
                String licenza = null;
                try {
                    if (rs.next()) {
                        licenza = rs.getString("id_licenza");
                    }
                    rs.close();
                    ((Statement) rscon.get(2)).close();
                    ((Connection) rscon.get(1)).close();
                } catch (SQLException | NullPointerException ex) {
                    esito = "error: " + ex.toString();
                }
                if (licenza != null) {
                    // setup.checkLicenza answers with a status first and, when that starts with
                    // "ok", the module name second.
                    List<Object> risposta = setup.checkLicenza(licenza, op, token, interno);
                    esito = (String) risposta.get(0);
                    if (esito.startsWith("ok")) {
                        // il server licenze indica il modulo del token
                        String modulo = (String) risposta.get(1);
                        // att_modulo stores 1 and rev_modulo stores 0.
                        int attivo = op.equals("att_modulo") ? 1 : 0;
                        // The conditional insert creates the user's moduli row only when absent,
                        // so on a first activation the update that follows has a row to change.
                        dbast.insert("INSERT INTO vision.moduli (id_user) SELECT '" + interno + "' FROM DUAL WHERE NOT EXISTS (SELECT id_user FROM vision.moduli WHERE id_user = '" + interno + "')");
                        esito = dbast.update("UPDATE vision.moduli SET " + modulo + " = " + attivo + " WHERE id_user = '" + interno + "'");
                    }
                }
                List<Object> toclient = new ArrayList<>();
                toclient.add(esito);
                sendListToClient(toclient);
                inputStreamObj.close();
                socket.close();
            }
            
        } catch (StreamCorruptedException ex) {
            
            // IMPLEMENTAZIONE COUNTDOWN

            try{

            // Card-reader connection: the peer sent raw bytes rather than a serialization stream,
            // so the rest of its data is read as-is until it closes its side.
            String ip = socket.getInetAddress().getHostAddress();
            
            JFLog.log("Da Reader IP: " + ip);
                inputStream = socket.getInputStream() ;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // A five-byte read buffer; its initial values only set the length, since every
                // read overwrites them.
                byte[] content = {0x01, 0x02, 0x09, 0x32, 0x39};
                int bytesRead = -1;
                while( ( bytesRead = inputStream.read( content ) ) != -1 ) {
                    baos.write( content, 0, bytesRead );
                }
            
            // getHexValue keeps only part of the hex dump: 28 digits when 25 bytes arrived, 16
            // otherwise.
            String codicescheda = getHexValue(baos.toByteArray());

            String mac; 
            // A 28-digit code carries the reader's MAC in its last 12 digits, leaving a 16-digit
            // card code; any other length takes the MAC from the ARP table by IP instead.
            if(codicescheda.length()==28){
                // BISOGNA TENERE CONTO CHE L ULTIMO MAC LO LEGGEREMMO GIA DOPO IL CODICE SCHEDA..
                mac = codicescheda.substring(codicescheda.length() - 12);
                JFLog.log("Da Reader MAC: " + mac);
                codicescheda = codicescheda.substring(0, codicescheda.length() - 12);
            } else {
                // viewMac returns null when arp gives nothing usable, and trim then throws, which
                // the catch below logs.
                mac = viewMac(ip).trim();
            }
            
            JFLog.log("Codice scheda: " + codicescheda+"\n");
            
           

            inputStream.close();
            baos.close();
            // The reader gets no reply, so its socket is closed before the database work starts.
            socket.close();
            // query verso il db per ricercare l'utente e il timeout
            DBFeedx dbast = new DBFeedx();
            // The reader database is the local MySQL on port 3306, schema readerx; only the
            // credentials come from prefs.
            dbast.ipmysql = "127.0.0.1";
            dbast.portmysql = "3306";
            dbast.nomedb = "readerx";
            dbast.login = setup.prefs.prefs.get("user_feedx", "root");
            dbast.password = setup.prefs.prefs.get("pass_feedx", "DB_PASSWORD");
            String SQL = "SELECT utente,timeout FROM readerx.utente WHERE id_card= (SELECT id_card FROM readerx.card WHERE codice= '"+codicescheda+"')";
            
            int timeout = 0;
            String utente = null;
            // DBFeedx.query orders its result differently from DBAsterisk: connection at index 0,
            // result set at 1, statement at 2.
            List<Object> select = dbast.query(SQL);
            ResultSet rselect = (ResultSet)select.get(1);
            // The last matching row wins; an unknown card leaves timeout 0 and utente null.
            while(rselect.next()){
                timeout = rselect.getInt("timeout");
                utente = rselect.getString("utente");
            }
            rselect.close();
            ((Statement)select.get(2)).close();
            ((Connection)select.get(0)).close();
            
            // Enables the reader row with this MAC for the card's user; DBFeedx.update returns a
            // count, which is only logged.
            SQL = "UPDATE readerx.reader SET abilitato = 1,utente = '"+utente+"' WHERE mac_address = '"+mac+"'"; 
            int up = dbast.update(SQL);
            JFLog.log("Aggiornamento eseguito "+up);
            
            // Sets a custom device state to NOT_INUSE through the Asterisk manager.
            notinuseBLF();
            
            // Logs the user into XMPP and files the session under the user name, where logout_xmpp
            // finds it.
            serverfile.mapuserxmpp.put(utente, userLoginXmpp(utente,"XMPP_PASSWORD"));
            
            // Starts the countdown and files it by MAC, replacing any earlier one for this reader,
            // so a later timeout message stops the latest.
            TimeoutFeedx countdown = new TimeoutFeedx(serverfile,timeout,mac,utente);
            countdown.timedown();
            serverfile.mapTimeout.put(mac, countdown);
            
            try {
                ((InputStream) inputStream).close();

            } catch (IOException ex1) {
                Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }

    } catch (IOException ex1) {
        Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex1);
    }catch (SQLException ex1) {
        Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex1);
    } catch (Exception ex1) {
        Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex1);
    }
            
        } catch (IOException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // valore intero di un modulo concesso dalla licenza, 0 senza licenza
    private int getModuloLicenza(String modulo) {
        // A missing map or key counts as 0; a value that is not a decimal integer makes parseInt
        // throw NumberFormatException.
        if (setup.map_moduli == null || setup.map_moduli.get(modulo) == null) {
            return 0;
        }
        return Integer.parseInt(setup.map_moduli.get(modulo).toString());
    }

    // file sotto //tmp, eccezione se il percorso ne esce
    private static File fileInTmp(String path) throws IOException {
        // Both sides are made canonical, resolving .. and links, before the prefix test, so
        // //tmp/a/../../home/x becomes /home/x and is refused; Path.startsWith compares whole name
        // elements, so /tmpx does not count as inside /tmp.
        File tmp = new File("//tmp").getCanonicalFile();
        File file = new File(path).getCanonicalFile();
        if (!file.toPath().startsWith(tmp.toPath())) {
            throw new IOException("percorso non valido: " + path);
        }
        return file;
    }

    // database del CRM vtiger (prefs di setupcrm)
    private DBAsterisk getDbVtiger() {
        // Host, user and password default to empty strings and the schema to vtigercrm when the
        // prefs are unset.
        DBAsterisk dbcrm = new DBAsterisk();
        dbcrm.setHost(setup.prefs.prefs.get("host_vtiger", ""));
        dbcrm.setUser(setup.prefs.prefs.get("user_db_vtiger", ""));
        dbcrm.setPassword(setup.prefs.prefs.get("pass_db_vtiger", ""));
        dbcrm.setnomeDb(setup.prefs.prefs.get("db_vtiger", "vtigercrm"));
        return dbcrm;
    }

    /**
     * Whole minutes of a duration, going through getDurationString: 3725 seconds gives "01 : 02 :
     * 05", whose first two fields give 1*60 + 2 = 62; leftover seconds are dropped. The trim calls
     * remove the spaces around the colons.
     */
    private String calcolaMinuti(int secondi) {
        
        String[] min_assegnati = getDurationString(secondi).split(":");
        int ora = Integer.parseInt(min_assegnati[0].trim());
        int ora_minuti = ora*60;
        int minuti = Integer.parseInt(min_assegnati[1].trim());
        
        return Integer.toString(minuti+ora_minuti);
    }
    
    /**
     * Splits seconds into hours, minutes and seconds with integer division and remainders, each
     * padded by twoDigitString and joined by " : ". Hours are not capped: 90000 seconds gives "25
     * : 00 : 00".
     */
    public String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07", 42 stays "42" and 125 stays "125".
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
    /**
     * Copies in 1024-byte chunks until end of stream and then closes os, which also closes the
     * socket when os wraps a socket's output; when is comes from a socket the copy waits until the
     * peer ends its side. The input stream is left open.
     */
    public void pipe(InputStream is, OutputStream os) throws IOException {
        int n;
        byte[] buffer = new byte[1024];
        while ((n = is.read(buffer)) > -1) {

            os.write(buffer, 0, n);
        }

        os.close();
    }
    
    /**
     * Returns the text after the last dot, so report.tar.gz gives gz; with no dot lastIndexOf
     * gives -1 and the whole name comes back.
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        try {
            return name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Runs arp -a for the IP and returns the fourth space-separated token of the first output
     * line, which in the usual "host (ip) at mac [ether] on eth0" form is the MAC. With no output,
     * more than five lines or a failed command it returns null.
     */
    public String viewMac(String ip) {
        String process = null;
        String mac[] = new String[5];
        String rmac[] = new String[10];

        try {

            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("arp -a "+ip);
            InputStream inputstream = proc.getInputStream();
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            
            int i = 0;
            String line;
            while ((line = bufferedreader.readLine()) != null) {
                mac[i] = line;

                i++;
            }
            rmac = mac[0].split(" ");
            

        } catch (Exception e) {
            JFLog.log("mac cant find");

        }
        return rmac[3];
    }
    
    /**
     * Opens a manager connection to the local Asterisk with credentials from prefs, sets
     * DEVICE_STATE(Custom:280315) to NOT_INUSE and logs off; failures are only logged.
     */
    private void notinuseBLF(){
        try {
ManagerConnectionFactory factory = new ManagerConnectionFactory("127.0.0.1", setup.prefs.prefs.get("userman_feedx", "admin"), setup.prefs.prefs.get("passman_feedx", "AMI_PASSWORD"));
ManagerConnection managerConnection;
managerConnection = factory.createManagerConnection();
SetVarAction setState;
setState = new SetVarAction("DEVICE_STATE(Custom:280315)","NOT_INUSE");


// login must come before sendAction; logoff then ends the manager session after its single action.
managerConnection.login();

managerConnection.sendAction(setState);


managerConnection.logoff();

        } catch (IllegalStateException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (AuthenticationFailedException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeoutException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Formats each byte as two uppercase hex digits and keeps a fixed window: for 50 digits (25
     * bytes) the last 32 minus their final 4, leaving 28; for any other length the last 20 minus
     * their final 4, leaving 16. Fewer than 20 digits (under 10 bytes) makes substring throw.
     */
    public static String getHexValue(byte[] bytes) {

        StringBuilder sb = new StringBuilder( bytes.length * 2 );

        Formatter formatter = new Formatter( sb );

        for( byte b : bytes ) {
            formatter.format( "%02X", b );
        }
        
        formatter.close();
        
        String codice = sb.toString();
        
        if(codice.length()==50){
            codice = codice.substring(codice.length() - 32);
            codice = codice.substring(0, codice.length() - 4);
        }else{
            codice = codice.substring(codice.length() - 20);
            codice = codice.substring(0, codice.length() - 4);
        }
        
        return codice;
    }
    
    /**
     * Reads byte by byte through a buffer until end of stream and decodes the bytes with the
     * platform default charset.
     */
    public static String readInputStreamAsString(InputStream in) 
    throws IOException {

    BufferedInputStream bis = new BufferedInputStream(in);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    for (int result = bis.read(); result != -1; result = bis.read()) {
        byte b = (byte)result;
        buf.write(b);
    }
    return buf.toString();
}
    
    /**
     * Reads in 65535-byte chunks until end of stream and returns all the bytes; the input stream
     * is not closed here.
     */
    public static byte[] getBytesFromInputStream(InputStream is) throws IOException {

    try (ByteArrayOutputStream os = new ByteArrayOutputStream();) {
        byte[] buffer = new byte[0xFFFF];

        for (int len; (len = is.read(buffer)) != -1;)
            os.write(buffer, 0, len);

        os.flush();

        return os.toByteArray();
    }
}

    /**
     * Sends the same list to every socket in the user map, each through a new ObjectOutputStream;
     * a client whose write fails is skipped so the others still receive it.
     */
    public void sendToClients(List<Object> toclients) {

        
        Iterator<Map.Entry<String, List<Object>>> it = serverfile.getmapuser().entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry pairs = (Map.Entry) it.next();

            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            try {
                Socket soc = (Socket) pairs.getValue();
                ObjectOutputStream oos = new ObjectOutputStream(soc.getOutputStream());
                oos.writeObject(toclients);

            } catch (IOException e) {

            }

        }
    }
    
    
    /**
     * Walks the fax file map to the entry for this reference, deletes the first queued file whose
     * original name (index 0) contains nomefile, using its stored name (index 1) under //tmp, and
     * stops there. The result is "ok" whether or not anything matched.
     */
    public String eliminaFile(String oggettofax, String nomefile) {
        
        
        Iterator<Map.Entry<String, List<Object>>> it = serverfile.getmapfax().entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry pairs = (Map.Entry) it.next();

            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            JFLog.log("oggettofax "+oggettofax);
            // Keys are compared with equals, so the reference must match exactly.
            if(pairs.getKey().equals(oggettofax)){
            
            List<Object> lista = (List<Object>) pairs.getValue();
            
            for(int i=0;i<lista.size();i++){
            
            JFLog.log("elemento file "+ ((List<String>)lista.get(i)).get(0)) ;
            
            // contains rather than equals: a nomefile of "doc" also matches an original name such
            // as "mydoc.pdf", and only the first match in list order is removed.
            if(((List<String>)lista.get(i)).get(0).contains(nomefile)){
            
                JFLog.log("elimino file //tmp/"+ ((List<String>)lista.get(i)).get(0));

                File f1 = new File("//tmp/"+ ((List<String>)lista.get(i)).get(1));
                boolean success = f1.delete();
                if (!success) {
                    JFLog.log("Deletion failed.");
                
                } else {
                    JFLog.log("File deleted.");
                }
                // The entry leaves the list even when the delete failed, and break ends the loop
                // before the index shift could skip an element.
                lista.remove(lista.get(i));
                    break;
                }
                
                }
            
            
            
            }
        }

            String esito = null;

            esito = "ok";

        return esito;
    }
    
    /**
     * Every reply uses a new ObjectOutputStream, which writes its own stream header, so the client
     * needs a fresh ObjectInputStream per reply; a closed socket is only logged.
     */
    public void sendListToClient(List<Object> listclient) {

        try {
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(listclient);
        } catch (IOException e) {
            JFLog.log("Socket chiuso in sendlisttoclient");

        }
    }
    
    /**
     * Same as sendListToClient, aimed at another client's socket.
     */
    public void sendListToClientSock(List<Object> listclient,Socket socketclient) {

        try {
            ObjectOutputStream oos = new ObjectOutputStream(socketclient.getOutputStream());
            oos.writeObject(listclient);
        } catch (IOException e) {
            JFLog.log("Socket chiuso in sendlisttoclient");

        }
    }

    /**
     * Linear scan of the user map for an entry whose value list holds this socket at index 0;
     * returns its key, the last match if several, or null.
     */
    public String geuserfromSocket(Socket socket) {

        String getext = null;
        Iterator<Map.Entry<String, List<Object>>> it = serverfile.getmapuser().entrySet().iterator();
            while (it.hasNext()) {
                
                Map.Entry pairs = (Map.Entry)it.next();

                JFLog.log(pairs.getKey() + " = " + pairs.getValue());
                // PRENDO L INTERNO DALLA MAPPA DEL SOCKETTABMAP
                if(((List<Object>)pairs.getValue()).get(0).equals(socket)){

                getext = (String)pairs.getKey();
                }
            }
        return getext;
    }
    /**
     * Same scan, returning index 1 of the matching entry's value list.
     */
    public String getextensionfromSocket(Socket socket) {

        String getext = null;
        Iterator<Map.Entry<String, List<Object>>> it = serverfile.getmapuser().entrySet().iterator();
            while (it.hasNext()) {
                
                Map.Entry pairs = (Map.Entry)it.next();

                JFLog.log(pairs.getKey() + " = " + pairs.getValue());
                // PRENDO L INTERNO DALLA MAPPA DEL SOCKETTABMAP
                if(((List<Object>)pairs.getValue()).get(0).equals(socket)){

                getext = (String)((List<String>)pairs.getValue()).get(1);
                }
            }
        return getext;
    }

    /**
     * Builds ["ListUsers", map] where each login maps to indexes 1 and 2 of its stored value list,
     * leaving out index 0, which the socket helpers above treat as the socket.
     */
    public List<Object> getListUser() {

        
            List<Object> users = new ArrayList<>();

            users.add("ListUsers");

            // SOLO I DATI UTENTE
            HashMap<String, List<Object>> sourceusers = new HashMap<>();

            ConcurrentHashMap<String, List<Object>> mapusers;
            
            // The ConcurrentHashMap starts as a copy of an empty HashMap, so it holds only what
            // the loop puts in.
            mapusers = new ConcurrentHashMap<>(sourceusers);
            
            Iterator<Map.Entry<String, List<Object>>> it = serverfile.getmapuser().entrySet().iterator();
            while (it.hasNext()) {
                
                Map.Entry pairs = (Map.Entry)it.next();

                JFLog.log(pairs.getKey() + " = " + pairs.getValue());
                
                List<Object> values = new ArrayList<>();
                values.add(((List<Object>)pairs.getValue()).get(1));
                values.add(((List<Object>)pairs.getValue()).get(2));
                
                mapusers.put((String)pairs.getKey(), values);
                
            }
            users.add(mapusers);
        return users;
    }

    /**
     * Stores a chat file upload for msgs [sendFile, element 1, element 2, file name]: the body is
     * read from the socket into //tmp/element1-element2/name, the upload is recorded in the chat
     * table, and a Chat notice goes to the socket filed for element 1. Returns "ok" or the
     * IOException text.
     */
    public String writeFile(ArrayList<Object> msgs) {

        String checkwrite;

        try {
            DataInputStream dis = null;
            JFLog.log("1");
            // The folder name joins elements 1 and 2 with a dash, the mirror of the path getFile
            // builds.
            File theDir = new File("//tmp/" + msgs.get(1) + "-" + msgs.get(2));

            // The folder is made only when missing; mkdir creates no parent folders.
            if (!theDir.exists()) {
                JFLog.log("creating directory: " + msgs.get(1) + "-" + msgs.get(2));
                boolean result = false;

                try {
                    theDir.mkdir();
                    result = true;
                } catch (SecurityException e) {
                }
                if (result) {
                    JFLog.log("DIR created");
                }
            }

            dis = new DataInputStream(socket.getInputStream());
            JFLog.log("2");
            // fileInTmp rejects a file name that would leave //tmp, turning it into the error
            // reply before anything is written.
            FileOutputStream fos = new FileOutputStream(fileInTmp("//tmp/" + msgs.get(1) + "-" + msgs.get(2) + "/" + msgs.get(3)));

            JFLog.log("3");
            // Reads until the client ends its side of the stream; only after that can the status
            // reply go out.
            pipe(dis, fos);
            JFLog.log("4");
            fos.close();

            // aggiungo il messaggio  al database per storico chat
            long time = System.currentTimeMillis();
            Date date = new Date(time);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            String dataStr = sdf.format(date);

            JFLog.log(dataStr);
            // The chat table records element 2 as userdest, element 1 as usermitt and the file
            // name as the message, with tipo file.
            serverfile.getdbast().insert("INSERT INTO asteriskcdrdb.chat (userdest,usermitt,message,tipo) VALUES ('" + (String) msgs.get(2) + "','" + (String) msgs.get(1) + "','" + (String) msgs.get(3) + "','file')");

            List<Object> tochat = new ArrayList<>();
            // The user map entry for element 1 supplies the socket at index 0 and the value placed
            // second in the notice.
            List<Object> mapuser = (List<Object>) serverfile.getmapuser().get(msgs.get(1));
            tochat.add("Chat");
            tochat.add(mapuser.get(1));
            tochat.add(msgs.get(1));
            tochat.add(msgs.get(3));
            tochat.add(dataStr);
            tochat.add("file");

            sendListToClientSock(tochat,(Socket) mapuser.get(0));

            checkwrite = "ok";

        } catch (IOException ex) {
            checkwrite = "error: " + ex.toString();
        }
        return checkwrite;
    }

    /**
     * Streams a file's raw bytes over this socket and closes the connection; errors are logged and
     * never reported to the client.
     */
    public void sendFile(ArrayList<Object> msgs, String pathfile) {
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(socket.getOutputStream());
            FileInputStream fis = new FileInputStream(pathfile);
            pipe(fis, dos);
            fis.close();
            dos.flush();
            socket.close();
        } catch (IOException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                dos.close();
            } catch (IOException ex) {
                Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Saves one fax document from the socket into //tmp as a random number followed by the name
     * with every non-word character removed, so "my doc.pdf" with 42 becomes 42mydocpdf, and
     * appends [original name, stored name] to the list kept under reference element 5.
     */
    public void writeFax(ArrayList<Object> msgs) {
        try {
            DataInputStream dis = null;

            String nomeoriginale =(String) msgs.get(4);
            Random rand = new Random();

            // nextInt(10000) gives a value from 0 to 9999.
            int x = rand.nextInt(10000);
            
            dis = new DataInputStream(socket.getInputStream());
            
            String clearfile = ((String) msgs.get(4)).replaceAll("\\W", "");

            FileOutputStream fos = new FileOutputStream("//tmp/" + x + clearfile);
            
            pipe(dis, fos);
            fos.close();

            List<String> filesmap = new ArrayList<>();
            filesmap.add(nomeoriginale);
            filesmap.add(x + clearfile);

            // se c'e' gia la lista dei file per questo fax la aggiorno
            if (serverfile.getmapfax().containsKey((String) msgs.get(5))) {

            List<Object> filesobj = (List<Object>) serverfile.getmapfax().get((String) msgs.get(5));
                List<String> files = new ArrayList<>();
                
            files.add(nomeoriginale);
            files.add(x + clearfile);
                // An existing list is changed in place, so the map entry already points at the new
                // file.
                filesobj.add(files);
            }else{
                    List<Object> filesobj = new ArrayList<>();
                    List<String> files = new ArrayList<>();
                    files.add(nomeoriginale);
                files.add(x + clearfile);
                    filesobj.add(files);
                    // The first document of a reference creates its list.
                    serverfile.getmapfax().put((String)msgs.get(5), filesobj); 
                
                }

        } catch (IOException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Renders the cover text in 41-point plain Arial and writes it as a PNG; write errors are only
     * logged.
     */
    public void convertTextPng(String copertina, File copertina_png) {
        BufferedImage image = convertTextToGraphic(copertina, new Font("Arial", Font.PLAIN, 41));
        try {
            ImageIO.write(image, "png", copertina_png);
        } catch (IOException ex) {
            Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Draws the cover in black on a fixed 1240 by 1754 transparent ARGB canvas: the heading sits
     * one line height above y = 620 and text line i at 620 plus (i+1) line heights, each prefixed
     * by two spaces at x = 0. With a 48-pixel line height that is 572 for the heading, then 668,
     * 716 and so on; text past the edges is cut off.
     */
    public BufferedImage convertTextToGraphic(String copertina, Font font) {

                String[] lines = copertina.split("\\n");    


        // The 1 by 1 image only provides a graphics context; its metrics are discarded along with
        // it.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        int width = 1240, height = 1754;

       
        
        g2d.dispose();

        // create the real image with a fixed size
        img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g2d = img.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        g2d.setFont(font);
        // Metrics are taken again from the new context because its hints, such as fractional
        // metrics, can change the line height.
        fm = g2d.getFontMetrics();
        g2d.setColor(Color.BLACK);
        
        g2d.drawString("  OGGETTO FAX:",0,620-fm.getHeight());

        for(int i=0;i<lines.length;i++){
            g2d.drawString("  "+lines[i],0,620+fm.getHeight()*(i+1));
        }
        g2d.dispose();
        return img;

    }
    
        /**
         * Feeds a shell started in //tmp the convert command for the PNG's bare name and then
         * exit; the names are relative, so the shell's working folder is what locates the PNG. The
         * PDF name is the PNG name plus .pdf (copertinaR.png.pdf), returned as a relative File, or
         * null when the shell could not start.
         */
        public File convertPngToPdf(File copertina_png){
            
            File copertina_pdf = null;
            File tmp = new File("//tmp");
            String line = "";
            try {
                // exec with a null environment inherits this process's environment and runs with
                // //tmp as its working folder.
                Process proc = Runtime.getRuntime().exec("/bin/bash", null, tmp);
                if (proc != null) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc.getOutputStream())), true);

                    // genero pdf partendo dall'immagine, poi esco con exit dalla bash
                    copertina_pdf = new File(copertina_png.getName()+".pdf");
                    JFLog.log("/usr/bin/convert " + copertina_png.getName() + " " + copertina_pdf.getName());
                    
                    // Both names are single-quoted by shellQuote so spaces or quotes in them reach
                    // convert as one argument each.
                    out.println("/usr/bin/convert " + shellQuote(copertina_png.getName()) + " " + shellQuote(copertina_pdf.getName()));
                    out.println("exit");
                    
                    // Reading the shell's output to its end before waitFor keeps a full output
                    // pipe from stalling the shell.
                    while ((line = in.readLine()) != null) {
                        JFLog.log("stampo linea " + line);

                    }

                    out.close();
                    proc.waitFor();
                    proc.destroy();
                }

            } catch (IOException ex) {
                Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(ConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);

            }
            return copertina_pdf;
        }

    // racchiude un argomento tra apici singoli per la shell
    static String shellQuote(String arg) {
        // Closes the quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Connects to the local XMPP service on port 5222 as "server" and logs the account in; init
     * runs before performLogin, and the manager is returned for the caller to keep.
     */
    public XmppManager userLoginXmpp(String account, String password) {

        XmppManager xmppManager = new XmppManager("127.0.0.1",5222,"server", null);

        xmppManager.setplogin(null);

        xmppManager.init();

        xmppManager.performLogin(account, password);
        
        return xmppManager;

    }
}
