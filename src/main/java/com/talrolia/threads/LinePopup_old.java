/*
 * Stores a PhonePanel, a popup and an originate flag, but run has an empty body, so starting it
 * has no effect.
 */
package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;
import com.talrolia.sip.PhonePanel;

public class LinePopup_old implements Runnable {

    PhonePanel phone;
    popupNaos popup;
    boolean originate;

    public LinePopup_old(PhonePanel phone, popupNaos popup, boolean originate) {
        this.phone = phone;
        this.popup = popup;
        this.originate = originate;
    }

    @Override
    public void run() {
    }
}
