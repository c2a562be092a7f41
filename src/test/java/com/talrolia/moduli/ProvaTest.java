package com.talrolia.moduli;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ProvaTest {

    @Test
    public void mainPrintsNoForANumberNotStartingWith3() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            prova.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("no", out.toString().trim());
    }
}
