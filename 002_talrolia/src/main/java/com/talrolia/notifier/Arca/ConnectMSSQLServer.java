/*
 * Runs SQL queries against a SQL Server database whose JDBC URL comes from stored preferences, and
 * turns the rows into either a map of text fields or a pair of totals. connDb loads the driver,
 * opens a connection and statement and executes the query, returning the three handles in a list
 * with fixed positions. Each public query method unpacks that list by index, reads the rows, then
 * closes the result set, statement and connection in its finally block. Calls share no state apart
 * from the settings reference kept from construction.
 */
package com.talrolia.notifier.Arca;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

public class ConnectMSSQLServer  {
    
    SettingBLF settings;
    
    public ConnectMSSQLServer(SettingBLF settings){
        this.settings=settings;
    }

    
    /**
     * Returns the connection, statement and result set at indices 0, 1 and 2; callers depend on
     * this order. If any step throws, the trace is printed and the handles not yet assigned stay
     * null in the list.
     */
    private List<Object> connDb(String SQL){
        List<Object> lscon = new ArrayList<>();
        ResultSet rs = null;
        Connection con=null;
        Statement stmt = null;
        try {
            // Loading the driver class registers it with DriverManager before the URL is resolved.
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");            
            // The URL is read from the preference key "url_arca"; the second argument is only the
            // default used when that key is absent.
            con = DriverManager.getConnection(setup.prefs.prefs.get("url_arca", "jdbc:sqlserver://dbserver.example;instanceName=arcaevo;databaseName=ADB_Demo;user=sa;password=CHANGE_ME"));
            stmt = con.createStatement();
            // Execute query and get ResultSet
            rs = stmt.executeQuery(SQL);
         } catch (Exception e) {
            e.printStackTrace();
         }
        
        // Handles are added even when null, so the list always has three entries and the indices
        // stay valid.
        lscon.add(con);
        lscon.add(stmt);
        lscon.add(rs);
        return lscon;
    }
    
    
    /**
     * Every row writes to the same keys, so with several rows each key ends up holding the last
     * non-null value seen for that column. For example, if row one has Cap "00100" and row two has
     * Cap null, the map keeps "00100".
     */
    public ConcurrentHashMap queryArcaDesc(String SQL){
        HashMap<String,String> sourcesql = new HashMap<String, String>( );
        // The map is seeded from an empty HashMap, so it starts with no entries.
        ConcurrentHashMap<String, String> mapsqlarca = new ConcurrentHashMap<String, String>(sourcesql);    
        
        List<Object> lsconndb=connDb(SQL);
         ResultSet rs=(ResultSet)lsconndb.get(2);
        Connection con=(Connection)lsconndb.get(0);
        Statement stmt=(Statement)lsconndb.get(1);    
            try {
               while (rs.next()) {
                  JFLog.log("indirizzo "+rs.getString("Indirizzo"));
                  JFLog.log("indirizzo "+rs.getString("Descrizione"));
                  // These null checks are required because ConcurrentHashMap.put throws
                  // NullPointerException for a null value; a column that is null in every row
                  // simply has no key.
                  if(rs.getString("Descrizione")!=null)
                      mapsqlarca.put("Descrizione", rs.getString("Descrizione"));
                  if(rs.getString("Indirizzo")!=null)
                      mapsqlarca.put("Indirizzo", rs.getString("Indirizzo"));
                  if(rs.getString("Cap")!=null)
                      mapsqlarca.put("Cap", rs.getString("Cap"));
                  if(rs.getString("Localita")!=null)
                      mapsqlarca.put("Localita", rs.getString("Localita"));
                  if(rs.getString("Cd_Provincia")!=null)
                      mapsqlarca.put("Cd_Provincia", rs.getString("Cd_Provincia"));
                  if(rs.getString("CodiceFiscale")!=null)
                      mapsqlarca.put("CodiceFiscale", rs.getString("CodiceFiscale"));
                  if(rs.getString("PartitaIva")!=null)
                      mapsqlarca.put("PartitaIva", rs.getString("PartitaIva"));
                  if(rs.getString("PersDaContattare")!=null)
                      mapsqlarca.put("PersDaContattare", rs.getString("PersDaContattare"));
                  if(rs.getString("DeskPG")!=null)
                      mapsqlarca.put("DeskPG", rs.getString("DeskPG"));
                  if(rs.getString("Cd_LS_1")!=null)    
                      mapsqlarca.put("Cd_LS_1", rs.getString("Cd_LS_1"));
                  if(rs.getString("Cd_LS_2")!=null)
                      mapsqlarca.put("Cd_LS_2", rs.getString("Cd_LS_2"));
                  if(rs.getString("DeskVL")!=null)
                      mapsqlarca.put("DeskVL", rs.getString("DeskVL"));
                  if(rs.getString("DeskIva")!=null)
                      mapsqlarca.put("DeskIva", rs.getString("DeskIva"));
                  if(rs.getString("ScontoCF")!=null)
                      mapsqlarca.put("ScontoCF", rs.getString("ScontoCF"));
                  if(rs.getString("Cd_CF_Fatt")!=null)
                      mapsqlarca.put("Cd_CF_Fatt", rs.getString("Cd_CF_Fatt"));
                  if(rs.getString("DeskA1")!=null)
                      mapsqlarca.put("DeskA1", rs.getString("DeskA1"));
                  if(rs.getString("DeskA2")!=null)
                      mapsqlarca.put("DeskA2", rs.getString("DeskA2"));
                  if(rs.getString("Telefono")!=null)
                      mapsqlarca.put("Telefono", rs.getString("Telefono"));
                  if(rs.getString("Telefono2")!=null)
                      mapsqlarca.put("Telefono2", rs.getString("Telefono2"));
                  if(rs.getString("Cellulare")!=null)
                      mapsqlarca.put("Cellulare", rs.getString("Cellulare"));
                  if(rs.getString("Cellulare2")!=null)
                      mapsqlarca.put("Cellulare2", rs.getString("Cellulare2"));
                  if(rs.getString("Fax")!=null)
                      mapsqlarca.put("Fax", rs.getString("Fax"));
                  if(rs.getString("Fax2")!=null)
                      mapsqlarca.put("Fax2", rs.getString("Fax2"));
                  if(rs.getString("EmailCF")!=null)
                      mapsqlarca.put("EmailCF", rs.getString("EmailCF"));
                  if(rs.getString("Email_Amministrazione")!=null)
                      mapsqlarca.put("Email_Amministrazione", rs.getString("Email_Amministrazione"));
                  if(rs.getString("Email_UffAcquisti")!=null)
                      mapsqlarca.put("Email_UffAcquisti", rs.getString("Email_UffAcquisti"));
                  if(rs.getString("Email_UffVendite")!=null)
                      mapsqlarca.put("Email_UffVendite", rs.getString("Email_UffVendite"));
                  if(rs.getString("EmailPec")!=null)
                      mapsqlarca.put("EmailPec", rs.getString("EmailPec"));
                  if(rs.getString("Cd_CF")!=null)
                      mapsqlarca.put("Cd_CF", rs.getString("Cd_CF"));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }finally{
               // Handles are closed in reverse order of opening. Each close swallows its own
               // exception so that a failure does not stop the later closes.
               if (rs != null) try { rs.close(); } catch(Exception e) {}
               if (stmt != null) try { stmt.close(); } catch(Exception e) {}
               if (con != null) try { con.close(); } catch(Exception e) {} 
            }   
            // If reading fails partway, the map still holds the fields gathered before the error.
            return mapsqlarca;
    }   


    
    /**
     * Returns two sums over the ImportoE column: all rows, then only the rows whose Insoluta is
     * true. For example, rows (100.0, false) and (50.0, true) give [150.0, 50.0], and no rows
     * gives [0.0, 0.0].
     */
    public List<Double> queryArcaTotScadenze(String SQL){
        List<Double> listscad = new ArrayList<>();
        List<Object> lsconndb=connDb(SQL);
         ResultSet rs=(ResultSet)lsconndb.get(2);
        Connection con=(Connection)lsconndb.get(0);
        Statement stmt=(Statement)lsconndb.get(1);    
        
            try {
               double sommascad=0.0d;
               double sommainsoluti=0.0d;
               while (rs.next()) {
                  sommascad+=rs.getDouble("ImportoE");
                  // JDBC getBoolean reads SQL NULL as false and getDouble reads it as 0, so such
                  // rows add nothing to the second total.
                  if (rs.getBoolean("Insoluta"))
                    sommainsoluti+=rs.getDouble("ImportoE");  
               }
               // Both totals are added only after the loop finishes, so the result has either two
               // entries or, if an exception interrupts reading, none.
               listscad.add(sommascad);
               listscad.add(sommainsoluti);
            } catch (Exception e) {
               e.printStackTrace();
            }finally{
               if (rs != null) try { rs.close(); } catch(Exception e) {}
               if (stmt != null) try { stmt.close(); } catch(Exception e) {}
               if (con != null) try { con.close(); } catch(Exception e) {} 
            }   
            return listscad;
    }   

}
