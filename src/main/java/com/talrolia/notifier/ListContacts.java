/*
 * A Swing panel that shows contact search results as a scrollable list, and copies the selected
 * contact's fields into the address-book form that PopSearch exposes through getrubrica().
 * SetListContactsZ fills the list from entries that are lists of strings: index 0 is the display
 * text, index 1 the contact id, index 2 the folder id, and the other elements are "Label | value"
 * strings. SetListContactsPeg fills it from PegasoRub records instead. A right-click menu calls
 * modifyContact, which reads the entries stored by SetListContactsZ. setpopsearch has to be called
 * before any loader or modifyContact, because all of them dereference popsearch.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.PegasoRub;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class ListContacts extends javax.swing.JPanel {

    /**
     * Shares model with both loaders, so row i of the list is element i of the model.
     */
    private javax.swing.JList list;
    private final DefaultListModel model;
    /**
     * Row i of the list corresponds to element i here; modifyContact reads the contact id at index
     * 1 and the folder id at index 2 of the selected element.
     */
    private java.util.ArrayList<java.util.List<String>> contactZimbra;
    /**
     * Owner of the address-book form and of the contacts and numbers frames that this panel shows
     * and hides.
     */
    private PopSearch popsearch;
    /**
     * Only handed out through getlistcontint; nothing in this class adds to it.
     */
    private java.util.List<Integer> listcontint = new java.util.ArrayList<Integer>();
    /**
     * Set to "zimbra" by SetListContactsZ and otherwise left null; SetListContactsPeg does not
     * change it.
     */
    private String tipo;
    private java.util.List<PegasoRub> pegasorub;
    public SettingBLF settings;
    
    /**
     * Builds a list with the theme colour background and white 12-point text, in a scroll pane
     * that fills the panel, then attaches a popup menu with a single item.
     */
    public ListContacts(SettingBLF setting) {
        this.settings = setting;
        
        setLayout(new BorderLayout());

        model = new DefaultListModel();
        list = new javax.swing.JList(model);
        list.setBackground(setting.theme_color);
        list.setFont(new java.awt.Font(list.getFont().getName(), java.awt.Font.PLAIN, 12));
        list.setForeground(java.awt.Color.white);
        
        javax.swing.JScrollPane pane = new javax.swing.JScrollPane(list);
        add(pane, BorderLayout.CENTER);
        
        // selects the row under the cursor before showing the menu
        javax.swing.JPopupMenu jPopupMenu = new javax.swing.JPopupMenu() {

            @Override
            public void show(java.awt.Component invoker, int x, int y) {

                // locationToIndex returns the nearest row, and -1 only when the list is empty.
                // Selecting that row first makes modifyContact act on the row that was
                // right-clicked rather than on an earlier selection.
                int row = list.locationToIndex(new java.awt.Point(x, y));
                if (row != -1) {
                    list.setSelectedIndex(row);
                }
                super.show(invoker, x, y);
            }
        };
        // Swing opens this menu on the platform's popup trigger and passes the click point to the
        // overridden show.
        list.setComponentPopupMenu(jPopupMenu);
        
        javax.swing.JMenuItem modcontact = new javax.swing.JMenuItem("Dettagli - Modifica del Contatto");
        modcontact.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                modifyContact();
            }
        });
        jPopupMenu.add(modcontact);
        
    }
    
    /**
     * Returns without doing anything when no row is selected or the selected row has no matching
     * Zimbra entry. Otherwise it opens the form and walks every string of the selected entry,
     * dispatching on its prefix, then switches the form into update mode for that contact.
     */
    public void modifyContact(){
        int selected = list.getSelectedIndex();
        if (selected < 0 || selected >= contactZimbra.size()) {
            return;
        }
        popsearch.setFrameRubrica();
        popsearch.getrubrica().setVisible(true);
        JFLog.log(Integer.toString(list.getSelectedIndex()));
        // The selection is captured once here so that every later lookup uses the same entry.
        int index = list.getSelectedIndex();
        for (int j = 0; j < contactZimbra.get(list.getSelectedIndex()).size(); j++) {
            String elemento = contactZimbra.get(index).get(j);
            JFLog.log("Stampo elemento " + elemento);
            // The outer test matches any string that starts with "Telefono". The inner tests check
            // the longer prefixes first, because "Telefono Ufficio | 1" also starts with
            // "Telefono" and would otherwise be labelled as a plain phone.
            if (elemento.startsWith("Telefono") || (elemento.startsWith("Telefono Ufficio")) || elemento.startsWith("Telefono Casa")) {
                // Splits on the bare bar and trims, so "Telefono Casa | 0123" gives "0123". A
                // string without a bar would throw ArrayIndexOutOfBoundsException.
                String telephone = elemento.split("\\|")[1].trim();
                if (elemento.startsWith("Telefono Ufficio")) {
                    //controllo che sia l'unica riga e che sia vuota
                    if (popsearch.getrubrica().getlistOlisttel().size() == 1) {
                        java.util.List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                        final JTextField fieldtel = (JTextField) telfield.get(0);
                        if (fieldtel.getText().equals("Telefono")) {
                            JComboBox boxtel = ((JComboBox) (telfield.get(1)));
                            fieldtel.setText(telephone);
                            boxtel.setSelectedItem("Telefono Ufficio");
                        }
                        else {
                            addLineRub(telephone, "Telefono Ufficio");
                        }
                    }
                    else {
                        addLineRub(telephone, "Telefono Ufficio"); 
                    }
                } else {                    
                    if (elemento.startsWith("Telefono Casa")) {
                        //controllo che sia l'unica riga e che sia vuota
                        if (popsearch.getrubrica().getlistOlisttel().size() == 1) {
                            java.util.List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                            final JTextField fieldtel = (JTextField) telfield.get(0);
                            if (fieldtel.getText().equals("Telefono")) {
                                JComboBox boxtel = ((JComboBox) (telfield.get(1)));
                                fieldtel.setText(telephone);
                                boxtel.setSelectedItem("Telefono Casa");
                            }
                            else {
                                addLineRub(telephone, "Telefono Casa");
                            }
                        }
                        else {
                            addLineRub(telephone, "Telefono Casa");
                        }
                    } else {                        
                        if (elemento.startsWith("Telefono")) { //è telefono
                            //controllo che sia l'unica riga e che sia vuota
                            if (popsearch.getrubrica().getlistOlisttel().size() == 1) {
                                java.util.List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                                final JTextField fieldtel = (JTextField) telfield.get(0);
                                if (fieldtel.getText().equals("Telefono")) {
                                    JComboBox boxtel = ((JComboBox) (telfield.get(1)));
                                    fieldtel.setText(telephone);
                                    boxtel.setSelectedItem("Telefono");
                                }
                                else { //creo un nuovo campo
                                    addLineRub(telephone, "Telefono");
                                }
                            }
                            else {
                                addLineRub(telephone, "Telefono");
                            }
                        }
                    }
                }
            }
                // Here the separator is " | " with surrounding spaces, and only the text between
                // the first and second separator is kept, so "Nome | Anna | x" sets "Anna".
                if (elemento.startsWith("Nome | ")) {
                    popsearch.getrubrica().jTextField1.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("Cognome | ")) {
                    popsearch.getrubrica().jTextField2.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("Posizione")) {
                    popsearch.getrubrica().jTextField3.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("Società")) {
                    popsearch.getrubrica().jTextField4.setText(elemento.split(" \\| ")[1]);
                }
                // Uses the same blank-row reuse as the Telefono branches. The number is also
                // recorded in getmapcont with its type after the row is filled, which none of the
                // Telefono branches do.
                if (elemento.startsWith("Cellulare")) {

                    String telephone = elemento.split("\\|")[1].trim();
                    //controllo che sia l'unica riga e che sia vuota
                    if (popsearch.getrubrica().getlistOlisttel().size() == 1) {
                        java.util.List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                        final JTextField fieldtel = (JTextField) telfield.get(0);
                        if (fieldtel.getText().equals("Telefono")) { //è vuoto
                            JComboBox boxtel = ((JComboBox) (telfield.get(1)));
                            fieldtel.setText(telephone);
                            boxtel.setSelectedItem("Cellulare");
                        }
                        else { //creo un nuovo campo
                           addLineRub(telephone, "Cellulare");
                        }
                    }
                    else {
                        addLineRub(telephone, "Cellulare");
                    }
                    
                    popsearch.getrubrica().getmapcont().put(telephone, "Cellulare");

                }
                // The prefix tested is upper-case "FAX", while the combo item and map value are
                // "Fax".
                if (elemento.startsWith("FAX")) {

                    String telephone = elemento.split("\\|")[1].trim();
                    //controllo che sia l'unica riga e che sia vuota
                    if (popsearch.getrubrica().getlistOlisttel().size() == 1) {
                        java.util.List<Object> telfield = popsearch.getrubrica().getlistOlisttel().get(0);
                        final JTextField fieldtel = (JTextField) telfield.get(0);
                        if (fieldtel.getText().equals("Telefono")) { //è vuoto
                            JComboBox boxtel = ((JComboBox) (telfield.get(1)));
                            fieldtel.setText(telephone);
                            boxtel.setSelectedItem("Fax");
                        }
                        else { //creo un nuovo campo
                           addLineRub(telephone, "Fax");
                        }
                    }
                    else {
                        addLineRub(telephone, "Fax");
                    }
                    popsearch.getrubrica().getmapcont().put(telephone, "Fax");

                }
                // The blank email row is recognised by its placeholder "Indirizzo email".
                // addlinemail returns the text field of the appended row.
                if (elemento.startsWith("Email")) {
                    String email = elemento.split("\\|")[1].trim();
                    
                    if (popsearch.getrubrica().getlistOlistmail().size() == 1) {
                        java.util.List<Object> emailfield = popsearch.getrubrica().getlistOlistmail().get(0);
                        final JTextField mailfield = (JTextField) emailfield.get(0);
                        if (mailfield.getText().equals("Indirizzo email")) {
                            mailfield.setText(email);
                        }
                        else {
                            JTextField mailfield2 = popsearch.getrubrica().addlinemail();
                            mailfield2.setText(email);
                        }
                    }
                    else {
                        JTextField mailfield2 = popsearch.getrubrica().addlinemail();
                        mailfield2.setText(email);
                    }
                }
                // Only the piece between the first and second bar is kept, trimmed, so a note that
                // itself contains a bar is cut short.
                if (elemento.startsWith("Note")) {
                    String note = elemento.split("\\|")[1].trim();
                    popsearch.getrubrica().jTextArea1.setText(note);
                }
                // Codes 1 to 7 each select one name ordering in jComboBox1; any other code leaves
                // the combo as it was. Each comparison is independent, so at most one of them
                // matches.
                if (elemento.startsWith("fileAs")) {
                    JFLog.log("Stampo file As " + elemento);
                    String fileas = elemento.split("\\|")[1].trim();
                    if (fileas.equals("1")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Cognome, Nome");
                    }
                    if (fileas.equals("2")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Nome, Cognome");
                    }
                    if (fileas.equals("3")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Società");
                    }
                    if (fileas.equals("4")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Cognome, Nome (Società)");
                    }
                    if (fileas.equals("5")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Nome, Cognome (Società)");
                    }
                    if (fileas.equals("6")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Società (Cognome, Nome)");
                    }
                    if (fileas.equals("7")) {
                        popsearch.getrubrica().jComboBox1.setSelectedItem("Società (Nome, Cognome)");
                    }
                }
                // Needs at least two bars: "Altro | a | b" gives campo1 " a " and campo2 " b ",
                // untrimmed. A string with one bar throws ArrayIndexOutOfBoundsException.
                if (elemento.startsWith("Altro")) {
                    String [] campi=elemento.split("\\|");
                    String campo1 = campi[1];
                    String campo2 = campi[2];
                    //controllo che sia l'unica riga e che sia vuota
                    if (popsearch.getrubrica().getlistOlistother().size() == 1) {
                        java.util.List<Object> telfield = popsearch.getrubrica().getlistOlistother().get(0);
                        final JTextField fieldtel = (JTextField) telfield.get(0);
                        final JTextField fieldtel2 = (JTextField) telfield.get(1);
                        if (fieldtel.getText().equals("") && fieldtel2.getText().equals("")) { //sono vuoti
                            fieldtel.setText(campo1);
                            fieldtel2.setText(campo2);
                        }
                        else { //creo una nuova riga
                           addLineAltro(campo1, campo2);
                        }
                    }
                    else {
                        addLineAltro(campo1, campo2);
                    }
                }
                // Work and home values feed the same field, so whichever comes later in the entry
                // is what remains shown.
                if (elemento.startsWith("workStreet") || elemento.startsWith("homeStreet")) {
                    popsearch.getrubrica().jTextField7.setText(elemento.split(" \\| ")[1]);
                }
                
                if (elemento.startsWith("workStreet") || elemento.startsWith("homeStreet")) {
                    popsearch.getrubrica().jTextField7.setText(elemento.split(" \\| ")[1]);
                }
                // The postal code, city, state and country follow the same work/home sharing, each
                // with its own field.
                if (elemento.startsWith("workPostalCode") || elemento.startsWith("homePostalCode")) {
                    popsearch.getrubrica().jTextField10.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("workCity") || elemento.startsWith("homeCity")) {
                    popsearch.getrubrica().jTextField8.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("workState") || elemento.startsWith("homeState")) {
                     popsearch.getrubrica().jTextField9.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("workCountry") || elemento.startsWith("homeCountry")) {
                    popsearch.getrubrica().jTextField11.setText(elemento.split(" \\| ")[1]);
                }
                if (elemento.startsWith("URL")) {
                    popsearch.getrubrica().jTextField12.setText(elemento.split(" \\| ")[1]);
                }
                // The description goes into a label rather than an editable field.
                if (elemento.startsWith("Descrizione")) {
                    popsearch.getrubrica().jLabel8.setText(elemento.split(" \\| ")[1]);
                }
                
            
        }
            
        // Hides the search frames before the form takes over. It then stores the folder id and
        // contact id and sets the mode to "aggiornamento", so the form acts on this existing
        // contact.
        popsearch.getframecontacts().setVisible(false);
        popsearch.getframenumbers().setVisible(false);
        popsearch.getrubrica().setFolderidagg(contactZimbra.get(index).get(2));
        popsearch.getrubrica().setidcontact(contactZimbra.get(index).get(1));
        popsearch.getrubrica().setmodo("aggiornamento");
        popsearch.getrubrica().jButton10.setVisible(true);
        // Looks up the folder name for the entry's folder id through getmapfolder. If the combo
        // then shows nothing selected, it falls back to "Personale".
        popsearch.getrubrica().jComboBox6.setSelectedItem(popsearch.getrubrica().getmapfolder().get(contactZimbra.get(index).get(2)));
        if (popsearch.getrubrica().jComboBox6.getSelectedItem() == null) {
            popsearch.getrubrica().jComboBox6.setSelectedItem("Personale");
        }
        popsearch.jButton11.setVisible(true);
        popsearch.setVisible(true);
        // Places the form just below popsearch when popsearch's top edge is in the upper half of
        // the screen, and just above it otherwise. For example, with a screen height of 1080 and
        // popsearch at y=300 with height 200, the form goes to y=500.
        if (popsearch.getY() < (popsearch.getscrnSize().height / 2)) {
            popsearch.getrubrica().setLocation(popsearch.getX(), popsearch.getY() + popsearch.getHeight());
        } else {
            popsearch.getrubrica().setLocation(popsearch.getX(), popsearch.getY() - popsearch.getrubrica().getHeight());
        }
        
        
        
    }

    /**
     * addlinetel returns a list whose element 0 is the number field and element 1 the type combo;
     * both are filled for the new row.
     */
    public void addLineRub(String telephone, String tipo){
         final java.util.List<Object> telfield = popsearch.getrubrica().addlinetel();
         final JTextField fieldtel = (JTextField) telfield.get(0);
         final JComboBox boxtel = ((JComboBox) (telfield.get(1)));
         fieldtel.setText(telephone);
         boxtel.setSelectedItem(tipo);
    }
    
    /**
     * addlinealtro returns a list holding the row's two text fields, in the same order as campo1
     * and campo2.
     */
    public void addLineAltro(String campo1, String campo2){
         final java.util.List<Object> telfield = popsearch.getrubrica().addlinealtro();
         final JTextField fieldtel = (JTextField) telfield.get(0);
         final JTextField fieldtel2 = (JTextField) telfield.get(1);
         fieldtel.setText(campo1);
         fieldtel2.setText(campo2);

    }
    
    
    /**
     * Replaces the shown rows with the display text of each entry and keeps a reference to the
     * list itself for modifyContact. On empty input the list is left cleared and the frame is not
     * shown. The listener count check keeps repeated calls from stacking selection handlers.
     */
    public void SetListContactsZ(java.util.ArrayList<java.util.List<String>> contactEntries) {


        tipo = "zimbra";

        this.contactZimbra = contactEntries;

        model.removeAllElements();
        
        if (contactEntries.size() != 0){
            for (int i = 0; i < contactEntries.size(); i++) {
                JFLog.log("sto per mettere " + contactEntries.get(i).get(0));
                model.addElement(contactEntries.get(i).get(0));
            }
            popsearch.getframecontacts().setVisible(true);
            if (list.getListSelectionListeners().length == 0) list.addListSelectionListener(new SharedListSelectionHandler(this));
        }
        
    }
    
    /**
     * Appends rows without clearing the model first. Empty input adds one message read from the
     * preferences key "result", defaulting to "No result found!". Null names become empty strings:
     * crm "PEGASO", Nome "Mario", Cognome null and Societa "ACME" give "PEGASO | Mario  ACME",
     * with two spaces.
     */
    public void SetListContactsPeg(java.util.List<PegasoRub> contactEntries, String crm) {
        this.pegasorub = contactEntries;
        if (contactEntries.size() == 0) {            
            model.addElement(setup.prefs.prefs.get("result", "No result found!"));
        }
        else {
            for (int i = 0; i < contactEntries.size(); i++) {
                String Nome = contactEntries.get(i).getNome();
                String Cognome = contactEntries.get(i).getCognome();
                String Societa = contactEntries.get(i).getSocieta();
                if (Nome == null) Nome = "";
                if (Cognome == null) Cognome = "";
                if (Societa == null) Societa = "";
                model.addElement(crm + " | " + Nome + " " + Cognome + " " + Societa);
                // Sleeps 10 ms per entry on the calling thread; an interruption is logged at
                // SEVERE and the loop carries on.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ListContacts.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            popsearch.getframecontacts().setVisible(true);
            if (list.getListSelectionListeners().length == 0) { list.addListSelectionListener(new SharedListSelectionHandler(this));}
        }
        
    }

    /**
     * Label-based cell renderer. setOpaque(true) is needed because a JLabel paints no background
     * otherwise. isSelected and cellHasFocus are ignored, so selected rows look the same as the
     * others.
     */
    public class MyListCellThing extends JLabel implements ListCellRenderer {
        SettingBLF settings;
        public MyListCellThing(final SettingBLF setting) {
            setOpaque(true);
            this.settings = setting;
        }
        /*
         * Shows the entry text on the theme colour; entries starting
         * with "PEGASO" get a red background.
         */
        @Override
        public java.awt.Component getListCellRendererComponent(
                                           final JList list,
                                           final Object value,
                                           final int index,
                                           final boolean isSelected,
                                           final boolean cellHasFocus) {

            // value must be non-null, since toString is called on it twice.
            setText(value.toString());
            setBackground(settings.theme_color);
            // A new font is built on every call, taking its name from the list's current font.
            setFont(new java.awt.Font(list.getFont().getName(), java.awt.Font.PLAIN,12));
            setForeground(java.awt.Color.white);
            if(value.toString().startsWith("PEGASO")) setBackground(java.awt.Color.RED);
            
            return this;
        }
    }

    public javax.swing.JList getlist() {
        return list;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by modifyContact.
     */
    public ArrayList<List<String>> getcontactZimbra() {
        return contactZimbra;
    }

    public PopSearch getpopsearch() {
        return popsearch;
    }

    /**
     * Must be set before the loaders or modifyContact run, because they dereference it.
     */
    public void setpopsearch(final PopSearch popsearch) {
        this.popsearch = popsearch;
    }

    public List<Integer> getlistcontint() {
        return listcontint;
    }

    /**
     * Stays null until SetListContactsZ has run.
     */
    public String gettipo(){
        return tipo;
    }
    
    /**
     * Replaces the stored records without touching the rows already shown in the list.
     */
    public void setPegasoRub(java.util.List<PegasoRub> pegasorub){
        this.pegasorub = pegasorub;
    }
    
    public java.util.List<PegasoRub> getPegasoRub(){
        return pegasorub;
    }
    
}
