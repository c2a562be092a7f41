package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.GestioneDial;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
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

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/?user=talrolia&password=talrolia&allowMultiQueries=true";

    @Before
    public void setUp() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
            st.executeUpdate("DROP DATABASE IF EXISTS talrolia_test_vtiger");
            st.executeUpdate("CREATE DATABASE talrolia_test_vtiger");
            st.executeUpdate("USE talrolia_test_vtiger");
            st.execute(new String(Files.readAllBytes(Paths.get("stubs/sql/vtiger.sql")), "UTF-8"));
            st.executeUpdate("INSERT INTO vtiger_crmentity (crmid, setype, createdtime, modifiedtime) VALUES (5, 'Contacts', NOW(), NOW())");
            st.executeUpdate("INSERT INTO vtiger_contactdetails (contactid, firstname, lastname, phone) VALUES (5, 'Mario', 'Rossi', '0612345678')");
            st.executeUpdate("INSERT INTO vtiger_users (id, user_name, phone_crm_extension) VALUES (3, 'mario', '201')");
        }
        setup.prefs.prefs.put("host_vtiger", "127.0.0.1");
        setup.prefs.prefs.put("user_db_vtiger", "talrolia");
        setup.prefs.prefs.put("pass_db_vtiger", "talrolia");
        setup.prefs.prefs.put("db_vtiger", "talrolia_test_vtiger");
        BarraRicerca.serverFile();
    }

    @After
    public void tearDown() throws Exception {
        for (String p : new String[]{"host_vtiger", "user_db_vtiger", "pass_db_vtiger", "db_vtiger"}) {
            setup.prefs.prefs.remove(p);
        }
        try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
            st.executeUpdate("DROP DATABASE IF EXISTS talrolia_test_vtiger");
        }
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
