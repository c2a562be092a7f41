/*
 * Sends one Asterisk manager SetVar action that sets the variable named by tipo to varman. If
 * setchannel was not called before run, the action has no channel, and Asterisk sets a global
 * variable; otherwise it sets the variable on that channel. Send failures are logged, not
 * rethrown.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.popupNaos;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.SetVarAction;

public class SetVarT implements Runnable {

    private final MaNaos mnaos;
    private final String varman;
    private final String tipo;
    private String channel;

    public SetVarT(MaNaos mnaos, String varman, String tipo) {
        this.mnaos = mnaos;
        this.varman = varman;
        this.tipo = tipo;
    }

    /**
     * Must be called before run() or setVar() to make the action channel-specific.
     */
    public void setchannel(String channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        setVar();
    }

    public void setVar() {
        SetVarAction varact;
        if (channel == null) {
            varact = new SetVarAction(tipo, varman); // inviare a tutti gli altri
        } else {
            varact = new SetVarAction(channel, tipo, varman); // inviare solo ad un altro utente
        }
        try {
            mnaos.getManagerConnection().sendAction(varact);
            JFLog.log("ho inviato setvar " + tipo);
        } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
            Logger.getLogger(popupNaos.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
