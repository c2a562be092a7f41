/*
 * Shows a window for the Zimbra server address, port, account, password and http/https choice, all
 * read from and written to the SettingBLF object passed in. The constructor colours the window
 * with the theme colour from those settings and fills a six-row grid. SAVE first checks the
 * address format. It then copies every field into the settings, persists them with SavePrefs,
 * locks the text fields and tests the login with CheckZimbra. The outcome is either a warning
 * dialog or a ZimbraOk window. EDIT unlocks the four text fields.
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

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class PrefAccountZimbra extends JFrame  {
    
    private final JLabel ipzimbra;
    private final JLabel portazimbra;
    private final JLabel zimbraacc;
    private final JLabel zimbrapass;
    private final JLabel portazimbraempty;
    private final JTextField ipzimbraf;
    private JTextField portazimbraf;
    private final JTextField zimbraaccount;
    private final JTextField zimbrapassword;
    private final JCheckBox checkhttp;
    private final JButton savepref;
    private final JButton modpref;
    private SettingBLF settings;
    
    public PrefAccountZimbra(SettingBLF settings) {
        
        this.settings = settings;
        setTitle(setup.prefs.prefs.get("SettingsAccount", "Impostazioni di accesso a ZIMBRA"));
        initComponents();
        setIconImage(setup.beelog);
		// The content pane and the checkbox share settings.theme_color as background, and every
		// label below is given white text to stand out on it.
		getContentPane().setBackground(settings.theme_color);
		// Six rows of two cells, filled in add order: IP, port, account and password rows, then
		// the https checkbox beside an empty label, then SAVE and EDIT.
		GridLayout layout = new GridLayout(6,2);
        setLayout(layout);

        checkhttp = new JCheckBox("https:");
		checkhttp.setForeground(Color.WHITE);
        checkhttp.setBackground(settings.theme_color);
        ipzimbra = new JLabel("IP Zimbra:");
        ipzimbra.setForeground(Color.WHITE);
        portazimbra = new JLabel("Port:");
        portazimbra.setForeground(Color.WHITE);
        zimbraacc = new JLabel("Account:");
       	zimbraacc.setForeground(Color.WHITE);
        zimbrapass = new JLabel("Password:");
        zimbrapass.setForeground(Color.WHITE);
        
        portazimbraempty = new JLabel("");
        
        ipzimbraf = new JTextField(settings.ipzimbra);
        portazimbraf = new JTextField(settings.portazimbra);
        zimbraaccount = new JTextField(settings.zimbraaccount);
  	    zimbrapassword = new JPasswordField(settings.zimbrapassword);
        
        // without a saved port, the protocol's default port is proposed
        if(settings.checkhttp.equals("http")){
            checkhttp.setSelected(false);
            if ("".equals(settings.portazimbra)) {
            portazimbraf = new JTextField("80");   
            }
            else{
            portazimbraf = new JTextField(settings.portazimbra);
            }            
        } else{
            checkhttp.setSelected(true);
            if ("".equals(settings.portazimbra)) {
            portazimbraf = new JTextField("443");   
            }
            else{
            portazimbraf = new JTextField(settings.portazimbra);
            }
            
        }
        
        savepref = new JButton("SAVE");
        savepref.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            // Every exception escaping the save handler, including the checked XML ones, is only
            // logged at SEVERE; no dialog is shown and the window stays open.
            try {
                JButtonActionPerformed(evt);
            } catch (ParserConfigurationException ex) {
                Logger.getLogger(PrefAccountZimbra.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TransformerException ex) {
                Logger.getLogger(PrefAccountZimbra.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Logger.getLogger(PrefAccountZimbra.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        });

        modpref = new JButton("EDIT");
        modpref.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            JButtonActionPerformedmod(evt);
        }
        });

        add(ipzimbra);
        add(ipzimbraf);
        add(portazimbra);
        add(portazimbraf);
        add(zimbraacc);
        add(zimbraaccount);
        add(zimbrapass);
        add(zimbrapassword);
        add(checkhttp);
        add(portazimbraempty);
        add(savepref);
        add(modpref);
        
        setVisible(true);
    }
    
    
    private void JButtonActionPerformed(ActionEvent evt) throws ParserConfigurationException, TransformerException, Exception {
       
        // Only text made of four dot-separated groups of one to three digits is accepted, so a
        // host name goes to the format warning below and nothing is copied or saved.
        if (ipzimbraf.getText().matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")){
            settings.zimbraaccount = zimbraaccount.getText();
            settings.zimbrapassword = zimbrapassword.getText();
            settings.ipzimbra = ipzimbraf.getText();
            settings.portazimbra = portazimbraf.getText();
            // An unticked box is stored as "http" and a ticked one as "https", the two cases the
            // constructor distinguishes when it reads the value back.
            String check = null;
            if (checkhttp.isSelected() == false){
              check = "http";   
            }
            else {
              check = "https";   
            }
            
            settings.checkhttp = check;
        
            // The settings are persisted before the login test, so values that then fail the check
            // remain saved.
            settings.SavePrefs();
            
            //Non è possibile modificare se lo zimbra funziona
            zimbraaccount.setEditable(false);
            zimbrapassword.setEditable(false);
            ipzimbraf.setEditable(false);
            portazimbraf.setEditable(false);
            
            // Built from the values just copied into settings, that is, the text exactly as typed.
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);  //check dell'account zimbra
           
            try{
                    
                    // A check result of "soap:Client" is treated as rejected credentials; any
                    // other non-null result counts as success and opens ZimbraOk with this window.
                    if(checkzimbra.getCheck().equals("soap:Client")){
                   
                    JOptionPane.showMessageDialog(null, "Attenzione! Controlla le credenziali di Zimbra", "Errore di autenticazione", JOptionPane.WARNING_MESSAGE);
                    
                    }
                    else {
                        JFLog.log("sono qui zimbra");
                        new ZimbraOk(this);
                    }
		}catch(java.lang.NullPointerException ex){
                    
                     // A NullPointerException during the check, such as a null result from
                     // getCheck, is reported as a wrong server IP. The text fields stay locked
                     // until EDIT is pressed.
                     JOptionPane.showMessageDialog(null, "Attenzione! Controlla che l'ip del Server Zimbra sia corretto.", "Errore ip del server", JOptionPane.WARNING_MESSAGE);
                }
            
        }
        else {
            // The format check failed: no field is copied, saved or locked.
            JOptionPane.showMessageDialog(null, "Inserisci l'ip nel formato corretto!", "IP Zimbra", JOptionPane.WARNING_MESSAGE);
        }
    }
    
    private void JButtonActionPerformedmod(ActionEvent evt) {
       // The https checkbox is never locked by SAVE, so only these four fields need unlocking.
       zimbraaccount.setEditable(true);
       zimbrapassword.setEditable(true);
       ipzimbraf.setEditable(true);
       portazimbraf.setEditable(true);
       
    }
    
    
   
    private void initComponents() {
        // Closing disposes only this window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 324, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 202, Short.MAX_VALUE)
        );

        // Packs the still-empty content pane to its 324 by 202 gap size; the window keeps that
        // size after the grid and components are added.
        pack();
        setLocationRelativeTo(null);
    }
    
}
