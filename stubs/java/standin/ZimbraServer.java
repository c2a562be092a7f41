// Stand-in for the Zimbra server's SOAP service (/service/soap): see the class comment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a Zimbra server's SOAP service.
 *
 * HTTP on 127.0.0.1, path /service/soap, SOAP 1.1 in and out, answers in Zimbra's element/attribute shapes
 * (urn:zimbraAccount / urn:zimbraMail). An in-memory mailbox shared by the accounts, seeded from lines:
 *   account|name|password
 *   folder|name|view[|parentId]                 local folder (message, contact, appointment, ...), parent 1 by default
 *   link|name|view|owner                        folder shared by another account (a mountpoint, Zimbra "link")
 *   contact|folderId|attr=value|attr=value...   e.g. contact|7|firstName=Mario|lastName=Rossi|workPhone=0612345678
 *   message|folderId|unread or read|fromName|fromAddress|subject
 * Items get ids from 257 in seed order, as Zimbra does; the system folders always exist:
 *   1 USER_ROOT, 2 Inbox, 3 Trash, 4 Junk, 5 Sent, 6 Drafts (message), 7 Contacts (contact), 10 Calendar (appointment).
 * Requests:
 *   AuthRequest (account by name + password) -> AuthResponse/authToken; wrong password or account -> soap:Client fault.
 *   Every other request needs the authToken in the header context, else soap:Client fault.
 *   GetFolderRequest [view]      -> the folder tree (folders and links of that view with their parents).
 *   SearchRequest types=message|contact, <query> -> the matching m / cn elements. Query: words (AND), OR, ( ),
 *                                  is:unread / is:local, inid:N, in:name; words match a message's subject
 *                                  or sender, a contact's attribute values (case-insensitive, contained).
 *                                  Trash and Junk are left out unless the query names them (inid:3, in:trash ...).
 *   MsgActionRequest action op=spam|trash, id -> moves to Junk/Trash.
 *   CreateFolderRequest folder name, view, [l]   (no l: name from the root) -> the new folder; same name twice -> fault.
 *   CreateContactRequest cn l, a n=...  -> the new contact.
 *   ModifyContactRequest [replace=1] cn id, a n=... -> the contact changed (empty value removes an attribute).
 * Run by hand: java -cp ... standin.ZimbraServer port [seedfile]   (seed file: the lines above, # for comments)
 * In tests: new ZimbraServer(0, lines).start(); getPort(); stop().
 */
public class ZimbraServer {

    static class Cartella {
        int id;
        int padre;
        String nome;
        String vista;
        String owner;       // null for local folders
    }

    static class Messaggio {
        int id;
        int cartella;
        boolean nonletto;
        String nome;
        String indirizzo;
        String oggetto;
    }

    static class Contatto {
        int id;
        int cartella;
        Map<String, String> attributi = new LinkedHashMap<String, String>();
    }

    private final Map<String, String> account = new HashMap<String, String>();
    private final Map<String, String> token = new HashMap<String, String>();
    private final Map<Integer, Cartella> cartelle = new TreeMap<Integer, Cartella>();
    private final Map<Integer, Messaggio> messaggi = new TreeMap<Integer, Messaggio>();
    private final Map<Integer, Contatto> contatti = new TreeMap<Integer, Contatto>();
    private int prossimoId = 257;
    private final int porta;
    private HttpServer server;

    public ZimbraServer(int porta, List<String> righe) {
        this.porta = porta;
        cartella(1, 1, "USER_ROOT", null, null);
        cartella(2, 1, "Inbox", "message", null);
        cartella(3, 1, "Trash", null, null);
        cartella(4, 1, "Junk", "message", null);
        cartella(5, 1, "Sent", "message", null);
        cartella(6, 1, "Drafts", "message", null);
        cartella(7, 1, "Contacts", "contact", null);
        cartella(10, 1, "Calendar", "appointment", null);
        for (String riga : righe) {
            if (riga.trim().isEmpty() || riga.startsWith("#")) {
                continue;
            }
            String[] c = riga.split("\\|", -1);
            switch (c[0]) {
                case "account":
                    account.put(c[1], c[2]);
                    break;
                case "folder":
                    cartella(prossimoId++, c.length > 3 ? Integer.parseInt(c[3]) : 1, c[1], c[2], null);
                    break;
                case "link":
                    cartella(prossimoId++, 1, c[1], c[2], c[3]);
                    break;
                case "contact":
                    Contatto cn = new Contatto();
                    cn.id = prossimoId++;
                    cn.cartella = Integer.parseInt(c[1]);
                    for (int i = 2; i < c.length; i++) {
                        int uguale = c[i].indexOf('=');
                        cn.attributi.put(c[i].substring(0, uguale), c[i].substring(uguale + 1));
                    }
                    contatti.put(cn.id, cn);
                    break;
                case "message":
                    Messaggio m = new Messaggio();
                    m.id = prossimoId++;
                    m.cartella = Integer.parseInt(c[1]);
                    m.nonletto = c[2].equals("unread");
                    m.nome = c[3];
                    m.indirizzo = c[4];
                    m.oggetto = c[5];
                    messaggi.put(m.id, m);
                    break;
                default:
                    throw new IllegalArgumentException("riga non valida: " + riga);
            }
        }
    }

    private Cartella cartella(int id, int padre, String nome, String vista, String owner) {
        Cartella f = new Cartella();
        f.id = id;
        f.padre = padre;
        f.nome = nome;
        f.vista = vista;
        f.owner = owner;
        cartelle.put(id, f);
        return f;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
        server.createContext("/service/soap", this::gestisci);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    static class Fault extends Exception {
        final String codice;
        final String zimbra;

        Fault(String codice, String zimbra, String testo) {
            super(testo);
            this.codice = codice;
            this.zimbra = zimbra;
        }
    }

    private void gestisci(HttpExchange ex) throws IOException {
        byte[] richiesta = ex.getRequestBody().readAllBytes();
        String corpo;
        int stato = 200;
        try {
            synchronized (this) {
                corpo = rispondi(richiesta);
            }
        } catch (Fault f) {
            stato = 500;
            corpo = "<soap:Fault><faultcode>" + f.codice + "</faultcode><faultstring>" + esc(f.getMessage())
                    + "</faultstring><detail><Error xmlns=\"urn:zimbra\"><Code>" + f.zimbra + "</Code></Error></detail></soap:Fault>";
        } catch (Exception e) {
            stato = 500;
            corpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring><detail><Error xmlns=\"urn:zimbra\"><Code>service.PARSE_ERROR</Code></Error></detail></soap:Fault>";
        }
        String risposta = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>"
                + "<context xmlns=\"urn:zimbra\"/></soap:Header><soap:Body>" + corpo + "</soap:Body></soap:Envelope>";
        byte[] out = risposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(stato, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String rispondi(byte[] richiesta) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(richiesta));
        Element body = figlio(doc.getDocumentElement(), "Body");
        Element req = figli(body, null).get(0);
        String nome = req.getLocalName();
        if (nome.equals("AuthRequest")) {
            return auth(req);
        }
        Element header = figlio(doc.getDocumentElement(), "Header");
        Element context = header == null ? null : figlio(header, "context");
        Element auth = context == null ? null : figlio(context, "authToken");
        if (auth == null || !token.containsKey(auth.getTextContent())) {
            throw new Fault("soap:Client", "service.AUTH_REQUIRED", "no valid authtoken present");
        }
        switch (nome) {
            case "GetFolderRequest":
                return getFolder(req);
            case "SearchRequest":
                return search(req);
            case "MsgActionRequest":
                return msgAction(req);
            case "CreateFolderRequest":
                return createFolder(req);
            case "CreateContactRequest":
                return createContact(req);
            case "ModifyContactRequest":
                return modifyContact(req);
            default:
                throw new Fault("soap:Client", "service.UNKNOWN_DOCUMENT", "unknown document: " + nome);
        }
    }

    private String auth(Element req) throws Fault {
        Element acc = figlio(req, "account");
        Element pw = figlio(req, "password");
        String nome = acc == null ? "" : acc.getTextContent();
        if (!account.containsKey(nome) || pw == null || !account.get(nome).equals(pw.getTextContent())) {
            throw new Fault("soap:Client", "account.AUTH_FAILED", "authentication failed for [" + nome + "]");
        }
        String t = "0_" + UUID.randomUUID().toString().replace("-", "");
        token.put(t, nome);
        return "<AuthResponse xmlns=\"urn:zimbraAccount\"><authToken>" + t + "</authToken><lifetime>172800000</lifetime>"
                + "<skin>harmony</skin></AuthResponse>";
    }

    // ---------------------------------------------------------------- folders

    private String getFolder(Element req) {
        String vista = req.getAttribute("view");
        return "<GetFolderResponse xmlns=\"urn:zimbraMail\">" + albero(cartelle.get(1), vista) + "</GetFolderResponse>";
    }

    // the folder with its subfolders; with a view, only the branches holding folders of that view
    private String albero(Cartella f, String vista) {
        StringBuilder sotto = new StringBuilder();
        for (Cartella c : cartelle.values()) {
            if (c.padre == f.id && c.id != f.id) {
                sotto.append(albero(c, vista));
            }
        }
        if (!vista.isEmpty() && f.id != 1 && sotto.length() == 0 && !vista.equals(f.vista)) {
            return "";
        }
        return cartellaXml(f, sotto.toString());
    }

    private String cartellaXml(Cartella f, String dentro) {
        String tag = f.owner == null ? "folder" : "link";
        return "<" + tag + " id=\"" + f.id + "\" name=\"" + esc(f.nome) + "\" l=\"" + f.padre + "\""
                + (f.vista == null ? "" : " view=\"" + f.vista + "\"")
                + (f.owner == null ? "" : " owner=\"" + esc(f.owner) + "\"")
                + ">" + dentro + "</" + tag + ">";
    }

    private String createFolder(Element req) throws Fault {
        Element f = figlio(req, "folder");
        String l = f.getAttribute("l");
        int padre = l.isEmpty() ? 1 : Integer.parseInt(l);
        if (!cartelle.containsKey(padre)) {
            throw new Fault("soap:Client", "mail.NO_SUCH_FOLDER", "no such folder id: " + padre);
        }
        String nome = f.getAttribute("name");
        for (Cartella c : cartelle.values()) {
            if (c.padre == padre && c.nome.equalsIgnoreCase(nome)) {
                throw new Fault("soap:Client", "mail.ALREADY_EXISTS", "object with that name already exists: " + nome);
            }
        }
        Cartella nuova = cartella(prossimoId++, padre, nome, f.getAttribute("view").isEmpty() ? null : f.getAttribute("view"), null);
        return "<CreateFolderResponse xmlns=\"urn:zimbraMail\">" + cartellaXml(nuova, "") + "</CreateFolderResponse>";
    }

    // ---------------------------------------------------------------- search

    private String search(Element req) throws Fault {
        String tipi = req.getAttribute("types");
        Element q = figlio(req, "query");
        List<String> parole = tokens(q == null ? "" : q.getTextContent());
        StringBuilder out = new StringBuilder("<SearchResponse xmlns=\"urn:zimbraMail\" sortBy=\"dateDesc\" offset=\"0\" more=\"0\">");
        String testo = String.join(" ", parole).toLowerCase(Locale.ROOT);
        if (tipi.contains("message")) {
            for (Messaggio m : messaggi.values()) {
                boolean escluso = (m.cartella == 3 || m.cartella == 4)
                        && !testo.contains("inid:" + m.cartella) && !testo.contains("in:" + cartelle.get(m.cartella).nome.toLowerCase(Locale.ROOT));
                if (!escluso && new Query(parole, m, null).valuta()) {
                    out.append("<m id=\"").append(m.id).append("\" l=\"").append(m.cartella).append("\" f=\"")
                            .append(m.nonletto ? "u" : "").append("\"><e a=\"").append(esc(m.indirizzo)).append("\" p=\"")
                            .append(esc(m.nome)).append("\" t=\"f\"/><su>").append(esc(m.oggetto)).append("</su></m>");
                }
            }
        }
        if (tipi.contains("contact")) {
            for (Contatto c : contatti.values()) {
                if (new Query(parole, null, c).valuta()) {
                    out.append(contattoXml(c));
                }
            }
        }
        return out.append("</SearchResponse>").toString();
    }

    private static List<String> tokens(String query) {
        List<String> t = new ArrayList<String>();
        StringBuilder parola = new StringBuilder();
        for (char ch : query.toCharArray()) {
            if (ch == '(' || ch == ')' || Character.isWhitespace(ch)) {
                if (parola.length() > 0) {
                    t.add(parola.toString());
                    parola.setLength(0);
                }
                if (ch != ' ' && !Character.isWhitespace(ch)) {
                    t.add(String.valueOf(ch));
                }
            } else {
                parola.append(ch);
            }
        }
        if (parola.length() > 0) {
            t.add(parola.toString());
        }
        // "is: unread" as Zimbra reads it: the operator joined to the word after it
        List<String> uniti = new ArrayList<String>();
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).endsWith(":") && i + 1 < t.size() && !t.get(i + 1).equals("(") && !t.get(i + 1).equals(")")) {
                uniti.add(t.get(i) + t.get(++i));
            } else {
                uniti.add(t.get(i));
            }
        }
        return uniti;
    }

    // query = and ("OR" and)* ; and = unit unit* ; unit = "(" query ")" | term
    private class Query {
        private final List<String> t;
        private final Messaggio m;
        private final Contatto c;
        private int pos;

        Query(List<String> t, Messaggio m, Contatto c) {
            this.t = t;
            this.m = m;
            this.c = c;
        }

        boolean valuta() throws Fault {
            return t.isEmpty() || or();
        }

        private boolean or() throws Fault {
            boolean v = and();
            while (pos < t.size() && t.get(pos).equalsIgnoreCase("OR")) {
                pos++;
                v = and() | v;
            }
            return v;
        }

        private boolean and() throws Fault {
            boolean v = true;
            boolean almeno = false;
            while (pos < t.size() && !t.get(pos).equals(")") && !t.get(pos).equalsIgnoreCase("OR")) {
                v = unit() & v;
                almeno = true;
            }
            if (!almeno) {
                throw new Fault("soap:Client", "mail.QUERY_PARSE_ERROR", "parse error in query");
            }
            return v;
        }

        private boolean unit() throws Fault {
            String x = t.get(pos++);
            if (x.equals("(")) {
                boolean v = or();
                if (pos >= t.size() || !t.get(pos).equals(")")) {
                    throw new Fault("soap:Client", "mail.QUERY_PARSE_ERROR", "parse error in query: missing )");
                }
                pos++;
                return v;
            }
            return termine(x);
        }

        private boolean termine(String x) {
            String l = x.toLowerCase(Locale.ROOT);
            int cartella = m != null ? m.cartella : c.cartella;
            if (l.startsWith("is:")) {
                switch (l.substring(3)) {
                    case "unread": return m != null && m.nonletto;
                    case "local": return cartelle.get(cartella) != null && cartelle.get(cartella).owner == null;
                    default: return false;
                }
            }
            if (l.startsWith("inid:")) {
                return l.substring(5).equals(String.valueOf(cartella));
            }
            if (l.startsWith("in:")) {
                Cartella f = cartelle.get(cartella);
                return f != null && f.nome.equalsIgnoreCase(x.substring(3).replace("\"", ""));
            }
            String parola = l.replace("\"", "");
            if (m != null) {
                return (m.oggetto + " " + m.nome + " " + m.indirizzo).toLowerCase(Locale.ROOT).contains(parola);
            }
            for (String v : c.attributi.values()) {
                if (v.toLowerCase(Locale.ROOT).contains(parola)) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---------------------------------------------------------------- messages

    private String msgAction(Element req) throws Fault {
        Element a = figlio(req, "action");
        String op = a.getAttribute("op");
        Messaggio m = messaggi.get(numero(a.getAttribute("id")));
        if (m == null) {
            throw new Fault("soap:Client", "mail.NO_SUCH_MSG", "no such message: " + a.getAttribute("id"));
        }
        switch (op) {
            case "spam": m.cartella = 4; break;
            case "trash": m.cartella = 3; break;
            default: throw new Fault("soap:Client", "service.INVALID_REQUEST", "unknown operation: " + op);
        }
        return "<MsgActionResponse xmlns=\"urn:zimbraMail\"><action id=\"" + esc(a.getAttribute("id")) + "\" op=\"" + esc(op)
                + "\"/></MsgActionResponse>";
    }

    // ---------------------------------------------------------------- contacts

    private String createContact(Element req) throws Fault {
        Element cn = figlio(req, "cn");
        Contatto c = new Contatto();
        c.id = prossimoId++;
        String l = cn.getAttribute("l");
        c.cartella = numero(l);
        if (!cartelle.containsKey(c.cartella)) {
            throw new Fault("soap:Client", "mail.NO_SUCH_FOLDER", "no such folder id: " + l);
        }
        attributi(cn, c);
        contatti.put(c.id, c);
        return "<CreateContactResponse xmlns=\"urn:zimbraMail\">" + contattoXml(c) + "</CreateContactResponse>";
    }

    private String modifyContact(Element req) throws Fault {
        Element cn = figlio(req, "cn");
        Contatto c = contatti.get(numero(cn.getAttribute("id")));
        if (c == null) {
            throw new Fault("soap:Client", "mail.NO_SUCH_CONTACT", "no such contact: " + cn.getAttribute("id"));
        }
        if (req.getAttribute("replace").equals("1")) {
            c.attributi.clear();
        }
        attributi(cn, c);
        return "<ModifyContactResponse xmlns=\"urn:zimbraMail\">" + contattoXml(c) + "</ModifyContactResponse>";
    }

    private static void attributi(Element cn, Contatto c) {
        for (Element a : figli(cn, "a")) {
            String valore = a.getTextContent();
            if (valore.isEmpty()) {
                c.attributi.remove(a.getAttribute("n"));
            } else {
                c.attributi.put(a.getAttribute("n"), valore);
            }
        }
    }

    private static String contattoXml(Contatto c) {
        StringBuilder s = new StringBuilder("<cn id=\"" + c.id + "\" l=\"" + c.cartella + "\" fileAsStr=\"" + esc(fileAs(c)) + "\">");
        for (Map.Entry<String, String> a : c.attributi.entrySet()) {
            s.append("<a n=\"").append(esc(a.getKey())).append("\">").append(esc(a.getValue())).append("</a>");
        }
        return s.append("</cn>").toString();
    }

    // Zimbra's fileAs codes: 1 Last, First  2 First Last  3 Company  4 Last, First (Company)  5 First Last (Company)
    // 6 Company (Last, First)  7 Company (First Last)
    private static String fileAs(Contatto c) {
        String nome = c.attributi.getOrDefault("firstName", "");
        String cognome = c.attributi.getOrDefault("lastName", "");
        String soc = c.attributi.getOrDefault("company", "");
        String cn = cognome.isEmpty() || nome.isEmpty() ? cognome + nome : cognome + ", " + nome;
        String nc = (nome + " " + cognome).trim();
        switch (c.attributi.getOrDefault("fileAs", "1")) {
            case "2": return nc;
            case "3": return soc;
            case "4": return cn + " (" + soc + ")";
            case "5": return nc + " (" + soc + ")";
            case "6": return soc + " (" + cn + ")";
            case "7": return soc + " (" + nc + ")";
            default: return cn;
        }
    }

    // ---------------------------------------------------------------- XML helpers

    private static int numero(String s) throws Fault {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fault("soap:Client", "service.INVALID_REQUEST", "invalid id: " + s);
        }
    }

    private static Element figlio(Element padre, String nome) {
        List<Element> l = figli(padre, nome);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<Element> figli(Element padre, String nome) {
        List<Element> l = new ArrayList<Element>();
        NodeList nl = padre.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && (nome == null || nome.equals(n.getLocalName()))) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        List<String> righe = args.length > 1 ? Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8) : new ArrayList<String>();
        ZimbraServer z = new ZimbraServer(Integer.parseInt(args[0]), righe);
        z.start();
        System.out.println("Zimbra stand-in on http://127.0.0.1:" + z.getPort() + "/service/soap");
    }
}
