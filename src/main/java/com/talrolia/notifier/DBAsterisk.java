package com.talrolia.notifier;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// classe che si occupa della connessione al DB di asterisk mysql
public class DBAsterisk {

    private String ipmysql = setup.prefs.prefs.get("ip_asterisk", null);
    private String portmysql = "3306";
    private String nomedb = "vision";
    private String login = setup.prefs.prefs.get("userMysql", null);
    private String password = setup.prefs.prefs.get("passwordMysql", null);

    // i valori passati vanno, in ordine, al posto dei ? della query
    public List<Object> query(String SQL, Object... valori) {
        List<Object> rscon = new ArrayList();
        ResultSet rs = null;
        Connection connection = null;
        PreparedStatement stm=null;
        final String driver = "com.mysql.jdbc.Driver";
        String urldriver = "";
        urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb
                + "?jdbcCompliantTruncation=false";
        try {
            Class.forName(driver).newInstance();
            connection = DriverManager.getConnection(urldriver, login, password);
            stm = connection.prepareStatement(SQL);
            for (int i = 0; i < valori.length; i++) {
                stm.setObject(i + 1, valori[i]);
            }
            rs = stm.executeQuery();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                SQLException ex) {
            Logger.getLogger(DBAsterisk.class.getName()).log(Level.SEVERE, null, ex);
        }

        rscon.add(rs);
        rscon.add(connection);
        rscon.add(stm);
        return rscon;
    }

    public String insert(String SQL) {
        final String driver = "com.mysql.jdbc.Driver";
        String urldriver = "";
        urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb
                + "?jdbcCompliantTruncation=false";
        String esito="";
        try {
            try (Connection connection = DriverManager.getConnection(urldriver, login, password); Statement stm = connection.createStatement()) {
                Class.forName(driver).newInstance();
                int result = stm.executeUpdate(SQL);
                if(result==1){
                    esito="ok";
                }else{
                    esito="no";
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                java.sql.SQLException e) {
            esito="error: "+e.toString();
        }
        return esito;
    }

    // escape di apici e backslash per i valori inseriti nelle stringhe SQL
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    public String getLogin(String user, String password){
        
        String SQL = null;
        String esito=null;
        SQL = "SELECT * FROM asteriskcdrdb.users WHERE (user = '"+escapeSql(user)+"' AND password = '"+escapeSql(password)+"')";
        
        List<Object> rscon=query(SQL);
        try {
            try (ResultSet rs=(ResultSet)rscon.get(0)) {
                if (rs == null) {
                    throw new SQLException("query failed");
                }
                while(rs.next()){
                    esito="OK";
                }
            }
        } catch (SQLException e) {
            esito="error: "+e.toString();
        }
        try {
            try (Connection connection=(Connection)rscon.get(1)) {
            }
        } catch (SQLException e) {
            esito="error: "+e.toString();
        }
        return esito;
    }

    public String update(String SQL) {
        String esito = null;
        final String driver = "com.mysql.jdbc.Driver";
        String urldriver = "";
        urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb
                + "?jdbcCompliantTruncation=false";
        try {
            try (Connection connection = DriverManager.getConnection(urldriver, login, password); Statement stm = connection.createStatement()) {
                Class.forName(driver).newInstance();
                stm.executeUpdate(SQL);
                esito = "ok";
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                SQLException e) {
            esito = "error: " + e.toString();
        }
        return esito;
    }

    public String delete(String SQL) {
        final String driver = "com.mysql.jdbc.Driver";
        String urldriver = "";
        String esito = null;
        urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb
                + "?jdbcCompliantTruncation=false";
        try {
            try (Connection connection = DriverManager.getConnection(urldriver, login, password); Statement stm = connection.createStatement()) {
                Class.forName(driver).newInstance();
                stm.executeUpdate(SQL);
                esito = "ok";
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                SQLException e) {
            esito = "error: " + e.toString();
        }
        return esito;
    }

    public void setnomeDb(String nomedb) {
        this.nomedb = nomedb;
    }

    public void setHost(String host) {
        this.ipmysql = host;
    }

    public void setUser(String user) {
        this.login = user;
    }

    public void setPort(String portmysql) {
        this.portmysql = portmysql;
    }

    public void setPassword(String password) {
        this.password = password;
    }


}
