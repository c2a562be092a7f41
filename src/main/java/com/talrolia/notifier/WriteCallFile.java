package com.talrolia.notifier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import javaforce.JFLog;

/*questa classe scrive, nella stessa directory del file da inviare, un call file per asterisk che fa riferimento a quel file
 * in tal modo asterisk lo inserirà in coda e partirà con l'invio sulle tempistiche definite*/
public class WriteCallFile {
	
	private File filetosend; //istanza classe File del file da inviare
	private String numero;
	private String email;
	private String contatto;
	private String referencefax;
	private String account;
	private String t38gat;
	private int tentfax;
	private int num_tent;
	
	public WriteCallFile(File filetosend, String numero, String email, String contatto, String referencefax, String account, String t38gat, int tentfax, int num_tent) {
	this.referencefax = referencefax;
	this.account = account;
	this.filetosend = filetosend;
	this.numero = numero;
	this.email = email;
	this.contatto = contatto;
	this.t38gat = t38gat;
	this.tentfax = tentfax;
	this.num_tent = num_tent;
	}
	
	//scrive il call file e ne ritorna il riferimento
	public File prepareFax(){
		BufferedWriter writer = null;
		File logFile = null;
	    try {
	    	/* genero il nome del file: timestamp corrente seguito da un numero casuale*/
	    	Random rand = new Random(); 
	    	int x = rand.nextInt(10000);
	        String timeLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
	    	 logFile = new File(filetosend.getParent()+"/"+timeLog+x);
	    	 
	    	//recupero del timestamp da stampare nel campo fax
	    	long time = System.currentTimeMillis(); 
	    	Date date = new Date(time);     // Instance of date using System.currentTimeMillis().
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");    //format date into string
	    	String datas = sdf.format(date);                       // conversion to string
	    	JFLog.log(filetosend.getPath());
	    	writer = new BufferedWriter(new FileWriter(logFile,true)); 
	    	JFLog.log("sto per inviare a from-faxcall");
	    	
	    	//scrivo il file call in tutte le sue parti
	    	writer.write("Channel: Local/"+singleLine(numero)+"@from-faxcall"+"\n");
	    	writer.write("MaxRetries: 1"+"\n");
	    	writer.write("RetryTime: 60"+"\n");
	    	writer.write("WaitTime: 60"+"\n");
	    	writer.write("Archive: yes"+"\n");
	    	writer.write("Context: outboundfax"+"\n");
	    	writer.write("Extension: s"+"\n");
	    	writer.write("Priority: 1"+"\n");
	    	writer.write("Set: FAXFILE="+singleLine(filetosend.getPath())+"\n");
	    	writer.write("Set: FAXHEADER=Fax da "+singleLine(email)+"\n");
	    	writer.write("Set: TIMESTAMP="+datas+"\n");
	        writer.write("Set: DESTINATION="+singleLine(numero)+"\n");
	       	writer.write("Set: EMAIL="+singleLine(email)+"\n");
	       	writer.write("Set: CONTATTOFAX="+singleLine(contatto)+"\n");
	       	writer.write("Set: REFERENCEFAX="+singleLine(referencefax)+"\n");
	       	writer.write("Set: ACCOUNTBLF="+singleLine(account)+"\n");
	       	writer.write("Set: T38Gat="+singleLine(t38gat)+"\n");
	       	writer.write("Set: NumMax="+Integer.toString(tentfax)+"\n");
	       	writer.write("Set: NumTent="+Integer.toString(num_tent)+"\n");
	       	writer.flush();
	     
	
	    	JFLog.log("Set: FAXHEADER=Fax da "+email+"\n");
	    	JFLog.log("Set: TIMESTAMP="+datas+"\n");
	    	JFLog.log("Set: DESTINATION="+numero+"\n");
	    	JFLog.log("Set: EMAIL="+email+"\n");
	     	JFLog.log("Set: CONTATTOFAX="+contatto+"\n");


	    } catch (Exception e) {
	      e.printStackTrace();
	      if (logFile != null) logFile.delete();
	      logFile = null;
	    } finally {
	      try {
	      writer.close();
	      } catch (Exception e) {}
	    }
	    return logFile;
	  }

	//rimuove i caratteri di fine riga, ogni valore occupa una sola riga del call file
	private static String singleLine(String value) {
		return value == null ? null : value.replaceAll("[\\r\\n]", "");
	}

}
