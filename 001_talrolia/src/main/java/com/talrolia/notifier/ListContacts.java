/*
 * Swing panel listing contact search results from one of two sources: Google contact entries or
 * Zimbra contacts held as lists of strings. SetListContacts and SetListContactsZ each refill the
 * shared list model and set tipo, which tells modifyContact and outside callers which result list
 * the rows refer to. A right-click menu selects the row under the pointer and offers an edit
 * action; for Zimbra rows it copies the contact's "Label | value" strings into the address book
 * form reached through popsearch and shows it in update mode. setpopsearch must be called before
 * SetListContactsZ or modifyContact, because both dereference popsearch.
 */
package com.talrolia.notifier;

import com.google.gdata.data.contacts.ContactEntry;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ListContacts extends JPanel {

    /**
     * Shows one display name per row; its contents live in model, which both fill methods clear
     * and rebuild.
     */
    private JList list;
    private final DefaultListModel model;
    /**
     * Google results from the last SetListContacts call; rows map to these only through
     * listcontint, since some entries are skipped.
     */
    private List<ContactEntry> contactEntries;
    /**
     * Zimbra results: one inner list per contact, where element 0 is the shown name, element 1 is
     * used as the contact id and element 2 as the folder id; the other elements are "Label |
     * value" strings read by modifyContact.
     */
    private ArrayList<List<String>> contactZimbra;
    private PopSearch popsearch;
    /**
     * Maps a list row to its index in contactEntries in Google mode; e.g. with four entries where
     * entry 1 has no phone number, rows 0, 1, 2 map to 0, 2, 3.
     */
    private List<Integer> listcontint = new ArrayList<>();
    /**
     * Either "google" or "zimbra" after a fill method has run, and null before that; modifyContact
     * acts only in "zimbra" mode.
     */
    private String tipo;

    public ListContacts(final SettingBLF settings) {
        setLayout(new BorderLayout());
        model = new DefaultListModel();
        list = new JList(model);
        list.setBackground(settings.theme_color);
        list.setFont(new Font(list.getFont().getName(), Font.PLAIN, 12));
        list.setForeground(Color.white);
        JScrollPane pane = new JScrollPane(list);
        add(pane, BorderLayout.CENTER);

        // show is overridden so the row under the click is selected before the menu opens, letting
        // modifyContact act on the right-clicked row rather than on a previous selection;
        // locationToIndex returns -1 when no row can be found, e.g. on an empty list, and then the
        // selection is left unchanged.
        JPopupMenu jPopupMenu = new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                int row = list.locationToIndex(new Point(x, y));
                if (row != -1){
                    list.setSelectedIndex(row);
                }
                super.show(invoker, x, y);
            }
        };
        list.setComponentPopupMenu(jPopupMenu);
        
        JMenuItem modcontact = new JMenuItem("Dettagli - Modifica del Contatto");
        modcontact.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {     
                    modifyContact();
                }
        });
        
        jPopupMenu.add(modcontact);
    }
    
    
    /**
     * Copies the selected Zimbra contact into the rubrica form, sends each element to a form field
     * by its label prefix, then switches the form to update mode and places it next to popsearch.
     */
    public void modifyContact() {
            int sel = list.getSelectedIndex();
            // Google rows do not index contactZimbra, and an empty Zimbra result shows only the
            // placeholder row, so sel >= size returns before any form is touched.
            if (!"zimbra".equals(tipo) || contactZimbra == null || sel < 0 || sel >= contactZimbra.size())
                return;
            // The rubrica frame is prepared with setFrameRubrica before it is fetched and shown;
            // the fields filled below belong to it.
            popsearch.setFrameRubrica();    
            popsearch.getrubrica().setVisible(true);
            JFLog.log(Integer.toString(list.getSelectedIndex()));
            int index = list.getSelectedIndex();
                for(int j=0;j<contactZimbra.get(list.getSelectedIndex()).size();j++) {      //per ogni elemento del contatto
                    String elemento = contactZimbra.get(index).get(j); //contiene l'elemento-elemento 0 sempre il nome
                    JFLog.log("Stampo elemento " + elemento);
                    
                    // "Telefono Ufficio" and "Telefono Casa" also start with "Telefono", so the
                    // inner checks must test the longer prefixes first, or every office and home
                    // number would be labelled plain "Telefono". Splitting on "|" and trimming
                    // turns "Telefono Ufficio | 0212345" into "0212345".
                    if(elemento.startsWith("Telefono") || elemento.startsWith("Telefono Ufficio") || elemento.startsWith("Telefono Casa")) {
                        String telephone = elemento.split("\\|")[1].trim();
                        if(elemento.startsWith("Telefono Ufficio")) {
                                    // When the form still has exactly one phone row and its text
                                    // is the placeholder "Telefono", that row is filled in place;
                                    // otherwise addLineRub appends a new row. The same pattern
                                    // repeats for the other phone kinds below.
                                    if(popsearch.getrubrica().getlistOlisttel().size()==1) {
                                        List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                                        JTextField fieldtel = (JTextField) telfield.get(0);
                                        if(fieldtel.getText().equals("Telefono")) {
                                            JComboBox boxtel = (JComboBox) telfield.get(1);
                                            fieldtel.setText(telephone);
                                            boxtel.setSelectedItem("Telefono Ufficio");
                                        }
                                        else
                                            addLineRub(telephone,"Telefono Ufficio");
                                    }
                                    else 
                                        addLineRub(telephone,"Telefono Ufficio");
                        }
                        else 
                            if(elemento.startsWith("Telefono Casa")) {
                                if(popsearch.getrubrica().getlistOlisttel().size()==1) {
                                        List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                                        JTextField fieldtel = (JTextField) telfield.get(0);
                                        if(fieldtel.getText().equals("Telefono")) {
                                            JComboBox boxtel = (JComboBox) telfield.get(1);
                                            fieldtel.setText(telephone);
                                            boxtel.setSelectedItem("Telefono Casa");
                                        }
                                        else
                                            addLineRub(telephone,"Telefono Casa");
                                    }
                                    else 
                                        addLineRub(telephone,"Telefono Casa");
                            }
                            else 
                            if(elemento.startsWith("Telefono")) {
                                    if(popsearch.getrubrica().getlistOlisttel().size()==1) {
                                        List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                                        JTextField fieldtel = (JTextField) telfield.get(0);
                                        if(fieldtel.getText().equals("Telefono")) {
                                            JComboBox boxtel = (JComboBox) telfield.get(1);
                                            fieldtel.setText(telephone);
                                            boxtel.setSelectedItem("Telefono");
                                        }
                                        else
                                            addLineRub(telephone,"Telefono");
                                    }
                                    else 
                                        addLineRub(telephone,"Telefono");
                            }
                    }
                    // These fields split on " | " with the spaces, so the value must follow a
                    // space-bar-space separator and keeps any further text after it unchanged.
                    if(elemento.startsWith("Nome")) {
                        popsearch.getrubrica().jTextField1.setText(elemento.split(" \\| ")[1]);
                    }
                    if(elemento.startsWith("Cognome")) {
                          popsearch.getrubrica().jTextField2.setText(elemento.split(" \\| ")[1]); 
                    }
                    if(elemento.startsWith("Posizione")) {
                           popsearch.getrubrica().jTextField3.setText(elemento.split(" \\| ")[1]);
                    }
                    if(elemento.startsWith("Società")) {
                           popsearch.getrubrica().jTextField4.setText(elemento.split(" \\| ")[1]);
                    }
                    // Mobile numbers use the same fill-or-append rule and are also recorded in the
                    // rubrica's getmapcont map, keyed by number, with the kind "Cellulare".
                    if(elemento.startsWith("Cellulare")) {
                        String telephone = elemento.split("\\|")[1].trim();
                        if(popsearch.getrubrica().getlistOlisttel().size()==1) {
                                        List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                                        JTextField fieldtel = (JTextField) telfield.get(0);
                                        if(fieldtel.getText().equals("Telefono")) {
                                            JComboBox boxtel = (JComboBox) telfield.get(1);
                                            fieldtel.setText(telephone);
                                            boxtel.setSelectedItem("Cellulare");
                                }
                                else
                                    addLineRub(telephone,"Cellulare");
                            }
                            else 
                                addLineRub(telephone,"Cellulare");                  
                            popsearch.getrubrica().getmapcont().put(telephone,"Cellulare");
                    }
                    // Elements labelled "FAX" select the combo item "Fax" and are likewise
                    // recorded in getmapcont under "Fax".
                    if(elemento.startsWith("FAX")) {
                        String telephone = elemento.split("\\|")[1].trim();
                        if(popsearch.getrubrica().getlistOlisttel().size()==1) {
                                        List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                                        JTextField fieldtel = (JTextField) telfield.get(0);
                                        if(fieldtel.getText().equals("Telefono")) {
                                            JComboBox boxtel = (JComboBox) telfield.get(1);
                                            fieldtel.setText(telephone);
                                            boxtel.setSelectedItem("Fax");
                                }
                                else
                                    addLineRub(telephone,"Fax");
                            }
                            else 
                                addLineRub(telephone,"Fax");    
                            popsearch.getrubrica().getmapcont().put(telephone,"Fax");
                    }
                    // The single email row is reused only while it still shows the placeholder
                    // "Indirizzo email"; every other address gets a new row from addlinemail.
                    if(elemento.startsWith("Email")) {
                            String email = elemento.split("\\|")[1].trim();
                            JTextField mailfield;
                            JTextField mailfield2;
                            if(popsearch.getrubrica().getlistOlistmail().size()==1) {
                                List<Object> emailfield = popsearch.getrubrica().getlistOlistmail().get(0);
                                mailfield = (JTextField) emailfield.get(0);
                                if(mailfield.getText().equals("Indirizzo email"))
                                    mailfield.setText(email);
                                else { 
                                    mailfield2 = popsearch.getrubrica().addlinemail();
                                    mailfield2.setText(email);
                                }
                            }
                            else { 
                                mailfield2 = popsearch.getrubrica().addlinemail();
                                mailfield2.setText(email);
                            }
                    }
                    
                    // Only the text between the first and second bar is kept, so "Note | a | b"
                    // sets the note area to "a".
                    if(elemento.startsWith("Note")) {
                        String note = elemento.split("\\|")[1].trim();
                        popsearch.getrubrica().jTextArea1.setText(note);
                    }
                    
                    // Codes "1" to "7" select the matching display-name order in jComboBox1; any
                    // other value leaves the combo as it is.
                    if(elemento.startsWith("fileAs")) {
                       JFLog.log("Stampo file As " + elemento);
                       String fileas = elemento.split("\\|")[1].trim();
                        if(fileas.equals("1"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Cognome, Nome");
                        if(fileas.equals("2"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Nome, Cognome");
                        if(fileas.equals("3"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Società");
                        if(fileas.equals("4"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Cognome, Nome (Società)");
                        if(fileas.equals("5"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Nome, Cognome (Società)");
                        if(fileas.equals("6"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Società (Cognome, Nome)");
                        if(fileas.equals("7"))
                              popsearch.getrubrica().jComboBox1.setSelectedItem("Società (Nome, Cognome)");
                     }
                    
                    // "Altro" elements carry two values, e.g. "Altro|key|value" gives campo1 "key"
                    // and campo2 "value", untrimmed; the single existing row is reused only when
                    // both of its fields are empty.
                    if(elemento.startsWith("Altro")) {
                        String[] campi = elemento.split("\\|");
                        String campo1 = campi[1];
                        String campo2 = campi[2];
                        if(popsearch.getrubrica().getlistOlistother().size()==1) {
                                        List<Object> telfield = popsearch.getrubrica().getlistOlistother().get(0);
                                        JTextField fieldtel = (JTextField) telfield.get(0);
                                        JTextField fieldtel2 = (JTextField) telfield.get(1);
                                        if(fieldtel.getText().equals("") && fieldtel2.getText().equals("")) {
                                            fieldtel.setText(campo1);
                                            fieldtel2.setText(campo2);  
                                }
                                else
                                    addLineAltro(campo1,campo2);
                            }
                            else 
                                addLineAltro(campo1,campo2);
                    }
                    
                    // Work and home street share jTextField7, so when both are present the one
                    // that comes later in the contact list is what remains.
                    if(elemento.startsWith("workStreet") || elemento.startsWith("homeStreet")) {
                           popsearch.getrubrica().jTextField7.setText(elemento.split(" \\| ")[1]); 
                     }
                    if(elemento.startsWith("workStreet") || elemento.startsWith("homeStreet")) {
                           popsearch.getrubrica().jTextField7.setText(elemento.split(" \\| ")[1]); 
                    }

                    // Postal code, city, state and country follow the same rule: work and home
                    // variants write one shared field, and the later element wins.
                    if(elemento.startsWith("workPostalCode") || elemento.startsWith("homePostalCode")) {
                           popsearch.getrubrica().jTextField10.setText(elemento.split(" \\| ")[1]); 
                    }

                    if(elemento.startsWith("workCity") || elemento.startsWith("homeCity")) {
                           popsearch.getrubrica().jTextField8.setText(elemento.split(" \\| ")[1]); 
                    }
                   
                    if(elemento.startsWith("workState") || elemento.startsWith("homeState")) {
                           popsearch.getrubrica().jTextField9.setText(elemento.split(" \\| ")[1]); 
                    }

                    if(elemento.startsWith("workCountry") || elemento.startsWith("homeCountry")) {
                           popsearch.getrubrica().jTextField11.setText(elemento.split(" \\| ")[1]); 
                     }
                    
                    // The website goes to jTextField12 and "Descrizione" to the label jLabel8,
                    // both split on " | ".
                    if(elemento.startsWith("URL")) {
                            popsearch.getrubrica().jTextField12.setText(elemento.split(" \\| ")[1]); 
                     }
                    
                    if(elemento.startsWith("Descrizione"))
                            popsearch.getrubrica().jLabel8.setText(elemento.split(" \\| ")[1]);
                }
                // The contacts and numbers frames are hidden so only popsearch and the rubrica
                // form stay open.
                popsearch.getframecontacts().setVisible(false);
                popsearch.getframenumbers().setVisible(false);
                // The contact's folder id and id (elements 2 and 1) and the mode "aggiornamento"
                // are passed to the form, and jButton10 is shown for this mode.
                popsearch.getrubrica().setFolderidagg(contactZimbra.get(index).get(2));
                popsearch.getrubrica().setidcontact(contactZimbra.get(index).get(1));
                popsearch.getrubrica().setmodo("aggiornamento");
                popsearch.getrubrica().jButton10.setVisible(true);      
                // The folder id is turned into a folder name through getmapfolder; if this leaves
                // the combo with no selection, "Personale" is chosen instead.
                popsearch.getrubrica().jComboBox6.setSelectedItem(popsearch.getrubrica().getmapfolder().get(contactZimbra.get(index).get(2)));
                if(popsearch.getrubrica().jComboBox6.getSelectedItem()==null)
                    popsearch.getrubrica().jComboBox6.setSelectedItem("Personale");
                popsearch.jButton11.setVisible(true);
                popsearch.setVisible(true);      
                // When popsearch sits in the upper half of the screen the form is placed just
                // below it, otherwise just above it; e.g. with popsearch at y 200 and height 300
                // on a 1080-pixel-high screen, the form goes to y 500.
                if(popsearch.getY()<popsearch.getscrnSize().height/2)
                    popsearch.getrubrica().setLocation(popsearch.getX(), popsearch.getY()+popsearch.getHeight());
                else
                    popsearch.getrubrica().setLocation(popsearch.getX(), popsearch.getY()-popsearch.getrubrica().getHeight());
    }
    
    /**
     * Asks the rubrica for a new phone row, given as a list with the text field at index 0 and the
     * kind combo at index 1, and fills both; the parameter tipo hides the field of the same name.
     */
    public void addLineRub(String telephone, String tipo) {
            List<Object> telfield = popsearch.getrubrica().addlinetel();
            JTextField fieldtel = (JTextField) telfield.get(0);
            JComboBox boxtel = (JComboBox) telfield.get(1);
            fieldtel.setText(telephone);
            boxtel.setSelectedItem(tipo);
    }
    
    /**
     * Same as addLineRub for the "other" rows, whose new row holds two text fields, filled with
     * campo1 and campo2.
     */
    public void addLineAltro(String campo1, String campo2) {
            List<Object> telfield = popsearch.getrubrica().addlinealtro();
            JTextField fieldtel = (JTextField) telfield.get(0);
            JTextField fieldtel2 = (JTextField) telfield.get(1);
            fieldtel.setText(campo1);
            fieldtel2.setText(campo2);  
    }

    
    /**
     * Fills the list from Google entries, showing the full name of each entry that has both a name
     * and at least one phone number.
     */
    public void SetListContacts(List<ContactEntry> contactEntries) {
        tipo="google";
        //clear model otherwise item is appended to the list! 
        model.removeAllElements();
        this.contactEntries = contactEntries;
        // Row-to-entry indexes from an earlier search are dropped so they cannot point into the
        // new contactEntries.
        listcontint.clear();

        for (int i = 0; i < contactEntries.size(); i++) {
            JFLog.log("stampo grandezza " + contactEntries.size());
            // A phone list whose toString is "[]" is empty, so entries with no name or no number
            // are skipped and get no row.
            if (contactEntries.get(i).getName() != null && !contactEntries.get(i).getPhoneNumbers().toString().equals("[]")) {
                model.addElement(contactEntries.get(i).getName().getFullName().getValue());
                listcontint.add(i);
            }
        }
        // With no shown entries a single placeholder row is added, read from the "result"
        // preference with "No result found!" as default; listcontint stays empty, so that row maps
        // to no entry.
        if (listcontint.size() == 0) {
            model.addElement(setup.prefs.prefs.get("result", "No result found!"));            
        } else {
            //set selection listener
            if (list.getListSelectionListeners().length == 0) list.addListSelectionListener(new SharedListSelectionHandler(this));
        }

    }


    /**
     * Fills the list from Zimbra contacts by showing element 0 of each one and keeps the passed
     * list itself as contactZimbra for modifyContact.
     */
    public void SetListContactsZ(ArrayList<List<String>> contactEntries) {
        
        tipo="zimbra";
        this.contactZimbra=contactEntries;
        model.removeAllElements();
        if (contactEntries.size() == 0) {
                model.addElement(setup.prefs.prefs.get("result","No result found!"));  
        } 
        else { 
            for(int i = 0; i < contactEntries.size(); i++) {
                    model.addElement(contactEntries.get(i).get(0));
            }
            // The contacts frame from popsearch is shown only when there are results, so popsearch
            // must already be set; the selection listener is added only once so repeated searches
            // do not stack handlers.
            popsearch.getframecontacts().setVisible(true);
                //set selection listener
            if (list.getListSelectionListeners().length == 0) list.addListSelectionListener(new SharedListSelectionHandler(this));
        }
    }
    
     public JList getlist() {
             return this.list;
     }
    
     public List<ContactEntry> getcontactEntries() {
         return this.contactEntries;
     }
     
     public ArrayList<List<String>> getcontactZimbra() {
         return this.contactZimbra;
     }
    
     public PopSearch getpopsearch() {
         return popsearch;
     }
     
     public void setpopsearch(PopSearch popsearch) {
         this.popsearch = popsearch;
     }
      
     /**
      * Returns the field itself, so callers see the same list that the next SetListContacts clears
      * and refills.
      */
     public List<Integer> getlistcontint() {
         return this.listcontint;
     }
    
    /**
     * Tells callers whether rows refer to getcontactEntries through getlistcontint ("google") or
     * directly to getcontactZimbra ("zimbra").
     */
    public String gettipo() {
         return this.tipo;
     }
}
