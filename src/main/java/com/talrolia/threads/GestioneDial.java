/*
 * Finds a display name for an incoming caller id from up to three sources in turn. The first is
 * the external notifier over a socket, the second the CRM through the settings server, and the
 * third the MaNaos address-book lookup with prefix variants. If the popup label still shows a
 * placeholder, the name goes into the label and into the CALLERID(name) and CDR(cnam) variables of
 * the popup's channels. The notifier lookup is joined, so it finishes before the CRM step begins.
 */
package com.talrolia.threads;

import com.talrolia.moduli.Sock_GetContact;
import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;

import java.util.ArrayList;
import java.util.HashMap;

import javaforce.JFLog;

import javax.swing.JOptionPane;

import org.asteriskjava.live.AsteriskChannel;

public class GestioneDial implements Runnable {
	private MaNaos mnaos;
	private String callerid;
	private String canalext;
	private popupNaos pop;
	SettingBLF settings;
	
	public GestioneDial(MaNaos mnaos,String callerid,String canale,String canalext,popupNaos pop){
		this.mnaos=mnaos;
		this.callerid=callerid;
		this.canalext=canalext;
		this.pop=pop;
		this.settings=mnaos.getTrayPop().settings;
	}
	
	public GestioneDial(MaNaos mnaos,String callerid,popupNaos pop){
		JFLog.log("entro una");
		this.mnaos=mnaos;
		this.callerid=callerid;
		this.pop=pop;
		this.settings=mnaos.getTrayPop().settings;
	}
	
	@Override
	public void run() {
	    if(settings.NOTIFICATORE==1 && !settings.Host_Notificatore.isEmpty()){    	
		Sock_GetContact sock= new Sock_GetContact(settings.Host_Notificatore,settings.Porta_Notificatore,settings.Codice_Notificatore+settings.Limiter_Notificatore+callerid,pop);
		Thread b=new Thread(sock);
		b.start();
		try {
			// Waiting here keeps the socket lookup ahead of the later sources.
			b.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		}
	    String namecontact="";
		
		if(settings.CRM==1 && !settings.crm_conn.isEmpty()){
			  ArrayList<Object> get_crm=new ArrayList<>();
	    	  get_crm.add("getcontactcrm");
	    	  get_crm.add(callerid);
	    	  get_crm.add(settings.extension);
	    	  // The request is command, caller id and own extension. On an outcome starting with
	    	  // "ok", the reply holds contact id, name, module, user id and a recording map at
	    	  // indexes 1 to 5.
	    	  get_crm=(ArrayList<Object>) settings.sendToServer(get_crm);
	    	  String esito=(String) get_crm.get(0);
	    	  System.out.println("stampo esito getcontactcrm "+esito);
	    	  if(esito!=null && esito.startsWith("ok")){
	    		  String contactid=(String)get_crm.get(1);
	    	      namecontact=(String)get_crm.get(2);
			      String module=(String)get_crm.get(3);
			      String userid=(String)get_crm.get(4);
			      String url_rec="";
			      String path_rec="";
			      boolean modrec=false;
			      HashMap<String,String> map_path_rec=(HashMap<String, String>) get_crm.get(5);
			      // The recording URL is built from ServerIP and ServerPort, and recording mode is
			      // on only when Recording is exactly "true".
			      if(map_path_rec.size()>0){
			    	  url_rec="http://"+map_path_rec.get("ServerIP")+":"+map_path_rec.get("ServerPort")+"/recording";
			    	  path_rec=map_path_rec.get("StorageDir");
			    	  if(map_path_rec.get("Recording").equals("true")){
			    		  modrec=true;
			    	  }
			      }
			      // The CRM button is enabled and filled only when a name came back.
			      if(!namecontact.isEmpty()){
		    	  pop.getbuttcrm().setEnabled(true);
		    	  pop.getbuttcrm().setContactCrmId(contactid);
		    	  pop.getbuttcrm().setModuleCrm(module);	    	  
		    	  pop.getbuttcrm().setUrlRecCrm(url_rec);
		    	  pop.getbuttcrm().setPathRecCrm(path_rec);
		    	  pop.getbuttcrm().setModeRec(modrec);
		    	  pop.getbuttcrm().setUserCrmId(userid);
		    	  }
	    	  }
	    	  else{
	    		  // Any other outcome is shown in an error dialog, using the outcome text as both
	    		  // message and title.
	    		  JOptionPane.showMessageDialog(pop, esito, esito, JOptionPane.ERROR_MESSAGE);
	    	  }
		  }
		
		// The address book is consulted only when no name was found so far.
		if(namecontact.isEmpty() && settings.ZIMBRA==1){
			namecontact = mnaos.getContact(callerid);
			if(namecontact.equals("")){
				// Numbers that begin with neither the configured prefix nor its 00 form are
				// retried with the prefix added, and prefixed numbers are retried with it
				// stripped. Stripping cuts 3 characters for the plus form and 4 for the 00 form,
				// which matches a prefix such as "+NN" and its "00NN" form.
				if(!callerid.startsWith(mnaos.getTrayPop().settings.internationalprefix) && !callerid.startsWith(settings.internationalprefix.replace("+", "00"))){
					namecontact = mnaos.getContact(mnaos.getTrayPop().settings.internationalprefix+callerid);
				}
				else if(callerid.startsWith(mnaos.getTrayPop().settings.internationalprefix)){
					namecontact = mnaos.getContact(callerid.substring(3));
				}
				else{
					namecontact = mnaos.getContact(callerid.substring(4));
				}
				if(namecontact.equals("")){
					   namecontact = "non in rubrica";	
				}
			}				
		}					  
		  // The label is overwritten only while it shows a placeholder, is blank, equals the raw
		  // caller id, or starts with CID: plus the own extension. When no source is enabled,
		  // namecontact is still "" here.
		  if(pop.getlab1().getText().equals("non in rubrica") || pop.getlab1().getText().equals("Non in Rubrica") || pop.getlab1().getText().equals("") || pop.getlab1().getText().equals(callerid) || pop.getlab1().getText().startsWith("CID:"+pop.settings.extension)){
			  
			  pop.getlab1().setText(namecontact);
			  // Both channels are looked up by name in the MaNaos channel map. The caller's
			  // channel gets both the caller-id name and the CDR name, and the own channel gets
			  // only the CDR name.
			  AsteriskChannel ac=(AsteriskChannel) mnaos.getmapchannel().get(pop.getchannel());
			  ac.setVariable("CALLERID(name)", namecontact);
			  ac.setVariable("CDR(cnam)", namecontact);
			  JFLog.log("sto in gestione dial ");
			  AsteriskChannel ac2 = (AsteriskChannel) mnaos.getmapchannel().get(pop.getchannelme());
			  ac2.setVariable("CDR(cnam)",namecontact);

		  }
	}

}
