/*
 * Writes one call record through DBReport on its own thread. Built from individual fields, it
 * calls inscdrserver; built from a map, it calls inscdrcrm.
 */
package com.talrolia.threads;

import com.talrolia.notifier.DBReport;

import java.util.Date;
import java.util.Map;

public class DbTHread implements Runnable{
	DBReport dbrep; 
	String tipo; 
	String extension; 
	String account;
	String numero;
	String contatto; 
	String durata; 
	String nota;
	Date data;
	String recordfile;
	String channel;
	Map map_cdr_crm;
	
	public DbTHread(DBReport dbrep,
			String tipo, String extension,
			String account, String numero,
			String contatto, String durata, String nota,
			Date data, String recordfile,String channel) {
		this.dbrep=dbrep; 
		this.tipo=tipo; 
		this.extension=extension; 
		this.account=account;
		this.numero=numero;
		this.contatto=contatto; 
		this.durata=durata; 
		this.nota=nota;
		this.data=data;
		this.recordfile=recordfile;
		this.channel=channel;
	}
	
	public DbTHread (DBReport dbrep,Map map_cdr_crm){
		this.dbrep=dbrep;
		this.map_cdr_crm=map_cdr_crm;
	}
	
	@Override
	public void run() {
		// The map picks the mode, and the field-based constructor leaves it null.
		if(map_cdr_crm==null){
		dbrep.inscdrserver(tipo, extension, account, numero, contatto, durata, nota, data, recordfile, channel);
		}
		else{
			dbrep.inscdrcrm(map_cdr_crm);
		}
	}
}
