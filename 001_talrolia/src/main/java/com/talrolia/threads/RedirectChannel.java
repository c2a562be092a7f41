/*
 * Moves Asterisk channels for the BLF panel and handles single clicks on its buttons. With the
 * channel constructors, run() redirects one live channel to a context, extension and priority, and
 * then hangs up a second channel if one was given. With the click constructor, run() decides what
 * the click means. It can redirect the selected queue channels to the button, pick up the button's
 * channel, add the button to every active conference slot, park or bridge the selected or active
 * lines, or dial the button. Each action runs on a new RedirectChannel, OriginateConference or
 * DialThread thread, or through the built-in softphone.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomToggleButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.asteriskjava.live.AsteriskChannel;

    public class RedirectChannel implements Runnable {

    /**
     * mnaos, channel, context, ext and priority are set only by the channel constructors; blfpanel
     * and evt only by the click constructor. run() dispatches on blfpanel.
     */
    MaNaos mnaos;
    String channel;
    String channelme;
    String context;
    String ext;
    int priority;
    BLFNew blfpanel;
    MouseEvent evt;
    SettingBLF settings;

    /**
     * Leaves channelme null, so run() only redirects and never hangs up.
     */
    public RedirectChannel(SettingBLF settings, MaNaos mnaos, String channel, String context, String ext, int priority) {
        this.settings = settings;
        this.mnaos = mnaos;
        this.channel = channel;
        this.context = context;
        this.priority = priority;
        this.ext = ext;
    }

    /**
     * Setting channelme makes run() start a hangup thread for it once redirect() returns,
     * including when redirect() logged a caught exception.
     */
    public RedirectChannel(SettingBLF settings, MaNaos mnaos, String channel, String channelme, String context, String ext, int priority) {
        this.settings = settings;
        this.mnaos = mnaos;
        this.channel = channel;
        this.channelme = channelme;
        this.context = context;
        this.priority = priority;
        this.ext = ext;
    }

    /**
     * The redirect fields stay null here, which is fine because run() calls only redirectChan()
     * when blfpanel is set.
     */
    public RedirectChannel(SettingBLF settings, BLFNew blfpanel, MouseEvent evt) {
        this.settings = settings;
        this.blfpanel = blfpanel;
        this.evt = evt;
    }

    @Override
    public void run() {
        // A non-null blfpanel means this object was built from a mouse click.
        if (blfpanel != null) {
            redirectChan();
        } else {
            redirect();
            if (channelme != null) {
                hangup();
            }
        }
    }

    private void redirectChan() {
        //si controlla se si stano gestendo chat
        CustomButton buttpanel = (CustomButton) evt.getSource();
        // While the button's chat flag is set, the click does nothing at all.
        if (!buttpanel.getcheckchat()) {
            // Only single clicks that are not right-clicks are handled here; double clicks and
            // right clicks leave the method without any action.
            if (!(evt.getClickCount() > 1) && !SwingUtilities.isRightMouseButton(evt)) {
                JFLog.log("sono prima fase ");
                boolean confbri;
                boolean checklayout = false;
                List<String> canalicode = null;
                //se il layout non è verticale si controlla se ci sono code selezionate
                if (!blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.Vertical_Layout) {
                    // Each checkcodeselected() call walks all queue frames again and builds a new
                    // list from the current toggle states.
                    if (checkcodeselected() != null && checkcodeselected().size() > 0) {
                        canalicode = checkcodeselected();
                        checklayout = true;
                    }
                }
                if (checklayout) {
                    //si controlla se i pulsante è una pickup
                    if (buttpanel.getstatus() != 8) {
                        //se il pulsante non è una pickupt si controlla se è libero altrimenti
                        //si fa il redirect dei canali selezionati nel pulsante del bfl
                        JFLog.log("custombutton buttpanel 1" + buttpanel);
                        // Selected queue channels are redirected when the button is neither status
                        // 1 nor status 4, or when it carries a queue number whatever its status.
                        // For example, status 1 with queue number "600" still redirects to 600,
                        // while status 1 without one only logs.
                        if ((buttpanel.getstatus() != 1 && buttpanel.getstatus() != 4) || (buttpanel.getnumcoda() != null)) {
                            // One thread per selected queue channel, each using the configured
                            // context and priority 1. The target is the button's queue number if
                            // it has one, otherwise the button's name.
                            for (String canalicode1 : canalicode) {
                                if (buttpanel.getnumcoda() != null) {
                                    new Thread(new RedirectChannel(settings, blfpanel.getTclient().getTrclient().mnaos, canalicode1, blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.context,
                                            buttpanel.getnumcoda(), 1)).start();
                                } else {
                                    new Thread(new RedirectChannel(settings, blfpanel.getTclient().getTrclient().mnaos, canalicode1, blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.context,
                                            buttpanel.getName(), 1)).start();
                                }
                            }
                        } else {
                            JFLog.log("custombutton buttpanel 2" + buttpanel);
                        }
                    } else {
                        // Status 8 button: its own channel is redirected to the user's extension
                        // in the configured context.
                        new Thread(new RedirectChannel(settings, blfpanel.getTclient().getTrclient().mnaos, buttpanel.getchannel(), blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.context,
                                blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.extension, 1)).start();
                    }
                } else {
                    // A button with a queue number does nothing unless queue channels are
                    // selected.
                    if (buttpanel.getnumcoda() == null) {
                        JFLog.log("sono prima fase 3 " + checklayout);
                        confbri = false;
                        // si controlla se c'è una conferenza...
                        for (int h = 0; h < blfpanel.getblfmin().getlistcomp().size() - 2; h++) {
                            JFLog.log("controllo bckground se red " + h);
                            JPanel panelconf = (JPanel) blfpanel.getblfmin().getlistcomp().get(h);
                            CustomButton b1 = (CustomButton) panelconf.getComponent(0);
                            // A red first button marks an active conference slot. Every red slot
                            // gets an originate of the clicked extension, not only the first one,
                            // and confbri is set so the park and dial steps are skipped.
                            if (b1.getBackground().equals(Color.red)) {
                                JFLog.log("controllo bckground dentro if " + h);
                                confbri = true;
                                JButton btooltip = (JButton) blfpanel.getblfmin().getlistconf().get(h);
                                // The tooltip must contain "Conferenza:"; the trimmed text after
                                // it is the conference number, e.g. "Conferenza: 3001" gives
                                // "3001". A tooltip without that marker makes confbr[1] throw
                                // ArrayIndexOutOfBoundsException.
                                String conference = btooltip.getToolTipText();
                                String[] confbr = conference.split("Conferenza:");
                                String confbri1 = confbr[1].trim();
                                JFLog.log("Stampo conferenza numero: " + confbri1);
                                new Thread(new OriginateConference(confbri1, buttpanel.getName(), "SIP", blfpanel.getTclient().getTrclient().mnaos)).start();
                                // Resetting the slot to the theme colour means a later click no
                                // longer treats it as an active conference.
                                b1.setBackground(settings.theme_color);
                                b1.setcolor1(settings.theme_color);
                                b1.setcolor2(Color.lightGray);
                            }
                        }

                        JFLog.log("poi arrivo qui");

                        // caso in cui nessuna conferonza c'è alcuna
                        if (!confbri) {
                            // Any status except 8 goes through park or dial; status 8 is handled
                            // at the end of this method.
                            if (buttpanel.getstatus() != 8) {
                                boolean checkselected = false;
                                JFLog.log("stampo stato stato bottone " + buttpanel.getstatus());
                                // si fa la lisat delle linee selezionate scegliendo solo quelle entranti o entrati
                                int lineselected = blfpanel.checklineselectedpop().size();
                                ArrayList<List<Object>> lobj2 = blfpanel.checklineselectedpop();
                                CustomButton buttpan = (CustomButton) evt.getSource();
                                // Selected lines always win: parkChan gets their count and
                                // entries, and dialing is skipped.
                                if (lineselected > 0) {
                                    //in base alle linee selezionate in base se ce ne sono una o due si fa il park o bridge
                                    blfpanel.getblfmin().parkChan(lineselected, lobj2, buttpan);
                                    checkselected = true;
                                } else {
                                    // With no selected line, the active popups are used instead.
                                    lobj2 = blfpanel.checkactivepop();
                                    lineselected = lobj2.size();
                                    if (lineselected == 1) {
                                        // Popup entries are positional: index 0 is the direction
                                        // ("out"), 1 the channel, 5 the internal/external type
                                        // ("interna") and 6 the originate flag.
                                        List lpopc = lobj2.get(0);
                                        String tipo = (String) lpopc.get(0);
                                        String tipoint = (String) lpopc.get(5);
                                        boolean originate = (Boolean) lpopc.get(6);
                                        String channel = (String) lpopc.get(1);
                                        AsteriskChannel ac = blfpanel.getTclient().getTrclient().mnaos.getmapchannel().get(channel);
                                        JFLog.log("Stampo tipo out " + tipo + " " + tipoint + " " + originate);
                                        if (tipo.equals("out") && tipoint.equals("interna")) {
                                            // An outgoing internal call is parked only if it was
                                            // originated or its channel was linked; otherwise
                                            // checkselected stays false and the button is dialed.
                                            if (originate || ac.wasLinked()) {
                                                blfpanel.getblfmin().parkChan(lineselected, lobj2, buttpan);
                                                checkselected = true;
                                            }
                                        } else {
                                            blfpanel.getblfmin().parkChan(lineselected, lobj2, buttpan);
                                            checkselected = true;
                                        }
                                        //altrimenti se si possiedono più linee si può solo fare trasferimento su linea selected
                                    } else if (lineselected > 1) {
                                        boolean checkext = false;
                                        for (int j = 0; j < lineselected; j++) {
                                            List lpopc = lobj2.get(j);
                                            String tipo = (String) lpopc.get(0);
                                            String tipoint = (String) lpopc.get(5);
                                            if (!tipo.equals("out") || !tipoint.equals("interna")) {
                                                checkext = true;
                                            }
                                            JFLog.log("tipo " + tipo);
                                            JFLog.log("tipoint " + tipoint);
                                        }
                                        if (checkext) {
                                            //si mostra un popup per fargli scegliere la linea da trasferire
                                            JOptionPane.showMessageDialog(null, "Selezionare il primo pulsante del popup per trasferire la chiamata!",
                                                    "Scelta della chiamata da trasferire",
                                                    -1, new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/popup.png")));
                                            checkselected = true;
                                        }

                                    }
                                }
                                // Reached when no park, bridge or dialog took place.
                                if (!checkselected) {
                                    JFLog.log("sto per fare originate");
                                    // The outer test passes for a free button (status not 1 or 4)
                                    // or a button whose name is a SIP peer. The inner test then
                                    // dials only free buttons, so a busy SIP peer gets no call. A
                                    // busy button that is not a peer is dialed through the else
                                    // branch.
                                    if ((buttpanel.getstatus() != 1 && buttpanel.getstatus() != 4) || (blfpanel.getTclient().getTrclient().mnaos.getSipPeer().contains(buttpanel.getName()))) {
                                        if (buttpanel.getstatus() != 1 && buttpanel.getstatus() != 4) {
                                            JFLog.log("sono nel dial originate");
                                            if (settings.SIP == 1) {
                                                blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().end();
                                                blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().lines[0].dial = buttpanel.getName();
                                                blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().call();
                                            } else {
                                                DialThread originate = new DialThread(buttpanel.getName(), blfpanel.getTclient().getTrclient().mnaos, "SIP");
                                                Thread t = new Thread(originate);
                                                t.start();
                                            }
                                        }
                                    } else {
                                        JFLog.log("sto per fare originate 2");
                                        if (settings.SIP == 1) {
                                            blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().end();
                                            blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getBasePhone().lines[blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getBasePhone().line].dial = buttpanel.getName();
                                            blfpanel.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getBasePhone().call();
                                        } else {
                                            DialThread originate = new DialThread(buttpanel.getName(), blfpanel.getTclient().getTrclient().mnaos, "SIP");
                                            Thread t = new Thread(originate);
                                            t.start();
                                        }
                                    }
                                }
                            } else {
                                // Status 8 button: its channel is redirected to the user's
                                // extension, the same as in queue-selection mode.
                                new Thread(new RedirectChannel(settings, blfpanel.getTclient().getTrclient().mnaos, buttpanel.getchannel(), blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.context,
                                        blfpanel.getTclient().getTrclient().mnaos.getTrayPop().settings.extension, 1)).start();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every mapqueue value is a list whose element 1 is the queue's JFrame. In each JPanel of its
     * content pane, component 0 is a CustomToggleButton, and each selected toggle adds its queue
     * channel. The result is an empty list when nothing is selected. blfpanel must be set.
     */
    public List<String> checkcodeselected() {
        List<String> canali = new ArrayList<>();
        Iterator<Map.Entry<String, List<Object>>> it = blfpanel.getTclient().getTrclient().mnaos.getmapqueue().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            JFLog.log(pairs.getKey() + " = " + pairs.getValue());
            List<Object> listacode = (List) pairs.getValue();
            JFrame framecoda = (JFrame) listacode.get(1);
            Component[] comps = framecoda.getContentPane().getComponents();
            JFLog.log("stampo grandezza frame " + comps.length);
            for (Component comp : comps) {
                JFLog.log("stampo comp " + comp.toString());
                if (comp instanceof JPanel) {
                    JFLog.log("sono dentro customtogglebutt ");
                    JPanel pancode = (JPanel) comp;
                    CustomToggleButton tbutt = (CustomToggleButton) pancode.getComponent(0);
                    if (tbutt.isSelected()) {
                        canali.add(tbutt.getcodachannel());
                    }
                }
            }
        }
        return canali;
    }

    /**
     * Looks up the live channel by name. Only IllegalArgumentException and IllegalStateException
     * are caught and logged; any other exception leaves run(), and then no hangup is started.
     */
    private void redirect() {

        try {
            JFLog.log("redirect qui " + channel);
            AsteriskChannel ac = mnaos.getmapchannel().get(channel);
            ac.redirect(context, ext, priority);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(RedirectChannel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalStateException ex) {
            Logger.getLogger(RedirectChannel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The hangup runs on its own thread, so run() returns without waiting for it.
     */
    private void hangup() {
        new Thread(new HangupChannel(channelme, mnaos)).start();
    }
}
