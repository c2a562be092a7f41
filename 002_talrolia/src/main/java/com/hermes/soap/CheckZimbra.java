package com.hermes.soap;

import java.util.Iterator;

import javaforce.JFLog;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;

/**
 * Controllo dell'account Zimbra con una AuthRequest.
 * getCheck() ritorna il token di autenticazione, il codice del fault
 * ("soap:Client" per credenziali errate) oppure null se il server non risponde.
 */
public class CheckZimbra {

    private final String account;
    private final String password;
    private final String destination;

    public CheckZimbra(String account, String password, String ipzimbra, String portazimbra) {
        this.account = account;
        this.password = password;
        PreferenceSettings pref = new PreferenceSettings();
        this.destination = pref.prefs.get("checkhttp", "https") + "://" + ipzimbra + ":" + portazimbra + "/service/soap";
    }

    public String getCheck() {
        String token = null;
        try {
            MessaggioSoap msg = new MessaggioSoap("");
            SOAPBodyElement auth = msg.richiesta("AuthRequest", "urn:zimbraAccount");
            SOAPElement acc = auth.addChildElement(msg.nome("account"));
            acc.addAttribute(msg.nome("by"), "name");
            acc.addTextNode(account);
            auth.addChildElement(msg.nome("password")).addTextNode(password);
            SOAPBody replyBody = msg.invia(destination);
            if (replyBody.hasFault()) {
                token = replyBody.getFault().getFaultCode();
                JFLog.log("AuthRequest " + account + ": " + replyBody.getFault().getFaultString());
            } else {
                Iterator it = replyBody.getChildElements();
                while (it.hasNext()) {
                    Object resp = it.next();
                    if (resp instanceof SOAPElement) {
                        Iterator it2 = ((SOAPElement) resp).getChildElements();
                        while (it2.hasNext()) {
                            Object el = it2.next();
                            if (el instanceof SOAPElement && ((SOAPElement) el).getLocalName().equals("authToken")) {
                                token = ((SOAPElement) el).getValue();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            JFLog.log("Zimbra non raggiungibile " + destination + ": " + e.getMessage());
        }
        return token;
    }
}
