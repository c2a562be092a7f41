/*
 * Builds and shows a Swing window that edits the notifier's connection, queue and desk-phone
 * preferences held in a SettingBLF object. The constructor reads each setting into a labelled
 * widget, lays the pairs out row by row in two grid panels, and shows the frame. SAVE checks the
 * IP text, copies every widget back into the shared settings object and persists it. It then
 * restarts the Asterisk manager link on a background thread when a tray is set, and closes the
 * window. Check sends a test speaker action to a service on the Asterisk host, and EDIT unlocks a
 * subset of the text fields.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class PrefMan extends javax.swing.JFrame {

    private final javax.swing.JLabel moncode;
    private final javax.swing.JLabel ipAst;
    private final javax.swing.JLabel portAst;
    private final javax.swing.JLabel usman;
    private final javax.swing.JLabel passman;
    private final javax.swing.JLabel extension;
    private final javax.swing.JLabel user;
    private final javax.swing.JLabel prefix;
    private final javax.swing.JLabel prefixfax;
    private final javax.swing.JLabel tentfax;
    private final javax.swing.JLabel context;
    private final javax.swing.JLabel voicemail;
    private final javax.swing.JLabel accountcode;
    private final javax.swing.JLabel dnd_on;
    private final javax.swing.JLabel dnd_off;
    private final javax.swing.JLabel dest_auto_answer;
    private final javax.swing.JCheckBox moncodef;
    private final javax.swing.JLabel lineoperator;
    private final javax.swing.JLabel singleoperator;
    private final javax.swing.JLabel blffield;
    private final javax.swing.JTextField ipastf;
    private final javax.swing.JTextField portastf;
    private final javax.swing.JTextField usmanf;
    private final javax.swing.JTextField passmanf;
    private final javax.swing.JTextField extensionf;
    private final javax.swing.JTextField userf;
    private final javax.swing.JTextField prefixf;
    private final javax.swing.JTextField prefixfaxf;
    private javax.swing.JTextField tentfaxf;
    private final javax.swing.JTextField contextf;
    private final javax.swing.JTextField voicemailf;
    private final javax.swing.JTextField accountcodef;
    private final javax.swing.JTextField dnd_on_f;
    private final javax.swing.JTextField dnd_off_f;
    private final javax.swing.JTextField dest_auto_answer_f;
    private final javax.swing.JButton savepref;
    private final javax.swing.JButton modpref;
    private final javax.swing.JCheckBox checktypephonecheck;
    private final javax.swing.JCheckBox realpickupf;
    private final javax.swing.JCheckBox auto_crmf;
    private final javax.swing.JCheckBox checkgestionevision;
    private final javax.swing.JLabel checktypephone;
    private final javax.swing.JLabel realpickup;
    private javax.swing.JComboBox tipotelefonoc;
    private javax.swing.JLabel tipotelefono;
    private javax.swing.JLabel userphone;
    private javax.swing.JLabel passphone;
    private final javax.swing.JLabel gestionevision;
    private javax.swing.JTextField userphonef;
    private javax.swing.JTextField passphonef;
    private javax.swing.JLabel testphone;
    private javax.swing.JButton testphonef;
    /**
     * Shared preferences object: read once in the constructor to fill the widgets and written back
     * on SAVE, and actionbuttans reads its saved IP from here.
     */
    private SettingBLF settings;
    /**
     * Holds Integer items only, which the cast on save relies on.
     */
    private final javax.swing.JComboBox<Integer> blffieldf;
    private final javax.swing.JCheckBox singleoperatorf;
    private final javax.swing.JComboBox lineoperatorf;

    /**
     * Every widget is filled from settings once, here, so settings must already be loaded; nothing
     * is reread while the window is open.
     */
    public PrefMan(SettingBLF settings) {

        this.settings = settings;

        this.setTitle(settings.l.SettingsManager);

        // Must run first: it creates PanAst and PanPhone, which the next lines give new layouts,
        // and it packs and centres the frame while it is still empty.
        initComponents();

        if (Toolkit.getDefaultToolkit().getScreenSize().height == 320) {
            this.setSize(320, 580);
        }

        this.setIconImage(setup.beelog);
     
        // setSize keeps the top-left corner chosen when initComponents centred the packed, still
        // empty frame, so the window is not re-centred at this size.
        this.setSize(600, 850);

        // A GridLayout with a non-zero row count fills cells row by row and derives the column
        // count from the number of components. PanAst gets 21 label/field pairs (42 components, so
        // 2 columns and one of the 22 rows empty). PanPhone's 6 pairs fill its 6 rows exactly.
        GridLayout layout = new GridLayout(22, 2);

        GridLayout layout2 = new GridLayout(6, 2);

        // Replaces the placeholder GroupLayout installed by initComponents.
        PanAst.setLayout(layout);

        PanPhone.setLayout(layout2);

        ipAst = new javax.swing.JLabel(settings.l.IpAsterisk);

        portAst = new javax.swing.JLabel(settings.l.PortAsterisk);

        usman = new javax.swing.JLabel(settings.l.UserManager);

        passman = new javax.swing.JLabel(settings.l.PasswordManager);

        extension = new javax.swing.JLabel(settings.l.Extension);

        user = new javax.swing.JLabel("User");

        context = new javax.swing.JLabel(settings.l.Context);

        prefix = new javax.swing.JLabel(settings.l.Prefix);

        prefixfax = new javax.swing.JLabel(settings.l.PrefixFax);

        tentfax = new javax.swing.JLabel(settings.l.TentFax);

        voicemail = new javax.swing.JLabel(settings.l.Voicemail);

        gestionevision = new javax.swing.JLabel(settings.l.Gestionvision);
        
        realpickup = new javax.swing.JLabel(settings.l.Realpickup);

        accountcode = new javax.swing.JLabel(settings.l.AccountCode);
        
        moncode = new javax.swing.JLabel(settings.l.queue);
        
        singleoperator = new javax.swing.JLabel(settings.l.singloperator);
        
        dnd_on = new javax.swing.JLabel("DND ON");
        
        dnd_off = new javax.swing.JLabel("DND OFF");
        
        dest_auto_answer = new javax.swing.JLabel("Dest. VivaVoce:");
        
        lineoperator = new javax.swing.JLabel(settings.l.lineoperator);
        
        blffield = new javax.swing.JLabel(settings.l.campiblf);
        
        tipotelefono = new javax.swing.JLabel(settings.l.TipoTelefonolab);

        userphone = new javax.swing.JLabel(settings.l.UserPhonelab);

        passphone = new javax.swing.JLabel(settings.l.PassPhonelab);
        
        checktypephone = new javax.swing.JLabel(settings.l.EnablePhone);
        
        testphone = new javax.swing.JLabel(settings.l.TestPhone);

        checktypephonecheck = new javax.swing.JCheckBox();
        // Enables or disables the whole phone block together. It refers to tipotelefonoc,
        // userphonef, passphonef and testphonef, which are created further down; this works only
        // because the box is first selected after all of them exist, and selecting it earlier
        // would reach null fields.
        checktypephonecheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {

                int state = e.getStateChange();
                if (state == e.SELECTED) {
                    tipotelefono.setEnabled(true);
                    tipotelefonoc.setEnabled(true);
                    userphone.setEnabled(true);
                    userphonef.setEnabled(true);
                    passphone.setEnabled(true);
                    passphonef.setEnabled(true);
                    testphone.setEnabled(true);
                    testphonef.setEnabled(true);

                } else {
                    tipotelefono.setEnabled(false);
                    tipotelefonoc.setEnabled(false);
                    userphone.setEnabled(false);
                    userphonef.setEnabled(false);
                    passphone.setEnabled(false);
                    passphonef.setEnabled(false);
                    testphone.setEnabled(false);
                    testphonef.setEnabled(false);

                }
            }
        });

        // Items must equal settings.typephone exactly for the saved type to be preselected, and
        // the chosen item's text is what SAVE stores.
        tipotelefonoc = new javax.swing.JComboBox<>();

        tipotelefonoc.addItem("Phone Vision");
        tipotelefonoc.addItem("Yealink");
        tipotelefonoc.addItem("Snom");
        
        List<Integer> blflist = new ArrayList<>();
        
        // Offers BLF counts 1 to 50; setSelectedItem on a non-editable combo ignores a value not
        // in the list, so a stored 60 leaves 1 selected.
        for (int s = 1; s < 51; s++) {
           blflist.add(s);  
        }
       
        Integer[] arrayblf = blflist.toArray(new Integer[blflist.size()]);
        
        blffieldf = new JComboBox<>(arrayblf);
        
        blffieldf.setSelectedItem(settings.blfsnumb);
        

        singleoperatorf = new javax.swing.JCheckBox();
        singleoperatorf.setSelected(settings.singleoperator);
        
        // Only 3, 6, 9 or 18 lines can be chosen; a stored number outside this set leaves 3
        // selected.
        Integer[] linesblf = { 3, 6, 9, 18 };
        
        lineoperatorf = new JComboBox<>(linesblf);
        
        lineoperatorf.setSelectedItem(settings.numblines);
            

        ipastf = new javax.swing.JTextField(settings.ipasterisk);

        portastf = new javax.swing.JTextField(Integer.toString(settings.portasterisk));

        usmanf = new javax.swing.JTextField(settings.userman);

        // Built as a JPasswordField so the text is masked; the field is typed as JTextField, and
        // getText still returns the plain value stored on save.
        passmanf = new javax.swing.JPasswordField(settings.passman);

        extensionf = new javax.swing.JTextField(settings.extension);

        userf = new javax.swing.JTextField(settings.user);

        contextf = new javax.swing.JTextField(settings.context);

        prefixf = new javax.swing.JTextField(settings.prefix);

        prefixfaxf = new javax.swing.JTextField(settings.prefixfax);

        // Numeric in settings, so it is shown as text here and parsed back with Integer.parseInt
        // on save.
        tentfaxf = new javax.swing.JTextField(Integer.toString(settings.tentfax));

        voicemailf = new javax.swing.JTextField(settings.voicemail);
        
        dnd_on_f = new javax.swing.JTextField(settings.dnd_on);
        
        dnd_off_f = new javax.swing.JTextField(settings.dnd_off);
        
        dest_auto_answer_f = new javax.swing.JTextField(settings.dest_auto_answer);
        
        moncodef = new javax.swing.JCheckBox();
        
        moncodef.setSelected(settings.moncode);
        
        realpickupf = new javax.swing.JCheckBox();
        
        realpickupf.setSelected(settings.pickup);
        
        auto_crmf = new javax.swing.JCheckBox();

        checkgestionevision = new javax.swing.JCheckBox();
        
        
            // The option is usable only when settings.account is non-empty; otherwise the box
            // stays unchecked and disabled, so saving writes false to gestionevision and skips the
            // database import.
            if (!settings.account.equals("")) {
                checkgestionevision.setSelected(settings.gestionevision);
            } else {
                
                checkgestionevision.setEnabled(false);
               
            }
        

        accountcodef = new javax.swing.JTextField(settings.accoutcode);
        
        userphonef = new javax.swing.JTextField(settings.userphone);
        
        passphonef = new javax.swing.JPasswordField(settings.passphone);
        
        testphonef = new javax.swing.JButton("Check");
        // Check sends a test action using the current phone fields without saving them.
        testphonef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionCheck(evt);
            }
        });

        // Runs after the three items exist; a typephone matching none of them leaves Phone Vision
        // selected.
        tipotelefonoc.setSelectedItem(settings.typephone);

        savepref = new javax.swing.JButton("SAVE");
        savepref.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Every failure, including a NumberFormatException from the port or fax-attempt
                // field, is only logged; no dialog appears and the window stays open.
                try {
                    JButtonActionPerformed(evt);
                } catch (IOException ex) {
                    Logger.getLogger(PrefMan.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ParserConfigurationException ex) {
                    Logger.getLogger(PrefMan.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TransformerException ex) {
                    Logger.getLogger(PrefMan.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(PrefMan.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });

        modpref = new javax.swing.JButton("EDIT");
        modpref.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionPerformedmod(evt);
            }
        });

        // Each label is added right before its field; inserting a pair elsewhere shifts every
        // later row.
        PanAst.add(ipAst);
        PanAst.add(ipastf);
        PanAst.add(portAst);
        PanAst.add(portastf);
        PanAst.add(usman);
        PanAst.add(usmanf);
        PanAst.add(passman);
        PanAst.add(passmanf);
        PanAst.add(extension);
        PanAst.add(extensionf);
        PanAst.add(user);
        PanAst.add(userf);
        PanAst.add(context);
        PanAst.add(contextf);
        PanAst.add(prefix);
        PanAst.add(prefixf);
        PanAst.add(prefixfax);
        PanAst.add(prefixfaxf);
        PanAst.add(tentfax);
        PanAst.add(tentfaxf);
        PanAst.add(voicemail);
        PanAst.add(voicemailf);
        PanAst.add(gestionevision);
        PanAst.add(checkgestionevision);
        PanAst.add(realpickup);
        PanAst.add(realpickupf);
        PanAst.add(accountcode);
        PanAst.add(accountcodef);
        PanAst.add(moncode);
        PanAst.add(moncodef);
        PanAst.add(singleoperator);
        PanAst.add(singleoperatorf);
        PanAst.add(dnd_on);
        PanAst.add(dnd_on_f);
        PanAst.add(dnd_off);
        PanAst.add(dnd_off_f);
        PanAst.add(dest_auto_answer);
        PanAst.add(dest_auto_answer_f);
        PanAst.add(lineoperator);
        PanAst.add(lineoperatorf);
        PanAst.add(blffield);
        PanAst.add(blffieldf);

        // Set after every phone widget exists; when the stored value is true this fires the
        // listener, which enables the block.
        checktypephonecheck.setSelected(settings.checktypephone);

        PanPhone.add(checktypephone);
        PanPhone.add(checktypephonecheck);
        PanPhone.add(tipotelefono);
        PanPhone.add(tipotelefonoc);
        PanPhone.add(userphone);
        PanPhone.add(userphonef);
        PanPhone.add(passphone);
        PanPhone.add(passphonef);

        // Needed because setSelected(false) on an already unchecked box fires no ItemEvent, so the
        // listener never disables the phone block in that case.
        if (!checktypephonecheck.isSelected()) {
            tipotelefono.setEnabled(false);
            tipotelefonoc.setEnabled(false);
            userphone.setEnabled(false);
            userphonef.setEnabled(false);
            passphone.setEnabled(false);
            passphonef.setEnabled(false);
            testphonef.setEnabled(false);
            testphone.setEnabled(false);
        }

        PanPhone.add(testphone);
        PanPhone.add(testphonef);

        PanPhone.add(savepref);
        PanPhone.add(modpref);

        this.setVisible(true);

    }

    /**
     * Saves only when the IP field looks like a dotted quad; otherwise it warns and changes
     * nothing.
     */
    private void JButtonActionPerformed(ActionEvent evt) throws IOException, ParserConfigurationException, TransformerException, Exception {

        if (ipastf.getText().matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
            settings.ipasterisk = ipastf.getText();
            // The server name is set to the same IP text.
            settings.nameasterisk = settings.ipasterisk;
            // parseInt throws NumberFormatException on text such as "5038a"; by then the two IP
            // fields above are already set in settings, but SavePrefs is not reached and the save
            // listener only logs the exception.
            settings.portasterisk = Integer.parseInt(portastf.getText());
            settings.userman = usmanf.getText();
            settings.passman = passmanf.getText();
            settings.extension = extensionf.getText();
            settings.user = userf.getText();
            settings.context = contextf.getText(); 
            settings.prefix = prefixf.getText();
            settings.prefixfax = prefixfaxf.getText();
            settings.tentfax = Integer.parseInt(tentfaxf.getText());
            settings.voicemail = voicemailf.getText();
            settings.pickup = realpickupf.isSelected();
            settings.accoutcode = accountcodef.getText();
            settings.checktypephone = checktypephonecheck.isSelected();
            settings.gestionevision = checkgestionevision.isSelected();
            settings.singleoperator = singleoperatorf.isSelected();
            // The casts rely on both combos holding only Integer items.
            settings.numblines = (Integer)lineoperatorf.getSelectedItem();
            settings.blfsnumb = (Integer)blffieldf.getSelectedItem();
            settings.moncode = moncodef.isSelected();
            settings.dnd_on = dnd_on_f.getText();
            settings.dnd_off = dnd_off_f.getText();
            settings.dest_auto_answer = dest_auto_answer_f.getText();
            

            // Phone type and credentials are copied only while the phone block is enabled;
            // otherwise settings keep their earlier values, while checktypephone still records the
            // unchecked box.
            if (checktypephonecheck.isSelected()) {
                settings.typephone = tipotelefonoc.getSelectedItem().toString();
                settings.userphone = userphonef.getText();
                settings.passphone = passphonef.getText();
            }

            // Persists the values before the restart thread and the optional database import run.
            settings.SavePrefs();

            // Locks the text fields after saving; EDIT unlocks only some of them.
            ipastf.setEditable(false);
            portastf.setEditable(false);
            usmanf.setEditable(false);
            passmanf.setEditable(false);
            extensionf.setEditable(false);
            userf.setEditable(false);
            contextf.setEditable(false);
            prefixf.setEditable(false);
            prefixfaxf.setEditable(false);
            tentfaxf.setEditable(false);
            dnd_on_f.setEditable(false);
            dnd_off_f.setEditable(false);
            voicemailf.setEditable(false);
            dest_auto_answer_f.setEditable(false);
            tipotelefonoc.setEditable(false);
            userphonef.setEditable(false);
            passphonef.setEditable(false);

            // The manager connection is rebuilt on a separate thread so the event thread does not
            // wait for logoff and reconnect; without a tray there is nothing to restart.
            if (settings.trayp != null) {
                JFLog.log("stampo trayp " + settings.trayp);
                new Thread(new RestartAsterisk(settings.trayp)).start();

            }
            
            
            if(settings.gestionevision){
                
                // Runs on the event thread with this frame passed in, before the window is
                // disposed.
                settings.insImpDb(this);
                
            }

            this.dispose();

        } else {
            // On a rejected IP nothing is copied or saved; the dialog has no parent and the form
            // stays open for correction.
            JOptionPane.showMessageDialog(null, "Insert correct ip!",
                    "IP Asterisk",
                    JOptionPane.WARNING_MESSAGE);
        }

    }

    private void JButtonActionCheck(ActionEvent evt) {

        actionbuttans();

    }

    /**
     * Connects to port 4444 on settings.ipasterisk, the last saved IP rather than the text in the
     * IP field, so an unsaved IP edit is not used here.
     */
    private void actionbuttans() {
        Socket socketaction;
        try {
            socketaction = new Socket(settings.ipasterisk, 4444);

            // Positions in the list are command name, extension, the SPEAKER key, phone user,
            // phone password and phone type; reordering changes what each position carries.
            List<Object> sendAction = new ArrayList<>();

            sendAction.add("actionphone");
            sendAction.add(extensionf.getText());
            sendAction.add("SPEAKER");
            sendAction.add(userphonef.getText());
            sendAction.add(passphonef.getText());
            sendAction.add(tipotelefonoc.getSelectedItem().toString());

            // The list is sent with Java serialization, one object per connection.
            ObjectOutputStream oos = new ObjectOutputStream(socketaction.getOutputStream());

            oos.writeObject(sendAction);

            // Closing the stream also closes the socket's output and the socket itself.
            oos.close();
        } catch (IOException ex) {
            // Connection or write failures are only logged, under the popupNaos logger name.
            Logger.getLogger(popupNaos.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Makes fields editable again: portastf is explicitly kept read-only, and the user,
     * fax-attempt, DND and auto-answer fields are left as they are.
     */
    private void JButtonActionPerformedmod(ActionEvent evt) {

        ipastf.setEditable(true);
        portastf.setEditable(false);
        usmanf.setEditable(true);
        passmanf.setEditable(true);
        extensionf.setEditable(true);
        contextf.setEditable(true);
        prefixf.setEditable(true);
        prefixfaxf.setEditable(true);
        voicemailf.setEditable(true);
        tipotelefonoc.setEditable(true);
        userphonef.setEditable(true);
        passphonef.setEditable(true);

    }

    /**
     * Creates the two panels and the separator with placeholder GroupLayouts whose gaps give
     * preferred sizes of 562 by 330 and 0 by 296, stacks them in the content pane, then packs and
     * centres the frame.
     */
    private void initComponents() {

        PanAst = new JPanel();
        jSeparator1 = new JSeparator();
        PanPhone = new JPanel();

        // Closing disposes only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setAlwaysOnTop(true);

        GroupLayout PanAstLayout = new GroupLayout(PanAst);
        PanAst.setLayout(PanAstLayout);
        PanAstLayout.setHorizontalGroup(
                PanAstLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 562, Short.MAX_VALUE)
        );
        PanAstLayout.setVerticalGroup(
                PanAstLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 330, Short.MAX_VALUE)
        );

        GroupLayout PanPhoneLayout = new GroupLayout(PanPhone);
        PanPhone.setLayout(PanPhoneLayout);
        PanPhoneLayout.setHorizontalGroup(
                PanPhoneLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        PanPhoneLayout.setVerticalGroup(
                PanPhoneLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 296, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addComponent(PanAst, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1)
                .addComponent(PanPhone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // PanAst, a 6-pixel separator and PanPhone are placed top to bottom with related gaps, and
        // both panels may grow to take extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(PanAst, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(PanPhone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
        // Centres the packed size on screen; the constructor later resizes the frame without
        // re-centring it.
        setLocationRelativeTo(null);
    }

    /**
     * Created in initComponents, which must run before anything touches these panels.
     */
    private JPanel PanAst;
    private JPanel PanPhone;
    private JSeparator jSeparator1;
}
