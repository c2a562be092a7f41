/*
 * Builds an Asterisk Originate action that rings number over tech and routes it to extension in
 * contextout. It sends the action through whichever manager object was passed and records the
 * outcome in esito. esito holds the result only once run has returned.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.ManServer;

import java.io.IOException;

import javaforce.JFLog;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;

public class DialThreadLocal implements Runnable {

    private final String number;
    private final String extension;

    private final String contextout;
    private final String contextin;

    /**
     * Expected to be a MaNaos or a ManServer; any other type means no action is sent at all.
     */
    private final Object manager;
    private final String tech;
    private final String[] variabilecanale;
    /**
     * Set true after the send returns and false when it throws; before run it keeps Java's default
     * of false.
     */
    public boolean esito;

    public DialThreadLocal(String number, String extension, Object mnaos, String contextin, String contextout, String tech, String[] variabilecanale) {
        this.number = number;
        this.extension = extension;
        this.manager = mnaos;
        this.contextout = contextout;
        this.contextin = contextin;
        this.tech = tech;
        this.variabilecanale = variabilecanale;
    }

    @Override
    public void run()  {
    try {
        OriginateAction originateAction = new OriginateAction();
        // For tech "SIP", number "201" and contextin "from-internal" this gives
        // "SIP/201@from-internal".
        originateAction.setChannel(tech + "/" + number + "@" + contextin);
        if (variabilecanale != null) {
            // Element 0 is the variable name and element 1 its value. The channel drops the
            // @contextin part and becomes "SIP/201", number becomes the caller ID, and a Call-Info
            // header with answer-after=0 is added as a channel variable.
            originateAction.setVariable(variabilecanale[0], variabilecanale[1]);
            originateAction.setCallerId(number);
            originateAction.setChannel(tech + "/" + number);
            originateAction.setVariable("SIPADDHEADER51", "Call-Info: <uri>\\;answer-after=0");
        }

        originateAction.setExten(extension);
        originateAction.setContext(contextout);
        originateAction.setPriority(1);
        originateAction.setAsync(true);
        JFLog.log("Stampo originate channel " + originateAction.getChannel());
        if (manager instanceof MaNaos) {
            ((MaNaos) manager).getManagerConnection().sendAction(originateAction, 30000);
        }
        if (manager instanceof ManServer) {
            ((ManServer) manager).managerConnection.sendAction(originateAction, 30000);
        }

        // Also reached when manager is neither type, so true only means that no exception was
        // thrown.
        esito = true;

    } catch (final IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {

        esito = false;
    }
}

}
