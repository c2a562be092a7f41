/*
 * Connects to an Asterisk manager interface, loads the SIP peer list, and reacts to manager events
 * to start, pause or resume call recordings, send socket notifications and email a summary when a
 * recorded call hangs up. run opens the manager connection, registers this object for manager
 * events and live-channel events, then fills peers through SipPeer, which the bridge handling
 * reads. onNewAsteriskChannel fills mapchannel by channel name, and the variable and bridge
 * handlers look channels up there to record them. Bridge events store per-call data in
 * mapbridgechannels and maplinkedid; CDR events add to that data and hangup events read and remove
 * it.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.Notificatore;
import com.talrolia.notifierZimbraNaos.GetContact;
import com.talrolia.threads.EmailThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.live.AsteriskQueueEntry;
import org.asteriskjava.live.AsteriskServer;
import org.asteriskjava.live.AsteriskServerListener;
import org.asteriskjava.live.DefaultAsteriskServer;
import org.asteriskjava.live.MeetMeUser;
import org.asteriskjava.live.internal.AsteriskAgentImpl;
import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.ManagerEventListener;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.event.BridgeEvent;
import org.asteriskjava.manager.event.CdrEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.event.NewChannelEvent;
import org.asteriskjava.manager.event.VarSetEvent;
import org.asteriskjava.manager.response.CommandResponse;

/**
 * Runs the connection loop as a Runnable, receives raw manager events, and receives new-channel
 * callbacks from the live server.
 */
public class ManServer implements ManagerEventListener, Runnable, AsteriskServerListener {

    public ManagerConnection managerConnection;
    public ManagerConnectionFactory factory;
    /**
     * Holds the last variable-set event seen; it is overwritten on each one.
     */
    VarSetEvent varsetevent;
    NewChannelEvent chanevent;

    /**
     * Peer name to the second whitespace token of that peer's row in the peer listing, filled by
     * SipPeer.
     */
    private final Map<String, String> mapintip = new HashMap<String, String>();

    public ConcurrentHashMap<String, List<String>> map;

    /**
     * Built when the object is created, from the host, user and password preferences, so those
     * preferences must be loaded before construction.
     */
    private final AsteriskServer asteriskServer = new DefaultAsteriskServer(setup.prefs.prefs.get("ipasterisk", ""), setup.prefs.prefs.get("userman", ""), setup.prefs.prefs.get("passman", ""));
    /**
     * Assigned in run after login; bridge handling calls contains on it, so it must be set before
     * bridge events arrive.
     */
    private List<String> peers;
    /**
     * Channel name to live channel: added in onNewAsteriskChannel, removed on hangup.
     */
    private final ConcurrentHashMap<String, AsteriskChannel> mapchannel = new ConcurrentHashMap<>();
    /**
     * Keyed by the first bridged channel's name; the list holds caller id 1, caller id 2, the call
     * type label, the second channel's name, and then any CdrEvent appended for that channel.
     */
    private final ConcurrentHashMap<String, List<Object>> mapbridgechannels = new ConcurrentHashMap<>();

    /**
     * Turns on recording and call records at bridge time; the hangup and CDR paths read the
     * preference again instead of this field.
     */
    private boolean notificaaudio;

    //variabili notificatore
    private boolean notification_sock;
    /**
     * These four are set only when notifications are enabled; otherwise they keep their Java
     * defaults (null and 0).
     */
    private String host_notification;
    private int port_notification;
    private String limiter_notification;
    private String codice_notification;

    /**
     * Linked call id to direction ("in" or "out"); the first direction stored for an id is kept
     * and reused.
     */
    private ConcurrentHashMap<String, String> maplinkedid = new ConcurrentHashMap<String, String>();

    /**
     * Reads all notification settings once, so preference changes after construction have no
     * effect here; the port defaults to 4040.
     */
    public ManServer() {
        notificaaudio = setup.prefs.prefs.getBoolean("notificaaudio", false);
        //notificatore
        notification_sock = setup.prefs.prefs.getBoolean("notification", false);
        if (notification_sock) {
            host_notification = setup.prefs.prefs.get("host_notification", "");
            port_notification = setup.prefs.prefs.getInt("port_notification", 4040);
            limiter_notification = setup.prefs.prefs.get("limiter_notification", "");
            codice_notification = setup.prefs.prefs.get("codice_notification", "");
        }
    }

    /**
     * Returns the map itself, so callers see entries that later SipPeer calls add.
     */
    public Map<String, String> getmapintip() {
        return mapintip;
    }

    /**
     * Sends the "sip show peers" command through managerConnection, so it needs a logged-in
     * connection. In each row the first token is the peer name with anything from '/' on dropped,
     * and the next token becomes its mapintip value; for example the row "101/101 host ..." adds
     * "101" and maps it to "host".
     */
    public List<String> SipPeer() {

        int i = 1;

        List<String> peerList = new ArrayList<String>();
        CommandAction action = new CommandAction();
        action.setCommand("sip show peers");
        CommandResponse response;
        try {
            response = (CommandResponse) managerConnection.sendAction(action);
            Iterator it = response.getResult().iterator();
            // salta la riga di intestazione
            it.next();
            while (it.hasNext()) {
                i = 1;
                StringTokenizer st = new StringTokenizer(it.next().toString());
                while (st.hasMoreElements()) {
                    String token = st.nextElement().toString();
                    // Only the first token is handled; it also consumes the second token through
                    // nextElement, and any later tokens just advance i.
                    if (i == 1) {
                        if (token.contains("/")) {
                            String[] temppeer = token.split("\\/");
                            peerList.add(temppeer[0]);
                            mapintip.put(temppeer[0], st.nextElement().toString());
                        } else {
                            peerList.add(token);
                            mapintip.put(token, st.nextElement().toString());
                        }
                    }
                    i++;
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException e) {
            e.printStackTrace();
        }
        String[] arr = peerList.toArray(new String[peerList.size()]);
        String templist = "";
        for (int h = 0; h < arr.length; h++) {
            templist = templist + "#" + arr[h];
        }
        return peerList;
    }

    @Override
    public void run() {
        // The loop repeats only after an IOException; every other path, including a normal exit of
        // the inner loop, reaches the break below and ends the thread.
        while (true) {
            factory = new ManagerConnectionFactory(setup.prefs.prefs.get("ipasterisk", ""), setup.prefs.prefs.getInt("portasterisk", 5038), setup.prefs.prefs.get("userman", "admin"), setup.prefs.prefs.get("passman", "amp111"));
            managerConnection = factory.createManagerConnection();
            try {
                managerConnection.addEventListener(this);
                managerConnection.login();

                // Registering here is what makes onNewAsteriskChannel fill mapchannel.
                asteriskServer.addAsteriskServerListener(this);

                peers = SipPeer();

                while (true) {

                    // Thread.interrupted clears the flag, so the loop ends only if an interrupt is
                    // seen while the state is already DISCONNECTED. An interrupt during the sleep
                    // throws InterruptedException instead, which is caught below and ends run.
                    if (Thread.interrupted() && managerConnection.getState().toString().equals("DISCONNECTED")) {
                        break;
                    }

                    Thread.sleep(1000);
                }
            } catch (IOException ex) {
                // After a one-second pause, continue starts the outer loop again, which creates a
                // new factory and connection.
                JFLog.log("Riprovo connessione");

                try {
                    Thread.sleep(1000);
                    continue;
                } catch (InterruptedException ex1) {
                    Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (AuthenticationFailedException ex) {
                factory = new ManagerConnectionFactory(setup.prefs.prefs.get("ipasterisk", ""), setup.prefs.prefs.get("userman", ""), setup.prefs.prefs.get("passman", ""));
                managerConnection = factory.createManagerConnection();
                Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TimeoutException ex) {
                Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Any catch other than the IOException retry falls through to here.
            break;
        }

    }

    /**
     * The four type checks are independent ifs, each handling one event class.
     */
    @Override
    public void onManagerEvent(ManagerEvent event) {

        if (event instanceof VarSetEvent) {
            varsetevent = (VarSetEvent) event;

//Gestione Registrazione per determinate operazioni
            if (varsetevent.getVariable().equals("REC_CHAN")) {

                String[] extmonitor = varsetevent.getValue().split("\\^");

                AsteriskChannel ac = mapchannel.get(varsetevent.getChannel());
                if (extmonitor[0].equals("true")) {
                    ac.unpauseMonitoring();
                } else {

                    ac.startMonitoring("//var/spool/asterisk/monitor/vision/" + extmonitor[1], "wav", true);
                }
            }

            // Pauses the recording that REC_CHAN started or resumed on the same channel.
            if (varsetevent.getVariable().equals("REC_CHAN_STOP")) {

                AsteriskChannel ac = mapchannel.get(varsetevent.getChannel());
                ac.pauseMonitoring();
            }

        }

        if (event instanceof BridgeEvent) {
            BridgeEvent newLinkEvent = (BridgeEvent) event;

            // Only link events are handled; unlink events are ignored.
            if (newLinkEvent.isLink()) {

                String canalesource = newLinkEvent.getChannel1();
                String canaledest = newLinkEvent.getChannel2();

                AsteriskChannel channelsource = mapchannel.get(canalesource);
                AsteriskChannel channeldest = mapchannel.get(canaledest);

                //Gestione notifiche per chiamate in uscita e in ingresso
                String calleridsource = newLinkEvent.getCallerId1();
                String calleriddest = newLinkEvent.getCallerId2();
                // Calls are classed by caller id: both ids in peers means internal, only the first
                // means outbound external, and every other case is treated as inbound external.
                if (peers.contains(calleridsource) && peers.contains(calleriddest)) {
                    if (notificaaudio) {
                        List<Object> daticanale = new ArrayList<Object>();
                        daticanale.add(calleridsource);
                        daticanale.add(calleriddest);
                        daticanale.add("Interna");
                        daticanale.add(canaledest);
                        mapbridgechannels.put(canalesource, daticanale);

                        // Records the second channel into a file named by the first channel's
                        // unique id.
                        monitoring(newLinkEvent.getUniqueId1(), channeldest);
                    }

                } else if (peers.contains(calleridsource)) {
                    JFLog.log("Chiamata in uscita esterna");
                    // The linked id comes from the first channel's CDR variable, using the channel
                    // object stored in mapchannel.
                    String linkedid = channelsource.getVariable("CDR(linkedid)");

                    if (notification_sock) {
                        // A direction already stored for this linked id wins, so later bridges in
                        // the same linked call report the first direction seen.
                        String tipo = maplinkedid.get(linkedid);
                        if (tipo == null) {
                            tipo = "out";
                            maplinkedid.put(linkedid, tipo);
                        }

                        JFLog.log("stampo linkedid out " + linkedid);

                        String body;
                        if (notification_sock) {
                            //invio notificatore
                            body = codice_notification + limiter_notification + linkedid + limiter_notification + calleridsource + limiter_notification + tipo + limiter_notification + calleriddest;

                            JFLog.log("notificatore " + codice_notification + limiter_notification + linkedid + limiter_notification + calleridsource + limiter_notification + tipo + limiter_notification + calleriddest);

                            Thread tnot = new Thread(new Notificatore(host_notification, port_notification, body));
                            tnot.start();
                        }
                    }

                    if (notificaaudio) {
                        List<Object> daticanale = new ArrayList<Object>();
                        daticanale.add(calleridsource);
                        daticanale.add(calleriddest);
                        daticanale.add("Uscita - Esterna");
                        daticanale.add(canaledest);
                        mapbridgechannels.put(canalesource, daticanale);

                        monitoring(newLinkEvent.getUniqueId1(), channeldest);
                    }
                } else {
                    JFLog.log("Chiamata in ingresso esterna " + canaledest);
                    String linkedid = channelsource.getVariable("CDR(linkedid)");

                    // Inbound notifications are skipped when the destination is a Local channel.
                    if (notification_sock && !canaledest.startsWith("Local")) {
                        JFLog.log("stampo linkedid in " + linkedid);
                        String tipo = maplinkedid.get(linkedid);
                        if (tipo == null) {
                            tipo = "in";
                            maplinkedid.put(linkedid, tipo);
                        }

                        if (notification_sock) {
                            //invio notificatore
                            String body = codice_notification + limiter_notification + linkedid + limiter_notification + calleriddest + limiter_notification + tipo + limiter_notification + calleridsource;
                            JFLog.log("notificatore " + codice_notification + limiter_notification + linkedid + limiter_notification + calleriddest + limiter_notification + tipo + limiter_notification + calleridsource);
                            Thread tnot = new Thread(new Notificatore(host_notification, port_notification, body));
                            tnot.start();
                        }
                    }
                    //EndNotification
                    if (notificaaudio) {
                        List<Object> daticanale = new ArrayList<Object>();
                        // A null first caller id skips recording entirely. Local destinations are
                        // still recorded but not stored in mapbridgechannels, so their hangup
                        // sends no summary.
                        if (calleridsource != null) {
                            daticanale.add(calleridsource);
                            daticanale.add(calleriddest);
                            daticanale.add("Ingresso - Esterna");
                            daticanale.add(canaledest);
                            if (!canaledest.startsWith("Local")) {
                                mapbridgechannels.put(canalesource, daticanale);
                            }
                            monitoring(newLinkEvent.getUniqueId1(), channeldest);
                        }
                    }
                }
            }
        }

//Gestione uniqueidlink e canale in chiusura
        if (event instanceof HangupEvent) {
            HangupEvent newHangupEvent = (HangupEvent) event;
            // Drops the hung-up channel so later lookups no longer find it.
            mapchannel.remove(newHangupEvent.getChannel());

            //ottengo il linkedid in base alla chiamata che chiude
            String uniqueidlink = maplinkedid.get(newHangupEvent.getUniqueId());

            //se presente invia la notifica di hangup e lo rimuove dalla mappa
            if (uniqueidlink != null) {
                if (notification_sock) {
                    JFLog.log("nivio notifica di hangup " + newHangupEvent.getUniqueId());
                    //invio codice chiusura chiamata
                    String body = "3530" + limiter_notification + "hangup" + limiter_notification + newHangupEvent.getUniqueId();
                    JFLog.log("invio chiusura call " + body);
                    Thread tnothang = new Thread(new Notificatore(host_notification, port_notification, body));
                    tnothang.start();
                }
                JFLog.log("rimuovo dal maplinkid " + uniqueidlink);
                maplinkedid.remove(newHangupEvent.getUniqueId());
            }

            // Only the hangup of the channel used as a mapbridgechannels key, the first bridged
            // channel, produces a summary.
            if (setup.prefs.prefs.getBoolean("notificaaudio", false) && mapbridgechannels.get(newHangupEvent.getChannel()) != null) {
                JFLog.log("stampo mapbridge " + mapbridgechannels);
                String canaledest = newHangupEvent.getChannel();
                List<Object> daticanali = mapbridgechannels.get(canaledest);
                // Index 3 holds the name of the other bridged channel, which is removed from both
                // maps below.
                String canalesource = (String) daticanali.get(3);
                JFLog.log("Stampo canale source " + canalesource);
                String calleridnumsource = (String) daticanali.get(0);
                String calleridnumdest = (String) daticanali.get(1);
                String tipochiamata = (String) daticanali.get(2);
                JFLog.log("calleridnumsource " + calleridnumsource);
                JFLog.log("calleridnumdest " + calleridnumdest);
                String uniqueidsource = newHangupEvent.getUniqueId();
                // If no CDR was attached before the hangup, the date and duration lines are left
                // blank.
                CdrEvent cdrevent = daticanali.size() > 4 ? (CdrEvent) daticanali.get(4) : null;
                String nomesource = null;
                String nomedest = null;
                // The internal party is looked up as "interna" and the external party as
                // "esterna", following the type label stored at bridge time.
                if (tipochiamata.equals("Interna")) {
                    nomesource = getContact(calleridnumsource, "interna");
                    nomedest = getContact(calleridnumdest, "interna");
                }
                if (tipochiamata.equals("Ingresso - Esterna")) {
                    nomesource = getContact(calleridnumsource, "esterna");
                    nomedest = getContact(calleridnumdest, "interna");
                }
                if (tipochiamata.equals("Uscita - Esterna")) {
                    nomesource = getContact(calleridnumsource, "interna");
                    nomedest = getContact(calleridnumdest, "esterna");
                }

                String corpo = "";
                corpo += "\n";
                corpo += "-------------------------------------------------" + "\n";
                corpo += "Data:   " + (cdrevent != null ? cdrevent.getAnswerTime() : "") + "\n";
                corpo += "Tipo:   " + tipochiamata + "\n";
                corpo += "Durata: " + (cdrevent != null ? cdrevent.getDuration() : "") + "\n";
                String Da = "Da: " + nomesource + " (" + calleridnumsource + ") -> " + nomedest + " (" + calleridnumdest + ")" + "\n";
                corpo += Da;
                JFLog.log(corpo);
                JFLog.log("account audio " + setup.prefs.prefs.get("accountaudio", ""));
                // The hanging-up channel is the first bridged channel, so this unique id is the
                // same one monitoring used for the recording file name.
                EmailThread emt = new EmailThread(Da, uniqueidsource, corpo, setup.prefs.prefs.get("accountaudio", ""), true);
                Thread tem = new Thread(emt);
                tem.start();

                // Each removal is wrapped on its own so a failure in one does not skip the others.
                try {
                    mapchannel.remove(canalesource);
                } catch (Exception e) {
                }

                try {
                    mapchannel.remove(canaledest);
                } catch (Exception e) {
                }

                try {
                    JFLog.log("sto per rimuovere canalesource " + canalesource);
                    mapbridgechannels.remove(canalesource);
                } catch (Exception e) {
                }
                try {
                    JFLog.log("sto per rimuovere canaledest " + canaledest);
                    mapbridgechannels.remove(canaledest);
                } catch (Exception e) {
                }
            }
        }

        // Attaches the CDR to the call entry keyed by its channel, where hangup handling reads it
        // at index 4.
        if (event instanceof CdrEvent) {

            if (setup.prefs.prefs.getBoolean("notificaaudio", false)) {
            }

            CdrEvent cdrevent = (CdrEvent) event;

            JFLog.log("sono nel cdrevent " + cdrevent.getChannel());
            JFLog.log("sono nel cdrevent " + mapbridgechannels);

            cdrevent.getUniqueId();
            List<Object> daticanale = mapbridgechannels.get(cdrevent.getChannel());

            if (daticanale != null) {
                // If several CDRs arrive for one channel they are all appended, but hangup reads
                // only the first one.
                daticanale.add(cdrevent);
            }

        }

    }

    /**
     * Starts mixed wav monitoring into the vision folder, with the unique id as the file name.
     */
    private void monitoring(String uniqueid, AsteriskChannel channeldest) {
        channeldest.startMonitoring("//var/spool/asterisk/monitor/vision/" + uniqueid, "wav", true);
    }

    @Override
    public void onNewAsteriskChannel(AsteriskChannel ac) {
        // Keyed by channel name, the same string that bridge, variable and hangup events carry.
        mapchannel.put(ac.getName(), ac);
        JFLog.log("Stampo canale " + ac.getName());
    }

    @Override
    public void onNewMeetMeUser(MeetMeUser mmu) {

    }

    @Override
    public void onNewAgent(AsteriskAgentImpl aai) {

    }

    @Override
    public void onNewQueueEntry(AsteriskQueueEntry aqe) {

    }

    /**
     * Takes the first column of the first row returned for the number and type, removes commas
     * from it, and returns an empty string when there are no rows.
     */
    public String getContact(String calleridnum, String tipo) {
        String contactname = null;

        GetContact getcontact = new GetContact();
        ArrayList<List<String>> gcont = getcontact.GetContact(calleridnum, tipo);

        try {
            if (gcont.size() > 0) {
                contactname = gcont.get(0).get(0);
                contactname = contactname.replace(",", "");
            }
        } catch (NullPointerException ed) {
            if (gcont.size() > 0) {
                contactname = gcont.get(0).get(0);
                contactname = contactname.replace(",", "");
            }
        }

        if (contactname == null) {
            contactname = "";
        }

        return contactname;
    }

}
