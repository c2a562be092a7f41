package com.hermes.soap;

import com.talrolia.notifier.SoapMessageFactory;

import javaforce.JFLog;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;

/**
 * Ricerca Zimbra (SearchRequest) di un tipo di oggetti ("message", "contact") con una query.
 */
public class SearchRequest {

    private final String destination;
    private final String ipzimbra;
    private final String tipo;
    private final String query;

    public SearchRequest(String destination, String ipzimbra, String tipo, String query) {
        this.destination = destination;
        this.ipzimbra = ipzimbra;
        this.tipo = tipo;
        this.query = query;
    }

    public SOAPBody getResp(String authtoken) {
        SOAPBody replyBody = null;
        try {
            SoapMessageFactory mfact = new SoapMessageFactory();
            SOAPBodyElement search = mfact.connfact(authtoken).addBodyElement(mfact.soapFactory.createName("SearchRequest", "", "urn:zimbraMail"));
            search.addAttribute(mfact.soapFactory.createName("types"), tipo);
            search.addChildElement(mfact.soapFactory.createName("query")).addTextNode(query);
            JFLog.log("SearchRequest su " + ipzimbra + ": " + query);
            mfact.message.saveChanges();
            replyBody = mfact.connection.call(mfact.message, destination).getSOAPPart().getEnvelope().getBody();
            mfact.connection.close();
            if (replyBody.hasFault()) {
                JFLog.log("SearchRequest: " + replyBody.getFault().getFaultString());
            }
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return replyBody;
    }
}
