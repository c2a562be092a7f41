package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.LicenceServer;

/** Console commands and serverstart2 run as `setup <arg>` in a child JVM against MariaDB. */
public class ConsoleCommandsTest {

    @Test(timeout = 120000)
    public void serversetupCreatesVisionWithTheTablesTheServerReads() throws Exception {
        ServerTestSupport.prefsBase();
        ServerTestSupport.sql("DROP DATABASE IF EXISTS vision");
        String out = ServerTestSupport.serversetup();
        assertTrue(out, out.contains("Database creato correttamente"));
        assertEquals(DB_TRUE, ServerTestSupport.valore("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'vision' AND TABLE_NAME = 'userchat' AND COLUMN_NAME = 'id_note'"));
        assertEquals(DB_TRUE, ServerTestSupport.valore("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'vision' AND TABLE_NAME = 'moduli' AND COLUMN_NAME = 'crm'"));
        assertEquals(DB_TRUE, ServerTestSupport.valore("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = 'vision' AND TABLE_NAME = 'operatori'"));
    }

    private static final String DB_TRUE = "1";

    @Test(timeout = 240000)
    public void licenceRefusedByTheLicenceServerSoServerstart2Stops() throws Exception {
        ServerTestSupport.visionPresente();
        ServerTestSupport.sql("DELETE FROM vision.licenze");
        int porta = ServerTestSupport.portaLibera();
        LicenceServer licenze = new LicenceServer(porta);
        licenze.start();
        try {
            setup.prefs.prefs.put("host_licenze", "127.0.0.1");
            setup.prefs.prefs.putInt("porta_licenze", porta);
            String out = ServerTestSupport.console("licenza", "ABCD-1234", "S");
            assertTrue(out, out.contains("rifiutata"));
            assertFalse(out, out.contains("LICENZA ATTIVATA"));
            assertEquals(1, licenze.getRichieste().size());
            assertTrue(licenze.getRichieste().get(0).startsWith("[attlic, ABCD-1234"));
            assertNull(ServerTestSupport.valore("SELECT id_licenza FROM vision.licenze"));

            out = ServerTestSupport.console("serverstart2");
            assertTrue(out, out.contains("Problemi con licenza!"));
            assertFalse(out, out.contains("port tablet"));
        } finally {
            licenze.stop();
            setup.prefs.prefs.remove("host_licenze");
            setup.prefs.prefs.remove("porta_licenze");
        }
    }

    @Test(timeout = 120000)
    public void setupzimbraStoresWhatItAsks() throws Exception {
        ServerTestSupport.prefsBase();
        ServerTestSupport.console("setupzimbra", "http", "S", "127.0.0.5", "S", "8080", "S");
        // a second run offers the stored values as defaults
        String out = ServerTestSupport.console("setupzimbra", "", "S", "127.0.0.5", "S", "", "S");
        assertTrue(out, out.contains("HTTP o HTTPS: http\n"));
        assertTrue(out, out.contains("Porta Zimbra: 8080"));
    }
}
