/*
 * Parks the current call on the first free private-conference BLF button and redirects the channel
 * there. The two constructors choose the source: a popupNaos or a PhonePanel. run reads from that
 * source the conference buttons and their panels, the contact text, the channel to park and the
 * user's own channel, then scans the buttons in order. The first button found with a status other
 * than 1 is relabelled, turned red, set to status 1, given the channel and a conference name, and
 * recorded in the shared getmapconf() map under the parked channel. A RedirectChannel thread then
 * moves the call.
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
    popupNaos popup;

    PhonePanel phonepanel;

    SettingBLF settings;

    /**
     * Public so that callers can read the button that run last examined or claimed.
     */
    public CustomButton butt;

    public PrivatePark(SettingBLF settings, popupNaos popup) {
        this.popup = popup;
        this.settings = settings;
    }

    public PrivatePark(SettingBLF settings, PhonePanel phonepanel) {
        this.phonepanel = phonepanel;
        this.settings = settings;
    }

    public void run() {
        MaNaos mnaos;
        List<Object> listconf;
        List<Object> listcomp;
        String contatto;
        String channelpark;
        String channelme;
        ConcurrentHashMap mapconf;
        // popup is non-null only after the popup constructor; otherwise phonepanel supplies the
        // same values through a different chain of getters.
        if (this.popup != null) {
            mnaos = this.popup.mnaos;
            listconf = mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistconf();
            listcomp = mnaos.getTrayPop().getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
            // Contact text joins the two labels with a dash, so A and 100 give A-100. The phone
            // path uses only the caller id number.
            contatto = this.popup.getlab1().getText() + "-" + this.popup.getlab3().getText();
            channelpark = this.popup.getchannel();
            channelme = this.popup.getchannelme();
            mapconf = mnaos.getmapconf();
        } else {
            JFLog.log("canale phone " + this.phonepanel.getChannelPark());
            mnaos = this.phonepanel.getTrayP().getTrClientin().getblfnaos().getblf().getTclient().getTrclient().mnaos;
            listconf = this.phonepanel.getTrayP().getTrClientin().getblfnaos().getblf().getblfmin().getlistconf();
            listcomp = this.phonepanel.getTrayP().getTrClientin().getblfnaos().getblf().getblfmin().getlistcomp();
            contatto = this.phonepanel.getCalleridNum();
            channelpark = this.phonepanel.getChannelPark();
            channelme = this.phonepanel.getChannelMe();
            mapconf = mnaos.getmapconf();
        }
        JFLog.log("sono qui " + channelme);
        // listconf and listcomp are read as parallel lists: the button at index y belongs to the
        // panel at the same index.
        for (int y = 0; y < listconf.size(); y++) {
            this.butt = (CustomButton)listconf.get(y);
            JFLog.log("stampo stato bottone " + this.butt.getstatus());
            // Setting the status to 1 below makes later runs skip this button.
            if (this.butt.getstatus() != 1) {
                JPanel panelt = (JPanel)listcomp.get(y);
                this.butt.setToolTipText(contatto);
                this.butt.setText(contatto);
                this.butt.setBackground(Color.red);
                this.butt.setstatus(1);
                this.butt.getpopmenu().getComponent(0).setVisible(true);
                this.butt.setcolor1(Color.red);
                this.butt.setcolor2(Color.LIGHT_GRAY);
                this.butt.setchannelpark(channelpark);
                System.out.println("stampo chanpark " + channelpark);
                // The conference name is the own extension, then the button index, then -pri:
                // extension 200 and index 3 give 2003-pri. The same string is the redirect target
                // below.
                this.butt.setconfpark(mnaos.getTrayPop().settings.extension + listconf.indexOf(this.butt) + "-pri");
                if (this.popup != null) {
                    this.butt.settipocanale(this.popup.gettipocanale());
                    this.butt.settipoinout(this.popup.gettipoinout());
                    // With the popup toggle selected, the hold flag is cleared and the own channel
                    // is hung up on another thread.
                    if (this.popup.getactionbuttogle().isSelected()) {
                        this.popup.setholdext(false);
                        (new Thread(new HangupChannel(channelme, mnaos))).start();
                    }
                } 
                JFLog.log("faccio redirect channelpark " + channelpark);
                // Redirects to context from-conf-blf at priority 1. Because channelme is passed,
                // RedirectChannel also starts a hangup of the own channel after the redirect.
                RedirectChannel red = new RedirectChannel(this.settings, mnaos, channelpark, channelme, "from-conf-blf", mnaos.getTrayPop().settings.extension + listconf.indexOf(this.butt) + "-pri", 1);
                Thread tred = new Thread(red);
                tred.start();
                // The panel's first two buttons get the private-park and conference icons.
                CustomButton b1 = (CustomButton)panelt.getComponent(0);
                b1.setIcon(setup.confprivatepark);
                CustomButton b2 = (CustomButton)panelt.getComponent(1);
                b2.setIcon(setup.conference);
                List<Object> lconfbutt = new ArrayList();
                lconfbutt.add(this.butt);
                lconfbutt.add(panelt);
                lconfbutt.add(Integer.valueOf(y));
                JFLog.log("arrivo qui mnaos " + lconfbutt);
                // The entry holds the button, its panel and the index y, keyed by the parked
                // channel.
                mapconf.put(channelpark, lconfbutt);
                if (this.popup != null)
                    this.popup.setholdext(false);
                // Only one button is claimed per run.
                break;
            }
            // The scan also stops at a taken button that already holds this channel, so a channel
            // that is already parked is not given a second button.
            if (channelpark.equals(this.butt.getchannelpark()))
                break;
        }
    }
}
