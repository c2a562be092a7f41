package com.hermes.soap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

/**
 * Legge i messaggi di una SearchResponse: una riga [id, nome mittente, indirizzo mittente, oggetto] per messaggio.
 */
public class Recuperaoggetto {

    public Recuperaoggetto() {
    }

    public ArrayList<List<String>> bodycont(SOAPBody body) {
        ArrayList<List<String>> listOlists = new ArrayList<List<String>>();
        Iterator risposte = body.getChildElements();
        while (risposte.hasNext()) {
            Object risp = risposte.next();
            if (!(risp instanceof SOAPElement)) {
                continue;
            }
            Iterator messaggi = ((SOAPElement) risp).getChildElements();
            while (messaggi.hasNext()) {
                Object m = messaggi.next();
                if (!(m instanceof SOAPElement) || !((SOAPElement) m).getLocalName().equals("m")) {
                    continue;
                }
                SOAPElement mail = (SOAPElement) m;
                String nome = "";
                String indirizzo = "";
                String oggetto = "";
                Iterator parti = mail.getChildElements();
                while (parti.hasNext()) {
                    Object p = parti.next();
                    if (!(p instanceof SOAPElement)) {
                        continue;
                    }
                    SOAPElement parte = (SOAPElement) p;
                    //mittente
                    if (parte.getLocalName().equals("e") && parte.getAttribute("t").equals("f")) {
                        nome = parte.getAttribute("p");
                        indirizzo = parte.getAttribute("a");
                    }
                    if (parte.getLocalName().equals("su")) {
                        oggetto = parte.getValue();
                    }
                }
                List<String> riga = new ArrayList<String>();
                riga.add(mail.getAttribute("id"));
                riga.add(nome);
                riga.add(indirizzo);
                riga.add(oggetto);
                listOlists.add(riga);
            }
        }
        return listOlists;
    }
}
