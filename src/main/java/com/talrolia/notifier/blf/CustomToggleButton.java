package com.talrolia.notifier.blf;

import com.talrolia.threads.Clock;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.asteriskjava.live.AsteriskQueueEntry;

/**
 * Toggle button carrying a coda channel, a poscoda label, a Clock and the AsteriskQueueEntry for
 * calling. It only stores these values and adds no behaviour to JToggleButton.
 */
public class CustomToggleButton extends JToggleButton {

    private String codachannel;

    private JLabel poscoda;

    private Clock clock;

    private AsteriskQueueEntry calling;

    // return codachannel
    public String getcodachannel() {
        return codachannel;
    }

    // set codachannel
    public void setcodachannel(String codachannel) {
        this.codachannel = codachannel;
    }

    // set clock on ToggleButton Coda
    public void setclock(Clock clock) {
        this.clock = clock;
    }

    // return clock on ToggleButton Coda
    public Clock getclock() {
        return clock;
    }

    // set calling
    public void setcalling(AsteriskQueueEntry calling) {
        this.calling = calling;
    }

    // return calling
    public AsteriskQueueEntry getcalling() {
        return calling;
    }

    // set poscoda
    public void setposcoda(JLabel poscoda) {
        this.poscoda = poscoda;
    }

    // return poscoda
    public JLabel getposcoda() {
        return poscoda;
    }

}
