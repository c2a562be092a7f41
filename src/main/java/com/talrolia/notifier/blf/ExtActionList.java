/*
 * Handles clicks on the action entries for a parked call, choosing by tipo between connecting a
 * transfer ("collega"), resuming the held call ("riprendi") and starting a three-way conference
 * ("conferenza"). Each Asterisk operation runs on its own thread through BridgeChannel, PlayDtmf,
 * RedirectChannelsTwo or HangupChannel, using the mnaos reached through blfmin. After any branch,
 * including for any other tipo, the park button is reset and its conference and park map entries
 * are removed. For a conference the popup gets two exclude buttons, and clicking one hangs up a
 * single party.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.BridgeChannel;
import com.talrolia.threads.HangupChannel;
import com.talrolia.threads.PlayDtmf;
import com.talrolia.threads.RedirectChannelsTwo;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.asteriskjava.live.AsteriskChannel;

public class ExtActionList implements ActionListener {

    private final CustomButton butt;
    private final String canale;
    private final popupNaos pop;
    private final String tipo;
    private final BlfMin blfmin;
    private final CustomButton pributt;
    /**
     * canaleconfme is the only mutable field. The conference branch passes it to
     * RedirectChannelsTwo and stores it as the third conference channel, so setcanaleconfme has to
     * be called before a "conferenza" click or null is used.
     */
    private String canaleconfme;
    private final ImageIcon closeicon;

    public void setcanaleconfme(String canaleconfme) {
        this.canaleconfme = canaleconfme;
    }

    public ExtActionList(CustomButton butt, String canale, popupNaos pop, String tipo, BlfMin blfmin,
                         CustomButton pributt) {
        this.butt = butt;
        this.canale = canale;
        this.pop = pop;
        this.tipo = tipo;
        this.blfmin = blfmin;
        this.pributt = pributt;
        // The icon is loaded once per listener and shared by both exclude buttons built in
        // actionbuttescludi.
        closeicon = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/close_13_red.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // valorizzo la variabile transfcont con il numero a cui fare trasferimento
        if (tipo.equals("collega")) {
                // The button text must have the form name-number; for example "Desk-201" gives
                // varman = canale + "^Desk^201", while text without a dash makes idnum[1] throw.
                // The channel found under canale receives this as its transfcont variable before
                // the threads start. The bridge and DTMF threads are started independently, so
                // nothing orders one against the other.
                String[] idnum = butt.getText().split("-");
                String varman = canale + "^" + idnum[0] + "^" + idnum[1];
                AsteriskChannel ac = (AsteriskChannel) blfmin.getblf().getTclient().getTrclient().mnaos.getmapchannel()
                        .get(canale);
                ac.setVariable("transfcont", varman); // passo al channel in attesa nome + numero in arrivo
                // operazioni da fare sull'action del bottone collega durante operazione in entrata di trasferimento
                new Thread(new BridgeChannel(butt.getchannelpark(), canale,
                        blfmin.getblf().getTclient().getTrclient().mnaos)).start();
                new Thread(new PlayDtmf(canale, blfmin.getblf().getTclient().getTrclient().mnaos)).start(); // si manda un tasto a zombie
        }
        // riprendo il canale in attesa e lo ricollego
        if (tipo.equals("riprendi")) {
            pop.getlab3().remove(pop.getlab3());
            // toglie il tutto dentro Jpanel3
            pop.getlab3().removeAll();
            // assegno al pop, il canale che dovrà essere collegato con lui
            pop.setchannel(butt.getchannelpark());
            new Thread(new PlayDtmf(canale, blfmin.getblf().getTclient().getTrclient().mnaos)).start(); // si manda un tasto a zombie
            new Thread(new BridgeChannel(butt.getchannelpark(), canale,
                    blfmin.getblf().getTclient().getTrclient().mnaos)).start(); // si collegano i 2 channel
            String[] idnum = butt.getText().split("-");
            pop.getlab1().setText(idnum[0]);
            pop.getlab3().setText(idnum[1]);
            List list = (List) blfmin.getblf().getTclient().getTrclient().mnaos.getmap().get(canale);
        }
        if (tipo.equals("conferenza")) {
            JFLog.log("stampo canali conf " + canaleconfme);
            JFLog.log("stampo canali conf " + canale);
            JFLog.log("stampo canali conf " + butt.getchannelpark());
            JFLog.log("stampo canale " + canaleconfme);
            JFLog.log("stampo canale " + canale);
            JFLog.log("stampo canale " + butt.getconfpark());
            // metto tutti i canali nel pop
            new Thread(new RedirectChannelsTwo(canaleconfme, canale, butt.getconfpark(), butt.getconfpark(),
                    blfmin.getblf().getTclient().getTrclient().mnaos)).start();
            pop.setcanaliconferenza(new ArrayList<>());
            pop.getcanaliconferenza().add(butt.getchannelpark());
            pop.getcanaliconferenza().add(canale);
            pop.getcanaliconferenza().add(canaleconfme);
            // e faccio partire il metodo di escludi
            String part = butt.getText();
            actionbuttescludi(null, part);
        }
        // This reset runs for every tipo: it clears the text, sets grey colours and hides the
        // first popup item. It also sets status 0, which stops blinking only for a button named
        // "phone_search".
        butt.setToolTipText("");
        butt.setText("");
        butt.setBackground(setup.greyconf);
        butt.setcolor1(Color.gray);
        butt.setcolor2(Color.white);
        butt.setstatus(0);
        butt.getpopmenu().getComponent(0).setVisible(false);
        // svuoto i pulsanti della conferenza
        List<Object> lconfbutt = (List) blfmin.getblf().getTclient().getTrclient().mnaos.getmapconf()
                .get(butt.getchannelpark());
        JPanel panel1 = (JPanel) lconfbutt.get(1);
        ((AbstractButton) panel1.getComponent(0)).setText("");
        // cancello l'icona
        ((AbstractButton) panel1.getComponent(0)).setIcon(null);
        ((AbstractButton) panel1.getComponent(1)).setText("");
        // cancello l'icona
        ((AbstractButton) panel1.getComponent(1)).setIcon(null);
        blfmin.getblf().getTclient().getTrclient().mnaos.getmapconf().remove(butt.getchannelpark());
        blfmin.getmappark().remove(pributt);
        butt.setchannel(null);
        butt.setchannelpark(null);
    }

    private void actionbuttescludi(ActionEvent e, String part) {
        pop.getlab3().remove(pop.getlab3());
        pop.getlab3().removeAll();
        pop.getlab3().setLayout(new GridLayout(0, 2));
        // Replaces lab3's contents with a two-column grid holding one exclude button per party:
        // butt1 labelled with lab1's text, butt2 with part. The channel names are copied now, so
        // later changes to the list do not reach the listeners. The wiring crosses: butt1 hangs up
        // the channel at index 1 and butt2 the one at index 0.
        CustomButton butt1 = new CustomButton(pop.getlab1().getText(), Color.gray, Color.gray,
                blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings);
        butt1.setForeground(Color.orange);
        butt1.setIcon(closeicon);
        CustomButton butt2 = new CustomButton(part, Color.gray, Color.gray,
                blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings);
        butt2.setForeground(Color.orange);
        butt2.setIcon(closeicon);
        pop.getlab3().add(butt1);
        pop.getlab3().add(butt2);
        String chanpart1 = (String) pop.getcanaliconferenza().get(0);
        String chanpart2 = (String) pop.getcanaliconferenza().get(1);
        butt1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttescludipart(e, chanpart2);
            }
        });
        butt2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttescludipart(e, chanpart1);
            }
        });
    }

    private void actionbuttescludipart(ActionEvent e, String chanpart) {
        // riaggancio in un thread separato per non bloccare l'interfaccia grafica
        new Thread(new HangupChannel(chanpart, pop.mnaos)).start();
        JButton esc = (JButton) e.getSource();
        pop.getlab3().remove(esc);
        pop.getlab3().setLayout(new GridLayout(0, 1));
        if (pop.getlab3().getComponents().length == 0) {
            new Thread(new HangupChannel((String) pop.getcanaliconferenza().get(2), pop.mnaos)).start();
        }
    }

}
