/*
 * Listens to an Asterisk server through asterisk-java's live API and manager events, and turns
 * activity on the configured extension into desktop call popups, queue panels, conference and park
 * button states, and call-log rows. The constructor only builds the shared maps and measures popup
 * slots; run() must be called afterwards to register the listeners, load the SIP peer list, ask
 * for current channel status and start the helper threads. Channels reach mapchannel through
 * onNewAsteriskChannel, their dialingChannel and linkedChannel property changes drive creopopup
 * and popBridge, and HangupEvent drives hangchan, which logs the call and drops the popup. The map
 * keyed by local channel name holds one positional list per popup, read by index in hangchan,
 * popBridge and checkpopup, so its layout must stay in step with creopopup.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.CallBackOperator;
import com.talrolia.moduli.Max_sessions;
import com.talrolia.notifier.ActionPhone.popupPhone;
import com.talrolia.notifier.Arca.ConnectMSSQLServer;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomJTogleButton;
import com.talrolia.notifier.blf.ExtActionList;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.TrClientin;
import com.talrolia.notifierZimbraNaos.GetContact;
import com.talrolia.threads.BlinkLabel;
import com.talrolia.threads.BridgeChannel;
import com.talrolia.threads.CheckChannels;
import com.talrolia.threads.CheckPopupDied;
import com.talrolia.threads.Clock;
import com.talrolia.threads.DbTHread;
import com.talrolia.threads.GenericThread;
import com.talrolia.threads.GestioneDial;
import com.talrolia.threads.HangupChannel;
import com.talrolia.threads.InsertCdrCrm;
import com.talrolia.threads.OriginatePickup;
import com.talrolia.threads.PrivatePark;
import com.talrolia.threads.RedirectChannel;
import com.talrolia.threads.TimeDispose;
import com.talrolia.threads.TimeOpen;
import com.talrolia.threads.UserDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.live.AsteriskQueue;
import org.asteriskjava.live.AsteriskQueueEntry;
import org.asteriskjava.live.AsteriskQueueListener;
import org.asteriskjava.live.AsteriskQueueMember;
import org.asteriskjava.live.AsteriskServer;
import org.asteriskjava.live.AsteriskServerListener;
import org.asteriskjava.live.DefaultAsteriskServer;
import org.asteriskjava.live.MeetMeUser;
import org.asteriskjava.live.NoSuchChannelException;
import org.asteriskjava.live.internal.AsteriskAgentImpl;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerEventListener;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.action.StatusAction;
import org.asteriskjava.manager.event.ConfbridgeEndEvent;
import org.asteriskjava.manager.event.ConfbridgeJoinEvent;
import org.asteriskjava.manager.event.ConfbridgeLeaveEvent;
import org.asteriskjava.manager.event.ExtensionStatusEvent;
import org.asteriskjava.manager.event.HangupEvent;
import org.asteriskjava.manager.event.JoinEvent;
import org.asteriskjava.manager.event.LeaveEvent;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.event.VarSetEvent;
import org.asteriskjava.manager.response.CommandResponse;
import org.tmatesoft.sqljet.core.SqlJetException;

/**
 * Implements the manager-event, server, property-change and queue listener interfaces so one
 * object receives every kind of Asterisk notification; most queue callbacks are empty because
 * queue rows are driven by JoinEvent and LeaveEvent in onManagerEvent instead.
 */
public class MaNaos implements ManagerEventListener, Runnable, AsteriskServerListener, PropertyChangeListener, AsteriskQueueListener {
   /**
    * Assigned in run() from asteriskServer, so it is null until run() has executed; SipPeer()
    * sends its command through it.
    */
   private ManagerConnection managerConnection;
   /**
    * Live channels by channel name, added in onNewAsteriskChannel and removed in hangchan's
    * finally block; used to resolve "Bridge/" and "AsyncGoto/" names back to the underlying
    * channel and to start recording on the remote channel.
    */
   private final ConcurrentHashMap<String,AsteriskChannel> mapchannel;
   /**
    * Peer names parsed from "sip show peers" in run(); membership decides whether the other party
    * is internal or external and whether a device name is a known peer.
    */
   private List<String> SipPeer;
   /**
    * Last local channel name chosen by popBridge for this user's side of a bridge.
    */
   private String channelme;
   /**
    * Values are usually popup lists built by creopopup, but ConfbridgeLeaveEvent can also store a
    * conference button list here, which is why hangchan and checkpopup test element 0 with
    * instanceof before casting.
    */
   private final ConcurrentHashMap<String, List<Object>> map;
   /**
    * Public-room state by parked channel: [conference button, its side panel, slot index, and a
    * ScrollText when scrollpark is on]; publicRoom fills it and publicRoomStop reads those indexes
    * back.
    */
   private final ConcurrentHashMap<String, List<Object>> mapconf;
   /**
    * Maps a popup's screen Y to a slot index; a plain HashMap, unlike the other maps, so it is
    * touched from whichever thread calls creopopup or checkpopup.
    */
   private final HashMap<Integer,Integer> mappos;
   private final ConcurrentHashMap<String,String> mappeer;
   /**
    * Conference name to the channels currently joined; its size drives the participant counter
    * shown on the conference panel.
    */
   private final ConcurrentHashMap<String,List<String>> mapconfbridge;
   /**
    * Conference name to a list whose element 0 is the conference CustomButton; that button's index
    * in listconf locates its side panel in listcomp.
    */
   private final ConcurrentHashMap<String,List<Object>> mapconfpop;
   /**
    * Queue name to [AsteriskQueue, frame listing waiting callers, panel whose component 1 is the
    * counter button]; JoinEvent and LeaveEvent read these three indexes.
    */
   private final ConcurrentHashMap<String,List<Object>> mapqueue;
   /**
    * Looked up by extension in propertyChange and popBridge; a value equal to settings.user (and
    * present in SipPeer) lets a device other than settings.extension count as this user's phone.
    */
   private final ConcurrentHashMap<String,String> map_user_device;
   /**
    * Every popup creopopup builds is appended here and exposed through getpopups.
    */
   private final List<Object> popups;
   /**
    * Read from preferences with the constructor argument as default; the value "arca" makes
    * external calls open popupArca with data from the SQL lookup.
    */
   private final String gestionale;
   private ConnectMSSQLServer arcaquery;
   private final TrayPop traypop;
   private final DBReport dbrep;
   private TrClientin tclient;
   /**
    * "zimbra" is the only value for which getContact performs a lookup.
    */
   private final String tiponot;
   /**
    * Non-null makes run() create the TrClientin; the value "blf" additionally enables
    * ExtensionStatusEvent handling.
    */
   private String extblf;
   private DefaultAsteriskServer asteriskServer;
   /**
    * Holds the participant frame of the conference that most recently got its first participant;
    * per-conference frames live in mapframeconf.
    */
   private JFrame frameconf;
   /**
    * Conference name to its participant frame; created on the first ConfbridgeJoinEvent and
    * disposed on ConfbridgeEndEvent.
    */
   private final ConcurrentHashMap<String,JFrame> mapframeconf = new ConcurrentHashMap<String,JFrame>();
  
   private SettingBLF settings = null;
   
   /**
    * Builds the empty shared maps and the server object from settings, but does not connect
    * listeners; run() does that.
    */
   public MaNaos(String tiponot,String extblf,TrayPop traypop,String ga) {
        
        this.traypop = traypop;
        settings = traypop.settings;
        this.mapchannel = new ConcurrentHashMap<String,AsteriskChannel>();
        this.map_user_device = new ConcurrentHashMap<String,String>();       
        asteriskServer = new DefaultAsteriskServer(settings.ipasterisk, settings.portasterisk, settings.userman, settings.passman);
        // The stored preference wins; the argument ga is used only when no "gestionale" preference
        // exists.
        this.gestionale = setup.prefs.prefs.get("gestionale", ga);
        this.arcaquery = new ConnectMSSQLServer();
        this.mapqueue = new ConcurrentHashMap();
        this.dbrep = new DBReport(settings);
        this.popups = new ArrayList<Object>();
      
    // A null extblf leaves the field null, which disables both the BLF client creation in run()
    // and ExtensionStatusEvent handling.
    if (extblf!=null) this.extblf = extblf; 
    this.tiponot = tiponot;
    this.map = new ConcurrentHashMap<String, List<Object>>();
    this.mapconf = new ConcurrentHashMap<String, List<Object>>();
    this.mapconfbridge = new ConcurrentHashMap<String,List<String>>();
    this.mapconfpop = new ConcurrentHashMap<String,List<Object>>();
    this.mappos = new HashMap<Integer,Integer> ();
    this.mappeer = new ConcurrentHashMap<String,String> ();
    // A throwaway popup is built only to measure its height, then disposed, so three slots can be
    // stacked from the bottom of the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    popupNaos pop = new popupNaos(0,null,MaNaos.this,settings);
    for (int l=0;l<3;l++) {
            // Slot l sits at screenHeight - popupHeight*(l+1) - 50; for a 1080-pixel screen and a
            // 150-pixel popup this gives Y values 880, 730 and 580 for slots 0, 1 and 2.
            int ypop = screenSize.height- pop.getHeight()*(l+1)-50;
            this.mappos.put(ypop, l);
    }
    pop.dispose();
    }
    
     /**
      * Wires this object to the server and starts background work; it must run once before events,
      * SIP peers or the BLF client are available.
      */
     @Override
   public void run() {
   // Registering as server listener is what feeds onNewAsteriskChannel, which in turn attaches the
   // property listener used for dialing and bridge detection.
   asteriskServer.addAsteriskServerListener(this);
   managerConnection = asteriskServer.getManagerConnection();
   // Registers VIPCallEvent so user events of that kind arrive typed and reach the VIPCallEvent
   // branch of onManagerEvent.
   managerConnection.registerUserEventClass(VIPCallEvent.class);
   managerConnection.addEventListener(this);
   // Must follow the assignment of managerConnection above, because SipPeer() sends its CLI
   // command through that field.
   SipPeer = SipPeer();
   new Thread(new UserDevice(this)).start();
   try {
   // A Status action makes Asterisk report channels that already exist; any failure is logged and
   // startup carries on without that snapshot.
   this.managerConnection.sendAction(new StatusAction());  
   } catch (IOException ex) {
       Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
   } catch (TimeoutException ex) {
       Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
   } catch (IllegalArgumentException ex) {
       Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
   } catch (IllegalStateException ex) {
       Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
   }
   traypop.setMaNaos(this);
   CheckChannels checkc = new CheckChannels(this);
   Thread tcheck = new Thread(checkc);
   tcheck.start();
   // The tclient==null guard keeps a second run() (a reconnect) from creating another TrClientin
   // and replacing the one held by traypop.
   if (extblf!=null) {
       JFLog.log("sono in reconnect");
       if(tclient==null) {
       tclient = new TrClientin(this,settings);
       traypop.setTrClientin(tclient);
       }
   }
   // The session-limit check runs only when the program was started with the "start" argument.
   if(setup.argomento.equals("start"))showConnected();
}
    
     /**
      * Each event type is tested by its own independent if block, so one event passes through
      * every check but matches only its own branch.
      */
     @Override
   public void onManagerEvent(ManagerEvent event) {
   // Builds one row per waiting caller in the queue frame; skipped entirely in vertical layout.
   if(event instanceof JoinEvent && settings.Vertical_Layout!=true) {
   JoinEvent joinevent = (JoinEvent) event;
   JFLog.log("stampo joinevent coda" + joinevent.getQueue());
   List<Object> listacode = mapqueue.get(joinevent.getQueue());
   AsteriskQueue astque = (AsteriskQueue) listacode.get(0);
   JFLog.log("stampo entries coda " + astque.getEntries().size());
   JFLog.log("stampo joinevent chi" + joinevent.toString());
   JFrame framecoda = (JFrame) listacode.get(1);  
   // The toggle button keeps the caller's channel, clock and position label so LeaveEvent can
   // later find this row and update or remove it.
   CustomJTogleButton buttogle = new CustomJTogleButton("",Color.darkGray);
   buttogle.setForeground(Color.orange);
   buttogle.setcodachannel(((JoinEvent) event).getChannel());      
   buttogle.setText(joinevent.getCallerIdName());     
   JPanel pancode = new JPanel();
   pancode.setBackground(Color.white);
   pancode.setLayout(new MigLayout("fill,insets 0"));
   // The row is sized 40 pixels high before being added, and the frame then grows by that same
   // height so the new row is visible.
   pancode.setSize(new Dimension(framecoda.getRootPane().getWidth(), 40));
   Font fonttitle = new Font("Verdana", Font.BOLD, 11);
   pancode.add(buttogle,"shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");            
   TitledBorder titleblf = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.orange), joinevent.getCallerIdNum(), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,fonttitle,settings.theme_color);    
   pancode.setBorder(titleblf);
   JLabel labtime = new JLabel();
   Date dt = joinevent.getDateReceived();
   // Deprecated Date getters give unpadded fields, so 9:05:03 is shown as "9:5:3".
   labtime.setText(dt.getHours()+":"+dt.getMinutes()+":"+dt.getSeconds());
   labtime.setHorizontalAlignment(SwingConstants.CENTER);
   JLabel labpos = new JLabel();
   labpos.setBackground(settings.theme_color);
   labpos.setForeground(Color.white);
   labpos.setHorizontalAlignment(SwingConstants.CENTER);
   labpos.setOpaque(true);
   JFLog.log("sono entrato callqueue " + astque.getEntries());
   labpos.setText(joinevent.getPosition().toString());          
   JLabel timeclock = new JLabel();
   timeclock.setHorizontalAlignment(SwingConstants.CENTER);
   timeclock.setForeground(Color.red);
   // The clock writes into timeclock and is stored on the button so LeaveEvent can stop and
   // dispose it.
   Clock clock = new Clock(timeclock);
   buttogle.setclock(clock);
   buttogle.setposcoda(labpos);
   JButton answer = new JButton();
   answer.setIcon(setup.cornetta);
   String callidnum = joinevent.getCallerIdNum();
   String callidname = joinevent.getCallerIdName();
   String canalecoda = joinevent.getChannel();
   // The listener captures the caller's number, name and queue channel at join time and hands them
   // to answerqueue when the operator clicks.
   answer.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
   answerqueue(evt,callidnum,callidname,canalecoda);
   } });       
   
   pancode.add(labtime,"split,right,grow,width 70!");
   pancode.add(timeclock,"split,right,grow,width 70!");
   pancode.add(labpos,"split,gapleft 0,left,grow,width 23!");
   pancode.add(answer,"split,gapleft 0,left,grow,width 23!");
   pancode.repaint();
   framecoda.add(pancode);
   framecoda.setSize(new Dimension(framecoda.getWidth(), framecoda.getHeight() + pancode.getHeight()));
   framecoda.validate();
   framecoda.repaint(); 
   
   // Component 1 of the queue's panel is its counter button; it turns red and shows the number of
   // rows in the frame's content pane, the new row included.
   JPanel pancodpanel = (JPanel) listacode.get(2);
   CustomButton buttcoda = (CustomButton) pancodpanel.getComponent(1);
   buttcoda.setcolor1(Color.red);
   buttcoda.setcolor2(Color.lightGray);
   buttcoda.setBackground(Color.red);
   Component[] comps = framecoda.getContentPane().getComponents();
   buttcoda.setText(Integer.toString(comps.length));    
   
   }
   // Removes the row of the channel leaving the queue and renumbers the rows that remain; skipped
   // in vertical layout.
   if (event instanceof LeaveEvent && settings.Vertical_Layout!=true) {
   LeaveEvent leavevent = (LeaveEvent) event;
   JFLog.log("il canale lascia coda" + leavevent.getChannel());
   JFLog.log("il canale lascia coda da posizione " + leavevent.getPosition());
   List<Object> listacode = mapqueue.get(leavevent.getQueue());
   AsteriskQueue astque = (AsteriskQueue) listacode.get(0);
   JPanel pancoda = (JPanel) listacode.get(2);
   CustomButton buttcoda = (CustomButton) pancoda.getComponent(1);
   JFrame framecoda = (JFrame) listacode.get(1);
   // The component list is captured before removal, so its length still counts the leaving row;
   // sizecoda below relies on that.
   Component[] comps = framecoda.getContentPane().getComponents();
   JFLog.log("stampo grandezza frame " + comps.length);
   for(Component comp:comps) {
   JFLog.log("stampo comp " + comp.toString());
   if(comp instanceof JPanel) {
   JPanel pancode = (JPanel) comp;
   CustomJTogleButton tbutt = (CustomJTogleButton) pancode.getComponent(0);
   String canalecoda = leavevent.getChannel();
   // A bridged name carries a prefix and possibly a suffix; "Bridge/SIP/200-0001<ZOMBIE>" becomes
   // "SIP/200-0001", matching the name stored at join.
   if(canalecoda.startsWith("Bridge")) {
   canalecoda = canalecoda.replaceAll("Bridge/", "");
   canalecoda = canalecoda.replaceAll("<ZOMBIE>", "");
   }
   if (tbutt.getcodachannel().equals(canalecoda)) {
   tbutt.getclock().stop();
   tbutt.getclock().dispose();
   // The frame shrinks by exactly the row height, undoing the growth applied when the row was
   // added.
   framecoda.setSize(new Dimension(framecoda.getWidth(), framecoda.getHeight() - pancode.getHeight()));
   framecoda.remove(pancode); 
   } else {
   // For every other row, the position label is refreshed from the live queue entry with the same
   // channel name.
   List<AsteriskQueueEntry> listcalling = astque.getEntries();
   for (int h=0;h<listcalling.size();h++) {
   AsteriskQueueEntry callqueue = listcalling.get(h);
   JFLog.log("guardo posizione " + callqueue.getChannelName() + " - " + tbutt.getcodachannel());
   if (callqueue.getChannelName().equals(tbutt.getcodachannel())) {
   JFLog.log("stampo posizione " + callqueue.getPosition());    
   JLabel labposition = tbutt.getposcoda();
   labposition.setText(Integer.toString(callqueue.getPosition())); 
   }
   }
   }
   }
   }
   framecoda.validate();
   framecoda.repaint(); 
   // With three rows before the leave, sizecoda is 2 and the counter shows "2"; when it reaches 0
   // the counter is cleared and reset to gray.
   int sizecoda = comps.length-1;
   if (sizecoda == 0) {
   buttcoda.setText("");
   buttcoda.setcolor1(Color.gray);
   buttcoda.setcolor2(Color.white);
   buttcoda.setBackground(Color.gray);
   } else {
   JFLog.log("adesso qui");
   buttcoda.setText(Integer.toString(sizecoda));  
   } 
   }
   
   
   // Dialplan variables carry several features; each variable name is matched separately below.
   if (event instanceof VarSetEvent) {
   VarSetEvent varevent = (VarSetEvent) event;
   // The channel name is split as technology/peer-suffix, so "SIP/201-00000a1b" yields "201"; only
   // this user's extension opens the callback window.
   if(varevent.getVariable().equals("uid")) {
   String channel = varevent.getChannel();
   JFLog.log("stampo varevent uuid  " + varevent.getValue() + " canale " + channel);
   String peer = channel.split("-")[0].split("\\/")[1];
   if(settings.extension.equals(peer)) {
   CallBackOperator callop = new CallBackOperator(varevent.getValue(),channel,MaNaos.this);
   callop.setVisible(true);
   }
   } 
   //nel caso di nuovi canali nell requisizione pickup verrà passato il nome del canale nella variabile BUTTCHANPARK
   if(varevent.getVariable().equals("BUTTCHANPARK")) {
   JFLog.log("stampo canale originatepickup " + varevent.getValue() + " canale " + varevent.getChannel());
   // The value is '^'-separated as [parked channel, name, number, popup type, direction,
   // extension], the same layout answerqueue builds for OriginatePickup; only the extension in
   // field 5 reacts.
   String[] chanidname = varevent.getValue().split("\\^");
   if (settings.extension.equals(chanidname[5])) {
   String tipocanale = chanidname[4];
   String canale1 = chanidname[0];
   String canale2 = varevent.getChannel();
   //entrato o uscito
   if(tipocanale.equals("in")) {
   // For "in" the parked channel becomes the remote side and the event channel the local one; any
   // other value swaps them and, lacking "INGRESSO", makes creopopup treat the call as outgoing.
   tipocanale = "INGRESSO";
   
   } else { 
   canale1 = varevent.getChannel();
   canale2 = chanidname[0]; 
   }
   //se il park da errore quindi la variabile è zero non crerare popup 
   if (!chanidname[0].equals("0") && !varevent.getChannel().startsWith("OutgoingSpoolFailed")) {
   // The popup is created with originate=true, and the parked channel is then bridged to the new
   // channel on a separate thread.
   creopopup("dial",tipocanale,chanidname[2],chanidname[1],canale1,canale2,chanidname[3],true);
   if (settings.SIP==1) {creochansip(tipocanale,chanidname[2],chanidname[1],canale1,canale2);}
   JFLog.log("faccio bridge " + canale1  + " e " + canale2);
   new Thread(new BridgeChannel(chanidname[0],varevent.getChannel(),MaNaos.this)).start();
   } else {
   //se capita il park errato quindi i popup non vengono creati allora sullo stesso canale il quale da errore verrà impostato il bottone di congestione traffico il quale farà ripartire l'originatepickup 
   this.traypop.getTrClientin().getblfnaos().getblf().getblfmin().getbconf().setchannelpark(varevent.getChannel());
   if(settings.SIP==1) {
    JFLog.log("calling ");
    
   }
   
   
   }
   
   }
   }
   // The value is '^'-separated as [start or stop, contact, extension, channel, channel type,
   // in/out]; start marks a free conference slot, stop clears the slot of that channel.
   if(varevent.getVariable().equals("publicroom")) {
   JFLog.log("Sono in publicroom " + varevent.getValue());
   String[] room = varevent.getValue().split("\\^");
   JFLog.log("stampo room0 _" + room[0] + "_");
   if(room[0].equals("start")) {
   JFLog.log("Sono in publicroom  " + varevent.getValue());
   publicRoom(room[3],room[1],room[2],room[4],room[5]);
   JFLog.log("Stop per passare " + room[3]);
   }
   if(room[0].equals("stop")) {
   publicRoomStop(room[3]);
   }
   
   }
   if(varevent.getVariable().equals("transfcont")) { 
   JFLog.log("prendo canale da trans " + varevent.getChannel());
   // Field 0 is the local channel key in map, fields 1 and 2 are the new name and number written
   // into that popup; nothing happens when no popup exists for the key.
   String[] lcall = varevent.getValue().split("\\^");
   List<Object> lmap = (List<Object>) map.get(lcall[0]);
   if (lmap!=null) {
   popupNaos pop = (popupNaos) lmap.get(0);
   pop.getlab1().setText(lcall[1]);
   pop.getlab3().setText(lcall[2]);
   }
   }
   
   
   }
   // VIPCallEvent is only logged.
   if (event instanceof VIPCallEvent) {
   VIPCallEvent userevent = (VIPCallEvent) event;
   JFLog.log("fratello " + userevent.getFirstName());
   }
   // With BLF enabled, the button for the reported extension gets its colour from the new status;
   // extensions without a button are ignored.
   if (event instanceof ExtensionStatusEvent) {
   ExtensionStatusEvent extevent = (ExtensionStatusEvent) event;
   if(extblf!=null && extblf.equals("blf")) {
   String exten = extevent.getExten();
   JFLog.log("extenstatus " + exten + " - " + extevent.getStatus());
   CustomButton extbutton = (CustomButton) getTrayPop().getTrClientin().getblfnaos().getblf().getmap().get(exten);
   if (extbutton!=null) {
   settings.setBlfStatus(extbutton,extevent.getStatus());
   }
   }
   }
   
   // Acts only for conferences present in mapconfpop whose panel's first button currently shows
   // the conference icon, compared by the icons' toString values.
   if (event instanceof ConfbridgeJoinEvent) {
   
   ConfbridgeJoinEvent confjoin = (ConfbridgeJoinEvent) event;
   List<Object> lconf = mapconfpop.get(confjoin.getConference());
   JFLog.log("Stampo join callerid 1" + confjoin.getCallerIdName());
   if(lconf!=null) {
   // The panel is taken from listcomp at the index the conference button has in listconf, so both
   // lists must keep the same order.
   JPanel panelconf = (JPanel) tclient.getblfnaos().getblf().getblfmin().getlistcomp().get(tclient.getblfnaos().getblf().getblfmin().getlistconf().indexOf(lconf.get(0)));
   JButton b1 = (JButton) panelconf.getComponent(0);
   JButton b2 = (JButton) panelconf.getComponent(1);
   JFLog.log("stampo icona 1" + b1.getIcon().toString());
   JFLog.log("stampo icona 2" + setup.conficon.toString());
   if (b1.getIcon().toString().equals(setup.conficon.toString())) {     
   JFLog.log("Stampo join callerid " + confjoin.getCallerIdName());
   List<String> confb = mapconfbridge.get(confjoin.getConference());
   // The first participant creates the conference's hide-on-close frame; every participant gets a
   // button there that hangs up its channel through actionbuttperfclose.
   if (confb==null) {
   confb = new ArrayList<String>();
    frameconf = new JFrame("Escludi Partecipanti");
    mapframeconf.put(confjoin.getConference(), frameconf);
    frameconf.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    frameconf.setResizable(true);
    GridLayout grid = new GridLayout(0,1);
    frameconf.setLayout(grid);
    CustomButton confclose = new CustomButton("", Color.gray, Color.white,settings);
    confclose.setText(confjoin.getCallerIdName());
    confclose.setchannel(confjoin.getChannel());
    confclose.addActionListener(new ActionListener(){
    @Override
    public void actionPerformed(ActionEvent e) {
    actionbuttperfclose(e);
    } });
    frameconf.add(confclose);
    mapconfbridge.put(confjoin.getConference(),confb);
    confb.add(confjoin.getChannel());
    b2.setText(Integer.toString(confb.size()));
    } else {
    confb.add(confjoin.getChannel());
    CustomButton confclose = new CustomButton("", Color.gray, Color.white,settings);
    confclose.setText(confjoin.getCallerIdName());
    confclose.setchannel(confjoin.getChannel());
    confclose.addActionListener(new ActionListener(){
    @Override
    public void actionPerformed(ActionEvent e) {
    actionbuttperfclose(e);
    } });
    mapframeconf.get(confjoin.getConference()).add(confclose);
    b2.setText(Integer.toString(confb.size()));
    // Once two participants are in, the conference button is relabelled "Conferenza " followed by
    // the conference name.
    if (confb.size()==2) {
    ((AbstractButton) lconf.get(0)).setText("Conferenza " + confjoin.getConference());
    }
    } 
   }
   }
   }
   
   if (event instanceof ConfbridgeLeaveEvent) {
   ConfbridgeLeaveEvent confleave = (ConfbridgeLeaveEvent) event;
   List<Object> lconf = mapconfpop.get(confleave.getConference());
   if(lconf!=null) {
   JPanel panelconf = (JPanel) tclient.getblfnaos().getblf().getblfmin().getlistcomp().get(tclient.getblfnaos().getblf().getblfmin().getlistconf().indexOf(lconf.get(0)));
   JButton b1 = (JButton) panelconf.getComponent(0);
   JButton b2 = (JButton) panelconf.getComponent(1); 
   if (b1.getIcon().toString().equals(setup.conficon.toString())) {     
   // The leaving channel is removed from the participant list and its button from the conference
   // frame.
   List<String> confb = mapconfbridge.get(confleave.getConference());
   confb.remove(confleave.getChannel());
   JFrame framec = mapframeconf.get(confleave.getConference());
   for(Component c:framec.getContentPane().getComponents()) {
   if (c instanceof CustomButton) {
   CustomButton buttconf = (CustomButton) c;
   if (buttconf.getchannel().equals(confleave.getChannel())) {
   framec.remove(buttconf);
   }
   }
   }
   // With nobody left, the panel button loses icon and listeners, the conference button returns to
   // gray idle status 0 and the channel's map entry is dropped.
   if (confb.size()==0) {
   b1.setIcon(null);
   for(ActionListener act:b1.getActionListeners()) {
   b1.removeActionListener(act);
   }
   b2.setText("");
   ((AbstractButton) lconf.get(0)).setText("");
   ((Component) lconf.get(0)).setBackground(setup.greyconf); 
   CustomButton v = (CustomButton) lconf.get(0);
   v.setcolor1(Color.gray);
   v.setcolor2(Color.white);
   v.setText("");
   v.setstatus(0);
   map.remove(confleave.getChannel());
   } else {
   b2.setText(Integer.toString(confb.size()));
   // With one participant left, that channel is keyed in map to the conference list, so later
   // lookups on it find the conference button rather than a popup.
   if (confb.size()==1) {
   map.put(confb.get(0),lconf);
   }
   }
   mapconf.remove(confleave.getChannel());
   }
   }
   }
   
   // Drops all state of the ended conference; a conference without a frame makes dispose throw a
   // NullPointerException, which is caught and ignored.
   if (event instanceof ConfbridgeEndEvent) {
   try {
   ConfbridgeEndEvent confend = (ConfbridgeEndEvent) event;
   mapconfbridge.remove(confend.getConference());
   mapconfpop.remove(confend.getConference());
   JFrame framec = mapframeconf.remove(confend.getConference());
   framec.dispose();
   
   } catch (NullPointerException e) {
   }
   }
   // The "<ZOMBIE>" suffix is removed so the name matches the key creopopup stored; the popup is
   // closed only when popups are enabled.
   if (event instanceof HangupEvent) {
   HangupEvent newHangupEvent = ((HangupEvent) event);
   String channel = newHangupEvent.getChannel();
   if (channel.endsWith("<ZOMBIE>")) {
   channel = channel.replace("<ZOMBIE>", "");
   }
   try {
   JFLog.log("rimuovo channel " + channel);
   } catch (Exception ex) {
    JFLog.log("eccezione rimuovo channel " +ex.toString());
   }    
   
   if (settings.popup) hangchan("hangup",channel);
   }
   }
    
    /**
     * Hands the call's channels and caller text to the phone panel, with the same direction rule
     * as creopopup: for "INGRESSO" channel is remote and channeldest local, otherwise the roles
     * swap; the number is shown as "number-contact".
     */
    public void creochansip(String tipochiamata,String calleridnum,String contact,String channel,String channeldest) {
        String canale;
        String canalelocale;
        if (tipochiamata.contains("INGRESSO")) {
        canale = channel;   
        canalelocale = channeldest;
        String tipocanale = "in";
        } else { 
        canale = channeldest;
        canalelocale = channel;
        String tipocanale = "out";
        }
        getTrayPop().getPhoneApp().getPhonePanel().setChannelMe(canalelocale);
        getTrayPop().getPhoneApp().getPhonePanel().setChannelPark(canale);
        getTrayPop().getPhoneApp().getPhonePanel().setCalleridNum(calleridnum + "-" + contact);
        
    }
   
    /**
     * Opens a popup for a new call, stores its state in map under the local channel, and starts
     * lookup, blinking and recording helpers as the call type requires.
     */
    public void creopopup(String statochiamata,String tipochiamata,String calleridnum,String calleridname,String channel,String channeldest,String tipo,boolean originate) {
    popupNaos pform = null;
    try {
    JFLog.log("direction canale " + tipochiamata);    
    } catch (Exception e) { }
    String canale;
    String canalelocale;
    String tipocanale;
    // propertyChange passes the caller channel as channel and the callee as channeldest, so on an
    // incoming call the caller is remote, and on an outgoing one the callee is remote.
    if (tipochiamata.contains("INGRESSO")) {
    canale = channel;   
    canalelocale = channeldest;
    tipocanale = "in";
    } else { 
    canale = channeldest;
    canalelocale = channel;
    tipocanale = "out";
    }
    // Takes the lowest slot not occupied by a visible popup, so a new popup never covers an open
    // one while fewer than three are shown.
    int pospop = checkpopup();
    JFLog.log("gestionale = "+ gestionale + " tipo: " + tipo);
    // External calls with gestionale "arca" use popupArca; the SQL row's "Descrizione" replaces
    // the displayed name when present.
    if (gestionale.equals("arca") && tipo.equals(settings.l.popExternal)) {
    pform = new popupArca(pospop,canale,MaNaos.this,settings);
    ConcurrentHashMap<String,String> mapsqlarca = arcaquery.queryArcaDesc(ArcaSql(calleridnum));
    calleridname = mapsqlarca.getOrDefault("Descrizione", calleridname);
    pform.setMapsqldesc(mapsqlarca);
    } else if (settings.popup)
    pform = new popupPhone(pospop,canale,MaNaos.this,settings);
    // When the Arca case does not apply and popups are disabled, no popup exists and nothing is
    // stored.
    if (pform == null) return;
    // The CRM button is added only for CRM mode 1 with an http(s) connection string.
    if (settings.CRM==1 && settings.crm_conn.startsWith("http")) pform.newButtonCrm();
    new Thread(new TimeOpen(pform,0)).start();
    if(!settings.IdAgendaNote.equals("")) { 
    }
    // Records the popup's actual Y against its slot so checkpopup can translate the position back
    // to a slot index.
    mappos.put((int) pform.getY(),pospop);
    pform.setVisible(true);
    pform.getlab1().setText(calleridname);//nom
    pform.getlab2().setText("");
    pform.getlab3().setText(calleridnum);//num
    pform.getlab6().setText(tipo);//tip
    BlinkLabel phonelab = new BlinkLabel(pform,tipocanale);
    pform.blink=phonelab;
    Date today = new Date();
    pform.setVisible(true);
    pform.setchannelme(canalelocale);
    // Index 2 stays null and index 7 holds an empty extended note; the start Date at index 6 is
    // what hangchan writes to the call log.
    List<Object> lpop = new ArrayList<Object>();
    JFLog.log("stampo canale da popup" + canale);
    lpop.add(pform);
    lpop.add(phonelab);
    lpop.add(null);
    lpop.add(canale);
    lpop.add(tipocanale);
    lpop.add(tipo);
    lpop.add(today);
    //extended note
    lpop.add("");
    lpop.add(originate);
    pform.settipocanale(tipocanale);
    pform.settipoinout(tipo);
   
    // A popup already open for the same local channel is disposed and replaced, so map holds at
    // most one popup per local channel.
    if (map.get(canalelocale)!=null) {
    ((Window) map.get(canalelocale).get(0)).dispose();
    map.remove(canalelocale);
    }
    map.put(canalelocale,lpop);
    JFLog.log("CREO POPUP " + canalelocale + "calleridname: _" + calleridname + "_");
    popups.add(pform);
    // Non-internal calls whose name is empty, a not-in-directory placeholder, a "CID:" form of the
    // own extension, or just the number again are handed to GestioneDial for further handling.
    if (!tipo.equals(setup.prefs.prefs.get("popInternal", "internal")) && (pform.getlab1().getText().equals("non in rubrica") 
    || pform.getlab1().getText().equals("Non in Rubrica") 
    || pform.getlab1().getText().equals("") 
    || pform.getlab1().getText().startsWith("CID:" + settings.extension)
    || calleridnum.equals(calleridname))) {
    GestioneDial gestdial = new GestioneDial(MaNaos.this,calleridnum,canalelocale,canale,pform);
    Thread t = new Thread(gestdial);
    t.start();
    }
    if (pform.getbuttcrm()!=null && pform.getbuttcrm().isEnabled()) {
    // The UUID's dashes are removed, giving 32 hex characters that name the recording file.
    String uuid = UUID.randomUUID().toString().replace("-", "");
    pform.getbuttcrm().setUuidRecCrm(uuid);
    // Monitoring starts on the remote channel with the wav format and mixing turned on, writing
    // under the CRM button's recording path.
    mapchannel.get(canale).startMonitoring(pform.getbuttcrm().getPathRecCrm()+"/"+uuid, "wav", true);
    }
   }
    /**
     * Returns the conference button in busy status 1 only when exactly one is busy; statuses
     * [0,1,0] yield the middle button, while [1,1,0] or all zeros yield null.
     */
    private CustomButton checkLinebusy() {
    int check = 0 ;
    CustomButton butt = null;
    for(int y=0;y<getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().size();y++) {
    if(((CustomButton) getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().get(y)).getstatus()==1) {
    check++;
    butt = (CustomButton) getTrClientin().getblfnaos().getblf().getblfmin().getlistconf().get(y);
    }
    }
    
    if (check==1) return butt;
    return null;
    }
    /**
     * Closes the call behind a hung-up channel: writes the call-log row, pushes the CDR to the
     * CRM, fills the extended note, releases helper channels and disposes the popup.
     */
    public void hangchan(String hang,String channel) {
        try {
            // A channel without a map entry goes to CheckPopupDied instead of being logged here.
            if (map.containsKey(channel)) {    
                JFLog.log("stampo canale hangchan " + channel);           
                // Entries whose element 0 is not a popup, such as conference lists, skip logging
                // and go straight to the public-room and park cleanup.
                if (map.get(channel).get(0) instanceof popupNaos) {

                     long id_db = 0;

                    popupNaos popup = (popupNaos) map.get(channel).get(0);
                    JFLog.log("Stampo direzione canale " + map.get(channel).get(4));

                    // A clock exists only after popBridge saw the call bridged, so this branch
                    // logs answered calls with the measured duration and the other branch logs
                    // unanswered ones.
                    if (popup.clock!=null){
                        popup.clock.stop();
                        popup.clock.dispose();

// NB: DIFFERENZIARE DA CHIAMATA IN ENTRATA, CHIAMATA IN USCITA, CHIAMATA PERSA
if (map.get(channel).get(4).equals("in")){
    // Answered incoming calls go to "risposte" in the local database, or to a DbTHread as
    // "ricevuta" when gestionevision is set.
    String nota="";
    JFLog.log("stampo la data " + map.get(channel).get(6).toString());
    String numero = popup.getlab3().getText();
    String contatto = popup.getlab1().getText();
    String durata = popup.getlab4().getText();

    if (!settings.gestionevision) {
        try {
            dbrep.insertJet("risposte", numero, contatto, durata, nota,(Date) map.get(channel).get(6));
        } catch (SqlJetException ex) {
            Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    else {
        JFLog.log("inserisco ricevuta ");
        DbTHread dbt = new DbTHread(dbrep,"ricevuta",settings.extension,settings.account,numero,contatto,durata,nota,(Date) map.get(channel).get(6),popup.getrecfile(),channel);
        Thread db = new Thread(dbt);
        db.start();
    }
    // The CRM CDR is sent for incoming calls only when a CRM contact id exists and popBridge
    // marked the popup answered.
    if (popup.getbuttcrm()!=null && popup.getbuttcrm().getContactCrmId()!=null && popup.getanswered()) {
        JFLog.log("vtiger hangup in");
        AsteriskChannel ast_channel = mapchannel.get(popup.getchannel());
        new Thread(new InsertCdrCrm(dbrep,ast_channel,popup,"inbound")).start();
    }
    
                    

} 
else {
// chiamata effettuate
    String nota = "";
                // Answered outgoing calls are logged as "effettuate"; with gestionevision the CRM
                // CDR uses the local channel looked up from mapchannel.
                String numero = popup.getlab3().getText();
                String contatto = popup.getlab1().getText();
                String durata = popup.getlab4().getText();
                if (!settings.gestionevision) {
        try {
            dbrep.insertJet("effettuate", numero, contatto, durata, nota,(Date)map.get(channel).get(6));
        } catch (SqlJetException ex) {
            Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
        }
         
                } else {
                    System.out.println("sto in out hangchan ");
                    DbTHread dbt = new DbTHread(dbrep,"effettuate",settings.extension,settings.account,numero,contatto,durata,nota,(Date) map.get(channel).get(6),popup.getrecfile(),channel);
                    Thread db = new Thread(dbt);
                    db.start();
                    if (popup.getbuttcrm()!=null && popup.getbuttcrm().getContactCrmId()!=null) {
                    JFLog.log("vtiger hangup out  " + popup.getchannelme());
                    AsteriskChannel ast_channel = mapchannel.get(popup.getchannelme());
                    new Thread(new InsertCdrCrm(dbrep,ast_channel,popup,"outbound")).start();
                    }
                }
                
}
            } else {
                        // Unanswered calls are logged with zero duration: outgoing ones as made
                        // calls, incoming ones as missed ("perse", or "persa" through DbTHread).
                        String nota = "";
                        String numero = popup.getlab3().getText();
                        String contatto = popup.getlab1().getText();
                        if (map.get(channel).get(4).equals("out")) {
                            if (!settings.gestionevision) {
                                 try {
                                dbrep.insertJet("effettuate", numero, contatto, "0:00:00", nota,(Date)map.get(channel).get(6));
                               } catch (SqlJetException ex) {
                            Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
                               }
                             } else {
                                 DbTHread dbt = new DbTHread(dbrep,"effettuata",settings.extension,settings.account,numero,contatto,"00:00:00",nota,(Date)map.get(channel).get(6),popup.getrecfile(),channel);
                    Thread db = new Thread(dbt);
                    db.start();
                                 
                             }
                    if (popup.getbuttcrm()!=null && popup.getbuttcrm().getContactCrmId()!=null) {
                    JFLog.log("vtiger hangup out  " + popup.getchannelme());
                    AsteriskChannel ast_channel = mapchannel.get(popup.getchannelme());
                    new Thread(new InsertCdrCrm(dbrep,ast_channel,popup,"outbound")).start();
                    }
                            
                             
                        } else {
                              if (!settings.gestionevision) {
                              try {
                        dbrep.insertJet("perse", numero, contatto, "0:00:00", "",(Date)map.get(channel).get(6));
                        } catch (SqlJetException ex) {
                        Logger.getLogger(MaNaos.class.getName()).log(Level.SEVERE, null, ex);
                        }
                              } else {
                            JFLog.log("sto per inserire ricevuta contatto " + contatto);
                    DbTHread dbt = new DbTHread(dbrep,"persa",settings.extension,settings.account,numero,contatto,"","",(Date)map.get(channel).get(6),popup.getrecfile(),channel);
                    Thread db = new Thread(dbt);
                    db.start();
                }
                    }
            }

            JFLog.log("Stampo id nota sql " + id_db);


         // The extended note gets contact, number, direction and the call's start and end times,
         // and its save button is enabled.
         if (popup.getExtnota()!=null) {
           String nomecontattoext = popup.getlab1().getText();
           String callidnumberext = popup.getlab3().getText();
           String tipoext = (String) map.get(channel).get(4);
           popup.getExtnota().settipo(tipoext);
           popup.getExtnota().setcalleridnumber(callidnumberext);
           popup.getExtnota().setnomecontatto(nomecontattoext);
           popup.getExtnota().dragpane.setTesto(nomecontattoext + " - " + callidnumberext + " - " + tipoext);
           popup.getExtnota().jButton2.setEnabled(true);
           Date start = (Date) map.get(channel).get(6);
           Date end = new Date();
           popup.getExtnota().datastart = start;
           popup.getExtnota().dataend = end;
           popup.getExtnota().jButton2.setEnabled(true);
         }

                        // Conference channels attached to the popup are hung up; otherwise a held
                        // extension's channel is hung up when the popup flags one.
                        if (popup.getcanaliconferenza()!=null) {
                            new Thread(new HangupChannel(popup)).start();
                        } else 
                        if(popup.getholdext()) {
                            new Thread(new HangupChannel(popup.getchannel(),MaNaos.this)).start();
                        }
                       // The map entry is removed before the dispose thread starts, so checkpopup
                       // no longer counts this popup's slot.
                       map.remove(channel);
                        // In recording mode the recording file is registered through a
                        // GenericThread.
                        if(popup.getrecmode()) new Thread(new GenericThread("ins_rec_audio",popup.getrecfile(),settings)).start();
                        TimeDispose timedispose = new TimeDispose(popup,0,null);
                        timedispose.call=true;
                        new Thread(timedispose).start();            
             
                }
            } else {
              
                // Handles the case where no popup was found for the channel, on its own thread.
                CheckPopupDied checkpopup = new CheckPopupDied(MaNaos.this,channel);
                Thread t = new Thread(checkpopup);
                t.start();
            }
            // A channel holding a public room releases its conference slot through publicRoomStop.
            if(mapconf.get(channel)!=null && mapconf.get(channel).get(0)!=null) {
                   if(mapconf.get(channel).get(0) instanceof JButton) {
                       publicRoomStop(channel);
                    }
            }
            try {
            // If the hung-up channel is the one stored on the conference button, the button
            // returns to its idle icon and status 0; a missing link in that chain is ignored.
            if(traypop.getTrClientin().getblfnaos().getblf().getblfmin().getbconf().getchannelpark().equals(channel)) {
            traypop.getTrClientin().getblfnaos().getblf().getblfmin().getbconf().setIcon(setup.conference);
            traypop.getTrClientin().getblfnaos().getblf().getblfmin().getbconf().setstatus(0);
            }
            } catch (NullPointerException e) { }
           
        } catch (Exception e) { }finally {
        // Runs even when an exception was swallowed above, so the channel object always leaves
        // mapchannel.
        mapchannel.remove(channel);
            }
        
    
}
    
/**
 * Returns the lowest slot index not used by a visible popup in map: slots 0 and 2 in use give 1,
 * slots 0 and 1 give 2, and no popups give 0.
 */
public int checkpopup() {
    ArrayList<List<Object>> myList = new ArrayList(map.values());
    List<Integer> myList2 = new ArrayList<Integer>();
    int posizione = 0;
    for (int h=0;h<myList.size();h++) {
        if (myList.get(h).get(0) instanceof popupNaos) {
            popupNaos pop = (popupNaos) myList.get(h).get(0);
            if (pop.isVisible() && pop!=null) {
                myList2.add(mappos.get(pop.getY())); 
            }
        } 
    }
    if (myList2.size()>0) {
                             // Scanning up to and including the count of used slots guarantees at
                             // least one free index among them.
                             for (int j=0; j<=myList2.size(); j++){
                                 if(!myList2.contains(j)) {
                                     posizione = j;
                                     return posizione;
                                 }
                                 
                                 
                             }
                             return posizione;     
    } else return posizione;
} 

/**
 * Counts manager sessions logged in as "beevisioncli" and compares them with the limit returned by
 * the server for "size_sessions".
 */
public Integer showConnected() {
    List<String> list = asteriskServer.executeCliCommand("manager show connected");
    int size = 0;
    java.util.Iterator lineIterator = list.iterator();
    // The first CLI line is a header and is skipped; each remaining line counts when its first
    // token is "beevisioncli".
    lineIterator.next();
    while (lineIterator.hasNext()) {
    java.util.StringTokenizer st = new java.util.StringTokenizer(lineIterator.next().toString());
    String token = st.nextElement().toString();
    if(token.equals("beevisioncli")) size++;
    }
    List<Object> max_size = new ArrayList<Object>();
    max_size.add("size_sessions");
    max_size = settings.sendToServer(max_size);
    // The reply is ["ok", Integer limit]; with a limit of 5 and 6 sessions counted, or when the
    // configured manager user differs, the Max_sessions window is shown.
    if (max_size.get(0).equals("ok")) {
    int size_sessions = (Integer) max_size.get(1);
    JFLog.log("stampo size sessions " + size_sessions + " " + size);
        if (size > size_sessions || !settings.userman.equals("beevisioncli")) {
        Max_sessions max = new Max_sessions();
        max.setVisible(true);
        }
    }
    JFLog.log("ritorno " + size);
    return size;
    }
      
    /**
     * Returns the first column of "sip show peers", one entry per line after the header; a token
     * such as "201/201" is cut at the slash to "201".
     */
    public List<String> SipPeer() {
    List<String> peerList = new ArrayList<String>();
    CommandAction action = new CommandAction();
    action.setCommand("sip show peers");
    try {
    CommandResponse response = (CommandResponse) managerConnection.sendAction(action);
    java.util.Iterator lineIterator = response.getResult().iterator();
    lineIterator.next();
    int i = 1;
        while (lineIterator.hasNext()) {
            i = 1;
            String token;
            java.util.StringTokenizer st = new java.util.StringTokenizer(lineIterator.next().toString());
                while (st.hasMoreElements()) {
                    
                    token = st.nextElement().toString();
                    if (i==1) {    
                    if (token.contains("/")) {
                     String[] temppeer = token.split("\\/");
                      peerList.add(temppeer[0]);
                    } else {
                    peerList.add(token);
                           }
                        }
                   i++;
                }
        }
    } catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException e) {
        e.printStackTrace();
        }
    
    String[] arr = peerList.toArray(new String[peerList.size()]);
        StringBuffer templist = new StringBuffer();
        for (int h=0;h<arr.length;h++) {
           templist.append("#"+arr[h]);
        }   

        return peerList;
    }
   
    /**
     * Parks every active popup through PrivatePark, then takes the queued call for this extension.
     */
    private void answerqueue(ActionEvent evt,String callidnum,String callidname,String canalecoda) {
    int lineselected = traypop.getTrClientin().getblfnaos().getblf().checklineselectedpop().size();
    ArrayList<List<Object>> lobj2 = traypop.getTrClientin().getblfnaos().getblf().checkactivepop();
    lineselected = lobj2.size();
   
    for(int j=0;j<lineselected;j++) {
            List lpopc = lobj2.get(j);
            popupNaos pop = (popupNaos) lpopc.get(4);
            new Thread(new PrivatePark(settings ,pop)).start();
    }   
    // With pickup enabled a pickup is originated carrying
    // "channel^name^number^INGRESSO^in^extension", which the BUTTCHANPARK handler parses;
    // otherwise the queued channel is redirected to this extension at priority 1 of
    // settings.context.
    if(settings.pickup) { 
    new Thread(new OriginatePickup(callidnum,MaNaos.this,"SIP","from-originate-pickup",canalecoda+"^"+callidname+"^"+callidnum+"^INGRESSO"+"^in"+"^"+settings.extension)).start(); 
    } else new Thread(new RedirectChannel(settings ,MaNaos.this, canalecoda,settings.context,settings.extension,1)).start();
    }
    
    /**
     * Only for "zimbra" is the directory queried; the first field of the first match is returned
     * with commas removed, and every other case returns an empty string.
     */
    public String getContact(String calleridnum) {
     String contactname = null;
     if(tiponot.equals("zimbra")) {
     GetContact getcontact = new GetContact();
     getcontact.settings = settings;
     ArrayList<List<String>> gcont = getcontact.GetContact(calleridnum, "esterna");
              try {       
                      if(gcont.size()>0) { 
                      contactname = gcont.get(0).get(0);
                      contactname = contactname.replace(",", "");
                      }
                     }
              catch (java.lang.NullPointerException ed) {
                  if(gcont.size()>0) {    
                  contactname = gcont.get(0).get(0);
                  contactname = contactname.replace(",", "");
                  }
                     }      
     }
     if(contactname==null) contactname="";
     return contactname;
    }
    
    /**
     * Puts a public-room call on the first conference button, in list order, whose status is not
     * 1; the scan stops without changes when it first reaches a busy button already holding this
     * channel.
     */
    private void publicRoom(String channel,String contact,String extension,String tipocanale,String tipoinout) {
    List<Object> listconf = tclient.getblfnaos().getblf().getblfmin().getlistconf();
    for(int i=0;i<listconf.size();i++) {
    CustomButton butt = (CustomButton) listconf.get(i);
    if(butt.getstatus()!=1) {
    butt.setToolTipText(contact);
    butt.setText(contact);
    butt.settipocanale(tipocanale);
    butt.settipoinout(tipoinout);
    butt.setconfpark(extension+"-pub");
    butt.setchannelpark(channel);
    ScrollText scroll = null;
    // The double negation is true when scrollpark is on; the contact then scrolls in a ScrollText
    // instead of being shown as plain text and tooltip.
    if((!settings.scrollpark)!=true) {
    scroll = new ScrollText(contact,butt.getWidth(),butt.getHeight());
    butt.setText("");
    butt.setToolTipText(null);
    butt.add(scroll);
    }
    butt.setBackground(Color.red);
    butt.setstatus(1);
    butt.getpopmenu().getComponent(0).setVisible(true);
    butt.setcolor1(Color.red);
    butt.setcolor2(Color.LIGHT_GRAY);
    butt.revalidate();
    List<Object> lconf = new ArrayList<Object>();
    lconf.add(butt);
    List<Object> lconfbutt = new ArrayList<Object>();
    List<Object> listcomp = tclient.getblfnaos().getblf().getblfmin().getlistcomp();
    JPanel panelt = (JPanel) listcomp.get(i);
    JButton b1 = (JButton) panelt.getComponent(0);
    JButton b2 = (JButton) panelt.getComponent(1);
    b1.setForeground(Color.ORANGE);
    b1.setFont(new Font("Source Code Pro", Font.BOLD, 11));
    b1.setIcon(setup.confpublicpark);
    b2.setForeground(Color.white);
    b2.setFont(new Font("Source Code Pro", Font.BOLD, 11));
    // The tooltip shows the part of the extension before the first '-'.
    String[] extens = extension.split("-");
    b2.setIcon(setup.conference);
    b2.setToolTipText("parcheggiato da " + extens[0]);
    panelt.add(b1);
    panelt.add(b2);
    panelt.revalidate();
    lconfbutt.add(butt);
    lconfbutt.add(panelt);
    lconfbutt.add(i);
    if((!settings.scrollpark)!=true) lconfbutt.add(scroll);
    // The list is keyed by channel and read back by index in publicRoomStop, where index 3 exists
    // only when scrollpark is on.
    mapconf.put(channel, lconfbutt);
    break;
    } else if (channel.equals(butt.getchannelpark()))break;
            else if (i==listconf.size()-1) {
             }  
    }
    }
    
    /**
     * Undoes publicRoom for the channel: the conference button returns to gray idle status 0, the
     * side panel loses text, icons and listeners, and the mapconf entry is removed; unknown
     * channels are ignored.
     */
    private void publicRoomStop(String channel) {
    if (mapconf.get(channel)!=null) {
    List<Object> lconfbutt = mapconf.get(channel);
    CustomButton butt1 = (CustomButton) lconfbutt.get(0);
    butt1.setBackground(setup.greyconf); 
    butt1.setstatus(0);
    butt1.getpopmenu().getComponent(0).setVisible(false);
    if (butt1.getpopmenu().getComponent(1)!=null) {
    butt1.getpopmenu().getComponent(1).setVisible(false);
    }
    butt1.setcolor1(Color.gray);
    butt1.setcolor2(Color.white);
    butt1.setchannelpark(null);
    butt1.setchannel(null);
    butt1.setText("");
    butt1.setToolTipText(null);
    butt1.revalidate();
    JPanel panel1 = (JPanel) lconfbutt.get(1);
    JFLog.log("sono dentro publicroomstop");
    JFLog.log("stampo lconf " + lconfbutt);
    ((AbstractButton) panel1.getComponent(0)).setText("");
    ((AbstractButton) panel1.getComponent(0)).setIcon(null);
    ((AbstractButton) panel1.getComponent(1)).setText("");
    ((AbstractButton) panel1.getComponent(1)).setIcon(null);
    panel1.revalidate();
    for(ActionListener act:((AbstractButton) panel1.getComponent(0)).getActionListeners()) {
    ((AbstractButton) panel1.getComponent(0)).removeActionListener(act);
    }
    // The ScrollText is looked for at index 3 under the same scrollpark condition publicRoom used
    // to store it.
    if((!settings.scrollpark)!=true) {
    ScrollText scroll = (ScrollText) lconfbutt.get(3);
    butt1.remove(scroll);
    butt1.revalidate();
    }
    mapconf.remove(channel);
    }
    }
    /**
     * Builds a query on the CF table with LEFT OUTER JOINs to its lookup tables, matching the
     * number against Telefono, Cellulare, Telefono2 and Cellulare2.
     */
    public String ArcaSql(String callidnum) {
    // single quotes are doubled so the number cannot break out of the SQL literal
    String safenum = callidnum == null ? null : callidnum.replace("'", "''");
    String querydesc = "SELECT  CF.Cd_PG as CodPG, PG.Descrizione as DeskPG, CF.Cd_VL as CodVL,VL.Descrizione as DeskVL,CF.Cd_Aliquota as CodIva, Aliquota.Descrizione as DeskIva,"
    + "CF.Cd_Aliquota as CodIva, Aliquota.Descrizione as DeskIva, CF.Cd_Agente_1 as CodA1, ag.Descrizione as DeskA1, CF.Cd_Agente_2 as CodA2, ag2.Descrizione as DeskA2, "
    + "CF.Cd_CFZona as CodZona, CFZona.Descrizione as DeskZona, CF.Cd_CFStato as CodStato, CFStato.Descrizione as DeskStato, CF.Cd_CFSettore as CodSettore, CFSettore.Descrizione as DeskSettore";
    String queryjoin = "LEFT OUTER JOIN PG ON CF.Cd_PG = PG.Cd_PG "
    + "LEFT OUTER JOIN VL ON CF.Cd_VL = VL.Cd_VL "
    + "LEFT OUTER JOIN Aliquota ON CF.Cd_Aliquota = Aliquota.Cd_Aliquota "
    + "LEFT OUTER JOIN Agente as  ag ON CF.Cd_Agente_1 = ag.Cd_Agente LEFT OUTER JOIN Agente as ag2 ON CF.Cd_Agente_2 = ag2.Cd_Agente "
    + "LEFT OUTER JOIN CFZona ON CF.Cd_CFZona = CFZona.Cd_CFZona "
    + "LEFT OUTER JOIN CFStato ON CF.Cd_CFStato = CFStato.Cd_CFStato "
    + "LEFT OUTER JOIN CFSettore ON CF.Cd_CFSettore = CFSettore.Cd_CFSettore"; 
    String query = querydesc+",CF.Cd_CF,CF.Indirizzo,CF.Descrizione,CF.Cap,CF.Localita,CF.Cd_Provincia,CF.CodiceFiscale,CF.PartitaIva,CF.Fido,CF.Cd_LS_1,CF.Cd_LS_2,"
    + "CF.Cd_CF_Fatt,CF.Sconto as ScontoCF,CF.PersDaContattare,CF.Telefono,CF.Telefono2,CF.Cellulare,CF.Cellulare2,CF.Fax,CF.Fax2,"
    + "CF.Email as EmailCF,CF.Email_Amministrazione,CF.Email_UffAcquisti,"
    + "CF.Email_UffVendite,CF.EmailPec FROM CF "+queryjoin+" where CF.Telefono = '"+safenum+"' OR CF.Cellulare = '"+safenum+"' OR CF.Telefono2 = '"+safenum+"'  OR CF.Cellulare2 = '"+safenum+"' "; 
    return query;
     }
    
    /**
     * Every new channel gets this object as property listener and is indexed by name, which is how
     * propertyChange and the Bridge/AsyncGoto lookups find it later.
     */
    @Override
public void onNewAsteriskChannel(AsteriskChannel ac) {
    ac.addPropertyChangeListener(this);
    JFLog.log("stampo canale " + ac.getName());
    mapchannel.put(ac.getName(),ac);    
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
     * Reacts to two properties: "dialingChannel" opens popups for a new call, "linkedChannel"
     * marks a call as bridged; any exception is logged and dropped.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
    try{
        JFLog.log("stampo evt " + evt.getPropertyName());
    AsteriskChannel ac = (AsteriskChannel) evt.getSource();
    // The event's source is the dialed channel, and its dialing channel is the caller, so ac_from
    // is the caller and ac_to the callee.
    if (evt.getPropertyName().equals("dialingChannel"))  {
    JFLog.log("canale sorgente dialing " + ac.getName()); 
        //ac si trova sia nel caso di chiamate uscita che entrata
    String exten_from = null;
    CustomButton butt_from = null;
    String exten_to = null;
    CustomButton butt_to = null;
    AsteriskChannel ac_from = ac.getDialingChannel();
    AsteriskChannel ac_to = ac;
        // An "AsyncGoto/" name is resolved through mapchannel by the part after the prefix, so
        // "AsyncGoto/SIP/200-0001" becomes the channel "SIP/200-0001".
        if(ac_from.getName().startsWith("AsyncGoto")) {
        AsteriskChannel ac_orig = mapchannel.get(ac_from.getName().split("AsyncGoto/")[1]);
        ac_from = ac_orig;
        }
        try {
        // The caller's extension is read from CDR(src); when it is null the caller is treated as
        // "anonimo" and has no BLF button.
        exten_from = ac_from.getVariable("CDR(src)");
            if (exten_from!=null) {
            butt_from = (CustomButton) getTrayPop().getTrClientin().getblfnaos().getblf().getmap().get(exten_from);
            } else exten_from = "anonimo";
            if(ac_to.getName().startsWith("AsyncGoto")) {
            AsteriskChannel ac_orig = mapchannel.get(ac_to.getName().split("AsyncGoto/")[1]);
            ac_to = ac_orig;
            }
            exten_to = ac_to.getVariable("CDR(src)");
            
            butt_to = (CustomButton) getTrayPop().getTrClientin().getblfnaos().getblf().getmap().get(exten_to);
            // Each party's BLF button is given the other party's channel.
            if(butt_from!=null) {
            butt_from.setAstChannel(ac_to);
            butt_from.setchannel(ac_to.getName());
            }
            if(butt_to!=null) {
            butt_to.setAstChannel(ac_from);
            butt_to.setchannel(ac_from.getName());
            } else {
            // A callee without its own button falls back to the button of the user its SIP device
            // maps to in map_user_device.
            if (SipPeer.contains(exten_to) && map_user_device.size()>0) {
            String user = map_user_device.get(exten_to);
                if (user!=null) {
                    butt_to = (CustomButton) getTrayPop().getTrClientin().getblfnaos().getblf().getmap().get(user);
                    if(butt_to!=null) {
                    butt_to.setAstChannel(ac_from);
                    butt_to.setchannel(ac_from.getName());
                    }
                }
            }
            }
            JFLog.log("exten_from " + exten_from);
            JFLog.log("exten_to " + exten_to);
            String user_from = null;
            //USCITA
            if (map_user_device.size()>0)  user_from = ((String) map_user_device.get(exten_from));
            // Outgoing for this user when the caller is settings.extension, or a SIP device mapped
            // to settings.user.
            if (exten_from.equals(settings.extension) || (user_from!=null && SipPeer.contains(user_from) && user_from.equals(settings.user))) {    
            String tipomaster;
            ac_from.setVariable("CDR(userfield)",settings.account);
            tipomaster = "USCITA";
            String tipo;
            String dialexten = exten_to;
                String dialexten_name = dialexten;
            // An internal callee takes its BLF button label as display name, also stored in
            // CDR(cnam); otherwise the number comes from the last dial data.
            if (SipPeer.contains(exten_to)) {
            tipo = settings.l.popInternal;
            if(butt_to!=null) {
            ac_from.setVariable("CDR(cnam)",butt_to.getText());
            dialexten_name = butt_to.getText();
            } else {
            dialexten_name = exten_to;
            }
             } else {
             tipo = settings.l.popExternal;
             // First comma field, last slash segment: "SIP/trunk/555,60" gives "555".
             String[] toext = ac_from.getVariable("CDR(lastdata)").split(",")[0].split("/");
             dialexten = toext[toext.length-1];
             dialexten_name = dialexten;
             }
            
           
            System.out.println("acfrm " + ac_from);
            JFLog.log("ac_from " + ac_from.getName());
            JFLog.log("ac_to " + ac_to.getName());
            creopopup("dial",tipomaster,dialexten,dialexten_name,ac_from.getName(),ac_to.getName(),tipo,false);
            if (settings.SIP==1) {
            creochansip(tipomaster,dialexten,dialexten_name,ac_from.getName(),ac_to.getName());
            
           }
            }
            String user_to = null;
            if (map_user_device.size()>0)  user_to = ((String) map_user_device.get(exten_to));
            // Incoming for this user when the callee is settings.extension or a device mapped to
            // settings.user; the caller's CALLERID(name) is stored in CDR(cnam) before "anonimo"
            // replaces it for anonymous callers.
            if(exten_to.equals(settings.extension) || (user_to!=null && SipPeer.contains(user_to) && user_to.equals(settings.user))) {
            //CHIAMATA IN ENTRATA
            ac_from.setVariable("CDR(userfield)",settings.account);
            String tipomaster;
            tipomaster = "INGRESSO";
            String calleridname = ac_from.getVariable("CALLERID(name)");
             String tipo;
             if (SipPeer.contains(exten_from)) {
             tipo = settings.l.popInternal;
             } else {
             tipo = settings.l.popExternal;
             }
             ac_from.setVariable("CDR(cnam)",calleridname);
             if(exten_from.equals("anonimo")) calleridname = "anonimo";
             JFLog.log("ac_from " + ac_from.getName());
             JFLog.log("ac_to " + ac_to.getName());
             creopopup("dial",tipomaster,exten_from,calleridname,ac_from.getName(),ac_to.getName(),tipo,false);
             if (settings.SIP==1) {
             creochansip(tipomaster,exten_from,calleridname,ac_from.getName(),ac_to.getName());
            }
           }
            
           
        } catch (NoSuchChannelException ex) {
            JFLog.log("Nessun canale : ");
        }
    }
    // Acts on a new bridge partner only when neither channel is a failed-originate bridge channel.
    if (evt.getPropertyName().equals("linkedChannel") && ac!=null && ac.getLinkedChannel()!=null && !ac.getName().startsWith("Bridge/OutgoingSpoolFailed") && !ac.getLinkedChannel().getName().startsWith("Bridge/OutgoingSpoolFailed") ) {
    JFLog.log("linked stampo canali " + ac.getName() + " - " + ac.getLinkedChannel().getName());
    String exten_from = null;
    String exten_to = null;
    AsteriskChannel ac_from = ac.getLinkedChannel();
    AsteriskChannel ac_to = ac;
        //nel caso in cui un transfer avviene due volte rilasciano due onnew asteriskchannel nel primo canale che parte ho una stringa lunga 
    String canale_from = ac_from.getName();
    String canale_to = ac_to.getName();
        // Bridge and AsyncGoto names are resolved to the real channels so their CDR(src) can be
        // read.
        if (canale_from.startsWith("Bridge")) {
        ac_from = mapchannel.get(canale_from.split("Bridge/")[1]);   
        }
        if(canale_from.startsWith("AsyncGoto")) {
         ac_from = mapchannel.get(canale_from.split("AsyncGoto/")[1]);
         }
         exten_from = ac_from.getVariable("CDR(src)");
        if (canale_to.startsWith("Bridge")) {
        ac_to = mapchannel.get(canale_to.split("Bridge/")[1]);   
        }
        if(canale_to.startsWith("AsyncGoto")) {
         ac_to = mapchannel.get(canale_to.split("AsyncGoto/")[1]);
         }
         exten_to = ac_to.getVariable("CDR(src)");
        String user_from = null;
        String user_to = null;
        if (map_user_device.size()>0)  user_from = ((String) map_user_device.get(exten_from));
        if (map_user_device.size()>0)  user_to = ((String) map_user_device.get(exten_to));
        // popBridge runs only when either side is this user's extension or a device mapped to
        // settings.user.
        if( exten_from.equals(settings.extension) || exten_to.equals(settings.extension) || (user_from!=null && SipPeer.contains(user_from) && settings.user.equals(user_from)) || (user_to!=null && SipPeer.contains(user_to) && settings.user.equals(user_to))) {
        System.out.println("Stampo user from " + user_from);
        popBridge(ac);
        }
    
    }
    }catch (Exception ex) {JFLog.log(ex.toString());}
    
    }
    @Override
    public void onNewEntry(AsteriskQueueEntry aqe) {
    
    }

    /**
     * The clicked participant button holds the channel to hang up; the hangup runs on its own
     * thread.
     */
    private void actionbuttperfclose(ActionEvent e) {
    CustomButton buttchannel = (CustomButton) e.getSource();
    new Thread(new HangupChannel(buttchannel.getchannel(),MaNaos.this)).start();
    }

    /**
     * Only logged; queue rows are updated from LeaveEvent in onManagerEvent.
     */
    @Override
    public void onEntryLeave(AsteriskQueueEntry aqe) {
    JFLog.log("lascio la coda " + aqe.getQueue().getName());
    JFLog.log("lascio la coda posizione " + aqe.getPosition());
    
    }

    @Override
    public void onMemberStateChange(AsteriskQueueMember aqm) {
    
    }

    @Override
    public void onEntryServiceLevelExceeded(AsteriskQueueEntry aqe) {
     
    }

    @Override
    public void onMemberAdded(AsteriskQueueMember aqm) {
     
    }

    @Override
    public void onMemberRemoved(AsteriskQueueMember aqm) {
     
    }
    
	/**
	 *@return il valore di managerConnection
	 */
    public ManagerConnection getManagerConnection() {
        // Reads through asteriskServer, so it follows a server replaced by setasteriskServer,
        // unlike the field assigned in run().
        return asteriskServer.getManagerConnection();
    }

	/**
	 *@return il valore di traypop
	 */
    public TrayPop getTrayPop() {
        return traypop;
    }

	/**
	 *@return il valore di map
	 */
    public ConcurrentHashMap getmap() {
        return map;
    }

	/**
	 *@return il valore di mapchannel
	 */
    public ConcurrentHashMap getmapchannel() {
        return mapchannel;
    }

	/**
	 *@return il valore di map_user_device
	 */
    public ConcurrentHashMap getmap_user_device() {
        return map_user_device;
    }

	/**
	 *@return il valore di mapconf
	 */
    public ConcurrentHashMap getmapconf() {
        return mapconf;
    }

	/**
	 *@return il valore di mappeer
	 */
    public ConcurrentHashMap getmappeer() {
        return mappeer;
    }

	/**
	 *@return il valore di mapconfpop
	 */
    public ConcurrentHashMap getmapconfpop() {
        return mapconfpop;
    }

	/**
	 *@return il valore di mappos
	 */
    public HashMap getmappos() {
        return mappos;
    }

	/**
	 *@return il valore di mapqueue
	 */
    public ConcurrentHashMap getmapqueue() {
        return mapqueue;
    }

	/**
	 *@return il valore di SipPeer
	 */
    public List<String> getSipPeer() {
        return SipPeer;
    }

	/**
	 *@return il valore di popups
	 */
    public List<Object> getpopups() {
        return popups;
    }

	/**
	 *@return il valore di arcaquery
	 */
    public ConnectMSSQLServer getConnectMSSQLServer() {
        return arcaquery;
    }

	/**
	 *@return il valore di tclient
	 */
    public TrClientin getTrClientin() {
        return tclient;
    }

	/**
	 *@return il valore di tiponot
	 */
    public String getTiponot() {
        return tiponot;
    }

	/**
	 *@return il valore di frameconf
	 */
    public JFrame getFramiconf() {
        return frameconf;
    }  

	/**
	 *@return il valore di settings
	 */
    public SettingBLF getsettings() {
        return settings;
    }

	/**
	 *@return il valore di asteriskServer
	 */
    public AsteriskServer getasteriskServer() {
        return asteriskServer;
    }

	/**
	 *@param asteriskServer valore di asteriskServer da impostare
	 */
    public void setasteriskServer(DefaultAsteriskServer asteriskServer) {
        // Only swaps the reference; listeners registered in run() stay on the previous server
        // unless run() is executed again.
        this.asteriskServer = asteriskServer;
    }
    
    /**
     * Marks a popup as answered once its call is bridged: fixes which channel is local, stops
     * blinking, handles the call clock, and on outgoing calls to a parked extension adds transfer
     * buttons.
     */
    public void popBridge(AsteriskChannel ac) {
    try {
    if(ac!=null && ac.getLinkedChannel()!=null) {
    JFLog.log("stampo canali in popBridge " + ac.getName() + " -" + ac.getLinkedChannel().getName());
    String exten_from = null;
    String exten_to = null;  
    AsteriskChannel ac_from = ac;
    AsteriskChannel ac_to = ac.getLinkedChannel();
        // Both ends are resolved through mapchannel when they carry a "Bridge/" or "AsyncGoto/"
        // prefix, as in propertyChange.
        if (ac_from.getName().startsWith("Bridge")) {
         ac_from = mapchannel.get(ac_from.getName().split("Bridge/")[1]);
         }
        if(ac_from.getName().startsWith("AsyncGoto")) {
        ac_from = mapchannel.get(ac_from.getName().split("AsyncGoto/")[1]);
        }
        exten_from = ac_from.getVariable("CDR(src)");
        if (ac_to.getName().startsWith("Bridge")) {
         ac_to = mapchannel.get(ac_to.getName().split("Bridge/")[1]);
        }
        if(ac_to.getName().startsWith("AsyncGoto")) {
         ac_to = mapchannel.get(ac_to.getName().split("AsyncGoto/")[1]);
         }
         exten_to = ac_to.getVariable("CDR(src)");
         String user_from = null;
        String user_to = null;
        if (map_user_device.size()>0)  user_from = ((String) map_user_device.get(exten_from));
        if (map_user_device.size()>0)  user_to = ((String) map_user_device.get(exten_to));
        if (exten_to.equals(settings.extension) || exten_from.equals(settings.extension) || (user_to!=null && SipPeer.contains(user_to) && settings.user.equals(user_to)) || (user_from!=null && SipPeer.contains(user_from) && settings.user.equals(user_from))) { 
        popupNaos pop = null;
        String channel;
        boolean verso;
        // The popup is looked up first under ac_from, then under ac_to; verso records that it was
        // found under ac_to.
        if(map.get(ac_from.getName())!=null) {
        pop = (popupNaos) map.get(ac_from.getName()).get(0);
        channel = ac_from.getName();
        verso = false;
        } else {  
        pop = (popupNaos) map.get(ac_to.getName()).get(0);
        channel = ac_to.getName();
        verso = true;
        }
        // The side belonging to this user becomes channelme and the other side the popup's remote
        // channel.
        if ((exten_to.equals(settings.extension)) || (user_to!=null && SipPeer.contains(user_to) && settings.user.equals(user_to))) {
        channelme = ac_to.getName();    
        pop.setchannelme(channelme);
        pop.setchannel(ac_from.getName());
        }
         if ((exten_from.equals(settings.extension)) || (user_from!=null && SipPeer.contains(user_from) && settings.user.equals(user_from))) {
         channelme = ac_from.getName();
         pop.setchannelme(channelme);
         pop.setchannel(ac_to.getName());
         }
        List list1 = new ArrayList();
       List list2 = new ArrayList();
      list1.add(ac_from.getName());
      list1.add(ac_to.getName());
      JFLog.log("inserisco " + pop.getchannel());
      list2.add(pop.getchannel());
      list2.add(pop.getchannelme());
      if (Collections.disjoint(list1, list2)) {
        if (verso) {
        if (pop.blink.checkblink!=true) {
        pop.getlab1().setText(ac_from.getVariable("CALLERID(name)"));
        pop.getlab3().setText(ac_from.getVariable("CALLERID(num)"));
        }
        } else {
        if (pop.blink.checkblink!=true) {
        pop.getlab1().setText(ac_to.getVariable("CALLERID(name)"));  
        pop.getlab3().setText(ac_to.getVariable("CALLERID(num)"));
        }
        }
      }
        // The first bridge starts a new call clock; a later bridge on the same popup stops and
        // disposes the running one.
        pop.blink.stop();
        if (pop.clock!=null) {
    pop.clock.stop();
    pop.clock.dispose();
    } else {
    Clock clock = new Clock(pop);
    clock.start();
    pop.clock = clock;
    }
    List<Object> lpop = (List<Object>) map.get(channel);
    String tipocanale = (String) lpop.get(4);
    String tipo = (String) lpop.get(5);
    String canaleint = (String) lpop.get(3);
    // hangchan reads this flag to decide whether an incoming call's CDR goes to the CRM.
    pop.setanswered(true);
    JFLog.log("popupbridge " +tipocanale + " " + tipo);
       // For outgoing calls not yet given transfer buttons, the park button is found through the
       // BLF button of the dialed number, falling back to the single busy conference button.
       if(tipocanale.equals("out") && !pop.gettransfer()) {
         String interno = pop.getlab3().getText();
         CustomButton buttext = (CustomButton)  tclient.getblfnaos().getblf().getmap().get(interno);
         ConcurrentHashMap mappark = tclient.getblfnaos().getblf().getblfmin().getmappark();
         CustomButton park = (CustomButton) mappark.get(buttext);
         pop.setbuttpark(park);
         if (park==null) {
         park = checkLinebusy(); //quindi il tasto park per trasferire la chiamata
         pop.setbuttpark(park);
         }
         
         // The buttons appear only when that park button is busy (status 1).
         if (park!=null && park.getstatus()==1) {
         CustomButton buttbridge = new CustomButton("collega",Color.gray.darker(),Color.gray.darker(),settings);
         buttbridge.setForeground(Color.orange);
         buttbridge.setFont(new Font("Source Code Pro", Font.BOLD, 11));
         buttbridge.setBorder(setup.bordnull);
         // "collega" works on the popup's remote channel, "riprendi" on the map key channel, and
         // "conferenza" on the remote channel stored at index 3 with the local channel as its own
         // leg.
         ExtActionList actlist = new ExtActionList(park,pop.getchannel(),pop,"collega",tclient.getblfnaos().getblf().getblfmin(),buttext);
         buttbridge.addActionListener(actlist);
         ExtActionList actlist2 = new ExtActionList(park,channel,pop,"riprendi",tclient.getblfnaos().getblf().getblfmin(),buttext);
         CustomButton buttriprendi = new CustomButton("riprendi",Color.gray.darker(),Color.gray.darker(),settings);
         buttriprendi.setForeground(Color.orange);
         buttriprendi.setFont(new Font("Source Code Pro", Font.BOLD, 11));
         buttriprendi.setBorder(setup.bordnull);
         buttriprendi.addActionListener(actlist2);
         ExtActionList actlist3 = new ExtActionList(park,canaleint,pop,"conferenza",tclient.getblfnaos().getblf().getblfmin(),buttext);
         actlist3.setcanaleconfme(channel);
         CustomButton buttconf = new CustomButton("confer.",Color.gray.darker(),Color.gray.darker(),settings);
         buttconf.setForeground(Color.orange);
         buttconf.setFont(new Font("Source Code Pro", Font.BOLD, 11));
         buttconf.setBorder(setup.bordnull);
         buttconf.addActionListener(actlist3);
         // The three buttons are laid out side by side in a three-column grid inside the number
         // label.
         pop.getlab3().setLayout(new GridLayout(0,3));
         pop.getlab3().add(buttbridge);
         pop.getlab3().add(buttriprendi);
         pop.getlab3().add(buttconf);
         
         // The transfer flag keeps a later bridge event from adding the buttons a second time.
         pop.settransfer(true);
         }
         }
        }
   }
   }catch(Exception ex) {JFLog.log(ex.toString());}
    
    }
 
}
