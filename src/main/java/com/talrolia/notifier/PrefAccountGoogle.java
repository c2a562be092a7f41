/*
 * Shows a small window for viewing and editing the Google account name and password stored in
 * setup.prefs. The constructor runs initComponents, then switches to a three-by-two grid of
 * labels, fields prefilled from prefs, and SAVE and EDIT buttons, and shows the window. SAVE
 * writes both fields back to prefs and locks them, and EDIT unlocks them again.
 */
package com.talrolia.notifier;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PrefAccountGoogle extends JFrame {

	private final javax.swing.JLabel googleacc;
	private final javax.swing.JLabel googlepass;
	private final javax.swing.JTextField googleaccf;
	private final javax.swing.JTextField googlepassf;
	private final javax.swing.JButton savepref;
	private final javax.swing.JButton modpref;
	/**
	 * Kept only so that getmanaos can return it.
	 */
	private final MaNaos manaos;

	public PrefAccountGoogle(MaNaos manaos) {
		this.setTitle(setup.prefs.prefs.get("SettingsAccount", "Settings Account"));
		this.manaos = manaos;
		initComponents();
		this.setIconImage(setup.beelog);
		// Replaces the GroupLayout set in initComponents; the components fill the grid row by row:
		// account, password, then the two buttons.
		GridLayout layout = new GridLayout(3, 2);
		this.setLayout(layout);
                googleacc = new JLabel("Google Account:");
		googlepass = new JLabel("Google Password:");
		googleaccf = new JTextField(setup.prefs.prefs.get("googleaccount", ""));
		googlepassf = new JPasswordField(setup.prefs.prefs.get("googlepassword", ""));
                savepref = new JButton("SAVE");
		savepref.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JButtonActionPerformed(evt);
			}
		});
                modpref = new JButton("EDIT");
                modpref.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JButtonActionPerformedmod(evt);
			}
		});
                this.add(googleacc);
                this.add(googleaccf);
                this.add(googlepass);
                this.add(googlepassf);
                this.add(savepref);
                this.add(modpref);
                this.setVisible(true);
	}

	/**
	 * Fields start editable; after saving they stay read-only until EDIT is pressed.
	 */
	private void JButtonActionPerformed(java.awt.event.ActionEvent evt) {
            setup.prefs.prefs.put("googleaccount", googleaccf.getText());
            setup.prefs.prefs.put("googlepassword", googlepassf.getText());
            googleaccf.setEditable(false);
            googlepassf.setEditable(false);
        }
        
	private void JButtonActionPerformedmod(java.awt.event.ActionEvent evt) {                
                googleaccf.setEditable(true);
                googlepassf.setEditable(true);
        }

	public MaNaos getmanaos() {
		return manaos;
	}

	/**
	 * Sets dispose-on-close, then packs against an empty layout of 321 by 89 and centres the
	 * window. The constructor adds the components later without packing again, so the window keeps
	 * this size.
	 */
	private void initComponents() {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 321, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 89, Short.MAX_VALUE)
		);

		pack();
		setLocationRelativeTo(null);
	}

}
