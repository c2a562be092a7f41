package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GestioneDial;
import com.talrolia.threads.GetContThread;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PegasoServer;

/* C17: with the NOTIFICATORE module, the search bar's search (GetContThread, as PopSearch starts it) adds the
   Pegaso rows (Sock_GetContact) to the contact list, and choosing one shows its numbers (ListNumbers);
   an incoming call's popup (GestioneDial) gets the caller's name from Pegaso by number. */
public class PegasoRicercaTest {

    private PegasoServer pegaso;

    @Before
    public void setUp() throws Exception {
        pegaso = new PegasoServer(0, Arrays.asList(
                "Mario;Rossi;Acme Spa;Direttore;Via Roma 1 Milano;0212345678;3331112222;0212345679;mario@acme.it",
                "Anna;Bianchi;Beta Srl;;;0698765432;;;"));
        pegaso.start();
    }

    @After
    public void tearDown() throws Exception {
        pegaso.stop();
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test(timeout = 60000)
    public void righePegasoNellaRicerca() throws Exception {
        final SettingBLF settings = BarraRicerca.settings();
        settings.ZIMBRA = 1;
        settings.NOTIFICATORE = 1;
        settings.Host_Notificatore = "127.0.0.1";
        settings.Porta_Notificatore = pegaso.getPort();
        // no Zimbra: a port nobody answers on
        settings.portazimbra = String.valueOf(ServerTestSupport.portaLibera());
        final PopSearch pop = BarraRicerca.popSearch(settings);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                pop.setInitRubrica();
            }
        });
        final ListContacts contacts = pop.getlistcontacts();

        new GetContThread(settings, contacts, pop.getlistnumbers(), "rossi").run();
        assertEquals(Arrays.asList("PEGASO | Mario Rossi Acme Spa"), BarraRicerca.elementi(contacts.getlist().getModel()));

        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                contacts.getlist().setSelectedIndex(0);
            }
        });
        List<String> numeri = BarraRicerca.elementi(pop.getlistnumbers().getlist().getModel());
        assertEquals(Arrays.asList("Descrizione | Mario Rossi", "Posizione | Direttore", "Azienda | Acme Spa",
                "Indirizzo | Via Roma 1 Milano", "Email | mario@acme.it", "Telefono | 0212345678",
                "Cellulare | 3331112222", "FAX | 0212345679"), numeri);
    }

    @Test(timeout = 60000)
    public void nomeChiamanteDaPegaso() throws Exception {
        SettingBLF settings = BarraRicerca.settings();
        settings.NOTIFICATORE = 1;
        settings.Host_Notificatore = "127.0.0.1";
        settings.Porta_Notificatore = pegaso.getPort();
        settings.Codice_Notificatore = "3533";
        settings.Limiter_Notificatore = ";";
        settings.extension = "201";
        MaNaos mnaos = BarraRicerca.maNaos(settings, new ArrayList<String>());
        final popupNaos[] pop = new popupNaos[1];
        SwingUtilities.invokeAndWait(() -> {
            pop[0] = new popupNaos(0, "SIP/trunk-0001", mnaos, settings);
            pop[0].getlab1().setText("");
        });

        new GestioneDial(mnaos, "0698765432", pop[0]).run();

        assertEquals("Anna Bianchi", pop[0].getlab1().getText());
    }
}
