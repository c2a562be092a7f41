// Stand-in for the Asterisk manager interface (AMI, TCP 5038, Asterisk 1.8): see the class comment.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Asterisk manager interface (AMI, Asterisk 1.8 dialect, "Asterisk Call Manager/1.1"),
 * the PBX that ManServer and the desktop client (MaNaos) talk to through asterisk-java.
 *
 * Run: java -cp <classes> standin.AmiServer [port] [user] [secret] [extensions] [queues=<numbers>]
 *   port default 5038, user/secret default admin/amp111 (the code's defaults), extensions a comma
 *   (or space) separated list of SIP extensions, default 201,202,203; queues=400,401 the call queues (none by
 *   default). Listens on 127.0.0.1 only, or on the loopback address
 *   given by -Dstandin.host (e.g. 127.0.0.2: the desktop client refuses a server at 127.0.0.1).
 *
 * Keeps a small call model: SIP/<ext>-0000000N channels for the configured extensions, SIP/trunk-... for
 * outside numbers, rooms for other destinations (park/conference names, applications). Devices are
 * driven through the stand-in's own CLI commands (Action: Command):
 *   standin call <from> <to>   a call from an outside number or an extension to <to>: <to> rings
 *   standin answer <who>       the ringing device of extension/number <who> answers
 *   standin hangup <who>       the device of <who> hangs up (the whole call ends)
 *   standin dtmf <who> <digit> the device of <who> presses a key (DTMF event, Direction Received)
 * A device auto-answers when the call carries the auto-answer header (SIPADDHEADER..=...answer-after=0)
 * or is an intercom call (*NN<ext>). Feature codes *78/*79 set/delete DND/<ext> in the database
 * (FreePBX's DND on/off), then hang up.
 * Queues: a call to a queue number is answered and waits in the queue (Join event, QueueStatus gives QueueParams
 * and QueueEntry); no member is rung: the call leaves the queue (Leave event) when it is redirected or hangs up.
 * Conferences: a channel sent to an extension of the context from-conf-blf (Redirect or Originate) joins the
 * ConfBridge room of that name (ConfbridgeJoin); leaving it gives ConfbridgeLeave, the last one ConfbridgeEnd.
 */
public class AmiServer {

    private final int port;
    private final String user;
    private final String secret;
    private final List<String> extensions;
    private final List<String> queues;
    private ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<Chan> chans = new ArrayList<>();
    private final Map<String, String> database = new HashMap<>();
    private final Map<String, Integer> extState = new HashMap<>();
    private int seq = 0;
    private final long boot = System.currentTimeMillis() / 1000;

    public AmiServer(int port, String user, String secret, List<String> extensions) {
        this(port, user, secret, extensions, new ArrayList<String>());
    }

    public AmiServer(int port, String user, String secret, List<String> extensions, List<String> queues) {
        this.port = port;
        this.user = user;
        this.secret = secret;
        this.extensions = new ArrayList<>(extensions);
        this.queues = new ArrayList<>(queues);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5038;
        String user = args.length > 1 ? args[1] : "admin";
        String secret = args.length > 2 ? args[2] : "amp111";
        List<String> exts = new ArrayList<>();
        List<String> queues = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            boolean q = args[i].startsWith("queues=");
            for (String e : args[i].replaceFirst("^queues=", "").split(",")) {
                if (!e.trim().isEmpty()) (q ? queues : exts).add(e.trim());
            }
        }
        if (exts.isEmpty()) exts.addAll(Arrays.asList("201", "202", "203"));
        new AmiServer(port, user, secret, exts, queues).start();
        System.out.println("AMI stand-in on " + System.getProperty("standin.host", "127.0.0.1") + ":" + port + " user " + user + " extensions " + exts
                + " queues " + queues);
        try {
            new java.util.concurrent.CountDownLatch(1).await(); // serves until the process is ended
        } catch (InterruptedException e) {
        }
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("standin.host", "127.0.0.1")));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    sessions.add(s);
                    new Thread(s, "ami-session").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "ami-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Session s : sessions) s.close();
    }

    // ---------------------------------------------------------------- call model

    private static final String[] STATE_DESC = {"Down", "Rsrvd", "OffHook", "Dialing", "Ring", "Ringing", "Up", "Busy"};

    private static final class Chan {
        String name, uid, who, cidNum, cidName, context = "from-internal", exten = "", room;
        String queue, conf; // the queue it waits in, the conference room it is in
        long joined;
        int state;
        boolean ext;
        Call call;
        Map<String, String> orig; // pending Originate, run when this leg answers
        final Map<String, String> vars = new HashMap<>();
        String monFile;
        boolean monPaused;
        long monSince, monMillis;
    }

    private static final class Call {
        Chan caller, callee;
        String dialed, lastData;
        boolean answered;
        Date start = new Date(), answer;
    }

    private Chan newChan(String who, String tech, String cidNum, String cidName) {
        Chan c = new Chan();
        seq++;
        c.who = who;
        c.ext = extensions.contains(who);
        c.name = tech + "-" + String.format("%08x", seq);
        c.uid = boot + "." + seq;
        c.cidNum = cidNum;
        c.cidName = cidName;
        c.vars.put("CALLERID(num)", cidNum);
        c.vars.put("CALLERID(name)", cidName);
        c.vars.put("CDR(src)", cidNum);
        c.vars.put("CDR(clid)", "\"" + cidName + "\" <" + cidNum + ">");
        c.vars.put("CDR(uniqueid)", c.uid);
        c.vars.put("CDR(linkedid)", c.uid);
        chans.add(c);
        event("Newchannel", "Channel", c.name, "ChannelState", "0", "ChannelStateDesc", "Down", "CallerIDNum", cidNum,
                "CallerIDName", cidName, "AccountCode", "", "Exten", "", "Context", c.context, "Uniqueid", c.uid);
        return c;
    }

    private void newState(Chan c, int state) {
        c.state = state;
        event("Newstate", "Channel", c.name, "ChannelState", "" + state, "ChannelStateDesc", STATE_DESC[state],
                "CallerIDNum", c.cidNum, "CallerIDName", c.cidName, "Uniqueid", c.uid);
        extStatus(c.who);
    }

    /** ExtensionStatus to every session when the lamp of an extension changes. */
    private void extStatus(String who) {
        if (!extensions.contains(who)) return;
        int st = extStateOf(who);
        Integer old = extState.put(who, st);
        if (old == null ? st != 0 : old != st) {
            event("ExtensionStatus", "Exten", who, "Context", "ext-local", "Hint", "SIP/" + who, "Status", "" + st);
        }
    }

    private int extStateOf(String who) {
        boolean up = false, ringing = false;
        for (Chan c : chans) {
            if (c.ext && c.who.equals(who)) {
                if (c.state == 5) ringing = true;
                else up = true;
            }
        }
        return (up ? 1 : 0) + (ringing ? 8 : 0);
    }

    private void setVar(Chan c, String name, String value) {
        if (c != null) { // a global variable (no channel) only gives its VarSet event
            c.vars.put(name, value);
            if (name.equals("CALLERID(name)")) c.cidName = value;
            if (name.equals("CALLERID(num)")) c.cidNum = value;
        }
        if (!name.endsWith(")")) { // functions (CDR(..), CALLERID(..)) are written without a VarSet event
            event("VarSet", "Channel", c == null ? "none" : c.name, "Variable", name, "Value", value,
                    "Uniqueid", c == null ? "" : c.uid);
        }
    }

    private String getVar(Chan c, String name) {
        if (name.startsWith("STRFTIME(")) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String v = c.vars.get(name);
        return v == null ? "" : v;
    }

    /** Where an extension number leads in the dialplan: an extension, an intercom call, an outside number or a room. */
    private void route(Chan c, String exten) {
        c.exten = exten;
        String target = null;
        boolean intercom = false;
        if (extensions.contains(exten)) {
            target = exten;
        } else if (exten.startsWith("*")) {
            for (String e : extensions) {
                if (exten.endsWith(e) && exten.length() > e.length() + 1) {
                    target = e;
                    intercom = true;
                }
            }
            if (target == null) {
                String dev = c.ext ? c.who : c.cidNum;
                if (exten.equals("*78")) database.put("/DND/" + dev, "YES");
                if (exten.equals("*79")) database.remove("/DND/" + dev);
                hangup(c);
                return;
            }
        }
        if (target == null && queues.contains(exten)) {
            joinQueue(c, exten);
        } else if (target == null && c.context.equals("from-conf-blf")) {
            c.room = exten;
            c.conf = exten;
            event("ConfbridgeJoin", "Channel", c.name, "Uniqueid", c.uid, "Conference", exten, "CallerIDnum", c.cidNum, "CallerIDname", c.cidName);
        } else if (target == null && exten.matches("\\+?[0-9]+")) {
            dial(c, exten, "SIP/trunk", exten, "SIP/trunk/" + exten, false);
        } else if (target != null) {
            dial(c, target, "SIP/" + target, target, "SIP/" + target + ",60", intercom);
        } else {
            c.room = exten;
        }
    }

    /** The channels waiting in a queue, in order of arrival. */
    private List<Chan> inQueue(String queue) {
        List<Chan> l = new ArrayList<>();
        for (Chan x : chans) {
            if (queue.equals(x.queue)) l.add(x);
        }
        return l;
    }

    /** The queue answers the call and puts it at the end of its waiting list. */
    private void joinQueue(Chan c, String queue) {
        if (c.state != 6) newState(c, 6);
        c.room = "Queue(" + queue + ")";
        c.queue = queue;
        c.joined = System.currentTimeMillis();
        int pos = inQueue(queue).size();
        event("Join", "Channel", c.name, "CallerIDNum", c.cidNum, "CallerIDName", c.cidName, "ConnectedLineNum", "unknown",
                "ConnectedLineName", "unknown", "Queue", queue, "Position", "" + pos, "Count", "" + pos, "Uniqueid", c.uid);
    }

    /** A channel leaves its queue (Leave) or its conference room (ConfbridgeLeave, ConfbridgeEnd when it was the last). */
    private void leaveRoom(Chan c) {
        c.room = null;
        if (c.queue != null) {
            List<Chan> l = inQueue(c.queue);
            int pos = l.indexOf(c) + 1;
            String q = c.queue;
            c.queue = null;
            event("Leave", "Channel", c.name, "Queue", q, "Count", "" + (l.size() - 1), "Position", "" + pos, "Uniqueid", c.uid);
        }
        if (c.conf != null) {
            String conf = c.conf;
            c.conf = null;
            event("ConfbridgeLeave", "Channel", c.name, "Uniqueid", c.uid, "Conference", conf, "CallerIDnum", c.cidNum, "CallerIDname", c.cidName);
            boolean empty = true;
            for (Chan x : chans) {
                if (x != c && conf.equals(x.conf)) empty = false;
            }
            if (empty) event("ConfbridgeEnd", "Conference", conf);
        }
    }

    private void dial(Chan from, String who, String tech, String cid, String lastData, boolean autoAnswer) {
        Call k = new Call();
        k.caller = from;
        k.dialed = who;
        k.lastData = lastData;
        from.call = k;
        from.vars.put("CDR(lastdata)", lastData);
        from.vars.put("CDR(dst)", who);
        Chan to = newChan(who, tech, cid, cid);
        to.call = k;
        to.vars.put("CDR(linkedid)", from.uid);
        k.callee = to;
        event("Dial", "SubEvent", "Begin", "Channel", from.name, "Destination", to.name, "CallerIDNum", from.cidNum,
                "CallerIDName", from.cidName, "UniqueID", from.uid, "DestUniqueID", to.uid, "Dialstring", who);
        newState(to, 5);
        if (autoAnswer) answer(to);
    }

    private void answer(Chan c) {
        if (c.state == 6) return;
        if (c.call != null && c.call.caller != c) {
            Call k = c.call;
            newState(c, 6);
            if (k.caller.state != 6) newState(k.caller, 6);
            k.answered = true;
            k.answer = new Date();
            String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(k.answer);
            k.caller.vars.put("CDR(answer)", at);
            c.vars.put("CDR(answer)", at);
            event("Dial", "SubEvent", "End", "Channel", k.caller.name, "UniqueID", k.caller.uid, "DialStatus", "ANSWER");
            setVar(k.caller, "DIALSTATUS", "ANSWER");
            link(k);
        } else {
            newState(c, 6);
            Map<String, String> o = c.orig;
            if (o != null) {
                c.orig = null;
                originateResult(o, c, true);
                originateRoute(c, o);
            }
        }
    }

    private void link(Call k) {
        setVar(k.caller, "BRIDGEPEER", k.callee.name);
        setVar(k.callee, "BRIDGEPEER", k.caller.name);
        event("Bridge", "Bridgestate", "Link", "Bridgetype", "core", "Channel1", k.caller.name, "Channel2", k.callee.name,
                "Uniqueid1", k.caller.uid, "Uniqueid2", k.callee.uid, "CallerID1", k.caller.cidNum, "CallerID2", k.callee.cidNum);
    }

    /** Takes a channel out of its call: the bridge or the dial ends and the far leg hangs up (then this one, if it goes too). */
    private void detach(Chan c, boolean hangupToo, Chan spare) {
        leaveRoom(c);
        Call k = c.call;
        if (k != null) {
            c.call = null;
            Chan other = k.caller == c ? k.callee : k.caller;
            if (k.answered) {
                event("Bridge", "Bridgestate", "Unlink", "Bridgetype", "core", "Channel1", k.caller.name, "Channel2", k.callee.name,
                        "Uniqueid1", k.caller.uid, "Uniqueid2", k.callee.uid, "CallerID1", k.caller.cidNum, "CallerID2", k.callee.cidNum);
            } else {
                String st = c == k.caller ? "CANCEL" : "BUSY";
                event("Dial", "SubEvent", "End", "Channel", k.caller.name, "UniqueID", k.caller.uid, "DialStatus", st);
                setVar(k.caller, "DIALSTATUS", st);
            }
            boolean otherIn = other.call == k && other != spare;
            if (other.call == k) other.call = null;
            // Asterisk 1.8 posts the CDR while the caller channel hangs up, before its Hangup event
            if (otherIn && other == k.callee) kill(other);
            if (hangupToo && c == k.callee) kill(c);
            cdr(k);
            if (hangupToo && c == k.caller) kill(c);
            if (otherIn && other == k.caller) kill(other);
        } else if (hangupToo) {
            kill(c);
        }
    }

    private void hangup(Chan c) {
        if (chans.contains(c)) detach(c, true, null);
    }

    private void kill(Chan c) {
        if (!chans.contains(c)) return;
        leaveRoom(c);
        chans.remove(c);
        if (c.orig != null) originateResult(c.orig, c, false);
        if (c.monFile != null) stopMonitor(c);
        event("Hangup", "Channel", c.name, "Uniqueid", c.uid, "CallerIDNum", c.cidNum, "CallerIDName", c.cidName,
                "Cause", "16", "Cause-txt", "Normal Clearing");
        extStatus(c.who);
    }

    private void cdr(Call k) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date end = new Date();
        long dur = (end.getTime() - k.start.getTime()) / 1000;
        long bill = k.answer == null ? 0 : (end.getTime() - k.answer.getTime()) / 1000;
        Chan a = k.caller;
        event("Cdr", "AccountCode", getVar(a, "CDR(accountcode)"), "Source", a.cidNum, "Destination", k.dialed,
                "DestinationContext", a.context, "CallerID", "\"" + a.cidName + "\" <" + a.cidNum + ">", "Channel", a.name,
                "DestinationChannel", k.callee.name, "LastApplication", "Dial", "LastData", k.lastData,
                "StartTime", f.format(k.start), "AnswerTime", k.answer == null ? "" : f.format(k.answer),
                "EndTime", f.format(end), "Duration", "" + dur, "BillableSeconds", "" + bill,
                "Disposition", k.answered ? "ANSWERED" : "NO ANSWER", "AMAFlags", "DOCUMENTATION",
                "UniqueID", a.uid, "UserField", getVar(a, "CDR(userfield)"));
    }

    private Chan chan(String name) {
        if (name == null) return null;
        for (Chan c : chans) {
            if (c.name.equals(name)) return c;
        }
        return null;
    }

    private Chan device(String who) {
        Chan found = null;
        for (Chan c : chans) {
            if (c.who.equals(who) && (found == null || c.state == 5)) found = c;
        }
        return found;
    }

    private static String[] parseCallerId(String cid) {
        if (cid == null || cid.isEmpty()) return null;
        int lt = cid.indexOf('<');
        if (lt < 0) return new String[]{cid, cid};
        String name = cid.substring(0, lt).trim().replace("\"", "");
        return new String[]{cid.substring(lt + 1, cid.indexOf('>', lt)), name};
    }

    // ---------------------------------------------------------------- Originate

    private void originate(Session s, Map<String, String> a, List<String> vars) {
        String spec = a.get("channel") == null ? "" : a.get("channel");
        String who = spec.replaceAll("@.*", "").substring(spec.indexOf('/') + 1);
        boolean local = spec.startsWith("Local/");
        s.reply(a.get("actionid"), "Response: Success\r\nMessage: Originate successfully queued\r\n");
        if (!local && !(spec.startsWith("SIP/") && extensions.contains(who))) {
            originateResult(a, null, false);
            return;
        }
        String[] cid = parseCallerId(a.get("callerid"));
        if (cid == null) cid = new String[]{who, who};
        Chan c = newChan(who, local ? spec : "SIP/" + who, cid[0], cid[1]);
        if (local) {
            c.name += ";1";
            c.ext = false;
        }
        boolean auto = local;
        for (String v : vars) {
            int eq = v.indexOf('=');
            if (eq > 0) {
                setVar(c, v.substring(0, eq), v.substring(eq + 1));
                if (v.startsWith("SIPADDHEADER") && v.contains("answer-after=0")) auto = true;
            }
        }
        c.orig = a;
        newState(c, 5);
        if (auto) answer(c);
    }

    private void originateResult(Map<String, String> a, Chan c, boolean ok) {
        String[] cid = parseCallerId(a.get("callerid"));
        event("OriginateResponse", "ActionID", a.get("actionid"), "Response", ok ? "Success" : "Failure", "Channel", a.get("channel"),
                "Context", a.get("context"), "Exten", a.get("exten"), "Reason", ok ? "4" : (c == null ? "0" : "1"),
                "Uniqueid", c == null ? "<null>" : c.uid, "CallerIDNum", cid == null ? "<unknown>" : cid[0],
                "CallerIDName", cid == null ? "<unknown>" : cid[1]);
    }

    private void originateRoute(Chan c, Map<String, String> a) {
        if (a.get("application") != null) {
            c.room = a.get("application") + "(" + (a.get("data") == null ? "" : a.get("data")) + ")";
            c.exten = "";
        } else {
            if (a.get("context") != null) c.context = a.get("context");
            route(c, a.get("exten") == null ? "s" : a.get("exten"));
        }
    }

    // ---------------------------------------------------------------- Command (CLI)

    private String command(String cmd) {
        String[] w = cmd.trim().split("\\s+");
        StringBuilder o = new StringBuilder();
        if (cmd.trim().equals("core show version")) {
            o.append("Asterisk 1.8.32.3 built by root @ localhost on a x86_64 running Linux on 2015-06-10 00:00:00 UTC\n");
        } else if (cmd.trim().equals("sip show peers")) {
            o.append(String.format("%-25s %-39s %-3s %-10s %-3s %-8s %-10s %s\n", "Name/username", "Host", "Dyn",
                    "Forcerport", "ACL", "Port", "Status", "Description"));
            for (String e : extensions) {
                o.append(String.format("%-25s %-39s %-3s %-10s %-3s %-8d %-10s %s\n", e + "/" + e, "127.0.0.1", "D", "N", "", 5060, "OK (1 ms)", ""));
            }
            o.append(extensions.size()).append(" sip peers [Monitored: ").append(extensions.size())
                    .append(" online, 0 offline Unmonitored: 0 online, 0 offline]\n");
        } else if (cmd.trim().equals("manager show connected")) {
            o.append(String.format("  %-15s  %-15s  %-10s  %-10s  %-8s  %-8s  %-5s  %-5s\n", "Username", "IP Address", "Start",
                    "Elapsed", "FileDes", "HttpCnt", "Read", "Write"));
            int n = 0;
            for (Session x : sessions) {
                if (x.user != null) {
                    n++;
                    o.append(String.format("  %-15s  %-15s  %-10d  %-10d  %-8d  %-8d  %-5d  %-5d\n", x.user,
                            x.socket.getInetAddress().getHostAddress(), x.start, System.currentTimeMillis() / 1000 - x.start, n, 0, 2147483647, 2147483647));
                }
            }
            o.append(n).append(" users connected.\n");
        } else if (w.length == 4 && w[0].equals("database") && w[1].equals("get")) {
            String v = database.get("/" + w[2] + "/" + w[3]);
            o.append(v == null ? "Database entry not found.\n" : "Value: " + v + "\n");
        } else if (w.length == 4 && w[0].equals("standin") && w[1].equals("call")) {
            String from = w[2];
            boolean ext = extensions.contains(from);
            Chan c = newChan(from, ext ? "SIP/" + from : "SIP/trunk", from, from);
            c.context = ext ? "from-internal" : "from-trunk";
            newState(c, 4);
            route(c, w[3]);
            o.append("Calling ").append(w[3]).append(" from ").append(from).append(": ").append(c.name).append("\n");
        } else if (w.length == 3 && w[0].equals("standin") && (w[1].equals("answer") || w[1].equals("hangup"))) {
            Chan c = device(w[2]);
            if (c == null) {
                o.append("No channel for ").append(w[2]).append("\n");
            } else {
                if (w[1].equals("answer")) answer(c);
                else hangup(c);
                o.append(w[1]).append(" ").append(c.name).append("\n");
            }
        } else if (w.length == 4 && w[0].equals("standin") && w[1].equals("dtmf")) {
            Chan c = device(w[2]);
            if (c == null) {
                o.append("No channel for ").append(w[2]).append("\n");
            } else {
                for (String be : new String[]{"Begin", "End"}) {
                    event("DTMF", "Channel", c.name, "Uniqueid", c.uid, "Digit", w[3], "Direction", "Received",
                            "Begin", be.equals("Begin") ? "Yes" : "No", "End", be.equals("End") ? "Yes" : "No");
                }
                o.append("dtmf ").append(w[3]).append(" ").append(c.name).append("\n");
            }
        } else {
            o.append("No such command '").append(cmd).append("' (type 'core show help ").append(cmd)
                    .append("' for other possible commands)\n");
        }
        return o.toString();
    }

    // ---------------------------------------------------------------- actions

    private synchronized void action(Session s, Map<String, String> a, List<String> vars) {
        String act = a.get("action") == null ? "" : a.get("action").toLowerCase();
        String id = a.get("actionid");
        if (act.equals("challenge")) {
            s.challenge = String.valueOf(100000000 + (int) (Math.random() * 899999999));
            s.reply(id, "Response: Success\r\nChallenge: " + s.challenge + "\r\n");
            return;
        }
        if (act.equals("login")) {
            boolean ok = user.equals(a.get("username")) && ("md5".equalsIgnoreCase(a.get("authtype"))
                    ? s.challenge != null && md5(s.challenge + secret).equalsIgnoreCase(a.get("key"))
                    : secret.equals(a.get("secret"))); // plain secret: a session typed by hand (README)
            if (!ok) {
                s.reply(id, "Response: Error\r\nMessage: Authentication failed\r\n");
                s.close();
                return;
            }
            s.user = a.get("username");
            s.reply(id, "Response: Success\r\nMessage: Authentication accepted\r\n");
            s.send("Event: FullyBooted\r\nPrivilege: system,all\r\nStatus: Fully Booted\r\n\r\n");
            return;
        }
        if (act.equals("logoff")) {
            s.reply(id, "Response: Goodbye\r\nMessage: Thanks for all the fish.\r\n");
            s.close();
            return;
        }
        if (s.user == null) {
            s.reply(id, "Response: Error\r\nMessage: Permission denied\r\n");
            return;
        }
        Chan c = chan(a.get("channel"));
        String noChan = "Response: Error\r\nMessage: No such channel\r\n";
        switch (act) {
            case "command":
                String out = command(a.get("command") == null ? "" : a.get("command"));
                s.reply(id, "Response: Follows\r\nPrivilege: Command\r\n", out + "--END COMMAND--\r\n");
                break;
            case "originate":
                originate(s, a, vars);
                break;
            case "hangup":
                if (c == null) {
                    s.reply(id, noChan);
                } else {
                    s.reply(id, "Response: Success\r\nMessage: Channel Hungup\r\n");
                    hangup(c);
                }
                break;
            case "redirect":
                Chan x = chan(a.get("extrachannel"));
                if (c == null || (a.get("extrachannel") != null && x == null)) {
                    s.reply(id, noChan);
                    break;
                }
                s.reply(id, "Response: Success\r\nMessage: " + (x == null ? "Redirect successful" : "Dual Redirect successful") + "\r\n");
                detach(c, false, x);
                if (x != null) detach(x, false, c);
                if (a.get("context") != null) c.context = a.get("context");
                route(c, a.get("exten"));
                if (x != null) {
                    if (a.get("extracontext") != null) x.context = a.get("extracontext");
                    route(x, a.get("extraexten") != null ? a.get("extraexten") : a.get("exten"));
                }
                break;
            case "bridge":
                Chan c1 = chan(a.get("channel1")), c2 = chan(a.get("channel2"));
                if (c1 == null || c2 == null) {
                    s.reply(id, "Response: Error\r\nMessage: Channel" + (c1 == null ? "1" : "2") + " does not exists: "
                            + a.get(c1 == null ? "channel1" : "channel2") + "\r\n");
                    break;
                }
                s.reply(id, "Response: Success\r\nMessage: Launched bridge thread with success\r\n");
                detach(c1, false, c2);
                detach(c2, false, c1);
                Call k = new Call();
                k.caller = c1;
                k.callee = c2;
                k.dialed = c2.who;
                k.lastData = c1.name + "," + c2.name;
                k.answered = true;
                k.answer = k.start;
                c1.call = k;
                c2.call = k;
                if (c1.state != 6) newState(c1, 6);
                if (c2.state != 6) newState(c2, 6);
                link(k);
                break;
            case "playdtmf":
                s.reply(id, c == null ? noChan : a.get("digit") == null ? "Response: Error\r\nMessage: No digit specified\r\n"
                        : "Response: Success\r\nMessage: DTMF successfully queued\r\n");
                break;
            case "setvar":
                if (a.get("channel") != null && c == null) {
                    s.reply(id, noChan);
                } else {
                    s.reply(id, "Response: Success\r\nMessage: Variable Set\r\n");
                    setVar(c, a.get("variable"), a.get("value") == null ? "" : a.get("value"));
                }
                break;
            case "getvar":
                if (c == null) {
                    s.reply(id, noChan);
                } else {
                    s.reply(id, "Response: Success\r\nVariable: " + a.get("variable") + "\r\nValue: " + getVar(c, a.get("variable")) + "\r\n");
                }
                break;
            case "extensionstate":
                String ex = a.get("exten");
                s.reply(id, "Response: Success\r\nMessage: Extension Status\r\nExten: " + ex + "\r\nContext: " + a.get("context")
                        + "\r\nHint: " + (extensions.contains(ex) ? "SIP/" + ex : "") + "\r\nStatus: " + (extensions.contains(ex) ? extStateOf(ex) : -1) + "\r\n");
                break;
            case "status":
                s.reply(id, "Response: Success\r\nMessage: Channel status will follow\r\n");
                int n = 0;
                for (Chan ch : chans) {
                    n++;
                    Chan peer = ch.call != null && ch.call.answered ? (ch.call.caller == ch ? ch.call.callee : ch.call.caller) : null;
                    s.send(block("Status", "ActionID", id, "Channel", ch.name, "CallerIDNum", ch.cidNum, "CallerIDName", ch.cidName,
                            "Accountcode", "", "ChannelState", "" + ch.state, "ChannelStateDesc", STATE_DESC[ch.state],
                            "Context", ch.context, "Extension", ch.exten, "Priority", "1", "Seconds", "0",
                            "BridgedChannel", peer == null ? "" : peer.name, "BridgedUniqueid", peer == null ? "" : peer.uid, "Uniqueid", ch.uid));
                }
                s.send(block("StatusComplete", "ActionID", id, "Items", "" + n));
                break;
            case "agents":
                s.reply(id, "Response: Success\r\nMessage: Agents will follow\r\n");
                s.send(block("AgentsComplete", "ActionID", id));
                break;
            case "queuestatus":
                s.reply(id, "Response: Success\r\nMessage: Queue status will follow\r\n");
                for (String q : queues) {
                    List<Chan> l = inQueue(q);
                    s.send(block("QueueParams", "ActionID", id, "Queue", q, "Max", "0", "Strategy", "ringall", "Calls", "" + l.size(),
                            "Holdtime", "0", "TalkTime", "0", "Completed", "0", "Abandoned", "0", "ServiceLevel", "60",
                            "ServicelevelPerf", "0.0", "Weight", "0"));
                    for (int i = 0; i < l.size(); i++) {
                        Chan ch = l.get(i);
                        s.send(block("QueueEntry", "ActionID", id, "Queue", q, "Position", "" + (i + 1), "Channel", ch.name,
                                "Uniqueid", ch.uid, "CallerIDNum", ch.cidNum, "CallerIDName", ch.cidName, "ConnectedLineNum", "unknown",
                                "ConnectedLineName", "unknown", "Wait", "" + (System.currentTimeMillis() - ch.joined) / 1000));
                    }
                }
                s.send(block("QueueStatusComplete", "ActionID", id));
                break;
            case "monitor":
                if (c == null) {
                    s.reply(id, noChan);
                    break;
                }
                String file = a.get("file") != null ? a.get("file") : c.name.replace('/', '-');
                c.monFile = file + "." + (a.get("format") != null ? a.get("format") : "wav");
                c.monPaused = false;
                c.monSince = System.currentTimeMillis();
                event("MonitorStart", "Channel", c.name, "Uniqueid", c.uid);
                s.reply(id, "Response: Success\r\nMessage: Started monitoring channel\r\n");
                break;
            case "pausemonitor":
            case "unpausemonitor":
                if (c == null || c.monFile == null) {
                    s.reply(id, c == null ? noChan : "Response: Error\r\nMessage: Could not " + act.replace("monitor", "") + " monitoring of the channel\r\n");
                    break;
                }
                boolean pause = act.equals("pausemonitor");
                if (pause && !c.monPaused) c.monMillis += System.currentTimeMillis() - c.monSince;
                if (!pause && c.monPaused) c.monSince = System.currentTimeMillis();
                c.monPaused = pause;
                s.reply(id, "Response: Success\r\nMessage: " + (pause ? "Paused" : "Unpaused") + " monitoring of the channel\r\n");
                break;
            default:
                s.reply(id, "Response: Error\r\nMessage: Invalid/unknown command: " + a.get("action")
                        + ". Use Action: ListCommands to show available commands.\r\n");
        }
    }

    /** Monitor stops on hangup: the mixed recording is written (silence, 8 kHz 16 bit mono, as long as it recorded). */
    private void stopMonitor(Chan c) {
        if (!c.monPaused) c.monMillis += System.currentTimeMillis() - c.monSince;
        int bytes = (int) (c.monMillis * 16);
        File f = new File(c.monFile);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            byte[] h = new byte[44];
            put(h, 0, "RIFF", 36 + bytes);
            put(h, 8, "WAVE", 0x20746d66); // "WAVE" + "fmt "
            int[] fmt = {16, 1 | (1 << 16), 8000, 16000, 2 | (16 << 16)};
            for (int i = 0; i < fmt.length; i++) le(h, 16 + i * 4, fmt[i]);
            put(h, 36, "data", bytes);
            out.write(h);
            out.write(new byte[bytes]);
        } catch (IOException e) {
            System.out.println("AMI stand-in: cannot write " + f + ": " + e);
        }
        event("MonitorStop", "Channel", c.name, "Uniqueid", c.uid);
        c.monFile = null;
    }

    private static void put(byte[] h, int off, String tag, int v) {
        System.arraycopy(tag.getBytes(StandardCharsets.US_ASCII), 0, h, off, 4);
        le(h, off + 4, v);
    }

    private static void le(byte[] h, int off, int v) {
        for (int i = 0; i < 4; i++) h[off + i] = (byte) (v >> (8 * i));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String block(String event, String... kv) {
        StringBuilder b = new StringBuilder("Event: ").append(event).append("\r\n");
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i].equals("ActionID") && kv[i + 1] == null) continue;
            b.append(kv[i]).append(": ").append(kv[i + 1] == null ? "" : kv[i + 1]).append("\r\n");
        }
        return b.append("\r\n").toString();
    }

    /** An event to every logged-in session. */
    private void event(String name, String... kv) {
        String priv = name.equals("VarSet") ? "dialplan,all" : name.equals("Cdr") ? "cdr,all" : "call,all";
        String[] all = new String[kv.length + 2];
        all[0] = "Privilege";
        all[1] = priv;
        System.arraycopy(kv, 0, all, 2, kv.length);
        String text = block(name, all);
        for (Session s : sessions) {
            if (s.user != null) s.send(text);
        }
    }

    // ---------------------------------------------------------------- a manager session

    private final class Session implements Runnable {
        final Socket socket;
        final long start = System.currentTimeMillis() / 1000;
        String user, challenge;
        private OutputStream out;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                send("Asterisk Call Manager/1.1\r\n");
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Map<String, String> a = new LinkedHashMap<>();
                List<String> vars = new ArrayList<>();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        try {
                            if (!a.isEmpty()) action(this, a, vars);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            reply(a.get("actionid"), "Response: Error\r\nMessage: " + e + "\r\n");
                        }
                        a = new LinkedHashMap<>();
                        vars = new ArrayList<>();
                        continue;
                    }
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String key = line.substring(0, colon).trim().toLowerCase();
                    String value = line.substring(colon + 1).trim();
                    if (key.equals("variable")) vars.add(value);
                    a.put(key, value);
                }
            } catch (IOException e) {
                // session closed
            } finally {
                close();
            }
        }

        void reply(String actionId, String head) {
            reply(actionId, head, "");
        }

        void reply(String actionId, String head, String body) {
            send(head + (actionId != null ? "ActionID: " + actionId + "\r\n" : "") + body + "\r\n");
        }

        synchronized void send(String text) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
