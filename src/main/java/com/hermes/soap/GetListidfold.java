package com.hermes.soap;

import com.talrolia.notifier.SoapMessageFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javaforce.JFLog;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

/**
 * Cartelle condivise da altri account (link) di una vista (es. "message") con una GetFolderRequest:
 * ogni voce e' "id^owner", owner l'account proprietario.
 */
public class GetListidfold {

    private final String destination;
    private final String vista;

    public GetListidfold(String destination, String vista) {
        this.destination = destination;
        this.vista = vista;
    }

    public List<String> getidFold(String authtoken) {
        List<String> listaid = new ArrayList<String>();
        try {
            SoapMessageFactory mfact = new SoapMessageFactory();
            mfact.connfact(authtoken).addBodyElement(mfact.soapFactory.createName("GetFolderRequest", "", "urn:zimbraMail")).addAttribute(mfact.soapFactory.createName("view"), vista);
            mfact.message.saveChanges();
            SOAPBody replyBody = mfact.connection.call(mfact.message, destination).getSOAPPart().getEnvelope().getBody();
            mfact.connection.close();
            if (replyBody.hasFault()) {
                JFLog.log("GetFolderRequest: " + replyBody.getFault().getFaultString());
            }
            cartelle(replyBody, listaid);
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return listaid;
    }

    //scorre l'albero delle cartelle
    private void cartelle(SOAPElement padre, List<String> listaid) {
        Iterator it = padre.getChildElements();
        while (it.hasNext()) {
            Object figlio = it.next();
            if (figlio instanceof SOAPElement) {
                SOAPElement el = (SOAPElement) figlio;
                String nome = el.getLocalName();
                if (nome.equals("link") && vista.equals(el.getAttribute("view"))) {
                    listaid.add(el.getAttribute("id") + "^" + el.getAttribute("owner"));
                }
                cartelle(el, listaid);
            }
        }
    }
}
