// Stand-in for the Pegaso notifier / contact service (plain TCP): see the class comment.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Pegaso notifier / contact service.
 *
 * Plain TCP on 127.0.0.1. Every connection carries one request line terminated by "\n":
 *   code + separator + value(s), the separator being the single character after the leading digits
 *   (the client's Limiter_Notificatore, ";" by default).
 * - "3534;text"  : contact search from the search bar (GetContThread -> Sock_GetContact): answers the
 *                  stored contacts whose name, surname or company contain the text (case-insensitive) or
 *                  one of whose numbers contains its digits.
 * - "<code>;number" (any other code, one value): caller lookup (GestioneDial -> Sock_GetContact): answers
 *                  the stored contacts having that number (digits compared) as phone, mobile or fax.
 * - any other line (more values, e.g. Notificatore's call events "code;linkedid;ext;in|out;number"
 *   and "3530;hangup;uniqueid"): kept in the received-message list, no answer.
 * Answer: one line per contact in the stored format below, then an empty line; the server then closes.
 *
 * Stored contact format (file lines or args), fields separated by ";", several values in a field by ",":
 *   nome;cognome;societa;posizione;indirizzo;telefoni;cellulari;fax;email
 * Blank lines and lines starting with "#" in the file are skipped.
 *
 * Run by hand: java -cp ... standin.PegasoServer <port> [contacts-file]
 * Tests: new PegasoServer(0, lines).start(); getPort(); getMessaggi(); stop().
 */
public class PegasoServer {

    public static final String CODICE_RICERCA = "3534";

    private final int portaRichiesta;
    private final List<String[]> contatti = Collections.synchronizedList(new ArrayList<String[]>());
    private final List<String> messaggi = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;

    public PegasoServer(int porta, List<String> righe) {
        this.portaRichiesta = porta;
        for (String riga : righe) {
            if (!riga.trim().isEmpty() && !riga.startsWith("#")) {
                contatti.add(Arrays.copyOf(riga.split(";", -1), 9));
            }
        }
    }

    public void start() throws IOException {
        server = new ServerSocket(portaRichiesta, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (SocketException ex) {
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, "PegasoServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Lines received that were not lookups (Notificatore messages), in arrival order. */
    public List<String> getMessaggi() {
        synchronized (messaggi) {
            return new ArrayList<String>(messaggi);
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String riga = in.readLine();
            if (riga == null) {
                return;
            }
            int i = 0;
            while (i < riga.length() && Character.isDigit(riga.charAt(i))) {
                i++;
            }
            String codice = riga.substring(0, i);
            if (i >= riga.length()) {
                messaggi.add(riga);
                return;
            }
            String separatore = riga.substring(i, i + 1);
            String[] valori = riga.substring(i + 1).split(java.util.regex.Pattern.quote(separatore), -1);
            List<String[]> trovati;
            if (valori.length != 1) {
                messaggi.add(riga);
                return;
            }
            if (codice.equals(CODICE_RICERCA)) {
                trovati = cerca(valori[0]);
            } else {
                trovati = perNumero(valori[0]);
            }
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            for (String[] c : trovati) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < c.length; k++) {
                    sb.append(k > 0 ? ";" : "").append(c[k] == null ? "" : c[k]);
                }
                out.write(sb + "\n");
            }
            out.write("\n");
            out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }
    }

    private List<String[]> cerca(String testo) {
        String t = testo.trim().toLowerCase(Locale.ROOT);
        String cifre = testo.replaceAll("[^0-9]", "");
        List<String[]> trovati = new ArrayList<String[]>();
        synchronized (contatti) {
            for (String[] c : contatti) {
                boolean ok = !t.isEmpty() && (low(c[0]).contains(t) || low(c[1]).contains(t) || low(c[2]).contains(t)
                        || (low(c[0]) + " " + low(c[1])).contains(t));
                if (!ok && !cifre.isEmpty()) {
                    for (String n : numeri(c)) {
                        if (n.contains(cifre)) {
                            ok = true;
                        }
                    }
                }
                if (ok) {
                    trovati.add(c);
                }
            }
        }
        return trovati;
    }

    private List<String[]> perNumero(String numero) {
        String cifre = numero.replaceAll("[^0-9]", "");
        List<String[]> trovati = new ArrayList<String[]>();
        synchronized (contatti) {
            for (String[] c : contatti) {
                if (!cifre.isEmpty() && numeri(c).contains(cifre)) {
                    trovati.add(c);
                }
            }
        }
        return trovati;
    }

    private static List<String> numeri(String[] c) {
        List<String> n = new ArrayList<String>();
        for (int k = 5; k <= 7; k++) {
            if (c[k] != null) {
                for (String v : c[k].split(",")) {
                    String d = v.replaceAll("[^0-9]", "");
                    if (!d.isEmpty()) {
                        n.add(d);
                    }
                }
            }
        }
        return n;
    }

    private static String low(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int porta = Integer.parseInt(args[0]);
        List<String> righe = args.length > 1 ? Files.readAllLines(new File(args[1]).toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        PegasoServer ps = new PegasoServer(porta, righe);
        ps.start();
        System.out.println("PegasoServer on 127.0.0.1:" + ps.getPort() + " with " + ps.contatti.size() + " contacts");
        int visti = 0;
        while (true) {
            Thread.sleep(1000);
            List<String> m = ps.getMessaggi();
            for (; visti < m.size(); visti++) {
                System.out.println("received: " + m.get(visti));
            }
        }
    }
}
