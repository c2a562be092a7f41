package com.hermes.soap;

import com.talrolia.notifier.SoapMessageFactory;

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
            SoapMessageFactory mfact = new SoapMessageFactory();
            SOAPElement action = mfact.connfact(authtoken).addBodyElement(mfact.soapFactory.createName("MsgActionRequest", "", "urn:zimbraMail")).addChildElement(mfact.soapFactory.createName("action"));
            action.addAttribute(mfact.soapFactory.createName("id"), idmail);
            action.addAttribute(mfact.soapFactory.createName("op"), operazione);
            mfact.message.saveChanges();
            replyBody = mfact.connection.call(mfact.message, destination).getSOAPPart().getEnvelope().getBody();
            mfact.connection.close();
            if (replyBody.hasFault()) {
                JFLog.log("MsgActionRequest: " + replyBody.getFault().getFaultString());
            }
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return replyBody;
    }
}
