package com.hermes.soap;

import com.talrolia.notifier.SoapMessageFactory;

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
            SoapMessageFactory mfact = new SoapMessageFactory();
            SOAPBodyElement auth = mfact.connfact("").addBodyElement(mfact.soapFactory.createName("AuthRequest", "", "urn:zimbraAccount"));
            SOAPElement acc = auth.addChildElement(mfact.soapFactory.createName("account"));
            acc.addAttribute(mfact.soapFactory.createName("by"), "name");
            acc.addTextNode(account);
            auth.addChildElement(mfact.soapFactory.createName("password")).addTextNode(password);
            mfact.message.saveChanges();
            SOAPBody replyBody = mfact.connection.call(mfact.message, destination).getSOAPPart().getEnvelope().getBody();
            mfact.connection.close();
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
