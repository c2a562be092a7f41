/*
 * Connects to an Asterisk manager interface, tracks live channels and reacts to manager events to
 * drive call recording, callback booking and socket notifications. run() creates and logs in the
 * manager connection, registers this object for manager events and live channel events, and loads
 * the SIP peer list; it may also start the DaRichiamare thread before idling. onNewAsteriskChannel
 * fills mapchannel by channel name, and onManagerEvent reads it for DTMF, variable-set, bridge and
 * CDR events. The uid, linkedid and bridge-data maps are shared between those event branches and
 * with the threads that receive this object.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.Notificatore;
import com.talrolia.notifierZimbraNaos.GetContact;
import com.talrolia.threads.DaRichiamare;
import com.talrolia.threads.EmailThread;
import com.talrolia.threads.WaitToCall;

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
import org.asteriskjava.manager.event.DtmfEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.event.NewChannelEvent;
import org.asteriskjava.manager.event.OriginateResponseEvent;
import org.asteriskjava.manager.event.VarSetEvent;
import org.asteriskjava.manager.response.CommandResponse;

public class ManServer implements ManagerEventListener, Runnable,AsteriskServerListener {

    /**
     * Created in run(); SipPeer sends its command over this connection, so it is usable only after
     * run() has logged in.
     */
    public ManagerConnection managerConnection;
    public ManagerConnectionFactory factory;
    VarSetEvent varsetevent;
    NewChannelEvent chanevent;
    /**
     * Peer name mapped to the second token of that peer's "sip show peers" line, filled by
     * SipPeer.
     */
    private final Map<String, String> mapintip;
    public ConcurrentHashMap<String, List<String>> map;
    private final AsteriskServer asteriskServer;
    /**
     * Set once in run() from SipPeer; the BridgeEvent branch classifies calls by membership in
     * this list.
     */
    private List<String> peers;
    /**
     * Channel name mapped to the live AsteriskChannel, filled by onNewAsteriskChannel; the DTMF,
     * REC_CHAN and CDR branches dereference the lookup, so the channel must already be registered
     * here.
     */
    private final ConcurrentHashMap<String, AsteriskChannel> mapchannel;
    /**
     * Source channel name mapped to [source caller id, destination caller id, call type label,
     * destination channel name]; the CDR branch removes it to build the recording email.
     */
    private final ConcurrentHashMap<String, List<Object>> mapbridgechannels;
    /**
     * Key is the channel name up to its first '-', e.g. "SIP/200-0000001a" becomes "SIP/200";
     * value is the channel's "uid" variable.
     */
    private ConcurrentHashMap<String,String> mapchannel_uid;
    private boolean notificaaudio;
    private boolean notification_sock;
    private String host_notification;
    private int port_notification;
    private String limiter_notification;
    private String codice_notification;
    /**
     * Linkedid mapped to "in" or "out"; the first bridge seen for a linkedid fixes the direction
     * reported for the rest of that call.
     */
    private ConcurrentHashMap<String,String> maplinkedid;
    /**
     * Caller numbers booked for callback through DTMF, each mapped to 1; the CDR branch removes
     * the uid key when a call is answered.
     */
    ConcurrentHashMap<String,Integer> da_richiamare = new ConcurrentHashMap<>();
    /**
     * Uids removed when their originate fails or their CDR is ANSWERED.
     */
    private List<String> numeri_in_coda = new ArrayList<String>();

    /**
     * Returns the field itself, so callers such as the callback threads share and modify the same
     * map.
     */
    public ConcurrentHashMap<String,Integer> getDaRichiamare(){
        return da_richiamare;
    }

    public List<String> getNumeriInCoda(){
        return numeri_in_coda;
    }
    
    public ConcurrentHashMap<String,String> getMapUid(){
        return mapchannel_uid;
    }
    
    /**
     * Builds the live server from the same prefs that run() uses for the manager connection; the
     * host, port, limiter and code notification fields are set only when the "notification" pref
     * is true, otherwise they keep their default values.
     */
    public ManServer() {
        mapintip = new HashMap<>();
        this.asteriskServer = new DefaultAsteriskServer(setup.prefs.prefs.get("ipasterisk", ""), setup.prefs.prefs.getInt("portasterisk", 5038), setup.prefs.prefs.get("userman", ""), setup.prefs.prefs.get("passman", ""));
        mapchannel = new ConcurrentHashMap<String, AsteriskChannel>();
        mapbridgechannels = new ConcurrentHashMap<String, List<Object>>();
        maplinkedid = new ConcurrentHashMap<String,String>();
        mapchannel_uid = new ConcurrentHashMap<>();
        notificaaudio = setup.prefs.prefs.getBoolean("notificaaudio", false);
        notification_sock = setup.prefs.prefs.getBoolean("notification", false);
        if(notification_sock){
            host_notification = setup.prefs.prefs.get("host_notification", "");
            port_notification = setup.prefs.prefs.getInt("port_notification", 4040);
            limiter_notification = setup.prefs.prefs.get("limiter_notification", "");
            codice_notification = setup.prefs.prefs.get("codice_notification", "");            
        }
    }

    public Map<String, String> getmapintip() {
        return mapintip;
    }

    /**
     * Sends "sip show peers" and parses each result line after the first: the first token, cut at
     * any '/', becomes the peer name, and the next token is stored in mapintip. For example,
     * "200/200 dynamic D ..." gives peer "200" mapped to "dynamic". On an exception it prints the
     * trace and returns the peers collected so far.
     */
    public List<String> SipPeer() {

        int i = 1;

        List<String> peerList = new ArrayList<String>();
        CommandAction action = new CommandAction();
        action.setCommand("sip show peers");
        try {
            final CommandResponse response = (CommandResponse) managerConnection.sendAction(action);
            Iterator<String> lineIterator = response.getResult().iterator();
            // skip the header line
            lineIterator.next();
            while (lineIterator.hasNext()) {
                i = 1;
                StringTokenizer st = new StringTokenizer(lineIterator.next().toString());
                while (st.hasMoreElements()) {
                    String token = st.nextElement().toString();
                    if (i == 1) {
                        if (token.contains("/")) {
                            String[] temppeer = token.split("\\/");
                            peerList.add(temppeer[0]);
                            // nextElement() here consumes the second token, so the outer counter
                            // passes 1 only for the first token of each line.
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
            templist += "#" + arr[h];
        }
        return peerList;
    }

    @Override
    public void run() {

        factory = new ManagerConnectionFactory(setup.prefs.prefs.get("ipasterisk", ""), setup.prefs.prefs.getInt("portasterisk", 5038), setup.prefs.prefs.get("userman", "admin"), setup.prefs.prefs.get("passman", "amp111"));
        managerConnection = factory.createManagerConnection();

        try {
            asteriskServer.addAsteriskServerListener(this);
            managerConnection.login();
            managerConnection.addEventListener(this);
            // Runs after login because SipPeer needs the connected manager connection.
            peers = SipPeer();
            System.out.println("callback " + setup.prefs.prefs.get("callback", ""));
            // The same "beecallback" value also gates DTMF booking in onManagerEvent.
            if(setup.prefs.prefs.get("callback", "").equals("beecallback")){
                JFLog.log("Attivo Callback");
                new Thread(new DaRichiamare(this)).start();
            }
            // Sleeps in one-second steps; an interrupt during sleep throws InterruptedException,
            // which ends run() through the catch below.
            while (Thread.interrupted() == false || !managerConnection.getState().toString().equals("DISCONNECTED")) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalStateException ex) {
            Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (AuthenticationFailedException ex) {
            Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TimeoutException ex) {
            Logger.getLogger(ManServer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public void onManagerEvent(ManagerEvent event) {
        
        if(event instanceof OriginateResponseEvent){
            OriginateResponseEvent response_orig_event= (OriginateResponseEvent) event;
            String uid = mapchannel_uid.get(response_orig_event.getChannel());
            JFLog.log("uid originate "+uid);
            if(uid != null){
                // A failed originate drops the uid from the queued list; a successful one leaves
                // it there for the CDR branch.
                if(!response_orig_event.isSuccess()){
                    numeri_in_coda.remove(uid);
                }                
            }
        }

        if (event instanceof DtmfEvent) {
            final DtmfEvent dtmfevent = (DtmfEvent) event;
            AsteriskChannel chan_ast = mapchannel.get(dtmfevent.getChannel());
            String digit = dtmfevent.getDigit();
            JFLog.log("stampo channel dtmfevent " + dtmfevent.getChannel() + "chanast " + chan_ast.getCallerId().getNumber());
            // Books a callback when the caller presses 5 or * in callback mode and the number is
            // not yet booked: it marks the number, tags the CDR account code and redirects the
            // channel to context "from-callback", extension "callback", priority 1.
            if (dtmfevent.getDirection().equals("Received") && (digit.equals("5") || digit.equals("*")) && setup.prefs.prefs.get("callback", "").equals("beecallback") && !da_richiamare.containsKey(chan_ast.getCallerId().getNumber())) {
                da_richiamare.put(chan_ast.getCallerId().getNumber(), 1);
                chan_ast.setVariable("CDR(accountcode)", "prenotata");
                chan_ast.redirect("from-callback", "callback", 1);
            }
        }

        if (event instanceof VarSetEvent) {
            varsetevent = (VarSetEvent) event;
            if (varsetevent.getVariable().equals("uid")) {
                JFLog.log("stampo varevent uuid  " + varsetevent.getValue() + " canale " + varsetevent.getChannel());
                // Strips the '-' suffix so that the CDR branch can find the uid by the same
                // channel prefix.
                mapchannel_uid.put(varsetevent.getChannel().split("-")[0], varsetevent.getValue());
            }
            if (varsetevent.getVariable().equals("REC_CHAN")) {
                // The value is "flag^name": "true" resumes paused monitoring, and anything else
                // starts a new wav recording named after the second part, e.g. "false^abc" records
                // to path_monitor + "vision/abc".
                String[] extmonitor = varsetevent.getValue().split("\\^");
                AsteriskChannel ac = mapchannel.get(varsetevent.getChannel());
                if (extmonitor[0].equals("true")) {
                    ac.unpauseMonitoring();
                } else {
                    ac.startMonitoring(setup.prefs.prefs.get("path_monitor", "//var/spool/asterisk/monitor/") + "vision/" + extmonitor[1], "wav", true);
                }
            }
            if (varsetevent.getVariable().equals("REC_CHAN_STOP")) {
                // Pauses instead of stopping, so a later REC_CHAN of "true" can resume the same
                // recording.
                mapchannel.get(varsetevent.getChannel()).pauseMonitoring();
            }
        }
        if (event instanceof BridgeEvent) {
            final BridgeEvent newLinkEvent = (BridgeEvent) event;
            // Only link events are handled; unlink events fall through.
            if (newLinkEvent.isLink()) {
                final String canalesource = newLinkEvent.getChannel1();
                final String canaledest = newLinkEvent.getChannel2();
                AsteriskChannel channelsource = mapchannel.get(canalesource);
                final AsteriskChannel channeldest = mapchannel.get(canaledest);
                final String calleridsource = newLinkEvent.getCallerId1();
                final String calleriddest = newLinkEvent.getCallerId2();
                // Both caller ids are peers means an internal call, only the source a peer means
                // an outgoing external call, and any other case is an incoming external call.
                if (peers.contains(calleridsource) && peers.contains(calleriddest)) {
                    if (notificaaudio) {
                        List<Object> daticanale = new ArrayList<>();
                        daticanale.add(calleridsource);
                        daticanale.add(calleriddest);
                        daticanale.add("Interna");
                        daticanale.add(canaledest);
                        mapbridgechannels.put(canalesource, daticanale);
                        monitoring(newLinkEvent.getUniqueId1(), channeldest);
                    }
                } else if (peers.contains(calleridsource)) {
                    JFLog.log("Chiamata in uscita esterna");
                    String linkedid = channelsource.getVariable("CDR(linkedid)");
                    if(notification_sock){
                        String tipo = maplinkedid.get(linkedid);
                        // A linkedid already seen keeps its first direction, so a later outgoing
                        // leg of an incoming call is still reported as "in".
                        if(tipo == null){
                            tipo = "out";
                            maplinkedid.put(linkedid,tipo); 
                        }
                        JFLog.log("stampo linkedid out "+linkedid);                    
                        if(notification_sock){
                            // Fields are code, linkedid, internal party, direction and external
                            // party, joined by the configured limiter.
                            String body = codice_notification+limiter_notification+linkedid+limiter_notification+calleridsource+limiter_notification+tipo+limiter_notification+calleriddest;
                            JFLog.log("notificatore "+codice_notification+limiter_notification+linkedid+limiter_notification+calleridsource+limiter_notification+tipo+limiter_notification+calleriddest);
                            new Thread(new Notificatore(host_notification, port_notification,body)).start();                        
                        }
                    }   
                    if (notificaaudio){
                        List<Object> daticanale = new ArrayList<>();
                        daticanale.add(calleridsource);
                        daticanale.add(calleriddest);
                        daticanale.add("Uscita - Esterna");
                        daticanale.add(canaledest);
                        mapbridgechannels.put(canalesource, daticanale);
                        monitoring(newLinkEvent.getUniqueId1(), channeldest);
                    }
                } else {
                    JFLog.log("Chiamata in ingresso esterna "+canaledest);
                    String linkedid = channelsource.getVariable("CDR(linkedid)");
                    // Bridges to Local channels send no notification and store no bridge data,
                    // although recording still starts for them below.
                    if (notification_sock && !canaledest.startsWith("Local")) {
                        JFLog.log("stampo linkedid in "+linkedid);
                        String tipo = maplinkedid.get(linkedid);
                        if(tipo == null){
                            tipo = "in";
                            maplinkedid.put(linkedid,tipo);
                        }
                        if(notification_sock){
                            // Source and destination are swapped compared with the outgoing case,
                            // so the internal party stays in the third field.
                            String body = codice_notification+limiter_notification+linkedid+limiter_notification+calleriddest+limiter_notification+tipo+limiter_notification+calleridsource;  
                            JFLog.log("notificatore "+codice_notification+limiter_notification+linkedid+limiter_notification+calleriddest+limiter_notification+tipo+limiter_notification+calleridsource);
                            new Thread(new Notificatore(host_notification, port_notification, body)).start();
                        }
                    }                    
                    if(notificaaudio){
                        List<Object> daticanale=new ArrayList<>();                              
                        if(calleridsource != null){
                            daticanale.add(calleridsource);
                            daticanale.add(calleriddest);
                            daticanale.add("Ingresso - Esterna");
                            daticanale.add(canaledest);
                            if(!canaledest.startsWith("Local"))mapbridgechannels.put(canalesource,daticanale);
                            monitoring(newLinkEvent.getUniqueId1(), channeldest);
                        }
                    }
                }        
            }                
        }

        if (event instanceof HangupEvent) {
            final HangupEvent newHangupEvent = (HangupEvent) event;  
            // Matches only when the hung-up channel's unique id equals a stored linkedid; the
            // notification is sent, then the entry is removed.
            String uniqueidlink = maplinkedid.get(newHangupEvent.getUniqueId());
            if(uniqueidlink != null){
                if (notification_sock){
                        JFLog.log("nivio notifica di hangup "+newHangupEvent.getUniqueId());
                        // The body is a fixed prefix, "hangup" and the unique id, joined by the
                        // limiter.
                        String body = "3530"+limiter_notification+"hangup"+limiter_notification+newHangupEvent.getUniqueId();
                        JFLog.log("invio chiusura call "+body);
                        new Thread(new Notificatore(host_notification, port_notification,body)).start();                        
                    }
                JFLog.log("rimuovo dal maplinkid "+uniqueidlink);  
                maplinkedid.remove(newHangupEvent.getUniqueId());                    
            }            
        }

        if (event instanceof CdrEvent) {
            final CdrEvent cdrevent = (CdrEvent) event;
            // The '-' suffix is stripped to match the keys written in the VarSetEvent branch.
            String channel = cdrevent.getChannel().split("-")[0];
            mapchannel.get(cdrevent.getChannel()).getDialedChannel();
            System.out.println("stampo canale linked  "+mapchannel.get(cdrevent.getChannel()).getLinkedChannel());
            System.out.println("stampo canale dialed "+mapchannel.get(cdrevent.getChannel()).getDialedChannel());
            System.out.println("stampo canale dialing "+mapchannel.get(cdrevent.getChannel()).getDialingChannel());
            String uid = mapchannel_uid.get(channel);
            JFLog.log("uid: "+uid+" disposition: "+cdrevent.getDisposition());
            // For a tracked uid, an unanswered call hands the uid to WaitToCall, and an answered
            // call clears it from both callback structures.
            if(mapchannel_uid.get(channel) != null){
                if(!cdrevent.getDisposition().equals("ANSWERED")){                    
                    new Thread(new WaitToCall(this, uid)).start();
                }else{                    
                    da_richiamare.remove(uid);
                    numeri_in_coda.remove(uid);
                }
            }
            if(setup.prefs.prefs.getBoolean("notificaaudio", false)){
                // chiamata registrata conclusa: invio la registrazione per mail
                List<Object> daticanali = mapbridgechannels.remove(cdrevent.getChannel());
                if(daticanali != null){
                    String Da = "Da: " + daticanali.get(0) + " -> " + daticanali.get(1) + "\n";
                    String corpo = "\n-------------------------------------------------\n" + "Data:   " + cdrevent.getAnswerTime() + "\n" + "Tipo:   " + daticanali.get(2) + "\n" + "Durata: " + cdrevent.getDuration() + "\n" + Da;
                    new Thread(new EmailThread(Da, cdrevent.getUniqueId(), corpo, setup.prefs.prefs.get("accountaudio", ""), true)).start();
                }
            }
            JFLog.log("sono nel cdrevent " + channel);
            JFLog.log("sono nel cdrevent " + mapbridgechannels);
            cdrevent.getUniqueId();
            // Looked up by the stripped prefix, so the CdrEvent is appended as a fifth element
            // only when an entry exists under that shorter key.
            List<Object> daticanale = mapbridgechannels.get(channel);
            if(daticanale != null){
                daticanale.add(cdrevent);
            }        
        }
    }

    /**
     * Records the destination channel to path_monitor + "vision/" + the given unique id in wav
     * format.
     */
    private void monitoring(String uniqueid, AsteriskChannel channeldest) {
        channeldest.startMonitoring(setup.prefs.prefs.get("path_monitor", "//var/spool/asterisk/monitor/") + "vision/" + uniqueid, "wav", true);
    }

    @Override
    public void onNewAsteriskChannel(AsteriskChannel ac) {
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
     * Returns the first field of the first contact found, with commas removed, or an empty string
     * when there is no match.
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
