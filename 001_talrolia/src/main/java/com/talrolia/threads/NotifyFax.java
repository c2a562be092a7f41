/*
 * Listens on the FaxSend socket for serialized string lists and shows fax progress in its label
 * until reading fails, then re-enables its button. Each pass opens a fresh filtered
 * ObjectInputStream over the same socket stream. The sender therefore has to write a new stream
 * header before every list.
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

public class NotifyFax implements Runnable {

    FaxSend fax;

    public NotifyFax(FaxSend fax) {
        this.fax = fax;
    }

    @Override
    public void run() {
        boolean checkfax = true;
        while (checkfax) {
            ObjectInputStream ois = null;
            try {
                ois = openListStream(fax.getsocketfile().getInputStream());
                List<String> lfax = (List<String>) ois.readObject();
                // In this layout element 0 is the message type and element 3 is the text shown,
                // while elements 1 to 3 are only logged.
                if (lfax.get(0).equals("notifyFax")) {
                    fax.jLabel6.setText(lfax.get(3));

                    JFLog.log(lfax.get(1));
                    JFLog.log(lfax.get(2));
                    JFLog.log(lfax.get(3));
                }
            } catch (IOException ex) {
                JFLog.log("Socket chiuso ");
                checkfax = false;
                fax.jButton2.setEnabled(true);

            } catch (ClassNotFoundException ex) {
                Logger.getLogger(NotifyFax.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private static ObjectInputStream openListStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only java.util types, String, Number, Integer, Long, Boolean and Object or
                // String arrays can be resolved; any other class aborts this read.
                if (!(name.startsWith("java.util.")
                        || name.equals("java.lang.String")
                        || name.equals("java.lang.Number")
                        || name.equals("java.lang.Integer")
                        || name.equals("java.lang.Long")
                        || name.equals("java.lang.Boolean")
                        || name.equals("[Ljava.lang.Object;")
                        || name.equals("[Ljava.lang.String;"))) {
                    throw new InvalidClassException(name, "unexpected class in fax notification");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
