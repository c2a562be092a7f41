/*
 * Asks the settings server for CRM details matching an item. On success, a non-empty list of
 * PegasoRub results is handed to ListContacts under the "CRM" label. An outcome starting with
 * "Error" shows a login-failed dialog instead.
 */
package com.talrolia.threads;

import com.talrolia.moduli.PegasoRub;
import com.talrolia.notifier.ListContacts;
import com.talrolia.notifier.blf.SettingBLF;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class GetDetailCrm implements Runnable {
	String item;
	ListContacts listcontacts;
	SettingBLF settings;
	
	public GetDetailCrm (SettingBLF settings,String item,ListContacts listcontacts){
		
		this.settings=settings;
		this.item=item;
		this.listcontacts=listcontacts;	
	}
	@Override
	public void run() {
		List<Object> getdetailcrm=new ArrayList<>();
		getdetailcrm.add("getdetailcrm");
		getdetailcrm.add(item);
		// The reply holds the outcome string at index 0 and the result list at index 1.
		getdetailcrm=settings.sendToServer(getdetailcrm);
		String esito=(String) getdetailcrm.get(0);
		if(!esito.startsWith("Error")){
		List<PegasoRub> pegasorub=(List<PegasoRub>) getdetailcrm.get(1);
		// An empty result leaves the contact list untouched.
		if(pegasorub.size()>0){
	    listcontacts.SetListContactsPeg(pegasorub,"CRM");
		}
		}
		else{
			JOptionPane.showMessageDialog(null, "Login Fallito!", "Errore", JOptionPane.ERROR_MESSAGE);	
		}
	}	
}
