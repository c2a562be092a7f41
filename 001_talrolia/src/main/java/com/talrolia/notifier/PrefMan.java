/*
 * Builds a settings window for an Asterisk server connection and an optional phone, fills every
 * control from a shared SettingBLF object and writes the edited values back when SAVE is pressed.
 * The constructor calls initComponents first to create the two panels, then gives them two-column
 * grids and adds labels and controls in label/control pairs, row by row. SAVE checks the IP text,
 * copies every control into the settings, calls SavePrefs, locks the fields and, when the vision
 * option is on, sends the values through sendToServer before closing the window. The Check button
 * sends a speaker action for the typed extension straight to port 4444 of the saved server
 * address, and EDIT makes the fields editable again.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/*
 * Classe per la gestione dei dati del server Asterisk
 * questi dati sono salvati localmente ma successivamente viene fatto l'update
 * anche sul server remoto
 */
public class PrefMan extends JFrame {

    private final JLabel moncode;
    private final JLabel ipAst;
    private final JLabel portAst;
    private final JLabel usman;
    private final JLabel passman;
    private final JLabel extension;
    private final JLabel prefix;
    private final JLabel prefixfax;
    private final JLabel tentfax;
    private final JLabel context;
    private final JLabel voicemail;
    private final JLabel accountcode;
    private final JCheckBox moncodef;
    private final JLabel lineoperator;
    private final JLabel singleoperator;
    private final JLabel blffield;
    private final JTextField ipastf;
    private final JTextField portastf;
    private final JTextField usmanf;
    private final JTextField passmanf;
    private final JTextField extensionf;
    private final JTextField prefixf;
    private final JTextField prefixfaxf;
    private JTextField tentfaxf;
    private final JTextField contextf;
    private final JTextField voicemailf;
    private final JTextField accountcodef;
    private final JButton savepref;
    private final JButton modpref;
    private final JCheckBox checktypephonecheck;
    private final JCheckBox realpickupf;
    private final JCheckBox checkgestionevision;
    private final JLabel checktypephone;
    private final JLabel realpickup;
    private JComboBox tipotelefonoc;
    private JLabel tipotelefono;
    private JLabel userphone;
    private JLabel passphone;
    private final JLabel gestionevision;
    private JTextField userphonef;
    private JTextField passphonef;
    private JLabel testphone;
    private JButton testphonef;
    /**
     * Shared settings object: the constructor reads it to fill every control, and SAVE writes the
     * controls back into it before SavePrefs and the optional server update.
     */
    private SettingBLF settings;
    //JComboBox Numero di campi BLF
    private final JComboBox<Integer> blffieldf;
    //Checkbox thet enabled o prevent single operator
    private final JCheckBox singleoperatorf;
    //JComboBox Numero di linee totali per operatore
    private final JComboBox lineoperatorf;

    /**
     * Order matters here: initComponents must run first because it creates PanAst and PanPhone,
     * which everything below lays out and fills. Every phone control must also exist before
     * checktypephonecheck.setSelected further down, since its listener touches them.
     */
    public PrefMan(SettingBLF settings) {
        this.settings = settings;

        //Language
        setTitle(settings.l.SettingsManager);
        initComponents();
        if (Toolkit.getDefaultToolkit().getScreenSize().height == 320) {
            setSize(320, 580);
        }

        // Imposto l'icona
        setIconImage(setup.beelog);
        // Replaces the size pack() chose in initComponents with a fixed frame size.
        setSize(400, 620);
        // The grid sizes follow the add calls below. PanAst gets 17 label/control pairs (10
        // connection fields plus 7 options), and PanPhone gets 5 pairs plus SAVE and EDIT as a
        // sixth row, so adding a row means raising these counts.
        GridLayout layout = new GridLayout(17, 2);
        GridLayout layout2 = new GridLayout(6, 2);
        // Replaces the GroupLayout that initComponents set on both panels, so those group gaps no
        // longer shape the panel contents.
        PanAst.setLayout(layout);
        PanPhone.setLayout(layout2);
        // costruzione label
        ipAst = new JLabel(settings.l.IpAsterisk);
        portAst = new JLabel(settings.l.PortAsterisk);
        usman = new JLabel(settings.l.UserManager);
        passman = new JLabel(settings.l.PasswordManager);
        extension = new JLabel(settings.l.Extension);
        context = new JLabel(settings.l.Context);
        prefix = new JLabel(settings.l.Prefix);
        prefixfax = new JLabel(settings.l.PrefixFax);
        tentfax = new JLabel(settings.l.TentFax);
        voicemail = new JLabel(settings.l.Voicemail);
        // Guestione vision Gestionevision
        gestionevision = new JLabel(settings.l.Gestionvision);
        realpickup = new JLabel(settings.l.Realpickup);  //Real pickup (gestione vision)
        accountcode = new JLabel(settings.l.AccountCode);
        moncode = new JLabel(settings.l.queue);
        singleoperator = new JLabel(settings.l.singloperator);
        lineoperator = new JLabel(settings.l.lineoperator);
        blffield = new JLabel(settings.l.campiblf);
        // Impostazioni telefono
        tipotelefono = new JLabel(settings.l.TipoTelefonolab);
        userphone = new JLabel(settings.l.UserPhonelab);
        passphone = new JLabel(settings.l.PassPhonelab);
        checktypephone = new JLabel(settings.l.EnablePhone);
        testphone = new JLabel(settings.l.TestPhone);
        // Check box for enable phone permanent call
        checktypephonecheck = new JCheckBox();

        // Is implemented an actionListener that enabled or disabled the parts
        checktypephonecheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The listener reads tipotelefonoc, userphonef, passphonef and testphonef, which
                // are created only after it is registered. This works because the checkbox state
                // is first set only after all of them exist.
                if (e.getStateChange() == ItemEvent.SELECTED) {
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

        // Fixed list of phone types; the chosen text is what gets saved as typephone and sent with
        // the Check action.
        tipotelefonoc = new JComboBox();
        tipotelefonoc.addItem("Phone Vision");
        tipotelefonoc.addItem("Yealink");
        tipotelefonoc.addItem("Snom");

        List<Integer> blflist = new ArrayList<Integer>();
        // Fills the BLF count choices 1 to 35, since the loop stops before 36.
        for (int s = 1; s < 36; s++) {
            blflist.add(s);
        }

        // create an array of the same size as list
        // convert list to array
        Integer[] arrayblf = blflist.toArray(new Integer[blflist.size()]);

        blffieldf = new JComboBox<>(arrayblf);
        // On a non-editable combo, setSelectedItem with a value not in the list leaves the
        // selection unchanged. A stored blfsnumb of 0 or 40 therefore shows as 1, the first item,
        // and a later SAVE stores 1.
        blffieldf.setSelectedItem(settings.blfsnumb);

        singleoperatorf = new JCheckBox();

        singleoperatorf.setSelected(settings.singleoperator);

        //Numero delle linee per ogni operatore
        Integer[] linesblf = {3, 6, 9, 18};
        lineoperatorf = new JComboBox<>(linesblf);
        // Same rule: a stored numblines other than 3, 6, 9 or 18, say 12, shows as 3.
        lineoperatorf.setSelectedItem(settings.numblines);

        // costruzione campi di testo
        ipastf = new JTextField(settings.ipasterisk);
        // Numeric settings are shown as text and parsed back with Integer.parseInt on SAVE.
        portastf = new JTextField(Integer.toString(settings.portasterisk));
        usmanf = new JTextField(settings.userman);
        // JPasswordField masks the typed characters; the field is still read with getText on SAVE
        // and Check.
        passmanf = new JPasswordField(settings.passman);
        extensionf = new JTextField(settings.extension);
        contextf = new JTextField(settings.context);
        prefixf = new JTextField(settings.prefix);
        prefixfaxf = new JTextField(settings.prefixfax);
        tentfaxf = new JTextField(Integer.toString(settings.tentfax));
        voicemailf = new JTextField(settings.voicemail);
        // Check box moncode
        moncodef = new JCheckBox();
        moncodef.setSelected(settings.moncode);
        // Check box real pickup
        realpickupf = new JCheckBox();
        realpickupf.setSelected(settings.pickup);
        // Check box real enable vision
        checkgestionevision = new JCheckBox();
        checkgestionevision.setSelected(settings.gestionevision);
        accountcodef = new JTextField(settings.accoutcode);
        userphonef = new JTextField(settings.userphone);
        passphonef = new JPasswordField(settings.passphone);
        testphonef = new JButton("Check");
        testphonef.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionCheck(evt);
            }
        });

        // Done after the three items are added; a stored type that matches none of them leaves
        // Phone Vision selected.
        tipotelefonoc.setSelectedItem(settings.typephone);
        // bottone salva
        savepref = new JButton("SAVE");
        // Exceptions from the save path, including NumberFormatException from a non-numeric port
        // or tent fax value, are only logged, and the window then stays open.
        savepref.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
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

        // bottone modify
        modpref = new JButton("EDIT");
        // EDIT only changes which fields accept typing; it does not reload values from the
        // settings.
        modpref.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionPerformedmod(evt);
            }
        });
        // aggiunta di tutti gli elementi al layout grafico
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

        // The option rows follow the ten text rows, and their order here is their on-screen order
        // in the 17-row grid.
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
        PanAst.add(lineoperator);
        PanAst.add(lineoperatorf);
        PanAst.add(blffield);
        PanAst.add(blffieldf);

        // Runs after every phone control exists, because a true value fires the item listener,
        // which touches them all.
        checktypephonecheck.setSelected(settings.checktypephone);
        PanPhone.add(checktypephone);
        PanPhone.add(checktypephonecheck);
        PanPhone.add(tipotelefono);
        PanPhone.add(tipotelefonoc);
        PanPhone.add(userphone);
        PanPhone.add(userphonef);
        PanPhone.add(passphone);
        PanPhone.add(passphonef);

        // Needed because the listener only reacts to changes. With checktypephone false the
        // checkbox never changes state, so without this block the phone controls would stay
        // enabled.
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
        // SAVE and EDIT share the last PanPhone row.
        PanPhone.add(savepref);
        PanPhone.add(modpref);
        // The frame is shown from the constructor, so creating a PrefMan is enough to open the
        // window.
        setVisible(true);

    }

    // Il bottone per salvare le impostazioni del server Asterisk
    // questi dati vengono salvati con l'onClick su SAVE
    // se l'indirizzo IP del server non è corretto, viene generato un errore
    private void JButtonActionPerformed(java.awt.event.ActionEvent evt) throws IOException, ParserConfigurationException, TransformerException, Exception {

        // qua controllo l'IP
        if (ipastf.getText().matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {

            // Assegno quanto digitato alle variabili
            settings.ipasterisk = ipastf.getText();
            // Reached only when the IP text has the shape of four dot-separated groups of one to
            // three digits, such as 192.168.1.10. A host name like pbx.local gets the warning
            // below and nothing is saved. A port text like 50a throws here, and the call stops
            // before SavePrefs.
            settings.portasterisk = Integer.parseInt(portastf.getText());
            settings.userman = usmanf.getText();
            settings.passman = passmanf.getText();
            settings.extension = extensionf.getText();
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
            // The combos hold Integer items, so the cast unboxes the selected value, e.g. 6 lines
            // or 12 BLF fields.
            settings.numblines = (int) lineoperatorf.getSelectedItem();
            settings.blfsnumb = (int) blffieldf.getSelectedItem();
            settings.moncode = moncodef.isSelected();
            // With the phone option off, the stored type, user and password keep their old values
            // instead of being cleared.
            if (checktypephonecheck.isSelected()) {
                settings.typephone = tipotelefonoc.getSelectedItem().toString();
                settings.userphone = userphonef.getText();
                settings.passphone = passphonef.getText();
            }
            // Salvataggio nel file di preferenze
            settings.SavePrefs();

            // Disabilito la modifica a tutti i campi
            ipastf.setEditable(false);
            // The fields are locked only after SavePrefs returns. If SavePrefs throws, they stay
            // editable and the window stays open.
            portastf.setEditable(false);
            usmanf.setEditable(false);
            passmanf.setEditable(false);
            extensionf.setEditable(false);
            contextf.setEditable(false);
            prefixf.setEditable(false);
            prefixfaxf.setEditable(false);
            tentfaxf.setEditable(false);
            voicemailf.setEditable(false);
            tipotelefonoc.setEditable(false);
            userphonef.setEditable(false);
            passphonef.setEditable(false);
            // Se la gestione vision è attiva faccio update sul server remoto

            if (settings.gestionevision) {
                // The remote update runs only when the vision option is saved as on, and after the
                // local save. If it throws, the local preferences are already written but the
                // window is not disposed.
                insimp_indb();
            }
            // Chiudo questa finestra
            dispose();
        } else {

            // With a null parent the dialog is not attached to this frame. The frame stays open so
            // the IP can be corrected.
            JOptionPane.showMessageDialog(null, "Insert correct ip!", "IP Asterisk", JOptionPane.WARNING_MESSAGE);

        }
    }

    // Faccio update di tutte le impostazioni remote
    private void insimp_indb() {
        // Implemento l'aggiornamento del profilo utente
        // e sovrascrivo i dati del profilo policom precedentemente case
        List<Object> sendChat = new ArrayList<>();
        // The list is passed as built to sendToServer, so element position is the message format:
        // the command name first, then the account, then the values. Extension, typephone,
        // userphone and passphone are not sent, and tentfax comes last.
        sendChat.add("insimpostazioni_ast");
        sendChat.add(settings.account);
        sendChat.add(settings.ipasterisk);
        sendChat.add(settings.portasterisk);
        sendChat.add(settings.userman);
        sendChat.add(settings.passman);

        sendChat.add(settings.context);
        sendChat.add(settings.prefix);
        sendChat.add(settings.prefixfax);
        sendChat.add(settings.voicemail);

        sendChat.add(settings.pickup);
        sendChat.add(settings.accoutcode);
        sendChat.add(settings.checktypephone);
        sendChat.add(settings.gestionevision);
        sendChat.add(settings.singleoperator);
        sendChat.add(settings.numblines);
        sendChat.add(settings.blfsnumb);
        sendChat.add(settings.moncode);
        sendChat.add(settings.tentfax);
        // The returned list replaces the outgoing one, and only its first element is read, as a
        // status string.
        sendChat = settings.sendToServer(sendChat);
        // Controllo errori dall'invio delle informazioni al server
        String esito = (String) sendChat.get(0);
        // Any status starting with error is shown to the user; other replies are ignored, and the
        // caller closes the window either way.
        if (esito.startsWith("error")) {
            JOptionPane.showMessageDialog(this, esito, "ERRORE", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Check button handler; delegates to actionbuttans.
     */
    private void JButtonActionCheck(java.awt.event.ActionEvent evt) {
        actionbuttans();

    }

    // Con questa action la lanscio sul telefono fisico spia phonevision
    private void actionbuttans() {
        // Connects to port 4444 on the saved server address, not the IP field text. The extension,
        // phone credentials and type come from the current field values, so a test can use phone
        // details that are not yet saved.
        try {
            // Creo un nuovo Socket
            Socket socketaction = new Socket(settings.ipasterisk, 4444);

            // Preparo l'oggetto chat da inviare
            List<Object> sendAction = new ArrayList<>();
            // Message layout: command name, extension, the SPEAKER action, phone user, phone
            // password, phone type.
            sendAction.add("actionphone");
            sendAction.add(extensionf.getText());
            sendAction.add("SPEAKER");
            sendAction.add(userphonef.getText());
            sendAction.add(passphonef.getText());
            sendAction.add(tipotelefonoc.getSelectedItem().toString());

            // Invio l'oggetto costruito attraverso il socket
            ObjectOutputStream oos = new ObjectOutputStream(socketaction.getOutputStream());
            // The whole list goes as one serialized object. Nothing is read back, so the button
            // gives no feedback on success.
            oos.writeObject(sendAction);
            // Closing the object stream closes the socket's output stream and, with it, the
            // socket.
            oos.close();

        } catch (IOException ex) {
            // A refused or unreachable connection lands here and is only logged.
            Logger.getLogger(popupNaos.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Il bottone per effettuare le modifiche
    // quindi consentire l'editing di tutti i campi
    private void JButtonActionPerformedmod(java.awt.event.ActionEvent evt) {
        // Turns typing back on for the text fields and the phone-type combo. The port field is set
        // read-only here, and the tent fax field is left as it is.
        ipastf.setEditable(true);
        portastf.setEditable(false);
        usmanf.setEditable(true);
        passmanf.setEditable(true);
        extensionf.setEditable(true);
        contextf.setEditable(true);
        prefixf.setEditable(true);
        prefixfaxf.setEditable(true);
        voicemailf.setEditable(true);
        // An editable combo lets the user type a phone type outside the three listed ones, and
        // SAVE stores that text through getSelectedItem.
        tipotelefonoc.setEditable(true);
        userphonef.setEditable(true);
        passphonef.setEditable(true);

    }
    // Costruzione del frame di amministrazione

    private void initComponents() {

        // Creates the panels the constructor later fills, which is why the constructor must call
        // this first.
        PanAst = new JPanel();
        jSeparator1 = new JSeparator();
        PanPhone = new JPanel();

        // Closing the window without SAVE discards the edits, since the settings are written only
        // in the SAVE handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        javax.swing.GroupLayout PanAstLayout = new javax.swing.GroupLayout(PanAst);
        PanAst.setLayout(PanAstLayout);
        PanAstLayout.setHorizontalGroup(
                PanAstLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 351, Short.MAX_VALUE)
        );
        PanAstLayout.setVerticalGroup(
                PanAstLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 255, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout PanPhoneLayout = new javax.swing.GroupLayout(PanPhone);
        PanPhone.setLayout(PanPhoneLayout);
        PanPhoneLayout.setHorizontalGroup(
                PanPhoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        PanPhoneLayout.setVerticalGroup(
                PanPhoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 261, Short.MAX_VALUE)
        );

        // Stacks the connection panel, a 6-pixel separator and the phone panel vertically; only
        // the phone panel stretches to take extra height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(PanAst, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1)
                .addComponent(PanPhone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(PanAst, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 6, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(PanPhone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack() sizes the frame from this layout before it is centred; the constructor then sets
        // a fixed size.
        pack();
        setLocationRelativeTo(null);
    }
    private JPanel PanAst;
    private JPanel PanPhone;
    private JSeparator jSeparator1;
}
