/*
 * Shows a small window for editing the Google account name and password kept in the shared
 * preference store under googleaccount and googlepassword. The constructor fills a three-row grid
 * with the stored values. SAVE writes both fields back, locks them and passes the result of a
 * CheckGoogle check on the saved credentials to the MaNaos instance as its contacts service. EDIT
 * unlocks the fields again.
 */
package com.talrolia.notifier;

import com.talrolia.notifierGoogleNaos.CheckGoogle;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PrefAccountGoogle extends JFrame{
    
    private final JLabel googleacc;
    private final JLabel googlepass;
    private final JTextField googleaccf;
    private final JTextField googlepassf;
    private final JButton savepref;
     private final JButton modpref;
    private final MaNaos manaos;
    
    public PrefAccountGoogle(MaNaos manaos) {
        
        setTitle(setup.prefs.prefs.get("SettingsAccount", "Settings Account"));
        this.manaos = manaos;
        // Runs before the grid is installed. It packs the still-empty window to the preferred size
        // of its gaps, about 321 by 89, and that size is kept because nothing repacks after the
        // components are added.
        initComponents();
        setIconImage(setup.beelog);
	// Three rows of two cells, filled in the order of the add calls below: account label and
	// field, password label and masked field, then the SAVE and EDIT buttons.
	GridLayout layout = new GridLayout(3,2);
        setLayout(layout);

        googleacc = new JLabel("Google Account:");
        googlepass = new JLabel("Google Password:");
        
        googleaccf = new JTextField(setup.prefs.prefs.get("googleaccount", ""));
  	googlepassf = new JPasswordField(setup.prefs.prefs.get("googlepassword", ""));
        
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
        
        add(googleacc);
        add(googleaccf);

        add(googlepass);
        add(googlepassf);
        
        add(savepref);
        add(modpref);
        
        setVisible(true);
    }
    
    
    private void JButtonActionPerformed(ActionEvent evt) {
    
        setup.prefs.prefs.put("googleaccount", googleaccf.getText());
        setup.prefs.prefs.put("googlepassword", googlepassf.getText());
        googleaccf.setEditable(false);
        googlepassf.setEditable(false);
        CheckGoogle checkg = new CheckGoogle();
        // The credentials are read back from the preference store that was just written, so the
        // check uses exactly what was saved; this window is passed along as the third argument.
        manaos.setContactsService(checkg.checkGoogle(setup.prefs.prefs.get("googleaccount", ""), setup.prefs.prefs.get("googlepassword", ""), this));
        
    }
    
    private void JButtonActionPerformedmod(ActionEvent evt) {
       googleaccf.setEditable(true);
       googlepassf.setEditable(true);

    }
    
    public MaNaos getmanaos() {
        return manaos;
    }
   
    private void initComponents() {
        // Closing disposes only this window, not the rest of the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 321, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 89, Short.MAX_VALUE)
        );

        pack();
        // A null reference centres the window on the screen.
        setLocationRelativeTo(null);
    }

}
