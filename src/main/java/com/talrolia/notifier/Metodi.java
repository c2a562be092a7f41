/*
 * Builds call-report tables from call records and per-channel event rows, looks up contact names
 * by phone number, formats dates and durations, and runs a console setup that stores preferences
 * and creates a schema. Report is the main path: it reads cdr rows, sorts each by accountcode,
 * reads cel rows of incoming calls to find who answered, and fills each row through
 * GetContactName, formatDatayyyy_MM_dd and SecstoHHMMSS. State is shared through
 * setup.prefs.prefs: UserSettings writes the credentials that creoDbVision reads, and ID_Attributi
 * stores the attribute ids that GetContactName and NomeContatto filter on, so it should run before
 * those lookups, which otherwise filter on the default 0. ConvertToPDF and removeFile drive a bash
 * process started in /tmp.
 */
package com.talrolia.notifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

/**
 * Report reads call and event rows through cdr, creoDbVision opens its own JDBC connection, and
 * every other query or update goes through database.
 */
public class Metodi {

    /**
     * Helper for the contacts tables; its query returns a ResultSet directly and update runs a
     * statement.
     */
    DBNaos database = new DBNaos();
    /**
     * Helper for the call tables; unlike database, its query returns a List whose first element is
     * the ResultSet.
     */
    DBAsterisk cdr = new DBAsterisk();
    /**
     * Chunk size of 64 KiB used by copy for each read and write.
     */
    public static final int BUF_SIZE = 65536;
    String hyla_user = "naos";
    String hyla_pass = "HYLA_PASSWORD";
    /**
     * Read once, when the instance is built, so a later put of ip_asterisk (as in UserSettings) is
     * not seen by an existing instance; it is null if the key is absent.
     */
    String hyla_host = setup.prefs.prefs.get("ip_asterisk", null);

/*
 * Ritorna il report delle chiamate nel periodo indicato
 */
    public Object[][] Report(String extension, String datastart, String dataend, String ricerca, boolean globali) {

        // The result holds one row per cdr row and seven columns: direction symbol, time, date,
        // caller, called party with contact name, outcome and talk time; slots for rows that match
        // no branch stay null at the end.
        Object[][] riga = null;
        ResultSet Chiamate = null, Cel = null;
        // These flags are shared by every incoming row, so each incoming branch resets them before
        // scanning its events.
        boolean ringed = false, answeredbyme = false, answered = false;
        int uscita = 0, interna = 0, ingresso = 0;
        String querycdr;
        // With equal start and end no upper bound is applied, so calls from that day onward are
        // all returned, newest first.
        if (datastart.equals(dataend)) {
            querycdr = "SELECT * FROM cdr WHERE calldate >= '" + datastart + "' ORDER BY calldate DESC";
        } else {
            // The end date gets 23:59:59 so the whole last day is included; this works as long as
            // both dates are in the same yyyy-MM-dd form that calldate compares against.
            querycdr = "SELECT * FROM cdr WHERE calldate >= '" + datastart + "' AND calldate <= '" + dataend + " 23:59:59' ORDER BY calldate DESC";
        }
        try {
            // cdr.query wraps the ResultSet in a List; element 0 is the rows.
            List<Object> rscon = cdr.query(querycdr);
            Chiamate = (ResultSet) rscon.get(0);
            // Jumping to the last row gives the row count used to size the array; this needs a
            // scrollable result set, and the cursor must go back with beforeFirst or the loop
            // below would read nothing.
            Chiamate.last();
            JFLog.log((Integer.toString(Chiamate.getRow())));
            riga = new Object[Chiamate.getRow()][7];
            Chiamate.beforeFirst();
            int i = 0;
            // globali lists every call; otherwise only calls where extension is caller, callee or
            // a ringed member are kept.
            if (globali) {
                while (Chiamate.next()) {
                    // Outgoing calls: userfield carries the dialed number, so it is shown together
                    // with its contact name.
                    if (Chiamate.getString("accountcode").equals("uscita")) {
                        riga[i][0] = "\u25B2";
                        // calldate is read as "yyyy-MM-dd HH:mm:ss": characters 11 to 19 give the
                        // time and 0 to 10 the date, which is then turned into dd-MM-yyyy.
                        riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                        riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                        riga[i][3] = Chiamate.getString("src");
                        riga[i][4] = Chiamate.getString("userfield") + " " + GetContactName(Chiamate.getString("userfield"));
                        riga[i][5] = Chiamate.getString("disposition");
                        riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                        i++;
                        uscita++;
                    }
                    // Internal calls show both extensions as stored, with no contact lookup.
                    if (Chiamate.getString("accountcode").equals("interna")) {
                        riga[i][0] = "\u25C4 \u25BA";
                        riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                        riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                        riga[i][3] = Chiamate.getString("src");
                        riga[i][4] = Chiamate.getString("dst");
                        riga[i][5] = Chiamate.getString("disposition");
                        riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                        i++;
                        interna++;
                    }
                    // Incoming calls: the events that share this call's uniqueid as linkedid are
                    // scanned to learn who picked up.
                    if (Chiamate.getString("accountcode").equals("entrata")) {
                        String querycel = "SELECT eventtype, cid_num, exten, cid_name FROM cel WHERE linkedid LIKE '" + Chiamate.getString("uniqueid") + "'";
                        rscon = cdr.query(querycel);
                        Cel = (ResultSet) rscon.get(0);
                        ringed = false;
                        answeredbyme = false;
                        answered = false;
                        String whoanswer = "";
                        while (Cel.next()) {
                            // A call counts as answered when an ANSWER event on the dialed exten
                            // comes from a channel whose cid_name is "device"; if several match,
                            // the last one read supplies whoanswer.
                            if (Cel.getString("eventtype").equals("ANSWER") && Cel.getString("exten").equals
                                    (Chiamate.getString("dst")) && Cel.getString("cid_name").equals("device")) {
                                whoanswer = Cel.getString("cid_num");
                                answered = true;
                            }

                        }
                        // Exactly one of the two blocks below runs, so each incoming call adds one
                        // row, either with the answering number or marked PERSA.
                        if (answered) {
                            riga[i][0] = "\u25BC";
                            riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                            riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                            riga[i][3] = Chiamate.getString("src") + " " + GetContactName(Chiamate.getString("src"));
                            riga[i][4] = Chiamate.getString("dst");
                            riga[i][5] = "RISPOSTA DA: " + whoanswer;
                            riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                            i++;
                        }
                        if (!answered) {
                            riga[i][0] = "\u25BC";
                            riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                            riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                            riga[i][3] = Chiamate.getString("src") + " " + GetContactName(Chiamate.getString("src"));
                            riga[i][4] = Chiamate.getString("dst");
                            riga[i][5] = "PERSA";
                            riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                            i++;
                        }
                    }

                }
            } else {
                while (Chiamate.next()) {
                    // Per-extension mode: an outgoing call is kept only when extension placed it.
                    if (Chiamate.getString("src").equals(extension) && Chiamate.getString("accountcode").equals("uscita")) {
                        riga[i][0] = "\u25B2";
                        riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                        riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                        riga[i][3] = Chiamate.getString("src");
                        riga[i][4] = Chiamate.getString("userfield") + " " + GetContactName(Chiamate.getString("userfield"));
                        riga[i][5] = Chiamate.getString("disposition");
                        riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                        i++;
                        uscita++;
                    }
                    // Internal calls are kept whether extension was the caller (here) or the
                    // callee (next block).
                    if (Chiamate.getString("src").equals(extension) && Chiamate.getString("accountcode").equals("interna")) {
                        riga[i][0] = "\u25C4 \u25BA";
                        riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                        riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                        riga[i][3] = Chiamate.getString("src");
                        riga[i][4] = Chiamate.getString("dst");
                        riga[i][5] = Chiamate.getString("disposition");
                        riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                        i++;
                        interna++;
                    }
                    if (Chiamate.getString("dst").equals(extension) && Chiamate.getString("accountcode").equals("interna")) {
                        riga[i][0] = "\u25C4 \u25BA";
                        riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                        riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                        riga[i][3] = Chiamate.getString("src");
                        riga[i][4] = Chiamate.getString("dst");
                        riga[i][5] = Chiamate.getString("disposition");
                        riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                        i++;
                        interna++;
                    }
                    // Incoming calls dialed straight to extension take their outcome from the cdr
                    // disposition with no event lookup.
                    if (Chiamate.getString("dst").equals(extension) && Chiamate.getString("accountcode").equals("entrata")) {
                        riga[i][0] = "\u25BC";
                        riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                        riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                        riga[i][3] = Chiamate.getString("src") + " " + GetContactName(Chiamate.getString("src"));
                        riga[i][4] = Chiamate.getString("dst");
                        riga[i][5] = Chiamate.getString("disposition");
                        riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                        i++;
                        ingresso++;
                    }
                    // Incoming calls dialed to another destination are kept only if the events
                    // show extension's channel was started, as when several phones ring for one
                    // number.
                    if (!Chiamate.getString("dst").equals(extension) && Chiamate.getString("accountcode").equals("entrata")) {
                        String querycel = "SELECT eventtype, cid_num, exten FROM cel WHERE linkedid LIKE '" + Chiamate.getString("uniqueid") + "'";
                        rscon = cdr.query(querycel);
                        Cel = (ResultSet) rscon.get(0);
                        ringed = false;
                        answeredbyme = false;
                        answered = false;
                        String whoanswer = "";
                        while (Cel.next()) {
                            // Each CHAN_START from extension sets ringed and adds to the incoming
                            // count, so a phone started twice in one call counts twice.
                            if (Cel.getString("eventtype").equals("CHAN_START") && Cel.getString("cid_num").equals(extension)) {
                                ringed = true;
                                ingresso++;
                            }
                            // An ANSWER event whose cid_num is extension means this phone took the
                            // call.
                            if (Cel.getString("eventtype").equals("ANSWER") && Cel.getString("cid_num").equals(extension)) {
                                answeredbyme = true;
                            }
                            // Another phone answered only if an earlier event in the scan already
                            // marked extension as ringed and it had not answered; the answering
                            // cid_num becomes whoanswer.
                            if (ringed && !answeredbyme && Cel.getString("eventtype").equals("ANSWER") && Cel.getString("exten").equals(Chiamate.getString("dst"))) {
                                whoanswer = Cel.getString("cid_num");
                                answered = true;
                            }
                        }
                        // The three blocks split ringed calls into answered here, answered by
                        // someone else and missed; a call that never rang extension adds no row.
                        if (ringed && answeredbyme) {
                            riga[i][0] = "\u25BC";
                            riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                            riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                            riga[i][3] = Chiamate.getString("src") + " " + GetContactName(Chiamate.getString("src"));
                            riga[i][4] = Chiamate.getString("dst");
                            riga[i][5] = "RISPOSTA";
                            riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                            i++;
                        }
                        if (ringed && answered && !answeredbyme) {
                            riga[i][0] = "\u25BC";
                            riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                            riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                            riga[i][3] = Chiamate.getString("src") + " " + GetContactName(Chiamate.getString("src"));
                            riga[i][4] = Chiamate.getString("dst");
                            riga[i][5] = "RISPOSTA DA: " + whoanswer;
                            riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                            i++;
                        }
                        if (ringed && !answered && !answeredbyme) {
                            riga[i][0] = "\u25BC";
                            riga[i][1] = Chiamate.getString("calldate").substring(11, 19);
                            riga[i][2] = formatDatayyyy_MM_dd(Chiamate.getString("calldate").substring(0, 10));
                            riga[i][3] = Chiamate.getString("src") + " " + GetContactName(Chiamate.getString("src"));
                            riga[i][4] = Chiamate.getString("dst");
                            riga[i][5] = "PERSA";
                            riga[i][6] = SecstoHHMMSS(Chiamate.getBigDecimal("billsec"));
                            i++;
                        }
                    }

                }
                //mostro nel file di log il numero di chiamate
                JFLog.log("Ingresso: " + ingresso + " Interne: " + interna + " Uscita: " + uscita);



            }
        } catch (SQLException ex) {
            // On an SQL error the array is returned as it stands: null if it failed before sizing,
            // otherwise partly filled.
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }
        return riga;
    }

    public String GetContactName(String numero) {
        // Returned unchanged when no contact matches or the query fails.
        String contatto = "NON IN RUBRICA";
        try {
            ResultSet Contatto = null;
            // Doubling backslashes and single quotes keeps the number inside the quoted LIKE
            // literal; % and _ are left as they are and still act as wildcards.
            String numeroSql = numero.replace("\\", "\\\\").replace("'", "''");
            // Only attributes whose id equals the stored phone or fax attribute id are matched;
            // both fall back to 0 if ID_Attributi has not stored them.
            Contatto = database.query("SELECT A.azienda, A.nome, A.cognome FROM Contatti AS A INNER JOIN contatti_attributi AS B ON A.id=B.id_contatto WHERE B.valore LIKE '" + numeroSql + "' AND (B.id_attributo LIKE '" + setup.prefs.prefs.getInt("id_attributo_telefono", 0) + "' OR B.id_attributo LIKE '" + setup.prefs.prefs.getInt("id_attributo_fax", 0) + "')");
            while (Contatto.next()) {
                // With several matches the last row read wins; a null column appears as the text
                // "null" in the joined string.
                contatto = Contatto.getString("azienda") + " - " + Contatto.getString("nome") + " " + Contatto.getString("cognome");
            }
        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }

        return contatto;
    }

    /**
     * Same lookup as GetContactName but returns every match, one "azienda - nome cognome" string
     * each; the array is empty when nothing matches and null if the query fails.
     */
    public String[] NomeContatto(String numero) { // tutti i contatti associati al numero
        String[] contatto = null;
        try {
            ResultSet Contatto = null;
            Contatto = database.query("SELECT A.azienda, A.nome, A.cognome FROM Contatti AS A INNER JOIN contatti_attributi AS B ON A.id=B.id_contatto WHERE B.valore LIKE '" + numero + "' AND (B.id_attributo LIKE '" + setup.prefs.prefs.getInt("id_attributo_telefono", 0) + "' OR B.id_attributo LIKE '" + setup.prefs.prefs.getInt("id_attributo_fax", 0) + "')");
            Contatto.last();
            // The row count from last() sizes the array, and beforeFirst rewinds the cursor so the
            // loop starts at the first match.
            contatto = new String[Contatto.getRow()];
            Contatto.beforeFirst();
            int i = 0;
            while (Contatto.next()) {
                contatto[i] = Contatto.getString("azienda") + " - " + Contatto.getString("nome") + " " + Contatto.getString("cognome");
                i++;
            }
        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }

        return contatto;
    }

    public String[] folderfiles(String path) {
        File[] files = new File(path).listFiles();
        // The array is sized to every entry, directories included, but only files are stored, so
        // the slots after the last file stay null.
        String[] riga = new String[files.length];
        int i = 0;
        for (File file : files) {
            if (file.isFile()) {
                riga[i] = file.getName();
                JFLog.log(riga[i]);
                i++;
            }
        }
        return riga;
    }

    /**
     * Copies all bytes from the input stream to the output stream, then
     * closes both streams.
     *
     * @param in the input stream to read from
     * @param out the output stream to write to
     * @throws IOException if an I/O error occurs
     */
    public void copy(InputStream in, OutputStream out) throws IOException {
        JFLog.log("using byte[] read/write");
        byte[] b = new byte[BUF_SIZE];
        int len;
        // read returns -1 at the end of input; each chunk is written with the length actually
        // read, so the final partial buffer is not padded.
        while ((len = in.read(b)) >= 0) {
            out.write(b, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * The contact row is removed first, then its attribute rows, both matched by the same id.
     */
    public void DeleteContact(String id) {
        database.update("DELETE FROM Contatti WHERE id LIKE '" + id + "'");
        database.update("DELETE FROM contatti_attributi WHERE id_contatto LIKE '" + id + "'");
    }

    /**
     * The caller passes the full SQL, which must select the nine named columns; with several rows
     * the last one read fills the array, and with none all nine slots stay null.
     */
    public String[] Contatto(String query) {
        String[] riga = null;
        int i = 0;
        ResultSet Contatto = database.query(query);
        Contatto = database.query(query);
        try {
            riga = new String[9];
            while (Contatto.next()) {
                riga[0] = Contatto.getString("azienda");
                riga[1] = Contatto.getString("reparto");
                riga[2] = Contatto.getString("nome");
                riga[3] = Contatto.getString("cognome");
                riga[4] = Contatto.getString("mansione");
                riga[5] = Contatto.getString("privato");
                riga[6] = Contatto.getString("telefono");
                riga[7] = Contatto.getString("fax");
                riga[8] = Contatto.getString("email");
            }
        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }

        return riga;
    }

    /**
     * Returns one name and value pair per row of the given query, sized from the row count through
     * last() and beforeFirst().
     */
    public String[][] ContattoAtt(String query) {
        String[][] riga = null;
        int i = 0;
        ResultSet ContattiAtt = database.query(query);
        ContattiAtt = database.query(query);
        try {
            ContattiAtt.last();
            riga = new String[ContattiAtt.getRow()][2];
            ContattiAtt.beforeFirst();
            while (ContattiAtt.next()) {
                riga[i][0] = ContattiAtt.getString("nome");
                riga[i][1] = ContattiAtt.getString("valore");
                i++;
            }
        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }

        return riga;
    }

    /**
     * Returns null when the query has no rows, not an empty array; otherwise each row holds id,
     * combined name, phone, fax and email.
     */
    public Object[][] Contatti(String query) {
        Object[][] riga = null;
        ResultSet Contatti;
        Contatti = database.query(query);
        try {
            // The first next() only checks that a row exists; last() and beforeFirst() then size
            // the array and rewind before the real loop.
            if (Contatti.next()) {
                Contatti.last();
                JFLog.log(Integer.toString(Contatti.getRow()));
                riga = new Object[Contatti.getRow()][5];
                Contatti.beforeFirst();
                int i = 0;
                while (Contatti.next()) {
                    riga[i][0] = Contatti.getString("id");
                    riga[i][1] = Contatti.getString("azienda") + " " + Contatti.getString("nome") + " " + Contatti.getString("cognome");
                    riga[i][2] = Contatti.getString("telefono");
                    riga[i][3] = Contatti.getString("fax");
                    riga[i][4] = Contatti.getString("email");
                    i++;
                }
                for (int j = 0; j < riga.length; j++) {
                    JFLog.log(Integer.toString(riga.length));
                    JFLog.log(riga[j].toString());
                    JFLog.log("\n-------------------");

                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }
        return riga;
    }

    public String[] listaaziende() {
        int i = 0;
        String[] lista = null;
        // DISTINCT with ORDER BY gives each company once, sorted; a NULL company becomes a null
        // entry in the array.
        ResultSet list = database.query("SELECT DISTINCT azienda FROM Contatti ORDER BY azienda ASC");
        try {
            list.last();
            lista = new String[list.getRow()];
            list.beforeFirst();
            while (list.next()) {
                lista[i] = list.getString("azienda");
                i++;
            }

        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }

        return lista;
    }

    public String[] listareparti() {
        int i = 0;
        String[] lista = null;
        // Same pattern as listaaziende, applied to the reparto column.
        ResultSet list = database.query("SELECT DISTINCT reparto FROM Contatti ORDER BY reparto ASC");
        try {
            list.last();
            lista = new String[list.getRow()];
            list.beforeFirst();
            while (list.next()) {
                lista[i] = list.getString("reparto");
                i++;
            }

        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }

        return lista;
    }

    /**
     * Returns the id of the last attribute whose name matches, or 0 when none matches or the query
     * fails.
     */
    public int id_attributo(String attributo) {
        int id = 0;
        ResultSet Data = database.query("SELECT id FROM attributi WHERE nome LIKE '" + attributo + "'");
        try {
            while (Data.next()) {

                id = Data.getInt("id");

            }
        } catch (SQLException ex) {
            Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    // formatta l'ora dal formato HHmmss al formato HH:mm:ss
    public String formatTimeHHmmss(String dateOld) {

        // Reads six digits as hours, minutes and seconds, so "093015" comes back as "09:30:15".
        Date dateStandard = null;
        try {
            dateStandard = new SimpleDateFormat("HHmmss", Locale.ITALY).parse(dateOld);
            JFLog.log(dateStandard.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateFormatted = new SimpleDateFormat("HH:mm:ss").format(dateStandard);
        JFLog.log(dateFormatted);

        return dateFormatted;
    }

    // formatta la data dal formato yyyyMMdd al formato dd-MM-yyyy
    public String formatDatayyyyMMdd(String dateOld) {
        JFLog.log(dateOld);
        Date dateStandard = null;
        try {
            // The input pattern reads four digits of year, two of month and two of day; the output
            // reorders them as day-month-year joined by dashes. The parser is lenient, so a month
            // of 13 rolls into the following year rather than failing.
            dateStandard = new SimpleDateFormat("yyyyMMdd", Locale.ITALY).parse(dateOld);
            JFLog.log(dateStandard.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateFormatted = new SimpleDateFormat("dd-MM-yyyy").format(dateStandard);
        JFLog.log(dateFormatted);

        return dateFormatted;
    }

    // formatta la data dal formato yyyy-MM-dd al formato dd-MM-yyyy
    public String formatDatayyyy_MM_dd(String dateOld) {
        Date dateStandard = null;
        try {
            // Turns the date part of a calldate, already split by dashes, into dd-MM-yyyy; Report
            // calls this once per row.
            dateStandard = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).parse(dateOld);
            JFLog.log(dateStandard.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateFormatted = new SimpleDateFormat("dd-MM-yyyy").format(dateStandard);
        JFLog.log(dateFormatted);

        return dateFormatted;
    }
 // formatta la data dal formato EEE MMM dd HH:mm:ss zzz yyyy  al formato yyyy-MM-dd

    public String formatData(String dateOld) {
        Date dateStandard = null;
        try {
            // Parses the text that Date.toString produces; Locale.US is needed because the day and
            // month names are in English, and the result is printed as yyyy-MM-dd in the default
            // time zone.
            dateStandard = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dateOld);
            JFLog.log(dateStandard.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateFormatted = new SimpleDateFormat("yyyy-MM-dd").format(dateStandard);
        JFLog.log(dateFormatted);

        return dateFormatted;
    }

    public void UserSettings() {//Aggiorna le impostazioni dell'utente
        // Every answer comes from standard input, one line each, while prompts go to JFLog; most
        // values repeat their prompt until the following confirmation line is S or s.
        BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
        String ip_asterisk = "", userMysql = "", ipzimbra = "", accountcontattiinterni = "", passwordcontattinterni = "", accountcontattiazienda = "", passwordcontattiazienda = "", passwordMysql = "", internationalprefix = "",
                userman = "", passman = "", accountaudio = "", portazimbra = "", http = "", notificaaudio = "", notificainterni = "", def_faxprefix = "", def_callprefix = "", confirm = "N", lanmanager = "",
                userbeevoip = "", passbeevoip = "", userbeevoipcloud = "", passbeevoipcloud = "", checkrubrica = null, servermanager = "";
        try {
            // *****************     maschera per l'utente                                 ******************** //
            setup.prefs.prefs.put("ip_asterisk", "127.0.0.1");
            // These three values are written on every run, whatever was stored before.
            setup.prefs.prefs.put("userman", "visionman");
            setup.prefs.prefs.put("passman", "MANAGER_PASSWORD");

            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci l'utente per mysql");
                userMysql = bufferRead.readLine();
                JFLog.log("User: " + userMysql + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();

            }
            setup.prefs.prefs.put("userMysql", userMysql);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci la password per l'utente mysql: " + userMysql);
                passwordMysql = bufferRead.readLine();
                JFLog.log("User: " + passwordMysql + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();
            }
            setup.prefs.prefs.put("passwordMysql", passwordMysql);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci prefisso internazionale: " + setup.prefs.prefs.get("internationalprefix", "+39"));
                internationalprefix = bufferRead.readLine();
                // An empty answer keeps the stored prefix, or +39 when none is stored.
                if (internationalprefix.equals("")) {
                    internationalprefix = setup.prefs.prefs.get("internationalprefix", "+39");
                }
                JFLog.log("Prefisso: " + internationalprefix + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();
            }
            setup.prefs.prefs.put("internationalprefix", internationalprefix);


            confirm = "";
             // This question repeats until the answer is one of S, s, N or n, and that answer
             // itself sets updatecdr.
             while (!confirm.equals("S") && !confirm.equals("s") && !confirm.equals("N") && !confirm.equals("n")) {
                JFLog.log("Vuoi che VISION aggiorni il cdr di Asterisk con il nome dei contatti prelevati dalla rubrica?: [S/N]");
                confirm = bufferRead.readLine();

            }
            if (confirm.equals("s") || confirm.equals("S")) {
                JFLog.log("in s");
                setup.prefs.prefs.putBoolean("updatecdr", true);
            } else {
                JFLog.log("in n");
                setup.prefs.prefs.putBoolean("updatecdr", false);
            }

            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Attivare Server Manager (S/N): ");
                servermanager = bufferRead.readLine();
                JFLog.log("Server Manager: " + servermanager + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();

            }
            // Here the value answer, not the confirmation, decides: anything other than S or s
            // stores false.
            if (servermanager.equals("s") || servermanager.equals("S")) {
                setup.prefs.prefs.putBoolean("servermanager", true);
            } else {
                setup.prefs.prefs.putBoolean("servermanager", false);
            }

            // *****************     maschera per la rubrica e zimbra MAIL di Naos                     ******************** //
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci ip Zimbra: ");
                ipzimbra = bufferRead.readLine();
                JFLog.log("Ip Zimbra: " + ipzimbra + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();

            }
            setup.prefs.prefs.put("ipzimbra", ipzimbra);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci porta Zimbra: " + setup.prefs.prefs.get("portazimbra", "443"));
                portazimbra = bufferRead.readLine();
                // An empty answer keeps the stored port, or 443 when none is stored.
                if (portazimbra.equals("")) {
                    portazimbra = setup.prefs.prefs.get("portazimbra", "443");
                }
                JFLog.log("porta Zimbra: " + portazimbra + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();

            }
            setup.prefs.prefs.put("portazimbra", portazimbra);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci account di rubrica interni: ");
                accountcontattiinterni = bufferRead.readLine();
                JFLog.log("Account Rubrica Interni: " + accountcontattiinterni + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();

            }
            setup.prefs.prefs.put("accrubricainterni", accountcontattiinterni);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci password di rubrica interni: ");
                passwordcontattinterni = bufferRead.readLine();
                JFLog.log("Password Rubrica Interni: " + passwordcontattinterni + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();
            }
            setup.prefs.prefs.put("passrubricainterni", passwordcontattinterni);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci account di rubrica aziendale: ");
                accountcontattiazienda = bufferRead.readLine();
                JFLog.log("Account Rubrica Aziendale: " + accountcontattiazienda + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();
            }
            setup.prefs.prefs.put("zimbraaccount", accountcontattiazienda);
            confirm = "N";
            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Inserisci password di rubrica aziendale: ");
                passwordcontattiazienda = bufferRead.readLine();
                JFLog.log("Password Rubrica Aziendale: " + passwordcontattiazienda + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();
            }
            setup.prefs.prefs.put("zimbrapassword", passwordcontattiazienda);
            setup.prefs.prefs.put("zimbraaccount", accountcontattiazienda);

            // *****************     maschera per altro                     ******************** //
            confirm = "N";
            String confirm2 = "N";

            while (!confirm.equals("S") && !confirm.equals("s")) {
                JFLog.log("Notifica audio?: S/N");
                notificaaudio = bufferRead.readLine();
                JFLog.log("Notifica audio: " + notificaaudio + "\nCorretto? [S/N] ");
                confirm = bufferRead.readLine();
            }
            // The delivery account is asked for only when audio notification is turned on;
            // otherwise accountaudio is left as stored.
            if (notificaaudio.equals("S") || notificaaudio.equals("s")) {
                setup.prefs.prefs.putBoolean("notificaaudio", true);
                confirm = "N";
                while (!confirm.equals("S") && !confirm.equals("s")) {
                    JFLog.log("Inserisci account di recapito mail con audio: ");
                    accountaudio = bufferRead.readLine();
                    JFLog.log("Account Recapito Audio: " + accountaudio + "\nCorretto? [S/N] ");
                    confirm = bufferRead.readLine();
                }
                setup.prefs.prefs.put("accountaudio", accountaudio);
            } else {
                setup.prefs.prefs.putBoolean("notificaaudio", false);
            }
            // The schema is created with the credentials just stored, then the JVM exits with
            // status 0, so a normal run never returns to the caller.
            creoDbVision();

            JFLog.log("Database creato correttamente\n\n");
            System.exit(0);
        } catch (IOException ex) {
            JFLog.log(ex.toString());
        }

    }

    public void ID_Attributi() {
        // The eleven attribute names whose ids are cached in preferences as id_attributo_ plus the
        // name, such as id_attributo_telefono, which GetContactName reads.
        String[] attributo = new String[11];
        attributo[0] = "telefono";
        attributo[1] = "fax";
        attributo[2] = "email";
        attributo[3] = "indirizzo";
        attributo[4] = "cap";
        attributo[5] = "citta";
        attributo[6] = "prov";
        attributo[7] = "stato";
        attributo[8] = "compleanno";
        attributo[9] = "note";
        attributo[10] = "tag";

        for (int i = 0; i < 11; i++) {
            try {
                // Each name is queried on its own, so an SQL error on one name is logged and the
                // loop goes on; with no match no key is written and readers get their default.
                ResultSet Data = database.query("SELECT id FROM attributi WHERE nome LIKE '" + attributo[i] + "'");
                while (Data.next()) {

                    setup.prefs.prefs.putInt("id_attributo_" + attributo[i], Data.getInt("id"));

                }
            } catch (SQLException ex) {
                Logger.getLogger(Metodi.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    private void creoDbVision() {
        // The connection targets the mysql system database on the local host; the tables are
        // created with database-qualified names, so this default database is only the connection
        // target.
        String url = "jdbc:mysql://127.0.0.1:3306/mysql?zeroDateTimeBehavior=convertToNull";// impostare qui l'ip di mysql
        // Credentials come from preferences written by UserSettings, with fallbacks when none are
        // stored.
        String password = setup.prefs.prefs.get("passwordMysql", "MYSQL_PASSWORD");
        String userName = setup.prefs.prefs.get("userMysql", "root");
        try {
            //richiesta di connessione
            Connection connection = DriverManager.getConnection(url, userName, password);
            //definizione statment per scrittura della query
            Statement st = connection.createStatement();
            //creo il database

            st.executeUpdate("CREATE DATABASE vision");
            // Six tables are created in order after the database; a failure at any statement,
            // including CREATE DATABASE when the database already exists, jumps to the catch,
            // which logs and ends the JVM.
            st.executeUpdate("CREATE TABLE  vision.blfchat ( interno_id VARCHAR( 50 ),"
                    + "interno VARCHAR( 50 ),"
                    + "extbutt VARCHAR( 250 ),"
                    + "labelbutt VARCHAR( 250 ),"
                    + "chatbutt VARCHAR( 250 ),"
                    + "ordinebutt INT( 11 ),"
                    + "loginchat VARCHAR( 250 ),"
                    + " PRIMARY KEY (interno_id))");


            st.executeUpdate("CREATE TABLE  vision.cdr ( id_cdr INT( 11 ) NOT NULL AUTO_INCREMENT,"
                    + "tipo VARCHAR( 15 ),"
                    + "loginchat VARCHAR( 50 ),"
                    + "chiamante VARCHAR( 100 ),"
                    + "chiamato VARCHAR( 100 ),"
                    + "contatto VARCHAR( 100 ),"
                    + "durata VARCHAR( 20 ),"
                    + "nota TEXT,"
                    + "data VARCHAR( 50 ),"
                    + "recordfile VARCHAR( 250 ),"
                    + " PRIMARY KEY (id_cdr))");

            st.executeUpdate("CREATE TABLE  vision.userchat ( iduser VARCHAR( 250 ),"
                    + "layoutblf VARCHAR( 250 ),"
                    + "ipasterisk VARCHAR( 20 ),"
                    + "portasterisk INT( 10 ),"
                    + "usermanager VARCHAR( 80 ),"
                    + "passmanager VARCHAR( 80 ),"
                    + "context VARCHAR( 80 ),"
                    + "prefix VARCHAR( 5 ),"
                    + "prefixfax VARCHAR( 5 ),"
                    + "tentfax INT( 1 ),"
                    + "voicemail VARCHAR( 30 ),"
                    + "pickup TINYINT( 1 ),"
                    + "accountcode VARCHAR( 80 ),"
                    + "checktypephone TINYINT ( 1 ),"
                    + "gestionevision TINYINT ( 1 ),"
                    + "numcolonne INT ( 2 ),"
                    + "popchiamata TINYINT ( 1 ),"
                    + "popmail TINYINT ( 1 ),"
                    + "notaudiomail TINYINT ( 1 ),"
                    + "videocampanello TINYINT ( 1 ),"
                    + "apriporta VARCHAR( 20 ),"
                    + "confparkpub TINYINT ( 1 ),"
                    + "ordpanorg TINYINT ( 1 ),"
                    + " chatacapo TINYINT ( 1 ),"
                    + "moncode TINYINT ( 1 ),"
                    + "opunico TINYINT ( 1 ),"
                    + "lineeop INT ( 2 ),"
                    + "campiblf INT ( 3 ),"
                    + "posblf VARCHAR( 10 ),"
                    + "linguaggio VARCHAR( 100 ),"
                    + "prefint VARCHAR( 10 ),"
                    + "recmail TINYINT ( 1 ),"
                    + " lista_account TEXT,"
                    + "ColorRGB  VARCHAR( 12 ),"
                    + "id_note VARCHAR( 250 ),"
                    + "PRIMARY KEY (iduser))");

            st.executeUpdate("CREATE TABLE  vision.moduli ( id_moduli INT( 4 ) NOT NULL AUTO_INCREMENT,"
                    + "id_user VARCHAR( 250 ),"
                    + "sip TINYINT ( 1 ),"
                    + "rfeed TINYINT ( 1 ),"
                    + "spy TINYINT ( 1 ),"
                    + "pegasonot TINYINT ( 1 ),"
                    + "chat TINYINT ( 1 ),"
                    + "fax TINYINT ( 1 ),"
                    + "popup TINYINT ( 1 ),"
                    + "zimbra TINYINT ( 1 ),"
                    + "op_panel TINYINT ( 1 ),"
                    + "rec TINYINT( 1 ),"
                    + "crm TINYINT( 1 ),"
                    + "PRIMARY KEY (id_moduli))");

            st.executeUpdate("CREATE TABLE  vision.licenze ( id_licenza VARCHAR( 250 ),"
                    + "sessioni INT( 4 ),"
                    + "sip INT( 4 ),"
                    + "token_sip VARCHAR( 40 ),"
                    + "spy INT( 4 ),"
                    + "token_spy VARCHAR( 40 ),"
                    + "rfeed INT( 4 ),"
                    + "token_rfeed VARCHAR( 40 ),"
                    + "pegasonot INT( 4 ),"
                    + "token_pegasonot VARCHAR( 40 ),"
                    + "chat INT( 4 ),"
                    + "token_chat VARCHAR( 40 ),"
                    + "fax INT( 4 ),"
                    + "token_fax VARCHAR( 40 ),"
                    + "popup INT( 4 ),"
                    + "token_popup VARCHAR( 40 ),"
                    + "rec INT( 4 ),"
                    + "token_rec VARCHAR( 40 ),"
                    + "zimbra INT( 4 ),"
                    + "token_zimbra VARCHAR( 40 ),"
                    + "op_panel INT( 4 ),"
                    + "token_op_panel VARCHAR( 40 ),"
                    + "crm INT( 4 ),"
                    + "token_crm VARCHAR( 40 ),"
                    + "allmod TINYINT ( 1 ),"
                    + "PRIMARY KEY (id_licenza))");

            st.executeUpdate("CREATE TABLE  vision.operatori ( operatore VARCHAR( 50 ),"
                    + "PRIMARY KEY (operatore))");



            st.close();
        } catch (SQLException ex) {
            JFLog.log("Errore nella creazione del database controllare le credenziali !");
            JFLog.log(ex.toString());
            System.exit(0);
        }
    }

// Conversione da secondi HHMMSS
    public String SecstoHHMMSS(BigDecimal biggy) {
        // Splits a second count into hours, minutes and seconds with no zero padding: 3725 gives
        // hours 1, remainder 125, minutes 2, seconds 5, so "1:2:5", while 125 alone gives "2:5"
        // because the hour part is dropped when it is zero.
        String time = "0";

        long longVal = biggy.longValue();
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;
        if (hours == 0) {
            time = mins + ":" + secs;
        } else {
            time = hours + ":" + mins + ":" + secs;
        }
        return time;

    }

// Eliminazione file tramite bash
    public void removeFile(String Path) {
        // The shell runs in /tmp; the path is quoted by ConnectionHandler.shellQuote and placed
        // after "--" so a name starting with a dash is not taken as an rm option.
        File wd = new File("/tmp");
        Process proc = null;
        String line = "";
        String parole = "";
        try {
            proc = Runtime.getRuntime().exec("/bin/bash", null, wd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (proc != null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc.getOutputStream())), true);
            out.println("rm -- " + ConnectionHandler.shellQuote(Path));
            // Sending exit lets bash end, so waitFor below returns once rm has finished.
            out.println("exit");

            try {

                proc.waitFor();
                out.close();
                proc.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String ConvertToPDF(String nomefile, String Path) {
        String parole = "";

        // The last four characters decide: a name already ending in ".pdf" returns Path unchanged,
        // and a name shorter than four characters throws here.
        String ext = nomefile.substring(nomefile.length() - 4);
        if (ext.equals(".pdf")) {
            parole = Path;

        } else {
            File wd = new File("/tmp");
            Process proc = null;
            String line = "";
            try {
                proc = Runtime.getRuntime().exec("/bin/bash", null, wd);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (proc != null) {
                JFLog.log("sono nell'if");
                BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc.getOutputStream())), true);


                JFLog.log("/opt/libreoffice4.1/program/soffice --headless --invisible --convert-to pdf " + Path);
                // The command is written to the shell's input and followed by exit; the output is
                // then read to its end before waitFor, so the process is not left waiting on a
                // full pipe.
                out.println("/opt/libreoffice4.1/program/soffice --headless --invisible --convert-to pdf " + ConnectionHandler.shellQuote(Path));
                out.println("exit");

                try {

                    // estrae dall'output di soffice il percorso del file convertito
                    while ((line = in.readLine()) != null) {
                        JFLog.log(line);
                        // Each output line is split on " -> " and then on " using ", so "convert
                        // /a/b.doc -> /tmp/b.pdf using filter ..." gives "/tmp/b.pdf"; a line
                        // without " -> " throws, ends the reading and is caught below.
                        String[] riga = line.split(" -> ");
                        String[] riga2 = riga[1].split(" using ");

                        parole = riga2[0];
                        JFLog.log(parole);
                    }
                    proc.waitFor();
                    out.close();
                    proc.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The source file is deleted only when a converted path was read; on failure it is
            // kept and an empty string is returned.
            if (!parole.equals("")) {
                removeFile(Path);
            }
        }
        JFLog.log(parole);
        return parole;

    }

    public void version() {
        // Stores the version number 0.6 as a double under the "version" key.
        setup.prefs.prefs.putDouble("version", 0.6);
    }
}
