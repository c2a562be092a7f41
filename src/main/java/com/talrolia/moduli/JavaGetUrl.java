package com.talrolia.moduli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javaforce.JFLog;

/**
 * Legge l'indice della cartella dei loghi sul server web del centralino.
 */
public class JavaGetUrl {

    /**
     * Nome del primo logo .png elencato nella pagina, senza l'estensione
     * (es. "Azienda." per Azienda.png); null se non c'e' o la pagina non risponde.
     */
    public static String getLogoName(String url) {
        Pattern pattern = Pattern.compile("href=\"([^\"/?]+\\.)png\"", Pattern.CASE_INSENSITIVE);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    Matcher m = pattern.matcher(line);
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            JFLog.log("logo non trovato " + url + " " + ex.getMessage());
        }
        return null;
    }
}
