// Stand-in for the javaforce jPhoneLite soft-phone (the SIP module's phone); it acts through the manager interface.
package com.talrolia.sip;

import com.talrolia.notifier.TrayPop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Stand-in for javaforce jPhoneLite's PhonePanel: the phone's panel (extension, number, call, answer, hang up) and
 * the channels of the current call that MaNaos hands to it for the private park.
 */
public class PhonePanel extends BasePhone {

    private String calleridNum;
    private String channelMe;
    private String channelPark;
    private final JTextField number = new JTextField(12);

    public PhonePanel(TrayPop trayp) {
        super(trayp);
        add(new JLabel("SIP/" + trayp.settings.extension));
        add(number);
        JButton chiama = new JButton("Chiama");
        chiama.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lines[line].dial = number.getText();
                call();
            }
        });
        add(chiama);
        JButton rispondi = new JButton("Rispondi");
        rispondi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                answer();
            }
        });
        add(rispondi);
        JButton chiudi = new JButton("Chiudi");
        chiudi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                end();
            }
        });
        add(chiudi);
    }

    /** The SIP menu item: the stand-in has no SIP settings of its own, it shows the phone. */
    public void cfgAction(ActionEvent evt, boolean show) {
        SwingUtilities.getWindowAncestor(this).setVisible(show);
    }

    public String getCalleridNum() {
        return calleridNum;
    }

    public void setCalleridNum(String calleridNum) {
        this.calleridNum = calleridNum;
    }

    public String getChannelMe() {
        return channelMe;
    }

    public void setChannelMe(String channelMe) {
        this.channelMe = channelMe;
    }

    public String getChannelPark() {
        return channelPark;
    }

    public void setChannelPark(String channelPark) {
        this.channelPark = channelPark;
    }

    public TrayPop getTrayP() {
        return trayp;
    }
}
