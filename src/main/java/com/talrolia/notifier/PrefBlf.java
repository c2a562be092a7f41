/*
 * Shows a small preferences window with checkboxes for popup and line notifications. The popup box
 * starts from the popup flag of a SettingBLF object created by this window, and the line box
 * starts from the lineuser preference. SAVE writes the popup choice into that SettingBLF object
 * and the line choice into the preference store as "true" or "false".
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class PrefBlf extends JFrame{
    
    private final JLabel popup;
    private final JLabel linuser;
    private final JCheckBox popupf;
    private final JCheckBox linuserf;
    private final JButton savepref;
    private final JButton modpref;
    /**
     * Created here rather than passed in, so the popup value read and written belongs to this
     * window's own instance.
     */
    private SettingBLF settings = new SettingBLF();
    
    public PrefBlf() {
        
        initComponents();
        setIconImage(setup.beelog);
	// With six components and two fixed rows, GridLayout uses three columns and fills them row by
	// row: popup label, popup box and line label, then line box, SAVE and EDIT.
	GridLayout layout = new GridLayout(2,2);
        setLayout(layout);

        popup = new JLabel("Popup Notify:");
        linuser = new JLabel("Line Notify:");
        
        // Each checkbox is labelled with the text of its starting value, for example "true" or
        // "false"; the label does not change when the box is toggled.
        popupf = new JCheckBox(Boolean.toString(settings.popup), settings.popup);
        // With no lineuser preference stored, the label is empty and the box starts unticked,
        // since parsing an empty string yields false.
        linuserf = new JCheckBox(setup.prefs.prefs.get("lineuser", ""), Boolean.parseBoolean(setup.prefs.prefs.get("lineuser", "")));
        
        savepref = new JButton("SAVE");
        savepref.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            JButtonActionPerformed(evt);
        }
        });
        modpref = new JButton("EDIT");
        modpref.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            JButtonActionPerformedmod(evt);
        }
        });
        
        add(popup);
        add(popupf);

        add(linuser);
        add(linuserf);
        
        add(savepref);
        add(modpref);
        
        setVisible(true);
    }
    
    
    private void JButtonActionPerformed(ActionEvent evt) {
    
        settings.popup = popupf.isSelected();
        // Stored as the text "true" or "false", which the constructor parses back with
        // Boolean.parseBoolean.
        setup.prefs.prefs.put("lineuser", Boolean.toString(linuserf.isSelected()));
        
        
    }
    
    private void JButtonActionPerformedmod(ActionEvent evt) {
       
        
    }
    
    
   
    private void initComponents() {
        // Closing disposes only this window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 108, Short.MAX_VALUE)
        );

        pack();
        setLocationRelativeTo(null);
    }

}
