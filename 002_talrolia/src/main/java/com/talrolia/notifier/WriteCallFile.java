/*
 * Builds a call file for an outbound fax from the values given to the constructor. prepareFax
 * writes one key: value line per setting into a new file beside the document to send, putting the
 * fax path, header, destination, contact details and retry counts in Set: variables, then returns
 * that file. singleLine strips line breaks from each caller-supplied string before it is written.
 */
package com.talrolia.notifier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import javaforce.JFLog;

public class WriteCallFile {

    private File filetosend;
    private String numero;
    private String email;
    private String contatto;
    private String referencefax;
    private String account;
    private String t38gat;
    private int tentfax;
    private int num_tent;
    private String headerfax;

    public WriteCallFile( File filetosend, String numero,String email, String contatto, String referencefax, String account, String t38gat, int tentfax, int num_tent, String headerfax) {
        this.referencefax=referencefax;
        this.account=account;
        this.filetosend=filetosend;
        this.numero=numero;
        this.email=email;
        this.contatto=contatto;
        this.t38gat=t38gat;
        this.tentfax=tentfax;
        this.num_tent=num_tent;
        this.headerfax=headerfax;
    }

    public File prepareFax(){

        BufferedWriter writer = null;
        File logFile=null;
        // Create the call file
        try {
            Random rand = new Random();
            // The name joins the yyyyMMdd_HHmmss stamp and a random value from 0 to 9999 with no
            // separator, so two faxes in the same second get different names unless the random
            // values match.
            int x = rand.nextInt(10000);
            String timeLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            logFile = new File(filetosend.getParent()+"/" +  timeLog +x);  // setto l'indirizzo dove salvare il file
            long time= System.currentTimeMillis();
            Date date=new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
            String dataStr = sdf.format(date);
            JFLog.log(filetosend.getPath());

            // Opened in append mode, so if a file with the same name already exists the new lines
            // go after its content instead of replacing it.
            writer = new BufferedWriter(new FileWriter(logFile,true));
            //setto i dati per la chiamata: canale, from e to
            JFLog.log("sto per inviare a from-faxcall");
            writer.write("Channel: Local/" + singleLine(numero) + "@from-faxcall"+"\n");
            writer.write("WaitTime: 60"+"\n");
            writer.write("Archive: yes"+"\n");
            writer.write("Context: outboundfax"+"\n");
            writer.write("Extension: s"+"\n");
            writer.write("Priority: 1"+"\n");
            // Every caller-supplied string goes through singleLine, so a value holding a line
            // break cannot start an extra line in the call file; a null value is written as the
            // text null.
            writer.write("Set: FAXFILE="+singleLine(filetosend.getPath())+"\n");
            writer.write("Set: FAXHEADER="+"Fax da "+singleLine(headerfax) + "\n");
            writer.write("Set: TIMESTAMP="+dataStr+"\n");
            writer.write("Set: DESTINATION="+singleLine(numero)+"\n");
            writer.write("Set: EMAIL="+singleLine(email)+"\n");
            writer.write("Set: CONTATTOFAX="+singleLine(contatto)+"\n");
            writer.write("Set: REFERENCEFAX="+singleLine(referencefax)+"\n");
            writer.write("Set: ACCOUNTBLF="+singleLine(account)+"\n");
            writer.write("Set: T38Gat="+singleLine(t38gat)+"\n");
            // tentfax is written under NumMax and num_tent under NumTent, both as decimal text.
            writer.write("Set: NumMax="+Integer.toString(tentfax)+"\n");
            writer.write("Set: NumTent="+Integer.toString(num_tent)+"\n");
            JFLog.log("Set: FAXHEADER="+"Fax da "+headerfax + "\n");
            JFLog.log("Set: TIMESTAMP="+dataStr+"\n");
            JFLog.log("Set: DESTINATION="+numero+"\n");
            JFLog.log("Set: EMAIL="+email+"\n");
            JFLog.log("Set: CONTATTOFAX="+contatto+"\n");


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Close the writer regardless of what happens...
                writer.close();
            } catch (Exception e) {
            }
        }

        // The file is returned even when writing stopped partway, since failures are only printed;
        // it is null only when the failure came before the name was built.
        return logFile;

    }

    /**
     * Removes every carriage return and line feed and keeps the rest, so "a\r\nb" becomes "ab";
     * null stays null.
     */
    private static String singleLine(String value) {
        return value == null ? null : value.replaceAll("[\\r\\n]", "");
    }

}
