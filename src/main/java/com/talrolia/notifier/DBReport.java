package com.talrolia.notifier;

import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.xmpp.PrefLogin;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JOptionPane;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTable;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

public class DBReport {

    SettingBLF settings;

    public DBReport(SettingBLF settings) {
        this.settings=settings;
    }

    public void insertJet(String table, String numero, String contatto, String durata, String nota, Date data) throws SqlJetException {

        File dbFile = new File("report");
        SqlJetDb db = apriReport(dbFile);

        try {
            db.beginTransaction(SqlJetTransactionMode.WRITE);

            ISqlJetTable table_name = db.getTable(table);
            table_name.insert(new Object[]{numero, contatto, durata, nota, this.formatData(data.toString())});

        } finally {
            db.commit();
            db.close();
        }
    }

    // il file locale delle chiamate: le sue tre tabelle vengono create alla prima apertura
    private static SqlJetDb apriReport(File dbFile) throws SqlJetException {
        SqlJetDb db = SqlJetDb.open(dbFile, true);
        String[][] tabelle = {{"effettuate", "chiamato"}, {"perse", "chiamante"}, {"risposte", "chiamante"}};
        for (String[] tabella : tabelle) {
            if (db.getSchema().getTable(tabella[0]) == null) {
                db.beginTransaction(SqlJetTransactionMode.WRITE);
                db.createTable("CREATE TABLE " + tabella[0] + " (" + tabella[1] + " TEXT, contatto TEXT, durata TEXT, nota TEXT, data TEXT)");
                db.commit();
            }
        }
        return db;
    }

    public List ChiamateJet(String table) throws SqlJetException {

        List ll = null;

        File dbFile = new File("report");
        SqlJetDb db = apriReport(dbFile);

        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);

        ISqlJetTable table_name = db.getTable(table);

        try {
            if (table.equals("perse")) {
                ll = RecordsPerse(table_name.open());
            }
            if (table.equals("effettuate")) {
                ll = RecordsEffettuate(table_name.open());
            }
            if (table.equals("risposte")) {
                ll = RecordsRisposte(table_name.open());
            }

        } finally {
            db.close();
        }
        return ll;
    }

    public List RecordsEffettuate(ISqlJetCursor cursor) throws SqlJetException {
        List ll = new LinkedList();
        try {
            if (!cursor.eof()) {
                do {
                    String[] riga = new String[4];
                    riga[0] = cursor.getString("data");
                    riga[1] = cursor.getString("durata");
                    riga[2] = cursor.getString("contatto");
                    riga[3] = cursor.getString("chiamato");
                    ll.add(riga);
                } while (cursor.next());
            }
        } finally {
            cursor.close();
        }
        return ll;
    }

    public List RecordsPerse(ISqlJetCursor cursor) throws SqlJetException {
        List ll = new LinkedList();
        try {
            if (!cursor.eof()) {
                do {
                    String[] riga = new String[4];
                    riga[0] = cursor.getString("data");
                    riga[1] = "0:00:00";
                    riga[2] = cursor.getString("contatto");
                    riga[3] = cursor.getString("chiamante");
                    ll.add(riga);
                } while (cursor.next());
            }
        } finally {
            cursor.close();
        }
        return ll;
    }

    public List RecordsRisposte(ISqlJetCursor cursor) throws SqlJetException {
        List ll = new LinkedList();
        try {
            if (!cursor.eof()) {
                do {
                    String[] riga = new String[4];
                    riga[0] = cursor.getString("data");
                    riga[1] = cursor.getString("durata");
                    riga[2] = cursor.getString("contatto");
                    riga[3] = cursor.getString("chiamante");
                    ll.add(riga);
                } while (cursor.next());
            }
        } finally {
            cursor.close();
        }
        return ll;
    }

    public String formatData(String dateOld) {
        Date dateStandard = null;
        try {
            dateStandard = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dateOld);
            JFLog.log(dateStandard.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dateFormatted = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dateStandard);

        JFLog.log(dateFormatted);
        return dateFormatted;
    }

    public void inscdrserver(String tipo, String interno, String loginchat, String numero, String contatto, 
            String durata, String nota, Date data, String recordfile, String channel) {
        JFLog.log("stampo numero xx "+numero) ;
        JFLog.log("stampo intero xx "+interno+ " tipo "+tipo) ;
        if (tipo.equals("effettuate")) {
            tipo = "effettuata";
        }
        String chiamante = "";
        String chiamato = "";
        if (tipo.equals("ricevuta") || tipo.equals("persa")) {
            chiamante = numero;
            chiamato = interno;
        }
        if(tipo.equals("effettuata")){
            chiamante = interno;
            chiamato = numero;
        }
        contatto = contatto.replace("'", "\\'");
        String sql = "INSERT INTO vision.cdr (tipo,loginchat,chiamante,chiamato,contatto,durata,nota,data,recordfile) VALUES " +
                "('" + tipo + "', '" + loginchat + "', '" + chiamante + "', '" + chiamato + "', '" + contatto + "', '"
                + durata + "', '" + nota + "', '" + this.formatData(data.toString()) + "', '" + recordfile + "')";
        JFLog.log("stampo inserimento sql " + sql);
        List<Object> sendblf = new ArrayList();
        sendblf.add("insertcdr");
        sendblf.add(tipo);
        sendblf.add(loginchat);
        sendblf.add(chiamante);
        sendblf.add(chiamato);
        sendblf.add(contatto);
        sendblf.add(durata);
        sendblf.add(nota);
        sendblf.add(this.formatData(data.toString()));
        sendblf.add(recordfile);
        sendblf.add(channel);
        sendblf = settings.sendToServer(sendblf);
        String esito = (String) sendblf.get(0);
        if (esito.startsWith("error")) {
            JOptionPane.showMessageDialog(null, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
        }

    }

    public void inscdrcrm(Map map_cdr_crm) {
        List<Object> send_cdr_crm = new ArrayList();
        send_cdr_crm.add("insertcdrcrm");
        send_cdr_crm.add(map_cdr_crm);
        send_cdr_crm = settings.sendToServer(send_cdr_crm);
        String esito = (String) send_cdr_crm.get(0);
        if (esito.startsWith("error")) {
            JOptionPane.showMessageDialog(null, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
        }
    }

    public List getChiamate(String tipo, String loginchat, String contatto, String numero, boolean nota, int limit) {
        List ll = new LinkedList();
        if (contatto == null || contatto.equals("")) {
            contatto = "%";
        }
        if (numero == null || numero.equals("")) {
            numero = "%";
        }
        List<Object> sendblf = new ArrayList();
        sendblf.add("getfromcdr");
        sendblf.add(loginchat);
        sendblf.add(tipo);
        sendblf.add("%" + contatto + "%");
        sendblf.add("%" + numero + "%");
        sendblf.add(limit);
        sendblf = settings.sendToServer(sendblf);
        String esito=(String)sendblf.get(0);
        ll=(List)sendblf.get(1);


        return ll;
    }


    public String actionsockblf(List<Object> listblf) {

        String esito = null;

        try {

            final Socket socketchat;
            socketchat = new Socket(settings.ipasterisk, 4444);
            final ObjectOutputStream oos = new ObjectOutputStream(socketchat.getOutputStream());
            oos.writeObject(listblf);

            final ObjectInputStream ois = new ObjectInputStream(socketchat.getInputStream());

            esito = (String) ois.readObject();
            oos.close();
        } catch (IOException e) {

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PrefLogin.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NullPointerException ex) {
            Logger.getLogger(PrefLogin.class.getName()).log(Level.SEVERE, null, ex);
        }

        return esito;
    }

    public List<Object> actionsockblflist(List<Object> listblf) {

        List<Object> esito = null;

        try {

            final Socket socketchat = new Socket(settings.ipasterisk, 4444);
            final ObjectOutputStream oos = new ObjectOutputStream(socketchat.getOutputStream());
            oos.writeObject(listblf);

            final ObjectInputStream ois = new ObjectInputStream(socketchat.getInputStream());

            esito = (List) ois.readObject();
            oos.close();
        } catch (IOException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PrefLogin.class.getName()).log(Level.SEVERE, null, ex);
        }

        return esito;
    }

    public List<String[]> getChatMsg(String user) {
        List<String[]> values = new ArrayList<String[]>();
        List<Object> sendChat = new ArrayList<Object>();
        sendChat.add("getChatMessage");
        sendChat.add("utente");
        sendChat.add(user + "@%");
        sendChat.add(user + "@%");
        sendChat = settings.sendToServer(sendChat);
        if (sendChat.get(0).equals("ok")) {
            List<List<String>> listmsgs = (List<List<String>>) sendChat.get(1);
            for (List<String> recordmsg : listmsgs) {
                values.add(new String[]{new Date(Long.parseLong(recordmsg.get(2))).toString(), recordmsg.get(3)});
            }
        }
        return values;
    }
}
