/*
 * Originates an asynchronous call from the user's own extension, taken from settings, over the
 * MaNaos manager connection with a 30-second timeout. When nocontrol is true, the target is
 * normalised and prefixed; when false, it is dialed exactly as given in the given context. Manager
 * errors are logged and the call is dropped.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.BLFNew;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;

public class DialThread implements Runnable {
	private String number;
	private final MaNaos mnaos;
	private final String tech;
	private String context;
	private boolean nocontrol=true;
	public DialThread(String numberToDial,MaNaos mnaos, String tech) {
		this.number=numberToDial;
		this.mnaos=mnaos;
		this.tech=tech;
		this.context=mnaos.getTrayPop().settings.context;
	}
	
	public DialThread(String numberToDial,MaNaos mnaos, String tech,String context,boolean nocontrol) {
		this.number=numberToDial;
		this.mnaos=mnaos;
		this.tech=tech;
		this.context=context;
		this.nocontrol=nocontrol;
	}

	@Override
	public void run() {
		try {		
			String prefix=mnaos.getTrayPop().settings.prefix;
			// The raw number is the target that stays in use when nocontrol is false.
			String exten=number;
			if(nocontrol){
		    number=number.trim();
			if(number.startsWith(mnaos.getTrayPop().settings.internationalprefix)){
			    number=number.substring(mnaos.getTrayPop().settings.internationalprefix.length());
			}
			// After the international prefix is cut off, every character except digits and * is
			// removed, so "02 555-12" becomes "0255512".
			number=number.replaceAll("[^*0-9]","");
			// Feature codes starting with * and numbers found among the SIP peers are reached
			// through dest_auto_answer; every other number gets the outbound prefix.
			if(number.startsWith("*") || mnaos.getSipPeer().contains(number)){
				exten=mnaos.getTrayPop().settings.dest_auto_answer+number;
			}
			else{
				exten=prefix+number;
			}
			}
			else{
				prefix="";
			}
			OriginateAction originateAction = new OriginateAction();
			originateAction.setChannel(tech+"/"+mnaos.getTrayPop().settings.extension);
			originateAction.setCallerId(mnaos.getTrayPop().settings.extension);
			originateAction.setExten(exten);
			originateAction.setContext(context);
			originateAction.setPriority(1);
			// Adds a Call-Info header with answer-after=0 to the SIP call, asking the user's phone
			// to answer by itself.
			originateAction.setVariable("SIPADDHEADER51","Call-Info: <uri>\\;answer-after=0");
			originateAction.setAsync(true);
			mnaos.getManagerConnection().sendAction(originateAction, 30000);
		}catch(IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex){
			Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
