package com.talrolia.moduli;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.CustomButton;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;
import org.asteriskjava.manager.response.ManagerResponse;

/**
 * Modulo SPY: ascolta la chiamata di un collega. Il telefono dell'utente viene chiamato
 * e, alla risposta, collegato in ascolto (ChanSpy, senza beep) al canale dell'interno del pulsante.
 */
public class PanelAudio implements Runnable {

    private final MaNaos mnaos;
    private final CustomButton button;

    public PanelAudio(MaNaos mnaos, CustomButton button) {
        this.mnaos = mnaos;
        this.button = button;
    }

    @Override
    public void run() {
        String extension = mnaos.getsettings().extension;
        OriginateAction originateAction = new OriginateAction();
        originateAction.setChannel("SIP/" + extension);
        originateAction.setCallerId("MONITOR " + button.getName() + " <" + button.getName() + ">");
        originateAction.setApplication("ChanSpy");
        originateAction.setData("SIP/" + button.getName() + ",q");
        originateAction.setAsync(true);
        try {
            ManagerResponse response = mnaos.getManagerConnection().sendAction(originateAction, 30000);
            JFLog.log("monitor " + button.getName() + " " + response.getResponse());
        } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
            Logger.getLogger(PanelAudio.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
