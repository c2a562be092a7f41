package com.hermes.soap;

import javaforce.JFLog;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

/**
 * Azione su un messaggio Zimbra (MsgActionRequest), es. "spam" o "trash".
 */
public class MsgActionRequest {

    private final String destination;
    private final String idmail;
    private final String operazione;

    public MsgActionRequest(String destination, String idmail, String operazione) {
        this.destination = destination;
        this.idmail = idmail;
        this.operazione = operazione;
    }

    public SOAPBody getResp(String authtoken) {
        SOAPBody replyBody = null;
        try {
            MessaggioSoap msg = new MessaggioSoap(authtoken);
            SOAPElement action = msg.richiesta("MsgActionRequest", "urn:zimbraMail").addChildElement(msg.nome("action"));
            action.addAttribute(msg.nome("id"), idmail);
            action.addAttribute(msg.nome("op"), operazione);
            replyBody = msg.invia(destination);
            if (replyBody.hasFault()) {
                JFLog.log("MsgActionRequest: " + replyBody.getFault().getFaultString());
            }
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return replyBody;
    }
}
