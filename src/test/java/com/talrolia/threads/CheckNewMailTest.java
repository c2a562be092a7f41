package com.talrolia.threads;

import static org.junit.Assert.assertEquals;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.Recuperaoggetto;
import com.hermes.soap.SearchRequest;
import com.talrolia.notifier.ServerTestSupport;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ZimbraServer;

/* New-mail notice on the client as StartBlf starts it: CheckNewMail counts the unread mail of the account and
   of the shared folders of the chosen accounts (GetTokenAcc, GetListidfold, SearchRequest, Recuperaoggetto), opens
   a popup per mail, and its spam and trash buttons move the mail (MsgActionRequest), against the Zimbra stand-in. */
public class CheckNewMailTest {

    private ZimbraServer zimbra;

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
        zimbra.stop();
    }

    @Test(timeout = 60000)
    public void contaPostaNuovaEPopupSpamCestino() throws Exception {
        SettingBLF settings = ServerTestSupport.impostazioniClient();
        settings.ZIMBRA = 1;
        settings.checkhttp = "http";
        settings.ipzimbra = "127.0.0.1";
        settings.portazimbra = String.valueOf(zimbra.getPort());
        settings.zimbraaccount = "mario@pbx.local";
        settings.zimbrapassword = "segreta";
        settings.lista_account = "luca@pbx.local";
        settings.popupmail = true;
        settings.checkaudiomail = false;
        settings.blfs = "202,Mario^203,Anna";
        settings.ext_lab = settings.blfs.split("\\^");
        // the lamp panel starts the mail check of the client's Zimbra account
        TrayPop trayp = ServerTestSupport.avviaClient(settings);
        CheckNewMail check = ServerTestSupport.attendi(() -> trayp.getTrClientin() == null ? null
                : trayp.getTrClientin().getblfnaos().getblf().getblfmin().getcheckmail(), "mail check started");

        // one unread mail in the Inbox, one in Luca's shared folder
        ServerTestSupport.attendi(() -> !check.getmail().getText().isEmpty(), "unread count");
        assertEquals("2", check.getmail().getText());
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
