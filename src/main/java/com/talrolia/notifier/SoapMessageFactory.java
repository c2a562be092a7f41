package com.talrolia.notifier;

import javaforce.JFLog;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 *
 * Classe per la creazione di un header SOAP
 */
public class SoapMessageFactory {
	SOAPBody bodym=null;
	public SOAPConnection connection=null;
	public SOAPFactory soapFactory=null;
	public SOAPMessage message=null;
	
	//funzione che ritorna il corpo del messaggio SOAP aggiornato
    public SOAPBody connfact(String authToken) throws SOAPException {
    try {
        // apro una nuova connessione
        SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
        connection = soapConnFactory.createConnection();

        // creo la fabbrica di messaggi e ne genero uno
        MessageFactory messageFactory = MessageFactory.newInstance();
        message = messageFactory.createMessage();
       
        //ottengo l'header e il corpo del messaggio
        SOAPHeader header = message.getSOAPHeader(); 
        SOAPBody body = message.getSOAPBody(); 
        
        // creo la fabrica SOAP
        soapFactory = SOAPFactory.newInstance(); 
        
        //TOKEN AUTENTIFICAZIONE
        if(!authToken.equals("")){
        	//setto l'header context
        	Name headerName = soapFactory.createName("context", "", "urn:zimbra"); 
        	SOAPHeaderElement headerElement = header.addHeaderElement(headerName);
        	//setto l'header authToken
        	Name name = soapFactory.createName("authToken");
        	SOAPElement elementauth = headerElement.addChildElement(name);
        	elementauth.addTextNode(authToken);
        }
        bodym = body;
        
        } catch(Exception e) {
		   	 JFLog.log(e.getMessage());
		    }
	return bodym;

    }
}
