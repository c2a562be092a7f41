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

/**
 * Classe DBAsterisk che implementa Runnable con l'override del metodo run, per eseguire la query asincrona
 */
public class DBAsterisk implements Runnable {

	/**
	 * A missing preference key gives null, and a null ip ends up as the literal text "null" in the
	 * connection URL.
	 */
	private final String ipmysql = setup.prefs.prefs.get("ip_asterisk",null);
	private final String portmysql="3306";
	private final String nomedb = "openfire";
	private final String login = setup.prefs.prefs.get("userMysql",null);
	private final String password = setup.prefs.prefs.get("passwordMysql",null);
	private String sql;
	/*
	 * L'indirizzo ip della macchina di mysql, l'username del database e la password
	 * sono caricati dalle preferenze; porta e nome del database sono fissi.
	 */

	 /**
	  * Imposto la query
	  * @param sql 
	  */
	 public void setsql(String sql) {

	 	this.sql = sql;

	 }

	 /**
	  * Questo metodo esegue una Query, passata al metodo stesso, e ritorna una lista
	  * con il ResultSet, la Connection e lo Statement usati
	  * @param SQL
	  * @return 
	  */
	 public List<Object> query(String SQL) {

		 List<Object> rscon = new ArrayList<>();
		 Connection connection = null;
		 Statement stm = null;
		 ResultSet rs = null;
		 String driver = "com.mysql.jdbc.Driver";
		 String urldriver="";
		 urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
		 try {
			 Class.forName(driver).newInstance();
			 connection = DriverManager.getConnection(urldriver, login, password);
			 stm = connection.createStatement();
			 rs = stm.executeQuery(SQL);
		 } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException ex) {
		 	Logger.getLogger(DBAsterisk.class.getName()).log(Level.SEVERE, null, ex);
		 }
		 // The order is ResultSet, Connection, Statement, and nothing here closes them, so the
		 // caller reads them by index and closes all three. After a failure, whatever was not yet
		 // created stays null.
		 rscon.add(rs);rscon.add(connection);rscon.add(stm);
		 return rscon;

		}

		public String insert(String SQL) {

			String driver = "com.mysql.jdbc.Driver";
			String urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
			String esito = "";
			try (Connection connection = DriverManager.getConnection(urldriver, login, password);
				Statement stm = connection.createStatement()) {
				Class.forName(driver).newInstance();    		  
				// Only exactly one affected row counts as "ok"; zero or several rows give "no".
				if(stm.executeUpdate(SQL) == 1)
					esito = "ok";
				else
					esito = "no";
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException ex) {
				esito = "error: " + ex.toString();
			}   	
			return esito;
		}

		/**
		 * The password parameter shadows the field: the field opens the connection, while the
		 * parameter is matched in the query.
		 */
		public String getLogin(String user,String password) {

			String SQL = null;  // declare a character string for the query
			// This stays null when no row matches, so null means the credentials matched nothing,
			// "OK" means at least one match, and "error: ..." means an SQL failure.
			String esito = null;
			SQL = "SELECT * FROM asteriskcdrdb.users WHERE (user = ? AND password = ?)";
			String driver = "com.mysql.jdbc.Driver";
			String urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException ex) {
				Logger.getLogger(DBAsterisk.class.getName()).log(Level.SEVERE, null, ex);
			}
			try(Connection connection = DriverManager.getConnection(urldriver, login, this.password);
				PreparedStatement stm = connection.prepareStatement(SQL)){
				stm.setString(1, user);
				stm.setString(2, password);
				try(ResultSet rs = stm.executeQuery()){
					while(rs.next()){
						esito = "OK";
					}
				}
			} catch (SQLException ex) {
				esito = "error: " + ex.toString();
			}
			return esito;
 	}

		public String update(String SQL) {

			String esito=null;
			String driver = "com.mysql.jdbc.Driver";
			String urldriver = "jdbc:mysql://" +ipmysql+ ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
			try(Connection connection = DriverManager.getConnection(urldriver, login, password);
				Statement stm = connection.createStatement();) {	    	  	    	  
				Class.forName(driver).newInstance(); 
				// The affected row count is ignored, so "ok" means only that no exception
				// occurred, even if no row changed.
				stm.executeUpdate(SQL);
				esito = "ok";
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException ex) {
				esito = "error: " + ex.toString();
			}
			return esito;
		}

		public String delete(String SQL) {

			String driver = "com.mysql.jdbc.Driver";
			String urldriver="";
			String esito=null;
			urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
			try(Connection connection = DriverManager.getConnection(urldriver, login, password);
				Statement stm = connection.createStatement()) {	    	  
				Class.forName(driver).newInstance();    	  
				// The affected row count is ignored here as well, so "ok" is returned even when
				// nothing was deleted.
				stm.executeUpdate(SQL);
				esito = "ok";
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException ex) {
				esito = "error: " + ex.toString();
			}
			return esito;

		}

		/**
		 * Override del metodo run di Runnable
		 */
		@Override
		public void run() {

			//Il metodo setsql deve essere chiamato subito dopo l'inizializzazione dell'oggetto DBAsterisk
			//per passare la query sotto forma di stringa.
			update(sql);
		}
	}
