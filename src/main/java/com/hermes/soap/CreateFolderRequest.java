package com.hermes.soap;

import com.talrolia.notifier.SoapMessageFactory;

import javaforce.JFLog;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

/**
 * Crea una cartella Zimbra (CreateFolderRequest) con nome, cartella padre (vuota: nome dalla radice) e vista.
 */
public class CreateFolderRequest {

    private final String nome;
    private final String padre;
    private final String vista;
    private final String destination;

    public CreateFolderRequest(String nome, String padre, String vista, String destination) {
        this.nome = nome;
        this.padre = padre;
        this.vista = vista;
        this.destination = destination;
    }

    public SOAPBody getResp(String authtoken) {
        SOAPBody replyBody = null;
        try {
            SoapMessageFactory mfact = new SoapMessageFactory();
            SOAPElement folder = mfact.connfact(authtoken).addBodyElement(mfact.soapFactory.createName("CreateFolderRequest", "", "urn:zimbraMail")).addChildElement(mfact.soapFactory.createName("folder"));
            folder.addAttribute(mfact.soapFactory.createName("name"), nome);
            if (!padre.equals("")) {
                folder.addAttribute(mfact.soapFactory.createName("l"), padre);
            }
            folder.addAttribute(mfact.soapFactory.createName("view"), vista);
            mfact.message.saveChanges();
            replyBody = mfact.connection.call(mfact.message, destination).getSOAPPart().getEnvelope().getBody();
            mfact.connection.close();
            if (replyBody.hasFault()) {
                JFLog.log("CreateFolderRequest: " + replyBody.getFault().getFaultString());
            }
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return replyBody;
    }
}
