/*
 * Builds a SOAP CreateContactRequest from one contact's fields, sends it to a given endpoint with
 * an auth token, and returns the reply body. The constructor only stores the values, and getResp
 * does all the work. It adds one a element per field under a cn element for the target folder. It
 * prints the request and response XML to standard output and turns a SOAP fault into a logged
 * exception. Repeated phones and emails get numbered attribute names so each stays distinct.
 */
package com.talrolia.notifier;

import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ContactRequest {  
    private SOAPBody body;
    /**
     * Set only once a reply arrives, and returned even after a failure: it is null if no call has
     * reached that point yet, or otherwise holds the latest reply received.
     */
    private SOAPBody replyBody;
    private SOAPMessage reply;
    private SOAPConnection connection;
    /**
     * Several of these are compared with fixed default strings in getResp and left out of the
     * request when they match.
     */
    private String descrizione = "";    
    private String codice = "";  
    private String localita = "";
    private String indirizzo = "";
    private String cap = "";
    private String provincia = "";
    private String url = "";
    private String note = "";
    private final String Folderid;
    private final String jobTitle;
    private final String company;
    /**
     * namea and namen are reused for every field: each addChildElement(namea) appends a new a
     * element, and namen names its n attribute.
     */
    private Name namea;
    private Name namen;
    private Transformer transformer;                     
    private final String destination;    
    /**
     * Positional: index 0 holds work phones, 1 mobile, 2 fax, 3 home and 4 other, each as a list
     * of numbers.
     */
    private final List<Object> telefono;
    private final List<String> email;  
    private final String fullname;
    private final String fileas;
    /**
     * Each inner list is a pair, with the attribute name at 0 and its value at 1.
     */
    private final ArrayList<List<String>> altro;
    
    public ContactRequest(String destination,String Folderid, String codice,String descrizione,List<Object> telefono, List<String> email,String localita,String indirizzo,String cap,String provincia,String url,String note,String jobTitle,String company, ArrayList<List<String>> altro, String fullname,String fileas){
    this.descrizione = descrizione;
    this.codice = codice;
    this.jobTitle = jobTitle;
    this.company = company;
    this.altro = altro;
    this.fullname = fullname;
    this.fileas = fileas;
    this.localita = localita;
    this.indirizzo = indirizzo;
    this.cap = cap;
    this.provincia = provincia;
    this.url = url;
    this.note = note;
    this.Folderid = Folderid;    
    this.telefono = telefono;
    this.email = email;    
    this.destination = destination;
    
    }
    
    public SOAPBody getResp(String authtoken)
    {
            try
            {
                SoapMessageFactory mfact = new SoapMessageFactory();
                // The factory supplies the message, a body carrying the token, and the connection
                // that is used and closed below.
                body = mfact.connfact(authtoken);                
                Name bodyname = mfact.soapFactory.createName("CreateContactRequest", "", "urn:zimbraMail");                
                // The tree is CreateContactRequest, then one cn element whose l attribute is the
                // folder id, then the a children of cn.
                SOAPBodyElement bodyElement = body.addBodyElement(bodyname);               
                Name namecn = mfact.soapFactory.createName("cn");
                SOAPElement cname = bodyElement.addChildElement(namecn);                
                Name namel = mfact.soapFactory.createName("l");
                cname.addAttribute(namel, Folderid);                
                namea = mfact.soapFactory.createName("a");
                SOAPElement aname = cname.addChildElement(namea);                
                namen = mfact.soapFactory.createName("n");                                             
                // addAttribute returns the element itself, so the chained addTextNode sets the
                // text of that a element.
                aname.addAttribute(namen, "firstName").addTextNode(codice);
                SOAPElement aname1 = cname.addChildElement(namea);                
                aname1.addAttribute(namen, "lastName").addTextNode(descrizione);                
                SOAPElement anamejob = cname.addChildElement(namea);                
                anamejob.addAttribute(namen, "jobTitle").addTextNode(jobTitle);                
                SOAPElement anamecomp = cname.addChildElement(namea);                
                anamecomp.addAttribute(namen, "company").addTextNode(company);                
                SOAPElement anamenote = cname.addChildElement(namea);                
                anamenote.addAttribute(namen, "notes").addTextNode(note);                
                SOAPElement anamefileas = cname.addChildElement(namea);                
                anamefileas.addAttribute(namen, "fileAs").addTextNode(fileas);                
                SOAPElement anamefullname = cname.addChildElement(namea);                
                anamefullname.addAttribute(namen, "fullName").addTextNode(fullname);                
                
                for(int i=0;i<altro.size();i++){
                    List<String> others = altro.get(i); 
                    SOAPElement anamealtro = cname.addChildElement(namea);                
                    // Extra fields pass straight through; each pair becomes one a element named by
                    // its first item.
                    anamealtro.addAttribute(namen,others.get(0)).addTextNode(others.get(1)); 
                
                
                }                               
                        
                for(int i=0;i<telefono.size();i++) {                    
                    String workphone = "workPhone";
                    Object listte  = telefono.get(i);                                                             
                            // Entries that are not lists, or that sit past index 4, add nothing.
                            if(i == 0 && listte instanceof List){
                                JFLog.log("sono in workphone");
                                List<String> listtel =  (List<String>)telefono.get(i);
                                for(int k=0;k<listtel.size();k++){                                      
                                // The first number keeps the bare name and later ones get their
                                // index appended: work phones 111, 222, 333 become workPhone,
                                // workPhone1, workPhone2.
                                if(k != 0){
                                workphone = "workPhone"+k;
                                }                                                                                                
                                    cname.addChildElement(namea).addAttribute(namen,workphone).addTextNode(listtel.get(k));
                                }
                            }
                            if(i == 1 && listte instanceof List){
                                List<String> listtel =  (List<String>)telefono.get(i);
                                for(int k=0;k<listtel.size();k++){
                                // The mobile, fax, home and other branches below repeat the same
                                // numbering with their own base name.
                                workphone = "mobilePhone";                              
                                if(k != 0){
                                workphone = "mobilePhone"+k;
                                }
                                cname.addChildElement(namea).addAttribute(namen,workphone).addTextNode(listtel.get(k));                                                                
                                }                                                      
                            }
                            if(i == 2 && listte instanceof List){
                                List<String> listtel =  (List<String>)telefono.get(i);
                                for(int k=0;k<listtel.size();k++){
                                workphone = "workFax";                              
                                if(k != 0){
                                workphone = "workFax"+k;
                                }
                                cname.addChildElement(namea).addAttribute(namen,workphone).addTextNode(listtel.get(k));                                                                
                                }                                                                                   
                            }
                            if(i == 3 && listte instanceof List){
                                List<String> listtel =  (List<String>)telefono.get(i);
                                for(int k=0;k<listtel.size();k++){
                                workphone = "homePhone";                              
                                if(k != 0){
                                workphone = "homePhone"+k;
                                }
                                cname.addChildElement(namea).addAttribute(namen,workphone).addTextNode(listtel.get(k));                                                                
                                }                                                                                                                                               
                            }
                            if(i == 4 && listte instanceof List){
                                List<String> listtel =  (List<String>)telefono.get(i);
                                for(int k=0;k<listtel.size();k++){
                                workphone = "otherPhone";                              
                                if(k != 0){
                                workphone = "otherPhone"+k;
                                }
                                cname.addChildElement(namea).addAttribute(namen,workphone).addTextNode(listtel.get(k));                                                                
                                }                                                                                                                                               
                            }
                                            
                }               
                
                // Same numbering as the phones: three addresses become email, email1, email2.
                for(int i=0;i<email.size();i++){
                String Email = "email";
                                                                                                                    
                if(i != 0){
                Email = "email"+i;
                }                                                                                                
                    cname.addChildElement(namea).addAttribute(namen,Email).addTextNode(email.get(i));
                }
                                                   
                // Each address field is left out when it still equals its literal default label,
                // such as URL or Via; a null value throws here and ends in the catch.
                if(!url.equals("URL")){
                SOAPElement aname6 = cname.addChildElement(namea);                                
                aname6.addAttribute(namen, "workURL").addTextNode(url);
                }                                
                        
                if(!indirizzo.equals("Via")){
                SOAPElement aname10 = cname.addChildElement(namea);                                
                aname10.addAttribute(namen, "workStreet").addTextNode(indirizzo);
                }
                                
                if(!cap.equals("CAP")){
                SOAPElement aname11 = cname.addChildElement(namea);                                
                aname11.addAttribute(namen, "workPostalCode").addTextNode(cap);     
                }                      
                
                if(!localita.equals("Città")){                                    
                SOAPElement aname12 = cname.addChildElement(namea);                                
                aname12.addAttribute(namen, "workCity").addTextNode(localita);             
                }
                
                if(!provincia.equals("Provincia")){                                    
                SOAPElement aname13 = cname.addChildElement(namea);                                
                aname13.addAttribute(namen, "workState").addTextNode(provincia);    
                }
                
                // Writes the built tree into the message before it is printed and sent.
                mfact.message.saveChanges();                
                JFLog.log("\nREQUEST:\n");
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(body), new StreamResult(System.out));
                // Blocks until the endpoint answers; the reply is printed in full before its body
                // is checked.
                reply = mfact.connection.call(mfact.message, destination); 

                JFLog.log("\nRESPONSE:\n");
                
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // A second transformer, kept in a field, prints the reply's SOAP part to standard
                // output.
                transformer = transformerFactory.newTransformer();
                Source sourceContent = reply.getSOAPPart().getContent();
                StreamResult result = new StreamResult(System.out);
                transformer.transform(sourceContent, result);
                JFLog.log("\nELEMENTS:\n");                
                replyBody =  reply.getSOAPPart().getEnvelope().getBody();
                
                // A fault becomes a SOAPException that is caught just below, so only its message
                // is logged, the close is skipped, and the fault body is still returned.
                if (replyBody.hasFault())
                {
                    SOAPFault fault = replyBody.getFault();
                    throw new SOAPException("Erreur en récupérant la réponse:"+fault.getFaultString());
                }                                                
                mfact.connection.close();                    
            } catch (Exception e){
                JFLog.log(e.getMessage());
            }
        // Callers must check for null and for hasFault, since failures return a body instead of
        // throwing.
        return replyBody;
    } 
}
