package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GetContThread;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ZimbraServer;

/* Address book through the contact window: PopSearch's "add contact" window (InsRubrica) saves a new contact in the chosen
   folder (ContactRequest), and "modify" (ListContacts.modifyContact) fills it from a found contact and saves the
   change (ModifyContactRequest); the search bar's search (GetContThread) then finds the stored contact. */
public class InsRubricaTest {

    private ZimbraServer zimbra;
    private SettingBLF settings;
    private PopSearch pop;

    @Before
    public void setUp() throws Exception {
        zimbra = new ZimbraServer(0, Arrays.asList(
                "account|mario@pbx.local|segreta",
                "account|ufficio@pbx.local|altra",
                "link|Clienti|contact|ufficio@pbx.local",
                "contact|7|firstName=Paolo|lastName=Neri|fullName=Paolo Neri|mobilePhone=3339876543|fileAs=1"));
        zimbra.start();
        setup.prefs.prefs.put("checkhttp", "http");
        settings = BarraRicerca.settings();
        settings.ZIMBRA = 1;
        settings.portazimbra = String.valueOf(zimbra.getPort());
        settings.zimbraaccount = "mario@pbx.local";
        settings.zimbrapassword = "segreta";
        // with the Zimbra module and account, the client sets up the address book at start
        pop = BarraRicerca.popSearch(settings);
        ServerTestSupport.attendi(() -> pop.getrubrica(), "address book");
    }

    @After
    public void tearDown() throws Exception {
        zimbra.stop();
        setup.prefs.prefs.remove("checkhttp");
    }

    @Test(timeout = 60000)
    public void aggiungeEModificaContatto() throws Exception {
        final InsRubrica rubrica = pop.getrubrica();
        while (rubrica.jComboBox6.getItemCount() < 2) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("Personale", rubrica.jComboBox6.getItemAt(0));
            assertEquals("ufficio@pbx.local", rubrica.jComboBox6.getItemAt(1));
            rubrica.jTextField1.setText("Luca");
            rubrica.jTextField2.setText("Bianchi");
            rubrica.jTextField6.setText("0622222222");
            ((JComboBox) rubrica.getlistOlisttel().get(0).get(1)).setSelectedItem("Telefono Ufficio");
            List<Object> cell = rubrica.addlinetel();
            ((JTextField) cell.get(0)).setText("3401234567");
            ((JComboBox) cell.get(1)).setSelectedItem("Cellulare");
            ((JTextField) rubrica.getlistOlistmail().get(0).get(0)).setText("luca@bianchi.it");
            BarraRicerca.bottone(rubrica, settings.l.Save).doClick();
        });
        List<String> nuovo = cerca("Bianchi");
        assertEquals("7", nuovo.get(2));
        assertTrue(nuovo.toString(), nuovo.containsAll(Arrays.asList("Nome | Luca", "Cognome | Bianchi",
                "Telefono Ufficio | 0622222222", "Cellulare | 3401234567", "Email | luca@bianchi.it")));

        // modify: the found contact fills the window (first name, not the full name), a field changes, the rest stays
        cerca("Neri");
        SwingUtilities.invokeAndWait(() -> {
            pop.getlistcontacts().getlist().setSelectedIndex(0);
            pop.getlistcontacts().modifyContact();
            InsRubrica mod = pop.getrubrica();
            assertEquals("Paolo", mod.jTextField1.getText());
            assertEquals("3339876543", ((JTextField) mod.getlistOlisttel().get(0).get(0)).getText());
            mod.jTextField4.setText("Acme");
            BarraRicerca.bottone(mod, settings.l.Save).doClick();
        });
        List<String> modificato = cerca("Neri");
        assertTrue(modificato.toString(), modificato.containsAll(Arrays.asList("Nome | Paolo", "Cognome | Neri", "Società | Acme",
                "Cellulare | 3339876543")));
    }

    // the contact the search bar finds (one expected)
    private List<String> cerca(String testo) {
        new GetContThread(settings, pop.getlistcontacts(), pop.getlistnumbers(), testo).run();
        assertEquals(1, pop.getlistcontacts().getcontactZimbra().size());
        return pop.getlistcontacts().getcontactZimbra().get(0);
    }
}
