/*
 * Runs caller-supplied SQL strings against a MySQL database on the local machine. Each call opens
 * its own connection from a URL built from the fixed host and port plus the database name and
 * credentials held in the fields. query hands back the live ResultSet and leaves its statement and
 * connection open. insert and update close both when they finish. Errors are logged or printed and
 * not rethrown, so callers learn of a failure only through a null result from query.
 */
package com.talrolia.notifier;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class DBNaos {
	/**
	 * L'indirizzo ip e la porta della macchina di mysql sono fissi; il nome del database, 
	 * l'username del database e la password sono caricati dalle preferenze
	 */
	private final String ipmysql = "127.0.0.1";
	private String portmysql = "3306";
	/**
	 * These lookups run as field initializers, so each instance reads the preferences once, when
	 * it is constructed.
	 */
	private String nomedb = setup.prefs.prefs.get("nome_db","asteriskcdrdb");
	private String login = setup.prefs.prefs.get("userMysql","asteriskuser");
	private String password = setup.prefs.prefs.get("passwordMysql","CHANGE_ME");
	 /**
	  * Questo metodo ritorna un ResultSet risultato di una Query,passate al metodo stesso
	  */
	 public ResultSet query(String SQL) {

    	Connection connection = null;
    	Statement stm = null;
    	ResultSet rs = null;
    	String driver = "com.mysql.jdbc.Driver";
    	String urldriver ="";
    	urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
      	JFLog.log("Provo la connessione con: "+urldriver);
      	
    	try {
    	      // Loading the driver class registers it with DriverManager before getConnection
    	      // looks for a driver matching the URL.
    	      Class.forName(driver).newInstance();   
    	      connection = DriverManager.getConnection(urldriver, login, password);
    	      stm = connection.createStatement();
    	      // Statement and connection stay open, because closing either would close the
    	      // ResultSet that the caller still has to read.
    	      rs = stm.executeQuery(SQL);
    	} catch (InstantiationException ex) {
    		Logger.getLogger(DBNaos.class.getName()).log(Level.SEVERE, null, ex);
    	} catch (IllegalAccessException ex) {
    		Logger.getLogger(DBNaos.class.getName()).log(Level.SEVERE, null, ex);
    	} catch (ClassNotFoundException ex) {
    		Logger.getLogger(DBNaos.class.getName()).log(Level.SEVERE, null, ex);
    	} catch (SQLException ex) {
    		Logger.getLogger(DBNaos.class.getName()).log(Level.SEVERE, null, ex);
    	}
    	// Null whenever any step in the try block failed, so callers must check before iterating.
    	return rs;
	 }

	 /**
	  * Runs one write statement through a PreparedStatement built from the raw SQL, with no
	  * parameters bound.
	  */
	 public void insert(String SQL) {
	    	Connection connection = null;
	    	Statement stm = null;
	    	String driver = "com.mysql.jdbc.Driver";
	    	int key = 0;
	    	String urldriver ="";
	    	urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
        	try {
        	      Class.forName(driver).newInstance();   	    	      
        	      connection = DriverManager.getConnection(urldriver, login, password);
        	      PreparedStatement SQLPreparedStatement = connection.prepareStatement(SQL,
        	             Statement.RETURN_GENERATED_KEYS);
        	     // Kept in stm so that the finally block closes the prepared statement.
        	     stm = SQLPreparedStatement;
        	     SQLPreparedStatement.executeUpdate();
        	} catch (InstantiationException e) {
        	      e.printStackTrace();
        	} catch (IllegalAccessException e) {
        	      e.printStackTrace();
        	} catch (SQLException e) {
        	      e.printStackTrace();
        	} catch (ClassNotFoundException ex) {
           		Logger.getLogger(DBNaos.class.getName()).log(Level.SEVERE, null, ex);
           	} finally {
           		// Runs on success and on failure, closing the statement before its connection.
           		try { if (stm != null) stm.close(); if (connection != null) connection.close(); } catch (SQLException e) { e.printStackTrace(); }
           	}
	 }
	
	 /**
	  * Same flow as insert, but it executes the SQL through a plain Statement.
	  */
	 public void update(String SQL) {
	    	Connection connection = null;
	    	Statement stm = null;
	    	String driver = "com.mysql.jdbc.Driver";
	    	int key = 0;
	    	String urldriver ="";
	    	urldriver = "jdbc:mysql://" + ipmysql + ":" + portmysql + "/" + nomedb + "?jdbcCompliantTruncation=false";
    	try {
    	      Class.forName(driver).newInstance();   	    	      
    	      connection = DriverManager.getConnection(urldriver, login, password);
    	      stm = connection.createStatement();
    	      stm.executeUpdate(SQL);
    	} catch (InstantiationException e) {
    	      e.printStackTrace();
    	} catch (IllegalAccessException e) {
    	      e.printStackTrace();
    	} catch (SQLException e) {
    	      // SQL errors such as bad syntax end here, and the method returns normally to the
    	      // caller.
    	      e.printStackTrace();
    	} catch (ClassNotFoundException ex) {
       		Logger.getLogger(DBNaos.class.getName()).log(Level.SEVERE, null, ex);
       	} finally {
       		try { if (stm != null) stm.close(); if (connection != null) connection.close(); } catch (SQLException e) { e.printStackTrace(); }
       	}
	 }
}
