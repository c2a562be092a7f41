// Stand-in for the javaforce jPhoneLite soft-phone (the SIP module's phone); it acts through the manager interface.
package com.talrolia.sip;

import com.talrolia.notifier.TrayPop;

import javax.swing.JFrame;

/**
 * Stand-in for javaforce jPhoneLite's PhoneApp: the soft-phone window, created hidden when the client starts
 * with the SIP module; TrayPop shows and hides it.
 */
public class PhoneApp extends JFrame {

    private final PhonePanel phonePanel;

    public PhoneApp(TrayPop trayp) {
        super("Phone");
        phonePanel = new PhonePanel(trayp);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        getContentPane().add(phonePanel);
        pack();
    }

    public BasePhone getBasePhone() {
        return phonePanel;
    }

    public PhonePanel getPhonePanel() {
        return phonePanel;
    }
}
