package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The search bar's call list (local "report" file, no Vision management) on the client as StartBlf starts it:
   the missed calls open with the list, typing in the search field filters them by name or number, the received
   calls' tab loads them, and a right click on a call (the menu comes with the press, as
   on Linux) offers "Inserisci in rubrica", which opens the address-book form with its number. */
public class ListReportsTest {

    private final File report = new File("report");

    @Before
    public void setUp() throws Exception {
        // the calls of other client tests' runs
        report.delete();
    }

    @After
    public void tearDown() throws Exception {
        report.delete();
    }

    @Test(timeout = 60000)
    public void listaChiamateConFiltroEMenu() throws Exception {
        SettingBLF settings = BarraRicerca.settings();
        // the calls as the client records them (DBReport creates the file's tables)
        DBReport dbrep = new DBReport(settings);
        dbrep.insertJet("perse", "0611111111", "Rossi", "0:00:00", "", new Date());
        dbrep.insertJet("perse", "0622222222", "Bianchi", "0:00:00", "", new Date());
        dbrep.insertJet("risposte", "0633333333", "Verdi", "0:01:10", "", new Date());
        PopSearch pop = BarraRicerca.popSearch(settings);
        final ListReports[] lista = new ListReports[1];
        SwingUtilities.invokeAndWait(() -> {
            BarraRicerca.bottone(pop, "Lista chiamate").doClick();
            ListReports reports = (ListReports) pop.getframereports().getContentPane();
            lista[0] = reports;
            assertEquals(2, reports.sorter.getViewRowCount());

            pop.jTextField1.setText("Bia");
            KeyEvent tasto = new KeyEvent(pop.jTextField1, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener kl : pop.jTextField1.getKeyListeners()) {
                kl.keyReleased(tasto); // as typed (no keyboard focus under Xvfb)
            }
            assertEquals(1, reports.sorter.getViewRowCount());
            assertEquals("0622222222", ((javax.swing.table.TableModel) reports.sorter.getModel()).getValueAt(reports.sorter.convertRowIndexToModel(0), 3));

            reports.setSelectedIndex(1);
            assertEquals(settings.l.Received, reports.getTitleAt(1));
            assertEquals(1, reports.sorter.getModelRowCount());
            assertEquals("Verdi", ((javax.swing.table.TableModel) reports.sorter.getModel()).getValueAt(0, 2));
        });

        // right button pressed on the received call: the menu shows; its item opens the address-book form
        final JTable tabella = ClientDesktopTest.componenti((Container) lista[0].getSelectedComponent(), JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = tabella.getCellRect(0, 0, true);
            tabella.dispatchEvent(new MouseEvent(tabella, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        AbstractButton voce = ServerTestSupport.attendi(() -> {
            for (Window w : Window.getWindows()) {
                AbstractButton b = BarraRicerca.bottone(w, "Inserisci in rubrica");
                if (b != null && b.isShowing()) {
                    return b;
                }
            }
            return null;
        }, "call list menu");
        SwingUtilities.invokeAndWait(() -> voce.doClick());
        InsRubrica rubrica = ServerTestSupport.attendi(() -> pop.getrubrica() != null && pop.getrubrica().isVisible() ? pop.getrubrica() : null, "address-book form");
        assertEquals("0633333333", ((JTextField) rubrica.getlistOlisttel().get(0).get(0)).getText());
    }
}
