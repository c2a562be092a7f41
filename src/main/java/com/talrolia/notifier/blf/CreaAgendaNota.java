/*
 * Shows a small undecorated window with one text field and a save button whose action depends on
 * the mode string given at construction. In mode "crea" the save sends a CreateFolderRequest with
 * view "appointment" to a SOAP endpoint built from SettingBLF fields. On a CreateFolderResponse it
 * copies the new folder's id attribute into settings. In any other mode it copies the typed text
 * straight into the same three settings fields and disposes the window. Both paths then call
 * settings.SavePrefs and settings.insImpDb. The SettingBLF object is the one held by the TrayPop
 * passed in, so the values written here go into that shared object.
 */
package com.talrolia.notifier.blf;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.CreateFolderRequest;
import com.talrolia.notifier.TrayPop;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPElement;
import javax.xml.transform.TransformerException;

public class CreaAgendaNota extends JFrame {

    /**
     * SOAP endpoint URL, rebuilt on every save in "crea" mode from the current settings.
     */
    private String destination;
    private String idfolder;
    private final TrayPop trayp;
    private final String modo;
    private SettingBLF settings; 
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JTextField jTextField1;
    
    /**
     * modo must be non-null, because equals is called on it here and again in the save handler.
     */
    public CreaAgendaNota(TrayPop trayp,String modo) {
        this.modo = modo;
        this.trayp = trayp;
        settings = trayp.settings;
        initComponents();
        // Any value other than "inserisci" keeps the default label text set in initComponents.
        if(modo.equals("inserisci")){
            jLabel1.setText("Inserisci ID Agenda:");     
        }
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jLabel2 = new JLabel();

        // setUndecorated must be called before the frame becomes displayable, so it has to come
        // before pack(). With no title bar there is no system close control, and jButton2 disposes
        // the window instead.
        setUndecorated(true);
        setType(java.awt.Window.Type.UTILITY);

        jPanel1.setBackground(new java.awt.Color(39, 42, 63));

        jLabel1.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Nome Agenda:");

        jTextField1.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N

        jButton1.setBackground(new java.awt.Color(39, 42, 63));
        // getResource returns null when the image is missing from the classpath, and ImageIcon
        // then throws, so both icon paths must exist at build time.
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/save_white.png"))); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setBackground(new java.awt.Color(39, 42, 63));
        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/close_15.png"))); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Verdana", 1, 11)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(255, 102, 0));

        // jLabel2, the status text, takes the stretchable width in the lower row, which pushes the
        // two fixed-width buttons to the right edge.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, 0)
                                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)))
                        .addGap(0, 0, 0))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // pack() sizes the frame first so that setLocationRelativeTo(null) can center that final
        // size on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Either creates a folder on the server or takes the typed text as an existing id, then
     * persists the settings in both cases unless the early return below is taken.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        if(modo.equals("crea")){
            CheckZimbra check = new CheckZimbra(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            destination = settings.checkhttp +"://"+settings.ipzimbra+":"+settings.portazimbra+"/service/soap";
            CreateFolderRequest fold = new CreateFolderRequest(jTextField1.getText(),"","appointment",destination);
            // The response's child elements are read. Only the first one decides success.
            Iterator iterchilds = fold.getResp(check.getCheck()).getChildElements();
            iterchilds.hasNext();
            // If the response has no child element, next() throws NoSuchElementException, which
            // nothing in this method catches.
            SOAPElement elementchilds = (SOAPElement) iterchilds.next();
            JFLog.log(elementchilds.getElementName().getLocalName());
            // Any other first element returns at once. That skips the settings save and insImpDb
            // and leaves the window open with an empty status label.
            if(elementchilds.getElementName().getLocalName().equals("CreateFolderResponse")){
                jLabel2.setText("Agenda Note Creata con SUCCESSO!");
            } else {
                return;
            }
            // Each child of the response overwrites idfolder and the settings fields, so the last
            // child's id attribute is the one kept.
            Iterator iterchilds2 = elementchilds.getChildElements();
                while (iterchilds2.hasNext()) {
            SOAPElement elementchilds3 = (SOAPElement) iterchilds2.next();            
            JFLog.log(elementchilds3.getElementName().getLocalName());
            idfolder = elementchilds3.getAttribute("id");
            settings.AgendaNote = jTextField1.getText();
            // Display form of the id. A folder id of "257" is stored as "ID AGENDA: 257".
            settings.IdAgenda = "ID AGENDA: "+idfolder;
            settings.IdAgendaNote = idfolder;
            // Disabling save after success means a second click cannot send another create
            // request. The window stays open to show the success label.
            jButton1.setEnabled(false);
            JFLog.log(idfolder);
                }
        }else{
            // Typed text goes into all three fields as is. Typing "312" gives AgendaNote "312",
            // IdAgenda "ID AGENDA: 312" and IdAgendaNote "312".
            settings.AgendaNote = jTextField1.getText();
            settings.IdAgenda = "ID AGENDA: "+jTextField1.getText();
            settings.IdAgendaNote = jTextField1.getText();
            // dispose() does not end this method, so the save block below still runs for this
            // branch.
            dispose();
        }
        // Reached after both branches. Every exception is logged at SEVERE and swallowed, so the
        // caller never sees a failure from saving.
        try { 
            settings.SavePrefs();
            settings.insImpDb(this);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(CreaAgendaNota.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger(CreaAgendaNota.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(CreaAgendaNota.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Closes the window without saving anything.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Sends the list ["ins_id_note", settings.account, settings.IdAgendaNote] through
     * settings.sendToServer. It reads the reply's first element as the outcome text.
     */
    private void insimp_indb() {
        String iduser=settings.account;
        List<Object> sendChat = new ArrayList<Object>();
        sendChat.add("ins_id_note");
        sendChat.add(iduser);
        sendChat.add(settings.IdAgendaNote);
      
        // The request list is replaced by the reply list. The cast below requires the reply's
        // first element to be a String.
        sendChat = settings.sendToServer(sendChat);
        String esito = (String) sendChat.get(0);
        // An outcome starting with "error" is shown in a modal error dialog, using that same text
        // as both message and title. Any other outcome is ignored.
        if (esito.startsWith("error")) {
        JOptionPane.showMessageDialog(this, esito, esito, JOptionPane.ERROR_MESSAGE);
        }
    }
}
