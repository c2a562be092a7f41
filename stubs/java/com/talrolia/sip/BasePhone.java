// Stand-in for the javaforce jPhoneLite soft-phone (the SIP module's phone); it acts through the manager interface.
package com.talrolia.sip;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.TrayPop;

import java.io.IOException;

import javaforce.JFLog;

import javax.swing.JPanel;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.live.ChannelState;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.action.HangupAction;
import org.asteriskjava.manager.action.ManagerAction;
import org.asteriskjava.manager.action.OriginateAction;

/**
 * Stand-in for javaforce jPhoneLite's BasePhone (the soft-phone of the SIP module). It does not speak SIP:
 * it acts as the user's own extension (SettingBLF.extension) through the manager interface of MaNaos.
 * call() dials lines[line].dial (Originate from the extension), end() hangs up the extension's channels,
 * answer() picks up the call ringing at the extension (the manager stand-in's device command "standin answer").
 */
public class BasePhone extends JPanel {

    public int line;
    public PhoneLine[] lines = new PhoneLine[6];
    protected final TrayPop trayp;

    public BasePhone(TrayPop trayp) {
        this.trayp = trayp;
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new PhoneLine();
        }
    }

    public void call() {
        OriginateAction originateAction = new OriginateAction();
        originateAction.setChannel("SIP/" + trayp.settings.extension);
        originateAction.setCallerId(trayp.settings.extension);
        originateAction.setExten(lines[line].dial);
        originateAction.setContext(trayp.settings.context);
        originateAction.setPriority(1);
        originateAction.setVariable("SIPADDHEADER51", "Call-Info: <uri>\\;answer-after=0");
        originateAction.setAsync(true);
        send(originateAction);
    }

    public void end() {
        MaNaos mnaos = trayp.getMaNaos();
        for (AsteriskChannel ac : mnaos.getasteriskServer().getChannels()) {
            if (ac.getName().startsWith("SIP/" + trayp.settings.extension + "-") && ac.getState() != ChannelState.HUNGUP) {
                send(new HangupAction(ac.getName()));
            }
        }
    }

    public void answer() {
        send(new CommandAction("standin answer " + trayp.settings.extension));
    }

    /** The stand-in registers no SIP account, so there is nothing to unregister. */
    public void unRegisterAll() {
    }

    private void send(final ManagerAction action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    trayp.getMaNaos().getManagerConnection().sendAction(action, 30000);
                } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
                    JFLog.log(ex);
                }
            }
        }).start();
    }
}
