/*
 * Runs a contact search for a query off the caller's thread. It fills ListContacts from GetContact
 * with the "esterna" source and shows both list windows. When enabled, it then adds CRM and
 * notifier results by running those tasks directly on this same thread.
 */
package com.talrolia.threads;

import com.talrolia.moduli.Sock_GetContact;
import com.talrolia.notifier.ListContacts;
import com.talrolia.notifier.ListNumbers;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifierZimbraNaos.GetContact;

public class GetContThread implements Runnable {
	SettingBLF settings;
	ListContacts listcontacts;
	ListNumbers listnumbers;
	String query;
	public GetContThread(SettingBLF settings,ListContacts listcontacts,ListNumbers listnumbers,String query) {
		this.settings=settings;
		this.listcontacts=listcontacts;
		this.listnumbers=listnumbers;
		this.query=query;
	}

	@Override
	public void run() {
		GetContact getcontact = new GetContact();
		getcontact.settings=settings;
		listcontacts.SetListContactsZ(getcontact.GetContact(query,"esterna"));
		listcontacts.setVisible(true);
		listnumbers.setVisible(true);
		if(settings.CRM==1){
			// Calling run directly means the CRM lookup completes before the notifier lookup
			// starts.
			new GetDetailCrm(settings,query,listcontacts).run();
		}
		if (settings.NOTIFICATORE == 1) {
			
		    new Sock_GetContact(settings.Host_Notificatore,settings.Porta_Notificatore,"3534;"+query,listcontacts).run();
		}
	}
}
