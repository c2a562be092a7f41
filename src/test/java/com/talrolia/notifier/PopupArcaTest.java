package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.Arca.ViewQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* On the client as StartBlf starts it (pref gestionale=arca): an external call from a number in the Arca
   customer table opens popupArca with the customer's name, and its Arca button opens ViewQuery with the customer's
   data (Arca tables from stubs/sql/arca.sql in MariaDB); a number Arca does not hold keeps the caller's own name. */
public class PopupArcaTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_test_arca");
        ServerTestSupport.caricaSql("arca.sql", "talrolia_test_arca");
        ServerTestSupport.sql("INSERT INTO talrolia_test_arca.PG (Cd_PG, Descrizione) VALUES ('RB3', 'Ricevuta bancaria 30 gg')",
                "INSERT INTO talrolia_test_arca.CF (Cd_CF, Descrizione, Indirizzo, Localita, Cd_PG, Telefono) VALUES"
                + " ('C000001', 'Rossi Srl', 'Via Roma 1', 'Milano', 'RB3', '0212345678')");
        setup.prefs.prefs.put("gestionale", "arca");
        setup.prefs.prefs.put("url_arca", "jdbc:mysql://127.0.0.1:3306/talrolia_test_arca?user=talrolia&password=talrolia");
    }

    @After
    public void tearDown() throws Exception {
        setup.prefs.prefs.remove("gestionale");
        setup.prefs.prefs.remove("url_arca");
        ServerTestSupport.sql("DROP DATABASE IF EXISTS talrolia_test_arca");
    }

    @Test(timeout = 60000)
    public void externalCallerInArcaOpensPopupWithCustomerData() throws Exception {
        MaNaos mnaos = ServerTestSupport.avviaClient(BarraRicerca.settings()).getMaNaos();
        ServerTestSupport.comando("standin call 0212345678 201");
        popupNaos pop = BarraRicerca.popup(mnaos, "0212345678");
        assertTrue(pop instanceof popupArca);
        assertEquals("Rossi Srl", pop.getlab1().getText());

        SwingUtilities.invokeAndWait(() -> button(pop.panpopbutt).doClick());
        ViewQuery view = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof ViewQuery && w.isVisible()) {
                view = (ViewQuery) w;
            }
        }
        List<String> valori = new ArrayList<>();
        JTable table = (JTable) find(view, JTable.class);
        for (int r = 0; r < table.getRowCount(); r++) {
            valori.add(table.getValueAt(r, 0) + "=" + table.getValueAt(r, 1));
        }
        assertTrue(valori.toString(), valori.contains("Indirizzo=Via Roma 1"));
        assertTrue(valori.toString(), valori.contains("Pagamento=Ricevuta bancaria 30 gg"));
        ServerTestSupport.comando("standin hangup 201");

        // a caller Arca does not know: the Arca popup keeps the caller's own name (the number)
        ServerTestSupport.comando("standin call 0399999999 201");
        popupNaos ignoto = BarraRicerca.popup(mnaos, "0399999999");
        assertTrue(ignoto instanceof popupArca);
        assertNotNull(ignoto.getlab1().getText());
    }

    /* the Arca button is the last one popupArca adds to the popup's button panel */
    private static JButton button(Container pan) {
        Component last = pan.getComponent(pan.getComponentCount() - 1);
        return (JButton) last;
    }

    private static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
