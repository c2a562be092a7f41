/*
 * Handles chat file transfers, fax uploads and chat-button blinking as a SwingWorker, picking its
 * branch in doInBackground from the runtime type of the object given to the constructor. The
 * constructor casts that object into one typed field, and setters must supply the rest (tipo,
 * messaggio, request, faxdrag) before execute() is called. Chat uploads use Smack's XMPP file
 * transfer, incoming files are saved through a chooser run back on the event thread, and faxes are
 * streamed over a raw socket as a serialized header list followed by the file bytes. The rows and
 * labels it adds to the chat and fax panels are later rewritten or removed by this class.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.BLFNew;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomJTogleButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.BlinkChat;
import com.talrolia.threads.Clock;
import com.talrolia.xmpp.ChatPanel;
import com.talrolia.xmpp.UserXmpp;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;

/**
 * As a SwingWorker, each instance can be executed only once, so a new worker is built for every
 * transfer or blink.
 */
public class SearchWorker  extends SwingWorker<String , Void>{
    private ChatPanel chat;
    private FaxSend fax;
    /**
     * Decides the doInBackground branch; only the constructor derives the typed fields from it.
     */
    private Object obj;
    /**
     * Used by saveFile as the file name pre-filled in the save dialog.
     */
    private String messaggio;
    private String utente;
    private Clock clockpop;
    private BLFNew blfpanel;
    /**
     * For chat targets, "send" selects an upload; any other non-null value selects saving the
     * pending request.
     */
    private String tipo;
    private MouseEvent evt;
    private ActionEvent evtact;
    /**
     * The incoming transfer that saveFile accepts only after the user has picked a location.
     */
    private org.jivesoftware.smackx.filetransfer.FileTransferRequest request;
    private JButton buttonchat;
    private MaNaos manaos;
    /**
     * Non-null while a blink is running; blinkchat("stop") clears it.
     */
    private BlinkChat blkchat;
    /**
     * Row panel whose component at index 1 is the JLabel updated once saveFile finishes.
     */
    private JPanel panelext;
    /**
     * Null means the user is asked to choose a file; otherwise the dropped file is sent as is.
     */
    private File faxdrag=null;
    private String statoexten;
    private String exten;
    private String chanhang;
    private SettingBLF settings;
    
    /**
     * Only the cast matching obj's runtime type is set, and the other typed fields stay null. A
     * method meant for another target, such as sendFax on a chat worker, therefore fails on a null
     * field. settings supplies the file chooser, account, server channel and XMPP user map used by
     * the transfer paths.
     */
    public SearchWorker(Object obj,JPanel panelext,SettingBLF settings){
    this.settings = settings; 
    this.panelext=panelext;
    blkchat=null;
    this.obj=obj;
    if(obj instanceof ChatPanel)this.chat= (ChatPanel)obj;
    if(obj instanceof FaxSend)this.fax= (FaxSend)obj;
    if(obj instanceof Clock)this.clockpop= (Clock)obj;
    if(obj instanceof JButton)this.buttonchat= (JButton)obj;
    }
    
    @Override
    protected String doInBackground() throws Exception {
       	JFLog.log("sono in dobackgroung1");
        // tipo must be set for chat workers, since tipo.equals throws when it is null. saveFile
        // shows dialogs and edits components, so it is handed to the event thread, and this worker
        // blocks until it returns.
        if(obj instanceof ChatPanel){ 
            if(tipo.equals("send"))sendFileXmpp(faxdrag);
            else SwingUtilities.invokeAndWait(this::saveFile);
            }
        if(obj instanceof FaxSend){sendFax(faxdrag);}
        // Any value other than "stop" starts a blink, so the empty string starts one.
        if(obj instanceof JButton)blinkchat("");
         return null;
    }
    
    /**
     * Expects request and messaggio to be set and runs on the event thread. Cancelling the save
     * dialog returns without accepting or rejecting the request.
     */
    public void saveFile(){
       JFLog.log("sono in savefile");
         JFileChooser chooser=settings.getFileChoose();
         // Opens in the Desktop folder under the user's home directory.
         chooser.setCurrentDirectory(new File(System.getProperty("user.home")+"//Desktop"));
         chooser.setSelectedFile(new File(messaggio));
         int actionDialog = chooser.showSaveDialog(chat);
         if(actionDialog == JFileChooser.APPROVE_OPTION){
             File fileName = chooser.getSelectedFile();
              if(fileName==null)return;
              // An existing file is replaced only on an explicit Yes; No, Cancel or closing the
              // dialog returns with the request untouched.
              if(fileName.exists()){
                 actionDialog = JOptionPane.showConfirmDialog (chat,"Replace existing file?");
          if(actionDialog != JOptionPane.YES_OPTION)return;
                  }
             boolean esito=true;
            try{   
                IncomingFileTransfer transfer = request.accept();
                transfer.recieveFile(new File(chooser.getCurrentDirectory()+"//"+chooser.getSelectedFile().getName()));
                JFLog.log("persorsofile "+chooser.getCurrentDirectory()+"//"+chooser.getSelectedFile().getName());
                // Polls once a second until Smack reports the transfer done, logging the progress
                // fraction each time.
                while ( !transfer.isDone()) {
                     try {
                         Thread.sleep(1000L);} 
                    catch (Exception e) {
                        esito=false;
                        JFLog.log("eccezione 1");
                         }
                     JFLog.log(String.valueOf(transfer.getProgress()));
                     // A reported exception marks failure unless the size is known and progress
                     // reached 1.0. For example, a 2048-byte file at progress 1.0 still counts as
                     // saved.
                     if(transfer.getException() != null){
                         esito=false;
                         transfer.getException().printStackTrace();
                         if(transfer.getFileSize()>0l && transfer.getProgress()>=1.0){
                             esito=true;
                         }
                          JFLog.log("eccezione 2");
                     }
                     
                      }
                }
           catch(Exception e){
           esito=false;
            JFLog.log(e);
            JFLog.log("eccezione 3");
           }
            if(esito)
            {  
            // On success, the loading component and text are cleared and a row with an "apri"
            // button is appended to panelext.
            chat.jTextPane2.remove(chat.loading);
            chat.jTextPane2.setText("");
            SimpleAttributeSet keyWord = new SimpleAttributeSet();
            StyleConstants.setForeground(keyWord, Color.RED);
            StyleConstants.setBackground(keyWord, Color.YELLOW);
            StyleConstants.setBold(keyWord, true);
            JPanel panel=new JPanel();
            GridLayout grid=new GridLayout(0,6);
            panel.setLayout(grid);
            final JButton buttonapri = new JButton("apri");
            buttonapri.setForeground(Color.BLUE);
            buttonapri.setFont(new java.awt.Font( chat.jTextPane2.getFont().getName(),1,chat.jTextPane2.getFont().getSize()));
            buttonapri.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
            // Opens the received file with the platform's default application, rebuilding the path
            // from the chooser when the button is clicked.
            buttonapri.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent me) {
          try {
              java.awt.Desktop.getDesktop().open(new File(chooser.getCurrentDirectory()+"/"+chooser.getSelectedFile().getName()));
          } catch (IOException ex) {
              Logger.getLogger(SearchWorker.class.getName()).log(Level.SEVERE, null, ex);
          }
                        
            }});
            panel.add(buttonapri);
            JLabel Label2=new JLabel(""); 
            Label2.setVisible(false);
            panel.add(Label2);
            panel.add(Label2);
            panel.add(Label2);
            panel.add(Label2);
            panel.add(Label2);

            panelext.add(panel);

           // Assumes panelext holds a JLabel at index 1 with at least one mouse listener; removing
           // the first listener stops that label from reacting to clicks again.
           Component[] components = panelext.getComponents();
           JLabel labicon= (JLabel) components[1]; 
           labicon.removeMouseListener(labicon.getMouseListeners()[0]);
            }
            else{ 
            JFLog.log("sono in esito falso");
            Component[] components = panelext.getComponents();
            JLabel labicon= (JLabel) components[1];
            labicon.removeMouseListener(labicon.getMouseListeners()[0]);
            labicon.setText(labicon.getText()+" - trasferimento annullato!");
            }
         }
    }
    
    /**
     * Uploads through the notifier server rather than XMPP: the server is told the sender, the
     * chat title and the file name, then the raw bytes follow on the socket it returns.
     */
    public  void sendFile(File faxdrag) {
        try {
            JFLog.log("sono in sendfile"); 
            String pathfile=null;
            String filename;
            if(faxdrag==null){
         JFileChooser fileDlg = settings.getFileChoose();
         if(fileDlg.showOpenDialog(chat)!=JFileChooser.APPROVE_OPTION)return;
         filename=fileDlg.getSelectedFile().getName();
         pathfile=fileDlg.getSelectedFile().getAbsolutePath();
            }
            else {
                filename=faxdrag.getName();
                pathfile=faxdrag.getPath();
            }
         List<Object> sendFile = new ArrayList<Object>();
         sendFile.add("sendFile");
         sendFile.add(settings.account);
         sendFile.add(chat.getTitle());
         sendFile.add(filename);
         // The reply is read by position: index 0 is the status text and index 1 the open Socket.
         // Any status other than "ok" is shown as the error message.
         sendFile =settings.sendToServer(sendFile);
         String esito=(String)sendFile.get(0);
         Socket socketfile=(Socket)sendFile.get(1);
         if(esito.equals("ok")){
                     chat.jTextPane2.insertComponent(chat.loading);
                    DataOutputStream dos = new DataOutputStream(socketfile.getOutputStream());
                    FileInputStream fis = new FileInputStream(pathfile);
                    // pipe closes dos itself, and the file stream is closed here.
                    pipe(fis,dos);
                    fis.close();
                    dos.flush();
                    socketfile.close();
        // After the upload, the loading component is replaced by a file entry stamped with the
        // current local time as dd-MM-yyyy HH:mm:ss.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        chat.jTextPane2.remove(chat.loading);
        chat.jTextPane2.setText("");
        String dataStr = sdf.format(date);
        chat.insertText(false, settings.account, filename, dataStr, "file", null);}
    else  {
        JOptionPane.showMessageDialog(null,
    esito,"ERRORE", JOptionPane.ERROR_MESSAGE);
    }
       }
    
    catch (IOException ex) {
            Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
 
    }
    /**
     * Copies in 1024-byte chunks until read returns -1; a 0-byte read just loops again. It then
     * closes os but leaves is for the caller to close. For example, a 2500-byte file goes out as
     * writes of 1024, 1024 and 452 bytes.
     */
    public void pipe(final InputStream is, final OutputStream os) throws IOException {
    final byte[] buffer = new byte[1024];
    int n;
    while ((n = is.read(buffer)) > -1) {
        os.write(buffer, 0, n);
    }
    os.close();
}
    /**
     * Sends a file peer-to-peer over XMPP and blocks this worker thread until the transfer ends.
     * It then rewrites the row's waiting label with the result.
     */
    public  void sendFileXmpp(File faxdrag) throws XMPPException {
        
        JFLog.log("sono in sendfile");
          JFLog.log("sono in sendfile1"); 
                 JFLog.log("sono in sendfile2"); 
           String filename;
         String pathfile;
         
         if(faxdrag==null){
        JFileChooser fileDlg=settings.getFileChoose();
         if(fileDlg.showOpenDialog(chat)!=JFileChooser.APPROVE_OPTION)return;
         filename=fileDlg.getSelectedFile().getName();
         pathfile=fileDlg.getSelectedFile().getAbsolutePath();
        }
         else {filename=faxdrag.getName();
               pathfile=faxdrag.getPath();}
         chat.jTextPane2.setText("");
              
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String dataStr = sdf.format(date);
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(chat.getClientXmpp().getXmpp().getconnection());
		
        
        // A null manager is requested again from the same connection.
        if (sdm == null){
            sdm = ServiceDiscoveryManager.getInstanceFor(chat.getClientXmpp().getXmpp().getconnection());
            }
        sdm.addFeature("http://jabber.org/protocol/disco#info");
            
        sdm.addFeature("jabber:iq:privacy");
        sdm.addFeature("http://jabber.org/protocol/disco#items");
        // Registers parsers for the bytestream, disco and stream-initiation IQ payloads with
        // Smack's global ProviderManager. These are needed to decode the peer's negotiation
        // replies, and they are registered again on every send.
        ProviderManager.getInstance().addIQProvider("query",
                "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());	

    ProviderManager.getInstance().addIQProvider("query",
                "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());

        ProviderManager.getInstance().addIQProvider("query",
                "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());

    ProviderManager.getInstance().addIQProvider("si", 
                "http://jabber.org/protocol/si",
                new StreamInitiationProvider());
        // Makes in-band bytestream data travel inside message stanzas.
        InBandBytestreamManager m =
                        InBandBytestreamManager.getByteStreamManager(chat.getClientXmpp().getXmpp().getconnection());
                        m.setStanza(InBandBytestreamManager.StanzaType.MESSAGE);
        // The peer must be in map_user_chat under the chat title, or this throws. Its button
        // panel's name is used as the resource in the full JID title + DomainXmpp + "/" +
        // resource.
        UserXmpp userxmpp=settings.map_user_chat.get(chat.getTitle());
        String resource=userxmpp.getButtonPanel().getName();
        FileTransferManager managersend = new FileTransferManager(chat.getClientXmpp().getXmpp().getconnection());
        // 3600000 ms is one hour. The setter is static, so the timeout applies to every outgoing
        // transfer.
        OutgoingFileTransfer.setResponseTimeout (3600000);
         OutgoingFileTransfer transfer = managersend.createOutgoingFileTransfer(chat.getTitle()+settings.DomainXmpp+"/"+resource);
         // insertText returns the row panel showing this transfer, which is updated below.
         JPanel panel=chat.insertText(false, settings.account, filename, dataStr, "file", transfer);
         
         // Only the exact string "success" counts as completion; any other result is reported as
         // failed.
         String esito=chat.getClientXmpp().getXmpp().fileTransfer(pathfile, transfer);
         // getComponents returns a copy, so removing nested panels inside the loops does not shift
         // the entries being walked.
         Component[] components = panel.getComponents();
         if(esito.equals("success")){
           for(int i=0;i<components.length;i++){
            if(components[i] instanceof JLabel){
              JLabel lab=(JLabel) components[i];
               // replaceAll treats the pattern as a regex whose dots match any character. Because
               // the label ends with the literal text, "report.pdf attesa..." becomes "report.pdf
               // - trasferimento completato!".
               if(lab.getText().endsWith( " attesa...")){
               lab.setText(lab.getText().replaceAll(" attesa...", " - trasferimento completato!"));}}
            if(components[i] instanceof JPanel){
             JPanel paneladd=(JPanel)components[i];
             panel.remove(paneladd);
            }
            }
         }
         else  {
           for(int i=0;i<components.length;i++){
            if(components[i] instanceof JLabel){
              JLabel lab=(JLabel) components[i];
               if(lab.getText().endsWith( " attesa...")){
               lab.setText(lab.getText().replaceAll(" attesa...", " - trasferimento non riuscito!"));}}
            if(components[i] instanceof JPanel){
             JPanel paneladd=(JPanel)components[i];
             panel.remove(paneladd);
            }
            }


         }   
 
    }
    
    /**
     * The socket to ipasterisk on port 4444 is opened before the file dialog. Cancelling the
     * dialog closes the socket and returns.
     */
    public void sendFax(File faxdrag) throws UnsupportedLookAndFeelException {
        try {
            JFLog.log("sono in sendfax "+fax.jTextField1.getText()); 
       Socket socketfile= new Socket(settings.ipasterisk,4444);
        String filename;
            String pathfile;
            if(faxdrag==null){
         JFileChooser fileDlg = settings.getFileChoose();
         if(fileDlg.showOpenDialog(fax)!=JFileChooser.APPROVE_OPTION){socketfile.close();return;}
         filename=fileDlg.getSelectedFile().getName();
         pathfile=fileDlg.getSelectedFile().getAbsolutePath();
        }
         else {filename=faxdrag.getName();
               pathfile=faxdrag.getPath();}
       // Header order, read by the server: command, account, the "email" preference (empty if
       // unset), the fax number typed in jTextField1, the file name and a session key.
       List<Object> sendFile = new ArrayList<Object>();
         sendFile.add("sendFax");
         sendFile.add(settings.account);
         sendFile.add(setup.prefs.prefs.get("email",""));
         sendFile.add(fax.jTextField1.getText());
         sendFile.add(filename);
         // The session key is the extension plus the hex identity hash of this fax window. For
         // example, extension "201" and hash 0x1b6d3586 give "2011b6d3586". The same window always
         // yields the same key, which jButtonActionPerformed reuses to delete files.
         sendFile.add(settings.extension+Integer.toHexString(System.identityHashCode(fax)));
         // The serialized header is written first, and the file bytes follow on the same socket
         // output stream.
         ObjectOutputStream oos=new ObjectOutputStream(socketfile.getOutputStream());
                
         oos.writeObject(sendFile); 
         JPanel rigapanel=new JPanel();
         // A loading icon is shown while streaming; afterwards it is cleared, and a row with an
         // "elimina" button (width 50) and the file name (width 250) is added.
         fax.jLabel5.setIcon(fax.iconloading);
         fax.getpaneltext().add(rigapanel);
         MigLayout layout=new MigLayout("insets 0");
         rigapanel.setLayout(layout);
         
                    
                
                DataOutputStream dos = new DataOutputStream(socketfile.getOutputStream());
                FileInputStream fis = new FileInputStream(pathfile);
               
                pipe(fis,dos);
                fis.close();
                dos.flush();
                socketfile.close();
                fax.jLabel5.setIcon(null);
                JLabel labfile=new JLabel(filename);
                labfile.setFont(fax.jButton1.getFont());
                labfile.setForeground(Color.BLUE);
                JButton remove=new JButton("elimina");
                remove.setBackground(Color.lightGray);
                remove.addActionListener(new java.awt.event.ActionListener() {
             @Override
             public void actionPerformed(java.awt.event.ActionEvent evt) {
             jButtonActionPerformed(evt); 
             }
            });
                remove.setFont(fax.jButton2.getFont());
                remove.setSize(fax.jButton1.getSize());
                rigapanel.add(remove,"width 50");
                rigapanel.add(labfile,"width 250");
                fax.getpaneltext().setSize(fax.jTextPane1.getSize());
                // jButton2 is enabled once at least one file has been uploaded in this window.
                fax.jButton2.setEnabled(true);

         }catch (IOException ex) {
            Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
        /**
         * Removes an uploaded fax file. The clicked button's parent row is scanned for its JLabel,
         * the last one found naming the file; the row is dropped from the fax panel and the server
         * is sent "eliminafile" with the window's session key and that name. A row without a
         * JLabel would throw on getText.
         */
        private void jButtonActionPerformed(ActionEvent evt) {
            Component[] components = ((Component)evt.getSource()).getParent().getComponents();
            JLabel nomefile=null;
              for(int i=0;i<components.length;i++){
            if(components[i] instanceof JLabel){
                
                 nomefile=(JLabel)components[i];
                 JFLog.log(nomefile.getText());
                }}
            fax.getpaneltext().remove((((Component)evt.getSource()).getParent()));
            List<Object> acclist = new ArrayList<Object>();
            acclist.add("eliminafile");
            acclist.add(settings.extension+Integer.toHexString(System.identityHashCode(fax)));
            acclist.add(nomefile.getText());
            
            acclist =settings.sendToServer(acclist);
	}
        /**
         * Removes the clicked CustomButton's parent panel from its own parent and revalidates the
         * grandparent so the layout closes the gap.
         */
        private void privateClose(ActionEvent evt){
        CustomButton close=(CustomButton)evt.getSource();
        JPanel panbuttright=(JPanel)close.getParent();
            JPanel panbutt=(JPanel)panbuttright.getParent();
            panbutt.remove(panbuttright);
            panbutt.revalidate();
        
    }
        
    /**
     * "stop" halts the blink, greys the icon, disposes it and clears blkchat; a repeated "stop"
     * does nothing. Any other value starts a new BlinkChat on buttonchat and stores it.
     */
    public void blinkchat(String stato){
        if(stato.equals("stop")){
             if(blkchat!=null){
                 blkchat.stop();
                 blkchat.setIconGrey();
                 blkchat.dispose();
                 blkchat=null;
             }  
        }
        else{ blkchat=new BlinkChat(buttonchat,"");}
    }
     
     /**
      * Needs blfpanel set. Each queue map value is a list whose element 1 is a JFrame, and every
      * JPanel in that frame's content pane must hold a CustomJTogleButton at index 0. The channels
      * of the selected buttons are collected, so the result is empty if none are selected.
      */
     public List<String> checkcodeselected(){
              List<String> canali=new ArrayList<String>();
                    // Ottiene un iteratore per la mappa
                    Iterator<Map.Entry<String, List<Object>>> it = blfpanel.getTclient().getTrclient().mnaos.getmapqueue().entrySet().iterator();
                    
                    while (it.hasNext()) {
                        Map.Entry pairs = it.next();
                        JFLog.log(pairs.getKey() + " = " + pairs.getValue());
                        List<Object> listacode=(List<Object>)pairs.getValue();
                        JFrame framecoda=(JFrame)listacode.get(1);
                       
                        
                        Component[] comps=framecoda.getContentPane().getComponents();
                         JFLog.log("stampo grandezza frame "+comps.length);
                          
                           for (Component comp : comps) {
                               JFLog.log("stampo comp "+comp.toString());
                                if (comp instanceof JPanel) {
                                    JFLog.log("sono dentro customtogglebutt ");
                                    JPanel pancode = (JPanel) comp;
                                    CustomJTogleButton tbutt=(CustomJTogleButton)pancode.getComponent(0);
                                    if(tbutt.isSelected()){
                                        canali.add(tbutt.getcodachannel());
                                    }
                                }
                           }
                    }
                return canali;
    }  
     
     public void setchat(ChatPanel chat){
         this.chat=chat;
     }
     
     public void setfax(FaxSend fax){
         this.fax=fax;
     }
     
     /**
      * Changes only the doInBackground dispatch; the typed fields cast in the constructor are not
      * updated.
      */
     public void setobj(Object obj){
         this.obj=obj;
     }
     
     public void setmessaggio(String messaggio){
         this.messaggio=messaggio;
     }
     
     public void setutente(String utente){
         this.utente=utente;
     }
    
     public void setclockpop(Clock clokpop){
         this.clockpop=clokpop;
     }

     public void setblfpanel(BLFNew blfpanel){
         this.blfpanel=blfpanel;
     }

     /**
      * Must be set before execute() for chat targets; see the tipo field.
      */
     public void settipo(String tipo){
         this.tipo=tipo;
     }
     public void setevt(MouseEvent evt){
        this.evt=evt;
     }
    
     /**
      * saveFile accepts this request, so it must be set before a save runs.
      */
     public void setrequest(FileTransferRequest request){
     this.request=request;
     }

     public void setbuttonchat(JButton buttonchat){
     this.buttonchat=buttonchat;
     }
     /**
      * Passing null makes the send methods prompt with the file chooser.
      */
     public void setfaxdrag(File faxdrag){
     this.faxdrag=faxdrag;
     }
     
     /**
      * Lets the caller keep the running blink so it can be stopped later through blinkchat("stop")
      * on this same worker.
      */
     public BlinkChat getblkchat(){
      return blkchat;
     }
     public void setchanhang(String chanhang){
     this.chanhang=chanhang;
     }

}
