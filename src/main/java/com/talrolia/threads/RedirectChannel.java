/*
 * Runnable that either redirects an Asterisk channel or handles a click on a BLF button. With the
 * first two constructors, run looks up the channel in mnaos.getmapchannel() and redirects it to
 * the given context, extension and priority. If channelme was given, it then starts a hangup of
 * that channel. With the third constructor, run goes to redirectChan, which picks one action. It
 * may transfer selected queue channels, pull a call to the user's own extension, bridge into a
 * conference marked red, park a selected or active popup call, or dial the clicked extension. Most
 * actions start new RedirectChannel, DialThread or OriginateConference threads rather than acting
 * inline.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomJTogleButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.asteriskjava.live.AsteriskChannel;

public class RedirectChannel implements Runnable {

    MaNaos mnaos;

    /**
     * Name used as the key into mnaos.getmapchannel() for the channel to move.
     */
    String channel;

    /**
     * Own channel to hang up after the redirect; it stays null with the six-argument constructor,
     * so no hangup follows.
     */
    String channelme;

    String context;

    String ext;

    /**
     * Dialplan priority; every caller shown here passes 1.
     */
    int priority;

    /**
     * Set only by the event constructor; a non-null value sends run down the click path.
     */
    BLFNew blfpanel;

    /**
     * Click whose source must be a CustomButton.
     */
    MouseEvent evt;

    SettingBLF settings;

    public RedirectChannel(SettingBLF settings, MaNaos mnaos, String channel, String context, String ext, int priority) {
        this.settings = settings;
        this.mnaos = mnaos;
        this.channel = channel;
        this.context = context;
        this.priority = priority;
        this.ext = ext;
    }

    public RedirectChannel(SettingBLF settings, MaNaos mnaos, String channel, String channelme, String context, String ext, int priority) {
        this.settings = settings;
        this.mnaos = mnaos;
        this.channel = channel;
        this.channelme = channelme;
        this.context = context;
        this.priority = priority;
        this.ext = ext;
    }

    public RedirectChannel(SettingBLF settings, BLFNew blfpanel, MouseEvent evt) {
        this.settings = settings;
        this.blfpanel = blfpanel;
        this.evt = evt;
    }

    public void run() {
        if (this.blfpanel != null) {
            redirectChan();
        } else {
            System.out.println("forse qui");
            redirect();
            if (this.channelme != null)
                hangup();
        }
    }

    private void redirectChan() {
        // Nothing happens when the button's getcheckchat is true, on a double click or on a right
        // click.
        CustomButton buttpanel = (CustomButton)this.evt.getSource();
        if (!buttpanel.getcheckchat())
            if (this.evt.getClickCount() <= 1) {
                if (!SwingUtilities.isRightMouseButton(this.evt)) {
                    JFLog.log("sono prima fase ");
                    boolean checklayout = false;
                    List<String> canalicode = null;
                    // Queue channels are collected only in horizontal layout. In vertical layout
                    // checklayout stays false, so the queue path is never taken.
                    if (!this.blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.Vertical_Layout)
                        if (checkcodeselected() != null && checkcodeselected().size() > 0) {
                            canalicode = checkcodeselected();
                            checklayout = true;
                        } 
                    if (checklayout)
                        if (buttpanel.getstatus() != 8) {
                            if ((buttpanel.getstatus() == 1 || buttpanel.getstatus() == 4) && buttpanel.getnumcoda() == null) {
                                JFLog.log("custombutton buttpanel 2" + buttpanel);
                            } else {
                                for (String canalicode1 : canalicode) {
                                    if (buttpanel.getnumcoda() != null) {
                                        (new Thread(new RedirectChannel(this.settings, this.blfpanel.getTclient().getTrclient().mnaos, canalicode1, this.settings.context, buttpanel.getnumcoda(), 1))).start();
                                        continue;
                                    }
                                    (new Thread(new RedirectChannel(this.settings, this.blfpanel.getTclient().getTrclient().mnaos, canalicode1, this.settings.context, buttpanel.getName(), 1))).start();
                                }
                            } 
                        } else {
                            // A non-empty settings.user replaces the extension as the redirect
                            // target.
                            String me_extension = this.settings.extension;
                            if (!this.settings.user.isEmpty())
                                me_extension = this.settings.user;
                            (new Thread(new RedirectChannel(this.settings, this.blfpanel
                                    .getTclient().getTrclient().mnaos, buttpanel.getchannel(), this.settings.context, me_extension, 1))).start();
                        }  
                    // Without selected queue channels, a click is handled only when the button has
                    // no queue number.
                    if (!checklayout) {
                        if (buttpanel.getnumcoda() == null) {
                            JFLog.log("sono prima fase 3 " + checklayout);
                            boolean confbri = false;
                            // Checks every conference panel except the last two; with fewer than
                            // two panels the loop does not run. Each panel whose first button is
                            // red starts a conference call to the clicked extension.
                            for (int h = 0; h < this.blfpanel.getblfmin().getlistcomp().size() - 2; h++) {
                                JFLog.log("controllo bckground se red " + h);
                                JPanel panelconf = (JPanel)this.blfpanel.getblfmin().getlistcomp().get(h);
                                CustomButton b1 = (CustomButton)panelconf.getComponent(0);
                                if (b1.getBackground().equals(Color.red)) {
                                    JFLog.log("controllo bckground dentro if " + h);
                                    confbri = true;
                                    JButton btooltip = (JButton)this.blfpanel.getblfmin().getlistconf().get(h);
                                    String conference = btooltip.getToolTipText();
                                    // The conference number is the trimmed text after the marker,
                                    // so the tooltip Conferenza: 7 gives 7.
                                    String[] confbr = conference.split("Conferenza:");
                                    String confbri1 = confbr[1].trim();
                                    JFLog.log("Stampo conferenza numero: " + confbri1);
                                    (new Thread(new OriginateConference(confbri1, buttpanel.getName(), "SIP", this.blfpanel.getTclient().getTrclient().mnaos))).start();
                                    // The red marker goes back to the theme colour, so a later
                                    // click does not join the same conference again.
                                    b1.setBackground(this.settings.theme_color);
                                    b1.setcolor1(this.settings.theme_color);
                                    b1.setcolor2(Color.lightGray);
                                } 
                            } 
                            JFLog.log("poi arrivo qui");
                            // Joining a conference takes precedence: if any panel was red, no park
                            // or dial happens on this click.
                            if (!confbri)
                                if (buttpanel.getstatus() != 8) {
                                    boolean checkselected = false;
                                    JFLog.log("stampo stato stato bottone " + buttpanel.getstatus());
                                    // Lines selected in popups are parked on the clicked button
                                    // first; only when none are selected are the active popups
                                    // considered.
                                    int lineselected = this.blfpanel.checklineselectedpop().size();
                                    ArrayList<List<Object>> lobj2 = this.blfpanel.checklineselectedpop();
                                    CustomButton buttpan = (CustomButton)this.evt.getSource();
                                    if (lineselected > 0) {
                                        this.blfpanel.getblfmin().parkChan(lineselected, lobj2, buttpan);
                                        checkselected = true;
                                    } else {
                                        lobj2 = this.blfpanel.checkactivepop();
                                        lineselected = lobj2.size();
                                        // With exactly one active popup, its row holds the type at
                                        // 0, the channel at 1, the internal type at 5 and the
                                        // originate flag at 6. An outgoing internal call is parked
                                        // only if it was originated or its channel was linked; any
                                        // other call is parked at once.
                                        if (lineselected == 1) {
                                            List lpopc = lobj2.get(0);
                                            String tipo = (String)lpopc.get(0);
                                            String tipoint = (String)lpopc.get(5);
                                            boolean originate = ((Boolean)lpopc.get(6)).booleanValue();
                                            String channel = (String)lpopc.get(1);
                                            JFLog.log("stampo canale active popup " + channel);
                                            AsteriskChannel ac = (AsteriskChannel)this.blfpanel.getTclient().getTrclient().mnaos.getmapchannel().get(channel);
                                            JFLog.log("Stampo tipo out " + tipo + " " + tipoint + " " + originate);
                                            if (tipo.equals("out") && tipoint.equals(settings.l.popInternal)) {
                                                if (originate || ac.wasLinked()) {
                                                    this.blfpanel.getblfmin().parkChan(lineselected, lobj2, buttpan);
                                                    checkselected = true;
                                                } 
                                            } else {
                                                this.blfpanel.getblfmin().parkChan(lineselected, lobj2, buttpan);
                                                checkselected = true;
                                            } 
                                        } else if (lineselected > 1) {
                                            // With several active popups, a dialog asks the user
                                            // to pick the call when any of them is not outgoing
                                            // internal, and then nothing is parked or dialled. If
                                            // all are outgoing internal, checkselected stays false
                                            // and the code goes on to dial.
                                            boolean checkext = false;
                                            for (int j = 0; j < lineselected; j++) {
                                                List lpopc = lobj2.get(j);
                                                String tipo = (String)lpopc.get(0);
                                                String tipoint = (String)lpopc.get(5);
                                                if (!tipo.equals("out") || !tipoint.equals(settings.l.popInternal))
                                                    checkext = true;
                                                JFLog.log("tipo " + tipo);
                                                JFLog.log("tipoint " + tipoint);
                                            } 
                                            if (checkext) {
                                                JOptionPane.showMessageDialog(null, "Selezionare il primo pulsante del popup per trasferire la chiamata!", "Scelta della chiamata da trasferire", -1, new ImageIcon(getClass()
                                                                .getResource("/com/talrolia/notifier/images/popup.png")));                 
                                                checkselected = true;
                                            } 
                                        } 
                                    } 
                                    // Reached when nothing was parked and no dialog was shown; the
                                    // clicked extension is then dialled.
                                    if (!checkselected) {
                                        JFLog.log("sto per fare originate");
                                        // Status 1 or 4 dials only when the button name is not in
                                        // the SIP peer list. Statuses other than 1, 2 and 4 always
                                        // dial, and status 2 never does.
                                        if ((buttpanel.getstatus() == 1 || buttpanel.getstatus() == 4) && !this.blfpanel
                                                .getTclient().getTrclient().mnaos.getSipPeer().contains(buttpanel.getName())) {
                                            JFLog.log("sto per fare originate 2");
                                            // When SIP is 1, the built-in phone ends its current
                                            // call, sets the dial string on its current line and
                                            // calls. Otherwise a DialThread originates the call.
                                            if (this.settings.SIP == 1) {
                                                this.blfpanel
                                                        .getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().end();
                                                this.blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getBasePhone().lines[this.blfpanel
                                                        .getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getBasePhone().line].dial = buttpanel.getName();
                                                this.blfpanel
                                                        .getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getBasePhone().call();
                                            } else {
                                                (new Thread(new DialThread(buttpanel.getName(), this.blfpanel
                                                        .getTclient().getTrclient().mnaos, "SIP"))).start();
                                            } 
                                        } else if (buttpanel.getstatus() != 1 && buttpanel
                                                .getstatus() != 4 && buttpanel
                                                .getstatus() != 2) {
                                            JFLog.log("sono nel dial originate");
                                            if (this.settings.SIP == 1) {
                                                this.blfpanel
                                                        .getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().end();
                                                this.blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().lines[0].dial = buttpanel.getName();
                                                this.blfpanel
                                                        .getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().call();
                                            } else {
                                                (new Thread(new DialThread(buttpanel.getName(), this.blfpanel
                                                        .getTclient().getTrclient().mnaos, "SIP"))).start();
                                            } 
                                        } 
                                    } 
                                } else {
                                    // Status 8 with no conference pending pulls the button's
                                    // channel to the user, as in the queue path.
                                    String me_extension = this.settings.extension;
                                    if (!this.settings.user.isEmpty())
                                        me_extension = this.settings.user;
                                    (new Thread(new RedirectChannel(this.settings, this.blfpanel
                                            .getTclient().getTrclient().mnaos, buttpanel.getchannel(), this.settings.context, me_extension, 1))).start();
                                }  
                        }
                    } 
                } 
            }
    }

    /**
     * Walks every queue in mapqueue, where element 1 of each entry is the queue's JFrame. For each
     * JPanel in its content pane, the first component is a CustomJTogleButton, and its queue
     * channel is collected when it is selected. It returns an empty list, not null, when nothing
     * is selected.
     */
    public List<String> checkcodeselected() {
        List<String> canali = new ArrayList<String>();
        Iterator<Map.Entry<String, List<Object>>> it = this.blfpanel.getTclient().getTrclient().mnaos.getmapqueue().entrySet().iterator();
        Map.Entry pairs;
        while (it.hasNext()) {
            pairs = it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            List<Object> listacode = (List<Object>)pairs.getValue();
            JFrame framecoda = (JFrame)listacode.get(1);
            Component[] comps = framecoda.getContentPane().getComponents();
            JFLog.log("stampo grandezza frame " + comps.length);
            for (Component comp : comps) {
                JFLog.log("stampo comp " + comp.toString());
                if (comp instanceof JPanel) {
                    JFLog.log("sono dentro customtogglebutt ");
                    JPanel pancode = (JPanel)comp;
                    CustomJTogleButton tbutt = (CustomJTogleButton)pancode.getComponent(0);
                    if (tbutt.isSelected())
                        canali.add(tbutt.getcodachannel());
                } 
            } 
        } 
        return canali;
    }

    /**
     * The channel must already be in getmapchannel under this name; the lookup result is used
     * directly for the redirect.
     */
    private void redirect() {
        JFLog.log("redirect qui 1 " + this.channel);
        AsteriskChannel ac = (AsteriskChannel)this.mnaos.getmapchannel().get(this.channel);
        ac.redirect(this.context, this.ext, this.priority);
    }

    /**
     * The hangup is started only after redirect() has returned, and it runs on its own thread, so
     * run can finish before the own channel is gone.
     */
    private void hangup() {
        (new Thread(new HangupChannel(this.channelme, this.mnaos))).start();
    }
}
