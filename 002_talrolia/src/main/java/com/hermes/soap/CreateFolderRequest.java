package com.hermes.soap;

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
            MessaggioSoap msg = new MessaggioSoap(authtoken);
            SOAPElement folder = msg.richiesta("CreateFolderRequest", "urn:zimbraMail").addChildElement(msg.nome("folder"));
            folder.addAttribute(msg.nome("name"), nome);
            if (!padre.equals("")) {
                folder.addAttribute(msg.nome("l"), padre);
            }
            folder.addAttribute(msg.nome("view"), vista);
            replyBody = msg.invia(destination);
            if (replyBody.hasFault()) {
                JFLog.log("CreateFolderRequest: " + replyBody.getFault().getFaultString());
            }
        } catch (Exception e) {
            JFLog.log(e.getMessage());
        }
        return replyBody;
    }
}
