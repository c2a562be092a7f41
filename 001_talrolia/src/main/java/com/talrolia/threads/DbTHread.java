package com.talrolia.threads;

import com.talrolia.notifier.DBReport;

import java.util.Date;

/**
 * Writes one call record through DBReport on its own thread, so the caller does not wait for the
 * database.
 */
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

    public DbTHread(DBReport dbrep,String tipo,String extension,String account,String numero, String contatto,String durata,String nota,Date data,String recordfile,String channel){
       this.dbrep = dbrep; 
       this.tipo = tipo;
       this.extension = extension;
       this.account = account;
       this.numero = numero;
       this.contatto = contatto;
       this.durata = durata;
       this.nota = nota;
       this.data = data;
       this.recordfile = recordfile;
       this.channel = channel;
    }
    
    @Override
    public void run() {
       // The fields are passed unchanged, in the order the constructor received them.
       dbrep.inscdrserver(tipo, extension, account, numero, contatto, durata, nota, data,recordfile,channel);           
    }
    
}
