/*
 * Stand-in for the vendor's licence server (licenses.example:4441 asked by `setup` and by the server's module
 * requests). It speaks the program's own wire format and REFUSES every request: no licence, no module, no version
 * is ever granted: one serialized List<Object> in ([op, licence, serial, ...]), one List<Object> out: [esito] where
 * esito never starts with "ok".
 * Usage: java -cp ... standin.LicenceServer [port=4441]   (binds 127.0.0.1)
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
    private final List<String> richieste = new ArrayList<String>();

    public LicenceServer(int portList) throws IOException {
        serverList = new ServerSocket(portList, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                accetta(serverList);
            }
        });
        t1.setDaemon(true);
        t1.start();
    }

    public void stop() {
        try {
            serverList.close();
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

    private void accetta(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        rispondiLista(s);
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

    public static void main(String[] args) throws IOException {
        int portList = args.length > 0 ? Integer.parseInt(args[0]) : 4441;
        LicenceServer ls = new LicenceServer(portList);
        ls.start();
        System.out.println("LicenceServer (refuses everything) on 127.0.0.1:" + portList);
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
