/*
 * Rings the user's own extension, taken from the tray settings, and once it answers sends it to
 * number in the given context. chanpark is passed along in the BUTTCHANPARK channel variable. The
 * Originate is sent asynchronously with a 30000 ms response timeout, and any error is logged and
 * ends run.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.BLFNew;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;

public class OriginatePickup implements Runnable {

    private String number;
    private final MaNaos mnaos;
    private final String tech;
    private final String context;
    private final String chanpark;

    public OriginatePickup(String number, MaNaos mnaos, String tech, String context, String chanpark) {
        this.number = number;
        this.mnaos = mnaos;
        this.tech = tech;
        this.context = context;
        this.chanpark = chanpark;
    }

    @Override
    public void run() {
        try {
            // Send originate action
            OriginateAction originateAction = new OriginateAction();

            // The own extension serves both as the channel to ring and as the caller ID, so the
            // phone shows its own extension as the caller.
            originateAction.setChannel(tech + "/" + mnaos.getTrayPop().settings.extension);
            originateAction.setExten(number);
            originateAction.setCallerId(mnaos.getTrayPop().settings.extension);
            originateAction.setContext(context);
            originateAction.setPriority(1);
            originateAction.setAsync(Boolean.TRUE);
            originateAction.setVariable("BUTTCHANPARK", chanpark);
            // The Call-Info header with answer-after=0 travels as a channel variable and asks the
            // own phone to answer at once.
            originateAction.setVariable("SIPADDHEADER51", "Call-Info: <uri>\\;answer-after=0");
            originateAction.setAsync(true);
            mnaos.getManagerConnection().sendAction(originateAction, 30000);
        } catch (IOException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeoutException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalStateException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
