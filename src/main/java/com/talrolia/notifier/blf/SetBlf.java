/*
 * Builds an always-on-top settings window. Each row pairs a caption with a checkbox, drop-down or
 * text field, and each control is pre-filled from the SettingBLF object the tray component holds,
 * so edits land in that same shared object. Pressing SAVE copies the controls back into it,
 * rebuilds the language strings and persists through SavePrefs. It then writes to the database
 * when the tray is logged in, offers a restart if the language changed, and closes the window.
 * EDIT only makes the position drop-down editable, and nothing is written until SAVE.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.LanguageBlf;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.setup;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

public class SetBlf extends JFrame {

    private final JLabel popup;
    private final JLabel popupmail;
    private final JLabel popupmailaudio;
    private final JLabel publicpark;
    private final JLabel videocampanello;
    private final JLabel apriporta;
    private final JLabel sortblf;
    private final JLabel position;
    private final JLabel language;
    private final JLabel audiomail;
    private final JLabel chatsend;
    private final JLabel international;
    private final JLabel faxheader;

    private final JCheckBox popupf;
    private final JCheckBox popupmailf;
    private final JCheckBox popupmailaudiof;
    private final JCheckBox publicparkf;
    private final JCheckBox videocampanellof;
    private final JCheckBox sortblff;
    private final JCheckBox chatsendf;
    private final JCheckBox audiomailf;

    private final JComboBox positionf;
    private final JComboBox languagef;

    private final JTextField internationalf;
    private final JTextField apriportaf;
    private final JTextField faxheaderf;

    private final JButton savepref;
    private final JButton modpref;

    private final TrayPop trayp;
    /**
     * Same object as trayp.settings, not a copy, so every assignment in the save handler is seen
     * at once by anything else holding the tray's settings.
     */
    private SettingBLF settings;  

    public SetBlf(TrayPop trayp) {
        this.trayp = trayp;
        settings = trayp.settings;

        // Runs before the grid layout is set: it packs the frame to its GroupLayout's preferred
        // 403 by 355 and centres it, and since no second pack follows the additions below, the
        // window keeps that size.
        initComponents();
        setIconImage(setup.beelog);

        setTitle(settings.l.Settings);
        // Replaces the GroupLayout that initComponents put on the content pane; 13 caption/control
        // pairs plus the SAVE/EDIT pair fill exactly 14 rows of two columns, 28 cells.
        GridLayout layout = new GridLayout(14, 2);
        setLayout(layout);

        popup = new JLabel(settings.l.EnablePopup);
        popupmail = new JLabel(settings.l.EnablePopupMail);
        popupmailaudio = new JLabel(settings.l.EnableAudioNot);
        audiomail = new JLabel(settings.l.EnableRecNot);
        videocampanello = new JLabel(settings.l.EnableVideoCamp);
        apriporta = new JLabel(settings.l.ApriPorta);
        publicpark = new JLabel(settings.l.EnableParkPublic);
        sortblf = new JLabel(settings.l.SortBlf);
        position = new JLabel(settings.l.BlfPosition);
        language = new JLabel(settings.l.LanguageSett);
        international = new JLabel(settings.l.international);
        chatsend = new JLabel(settings.l.chatsendtext);
        faxheader = new JLabel(settings.l.FaxHeader);

        popupf = new JCheckBox();
        popupf.setSelected(settings.popup);
        popupmailf = new JCheckBox();
        popupmailf.setSelected(settings.popupmail);
        popupmailaudiof = new JCheckBox();
        popupmailaudiof.setSelected(settings.checkaudiomail);

        publicparkf = new JCheckBox();
        publicparkf.setSelected(settings.publicpark);
        videocampanellof = new JCheckBox();
        videocampanellof.setSelected(settings.videocampanello);
        sortblff = new JCheckBox();
        sortblff.setSelected(settings.sortblf);
        chatsendf = new JCheckBox();
        chatsendf.setSelected(settings.chatsend);
        audiomailf = new JCheckBox();
        audiomailf.setSelected(settings.RecMail);

        String lanStrings[] = {"English", "Italiano"};
        languagef = new JComboBox<>(lanStrings);
        // On a non-editable JComboBox, a stored value that is null or not one of the two listed
        // names leaves the first entry selected, so English is shown and is what SAVE will store.
        languagef.setSelectedItem(settings.language);

        String petStrings[] = {"Left", "Right"};
        positionf = new JComboBox<>(petStrings);
        positionf.setSelectedItem(settings.position);

        internationalf = new JTextField();
        internationalf.setText(settings.internationalprefix);

        faxheaderf = new JTextField(settings.header_fax);

        apriportaf = new JTextField();
        apriportaf.setText(settings.extapriporta);

        savepref = new JButton("SAVE");
        // Any exception from the save handler is only logged; because dispose() is its last step,
        // a failure part way leaves the window open, with the settings fields already assigned
        // kept.
        savepref.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    JButtonActionPerformed(evt);
                } catch (IOException ex) {
                    Logger.getLogger(SetBlf.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TransformerException ex) {
                    Logger.getLogger(SetBlf.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ParserConfigurationException ex) {
                    Logger.getLogger(SetBlf.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(SetBlf.class.getName()).log(Level.SEVERE, null, ex);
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

        // GridLayout fills row by row, left to right, so each caption must be added just before
        // its control; moving a single add shifts every later row.
        add(popup);
        add(popupf);
        add(popupmail);
        add(popupmailf);

        add(popupmailaudio);
        add(popupmailaudiof);

        add(audiomail);
        add(audiomailf);

        add(faxheader);
        add(faxheaderf);

        add(videocampanello);
        add(videocampanellof);
        add(apriporta);
        add(apriportaf);
        add(publicpark);
        add(publicparkf);
        add(sortblf);
        add(sortblff);
        add(chatsend);
        add(chatsendf);

        add(position);
        add(positionf);
        add(language);
        add(languagef);
        add(international);
        add(internationalf);

        add(savepref);
        add(modpref);

        setVisible(true);
    }

    /**
     * Writes into the shared settings in a fixed order: plain fields, then language, then
     * persistence, then the optional database write and restart prompt, and finally closes the
     * window.
     */
    private void JButtonActionPerformed(ActionEvent evt) throws IOException, TransformerConfigurationException, TransformerException, ParserConfigurationException, Exception {
        settings.popup = popupf.isSelected();
        settings.checkaudiomail = popupmailaudiof.isSelected();
        settings.popupmail = popupmailf.isSelected();
        settings.popupmailaudio = popupmailaudiof.isSelected();
        settings.RecMail = audiomailf.isSelected();
        settings.publicpark = publicparkf.isSelected();
        settings.videocampanello = videocampanellof.isSelected();
        settings.chatsend = chatsendf.isSelected();
        settings.sortblf = sortblff.isSelected();
        settings.position = (String) positionf.getSelectedItem();
        settings.internationalprefix = internationalf.getText();
        settings.extapriporta = apriportaf.getText();

        // Must run before settings.language is overwritten below. Example: stored "Italiano" with
        // "English" picked gives restart true; a null stored language never triggers a restart.
        Boolean restart = false;
        if (settings.language != null) {
            if (!settings.language.equals(languagef.getSelectedItem())) {
                restart = true;
            }
        }

        // A fresh LanguageBlf is set to the selection even when the language is unchanged;
        // captions already on this window keep their old text.
        settings.l = new LanguageBlf();
        settings.language = (String) languagef.getSelectedItem();
        settings.l.setLanguage(settings.language);
        settings.header_fax = faxheaderf.getText();

        // Runs before the database write and the restart so the values are stored before the
        // process can exit; if it throws, none of the later steps run.
        settings.SavePrefs();
        positionf.setEditable(false);
        // The database write happens only when gestionevision is set and the tray's logout item
        // exists and is enabled; the null test comes first so isEnabled() is never called on null.
        if (trayp.settings.gestionevision == true && trayp.getLogoutItem() != null && trayp.getLogoutItem().isEnabled() == true) {
            settings.insImpDb(this);
        }
        // On YES a new JVM is launched and this process exits at once, so dispose() is never
        // reached; on NO the new language stays saved and only a console line is printed.
        if (restart == true) {
            int dialogButton = JOptionPane.YES_NO_OPTION;
            int dialogResult = JOptionPane.showConfirmDialog(this, "Il cambio lingua presuppone il riavvio del software!", "Attenzione!", dialogButton);
            if (dialogResult == JOptionPane.YES_OPTION) {
                String[] run = {"java", "-jar", "dist/asternotify_2.jar"};
                try {
                    Runtime.getRuntime().exec(run);
                } catch (Exception e) {

                }
                System.exit(0);
            } else {
                System.out.println("No Option");
            }
        }
        dispose();
    }

    private void insimp_indb() {
        settings.setImpostazioniGenerali();

    }

    /**
     * Lets the user type a position outside the Left/Right list; the save handler casts the
     * selection to String and sets the combo back to non-editable.
     */
    private void JButtonActionPerformedmod(ActionEvent evt) {
        positionf.setEditable(true);
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 403, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 355, Short.MAX_VALUE)
        );
        pack();
        setLocationRelativeTo(null);
    }
}
