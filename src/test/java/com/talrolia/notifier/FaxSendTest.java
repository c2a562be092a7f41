package com.talrolia.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Window;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The search bar's fax window (FAX module) sends a file to the server ("sendFax" from SearchWorker, as a file
   dropped on the window), "Invia" starts the fax ("StartSendFax") and the server (ServerFile/ConnectionHandler,
   started here on its port 4444) converts it with Ghostscript and writes the Asterisk call file; the outcome the
   PBX reports ("notifyfax") reaches the window's status (NotifyFax). */
public class FaxSendTest {

    private File outgoing;
    private FaxSend fax;

    @Before
    public void setUp() throws Exception {
        outgoing = Files.createTempDirectory("outgoing").toFile();
        ServerTestSupport.avviaServer();
        setup.prefs.prefs.put("path_outgoing", outgoing.getPath() + "/");
        setup.prefs.prefs.put("email", "mario@pbx.local");
    }

    @After
    public void tearDown() throws Exception {
        if (fax != null && fax.getsocketfile() != null) {
            fax.getsocketfile().close();
        }
        setup.prefs.prefs.remove("path_outgoing");
        setup.prefs.prefs.remove("email");
        for (File f : outgoing.listFiles()) {
            f.delete();
        }
        outgoing.delete();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test(timeout = 60000)
    public void inviaFaxFinoAlCallFile() throws Exception {
        SettingBLF settings = BarraRicerca.settings();
        settings.FAX = 1;
        settings.account = "mario";
        settings.extension = "201";
        settings.prefixfax = "0";
        settings.internationalprefix = "+39";
        settings.tentfax = 2;
        PopSearch pop = BarraRicerca.popSearch(settings);
        fax = pop.getfaxsend();
        File pdf = File.createTempFile("offerta", ".pdf");
        pdf.deleteOnExit();
        Files.write(pdf.toPath(), PDF.getBytes(StandardCharsets.US_ASCII));

        SwingUtilities.invokeAndWait(() -> {
            BarraRicerca.bottone(pop, "Invia Fax").doClick();
            fax.jTextField1.setText("+39 06 1234567");
            fax.jLabel8.setText("Rossi Srl");
            SearchWorker worker = new SearchWorker(fax, null, settings);
            worker.setfaxdrag(pdf);
            worker.execute();
        });
        while (!fax.jButton2.isEnabled()) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> fax.jButton2.doClick());
        assertEquals("FAX IN ELABORAZIONE", fax.jLabel6.getText());

        File[] callfile = outgoing.listFiles();
        while (callfile.length == 0) {
            Thread.sleep(100);
            callfile = outgoing.listFiles();
        }
        Thread.sleep(200);
        String testo = new String(Files.readAllBytes(callfile[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(testo, testo.contains("Channel: Local/0061234567@from-faxcall"));
        assertTrue(testo, testo.contains("Set: CONTATTOFAX=Rossi Srl"));
        assertTrue(testo, testo.contains("Set: REFERENCEFAX=" + fax.getReferenceFax()));
        assertTrue(testo, testo.contains("Set: EMAIL=mario@pbx.local"));
        assertTrue(testo, testo.contains("Set: NumMax=2"));

        // the PBX reports the outcome to the server, which passes it to the window (NotifyFax)
        try (Socket pbx = new Socket("127.0.0.1", 4444)) {
            ObjectOutputStream oos = new ObjectOutputStream(pbx.getOutputStream());
            oos.writeObject(new ArrayList<Object>(Arrays.asList("notifyfax", "mario", fax.getReferenceFax(), "0061234567",
                    "FAX INVIATO CON SUCCESSO", 0)));
            oos.flush();
            while (!fax.jLabel6.getText().equals("FAX INVIATO CON SUCCESSO")) {
                Thread.sleep(50);
            }
        }

        String tif = testo.replaceAll("(?s).*Set: FAXFILE=([^\n]*)\n.*", "$1");
        new File(tif).delete();
        new File(tif.replace("/conv", "/conc").replace(".tif", ".pdf")).delete();
        for (File f : new File("/tmp").listFiles((d, n) -> n.contains(pdf.getName().replaceAll("\\W", "")))) {
            f.delete(); // the server's copy of the file
        }
    }

    private static final String PDF = "%PDF-1.1\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << >> >> endobj\n"
            + "4 0 obj << /Length 0 >> stream\n\nendstream endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";
}
