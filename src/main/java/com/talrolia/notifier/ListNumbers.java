/*
 * Shows one contact's details as "Label | value" rows in a scrollable list and acts on the chosen
 * row. SetListNumbersPeg fills the rows from a PegasoRub record. SetListNumbersZ fills them from
 * one contact's list of strings, folds the address parts into a single Indirizzo row and reorders
 * everything with orderList. A double click, or the Componi Numero item, opens a mail compose page
 * for Email rows and starts a SIP dial thread for any other row; the other popup items open a
 * compose page or a new fax. Each fill call clears the shared model first, so only the latest
 * contact is shown.
 */
package com.talrolia.notifier;

import com.hermes.soap.CheckZimbra;
import com.talrolia.moduli.PegasoRub;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.DialThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javaforce.JFLog;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

@SuppressWarnings({"serial"})
public class ListNumbers extends JPanel{
    // Shows the shared model; every action reads its selected value and splits it on the bar.
    private JList list;
    // Set to "zimbra" by SetListNumbersZ; the Pegaso path leaves it unchanged.
    private String tipo;
    private final DefaultListModel model;
    // The list passed to SetListNumbersZ, kept after the call; each inner list holds one contact's
    // fields.
    private ArrayList<List<String>> contactZimbra;
    private List<PegasoRub> pegasorub;
    private int index;
    // Owner window; source of the settings, the fax sender window, the numbers frame and the dial
    // target.
    private final PopSearch popsearch;
    private final JPopupMenu popupMenu;
        
    // The three popup items start disabled in the constructor and are exposed through getters.
    private final JMenuItem emailItem;
    private final JMenuItem TelItem;
    private final JMenuItem faxItem;    
    // Taken from the owner's tray object at construction; supplies the theme colour, the mail
    // server account and the FAX flag.
    public SettingBLF  settings;        
    
    public ListNumbers(PopSearch popsearch){
        this.popsearch = popsearch;
        this.settings = popsearch.gettrayp().settings;
        setLayout(new BorderLayout());
        model = new DefaultListModel();
        list = new JList(model);
        
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Two clicks act on the selected row through dialnumb; a single click only changes
                // the selection.
                if (evt.getClickCount() == 2){
                    dialnumb();
                }
                
            }
            
        });
        // Background is a lighter shade of the theme colour with white text, keeping the current
        // font family at 12 points.
        list.setBackground(settings.theme_color.brighter());
        list.setFont(new java.awt.Font(list.getFont().getName(), Font.PLAIN,12));
        list.setForeground (Color.white);
        JFLog.log("stampo font " + list.getFont().getFontName());
        popupMenu = new JPopupMenu();
        
        emailItem = new JMenuItem("Componi Email");
        emailItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
		// Rows have the form "Label | value", so index 1 after splitting on the bar is the
		// address, and trim removes the spaces around the bar.
		String numero = (String)list.getSelectedValue();
                String[] ciccio = numero.split("\\|");
                openCompose(ciccio[1].trim(),"email");
                
            }
        });
        
        faxItem = new JMenuItem("Componi Fax");
        faxItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
		// Same row split as the email item; the trimmed value becomes the fax number.
		String numero = (String)list.getSelectedValue();
                String[] ciccio = numero.split("\\|");
                componiFax(ciccio[1].trim(),"fax");
                
            }
        });
        
        TelItem = new JMenuItem("Componi Numero");
        TelItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
		// Delegates to dialnumb, which reads the selection again and chooses between mail and
		// dialing.
		String numero = (String)list.getSelectedValue();
                numero.split("\\|");                
                dialnumb();
                
            }
        });
        
        emailItem.setEnabled(false);
        faxItem.setEnabled(false);
        TelItem.setEnabled(false);
        
        popupMenu.add(emailItem);
        popupMenu.add(faxItem);
        popupMenu.add(TelItem);
        
        list.setComponentPopupMenu(popupMenu);
        
        JScrollPane pane = new JScrollPane(list);
        add(pane,BorderLayout.CENTER);
        
        
    }
    /**
     * @param fax
     * @param tipo 
     */
    private void componiFax(String fax,String tipo){
        //recupero il numero di fax        
        if (tipo.equals("fax")){            
            // Only the "fax" kind does anything: a new fax window is created and made the current
            // one, its number field gets the value, and the numbers frame is hidden.
            popsearch.nuovoFax();
            popsearch.setNewFax(popsearch.getfaxsend());            
            popsearch.getfaxsend().jTextField1.setText(fax);
            //nascondo questa finestra
            popsearch.getframenumbers().setVisible(false);
            
        }     
    }
    
    
    
    /**
     * recupera il numero da chiamare
     */
    private void dialnumb(){
        String numero = (String)list.getSelectedValue();
        String[] ciccio = numero.split("\\|");
        if (ciccio[0].startsWith("Email")){
            openCompose(ciccio[1].trim(), "email");
        } else {
            // Dialing runs on its own thread, so the click handler returns at once.
            new Thread(new DialThread(ciccio[1],popsearch.gettrayp().getMaNaos(),"SIP")).start(); 
        }
    }
    
    /**
     * 
     * @param email
     * @param tipo 
     */
    
    private void openCompose(String email, String tipo){
        // Other kinds are ignored. The preauth URL carries a token from CheckZimbra; the compose
        // target is written with %26, so the to parameter stays inside redirectURL instead of
        // becoming a separate parameter of the preauth request.
        if (tipo.equals("email")){
            try {
                CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,settings.zimbrapassword,settings.ipzimbra,settings.portazimbra);
                String url = settings.checkhttp+"://" + settings.ipzimbra + "/service/preauth?" + "authtoken=" + checkzimbra.getCheck() + "&redirectURL=/?view=compose%26to=" + email;
                Desktop.getDesktop().browse(URI.create(url));
            } catch (IOException ex) {
                // A failed browser launch is only logged, and the list stays as it is.
                JFLog.log(ex.getMessage());
            }
        }
    }
    /**
     * @param pegasorub
     * @param index 
     */
    public void SetListNumbersPeg(List<PegasoRub> pegasorub,int index){        
        // Clears previous rows; the record is taken at index, so an index outside the list throws
        // before anything is added.
        model.removeAllElements();
        
        PegasoRub pegrub = pegasorub.get(index);
        String Nome = pegrub.getNome();
        String Cognome = pegrub.getCognome();
        String Posizione = pegrub.getPosizione();
        String Azienda = pegrub.getSocieta();
        String Indirizzo = pegrub.getIndirizzo();
        
        // Missing text fields become empty strings, so the fixed rows never show "null".
        if (Nome==null) Nome = "";
        if (Cognome==null) Cognome = "";
        if (Posizione==null) Posizione = "";
        if (Azienda==null) Azienda = "";
        if (Indirizzo==null) Indirizzo = "";
                
        
//      la descrizione del contatto a cui sono stati associati i numeri di telefono    
        model.addElement("Descrizione" +" | "+ Nome + " " + Cognome);
        model.addElement("Posizione" +" | "+ Posizione);
        model.addElement("Azienda" +" | "+ Azienda);
        model.addElement("Indirizzo" +" | "+ Indirizzo);
        
        
        // One row per email, then per phone, mobile and fax, each in the record's own list order;
        // this path does not call orderList, so the four fixed rows stay first.
        for (int k=0;k<pegrub.getEmail().size();k++){
            String email =(String)pegrub.getEmail().get(k);
            model.addElement("Email" +" | "+ email);
            
        }
        
       for (int k=0;k<pegrub.getTelefono().size();k++){
            String telefono =(String)pegrub.getTelefono().get(k);
            model.addElement("Telefono" +" | "+ telefono);
            
        } 
       
       for (int k=0;k<pegrub.getCellulare().size();k++){
            String cellulare =(String)pegrub.getCellulare().get(k);
            model.addElement("Cellulare" +" | "+ cellulare);
            
        } 
       
       for (int k=0;k<pegrub.getFax().size();k++){
            String fax =(String)pegrub.getFax().get(k);
            model.addElement("FAX" +" | "+ fax);
            
        } 
        
        list.addListSelectionListener(new SharedListSelectionHandler(this));
        
        
     
   
    }
    
    /**
     * @param contactEntries
     * @param index 
     */
    public void SetListNumbersZ(ArrayList <List<String>> contactEntries,int index){
        // Marks the current source and keeps the full contact list.
        tipo="zimbra";
        contactZimbra=contactEntries;
        model.removeAllElements();
        
        //setto se possibile il nome del contatto a cui si sta inviando il fax
        if(settings.FAX==1 && popsearch.getfaxsend().jTextField1.isEnabled()){
            // When fax is enabled in the settings and the fax number field is editable, the
            // contact's first field is shown in the fax window label.
            popsearch.getfaxsend().jLabel8.setText(contactEntries.get(index).get(0));
        }
        HashMap<String,String> indirizzohash = new HashMap<String,String>();
        HashMap<String, String> mapind = new HashMap<String, String>(indirizzohash);
        // Fields start at position 3, so a contact's first three entries never become rows.
        // Address parts and name or position fields are kept out of the rows; every other field is
        // added as it is.
        for (int j=3;j<contactZimbra.get(index).size();j++){
            String elemento = contactEntries.get(index).get(j);
            JFLog.log("elemento " + contactEntries.get(index).get(j));
            if (!elemento.startsWith("workStreet") && !elemento.startsWith("homeStreet") 
                    && !elemento.startsWith("workPostalCode") && !elemento.startsWith("homePostalCode")
                    && !elemento.startsWith("workCity") && !elemento.startsWith("homeCity")
                    && !elemento.startsWith("workState") && !elemento.startsWith("homeState")
                    && !elemento.startsWith("URL") && !elemento.startsWith("Nome") 
                    && !elemento.startsWith("workCountry") && !elemento.startsWith("homeCountry")
                    && !elemento.startsWith("Cognome") && !elemento.startsWith("Posizione")
                    && !elemento.startsWith("Nome Completo")){
                model.addElement(elemento);
            }            
            // Work and home values share one key, so whichever comes later in the list wins.
            if (elemento.startsWith("workStreet") || elemento.startsWith("homeStreet")){
                mapind.put("Via", elemento.split("\\|")[1]);
                
            }
            if (elemento.startsWith("workPostalCode") || elemento.startsWith("homePostalCode")){
                mapind.put("CAP", elemento.split("\\|")[1]);
            }
            
            if (elemento.startsWith("workCity") || elemento.startsWith("homeCity")){
                mapind.put("Città", elemento.split("\\|")[1]);
            }
            
            if (elemento.startsWith("workState") || elemento.startsWith("homeState")){                
                mapind.put("Provincia", elemento.split("\\|")[1]);                
            }
            
            if (elemento.startsWith("workCountry") || elemento.startsWith("homeCountry")){
                mapind.put("Stato", elemento.split("\\|")[1]);
            }
            
            
        }
        // Example: fields "workPostalCode|20100" and "workCity|Milano" fill only CAP and Città;
        // the other parts become empty, giving "Indirizzo | Via  20100 Milano () - ".
        if (mapind.size()>0){
            //gestione degli elementi HashMap non settati
            if (mapind.get("Via")==null) mapind.put("Via", "");
            if (mapind.get("CAP")==null) mapind.put("CAP", "");
            if (mapind.get("Città")==null) mapind.put("Città", "");
            if (mapind.get("Provincia")==null) mapind.put("Provincia", "");
            if (mapind.get("Stato")==null) mapind.put("Stato", "");            
            model.addElement("Indirizzo" +" | " + "Via " + mapind.get("Via") +" "+ mapind.get("CAP").trim() +" "+ mapind.get("Città") + " (" + mapind.get("Provincia").trim() + ") - " + mapind.get("Stato"));
        }
        //Ordino la lista da visualizzare
        orderList();
        list.addListSelectionListener(new SharedListSelectionHandler(this));
        
        
     
   
    }
    /**
     * metodo di ordinamento della lista
     */
    public void orderList(){
        // Buckets the rows by label prefix and rebuilds the model in a fixed order: description,
        // position, company (Società), email, phone, mobile, fax, address, other, notes and
        // fileAs. Rows keep their relative order within a bucket, and a row that matches none of
        // these prefixes is dropped.
        List<String> desc = new ArrayList<String>();
        List<String> pos = new ArrayList<String>();
        List<String> soc = new ArrayList<String>();
        List<String> email = new ArrayList<String>();
        List<String> tel = new ArrayList<String>();
        List<String> cell = new ArrayList<String>();
        List<String> fax = new ArrayList<String>();
        List<String> ind = new ArrayList<String>();
        List<String> altro = new ArrayList<String>();
        List<String> note = new ArrayList<String>();
        List<String> fileas = new ArrayList<String>();
                
        for (int i=0;i<model.getSize();i++){
            if (((String)model.getElementAt(i)).startsWith("Descrizione")) desc.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Posizione")) pos.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Società")) soc.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Email")) email.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Descrizione")) desc.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Telefono")) tel.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Cellulare")) cell.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("FAX")) fax.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Indirizzo")) ind.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Altro")) altro.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("Note")) note.add((String)model.getElementAt(i));
            if (((String)model.getElementAt(i)).startsWith("fileAs")) fileas.add((String)model.getElementAt(i));
                        
        }
        
        model.removeAllElements();
        // Only the first collected description row is kept.
        if (desc.size()>0) model.addElement(desc.get(0));
        if (pos.size()>0) addToList(pos);
        if (soc.size()>0) addToList(soc);
        if (email.size()>0) addToList(email);
        if (tel.size()>0) addToList(tel);
        if (cell.size()>0) addToList(cell);
        if (fax.size()>0) addToList(fax);
        if (ind.size()>0) addToList(ind);
        if (altro.size()>0) addToList(altro);
        if (note.size()>0) addToList(note);
        if (fileas.size()>0) addToList(fileas);
        
    }
     /**
     * aggiunge elementi alla lista
     * @param list di String
     */
    private void addToList(List<String> list){
        // Appends in list order after whatever the model already holds.
        for (int i=0;i<list.size();i++){
           
            model.addElement(list.get(i));
        }
        
    }
    
    public JList getlist(){
        return list;
    }
    
    public PopSearch getpopsearch(){
        return popsearch;
    }
    
    public JMenuItem getemailItem(){
        return emailItem;
    }
    
    public JMenuItem getefaxItem(){
        return faxItem;
    }
    
    public JMenuItem geteTelItem(){
        return TelItem;
    }
    
    // Only stores the list; SetListNumbersPeg works on the list passed to it.
    public void setPegasoRub(List<PegasoRub> pegasorub){
        this.pegasorub = pegasorub;
    }
    
    
}
