package com.hermes.soap;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Messaggio SOAP 1.1 verso Zimbra (come com.talrolia.notifier.SoapMessageFactory):
 * header context con l'authToken, corpo con la richiesta, invio e risposta.
 */
class MessaggioSoap {

    final SOAPFactory soapFactory;
    final SOAPMessage message;
    final SOAPBody body;

    MessaggioSoap(String authToken) throws SOAPException {
        soapFactory = SOAPFactory.newInstance();
        message = MessageFactory.newInstance().createMessage();
        body = message.getSOAPBody();
        if (authToken != null && !authToken.equals("")) {
            //setto l'header context con il token
            SOAPHeaderElement context = message.getSOAPHeader().addHeaderElement(soapFactory.createName("context", "", "urn:zimbra"));
            context.addChildElement(soapFactory.createName("authToken")).addTextNode(authToken);
        }
    }

    //elemento della richiesta nel namespace dato
    SOAPBodyElement richiesta(String nome, String namespace) throws SOAPException {
        return body.addBodyElement(soapFactory.createName(nome, "", namespace));
    }

    Name nome(String nome) throws SOAPException {
        return soapFactory.createName(nome);
    }

    //invia il messaggio e ritorna il corpo della risposta (anche se contiene un fault)
    SOAPBody invia(String destination) throws SOAPException {
        message.saveChanges();
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        try {
            SOAPMessage reply = connection.call(message, destination);
            return reply.getSOAPPart().getEnvelope().getBody();
        } finally {
            connection.close();
        }
    }
}
