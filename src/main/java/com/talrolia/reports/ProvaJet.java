/*
 * Reads and writes call records in an embedded SQLite database file named "report" in the working
 * directory, using SQLJet. Each public method opens the file itself, does its work, and closes it,
 * so no connection is kept between calls. getIndici must run before any Chiamate*Jet method,
 * because those read through the named indexes it creates. The three Records* helpers turn a
 * cursor into a list of String[4] rows, always in the order date, duration, contatto, other party.
 * This gives callers the same row shape for all three tables.
 */
package com.talrolia.reports;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.schema.ISqlJetIndexDef;
import org.tmatesoft.sqljet.core.schema.ISqlJetIndexedColumn;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTable;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

public class ProvaJet {
    
    /**
     * Adds one row in its own write transaction. The five values fill the table's columns by
     * position, so their order must match the table's column order.
     */
    public void insertJet(String table, String numero, String contatto, String durata, String nota, Date data) throws SqlJetException {
        File dbFile = new File("report");
        SqlJetDb db = SqlJetDb.open(dbFile, true);
        try {
            db.beginTransaction(SqlJetTransactionMode.WRITE);  
            
            ISqlJetTable table_name = db.getTable(table);
            
            // The date is stored as the text from Date.toString(), not as a numeric timestamp, so
            // ordering by the data index sorts that text.
            table_name.insert(numero, contatto, durata, nota, data.toString());
            db.commit();
            
        } finally {
            db.close();                        
        }
    }
    
    /**
     * Only effettuate's indexes are checked. If it has none, all nine indexes for the three tables
     * are created. If it has any, they are printed and nothing is created, even when perse or
     * risposte have no indexes.
     */
    public void getIndici() throws SqlJetException {
        File dbFile = new File("report");
        SqlJetDb db = SqlJetDb.open(dbFile, true);
        
        Set<ISqlJetIndexDef> tableIndices = db.getSchema().getIndexes("effettuate");
        
        if (!(tableIndices.size() == 0)) {
            Iterator<ISqlJetIndexDef> iter = tableIndices.iterator();
            while (iter.hasNext()) {
                ISqlJetIndexDef element = iter.next();                
                // For each index on effettuate, prints the result of asking it for its "chiamato"
                // column.
                ISqlJetIndexedColumn prova = element.getColumn("chiamato");                
                System.out.println("stampo indice " + prova);
            }
        } else {
            // no indexes yet: create them for all three tables
            db.beginTransaction(SqlJetTransactionMode.WRITE);
        
            try {
                // Each index name created here is the exact name the Chiamate*Jet methods pass to
                // lookup and order, so renaming one means changing both places.
                db.createIndex("CREATE INDEX search_effettuate_chiamato ON effettuate(chiamato)");
                db.createIndex("CREATE INDEX search_effettuate_contatto ON effettuate(contatto)");
                db.createIndex("CREATE INDEX search_effettuate_data ON effettuate(data)");

                db.createIndex("CREATE INDEX search_perse_chiamante ON perse(chiamante)");
                db.createIndex("CREATE INDEX search_perse_contatto ON perse(contatto)");
                db.createIndex("CREATE INDEX search_perse_data ON perse(data)");                               

                db.createIndex("CREATE INDEX search_risposte_chiamante ON risposte(chiamante)");
                db.createIndex("CREATE INDEX search_risposte_contatto ON risposte(contatto)");
                db.createIndex("CREATE INDEX search_risposte_data ON risposte(data)");
            } finally {
                // The commit runs in finally, so indexes created before a failing statement are
                // still committed.
                db.commit();
            }
        }
    }
    
    /**
     * With query true, returns rows where either chiamante or contatto equals the argument. A row
     * that matches on both appears twice. With query false, the argument is ignored and every row
     * is returned in data-index order.
     */
    public List ChiamatePerseJet(String contatto, boolean query) throws SqlJetException {
        File dbFile = new File("report");
        SqlJetDb db = SqlJetDb.open(dbFile, true);
        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);  
            
        ISqlJetTable table_name = db.getTable("perse");
            
        List ll = new LinkedList();
        try {
            if (query) {
                // The two exact-match lookups run one after the other, so all chiamante matches
                // come before all contatto matches, not merged by date.
                ll.addAll(RecordsPerse(table_name.lookup("search_perse_chiamante", contatto)));
                ll.addAll(RecordsPerse(table_name.lookup("search_perse_contatto", contatto)));
            } else {
                // This replaces the empty list with the helper's own list.
                ll = RecordsPerse(table_name.order("search_perse_data"));
            }
        } finally {
            db.close();
        }
        return ll;
    }
            
    /**
     * Same pattern as ChiamatePerseJet, but the caller-side column here is chiamato instead of
     * chiamante.
     */
    public List ChiamateEffettutateJet(String contatto, boolean query) throws SqlJetException {
        File dbFile = new File("report");
        SqlJetDb db = SqlJetDb.open(dbFile, true);
        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);  
            
        ISqlJetTable table_name = db.getTable("effettuate");            
                  
        List ll = new LinkedList();
        try {
            if (query) {
                ll.addAll(RecordsEffettuate(table_name.lookup("search_effettuate_chiamato", contatto)));
                ll.addAll(RecordsEffettuate(table_name.lookup("search_effettuate_contatto", contatto)));
            } else {
                ll = RecordsEffettuate(table_name.order("search_effettuate_data"));
            }
        } finally {
            db.close();                        
        }
        return ll;
    }    
    
    /**
     * Same pattern for risposte; each row's duration comes from the stored durata column.
     */
    public List ChiamateRisposteJet(String contatto, boolean query) throws SqlJetException {
        File dbFile = new File("report");
        SqlJetDb db = SqlJetDb.open(dbFile, true);
        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);  
        
        ISqlJetTable table_name = db.getTable("risposte");            
        
        List ll = new LinkedList();
        try {
            if (query) {
                ll.addAll(RecordsRisposte(table_name.lookup("search_risposte_chiamante", contatto)));
                ll.addAll(RecordsRisposte(table_name.lookup("search_risposte_contatto", contatto)));
            } else {
                ll = RecordsRisposte(table_name.order("search_risposte_data"));
            }
          } finally {
            db.close();                        
          }
        return ll;
    }
        
    /**
     * Reads from the cursor's current position to its end and always closes the cursor, so the
     * cursor must not be used after this call.
     */
    public static List RecordsEffettuate(ISqlJetCursor cursor) throws SqlJetException { 
        List ll = new LinkedList();
        try {
            // The eof check is needed because the do-while reads a row before advancing. Without
            // it, an empty result would try to read a nonexistent row.
            if (!cursor.eof()) {
                do {
                    String riga[] = new String[4];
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
    
    public static List RecordsPerse(ISqlJetCursor cursor) throws SqlJetException { 
      
        List ll = new LinkedList();
        try {
            if (!cursor.eof()) {
                do {
                    String riga[] = new String[4];
                    riga[0] = cursor.getString("data");
                    // A fixed zero duration is used here, so these rows have the same four-field
                    // shape as rows from the other two tables.
                    riga[1] = "0:00:00";
                    riga[2] = cursor.getString("contatto");
                    // Slot 3 holds chiamante here, while RecordsEffettuate puts chiamato in the
                    // same slot.
                    riga[3] = cursor.getString("chiamante");
                    ll.add(riga);
                } while (cursor.next());
            }
        } finally {
            cursor.close();
        }
        return ll;
    }
    
    public static List RecordsRisposte(ISqlJetCursor cursor) throws SqlJetException {        
        List ll = new LinkedList();
        try {
            if (!cursor.eof()) {
                do {
                    String riga[] = new String[4];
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
    
}
