package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.RedirectAction;

/**
 * Moves two channels with one Redirect action, so both legs leave together. Each goes to context
 * "from-conf-blf" at priority 1, with its own destination extension.
 */
public class RedirectChannelsTwo implements Runnable {

    private final MaNaos mnaos;
    private final String channel1;
    private final String channel2;
    private final String destination1;
    private final String destination2;

    /**
     * Trasferimento a conferenza di due chiamate
     * @param channel1 primo canale da trasferire ad un altro canale
     * @param channel2 secondo canale da trasferie ad un altro canali
     * @param destination1 conferenza alla quale deve essere aggiunto un canale
     * @param destination2 conferenza alla quale deve essere aggiunto un canale
     * @param mnaos connessione al manager usata per inviare il redirect
     */
    public RedirectChannelsTwo(String channel1, String channel2, String destination1, String destination2, MaNaos mnaos) {
        this.mnaos = mnaos;
        this.channel1 = channel1;
        this.channel2 = channel2;
        this.destination1 = destination1;
        this.destination2 = destination2;
    }

    @Override
    public void run() {
        try {
            // The manager response is not checked, and failures are only logged.
            mnaos.getManagerConnection().sendAction(new RedirectAction(channel1, channel2, "from-conf-blf", destination1, 1, "from-conf-blf", destination2, 1));
        } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
            Logger.getLogger(RedirectChannelsTwo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
