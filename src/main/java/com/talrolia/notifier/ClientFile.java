/*
 * Reads serialized command lists from a socket in an endless loop, opening a FrameCampanello with
 * received image bytes or closing it on command. When the socket fails it connects again and logs
 * in with the configured extension.
 */
package com.talrolia.notifier;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

public class ClientFile implements Runnable{

    private Socket socket;
    private String idattivita;
    private FrameCampanello framecamp;
    private TrayPop trayp;
    public ClientFile(Socket socket, TrayPop trayp){
    this.socket = socket;
    this.trayp = trayp;
    }        
    
    @Override
    public void run() {
        
        while(true){                   
            JFLog.log("waiting ");
            try {
                // Waits 5 s before each read, which also paces reconnect attempts after a failure.
                Thread.sleep(5000);
                	// A new ObjectInputStream reads a fresh stream header on every loop, so the
                	// peer must start a new object stream for each message.
                	ObjectInputStream ois = new ObjectInputStream(
						socket.getInputStream());		  
                // Only the listed list, String, Object and byte-array classes may be deserialized;
                // the trailing !* rejects everything else.
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        "java.util.ArrayList;java.util.Arrays$ArrayList;java.util.LinkedList;java.lang.Object;java.lang.String;[B;!*"));
                     
		@SuppressWarnings("unchecked")
		List<Object> message = (List<Object>) ois.readObject(); 
                JFLog.log("sto leggendo "+message);
                    // Expects a non-empty list whose first item names the command; for the open
                    // command the image bytes are at index 1.
                    if(message.get(0).equals("campanello")){
                    JFLog.log("ok campanello");
                    byte[] foto = (byte[]) message.get(1);
                    framecamp = new FrameCampanello(foto,trayp.getMaNaos());
                                               
                    }

                    if(message.get(0).equals("closecampanello")){
                    JFLog.log("ok closecampanello");
                    if(framecamp != null && framecamp.isVisible())
                    framecamp.dispose();
                    
                    }                                                     
            } catch (IOException ex ) {
                // reconnect and log in again
                try{
                // After a read failure, opens a new socket to the configured host on port 4444 and
                // sends a login list with the extension; a failed reconnect is ignored and retried
                // on the next loop.
                socket = new Socket(trayp.settings.ipasterisk, 4444);
                List<Object> sendFile = new ArrayList<>();
               sendFile.add("login");               
               sendFile.add(trayp.settings.extension);                
               ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());      
               oos.writeObject(sendFile);            
               JFLog.log("qui ci arrivo ");
                }catch(IOException e){
                
                }
            } catch (ClassNotFoundException ex) {
                
            } catch (InterruptedException ex) {
                // An interrupt is only logged, and the loop keeps running.
                JFLog.log("INTERRUZIONE Thread");
            }           
        
        }          
    } 
}
