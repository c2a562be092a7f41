/*
 * Builds a window for entering the Zimbra server host, port, account, password and HTTP/HTTPS
 * choice, prefilled from the shared SettingBLF object. SAVE copies the fields into that object,
 * persists it, locks the fields and asks CheckZimbra to verify the credentials; on success it
 * opens ZimbraOk and reaches through TrayPop to refresh the address book and mail panels. EDIT
 * only unlocks the fields again, so the user must press SAVE to store and recheck any change.
 */
package com.talrolia.notifier;

import com.hermes.soap.CheckZimbra;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifierZimbraNaos.ZimbraOk;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class PrefAccountZimbra extends javax.swing.JFrame{

 
    //Declare component on GUI   
        private final  javax.swing.JLabel ipzimbra;
        private final javax.swing.JLabel portazimbra;
        private final javax.swing.JLabel zimbraacc;
        private final javax.swing.JLabel zimbrapass;
        private final javax.swing.JLabel portazimbraempty;
        private final javax.swing.JTextField ipzimbraf;
        /**
         * Not final because the constructor replaces this field after the protocol check below.
         */
        private  javax.swing.JTextField portazimbraf;
        private final javax.swing.JTextField zimbraaccount;
        private final javax.swing.JTextField zimbrapassword; 
        private final javax.swing.JCheckBox checkhttp; 
        private final javax.swing.JButton savepref;   
        private final javax.swing.JButton modpref;
    //declare setting variables
        private SettingBLF settings;
        /**
         * Used only after a successful credential check, to reach the other notifier components
         * that must be refreshed.
         */
        private TrayPop trayp;
    
    public PrefAccountZimbra(SettingBLF settings, TrayPop trayp) {

            //set for get settings in savings
                this.settings = settings;   
            //set tryp for confirm
                this.trayp = trayp;         
                // The title comes from the preferences store, with the given text used when no
                // "SettingsAccount" key exists.
                this.setTitle(setup.prefs.prefs.get("SettingsAccount","Impostazioni di accesso a ZIMBRA"));
                // Runs before the grid is installed: it sets the close behaviour, packs to the
                // GroupLayout size and centres the frame. The setLayout call below then replaces
                // that GroupLayout.
                initComponents();
                this.setIconImage(setup.beelog);
            //set background
            this.getContentPane().setBackground(settings.theme_color);
            // Six rows of two columns give twelve cells, one for each of the twelve add calls
            // below, filled left to right and row by row.
            GridLayout layout = new GridLayout(6,2);
            this.setLayout(layout);
 
  
            checkhttp = new javax.swing.JCheckBox("https:");
            checkhttp.setForeground(Color.WHITE);
            checkhttp.setBackground(settings.theme_color);

            ipzimbra = new javax.swing.JLabel("IP Zimbra:");
            ipzimbra.setForeground(Color.WHITE);
            portazimbra = new javax.swing.JLabel("Port:");
            portazimbra.setForeground(Color.WHITE);
            zimbraacc = new javax.swing.JLabel("Account:");
            zimbraacc.setForeground(Color.WHITE);   
            zimbrapass = new javax.swing.JLabel("Password:");
            zimbrapass.setForeground(Color.WHITE);
            // Blank filler that takes the cell beside the HTTPS checkbox, keeping SAVE and EDIT
            // together on the last row.
            portazimbraempty = new javax.swing.JLabel("");
            
            ipzimbraf = new javax.swing.JTextField(settings.namezimbra);
            // This field is replaced in the protocol branch below, so this first value is never
            // added to the frame.
            portazimbraf = new javax.swing.JTextField(settings.portazimbra);
            zimbraaccount = new javax.swing.JTextField(settings.zimbraaccount);
            // A JPasswordField held in a JTextField-typed field, so the save handler reads it with
            // getText.
            zimbrapassword = new javax.swing.JPasswordField(settings.zimbrapassword);

            //an empty port falls back to the protocol's default
            if(settings.checkhttp.equals("http")){
                this.checkhttp.setSelected(false);
                if("".equals(settings.portazimbra))
                    this.portazimbraf = new javax.swing.JTextField("80");
                else
                    this.portazimbraf = new javax.swing.JTextField(settings.portazimbra);
            }else{
                this.checkhttp.setSelected(true);
                    if("".equals(settings.portazimbra))
                        this.portazimbraf = new javax.swing.JTextField("443");
                    else
                        this.portazimbraf= new javax.swing.JTextField(settings.portazimbra);
                }

            savepref = new javax.swing.JButton("SAVE");

            // Exceptions from saving or checking are only logged at SEVERE and are not rethrown,
            // so such failures show no dialog to the user.
            savepref.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) { 
                        try {
                            JButtonActionPerformed(evt);
                        } catch (ParserConfigurationException ex) {
                            Logger.getLogger(PrefAccountZimbra.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (TransformerException ex) {
                            Logger.getLogger(PrefAccountZimbra.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (Exception ex) {
                            Logger.getLogger(PrefAccountZimbra.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                    }});


            modpref= new javax.swing.JButton("EDIT");
                modpref.addActionListener(new ActionListener(){
                    
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                           JButtonActionPerformedmod(evt);                                 
                    }

                });
            add(ipzimbra);
            add(ipzimbraf );
            add(portazimbra);
            add(portazimbraf);
            add(zimbraacc);
            add(zimbraaccount);
            add(zimbrapass);
            add(zimbrapassword);
            add(checkhttp );
            add(portazimbraempty);
            add(savepref);
            add(modpref); 
            this.setVisible(true);

    } 
        

    /**
     * Writes the form into settings and saves it, then verifies the result against the server.
     * Preferences are stored even when the check that follows fails.
     */
    private void JButtonActionPerformed(java.awt.event.ActionEvent evt) throws ParserConfigurationException, TransformerException, Exception{

            settings.zimbraaccount = zimbraaccount.getText();
            settings.zimbrapassword = zimbrapassword.getText();
            settings.ipzimbra = ipzimbraf.getText();
            // Sets namezimbra to the same address so that reopening this window prefills the host
            // just entered.
            settings.namezimbra = settings.ipzimbra;
            settings.portazimbra = portazimbraf.getText();
            String check = null;
            // An unchecked box means plain HTTP and a checked box means HTTPS, which is the
            // reverse mapping of the constructor.
            if(!checkhttp.isSelected())
                check="http";
            else
                check="https";
            
            settings.checkhttp = check;
            settings.SavePrefs();
            JFLog.log("stampo ip zimbra "+settings.ipzimbra);
           
            // The fields stay read-only until EDIT is pressed.
            this.zimbraaccount.setEditable(false);
            this.zimbrapassword.setEditable(false);
            this.ipzimbraf.setEditable(false);
            this.portazimbraf.setEditable(false);
          
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,settings.zimbrapassword,settings.ipzimbra,settings.portazimbra);
            try{
                // A "soap:Client" result is treated as a credentials error, and any other non-null
                // result as success. A null result makes equals throw, which the catch below
                // reports as a wrong server address.
                if(checkzimbra.getCheck().equals("soap:Client")){  
                    javax.swing.JOptionPane.showMessageDialog(null, "Attenzione! Controlla le credenziali di Zimbra","Errore di autenticazione",javax.swing.JOptionPane.WARNING_MESSAGE);
                }else{
                    JFLog.log("sono qui zimbra");
                    // ZimbraOk receives this frame.
                    new ZimbraOk(this);
                    // Each getter in these chains must return non-null. Otherwise the resulting
                    // NullPointerException is caught below and shown as a server address error.
                    trayp.getPopSearch().setInitRubrica();
                    trayp.getMaNaos().getTrClientin().getblfnaos().getblf().getblfmin().addNotaPanel();
                    trayp.getMaNaos().getTrClientin().getblfnaos().getblf().getblfmin().setCheckNewMail();
                }
            }catch(NullPointerException ex){
                javax.swing.JOptionPane.showMessageDialog(null, "Attenzione! Controlla che l'ip del Server Zimbra sia corretto.","Errore ip del server",javax.swing.JOptionPane.WARNING_MESSAGE);
            }
            
        
    }

    /**
     * Only unlocks the four fields; nothing is saved or checked until SAVE is pressed again.
     */
    private void JButtonActionPerformedmod(java.awt.event.ActionEvent evt){
            this.zimbraaccount.setEditable(true);
            this.zimbrapassword.setEditable(true);
            this.ipzimbraf.setEditable(true);
            this.portazimbraf.setEditable(true);

    }
    private void initComponents() {

        // Closing the window disposes only this frame and leaves the application running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 324, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 202, Short.MAX_VALUE)
        );

        // The frame is packed here to the preferred 324 by 202 gaps, before any field exists. No
        // later pack happens, so that remains the window size.
        pack();
        setLocationRelativeTo(null);
    }                       

        
}
