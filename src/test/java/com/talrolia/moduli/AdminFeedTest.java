package com.talrolia.moduli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.ServerTestSupport;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Window;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* FeedX administration (AdminFeed and its internal frames) from the tray menu of the client as StartBlf
   starts it, against the program's server on port 4444 and the readerx / asteriskcdrdb tables in MariaDB. */
public class AdminFeedTest {

    private AdminFeed admin;
    private final List<String> creati = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.prefsBase();
        // the FeedX tables as ConnectionHandler uses them, when the PBX schema is not loaded yet (dropped after)
        for (String db : new String[]{"readerx", "asteriskcdrdb"}) {
            if (ServerTestSupport.valore("SHOW DATABASES LIKE '" + db + "'") == null) {
                creati.add(db);
            }
        }
        ServerTestSupport.sql("CREATE DATABASE IF NOT EXISTS readerx",
            "CREATE TABLE IF NOT EXISTS readerx.card (id_card INT AUTO_INCREMENT PRIMARY KEY, codice VARCHAR(50))",
            "CREATE TABLE IF NOT EXISTS readerx.utente (id_utente INT AUTO_INCREMENT PRIMARY KEY, nome VARCHAR(50), cognome VARCHAR(50),"
            + " utente VARCHAR(50), secondi_assegnati INT DEFAULT 0, secondi_conversazione INT DEFAULT 0, timeout INT DEFAULT 0,"
            + " reg_interni TINYINT(1) DEFAULT 0, reg_nazionali TINYINT(1) DEFAULT 0, reg_internazionali TINYINT(1) DEFAULT 0,"
            + " reg_mobile TINYINT(1) DEFAULT 0, reg_emergenze TINYINT(1) DEFAULT 0, reg_speciali TINYINT(1) DEFAULT 0,"
            + " reg_altro VARCHAR(100) DEFAULT '', reg_tutto TINYINT(1) DEFAULT 0, id_card INT, disabilitato TINYINT(1) DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS readerx.reader (id_reader INT AUTO_INCREMENT PRIMARY KEY, ip_address VARCHAR(20),"
            + " mac_address VARCHAR(20), interno VARCHAR(20), abilitato TINYINT(1) DEFAULT 0, utente VARCHAR(50))",
            "CREATE TABLE IF NOT EXISTS readerx.impostazioni (id_imp INT PRIMARY KEY, utenti_disable TINYINT(1) DEFAULT 0)",
            "INSERT IGNORE INTO readerx.card (id_card, codice) VALUES (1, 'LIBERA')",
            "DELETE FROM readerx.utente WHERE utente = 't8user'", "DELETE FROM readerx.card WHERE codice = 'T8CARD1'",
            "CREATE DATABASE IF NOT EXISTS asteriskcdrdb",
            "CREATE TABLE IF NOT EXISTS asteriskcdrdb.cdr (calldate DATETIME, src VARCHAR(80), dst VARCHAR(80), duration INT,"
            + " billsec INT, userfield VARCHAR(255), accountcode VARCHAR(20), disposition VARCHAR(45), linkedid VARCHAR(32))",
            "DELETE FROM asteriskcdrdb.cdr WHERE userfield = 't8cdr'",
            "INSERT INTO asteriskcdrdb.cdr (calldate,src,dst,duration,billsec,userfield,accountcode,disposition,linkedid)"
            + " VALUES ('2026-01-15 10:00:00','201','0212345678',40,30,'t8cdr','T8CDRCARD','ANSWERED','1768467600.42')");

        // the RfeedX item of the tray menu (module flag set by the test: the licence stand-in grants none)
        SettingBLF settings = ServerTestSupport.impostazioniClient();
        settings.RfeedX = 1;
        ServerTestSupport.scegli(ServerTestSupport.avviaClient(settings), "RfeedX");
        admin = ServerTestSupport.attendi(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof AdminFeed && w.isVisible()) {
                    return (AdminFeed) w;
                }
            }
            return null;
        }, "FeedX administration");
    }

    @After
    public void tearDown() throws Exception {
        ServerTestSupport.sql("DELETE FROM readerx.utente WHERE utente = 't8user'",
            "DELETE FROM readerx.card WHERE codice = 'T8CARD1'",
            "DELETE FROM asteriskcdrdb.cdr WHERE userfield = 't8cdr'");
        for (String db : creati) {
            ServerTestSupport.sql("DROP DATABASE " + db);
        }
    }

    @Test(timeout = 60000)
    public void cardUserCallRecordsAndSettings() throws Exception {
        // add a card: it is listed free
        CardJInternalFrame card = admin.utente_card;
        card.text_codice.setText("T8CARD1");
        card.button_inserisci.doClick();
        card.text_cerca.setText("T8CARD1");
        card.riempiTabella();
        assertEquals(1, card.table_schede.getRowCount());
        assertEquals(null, card.table_schede.getValueAt(0, 1));

        // add a user on that card: listed with its minutes and card, the card no longer free
        admin.setNewFrame();
        UtenteJInternalFrame ut = admin.ut_intframe;
        ut.combo_card.setSelectedItem("T8CARD1");
        assertEquals("T8CARD1", ut.combo_card.getSelectedItem());
        ut.text_nome.setText("Mario");
        ut.text_cognome.setText("Rossi");
        ut.text_utente.setText("t8user");
        ut.text_minuti.setText("10");
        ut.text_timeout.setText("30");
        ut.check_nazionali.setSelected(true);
        ut.button_salva.doClick();
        ut.text_cerca.setText("t8user");
        ut.cercaUtenti();
        TableModel utenti = ut.table_utenti.getModel();
        assertEquals(1, utenti.getRowCount());
        assertEquals("10", utenti.getValueAt(0, 3));
        assertEquals("T8CARD1", utenti.getValueAt(0, 6));
        card.riempiTabella();
        assertEquals("t8user", card.table_schede.getValueAt(0, 1));

        // delete the user, then the card
        ut.button_elimina.doClick();
        ut.cercaUtenti();
        assertEquals(0, ut.table_utenti.getRowCount());
        card.riempiTabella();
        card.table_schede.setRowSelectionInterval(0, 0);
        card.button_elimina.doClick();
        assertEquals(0, card.table_schede.getRowCount());

        // call records of one user by date, the recording id in the AUDIO button column
        CdrInternalFrame cdr = admin.cdr_feed;
        cdr.date_da.setDate(new GregorianCalendar(2026, 0, 15).getTime());
        cdr.date_a.setDate(new GregorianCalendar(2026, 0, 15).getTime());
        cdr.text_utente.setText("t8cdr");
        cdr.button_cerca.doClick();
        assertEquals(1, cdr.table_cdr.getRowCount());
        assertEquals("0212345678", cdr.table_cdr.getValueAt(0, 2));
        assertEquals("1768467600.42", cdr.table_cdr.getValueAt(0, 8));
        assertTrue(cdr.table_cdr.getCellRenderer(0, 8) instanceof ButtonRenderer);
        cdr.date_da.setDate(new GregorianCalendar(2026, 0, 16).getTime());
        cdr.date_a.setDate(new GregorianCalendar(2026, 0, 16).getTime());
        cdr.button_cerca.doClick();
        assertEquals(0, cdr.table_cdr.getRowCount());

        // settings are stored and read back
        ImpJInternalFrame imp = admin.imp_feed;
        imp.getImpostazioni();
        boolean prima = imp.check_utenti_disable.isSelected();
        imp.check_utenti_disable.setSelected(!prima);
        imp.button_salva.doClick();
        imp.check_utenti_disable.setSelected(prima);
        imp.getImpostazioni();
        assertEquals(!prima, imp.check_utenti_disable.isSelected());
        imp.check_utenti_disable.setSelected(prima);
        imp.button_salva.doClick();
    }
}
