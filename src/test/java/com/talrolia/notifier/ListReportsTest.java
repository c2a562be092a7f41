package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/* C15: the search bar's call list (local "report" file, no Vision management): the missed calls open with the list,
   typing in the search field filters them by name or number, and the "Received" tab (English tab names) loads
   the received calls. */
public class ListReportsTest {

    private final File report = new File("report");

    @Before
    public void setUp() throws Exception {
        assumeFalse("a report file is already here", report.exists());
        SqlJetDb db = SqlJetDb.open(report, true);
        try {
            db.beginTransaction(SqlJetTransactionMode.WRITE);
            db.createTable("CREATE TABLE perse (chiamante TEXT, contatto TEXT, durata TEXT, nota TEXT, data TEXT)");
            db.createTable("CREATE TABLE risposte (chiamante TEXT, contatto TEXT, durata TEXT, nota TEXT, data TEXT)");
            db.createTable("CREATE TABLE effettuate (chiamato TEXT, contatto TEXT, durata TEXT, nota TEXT, data TEXT)");
            db.getTable("perse").insert("0611111111", "Rossi", "0:00:00", "", "2026-12-01 10:00:00");
            db.getTable("perse").insert("0622222222", "Bianchi", "0:00:00", "", "2026-12-01 11:00:00");
            db.getTable("risposte").insert("0633333333", "Verdi", "0:01:10", "", "2026-12-01 12:00:00");
        } finally {
            db.commit();
            db.close();
        }
    }

    @After
    public void tearDown() throws Exception {
        report.delete();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test(timeout = 60000)
    public void listaChiamateConFiltro() throws Exception {
        SettingBLF settings = BarraRicerca.settings();
        settings.l = new LanguageBlf();
        PopSearch pop = BarraRicerca.popSearch(settings);
        SwingUtilities.invokeAndWait(() -> {
            BarraRicerca.bottone(pop, "Lista chiamate").doClick();
            ListReports reports = (ListReports) pop.getframereports().getContentPane();
            assertEquals(2, reports.sorter.getViewRowCount());

            pop.jTextField1.setText("Bia");
            KeyEvent tasto = new KeyEvent(pop.jTextField1, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener kl : pop.jTextField1.getKeyListeners()) {
                kl.keyReleased(tasto); // as typed (no keyboard focus under Xvfb)
            }
            assertEquals(1, reports.sorter.getViewRowCount());
            assertEquals("0622222222", ((javax.swing.table.TableModel) reports.sorter.getModel()).getValueAt(reports.sorter.convertRowIndexToModel(0), 3));

            reports.setSelectedIndex(1);
            assertEquals("Received", reports.getTitleAt(1));
            assertEquals(1, reports.sorter.getModelRowCount());
            assertEquals("Verdi", ((javax.swing.table.TableModel) reports.sorter.getModel()).getValueAt(0, 2));
        });
    }
}
