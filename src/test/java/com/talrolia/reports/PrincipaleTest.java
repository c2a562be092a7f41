package com.talrolia.reports;

import static org.junit.Assert.assertTrue;

import com.talrolia.notifier.DBReport;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import org.junit.Test;

public class PrincipaleTest {

    @Test
    public void indexesTheReportFileTheClientWrote() throws Exception {
        File report = new File("report");
        report.delete();
        PrintStream old = System.out;
        try {
            new DBReport(null).insertJet("effettuate", "201", "Bianchi", "0:01:10", "", new Date());
            Principale.main(new String[0]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            System.setOut(new PrintStream(out, true));
            Principale.main(new String[0]);
            System.setOut(old);
            assertTrue(out.toString(), out.toString().contains("stampo indice chiamato"));
        } finally {
            System.setOut(old);
            report.delete();
        }
    }
}
