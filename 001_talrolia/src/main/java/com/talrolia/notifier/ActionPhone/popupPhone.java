/*
 * Shows a phone-control popup: the constructor lets the base popup build its parts, then regroups
 * them under a row of four icon buttons for speaker, headset, volume down and volume up. Every
 * button calls actionbuttans with a fixed action word. HEADSET can only act locally, through the
 * tray's phone app. The other three actions are written as a serialized list to a socket on port
 * 4444 of the configured server host.
 */
package com.talrolia.notifier.ActionPhone;

import com.talrolia.notifier.CheckActivePop;
import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JPanel;

public class popupPhone extends popupNaos {

    /**
     * addPanelPhone removes and moves components that the superclass constructor creates, so it
     * has to run after super.
     */
    public popupPhone(int pos, String channel, MaNaos mnaos, SettingBLF settings) {
        super(pos, channel, mnaos, settings);
        addPanelPhone();

    }
    int valuevol = 5;

    /**
     * Regroups the popup: lab1 and a new four-button row go into panphone at grid row 0,
     * panpopbutt moves to row 4 and the panel from getpanpop() moves to row 3.
     */
    public void addPanelPhone() {
        JPanel panphone = new JPanel();
        panphone.setBorder(null);
        panphone.setBackground(settings.theme_color);

        // lab1 leaves the popup's own grid here so it can be added again inside panphone, under
        // the buttons.
        remove(getlab1());
        getgbc().gridx = 0;
        getgbc().gridy = 0;
        getgbc().weightx = 1.0;
        getgbc().weighty = 1.0;
        getgbc().fill = GridBagConstraints.BOTH;

        JPanel funcphone = new JPanel();
        // Zero rows with four columns makes GridLayout add rows as needed, so the four buttons sit
        // on one line.
        funcphone.setLayout(new GridLayout(0, 4));
        funcphone.setBackground(setup.backpanel);
        funcphone.setBorder(null);

        // Each of the four buttons works the same way: one listener passes one fixed action word
        // to actionbuttans.
        CustomButton answer = new CustomButton("", settings.theme_color, Color.GRAY, settings);
        answer.setBackground(settings.theme_color);
        answer.setIcon(setup.SpeakerPhone);
        answer.setBorder(null);

        answer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttans("SPEAKER");
            }
        });

        CustomButton headset = new CustomButton("", settings.theme_color, Color.GRAY, settings);
        headset.setBackground(settings.theme_color);
        headset.setIcon(setup.HeadsetPhone);
        headset.setBorder(null);

        headset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttans("HEADSET");
            }
        });

        CustomButton voldown = new CustomButton("", settings.theme_color, Color.GRAY, settings);
        voldown.setBackground(settings.theme_color);
        voldown.setForeground(Color.white);
        voldown.setIcon(setup.VolDown);
        voldown.setBorder(null);

        voldown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttans("VOLUME_DOWN");
            }
        });

        CustomButton volup = new CustomButton("", settings.theme_color, Color.GRAY, settings);
        volup.setBackground(settings.theme_color);
        volup.setBackground(new Color(14, 14, 15));
        volup.setForeground(Color.white);
        volup.setBorder(null);
        volup.setIcon(setup.VolUp);
        volup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttans("VOLUME_UP");
            }
        });

        funcphone.add(answer);
        funcphone.add(headset);
        funcphone.add(voldown);
        funcphone.add(volup);

        // Two rows: the button strip on top and lab1 below it.
        panphone.setLayout(new GridLayout(2, 0));
        panphone.setBackground(settings.theme_color);
        panphone.add(funcphone);
        panphone.add(getlab1());

        // GridBagLayout.setConstraints keeps a copy, so the shared gbc can be changed for later
        // components without moving panphone.
        getlayout().setConstraints(panphone, getgbc());

        // panpopbutt is removed and added again so it takes its new position at row 4.
        remove(panpopbutt);

        getgbc().gridx = 0;
        getgbc().gridy = 4;
        getgbc().weightx = 1.0;
        getgbc().weighty = 1.0;
        getgbc().ipady = 10;
        getgbc().fill = GridBagConstraints.BOTH;

        getlayout().setConstraints(panpopbutt, getgbc());
        add(panpopbutt);

        getgbc().gridx = 0;
        getgbc().gridy = 3;
        getgbc().weightx = 1.0;
        getgbc().weighty = 1.0;
        getgbc().ipady = 10;
        getgbc().fill = GridBagConstraints.BOTH;

        // getpanpop() is not added again, so this only changes the constraints of a component
        // already in the popup; the ipady of 10 set above applies to it too.
        getlayout().setConstraints(getpanpop(), getgbc());

        add(panphone);

    }

    /**
     * Builds no reply. A press either asks the local SIP phone to answer or sends one request over
     * a fresh socket, and any IOException is only logged.
     */
    private void actionbuttans(String action) {
        Socket s;

        // In single-operator mode, the first press on a popup not yet answered starts
        // CheckActivePop on its own thread, and the action below still runs straight away.
        if (!getanswered() && mnaos.getTrayPop().settings.singleoperator == true) {
            CheckActivePop d = new CheckActivePop(getmnaos(), this);
            Thread f = new Thread(d);
            f.start();
        }

        // With SIP set to anything other than 1, HEADSET does nothing apart from the check above.
        if (action.equals("HEADSET")) {
            if (settings.SIP == 1) {
                JFLog.log("rispondo ");
                mnaos.getTrayPop().getPhoneApp().getBasePhone().call();
            }

        } else {
            try {
                s = new Socket(mnaos.getTrayPop().settings.ipasterisk, 4444);
                // The request is a list in this fixed order: the tag "actionphone", the extension,
                // the action word, the user, the password and the phone type.
                List<Object> sendAction = new ArrayList<Object>();
                sendAction.add("actionphone");
                sendAction.add(mnaos.getTrayPop().settings.extension);
                sendAction.add(action);
                sendAction.add(mnaos.getTrayPop().settings.userphone);
                sendAction.add(mnaos.getTrayPop().settings.passphone);
                sendAction.add(mnaos.getTrayPop().settings.typephone);

                ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());

                oos.writeObject(sendAction);

                // Closing the ObjectOutputStream also closes the socket's output stream, which
                // ends the connection.
                oos.close();

            } catch (IOException ex) {
                Logger.getLogger(popupNaos.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }
}
