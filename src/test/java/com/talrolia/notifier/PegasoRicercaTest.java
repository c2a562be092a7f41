package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GetContThread;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PegasoServer;

/* On the client as StartBlf starts it: with the NOTIFICATORE module, the search bar's search (GetContThread,
   as PopSearch starts it) adds the Pegaso rows (Sock_GetContact) to the contact list, and choosing one shows its
   numbers (ListNumbers); an incoming call's popup (GestioneDial) gets the caller's name from Pegaso by number. */
public class PegasoRicercaTest {

    static PegasoServer pegaso;
    static SettingBLF settings;
    static PopSearch pop;

    @BeforeClass
    public static void avvia() throws Exception {
        pegaso = new PegasoServer(0, Arrays.asList(
                "Mario;Rossi;Acme Spa;Direttore;Via Roma 1 Milano;0212345678;3331112222;0212345679;mario@acme.it",
                "Anna;Bianchi;Beta Srl;;;0698765432;;;"));
        pegaso.start();
        settings = BarraRicerca.settings();
        settings.ZIMBRA = 1;
        settings.NOTIFICATORE = 1;
        settings.Host_Notificatore = "127.0.0.1";
        settings.Porta_Notificatore = pegaso.getPort();
        settings.Codice_Notificatore = "3533";
        settings.Limiter_Notificatore = ";";
        // no Zimbra: a port nobody answers on
        settings.zimbraaccount = "mario@pbx.local";
        settings.portazimbra = String.valueOf(ServerTestSupport.portaLibera());
        pop = BarraRicerca.popSearch(settings);
    }

    @AfterClass
    public static void ferma() throws Exception {
        pegaso.stop();
    }

    @Test(timeout = 60000)
    public void righePegasoNellaRicerca() throws Exception {
        final ListContacts contacts = ServerTestSupport.attendi(() -> pop.getlistcontacts(), "address book");
        new GetContThread(settings, contacts, pop.getlistnumbers(), "rossi").run();
        assertEquals(Arrays.asList("PEGASO | Mario Rossi Acme Spa"), BarraRicerca.elementi(contacts.getlist().getModel()));

        SwingUtilities.invokeAndWait(() -> contacts.getlist().setSelectedIndex(0));
        List<String> numeri = BarraRicerca.elementi(pop.getlistnumbers().getlist().getModel());
        assertEquals(Arrays.asList("Descrizione | Mario Rossi", "Posizione | Direttore", "Azienda | Acme Spa",
                "Indirizzo | Via Roma 1 Milano", "Email | mario@acme.it", "Telefono | 0212345678",
                "Cellulare | 3331112222", "FAX | 0212345679"), numeri);
    }

    @Test(timeout = 60000)
    public void nomeChiamanteDaPegaso() throws Exception {
        ServerTestSupport.comando("standin call 0698765432 201");
        popupNaos chiamata = BarraRicerca.popup(pop.gettrayp().getMaNaos(), "0698765432");
        ServerTestSupport.attendi(() -> "Anna Bianchi".equals(chiamata.getlab1().getText()), "caller's name from Pegaso");
    }
}
