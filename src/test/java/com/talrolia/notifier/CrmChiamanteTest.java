package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.blf.SettingBLF;

import org.asteriskjava.manager.action.GetVarAction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* On the client as StartBlf starts it: an incoming call from a number of a vtiger contact (CRM module):
   GestioneDial asks the server (getcontactcrm, the vtiger tables in MariaDB) and the call popup gets the caller's
   name and its CRM button, enabled with the record and module the CRM page link (OpenUrlCrm) opens; once the
   answered call ends, InsertCdrCrm logs it in vtiger's PBXManager (insertcdrcrm). */
public class CrmChiamanteTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_test_vtiger");
        ServerTestSupport.caricaSql("vtiger.sql", "talrolia_test_vtiger");
        ServerTestSupport.sql("INSERT INTO talrolia_test_vtiger.vtiger_crmentity (crmid, setype, createdtime, modifiedtime) VALUES (5, 'Contacts', NOW(), NOW())",
                "INSERT INTO talrolia_test_vtiger.vtiger_contactdetails (contactid, firstname, lastname, phone) VALUES (5, 'Mario', 'Rossi', '0612345678')",
                "INSERT INTO talrolia_test_vtiger.vtiger_users (id, user_name, phone_crm_extension) VALUES (3, 'mario', '201')",
                "UPDATE talrolia_test_vtiger.vtiger_crmentity_seq SET id = 5");
        setup.prefs.prefs.put("host_vtiger", "127.0.0.1");
        setup.prefs.prefs.put("user_db_vtiger", "talrolia");
        setup.prefs.prefs.put("pass_db_vtiger", "talrolia");
        setup.prefs.prefs.put("db_vtiger", "talrolia_test_vtiger");
    }

    @After
    public void tearDown() throws Exception {
        for (String p : new String[]{"host_vtiger", "user_db_vtiger", "pass_db_vtiger", "db_vtiger"}) {
            setup.prefs.prefs.remove(p);
        }
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_test_vtiger");
    }

    @Test(timeout = 60000)
    public void bottoneCrmERegistroChiamata() throws Exception {
        SettingBLF settings = BarraRicerca.settings();
        settings.CRM = 1;
        settings.crm_conn = "http://127.0.0.1/vtigercrm";
        MaNaos mnaos = ServerTestSupport.avviaClient(settings).getMaNaos();
        ServerTestSupport.comando("standin call 0612345678 201");
        popupNaos pop = BarraRicerca.popup(mnaos, "0612345678");
        ServerTestSupport.attendi(() -> pop.getbuttcrm().isEnabled() && pop.getbuttcrm().getUserCrmId() != null, "CRM button enabled, contact set");
        assertEquals("5", pop.getbuttcrm().getContactCrmId());
        assertEquals("Contacts", pop.getbuttcrm().getModuleCrm());
        assertEquals("3", pop.getbuttcrm().getUserCrmId());
        assertEquals("Mario Rossi", pop.getlab1().getText());
        GetVarAction nome = new GetVarAction(pop.getchannel(), "CALLERID(name)");
        assertEquals("Mario Rossi", ServerTestSupport.telefoni().sendAction(nome, 10000).getAttribute("Value"));

        // answered, then hung up by the extension: the call is logged for the contact
        ServerTestSupport.comando("standin answer 201");
        ServerTestSupport.attendi(() -> pop.getanswered(), "call answered");
        ServerTestSupport.comando("standin hangup 201");
        ServerTestSupport.attendi(() -> ServerTestSupport.valore("SELECT callstatus FROM talrolia_test_vtiger.vtiger_pbxmanager WHERE customer = '5'"),
                "call logged in the CRM");
        assertEquals("completed", ServerTestSupport.valore("SELECT callstatus FROM talrolia_test_vtiger.vtiger_pbxmanager WHERE customer = '5'"));
        assertEquals("inbound", ServerTestSupport.valore("SELECT direction FROM talrolia_test_vtiger.vtiger_pbxmanager WHERE customer = '5'"));
        assertEquals("PBXManager", ServerTestSupport.valore("SELECT setype FROM talrolia_test_vtiger.vtiger_crmentity WHERE crmid = 6"));
    }
}
