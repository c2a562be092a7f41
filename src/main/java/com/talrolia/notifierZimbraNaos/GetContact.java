package com.talrolia.notifierZimbraNaos;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.SearchRequest;
import com.talrolia.notifier.blf.SettingBLF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javaforce.JFLog;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

/**
 * Cerca i contatti nella rubrica Zimbra (SearchRequest di tipo "contact").
 * Ogni contatto e' una lista: nome (fileAsStr), id, cartella, "Descrizione | nome",
 * poi una voce "Etichetta | valore" per attributo, come la leggono ListContacts e ListNumbers.
 */
public class GetContact {

    public SettingBLF settings;

    public GetContact() {
    }

    /**
     * @param numero testo o numero da cercare
     * @param tipo chiamata "esterna" o "interna" (stessa ricerca in rubrica)
     * @return i contatti trovati, lista vuota se nessuno o se Zimbra non risponde
     */
    public ArrayList<List<String>> GetContact(String numero, String tipo) {
        ArrayList<List<String>> contatti = new ArrayList<List<String>>();
        try {
            String destination = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra + "/service/soap";
            CheckZimbra check = new CheckZimbra(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            JFLog.log("Cerco in rubrica (" + tipo + ") " + numero);
            SOAPBody body = new SearchRequest(destination, settings.ipzimbra, "contact", numero).getResp(check.getCheck());
            Iterator risposte = body.getChildElements();
            while (risposte.hasNext()) {
                Object risp = risposte.next();
                if (!(risp instanceof SOAPElement)) {
                    continue;
                }
                Iterator cn = ((SOAPElement) risp).getChildElements();
                while (cn.hasNext()) {
                    Object c = cn.next();
                    if (c instanceof SOAPElement && ((SOAPElement) c).getLocalName().equals("cn")) {
                        contatti.add(contatto((SOAPElement) c));
                    }
                }
            }
        } catch (Exception e) {
            JFLog.log("Ricerca contatti Zimbra: " + e.getMessage());
        }
        return contatti;
    }

    private List<String> contatto(SOAPElement cn) {
        List<String> contatto = new ArrayList<String>();
        contatto.add(cn.getAttribute("fileAsStr"));
        contatto.add(cn.getAttribute("id"));
        contatto.add(cn.getAttribute("l"));
        contatto.add("Descrizione | " + cn.getAttribute("fileAsStr"));
        Iterator attributi = cn.getChildElements();
        while (attributi.hasNext()) {
            Object a = attributi.next();
            if (a instanceof SOAPElement && ((SOAPElement) a).getLocalName().equals("a")) {
                String n = ((SOAPElement) a).getAttribute("n");
                String valore = ((SOAPElement) a).getValue();
                contatto.add(etichetta(n, valore));
            }
        }
        return contatto;
    }

    //etichetta dell'attributo Zimbra (i numeri/email multipli hanno un indice: workPhone2, email3)
    private String etichetta(String n, String valore) {
        String base = n.replaceAll("[0-9]+$", "");
        switch (base) {
            case "firstName": return "Nome | " + valore;
            case "lastName": return "Cognome | " + valore;
            case "fullName": return "Nome Completo | " + valore;
            case "jobTitle": return "Posizione | " + valore;
            case "company": return "Società | " + valore;
            case "workPhone": return "Telefono Ufficio | " + valore;
            case "homePhone": return "Telefono Casa | " + valore;
            case "otherPhone": return "Telefono | " + valore;
            case "mobilePhone": return "Cellulare | " + valore;
            case "workFax": return "FAX | " + valore;
            case "email": return "Email | " + valore;
            case "notes": return "Note | " + valore;
            case "fileAs": return "fileAs | " + valore;
            case "workURL": return "URL | " + valore;
            case "workStreet": case "workPostalCode": case "workCity": case "workState": case "workCountry":
            case "homeStreet": case "homePostalCode": case "homeCity": case "homeState": case "homeCountry":
                return n + " | " + valore;
            default: return "Altro|" + n + "|" + valore;
        }
    }
}
