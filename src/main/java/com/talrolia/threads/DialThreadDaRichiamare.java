/*
 * Originates a callback by ringing the operator's channel, tech/operator, and sending it to the
 * callback prefix plus the customer number in the given context. One channel variable is passed as
 * a name/value pair. The manager object may be a MaNaos or a ManServer, and the matching
 * connection sends the asynchronous originate with a 30-second timeout.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.ManServer;
import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.setup;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;

public class DialThreadDaRichiamare implements Runnable {
	private final String operatorelibero;
	private final String extension;
	private final String context;
	private final Object manager;
	private final String tech;
	private final String[] variabilecanale;
	public DialThreadDaRichiamare(String operatorelibero,String extension,Object mnaos,String context,String tech,String[] variabilecanale) {
		this.operatorelibero=operatorelibero;
		this.extension=extension;
		this.manager=mnaos;
		this.context=context;
		this.tech=tech;
		this.variabilecanale=variabilecanale;
	}
	

	@Override
	public void run() {
		try {			
			OriginateAction originateAction = new OriginateAction();
			originateAction.setChannel(tech+"/"+operatorelibero);
			// variabilecanale needs at least two entries: index 0 is the variable name and index 1
			// its value. DaRichiamare passes uid and the number.
			originateAction.setVariable(variabilecanale[0], variabilecanale[1]);
			// The prefix comes from the prefixcallback preference, default "8", so number 0612345
			// becomes 80612345.
			originateAction.setExten(setup.prefs.prefs.get("prefixcallback", "8")+extension);
			originateAction.setContext(context);
			originateAction.setPriority(1);
			originateAction.setAsync(true);
			JFLog.log("Stampo originate channel "+originateAction.getChannel());
			// A manager of any other type means nothing is sent and nothing is logged.
			if(manager instanceof MaNaos){
			((MaNaos)manager).getManagerConnection().sendAction(originateAction, 30000);
			}
			if(manager instanceof ManServer){
			((ManServer)manager).managerConnection.sendAction(originateAction, 30000);
			}
			
		}catch(IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex){
			Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
