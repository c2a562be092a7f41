/*
 * Runs as a polling loop that mirrors the manager connection state on the tray. It first builds
 * one stripped-down popup showing only a waiting message. Each pass checks the connection state
 * and swaps the tray icon between the shared setup images, shows or hides that popup, and toggles
 * the three BLF controls. When an XMPP client exists, each pass then waits longer and logs out of
 * chat if its connection has dropped while chat login is enabled. The loop ends when the thread is
 * interrupted during the main sleep.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;

import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Keeps the tray icon and the connection popup in line with the manager connection state.
 *
 */
public class CheckTray implements Runnable {

    private TrayPop traypop;
    private MaNaos manager;
    private Image image1;
    private Image image2;
    private SettingBLF settings;

    public CheckTray(TrayPop traypop, MaNaos manager) {
        this.traypop = traypop;
        this.manager = manager;
        // Settings are taken from the tray object, so the loginchat flag checked in the loop is
        // the tray's own.
        this.settings = traypop.settings;
  
    }

    @Override
    public void run() {

        // Created once and reused for every pass, so the loop only toggles its visibility and
        // never rebuilds it.
        final popupNaos popcheck = new popupNaos(0, null, manager, settings);
        popcheck.setVisible(false);
        // The action buttons and the getpanrec panel are removed so the popup shows just the two
        // status labels set below.
        popcheck.getpanpopbutt().remove(popcheck.getpencilbutt());
        popcheck.getpanpopbutt().remove(popcheck.gethandbutt());
        popcheck.getpanpopbutt().remove(popcheck.getactionbuttogle());
        popcheck.getpanpopbutt().remove(popcheck.getactionbuttconf());
        popcheck.getpanpopbutt().remove(popcheck.getprivatepark());
        popcheck.getpanpopbutt().remove(popcheck.getactionbuttcenter());
        JPanel panrec = popcheck.getpanrec();
        panrec.removeAll();
        popcheck.remove(popcheck.getpanrec());
        popcheck.repaint();
        popcheck.getlab1().setText("Connessione in corso ...");
        popcheck.getlab2().setText("ATTENDERE PREGO...");
        popcheck.setIconImage(null);
        while (!Thread.interrupted()) {
            // The state is compared by its string form, so only the exact name CONNECTED counts
            // and every other state is handled as disconnected.
            if (manager.getManagerConnection().getState().toString().equals("CONNECTED")) {
                traypop.getTrayIcon().setImage(setup.image2);
                popcheck.setVisible(false);
                // When getextblf returns null the BLF controls are left as they are in both
                // branches.
                if (traypop.getextblf() != null) {
                    traypop.getSetBlf().setEnabled(true);
                    traypop.getStartBlf().setEnabled(true);
                    traypop.getBlfpos().setEnabled(true);
                }
            } else {
                traypop.getTrayIcon().setImage(setup.image1);
                popcheck.setVisible(true);
                if (traypop.getextblf() != null) {
                    traypop.getSetBlf().setEnabled(false);
                    traypop.getStartBlf().setEnabled(false);
                    traypop.getBlfpos().setEnabled(false);
                }
            }
            try {
                // This 7 second wait is the exit path: an interrupt here resets the icon to
                // image1, restores the interrupt flag and breaks out of the loop.
                Thread.sleep(7000);
            } catch (InterruptedException ex) {
                traypop.getTrayIcon().setImage(setup.image1);
                Thread.currentThread().interrupt();
                break;
            }
            // Both the client and its XMPP object must be non-null before the connection is
            // checked; in that case a pass lasts about 12 s, or about 17 s after a logout.
            if(traypop.getClientXmpp()!=null) {
                if(traypop.getClientXmpp().getXmpp()!=null){
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(CheckTray.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    if(!traypop.getClientXmpp().getXmpp().getconnection().isConnected() && settings.loginchat){
                        // The logout action handler is called directly with a null event.
                        traypop.JButtonActionstartPerformedLogoutXmpp(null);
                    try {                        Thread.sleep(5000);                    } catch (Exception e) {                    }
                    } 
                }
            }
        }
        return;
    }
}
