package com.talrolia.threads;

import static org.junit.Assert.assertEquals;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.Recuperaoggetto;
import com.hermes.soap.SearchRequest;
import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.ServerTestSupport;
import com.talrolia.notifier.blf.BLFNaos;
import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.BlfMin;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.TrClientin;
import com.talrolia.notifier.popupNaos;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ZimbraServer;

/* C13 new-mail notice: CheckNewMail counts the unread mail of the account and of the shared folders of the chosen
   accounts (GetTokenAcc, GetListidfold, SearchRequest, Recuperaoggetto), opens a popup per mail, and its spam and
   trash buttons move the mail (MsgActionRequest), against the Zimbra stand-in. */
public class CheckNewMailTest {

    private ZimbraServer zimbra;
    private Thread controllo;

    @Before
    public void setUp() throws Exception {
        zimbra = new ZimbraServer(0, Arrays.asList(
                "account|mario@pbx.local|segreta",
                "link|Posta di Luca|message|luca@pbx.local",
                "folder|Fatture|message",
                "message|2|unread|Anna Verdi|anna@acme.it|Preventivo",
                "message|257|unread|Luca Bianchi|luca@pbx.local|Ordine condiviso",
                "message|258|read|Fornitore|fornitore@acme.it|Fattura"));
        zimbra.start();
        Preferences.userRoot().node("notify_preference").put("checkhttp", "http");
    }

    @After
    public void tearDown() throws Exception {
        if (controllo != null) {
            controllo.interrupt();
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        zimbra.stop();
    }

    @Test(timeout = 60000)
    public void contaPostaNuovaEPopupSpamCestino() throws Exception {
        SettingBLF settings = new SettingBLF();
        settings.theme_color = new Color(39, 42, 63);
        settings.ZIMBRA = 1;
        settings.checkhttp = "http";
        settings.ipzimbra = "127.0.0.1";
        settings.portazimbra = String.valueOf(zimbra.getPort());
        settings.zimbraaccount = "mario@pbx.local";
        settings.zimbrapassword = "segreta";
        settings.lista_account = "luca@pbx.local";
        settings.popupmail = true;
        settings.checkaudiomail = false;
        settings.IdAgendaNote = "";

        // the panel chain CheckNewMail reads (BlfMin -> BLFNew -> BLFNaos -> TrClientin -> MaNaos -> TrayPop);
        // TrayPop needs a system tray and the BLF frames an Asterisk: those are allocated with their links only
        MaNaos mnaos = new MaNaos("zimbra", "blf", ServerTestSupport.trayPop(settings), "");
        TrClientin trclient = ServerTestSupport.alloca(TrClientin.class);
        trclient.mnaos = mnaos;
        BLFNaos naos = ServerTestSupport.alloca(BLFNaos.class);
        ServerTestSupport.imposta(naos, "Trclient", trclient);
        BLFNew blf = ServerTestSupport.alloca(BLFNew.class);
        ServerTestSupport.imposta(blf, "Tclient", naos);
        final CheckNewMail[] check = new CheckNewMail[1];
        SwingUtilities.invokeAndWait(() -> {
            BlfMin blfmin = new BlfMin(blf);
            CustomButton bacheca = new CustomButton("", settings.theme_color, settings.theme_color, settings);
            new JPanel(new MigLayout("fill,insets 0")).add(bacheca);
            ServerTestSupport.imposta(blfmin, "bacheca", bacheca);
            check[0] = new CheckNewMail(blfmin);
        });
        controllo = new Thread(check[0]);
        controllo.setDaemon(true);
        controllo.start();

        // one unread mail in the Inbox, one in Luca's shared folder
        long fine = System.currentTimeMillis() + 15000;
        while (check[0].getmail().getText().isEmpty() && System.currentTimeMillis() < fine) {
            Thread.sleep(50);
        }
        assertEquals("2", check[0].getmail().getText());
        popupNaos inbox = popup("259");
        popupNaos condivisa = popup("260");
        while (inbox.getlab1().getText().isEmpty() || condivisa.getlab2().getText().isEmpty()) {
            Thread.sleep(50);
        }
        assertEquals("Anna Verdi anna@acme.it", inbox.getlab1().getText());
        assertEquals("Ordine condiviso", condivisa.getlab2().getText());

        SwingUtilities.invokeAndWait(() -> {
            inbox.getactionbuttcenter().doClick();
            condivisa.getactionbuttconf().doClick();
        });
        assertEquals(Arrays.asList(), cerca("is:unread"));
        assertEquals(Arrays.asList("259"), cerca("in:junk"));
        assertEquals(Arrays.asList("260"), cerca("in:trash"));
    }

    private static popupNaos popup(String idmail) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof popupNaos && w.isShowing() && idmail.equals(((popupNaos) w).getIdMail())) {
                    return (popupNaos) w;
                }
            }
            Thread.sleep(50);
        }
    }

    private List<String> cerca(String query) {
        String token = new CheckZimbra("mario@pbx.local", "segreta", "127.0.0.1", String.valueOf(zimbra.getPort())).getCheck();
        List<String> id = new ArrayList<String>();
        for (List<String> m : new Recuperaoggetto().bodycont(new SearchRequest("http://127.0.0.1:" + zimbra.getPort() + "/service/soap",
                "127.0.0.1", "message", query).getResp(token))) {
            id.add(m.get(0));
        }
        return id;
    }
}
