package com.hermes.soap;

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
            MessaggioSoap msg = new MessaggioSoap(authtoken);
            SOAPBodyElement search = msg.richiesta("SearchRequest", "urn:zimbraMail");
            search.addAttribute(msg.nome("types"), tipo);
            search.addChildElement(msg.nome("query")).addTextNode(query);
            JFLog.log("SearchRequest su " + ipzimbra + ": " + query);
            replyBody = msg.invia(destination);
            if (replyBody.hasFault()) {
                JFLog.log("SearchRequest: " + replyBody.getFault().getFaultString());
            }
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return replyBody;
    }
}
