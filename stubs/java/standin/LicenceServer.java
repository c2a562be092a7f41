/*
 * Stand-in for the vendor's licence servers (licenses.example:4441 asked by `setup` and by the server's module
 * requests, license.example:4449 asked by the client's ThreadStart/InsertLicence). It speaks the program's own wire
 * formats and REFUSES every request: no licence, no module, no version is ever granted.
 *  - port 4441: one serialized List<Object> in ([op, licence, serial, ...]), one List<Object> out: [esito] where esito
 *    never starts with "ok".
 *  - port 4449: a stream of serialized Strings "attiva_licenza^Notificatore^key|serial" / "stato_licenza^...";
 *    answers "esito^Licenza non valida" / "stato^non attiva", each in its own ObjectOutputStream as ClientFileLic reads.
 * Usage: java -cp ... standin.LicenceServer [portList=4441] [portString=4449]   (binds 127.0.0.1)
 */
package standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class LicenceServer {

    private final ServerSocket serverList;
    private final ServerSocket serverString;
    private final List<String> richieste = new ArrayList<String>();

    public LicenceServer(int portList, int portString) throws IOException {
        serverList = new ServerSocket(portList, 50, InetAddress.getByName("127.0.0.1"));
        serverString = new ServerSocket(portString, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                accetta(serverList, true);
            }
        });
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                accetta(serverString, false);
            }
        });
        t1.setDaemon(true);
        t2.setDaemon(true);
        t1.start();
        t2.start();
    }

    public void stop() {
        try {
            serverList.close();
            serverString.close();
        } catch (IOException ex) {
        }
    }

    // the requests received so far, as text
    public synchronized List<String> getRichieste() {
        return new ArrayList<String>(richieste);
    }

    private synchronized void registra(String r) {
        richieste.add(r);
        System.out.println("LicenceServer: " + r);
    }

    private void accetta(ServerSocket server, boolean list) {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                final boolean l = list;
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        if (l) {
                            rispondiLista(s);
                        } else {
                            rispondiStringhe(s);
                        }
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                return;
            }
        }
    }

    private void rispondiLista(Socket s) {
        try {
            ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
            List<Object> req = (List<Object>) ois.readObject();
            registra(String.valueOf(req));
            List<Object> resp = new ArrayList<Object>();
            String op = req.isEmpty() ? "" : String.valueOf(req.get(0));
            String licenza = req.size() > 1 ? String.valueOf(req.get(1)) : "";
            resp.add("error: licenza " + licenza + " non valida, richiesta " + op + " rifiutata");
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.writeObject(resp);
            oos.flush();
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            System.out.println("LicenceServer: " + ex);
        } finally {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }
    }

    private void rispondiStringhe(Socket s) {
        try {
            while (true) {
                ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
                String msg = String.valueOf(ois.readObject());
                registra(msg);
                String risposta;
                if (msg.startsWith("stato_licenza")) {
                    risposta = "stato^non attiva";
                } else {
                    risposta = "esito^Licenza non valida";
                }
                ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
                oos.writeObject(risposta);
                oos.flush();
            }
        } catch (IOException | ClassNotFoundException ex) {
            // client gone
        } finally {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int portList = args.length > 0 ? Integer.parseInt(args[0]) : 4441;
        int portString = args.length > 1 ? Integer.parseInt(args[1]) : 4449;
        LicenceServer ls = new LicenceServer(portList, portString);
        ls.start();
        System.out.println("LicenceServer (refuses everything) on 127.0.0.1:" + portList + " and :" + portString);
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                ls.stop();
                return;
            }
        }
    }
}
