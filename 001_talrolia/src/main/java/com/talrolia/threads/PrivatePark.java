/*
 * Parks a call in the first free private conference slot of the BLF panel. The data can come from
 * a popup or a phone panel: run() reads the conference button list, the parallel panel list, a
 * caller label, the park channel and the user's own channel from whichever one was passed in. It
 * then claims the first button whose status is not 1. It marks that button red with the caller
 * text and starts a RedirectChannel thread that moves the park channel into the slot's conference.
 * It also records the slot in the shared mapconf, keyed by park channel.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.sip.PhonePanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

import javax.swing.JPanel;

    public class PrivatePark implements Runnable {

    /**
     * Only one of popup and phonepanel is set, depending on the constructor; run() uses a non-null
     * popup to choose the popup branch.
     */
    popupNaos popup;
    PhonePanel phonepanel;
    SettingBLF settings;

    /**
     * Leaves phonepanel null, so run() takes its data from the popup.
     */
    public PrivatePark(SettingBLF settings, popupNaos popup) {
        this.popup = popup;
        this.settings = settings;
    }

    /**
     * Leaves popup null, so run() reads the phone panel and skips every popup-only step (toggle
     * check, tipocanale, holdext).
     */
    public PrivatePark(SettingBLF settings, PhonePanel phonepanel) {
        this.phonepanel = phonepanel;
        this.settings = settings;
    }

    @Override
    public void run() {
        MaNaos mnaos;
        List<Object> listconf;
        List<Object> listcomp;
        String contatto;
        String channelpark;
        String channelme;
        ConcurrentHashMap mapconf;

        if (popup != null) {
            mnaos = popup.mnaos;
            listconf = mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistconf();
            listcomp = mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
            // The caller text joins two popup labels with a dash, e.g. "100" and "Office" give
            // "100-Office"; it becomes the button's text and tooltip.
            contatto = popup.getlab1().getText() + "-" + popup.getlab3().getText();
            channelpark = popup.getchannel();
            channelme = popup.getchannelme();
            mapconf = mnaos.getmapconf();
        } else {
            // This branch needs a non-null phonepanel; a null one throws NullPointerException
            // already in this log call.
            JFLog.log("canale phone " + phonepanel.getChannelPark());

            mnaos = phonepanel.getTrayP().getTrClientin().getblfnaos().getblf().getTclient().getTrclient().mnaos;
            listconf = phonepanel.getTrayP().getTrClientin().getblfnaos().getblf().getblfmin().getlistconf();
            listcomp = phonepanel.getTrayP().getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
            contatto = phonepanel.getCalleridNum();
            channelpark = phonepanel.getChannelPark();
            channelme = phonepanel.getChannelMe();
            mapconf = mnaos.getmapconf();
        }

        JFLog.log("sono qui ");

        // listconf and listcomp are parallel lists: entry y of listcomp is the panel that belongs
        // to conference button y.
        for (int y = 0; y < listconf.size(); y++) {
            CustomButton butt = (CustomButton) listconf.get(y);
            JFLog.log("stampo stato bottone " + butt.getstatus());
            // Status 1 marks a slot as taken; the next lines set it, so a later run skips this
            // button.
            if (butt.getstatus() != 1) {
                JPanel panelt = (JPanel) listcomp.get(y);
                butt.setToolTipText(contatto);
                butt.setText(contatto);
                butt.setBackground(Color.red);
                butt.setstatus(1);
                butt.getpopmenu().getComponent(0).setVisible(true);
                butt.setcolor1(Color.red);
                butt.setcolor2(Color.LIGHT_GRAY);
                butt.setchannelpark(channelpark);
                // The conference name is the user's extension, then the button's list index, then
                // "-pri". For example, extension "200" and index 3 give "2003-pri". The same
                // string is used as the redirect extension below.
                butt.setconfpark(mnaos.getTrayPop().settings.extension + listconf.indexOf(butt) + "-pri");

                if (popup != null) {
                    butt.settipocanale(popup.gettipocanale());
                    butt.settipoinout(popup.gettipoinout());
                    
                    // When the popup's action toggle is selected, the user's own channel is hung
                    // up on a separate thread.
                    if (popup.getactionbuttogle().isSelected()) {
                        popup.setholdext(false);
                        new Thread(new HangupChannel(channelme, mnaos)).start();
                    } 
                    
                }
                JFLog.log("faccio redirect channelpark " + channelpark);
                // The seven-argument constructor sets channelme, so after redirecting the park
                // channel to context from-conf-blf, priority 1, the thread also starts a hangup of
                // channelme.
                RedirectChannel red = new RedirectChannel(settings, mnaos, channelpark,
                        channelme, "from-conf-blf", mnaos.getTrayPop().settings.extension + listconf.indexOf(butt) + "-pri", 1);
                Thread tred = new Thread(red);
                tred.start();

                // Components 0 and 1 of the slot panel must be CustomButtons; otherwise the casts
                // throw ClassCastException.
                CustomButton b1 = (CustomButton) panelt.getComponent(0);
                b1.setIcon(setup.confprivatepark);

                CustomButton b2 = (CustomButton) panelt.getComponent(1);
                b2.setIcon(setup.conference);

                // A positional entry: button, panel, index. Readers of mapconf have to use this
                // same order.
                List<Object> lconfbutt = new ArrayList();
                lconfbutt.add(butt);
                lconfbutt.add(panelt);
                lconfbutt.add(y);

                JFLog.log("arrivo qui mnaos " + lconfbutt);

                // Keyed by park channel; parking the same channel again replaces the earlier
                // entry.
                mapconf.put(channelpark, lconfbutt);

                if (popup != null) {
                    popup.setholdext(false);
                }

                // Only one slot is claimed per run.
                break;
            } else {
                // A taken slot that already holds this park channel ends the scan, so the call is
                // not parked twice. If every slot is taken and none matches, nothing happens.
                if (channelpark.equals(butt.getchannelpark())) {
                    break;
                }
            }

        }
    }
}
