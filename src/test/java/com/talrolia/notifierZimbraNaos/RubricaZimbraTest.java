package com.talrolia.notifierZimbraNaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.BarraRicerca;
import com.talrolia.notifier.ListContacts;
import com.talrolia.notifier.ListNumbers;
import com.talrolia.notifier.PopSearch;
import com.talrolia.notifier.ServerTestSupport;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GetContThread;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ZimbraServer;

/* Address book (ZIMBRA module) against the Zimbra stand-in: search by name and by number as PopSearch runs it
   (GetContThread -> GetContact -> ListContacts, selection -> ListNumbers). */
public class RubricaZimbraTest {

    private ZimbraServer zimbra;
    private SettingBLF settings;
    private String destination;

    @Before
    public void setUp() throws Exception {
        zimbra = new ZimbraServer(0, Arrays.asList(
                "account|mario@pbx.local|segreta",
                "contact|7|firstName=Anna|lastName=Verdi|company=Acme|workPhone=0611111111|email=anna@acme.it",
                "contact|7|firstName=Paolo|lastName=Neri|mobilePhone=3339876543|workStreet=Via Roma 1"));
        zimbra.start();
        Preferences.userRoot().node("notify_preference").put("checkhttp", "http");
        settings = ServerTestSupport.impostazioniClient();
        settings.ZIMBRA = 1;
        settings.theme_color = new Color(39, 42, 63);
        settings.checkhttp = "http";
        settings.ipzimbra = "127.0.0.1";
        settings.portazimbra = String.valueOf(zimbra.getPort());
        settings.zimbraaccount = "mario@pbx.local";
        settings.zimbrapassword = "segreta";
        destination = "http://127.0.0.1:" + zimbra.getPort() + "/service/soap";
    }

    @After
    public void tearDown() {
        zimbra.stop();
    }

    @Test(timeout = 60000)
    public void cercaPerNomeEPerNumero() throws Exception {
        // the search bar's lists, as the client started with the Zimbra module and account sets them up
        PopSearch pop = BarraRicerca.popSearch(settings);
        ListContacts contacts = ServerTestSupport.attendi(() -> pop.getlistcontacts(), "address book");
        ListNumbers numbers = pop.getlistnumbers();

        new GetContThread(settings, contacts, numbers, "Verdi").run();
        assertEquals(Collections.singletonList("Verdi, Anna"), BarraRicerca.elementi(contacts.getlist().getModel()));
        SwingUtilities.invokeAndWait(() -> contacts.getlist().setSelectedIndex(0));
        List<String> righe = BarraRicerca.elementi(numbers.getlist().getModel());
        assertTrue(righe.toString(), righe.contains("Telefono Ufficio | 0611111111"));
        assertTrue(righe.toString(), righe.contains("Email | anna@acme.it"));
        assertTrue(righe.toString(), righe.contains("Società | Acme"));

        new GetContThread(settings, contacts, numbers, "3339876543").run();
        assertEquals(Collections.singletonList("Neri, Paolo"), BarraRicerca.elementi(contacts.getlist().getModel()));

        new GetContThread(settings, contacts, numbers, "Nessuno").run();
        assertEquals(0, contacts.getlist().getModel().getSize());
    }
}
