package com.talrolia.moduli;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// classe che si occupa della connessione al DB del lettore di schede FeedX (readerx)
public class DBFeedx {

    public String ipmysql;
    public String portmysql;
    public String nomedb;
    public String login;
    public String password;

    private Connection getConnection() throws SQLException {
        String urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb
                + "?jdbcCompliantTruncation=false";
        return DriverManager.getConnection(urldriver, login, password);
    }

    // ritorna connessione, resultset e statement: vanno chiusi dal chiamante
    public List<Object> query(String SQL) {
        List<Object> rscon = new ArrayList<Object>();
        Connection connection = null;
        Statement stm = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            stm = connection.createStatement();
            rs = stm.executeQuery(SQL);
        } catch (SQLException ex) {
            Logger.getLogger(DBFeedx.class.getName()).log(Level.SEVERE, null, ex);
        }
        rscon.add(connection);
        rscon.add(rs);
        rscon.add(stm);
        return rscon;
    }

    // ritorna il numero di righe aggiornate, -1 in caso di errore
    public int update(String SQL) {
        int result = -1;
        try (Connection connection = getConnection(); Statement stm = connection.createStatement()) {
            result = stm.executeUpdate(SQL);
        } catch (SQLException ex) {
            Logger.getLogger(DBFeedx.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }
}
