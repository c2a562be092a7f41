package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GestioneDial;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* C16: an incoming call from a number of a vtiger contact (CRM module): GestioneDial asks the server
   (getcontactcrm, ServerFile with the vtiger tables in MariaDB) and the call popup gets the caller's name and
   its CRM button, enabled with the record and module the CRM page link (OpenUrlCrm) opens. */
public class CrmChiamanteTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_test_vtiger");
        ServerTestSupport.caricaSql("vtiger.sql", "talrolia_test_vtiger");
        ServerTestSupport.sql("INSERT INTO talrolia_test_vtiger.vtiger_crmentity (crmid, setype, createdtime, modifiedtime) VALUES (5, 'Contacts', NOW(), NOW())",
                "INSERT INTO talrolia_test_vtiger.vtiger_contactdetails (contactid, firstname, lastname, phone) VALUES (5, 'Mario', 'Rossi', '0612345678')",
                "INSERT INTO talrolia_test_vtiger.vtiger_users (id, user_name, phone_crm_extension) VALUES (3, 'mario', '201')");
        setup.prefs.prefs.put("host_vtiger", "127.0.0.1");
        setup.prefs.prefs.put("user_db_vtiger", "talrolia");
        setup.prefs.prefs.put("pass_db_vtiger", "talrolia");
        setup.prefs.prefs.put("db_vtiger", "talrolia_test_vtiger");
        ServerTestSupport.avviaServer();
    }

    @After
    public void tearDown() throws Exception {
        for (String p : new String[]{"host_vtiger", "user_db_vtiger", "pass_db_vtiger", "db_vtiger"}) {
            setup.prefs.prefs.remove(p);
        }
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_test_vtiger");
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test(timeout = 60000)
    public void bottoneCrmDelChiamante() throws Exception {
        SettingBLF settings = BarraRicerca.settings();
        settings.CRM = 1;
        settings.crm_conn = "http://127.0.0.1/vtigercrm";
        settings.extension = "201";
        final List<String> variabili = new ArrayList<String>();
        MaNaos mnaos = BarraRicerca.maNaos(settings, variabili, "SIP/trunk-0001", "SIP/201-0002");
        final popupNaos[] pop = new popupNaos[1];
        SwingUtilities.invokeAndWait(() -> {
            // as MaNaos opens the popup of an external call whose caller id has no name
            pop[0] = new popupNaos(0, "SIP/trunk-0001", mnaos, settings);
            pop[0].newButtonCrm();
            pop[0].getlab1().setText("0612345678");
            pop[0].setchannelme("SIP/201-0002");
        });

        new GestioneDial(mnaos, "0612345678", pop[0]).run();

        assertTrue(pop[0].getbuttcrm().isEnabled());
        assertEquals("5", pop[0].getbuttcrm().getContactCrmId());
        assertEquals("Contacts", pop[0].getbuttcrm().getModuleCrm());
        assertEquals("3", pop[0].getbuttcrm().getUserCrmId());
        assertEquals("Mario Rossi", pop[0].getlab1().getText());
        assertTrue(variabili.toString(), variabili.contains("CALLERID(name)=Mario Rossi"));
    }
}
