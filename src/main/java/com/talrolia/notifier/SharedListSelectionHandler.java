package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import javaforce.JFLog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Generic Class used to control the list of contacts/numbers/reports
 * and to modify coherently the content of the search form.
 */
class SharedListSelectionHandler implements ListSelectionListener {

	/**
	 * Only the field that matches the runtime type of list is set, and the other two stay null.
	 * Settings also stays null if list is none of these types.
	 */
	private ListContacts listcontacts;
	private ListNumbers listnumbers;
	private ListRep listreports;
	/* Holds the list of contacts/numbers/reports */
	private Object list;
	private SettingBLF settings;

	public SharedListSelectionHandler(Object list) {
	    this.list = list;

        if (list instanceof ListContacts) {
            listcontacts = (ListContacts)list;
            settings = listcontacts.settings;
        }
	    if (list instanceof ListNumbers) {
            listnumbers = (ListNumbers)list;
            settings = listnumbers.settings;
	    }
	    if (list instanceof ListRep) {
            listreports = (ListRep)list;
            settings = listreports.settings;
	    }
	}

	// Control used for select items in the list and modify the content of the search form
	public void valueChanged(ListSelectionEvent e) {

        // If the list is google contacts and the contact selected isn't null
        if (! e.getValueIsAdjusting() && list instanceof ListContacts && listcontacts.getlist().getSelectedValue() != null && listcontacts.gettipo().equals("google")) {

            // In the upper half of the screen the numbers frame goes right below the contacts
            // frame. Otherwise its bottom edge meets the top of the contacts frame.
            JFLog.log("prova " + listcontacts.getlist().getSelectedIndex());

            // Adjust the position of the frame containing the multiple numbers (position calculated considering the current location of the icon that generates the popup)
            if (listcontacts.getpopsearch().getY() < listcontacts.getpopsearch().getscrnSize().height / 2)
                listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(), listcontacts.getpopsearch().getframecontacts().getY()+listcontacts.getpopsearch().getframecontacts().getHeight());
            else
                listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(), listcontacts.getpopsearch().getframecontacts().getY() -listcontacts.getpopsearch().getframenumbers().getHeight() );

            // The frame containing the multiple numbers is made visible
            listcontacts.getpopsearch().getframenumbers().setVisible(true);

        }


        // If the list is numbers and the number selected isn't null
		if (! e.getValueIsAdjusting() && list instanceof ListNumbers && (String)listnumbers.getlist().getSelectedValue()!=null) {
            // The number selected is saved in a variable
            String numero = (String)listnumbers.getlist().getSelectedValue();

            //Type of item and number are separated by "|"
			String[] ciccio = numero.split("\\|");
			// Entries are expected as "TYPE | number", so "FAX | 123" gives "123". An entry
			// without "|" throws ArrayIndexOutOfBoundsException.
			String number = ciccio[1].trim();

            // The number is set in the text field of the search form
			listnumbers.getpopsearch().jTextField1.setText(number);

            // If the fax is enabled it is set the number also in the fax send form
			if(settings.FAX==1 && listnumbers.getpopsearch().getfaxsend().isVisible() && listnumbers.getpopsearch().getfaxsend().jTextField1.isEnabled()) {
				// The fax form is filled only when fax is enabled and the form is shown with an
				// editable field.
				listnumbers.getpopsearch().getfaxsend().jTextField1.setText(number);
			}

			//Check the type of item is an email, a tel or an fax: set up the behaviour of the "Add to address book" buttons
			if (numero.startsWith("Email")) {
                // Modify the search form (delete written number, activate email button and deactivate fax and tel buttons)
				JFLog.log(numero);
                // This must come after the setText above, so an email address is never left in the
                // search field.
                listnumbers.getpopsearch().jTextField1.setText("");
                listnumbers.getemailItem().setEnabled(true);
                // Exactly one of the three add items ends up enabled for any selected entry.
                listnumbers.getefaxItem().setEnabled(false);
                listnumbers.geteTelItem().setEnabled(false);
			}
			else if (numero.startsWith("FAX")) {
                // Modify the search form (activate fax button and deactivate email and tel buttons)
                listnumbers.getemailItem().setEnabled(false);
                listnumbers.getefaxItem().setEnabled(true);
                listnumbers.geteTelItem().setEnabled(false);
			}
			else {
                // Modify the search form (activate tel button and deactivate email and fax buttons)
                listnumbers.getemailItem().setEnabled(false);
                listnumbers.getefaxItem().setEnabled(false);
                listnumbers.geteTelItem().setEnabled(true);
			}
		}

        // If the list is reports and the report selected isn't null
		if (! e.getValueIsAdjusting() && list instanceof ListRep && listreports.getlist().getSelectedValue() != null) {
            // The report selected is splitted in components separated by void space
			String[] numero = listreports.getlist().getSelectedValue().toString().split(" ");
            // The number is set in the text field of the search form
			listreports.getpopsearch().jTextField1.setText(numero[0]);

		}


        // If the list is zimbra contacts and the contact selected isn't null
        if (! e.getValueIsAdjusting() && list instanceof ListContacts && listcontacts.getlist().getSelectedValue() != null && listcontacts.gettipo().equals("zimbra")) {

            // This uses the same placement rule as the google branch.
            JFLog.log("sto in shared");
            // Adjust the position of the frame containing the multiple numbers (position calculated considering the current location of the icon that generates the popup)
            if (listcontacts.getpopsearch().getY() < listcontacts.getpopsearch().getscrnSize().height / 2)
                listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(), listcontacts.getpopsearch().getframecontacts().getY()+listcontacts.getpopsearch().getframecontacts().getHeight());
            else
                listcontacts.getpopsearch().getframenumbers().setLocation(listcontacts.getpopsearch().getX(), listcontacts.getpopsearch().getframecontacts().getY() -listcontacts.getpopsearch().getframenumbers().getHeight() );

            // The frame containing the multiple numbers is made visible
            listcontacts.getpopsearch().getframenumbers().setVisible(true);
            JFLog.log("sto in shared ind " + listcontacts.getlist().getSelectedIndex());
            // The index is reduced by the number of Zimbra contacts, so PEGASO and CRM entries are
            // expected after all Zimbra contacts in the list.
            if (listcontacts.getlist().getSelectedValue().toString().startsWith("PEGASO | ") || listcontacts.getlist().getSelectedValue().toString().startsWith("CRM | ")) {

                listcontacts.getpopsearch().getlistnumbers().SetListNumbersPeg(listcontacts.getPegasoRub(), listcontacts.getlist().getSelectedIndex() - listcontacts.getcontactZimbra().size());
            }
            else {

                // Set the numbers of the chosen contacts in the multiple numbers frame
            listcontacts.getpopsearch().getlistnumbers().SetListNumbersZ(listcontacts.getcontactZimbra(), listcontacts.getlist().getSelectedIndex());
            }

            // Only the zimbra branch shows this button.
            listcontacts.getpopsearch().jButton11.setVisible(true);

        }


	}

}
