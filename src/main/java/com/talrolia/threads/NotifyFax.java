/*
 * Listens on the fax socket for serialized status messages and reflects them in the FaxSend
 * window. Each round of run opens a filtered ObjectInputStream over the socket input and reads one
 * List. When element 0 is notifyFax, element 3 is shown in jLabel6. If that text contains
 * SUCCESSO, jButton2 is disabled and elements 1 to 3 are logged. An IOException ends the loop and
 * re-enables jButton2. openStream limits which classes the stream may resolve.
 */
package com.talrolia.threads;

import com.talrolia.notifier.FaxSend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class NotifyFax implements Runnable{
    FaxSend fax;
    
    public NotifyFax(FaxSend fax){
        this.fax = fax;
        
    }

    @Override
    public void run() {
        boolean checkfax = true;
        while(checkfax){
        ObjectInputStream ois = null;
            try {
                ois = openStream(fax.getsocketfile().getInputStream());
                // Elements are read by position: 0 is the message tag and 1 to 3 are strings, so a
                // notifyFax list needs at least four elements.
                List<Object> lfax = (List)ois.readObject();
                if(lfax.get(0).equals("notifyFax")){
                    fax.jLabel6.setText((String)lfax.get(3));
                    if(((String)lfax.get(3)).contains("SUCCESSO")){
                    fax.jButton2.setEnabled(false);
                    JFLog.log((String)lfax.get(1));
                    JFLog.log((String)lfax.get(2));
                    JFLog.log((String)lfax.get(3));
                }
                }
            }catch (IOException ex) {
                // InvalidClassException from openStream is an IOException too, so a rejected class
                // also stops the listener and re-enables the button.
                JFLog.log("Socket chiuso ");
                checkfax = false; 
                fax.jButton2.setEnabled(true);
            } catch (ClassNotFoundException ex) {
                // A class lookup failure is logged and the loop goes on to the next read.
                Logger.getLogger(NotifyFax.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
           
    }

    private static ObjectInputStream openStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int i = 0;
                while (i < name.length() && name.charAt(i) == '[') i++;
                String base = name.substring(i);
                if (i > 0 && base.length() == 1) return super.resolveClass(desc);
                if (i > 0 && base.startsWith("L") && base.endsWith(";")) base = base.substring(1, base.length() - 1);
                // Only names starting with java.lang. or java.util., or arrays of them, get past
                // this point; every other name throws InvalidClassException.
                if (!base.startsWith("java.lang.") && !base.startsWith("java.util.")) {
                    throw new InvalidClassException(name, "class not allowed");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Dynamic proxy classes are always refused.
                throw new InvalidClassException("proxy class not allowed");
            }
        };
    }
    
}
