package com.talrolia.xmpp;

import com.talrolia.notifier.StretchIcon;
import com.talrolia.notifier.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javaforce.JFLog;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Profilo (vCard) di un contatto chat, aperto dall'avatar della sua lampada.
 */
public class XmppProfile extends JFrame {

    public JLabel labAvatar;
    public JLabel labNome;
    public JLabel labNick;
    public JLabel labOrg;
    public JLabel labJabber;

    public XmppProfile(XmppManager xmpp, String user) {
        setTitle(user);
        setIconImage(setup.beelog);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        Color sfondo = xmpp.getcxmpp().getSettings().theme_color;
        getContentPane().setBackground(sfondo);
        getContentPane().setLayout(new BorderLayout());

        labAvatar = new JLabel();
        labAvatar.setPreferredSize(new Dimension(96, 96));
        labNome = new JLabel();
        labNick = new JLabel();
        labOrg = new JLabel();
        labJabber = new JLabel(user);

        JPanel dati = new JPanel(new GridLayout(0, 1));
        dati.setBackground(sfondo);
        for (JLabel lab : new JLabel[]{labNome, labNick, labOrg, labJabber}) {
            lab.setForeground(Color.white);
            lab.setHorizontalAlignment(SwingConstants.LEFT);
            dati.add(lab);
        }
        try {
            SmackConfiguration.setPacketReplyTimeout(30000);
            VCard vCard = new VCard();
            vCard.load(xmpp.getconnection(), user);
            labNome.setText(nonNullo(vCard.getFirstName()) + " " + nonNullo(vCard.getLastName()));
            labNick.setText(nonNullo(vCard.getNickName()));
            labOrg.setText(nonNullo(vCard.getOrganization()));
            try {
                StretchIcon avataricon = new StretchIcon(vCard.getAvatar(), true);
                avataricon.cxmpp = xmpp.getcxmpp();
                labAvatar.setIcon(avataricon);
            } catch (NullPointerException ef) {
                labAvatar.setIcon(xmpp.getcxmpp().Avataranonimo);
            }
        } catch (Exception ex) {
            JFLog.log("profilo xmpp di " + user + " " + ex.toString());
            labAvatar.setIcon(xmpp.getcxmpp().Avataranonimo);
        }
        add(labAvatar, BorderLayout.WEST);
        add(dati, BorderLayout.CENTER);
        pack();
    }

    private String nonNullo(String s) {
        return s == null ? "" : s;
    }
}
