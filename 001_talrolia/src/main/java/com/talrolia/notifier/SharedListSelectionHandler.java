package com.talrolia.notifier;

import javaforce.JFLog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*classe che implementa l'interfaccia di selazione della lista ed agisce in modo diverso in base al tipo di lista*/
class SharedListSelectionHandler implements ListSelectionListener {
	
	private ListContacts listcontacts;
	private ListNumbers listnumbers;
	private ListRep listreports;
	private Object list;
	
	/**
	 * Only the field matching the runtime type of list is set and the others stay null, so
	 * valueChanged checks list with instanceof before using any of them.
	 */
	public SharedListSelectionHandler(Object list) {
		this.list = list;
		if (list instanceof ListContacts) {
			this.listcontacts = (ListContacts) list;
		}
		if (list instanceof ListNumbers) {
			this.listnumbers = (ListNumbers) list;
		}
		if (list instanceof ListRep) {
			this.listreports = (ListRep) list;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
        //se appartiene alla lista dei contatti e se il contatto selezionato di google(con il click)
        if(!e.getValueIsAdjusting() && list instanceof ListContacts && listcontacts.getlist().getSelectedValue() != null && listcontacts.gettipo().equals("google")){
        	JFLog.log("prova "+ listcontacts.getlist().getSelectedIndex());
        	/*rendo visibile la finestra dei numeri e ne setto cosi la posizona subito sotto a quella della lista dei contatti*/
        	// solo se il popup si trova nella metà superiore dello schermo (cosi è più visibile)
        	if(listcontacts.getpopsearch().getY() < listcontacts.getpopsearch().getscrnSize().height/2){
        		// In the upper half of the screen the numbers frame goes directly under the
        		// contacts frame, at its Y plus its height.
        		listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(),listcontacts.getpopsearch().getframecontacts().getY()+listcontacts.getpopsearch().getframecontacts().getHeight());
        	// altrimenti la faccio comparire sopra (perche si riesca a vedere meglio la tendina quando è piena)
        	}else{
        		// The numbers frame sits above the contacts frame with its bottom edge touching
        		// it; for example contacts Y 500 and numbers height 200 place it at Y 300.
        		listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(),listcontacts.getpopsearch().getframecontacts().getY()-listcontacts.getpopsearch().getframenumbers().getHeight());
        	}

            listcontacts.getpopsearch().getframenumbers().setVisible(true);
            // For google contacts the selected row is mapped through getlistcontint to the index
            // passed on, while zimbra below passes the row index directly.
            listcontacts.getpopsearch().getlistnumbers().SetListNumbers(listcontacts.getcontactEntries(), (Integer) listcontacts.getlistcontint().get(listcontacts.getlist().getSelectedIndex())); //setto il model della lista numeri al click
        }
        //se appartiene alla lista  dei numeri e se il contatto non è nullo
        if(!e.getValueIsAdjusting() && list instanceof ListNumbers){
        	if((String) listnumbers.getlist().getSelectedValue() != null){
        		String numero = (String)listnumbers.getlist().getSelectedValue();
        		// The split takes a regex, so the pipe is escaped to match it literally. The text
        		// needs at least one "|" or ciccio[1] throws; for example "Tel | 123" gives "123".
        		String[] ciccio = numero.split("\\|");
        		String number = ciccio[1].trim();
        		//setto il numero selezionato nel text del popup naos
        		listnumbers.getpopsearch().jTextField1.setText(number);
        		//se la finestra di invio fax è apparsa ed anche il suo textfield è abilitato setto anche li lo stesso numero
        		if(listnumbers.getpopsearch().getfaxsend().isVisible() && listnumbers.getpopsearch().getfaxsend().jTextField1.isEnabled()){
        			listnumbers.getpopsearch().getfaxsend().jTextField1.setText(number);
        		}
        		//se il numero di selezionato è di tipo email dico al popup naos di attivare il bottto per l'invio email
        		if(numero.startsWith("Email")){
        				JFLog.log(numero);
        				// For Email the number written above is cleared again, so this must stay
        				// after that setText.
        				listnumbers.getpopsearch().jTextField1.setText("");
        				listnumbers.getemailItem().setEnabled(true);
        				listnumbers.getefaxItem().setEnabled(false);
        				listnumbers.geteTelItem().setEnabled(false);
        		//se il numero di selezionato è di tipo fax dico al popup naos di attivare il bottto per l'invio fax
        		}else if(numero.startsWith("FAX")){
        			listnumbers.getemailItem().setEnabled(false);
    				listnumbers.getefaxItem().setEnabled(true);
    				listnumbers.geteTelItem().setEnabled(false);
        		//altrimenti attivo il bottone per avviare la telefonata
        		}else{
        			listnumbers.getemailItem().setEnabled(false);
    				listnumbers.getefaxItem().setEnabled(false);
    				listnumbers.geteTelItem().setEnabled(true);
        		}
        	}
        }
        //se appartiene alla lista dei report stesso discorso di prima solo che in questo caso non devo preoccuparmi di settare il comportamento dei diversi bottoni visto che il numero di quel report FAX
        if(!e.getValueIsAdjusting() && list instanceof ListRep && listreports.getlist().getSelectedValue() != null){
    		// Only the first space-separated token is kept; for example "0123 sent" gives "0123".
    		String[] numero = listreports.getlist().getSelectedValue().toString().split(" ");
    		listreports.getpopsearch().jTextField1.setText(numero[0]);
    	}
        //se appartiene alla lista dei contatti e se il contatto selezionato è di zimbra(con il click)
        if(!e.getValueIsAdjusting() && list instanceof ListContacts && listcontacts.getlist().getSelectedValue() != null && listcontacts.gettipo().equals("zimbra")){
        	/*rendo visibile la finestra dei numeri e ne setto cosi la posizona subito sotto a quella della lista dei contatti*/
        	// solo se il popup si trova nella metà superiore dello schermo (cosi è più visibile)
        	if(listcontacts.getpopsearch().getY() < listcontacts.getpopsearch().getscrnSize().height/2){
        		listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(),listcontacts.getpopsearch().getframecontacts().getY()+listcontacts.getpopsearch().getframecontacts().getHeight());
        	// altrimenti la faccio comparire sopra (perche si riesca a vedere meglio la tendina quando è piena)
        	}else{
        		listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(),listcontacts.getpopsearch().getframecontacts().getY()-listcontacts.getpopsearch().getframenumbers().getHeight());
        	}

            listcontacts.getpopsearch().getframenumbers().setVisible(true);
            listcontacts.getpopsearch().getlistnumbers().SetListNumbersZ(listcontacts.getcontactZimbra(), listcontacts.getlist().getSelectedIndex()); //setto il model della lista numeri al click
            listcontacts.getpopsearch().jButton11.setVisible(true);
        }
    }
}
