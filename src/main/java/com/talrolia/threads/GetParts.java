/*
 * Polls a POP3 mailbox every 30 seconds and turns each message into fax requests to port 4444 of
 * the host in the ipasterisk preference. initFax streams each attachment or inline part as a
 * "sendFax" list followed by its raw bytes, then invioFax sends one "StartSendFax" list. The
 * message subject serves as the fax number and the sender address as the account. Both requests
 * carry the same identity-hash id of this instance, and each message is marked deleted once
 * handled.
 */
package com.talrolia.threads;

import com.talrolia.notifier.ManServer;
import com.talrolia.notifier.setup;
import com.talrolia.xmpp.ChatPanel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

public class GetParts implements Runnable {

    String host;
    String username;
    String password;
    int port;
    ManServer manserver;

    public GetParts(String host, int port, String username, String password, ManServer manserver) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.manserver = manserver;
    }

    @SuppressWarnings("empty-statement")
    @Override
    public void run() {
        // The loop never exits. Every caught exception is logged or ignored, and the next poll
        // follows after the sleep.
        while (true) {
            try {
                // Because the sleep comes first, the first poll happens 30 seconds after start.
                Thread.sleep(30000);
                Session session = Session.getInstance(new Properties(), null);
                Store store = session.getStore("pop3");
                store.connect(host, port, username, password);
                Folder folder = store.getFolder("INBOX");
                folder.open(2); // 2 = read/write
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
                Message[] message = folder.getMessages();
                for (int i = 0, n = message.length; i < n; i++) {
                    JFLog.log("" + i + ": " + message[i].getFrom()[0] + "\t" + message[i].getSubject());
                    Object content = message[i].getContent();
                    if (content instanceof Multipart) {
                        // For each message the files are sent before the start request, and the
                        // start request is sent even when no part was an attachment.
                        handleMultipart((Multipart) content, message[i].getFrom()[0].toString(), message[i].getSubject());
                        invioFax(message[i].getFrom()[0].toString(), message[i].getSubject());
                    } else {
                        handlePart(message[i], message[i].getFrom()[0].toString(), message[i].getSubject());
                        invioFax(message[i].getFrom()[0].toString(), message[i].getSubject());
                    }
                    // Deletion only takes effect at folder.close(true), which expunges. An
                    // exception inside this loop skips the close, so every message of that pass
                    // stays on the server for the next poll.
                    message[i].setFlag(Flags.Flag.DELETED, true);
                }
                folder.close(true);
                store.close();
            } catch (NoSuchProviderException ex) {
                JFLog.log(ex.toString());

            } catch (MessagingException ex) {
                JFLog.log(ex.toString());
            } 
            catch (InterruptedException ex) {
                JFLog.log(ex.toString());
            } catch (IOException ex) {
            }
        }
    }

    public void handleMultipart(Multipart multipart, String from, String numero) {
        try {
            for (int i = 0, n = multipart.getCount(); i < n; i++) {
                handlePart(multipart.getBodyPart(i), from, numero);
            }
        } catch (MessagingException ex) {
            Logger.getLogger(GetParts.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void handlePart(Part part, String from, String numero) {
        try {
            String disposition = part.getDisposition();
            String contentType = part.getContentType();
            // Parts with no disposition, such as a plain message body, are only written to
            // standard output, whatever their content type.
            if (disposition == null) {
                if ((contentType.length() >= 10)
                        && (contentType.toLowerCase().substring(0, 10).equals("text/plain"))) {
                    part.writeTo(System.out);
                } else {
                    part.writeTo(System.out);
                }
            } else if (disposition.equalsIgnoreCase(Part.ATTACHMENT)) {
                initFax(part.getInputStream(), from, part.getFileName(), numero);
                Thread.sleep(10000);
            } else if (disposition.equalsIgnoreCase(Part.INLINE)) {

                initFax(part.getInputStream(), from, part.getFileName(), numero);
                Thread.sleep(10000);
            } else {
                JFLog.log("Other: " + disposition);
            }
        } catch (MessagingException ex) {
            Logger.getLogger(GetParts.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GetParts.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(GetParts.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Finds a free name by appending an index: if "fax.pdf" exists it tries "fax.pdf0", then
     * "fax.pdf1", and so on. A null name takes only the name of a new temp file, so it resolves
     * against the working directory.
     */
    public void saveFile(String filename, InputStream input) throws IOException {
        if (filename == null) {
            filename = File.createTempFile("xx", ".out").getName();
        }
        // Do no overwrite existing file
        File file = new File(filename);
        for (int i = 0; file.exists(); i++) {
            file = new File(filename + i);
        }
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        BufferedInputStream bis = new BufferedInputStream(input);
        int aByte;
        while ((aByte = bis.read()) != -1) {
            bos.write(aByte);
        }
        bos.flush();
        bos.close();
        bis.close();
    }

    public void invioFax(String zimbraaccount, String numero) {
        try {
            // Keeps the text after the last '<' with '>' removed, which drops any display name in
            // front; a value without '<' passes through unchanged.
            String[] emailpart = zimbraaccount.split("<");
            zimbraaccount = emailpart[emailpart.length - 1].replace(">", "");
            JFLog.log("Stampo zimbraacount " + zimbraaccount);
            Socket socketfile = new Socket(setup.prefs.prefs.get("ipasterisk", ""), 4444);
            List sendFile = new ArrayList();
            sendFile.add("StartSendFax");
            sendFile.add(setup.prefs.prefs.get("account", "AsteriskFax"));
            String number = numero;
            number = number.trim();
            // The prefix comes from internationalprefix, falling back to prefixint and then to
            // empty, which skips the stripping.
            String intprefix = setup.prefs.prefs.get("internationalprefix", setup.prefs.prefs.get("prefixint", ""));
            if (!intprefix.isEmpty() && number.startsWith(intprefix)) {
                // Three characters are removed. With prefix "+39", subject " +39 06-123" is
                // trimmed, cut to " 06-123", reduced to the digits "06123" and then prefixed with
                // the prefixfax preference.
                number = number.substring(3);
            }
            number=number.replaceAll("[^0-9]", "");
            sendFile.add(setup.prefs.prefs.get("prefixfax", "") + number);
            sendFile.add(zimbraaccount);
            // This id is identical to the one initFax sends for every part handled by this
            // instance.
            sendFile.add(Integer.toHexString(System.identityHashCode(this)));

            // contact stays empty, so the digits-only number is always sent in its place.
            String contact = "";

            JFLog.log("contatto trovato " + contact);
            if (contact.equals("")) {
                contact = number;
            }
            sendFile.add(contact);
            sendFile.add("Media");
            sendFile.add("");
            sendFile.add("");
            // The list ends with "Media", two empty strings and the Integer 1, ten elements in
            // all; this method does not close the socket.
            sendFile.add(1);
            ObjectOutputStream oos = new ObjectOutputStream(socketfile.getOutputStream());
            oos.writeObject(sendFile);
            oos.flush();
        } catch (IOException ex) {
            Logger.getLogger(GetParts.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void initFax(InputStream input, String email, String filename, String numero) {
        try {
            String[] emailpart = email.split("<");
            email = emailpart[emailpart.length - 1].replace(">", "");
            JFLog.log("Stampo email " + email);
            numero = numero.trim();
            numero=numero.replaceAll("[^0-9]", "");
            // The file request is a six-element list of "sendFax", account, sender address,
            // subject digits, part filename and instance id, followed on the same stream by the
            // raw part bytes.
            Socket socketfile = new Socket(setup.prefs.prefs.get("ipasterisk", ""), 4444);
            List sendFile = new ArrayList();
            sendFile.add("sendFax");
            sendFile.add(setup.prefs.prefs.get("account", "AsteriskFax"));
            sendFile.add(email);
            sendFile.add(numero);
            sendFile.add(filename);
            sendFile.add(Integer.toHexString(System.identityHashCode(this)));
            ObjectOutputStream oos = new ObjectOutputStream(socketfile.getOutputStream());
            oos.writeObject(sendFile);
            DataOutputStream dos = new DataOutputStream(socketfile.getOutputStream());
            // pipe closes the output stream after copying, which also closes the socket, so end of
            // stream marks the end of the file.
            pipe(input, dos);
            input.close();
            dos.flush();
            socketfile.close();
        } catch (IOException ex) {
            Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void pipe(InputStream is, OutputStream os) throws IOException {
        int n;
        byte[] buffer = new byte[1024];
        // Copies in chunks of up to 1024 bytes until read returns -1.
        while ((n = is.read(buffer)) > -1) {
            os.write(buffer, 0, n);
        }
        os.close();
    }
}
