package com.talrolia.threads;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.GetListidfold;
import com.hermes.soap.GetTokenAcc;
import com.hermes.soap.MsgActionRequest;
import com.hermes.soap.Recuperaoggetto;
import com.hermes.soap.SearchRequest;
import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.SoundThread;
import com.talrolia.notifier.blf.BlfMin;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.xml.soap.SOAPBody;

/**
 * Polls the mail server for unread messages, shows the count on a tray-panel button and opens at
 * most five mail popups at a time. The counter i starts at 1 and rises with each popup shown, and
 * the popup actions lower it again.
 */
public class CheckNewMail implements Runnable {
    private String destination;
    private SearchRequest search;
    private Recuperaoggetto mailoggetto;
    private final ImageIcon mailnew;
    private final ImageIcon mailclose;
    private final ImageIcon spam;
    private final BlfMin blfmin;
    private DropTargetButton mail;
    /**
     * Ids that have already had a popup. Nothing removes them, so a message never pops up twice
     * while this object lives.
     */
    private final List<String> mailid;
    private final String pathnotmail;
    private final SoundThread play;
    private int i;
    private String querybox;
    private SettingBLF settings;
    
    public DropTargetButton getmail(){
        return mail;
    }
    
    public void setmail(DropTargetButton mail){
        this.mail = mail;
    }
    
    public CheckNewMail(BlfMin blfmin){
        this.blfmin = blfmin;
        settings = blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings;
        this.play = new SoundThread();
        this.pathnotmail = "Sounds/chat_mail.wav";
        i = 1;
        mailid = new ArrayList<>();
        mail = new DropTargetButton(this,blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings);
        mail.setBorder(null);
        mail.setBackground(settings.theme_color);
        mail.setFont(new Font("Verdana", Font.BOLD,10));
        mail.setForeground(Color.orange);
        mail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionmail();
            }
        });
        // getResource returns null when the image is not on the classpath, and ImageIcon then
        // fails with a NullPointerException.
        this.mailnew = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/mailaperta25.png"));
        this.mailclose = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/mailchiusa25.png"));
        this.spam = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/spam_red_20.png"));
        // The board's parent must be a JPanel, or this cast throws ClassCastException.
        JPanel panmail = (JPanel) blfmin.getbacheca().getParent(); //metto il pulsante mail nel pannello della bacheca
        mail.setIcon(mailclose);
        // The constraint string is read by the parent panel's layout manager; "width 70!" fixes
        // the button at 70 pixels.
        panmail.add(mail,"split,gapleft 0,left,grow,width 70!");
    }
    
        
    public void settingMail() {
        destination = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra + "/service/soap";
        JFLog.log("stampo destination " + destination);
        GetTokenAcc gtoken = new GetTokenAcc();
        String querybox = "";
        String token = gtoken.risultato(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
        if(token != null){
            // The token call returns these SOAP fault codes instead of a token when it fails. In
            // that case search and mailoggetto keep their earlier values, which may still be null.
            if(!token.equals("soap:Server") && !token.equals("soap:Client")){ //controllo se tornano errori dal server
                GetListidfold gfoldid = new GetListidfold(destination, "message"); //recupero le cartelle degli account da inserire nella ricerca
                List<String> myList = gfoldid.getidFold(gtoken.risultato(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra));
                for (String myList1 : myList) {
                    JFLog.log("idmail " + myList1);
                    // Entries look like "id^account". ^ is escaped because split takes a regex. An
                    // entry without ^ throws, and the catch below skips it.
                    String[] idfolder = myList1.split("\\^");
                    JFLog.log("account idmail  " + settings.lista_account);
                    try{
                        if (settings.lista_account.contains(idfolder[1])) 
                            querybox += " inid:" + idfolder[0] + " OR";
                    }catch (ArrayIndexOutOfBoundsException ex){
                    }
                }
                // For folders 2 and 5 the text becomes "(is: unread) ( inid:2 OR inid:5 OR
                // is:local)", so the trailing OR joins with is:local. With no matching folder it
                // becomes "(is: unread) ( is:local)".
                search = new SearchRequest(destination, settings.ipzimbra, "message", "(is: unread) (" + querybox + " is:local)"); //funzione per vedere se esiste nuovi messaggi nella posta elettronica                             
                mailoggetto = new Recuperaoggetto();
            }
        }
    }
    
    @Override
    public void run() {
        while (true) {
            GetTokenAcc gtoken = new GetTokenAcc();
            String token = gtoken.risultato(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            if(token != null){
                if(!token.equals("soap:Server") && !token.equals("soap:Client")){ //controllo se tornano errori dal server
                    JFLog.log("Stampo search " + search + " _ " + settings.zimbraaccount + " _ " + settings.portazimbra);
                    // The search is rebuilt on every poll, so changes to the settings take effect
                    // on the next cycle.
                    settingMail();
                    SOAPBody sb = search.getResp(gtoken.risultato(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra));
                    // Each inner list needs at least four entries: 0 is the id, 1 and 2 are the
                    // sender parts, and 3 is the subject.
                    ArrayList<List<String>> listOlists = mailoggetto.bodycont(sb);
                    JFLog.log("Email nuove " + listOlists.size());
                    if (listOlists.size()>0){
                        
                        mail.setIcon(mailclose);
                        mail.setText("" + Integer.toString(listOlists.size()) +"");
                    }else {
                        mail.setIcon(mailnew);
                        mail.setText("");
                    }
                    String tooltiptext = "<html>";
                    // Walks the results from last to first, so popups and tooltip lines come in
                    // reverse list order.
                    for (int k = listOlists.size() - 1; k >= 0; k--) {
                        List<String> list = listOlists.get(k);
                        String from = list.get(1);
                        String from1 = list.get(2);

                        String idmail = list.get(0);
                        String oggetto = list.get(3);
                        // An id that was skipped because five popups were already open is not
                        // added to mailid, so it can still pop up on a later poll.
                        if (!mailid.contains(idmail) && settings.popupmail) {
                            if (i <= 5) {
                                popupmail(from + " " + from1, oggetto, idmail);
                                if (settings.checkaudiomail) {
                                    play.play(pathnotmail);
                                }
                                i++;
                            }
                        }
                        // Sender and subject come from the server and are escaped before going
                        // into the HTML tooltip.
                        tooltiptext = tooltiptext + "Da: <b>" + escapeHtml(from1) + "</b> Oggetto: <b>" + escapeHtml(oggetto) + "</b><br/>";
                    }
                    tooltiptext = tooltiptext + "</html>";
                    mail.setToolTipText(tooltiptext);
                    listOlists.clear();
                }
            }
            try {
                // Polls every 40 seconds.
                Thread.sleep(40000);
            } catch (InterruptedException ex) {
                Logger.getLogger(CheckNewMail.class.getName()).log(Level.SEVERE, null, ex);
                //qui necessita ripartire il thread come avvio!
                this.search = new SearchRequest(destination, settings.ipzimbra, "message", "(is: unread) (" + querybox + " is:local)");
                run();
            }
        }
    }
    
    /**
     * The ampersand must be replaced first, or the entities added afterwards would be escaped
     * again. For example, "<a&b>" becomes "&lt;a&amp;b&gt;". A null argument becomes the text
     * "null".
     */
    private static String escapeHtml(String text) {
        return String.valueOf(text)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
    
    /**
     * Turns a standard popup into a mail popup. The center button becomes Spam, the config button
     * becomes Trash, button 1 closes the popup, and a new button opens the message. Each action
     * disposes of the popup.
     */
    public void popupmail(String from,String oggetto,String idmail){
  
        // j is the popup slot, and it is recorded against the popup's Y position.
        int j = blfmin.getblf().getTclient().getTrclient().mnaos.checkpopup();
        popupNaos popmail = new popupNaos(j,null,blfmin.getblf().getTclient().getTrclient().mnaos, settings);
        popmail.setIdMail(idmail);
        Thread t = new Thread (new TimeOpen(popmail,0));
        t.start();
        
        blfmin.getblf().getTclient().getTrclient().mnaos.getmappos().put(popmail.getY(), j);
        
        
        popmail.panpopbutt.remove(popmail.getactionbuttogle());
        popmail.panpopbutt.remove(popmail.getpencilbutt());
        popmail.panpopbutt.remove(popmail.getprivatepark());
           
        popmail.panpopbutt.setBackground(Color.white);
        JPanel panrec = popmail.getpanrec();
        panrec.removeAll();
        panrec.setBackground(Color.white);
        popmail.remove(panrec);
        popmail.repaint();
        // getActionListeners()[0] throws if the button has no listener.
        popmail.getactionbuttcenter().removeActionListener( popmail.getactionbuttcenter().getActionListeners()[0] ); // rimuovo il dispose x il timer
        popmail.getlab1().setBackground(Color.white);
        popmail.getlab2().setBackground(Color.white);
        popmail.getlab3().setBackground(Color.white);
        popmail.getlab4().setBackground(Color.white);
        popmail.getlab5().setBackground(Color.white);
        popmail.getlab6().setBackground(Color.white);
        popmail.getlab6().setText("...");
        popmail.getactionbuttconf().setIcon(null);
        popmail.getactionbuttconf().setIcon(setup.pop_trash_mail);
        popmail.getactionbuttconf().setToolTipText("Cestina");
        popmail.getactionbutt1().setIcon(setup.pop_close_mail);
        ((CustomButton)(CustomButton)popmail.getactionbutt1()).setcolor1(Color.white);
        ((CustomButton)(CustomButton)popmail.getactionbutt1()).setcolor2(Color.white);
        ((CustomButton)(CustomButton)popmail.getactionbutt1()).repaint();
        popmail.gethandbutt().setIcon(setup.pop_hand_black);
        ((CustomButton)(CustomButton)popmail.gethandbutt()).setcolor1(Color.white);
        ((CustomButton)(CustomButton)popmail.gethandbutt()).setcolor2(Color.white);
        ((CustomButton)(CustomButton)popmail.gethandbutt()).repaint();
        // All existing listeners are removed first, so a click fires only the mail action added
        // below.
        for ( ActionListener act : popmail.getactionbuttconf().getActionListeners() ) { // il pulsante diventa il cestino per la mail
            popmail.getactionbuttconf().removeActionListener( act );     //imposto la grafica del pulsante x le mail   trash ed ascoltatore eliminare azione doppia
	}
        popmail.getactionbuttconf().setForeground(Color.red);
        ((CustomButton)(CustomButton)popmail.getactionbuttconf()).setcolor1(Color.WHITE);
        ((CustomButton)(CustomButton)popmail.getactionbuttconf()).setcolor2(Color.white);
        ((CustomButton)(CustomButton)popmail.getactionbuttconf()).repaint();
        popmail.getactionbuttcenter().setIcon(null); //modifica del pannello pulsanti x la posta elettronica spam
        popmail.getactionbuttcenter().setIcon(spam);
        popmail.getactionbuttcenter().setToolTipText("Spam");
        ((CustomButton)(CustomButton)popmail.getactionbuttcenter()).setcolor1(Color.white);
        ((CustomButton)(CustomButton)popmail.getactionbuttcenter()).setcolor2(Color.white);
        ((CustomButton)(CustomButton)popmail.getactionbuttcenter()).repaint();
        popmail.getactionbuttcenter().setForeground(Color.white);
        popmail.getactionbuttcenter().setFont(new Font("Source Code Pro", Font.PLAIN,12));
        for ( ActionListener act : popmail.getactionbuttcenter().getActionListeners() ) {
            popmail.getactionbuttcenter().removeActionListener( act );     //imposto ascoltatore x pulsante x le email
	}
        popmail.getactionbuttcenter().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionmailop(idmail,"spam");        
                popmail.dispose();
            }
        });
        popmail.getactionbuttconf().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               actionmailop(idmail,"trash");
               popmail.dispose();
            }
        });
        
        popmail.getactionbutt1().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               actionbuttperf(idmail);
               popmail.dispose();
            }
        });
        
        popmail.getactionbutt1().setToolTipText("Chiudi popup");
        CustomButton actionopen = new CustomButton("", Color.white, Color.white,settings);
        actionopen.setBorder(null);
        actionopen.setIcon(setup.pop_mail_op);
        actionopen.setToolTipText("Apri email");
        actionopen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               actionmail(idmail);
               popmail.dispose();
            }
        });
        
        GridBagConstraints gbcpan = new GridBagConstraints();
        gbcpan.gridx = 0;
        gbcpan.gridy = 0;
        gbcpan.weightx =1;//larghezza
        gbcpan.weighty =1;//altezza
        gbcpan.fill = GridBagConstraints.BOTH;
        popmail.layoutpan.setConstraints(actionopen, gbcpan);
        popmail.panpopbutt.add(actionopen);
        popmail.getlab1().setForeground(Color.black);
        popmail.getlab1().setText(from);
        popmail.getlab2().setText(oggetto);
        popmail.getlab2().setForeground(Color.black);
        popmail.remove(popmail.getlab3());
        popmail.remove(popmail.getlab4());
        popmail.remove(popmail.getlab5());
        popmail.setVisible(true);

        List<Object> lpop = new ArrayList<Object>();
        lpop.add(popmail );
        // The popup is registered under the mail id; actionbuttperf removes that entry when the
        // popup is closed.
        this.blfmin.getblf().getTclient().getTrclient().mnaos.getmap().put(idmail, lpop);
        this.mailid.add(idmail);
        
        // Closes the popup automatically after 10 seconds.
        Thread tclose = new Thread (new TimeDispose(popmail,10000,this));
        tclose.start();
        
        
    }
    
    /**
     * Unregisters the popup for this id and frees one of the five popup places.
     */
    public void actionbuttperf(String idmail){
        blfmin.getblf().getTclient().getTrclient().mnaos.getmap().remove(idmail);
        i--;
        JFLog.log("Stampo idmail " + i);
    }
   
    /**
     * An empty id opens the mailbox, and any other id opens that message. "%26" is an encoded &,
     * so app=mail stays inside redirectURL instead of becoming a separate preauth parameter.
     */
    private void actionmail(String idmail){
        try {
            if (!idmail.equals("")){
                actionbuttperf(idmail);
            }
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,settings.zimbrapassword,settings.ipzimbra,settings.portazimbra);  
            String url = "";
            if(!idmail.equals("")){
                url = settings.checkhttp+"://"+settings.ipzimbra+":"+ settings.portazimbra+"/service/preauth?authtoken="+checkzimbra.getCheck() +"&redirectURL=/?id="+ idmail+ "%26app=mail";
            }else{
                url = settings.checkhttp+"://"+settings.ipzimbra+":"+ settings.portazimbra+"/service/preauth?authtoken="+checkzimbra.getCheck() +"&redirectURL=/?app=mail";
            }
        // Only IOException is caught, and it is only logged; the counter below is lowered either
        // way.
        Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException e) {
            JFLog.log(e.getMessage());
        }
        i--;
    }
    
    public void actionmail(){
        try {
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,settings.zimbrapassword,settings.ipzimbra,settings.portazimbra);
            String url = settings.checkhttp +"://"+ settings.ipzimbra +":"+ settings.portazimbra+"/service/preauth?authtoken="+checkzimbra.getCheck() +"&redirectURL=/?app=mail";
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException ex) {
            Logger.getLogger(CheckNewMail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * tipo is passed through as the message operation, "spam" or "trash". A fresh auth token is
     * fetched for every call.
     */
    private void actionmailop(String idmail,String tipo){    
        String dest = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra+ "/service/soap";
        CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,settings.zimbrapassword,settings.ipzimbra,settings.portazimbra); 
        MsgActionRequest msg = new MsgActionRequest(dest, idmail,tipo);       
        msg.getResp(checkzimbra.getCheck());
        i--;
    }
}
