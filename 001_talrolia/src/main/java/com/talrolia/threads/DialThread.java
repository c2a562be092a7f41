package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.BLFNew;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;

/**
 * Asks Asterisk to ring the user's own extension first and then dial the number, through an AMI
 * Originate.
 */
public class DialThread implements Runnable {

    private String number;
    private final MaNaos mnaos;
    private final String tech;
    private String context;
    private boolean nocontrol = true;

    public DialThread(String number, MaNaos mnaos, String tech) {
        this.number = number;
        this.mnaos = mnaos;
        this.tech = tech;
        this.context = mnaos.getTrayPop().settings.context;
    }

    /**
     * Passing nocontrol false dials the number exactly as given, with no cleanup and no outbound
     * prefix.
     */
    public DialThread(String number, MaNaos mnaos, String tech, String context, boolean nocontrol) {

        this.number = number;
        this.mnaos = mnaos;
        this.tech = tech;
        this.context = context;
        this.nocontrol = nocontrol;
    }

    public void run() {
        try {
            String prefix = mnaos.getTrayPop().settings.prefix;
            if (nocontrol) {
                number = number.trim();
                // The prefix is matched after trimming but before other characters are removed, so
                // it must match the raw text. An empty prefix leaves the number as it is.
                if (number.startsWith(mnaos.getTrayPop().settings.internationalprefix)) {
                    number = number.substring(mnaos.getTrayPop().settings.internationalprefix.length());
                }
                // With internationalprefix "+39" and prefix "0", " +39 02-1234 " becomes "021234"
                // and is dialled as "0021234".
                number = number.replaceAll("[^*0-9]", "");
            
                // Star codes and numbers that match a known SIP peer are dialled without the
                // outbound prefix.
                if (number.startsWith("*") || mnaos.getSipPeer().contains(number)) {
                    prefix = "";
                }
            }else{
                prefix = "";    
            }
            OriginateAction originateAction;
            originateAction = new OriginateAction();
            originateAction.setChannel(tech + "/" + mnaos.getTrayPop().settings.extension);
            originateAction.setCallerId(mnaos.getTrayPop().settings.extension);
            originateAction.setExten(prefix + number);
            originateAction.setContext(context);
            originateAction.setPriority(1);
            // Adds a Call-Info header with answer-after=0 to the call to the user's own phone, so
            // that phone can answer by itself.
            originateAction.setVariable("SIPADDHEADER51", "Call-Info: <uri>\\;answer-after=0");
            originateAction.setAsync(true);
            // Because the action is async, this returns without waiting for the call to be
            // answered; the 30-second timeout covers only the manager's reply.
            mnaos.getManagerConnection().sendAction(originateAction, 30000);

        } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
            Logger.getLogger(BLFNew.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
