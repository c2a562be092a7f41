/*
 * Builds a CRM call record from an Asterisk channel and hands it to a DbTHread running on its own
 * thread. run reads DIALSTATUS to decide the call status. For an answered call it waits up to
 * about ten seconds for the channel's CDR, then takes the answer and end times and the durations
 * from it. It then fills a map with fixed keys, adding the recording reference and the contact
 * data taken from the popup's getbuttcrm() and getlab3(). dbrep is not used here and is only
 * passed on to DbTHread.
 */
package com.talrolia.threads;

import com.talrolia.notifier.DBReport;
import com.talrolia.notifier.popupNaos;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.asteriskjava.live.AsteriskChannel;

public class InsertCdrCrm implements Runnable {
    DBReport dbrep;
    AsteriskChannel ast_channel;
    popupNaos popup;
    String direction;
   
    public InsertCdrCrm(DBReport dbrep, AsteriskChannel ast_channel, popupNaos popup, String direction){
         this.dbrep = dbrep;
         this.ast_channel = ast_channel;
         this.popup = popup;
         this.direction = direction;
    }

    @Override
    public void run() {
        // Raw map with mixed values: the durations go in as boxed Integers and everything else as
        // Strings.
        Map map_cdr_crm = new HashMap();
        String disposition = (String) ast_channel.getVariable("DIALSTATUS");
        System.out.println("disposition " + disposition);
        // These defaults stay for any DIALSTATUS other than ANSWER, including null: status
        // no-answer, zero durations, and start and end both equal to the channel creation time.
        String callstatus = "no-answer";
        int totalduration = 0;
        int billduration = 0;
        String start_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ast_channel.getDateOfCreation());
        String end_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ast_channel.getDateOfCreation());
        if ("ANSWER".equals(disposition))
            callstatus = "completed";
        // il CDR arriva con l'Hangup del canale chiamante, che puo' seguire quello dell'interno
        for (int i = 0; i < 100 && callstatus.equals("completed") && ast_channel.getCallDetailRecord() == null; i++) {
            // Polls every 100 ms for at most 100 rounds, so about ten seconds. The loop ends at
            // once for an unanswered call or as soon as the CDR appears.
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // An interrupt abandons the task, so no record is written for this call.
                return;
            }
        }
        // If the wait ran out, an answered call is still stored as completed, but with the
        // creation-time defaults and zero durations.
        if (callstatus.equals("completed") && ast_channel.getCallDetailRecord() != null) {
            start_time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(ast_channel.getCallDetailRecord().getAnswerDate());
            end_time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(ast_channel.getCallDetailRecord().getEndDate());
            totalduration = ast_channel.getCallDetailRecord().getDuration();
            billduration = ast_channel.getCallDetailRecord().getBillableSeconds();
        }
        System.out.println("start_time " + start_time);
        System.out.println("end_time " + end_time);
        System.out.println("totalduration " + totalduration);
        System.out.println("billduration " + billduration); 
        map_cdr_crm.put("direction", direction);
        map_cdr_crm.put("callstatus", callstatus);
        map_cdr_crm.put("starttime", start_time);
        map_cdr_crm.put("endtime", end_time);
        map_cdr_crm.put("totalduration", totalduration);
        map_cdr_crm.put("billduration", billduration);
        // The recording URL is the CRM recording base plus ?id= plus the uuid. For example, base R
        // and uuid U give R?id=U; the same uuid is also stored as sourceuuid.
        map_cdr_crm.put("recordingurl", popup.getbuttcrm().getUrlRecCrm() + "?id=" + popup.getbuttcrm().getUuidRecCrm());
        map_cdr_crm.put("sourceuuid", popup.getbuttcrm().getUuidRecCrm());
        map_cdr_crm.put("gateway", "PBXManager");
        map_cdr_crm.put("customer", popup.getbuttcrm().getContactCrmId());                    
        map_cdr_crm.put("user", popup.getbuttcrm().getUserCrmId());
        map_cdr_crm.put("customernumber", popup.getlab3().getText());
        map_cdr_crm.put("customertype", popup.getbuttcrm().getModuleCrm());
        // The database write runs on a separate thread, so run returns without waiting for it.
        DbTHread dbt = new DbTHread(dbrep, map_cdr_crm);
        Thread db = new Thread(dbt);
        db.start();
    }
    
    
    
}
