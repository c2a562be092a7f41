/*
 * Shows one XMPP conversation as a window: a read-only history pane (Panesup) sits above an input
 * pane (jTextPane2), with send, file and history buttons and a two-page emoticon bar. Outgoing
 * text goes through sendMessageXmpp, which turns inserted emoticon labels back into their
 * three-character codes and sends through the Smack Chat or MultiUserChat stored for the window
 * title in settings.map_user_chat. Caret moves send a composing state the same way. insertText
 * renders every entry into Panesup, using InsTextemocons for text and a clickable panel for file
 * transfers. getMessageChatXmpp fetches the last 30 days of history through settings.sendToServer.
 * The window title is the shared key that names the peer or room in every lookup.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.SearchWorker;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;
import com.talrolia.threads.BlinkFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.iharder.dnd.FileDrop;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;

/**
 * Each instance is bound to the ClientXmpp passed to the constructor and registers itself with it.
 * The title must hold the peer or room name before sending or loading history.
 */
public class ChatPanel extends JFrame{


	/**
	 * Loaded once in the constructor. The twelve felice icons are the emoticons, and buttons,
	 * emoticons and mapemoticons share the same instances, so the equality lookups in
	 * getKeyFromValue find them.
	 */
	public ImageIcon arrowup,arrowdown,felice1, felice2,felice3,felice4,felice5,felice6,felice7,felice8,felice9,felice10,felice11,felice12,plus,minus,close;
	/**
	 * Attribute key under which TextClickListener looks for a URLLinkAction on the clicked
	 * character of Panesup.
	 */
	private static final String LINK_ATTRIBUTE = "linkact";
	private ClientXmpp cf; //classe del clientxmppframe padre
	public JLabel loading;
	ImageIcon iconloading;
	public ImageIcon pencildx,pencilsx;
	/**
	 * Null until insertText starts blinking an iconified window; a non-null value keeps a second
	 * BlinkFrame from being created.
	 */
	private BlinkFrame blinkf; // classe bliking dei frame 
	private LastActivity activity; //funzione che restituisce l'ultima connessione
	private JMenuItem incolla;
	private JPopupMenu popup;
	/**
	 * Maps each three-character code to its icon; read by getKeyFromValue when sending and by
	 * InsTextemocons when displaying.
	 */
	private ConcurrentHashMap<String,ImageIcon> mapemoticons; //hash map emoticon
	private List<Object> mergetexticons;//merge testo e icone
	private List<ImageIcon> emoticons; //lista delle icone emoticon
	private List<JButton> buttemot; //bottone delle icone emoticon
	/**
	 * Holds the codes in the same order as emoticons and buttemot, so index i names the icon of
	 * button i. Every code is exactly three characters long, which the offset arithmetic in
	 * sendMessageXmpp and InsTextemocons depends on.
	 */
	private List<String> emoticonstring; //stringa di simboli testuali delle emoticon 
	private JButton plusminus; // bottone per plus o minus
	private URLInString urltostring; //classe per il testo url
	/**
	 * Document of Panesup, assigned on each insertText call or by setStyledDocument. The mouse
	 * listeners read it, so it is null until the first entry is rendered.
	 */
	private StyledDocument doc; //stampa del messaggio utente chat
	private SettingBLF settings; // classe delle impostazioni 
	/**
	 * Selects the room request or the one-to-one request in getMessageChatXmpp; it is set only
	 * through setisChatRoom.
	 */
	private boolean isChatRoom; //valuta se stiamo chattando con chatRoom o utente
	//pannelli catturati dal gui editor
    public JPanel Panelemoticons;
    /**
     * History pane that insertText appends to and the mouse listeners inspect.
     */
    public JTextPane Panesup;
    private JButton jButton4,jButton5,jButton6;
    public JLabel jLabel1; //label etichetta scrivo
    private JPanel jPanel1;//button layout
    public JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Input pane; its text, plus any inserted emoticon labels, becomes the outgoing message.
     */
    public JTextPane jTextPane2; //text chat client utente.
    
    
    /**
     * Order matters here. The emoticon lists must be filled before the button loop reads them by
     * index, and initComponents must run before Panesup, jTextPane2 or Panelemoticons are touched.
     */
    public ChatPanel(ClientXmpp cf) {
   	 this.cf=cf;
   	 settings=cf.getTrayPop().settings;
    	 urltostring=new URLInString();
         buttemot=new ArrayList();
         emoticonstring=new ArrayList<String>();
         mergetexticons=new ArrayList<Object>();
    	 mapemoticons=new ConcurrentHashMap<String,ImageIcon>();
         blinkf=null;
        //CARICO TUTTI LE ICONE 
        arrowup=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Arrows-up-icon_blue.png")); 
        arrowdown=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Arrows-down-icon_blue.png"));
        close=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/dialog-close.png")); 
        pencildx=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Pencil_scrivodx.png"));
        pencilsx=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Pencil_scrivosx.png"));
        plus=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/plus_15.png"));
        minus=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/minus-15.png"));
        felice1 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice1.png"));
        felice2=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice2.png"));
        felice3 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice3.png"));
        felice4 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice4.png"));
        felice5=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice5.png"));
        felice6 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice6.png"));
        felice7 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice7.png"));
        felice8 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice8.png"));
        felice9 =new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice9.png"));
        felice10=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice10.png"));
        felice11=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice11.png"));
        felice12=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/felice12.png"));
        //INSERISCO ICONE IN UN HASHMAP
        emoticons=new ArrayList<ImageIcon>();
        // Each pair of lines adds the icon, its code and the map entry at the same position,
        // keeping the three collections aligned; for example, index 1 holds felice2 and ":-)".
        emoticons.add(felice1); emoticonstring.add(":-D");
        mapemoticons.put(":-D",felice1); 
        emoticons.add(felice2); emoticonstring.add(":-)");
        mapemoticons.put(":-)",felice2);
        emoticons.add(felice3);emoticonstring.add(";-)");
        mapemoticons.put(";-)",felice3);
        emoticons.add(felice4);emoticonstring.add("B-)");
        mapemoticons.put("B-)",felice4);
        emoticons.add(felice5);emoticonstring.add(":-#");
        mapemoticons.put(":-#",felice5); 
        emoticons.add(felice6);emoticonstring.add(":-O");
        mapemoticons.put(":-O",felice6); 
        emoticons.add(felice7);emoticonstring.add(":-(");
        mapemoticons.put(":-(",felice7);
        emoticons.add(felice8);emoticonstring.add(":'(");
        mapemoticons.put(":'(",felice8);
        emoticons.add(felice9);emoticonstring.add(":-@");
        mapemoticons.put(":-@",felice9);
        emoticons.add(felice10);emoticonstring.add(":-P");
        mapemoticons.put(":-P",felice10);
        emoticons.add(felice11);emoticonstring.add(":-*");
        mapemoticons.put(":-*",felice11);
        emoticons.add(felice12);emoticonstring.add(":-\\");
        mapemoticons.put(":-\\",felice12);
        // Hands this window to the parent client before any of its components exist.
        cf.setChatPanel(this);
        initComponents();
        Panesup.addMouseListener(new TextClickListener());
        Panesup.addMouseMotionListener(new TextMotionListener());
        setIconImage(setup.beelog);
        iconloading=new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/ajax-loader3.gif"));
        loading= new JLabel(iconloading);
        popup = new JPopupMenu();
        incolla=new JMenuItem("incolla");
        
        popup.add(incolla);
        jTextPane2.add(popup);
        // Add listener to components that can bring up popup menus.
        	jTextPane2.setComponentPopupMenu(popup);
        	    
         //LISTENER AZIONE SU MENU INCOLLA CHAT
        	    	
        	    	incolla.addActionListener(new java.awt.event.ActionListener() {
        	            	    // Paste replaces the whole input text with the clipboard string
        	            	    // rather than inserting at the caret; with no text on the
        	            	    // clipboard the input becomes empty.
        	            	    public void actionPerformed(ActionEvent evt) {
        	            	    	JButtonActionstartPerformedchatinc(evt);
        	            	    } 
        	            	});
        	    	
        	    	//LISTENER DELLA CHAT A OGNI SPOSTAMENTO DEL CURSORE: INVIO LO STATO "SCRIVE"
        	    	
        	        jTextPane2.addCaretListener(new CaretListener() {
        				
        				@Override
        				public void caretUpdate(CaretEvent e) {
        					// Every caret move sends a composing chat state, including moves from
        					// typing and from the clearing after a send.
        					sendMessageXmpp("scrive");
        				}
        			});
               	    new javax.swing.JButton();
            	    // Replaces the GroupLayout set in initComponents with a seven-column grid, so
            	    // the toggle button plus six emoticons fill exactly one row.
            	    GridLayout layout = new GridLayout(0,7);
            	    Panelemoticons.setLayout(layout);
                	plusminus= new javax.swing.JButton();
                	plusminus.setIcon(plus);
                	
                	// Switches between the two emoticon pages.
                	plusminus.addActionListener(new ActionListener() {
                		
                		@Override
                		public void actionPerformed(ActionEvent evt) {
                		JButtonActionstartPerforadd(evt);
                		}
                	});
                	//creo bottoni per le emoticon
                	for (int i=0;i<12;i++){
                		// Builds one button per emoticon in list order; the loop bound of 12
                		// matches the twelve icons added above, so get(i) stays in range.
                		JButton butt=new javax.swing.JButton();
                		butt.setIcon(emoticons.get(i));
                		buttemot.add(butt);
                		//listener per le 12 emoticon mano a mano inserite
                		butt.addActionListener(new ActionListener() {
                		
                		@Override
                		public void actionPerformed(ActionEvent evt) {
        				JButtonActionstartPerformedemoticons(evt);
        			}
        		});
        	}
         
      // Starts on page one, with plusminus showing the plus icon as set above.
      insButtemot1();
      setLocationRelativeTo(null);
      FlashChat listener = new FlashChat(this,cf);
      addWindowStateListener(listener);
      //per trascinamento file da pc a chat
      dragFile();
      //imposto l'invio della chat 
      if(!settings.chatsend){
      // Runs only when settings.chatsend is false; when it is true, jTextPane2KeyPresse sends on
      // Ctrl+Enter instead.
      KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      KeyStroke ctrlEnterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
      KeyEvent.CTRL_DOWN_MASK);


      // Takes the binding key of plain Enter and attaches it to Ctrl+Enter, so Ctrl+Enter keeps
      // the pane's original Enter behaviour.
      Object enterActionKey = jTextPane2.getInputMap().get(enterStroke);
      jTextPane2.getActionMap().get(enterActionKey);
      jTextPane2.getInputMap().put(ctrlEnterStroke, enterActionKey);


      Action myEnterAction = new AbstractAction()
      {
        public void actionPerformed(ActionEvent ae)
        {
          jButton4ActionPerformed((ActionEvent) null);
        }
      };
      // Binds plain Enter in the input map to myEnterAction, whose body calls the send handler
      // with a null event.
      jTextPane2.getInputMap().put(enterStroke, myEnterAction);
     
      }
     
    }

   
    /**
     * Creates and lays out all components. Both window listener hooks forward to handlers with
     * empty bodies.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        Panesup = new javax.swing.JTextPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPane2 = new javax.swing.JTextPane();
        jPanel1 = new javax.swing.JPanel();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        Panelemoticons= new javax.swing.JPanel();

        setBackground(new java.awt.Color(255, 255, 255));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            
            public void windowIconified(java.awt.event.WindowEvent evt) {
                formWindowIconified(evt);
            }
        });

        jLabel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/Pencil_scrivodx.png"))); // NOI18N
        jLabel1.setText("...");

        // The history pane is display-only; text enters it only through insertText.
        Panesup.setEditable(false);
        jScrollPane1.setViewportView(Panesup);

        jScrollPane2.setPreferredSize(new java.awt.Dimension(75, 87));

        // Key presses reach jTextPane2KeyPresse, which acts only when settings.chatsend is true.
        jTextPane2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextPane2KeyPresse(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTextPane2KeyReleased(evt);
            }
        });
        jScrollPane2.setViewportView(jTextPane2);

        jButton4.setFont(new java.awt.Font("Source Code Pro", 0, 11)); // NOI18N
        jButton4.setForeground(new java.awt.Color(39, 42, 64));
        jButton4.setText("INVIA");
        // INVIA sends the input pane's content as a chat message.
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
                	}
            });

        jButton5.setFont(new java.awt.Font("Source Code Pro", 0, 11)); // NOI18N
        jButton5.setForeground(new java.awt.Color(39, 42, 63));
        jButton5.setText("FILE");
        // FILE starts a SearchWorker in "send" mode with no dropped file attached.
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setFont(new java.awt.Font("Source Code Pro", 0, 11)); // NOI18N
        jButton6.setForeground(new java.awt.Color(39, 42, 63));
        jButton6.setText("CRONO");
        // CRONO clears the history pane and reloads the last 30 days.
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        // Stacks the three buttons in one column of equal width; the stretchable gap pushes CRONO
        // to the bottom.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jButton5, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton4, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jButton4)
                .addGap(0, 0, 0)
                .addComponent(jButton5)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButton6))
        );
        
        javax.swing.GroupLayout PanelemoticonsLayout = new javax.swing.GroupLayout(Panelemoticons);
        Panelemoticons.setLayout(PanelemoticonsLayout);
        PanelemoticonsLayout.setHorizontalGroup(
            PanelemoticonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        PanelemoticonsLayout.setVerticalGroup(
            PanelemoticonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 19, Short.MAX_VALUE)
        );

        // Content layout: history on top, then a row with the typing label and the emoticon bar,
        // then the button column to the left of the input pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, 0)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                            .addComponent(Panelemoticons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(Panelemoticons, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
       
        // pack sizes the frame from the preferred sizes before it is centred.
        pack();
        setLocationRelativeTo(null);
        
        
    }

    
    /**
     * Shows page one: the toggle followed by emoticons 0 to 5. removeAll runs first, so repeated
     * calls don't append duplicates.
     */
    public void insButtemot1(){
    	
		Panelemoticons.removeAll();
		Panelemoticons.add(plusminus);
        for(int g=0;g<6;g++){
          Panelemoticons.add(buttemot.get(g));  
        }
        
       Panelemoticons.repaint();
    }
    
    /**
     * Shows page two: the same toggle followed by emoticons 6 to 11.
     */
    public void insButtemot2(){
 
    	Panelemoticons.removeAll();
    	Panelemoticons.add(plusminus);
        for(int g=6;g<12;g++){
        	Panelemoticons.add(buttemot.get(g));  
          }
         
    	Panelemoticons.repaint();
    	
    }
    
    /**
     * Decides the page by comparing the toString text of the shown icon with that of plus. Plus
     * means page one is showing, so it switches to page two and shows minus; otherwise it goes
     * back.
     */
    private void JButtonActionstartPerforadd(ActionEvent evt){
    	if ((plusminus.getIcon().toString()).equals(plus.toString())){
    		insButtemot2();
    		plusminus.setIcon(minus);
    		
    	}else {
    		insButtemot1();
    		plusminus.setIcon(plus);
    	} 
    }
    
    
    private void JButtonActionstartPerformedchatinc(ActionEvent evt){
    	jTextPane2.setText(getClipboardContents());
    }
    /**
     * Returns the clipboard's string content. It returns an empty string when there is no content,
     * no string flavor, or when reading fails, in which case the error is logged.
     */
    public String getClipboardContents() {
    	   String result = "";
    	   java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    	   //odd: the Object param of getContents is not currently used
    	   java.awt.datatransfer.Transferable contents = clipboard.getContents(null);
    	   boolean hasTransferableText = (contents != null) 
    	       && contents.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.stringFlavor);
    	   if ( hasTransferableText )
    	   {
    	     try
    	     {
    	       result = (String)contents.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor);
    	     }
    	     catch (UnsupportedFlavorException | IOException ex){
    	       JFLog.log(ex);
    	       ex.printStackTrace();
    	     }
    	   }
    	   return result;
    	 }
    
    /**
     * Registers Panesup as a drop target. Each dropped file gets its own SearchWorker in "send"
     * mode, so dropping three files starts three workers.
     */
    private void dragFile(){
    	new FileDrop( Panesup, new FileDrop.Listener()
        {   public void filesDropped( java.io.File[] files )
            {   
            JFLog.log(files[0].getPath()); 	
        	
            for( int i = 0; i < files.length; i++ )
                {   
                    JFLog.log(files[0].getPath());
                 SearchWorker worker = new SearchWorker(getChatPanel(),null,settings);
                 worker.settipo("send");
                 worker.setfaxdrag(files[i]);
                 worker.execute();
                }   // end for: through each dropped file
            }   // end filesDropped
        }); // end FileDrop.Listener 
    	
    }	
    	
     /**
      * Inserts a label carrying the clicked button's icon at the caret of the input pane. Because
      * it is the same icon instance, sendMessageXmpp can map it back to its code.
      */
     public void JButtonActionstartPerformedemoticons(ActionEvent evt){
    	 JButton butt=(JButton) evt.getSource();
    	 ImageIcon emoticon=(ImageIcon)butt.getIcon();
    	JLabel lab=new JLabel();
    
    	lab.setIcon(emoticon);
    	jTextPane2.insertComponent(lab);
    }
     
    /**
     * Returns the frame for use inside the anonymous drop listener, where "this" names the
     * listener.
     */
    private ChatPanel getChatPanel(){
    	return this;
    }
    
     /**
      * The event is ignored, so the key bindings pass null.
      */
     private void jButton4ActionPerformed(ActionEvent evt) {                                         
    	 sendMessageXmpp("chat");
    }                                        

     private void formWindowClosing(WindowEvent evt) {                                   
    }                                  

     /**
      * Clears the history, builds and logs a SQL text for the 30 days between the account and the
      * title, then reloads the entries through getMessageChatXmpp.
      */
     private void jButton6ActionPerformed(ActionEvent evt) {          
         
    	 Panesup.setText("");
         Calendar cal = Calendar.getInstance();
         JFLog.log("Today : " + cal.getTime());

         SimpleDateFormat sdf = new SimpleDateFormat(
                 "yyyy-MM-dd HH:mm:ss");

         String dataStr = sdf.format(cal.getTime());
         // Formats the current time first, then moves the calendar back 30 days to format the
         // lower bound dataStr2.
         cal.add(Calendar.DATE, -30);
         String dataStr2 =sdf.format(cal.getTime());
         
      // CARICO LA TABELLA DELLA CHAT XMPP RELATIVA AL DBASE
         
       String query="SELECT * FROM asteriskcdrdb.chat WHERE (usermitt='"+settings.account+"' AND userdest='"+getTitle()+"' AND data"+" <= '"+dataStr+"' AND data >"+" '"+dataStr2+"') "+ "OR ("+"usermitt='"+getTitle()+"' AND "+"userdest='"+settings.account+ "' AND data <= '"+dataStr+"' AND data >"+" '"+dataStr2+"')";
       JFLog.log("Stampo query "+query);
      getMessageChatXmpp();
      
    }                                        

     /**
      * Passes no panel to the worker; the file is picked inside SearchWorker.
      */
     private void jButton5ActionPerformed(ActionEvent evt) {                                         
    	SearchWorker worker = new SearchWorker(this,null,settings);
    	worker.settipo("send");
        worker.execute();
     	
      }                                        

     private void jTextPane2KeyReleased(java.awt.event.KeyEvent evt) {      

     }                   

    private void formWindowIconified(WindowEvent evt) {   
      }  
            
     /**
      * Active only when settings.chatsend is true: Ctrl+Enter sends, while plain Enter keeps its
      * default binding.
      */
     private void jTextPane2KeyPresse(java.awt.event.KeyEvent evt) {                                                                               
     if (settings.chatsend)
        {
            if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                jButton4ActionPerformed(null);
            }
        }
    }                     
     
   /**
    * Saves a received file through a SearchWorker started with execute. The panel is the history
    * entry handed to the worker.
    */
   public void saveFile(String messaggio,String utente,JPanel panel){
	   SearchWorker worker = new SearchWorker(this,panel,settings);
	   worker.setmessaggio(messaggio);
	   worker.setutente(utente);
	   worker.settipo("save");
	   worker.execute();
   }
   
 
   
   /**
    * Sets up the worker like saveFile, adding the Smack transfer request, but calls the worker's
    * saveFile directly instead of execute. It therefore runs on the caller's thread, which is the
    * mouse handler in insertText.
    */
   public void saveFileXmpp(String messaggio,String utente,JPanel panel,FileTransferRequest request){
	   SearchWorker worker = new SearchWorker(this,panel,settings);
	   worker.setmessaggio(messaggio);
	   worker.setutente(utente);
	   worker.settipo("save");
	   worker.setrequest(request);
	   worker.saveFile();
 }
   
   
   /**
    * Writes path to the client's socket as a single serialized String. Closing oos2 also closes
    * the socket's output stream, and in java.net closing that stream closes the socket.
    */
   public void sendFile(String path){
	   
	   ObjectOutputStream oos2 = null;
		try {
			oos2 = new ObjectOutputStream(cf.getSocket().getOutputStream());
			oos2.writeObject(path);
		    oos2.flush();
		    oos2.close();
		} catch (IOException ex) {
			Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
		}finally{

			try {
				if (oos2 != null) {
					oos2.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	   
   }
    
  
   /**
    * Has two modes: "chat" sends the input text and "scrive" sends a composing state. Both look up
    * the peer's UserXmpp by window title; its getChat holds either a Smack Chat or a
    * MultiUserChat.
    */
   private void sendMessageXmpp(String tipo){
		  UserXmpp userxmpp=settings.map_user_chat.get(this.getTitle());
		   if (tipo.equals("chat")){
		
		   JFLog.log("chat prova xmpp 11");
		    try {
		    // Takes the local send time in the dd-MM-yyyy HH:mm:ss form used by the history
		    // entries.
		    long time = System.currentTimeMillis(); 
		    java.sql.Date date=new java.sql.Date(time);
		    //data per la chat simil timestamp
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss");
     		String dataStr = sdf.format(date);
		    Component[] comps=jTextPane2.getComponents();
		    
		    JFLog.log("stampo grandezza "+comps.length);
		    // Starts from getText and inserts each emoticon's code at the offset of its component
		    // element.
		    StringBuilder build = new StringBuilder(jTextPane2.getText());
		    JFLog.log("stampo jtextpan2 "+jTextPane2.getText());
		    String ELEM = "$ename";
			String ICON = "icon";
			String COMP = "component";
			
			// y counts the characters already inserted. Each code adds three, so later offsets
			// shift by 3 for every earlier emoticon; for example, components read as 6 and 10 get
			// their codes at 6 and 13.
			int y=0;
			StyledDocument doc2 = jTextPane2.getStyledDocument();
			ElementIterator iterator = new ElementIterator(doc2);
			Element element;
			// rimetto nel testo il simbolo di ogni emoticon inserita come componente
			while ((element = iterator.next()) != null) {
				AttributeSet as = element.getAttributes();
				JFLog.log(element.getName());
				if (element.getName().equals(COMP)) {
					// Parses the offset from the number after the comma in the element's string
					// form.
					String puntoinsert[]=element.toString().split(",");
					int posemoticon=Integer.parseInt(puntoinsert[1].trim());
					JLabel lab = (JLabel) StyleConstants.getComponent(as);
					// Maps the label's icon back to its code. This works because the label holds
					// the very ImageIcon stored in mapemoticons.
					String emocon=getKeyFromValue((ImageIcon) lab.getIcon());
					JFLog.log("stampo emocon "+emocon);
					build.insert(posemoticon+y,emocon);
					y=y+3;
					
				}
			}
		    Message message = new Message();
		    // Marks the message with the active chat state, replacing any composing state sent
		    // earlier.
		    ChatState state = ChatState.active;
		    message.addExtension(new ChatStateExtension(state));
		  
		    message.addBody("", build.toString());
		  
		    // One-to-one messages are echoed into the own history through insertText; room
		    // messages are sent as plain text and are not echoed here.
		    if(userxmpp.getChat() instanceof Chat){
		    ((Chat) userxmpp.getChat()).sendMessage(message);
		    insertText(false,settings.account,build.toString(),dataStr,"chat",null);
		    }else{ 
		    	((MultiUserChat) userxmpp.getChat()).sendMessage(build.toString());
		    		}
		    
		    // The input is cleared only after a successful send; on XMPPException the typed text
		    // stays.
		    mergetexticons.clear();
		    jTextPane2.setText("");
			} catch (XMPPException ex) {
				Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
		      

		   }
			   if (tipo.equals("scrive")){
		    	  try {
		    		  // A title equal to this literal sends no composing state.
		    		  if(getTitle().equals("beevoip")){
		    		  
		    	  }else{
		    		  JFLog.log("sto in scrivo ");
		    		
		    		  JButton buttpanel=userxmpp.getButtonPanel();//prendiil bottone pannello dell'utente
		    		   
		    		  // Composing states go out only for users that have a button panel.
		    		  if (buttpanel != null){
		    			  
		    			  JFLog.log("sto in scrivo 2 ");
		  	    	      Message message = new Message();
		  	    	      ChatState state = ChatState.composing;
		  	    	      message.addExtension(new ChatStateExtension(state));
		  	    	      
		  	    	    try{ 
		  	    	      Object chats=userxmpp.getChat();
		  	    	      if(chats instanceof Chat){
		  	    	    	JFLog.log("sto in scrivo 3 ");
		  	    	    	  ((Chat) userxmpp.getChat()).sendMessage(message);
		  	    		    }else{ 
		  	    		    	JFLog.log("sto in scrivo 4 ");
		  	    		    	((MultiUserChat) userxmpp.getChat()).sendMessage(message);
		  	    		    		}
		  	    	    }catch (IllegalStateException ed){
		  	    	    	// If the stored Chat throws IllegalStateException, a new Chat to
		  	    	    	// title+DomainXmpp is created with the client's message listener. It
		  	    	    	// is stored back in userxmpp and the state is sent again.
		  	    	    	Chat chat = cf.getXmpp().getchatManager().createChat(getTitle()+settings.DomainXmpp, cf.getXmpp().getmessageListener());
							userxmpp.setChat(chat);
		  	    	    	chat.sendMessage(message); 
		  	    	    }  
		  	    	  }
		    	  }
		    	  }catch (XMPPException ex) {
		    		  JFLog.log("sono in questa");
		    		  Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
		    	  } catch (NullPointerException ex2) {
		    		  // A missing user entry or chat shows up here as a NullPointerException and
		    		  // is only logged.
		    		  Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex2);
		  		}
		    	
		      } 
			
		      
		  }
   
 

   /**
    * Scans mapemoticons linearly for the code whose icon equals value, returning null if none
    * matches. Each icon appears once, so at most one code matches.
    */
   public String getKeyFromValue(ImageIcon value) {
	  for (String o: mapemoticons.keySet()){
		  if(mapemoticons.get(o).equals(value)){
		  return (String) o;
		       }
	     	}
		    return null;
		  }
   
   
   
   /**
    * Asks the server for stored messages newer than 30 days ago and renders each one with
    * insertText. The request list is "getChatMessage", then, for a room, "stanza", the room
    * address and the cutoff; otherwise "utenti", the two user addresses in both orders, and the
    * cutoff.
    */
   private void getMessageChatXmpp(){
	   String domainxmpp=settings.DomainXmpp;
	   List<Object> sendChat=new ArrayList<Object>();
	    JFLog.log("stampo chat room "+isChatRoom); 
	  sendChat.add("getChatMessage");
     if(isChatRoom){
    	 	sendChat.addAll(Arrays.asList("stanza", this.getTitle()+"@"+"conference."+domainxmpp.split("@")[1], convertDatamills()));
     }else{
	    	    	 	sendChat.addAll(Arrays.asList("utenti", settings.account+domainxmpp, this.getTitle()+domainxmpp, getTitle()+domainxmpp, settings.account+domainxmpp, convertDatamills()));
    	    	}
	   // Reply layout: index 0 is the status text, 1 the list of records, 2 a socket. Any status
	   // other than "ok" is shown in an error dialog.
	   sendChat =settings.sendToServer(sendChat);
	   	String esito=(String)sendChat.get(0);
		  if(esito.equals("ok")){
			  Socket socketchat=(Socket)sendChat.get(2);
			  ArrayList<List<String>> listmsgs=(ArrayList<List<String>>)sendChat.get(1);
			  JFLog.log("sono dentro getmessage "+listmsgs.size());
				  for(int h=0;h<listmsgs.size();h++){
					  // Record fields: 0 sender address, 1 recipient, 2 time in epoch milliseconds
					  // as text, 3 body.
					  List<String> recordmsg=listmsgs.get(h);
					  String user="";
					  if(recordmsg.get(1).equals(this.getTitle()+domainxmpp)){
						user=recordmsg.get(0);   
					  }else{
						user=recordmsg.get(0);  
					  }
				      if (isChatRoom){
				    	  // Only the part of the sender before '@' is shown; the room flag
				    	  // switches insertText's colouring.
				    	  insertText(true,user.split("@")[0],recordmsg.get(3),convertData(recordmsg.get(2)),"chat",null);
				      }else{
					  insertText(false,user.split("@")[0],recordmsg.get(3),convertData(recordmsg.get(2)),"chat",null);
				      }
				  	}
			  
			}else{
				JOptionPane.showMessageDialog(null, esito, "ERRORE",JOptionPane.ERROR_MESSAGE);
			}
   }
   
   
   
   
   /**
    * Parses epoch milliseconds from text and formats them as dd-MM-yyyy HH:mm:ss in the default
    * time zone. Non-numeric input throws NumberFormatException.
    */
   public String convertData(String datamills){
	 long foo = Long.parseLong(datamills);
	 JFLog.log(datamills+"\n"+foo);
	 java.util.Date date2 = new java.util.Date(foo);
	 
	    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	    JFLog.log(formatter.format(date2));
		return formatter.format(date2);
   }
  
   
   /**
    * Returns the current time minus 30 days, in epoch milliseconds; this is the lower bound sent
    * with history requests.
    */
   public long convertDatamills(){
   long datemills=0;
   Calendar cal = Calendar.getInstance();
   JFLog.log("stampo cal "+cal.getTimeInMillis());
   cal.add(Calendar.DATE, -30);
   JFLog.log("stampo cal 2"+cal.getTimeInMillis());
   datemills=cal.getTimeInMillis();
   return datemills;
   }
   
   
   
   
   /**
    * 
    * 
    * Metodo per l'inserimento del testo all'interno del text pane della finestra
    * Del CLIENT
    * 
    */ 	
    	public JPanel insertText(boolean chatroom,String utente, String messaggio,String data,String tipo,Object transreq){
           
    		// Colouring rules. In a room, own messages are black on brightened setup.greenbee and
    		// others are only bold. In a direct chat, messages from the peer (utente equals the
    		// title) are white on the twice-brightened theme colour, and all others are black on
    		// brightened setup.greenbee.
    		JLabel l=new JLabel(messaggio);
          	JPanel panel=new JPanel();
          	FileTransferRequest request=null;
          	OutgoingFileTransfer transfer=null;
          	// Sorts transreq by type into an incoming FileTransferRequest or an
          	// OutgoingFileTransfer; anything else leaves both null. The final copies below let the
          	// listeners use them.
          	if (transreq instanceof FileTransferRequest){
          		request=(FileTransferRequest) transreq;
          	}
          	if (transreq instanceof OutgoingFileTransfer){
          		transfer=(OutgoingFileTransfer) transreq;
          	}
          	final FileTransferRequest request2=request;
          	final OutgoingFileTransfer transfer2=transfer;
    		// Refreshes doc so the mouse listeners read Panesup's current document.
    		doc = Panesup.getStyledDocument();
    		final SimpleAttributeSet keyWord =new SimpleAttributeSet();
    	      JFLog.log(utente+" "+this.getTitle());
    	      if(chatroom){
    	    	  if (utente.equals(settings.account)){
    	    	      StyleConstants.setForeground(keyWord, Color.BLACK);
    	    	      StyleConstants.setBackground(keyWord,setup.greenbee.brighter());
    	    	      StyleConstants.setBold(keyWord, true);
    	    	  }else{
    	    		  StyleConstants.setBold(keyWord, true);
    	    	  }
    	    	  
    	      }else{
    	      if(utente.equals(this.getTitle())){
    	      StyleConstants.setForeground(keyWord, Color.white);
    	      StyleConstants.setBackground(keyWord,settings.theme_color.brighter().brighter());
    	      StyleConstants.setBold(keyWord, true);
    	      }else{
    	    	  
    	      StyleConstants.setForeground(keyWord, Color.BLACK);
    	      StyleConstants.setBackground(keyWord,setup.greenbee.brighter());
    	      StyleConstants.setBold(keyWord, true);
    	      }
    	      }
    	      
    	      
    	      try {
    	    	   JFLog.log("tipo chat "+ tipo);
    	    	  // A chat entry is a styled header line "user date" followed by the body rendered
    	    	  // by InsTextemocons; other types build a file panel instead. For chat entries
    	    	  // the returned panel stays empty.
    	    	  if(tipo.equals("chat")){
    	    		  JFLog.log("sono qui nella chat");
    	          doc.insertString(doc.getLength(),  utente+" "+data + "\n", keyWord);
    	         JFLog.log("invio a textemocons");
    	          
    	          InsTextemocons(messaggio,doc);
    	    	  }else{
    	      //use JLabel for double-click action
    	    	  JFLog.log("sono in chatpanle file");
    	    	  // File entry: a one-column panel holding a header label, the file label and, for
    	    	  // own sends, a six-column row with the cancel button.
    	    	  GridLayout grid=new GridLayout(0,1);
    	    	  panel.setLayout(grid);
    	    	  JPanel panel2=new JPanel();
    	    	  GridLayout grid2=new GridLayout(0,6);
    	    	  panel2.setLayout(grid2);
    	    	  final JPanel panel3=panel2;
    	    	  l.setForeground(Color.BLUE);
    	    	  l.setFont(Panesup.getFont());
                  l.setCursor(new Cursor(Cursor.HAND_CURSOR)); 
                  // Own sends get the up arrow, a waiting suffix and a cancel button. The button
                  // cancels the outgoing transfer, removes the button row and updates the label.
                  if(utente.equals(settings.account)){
                	  l.setIcon(arrowup);
                   l.setText(messaggio+" attesa...");
                   JButton buttcanc=new JButton("annulla");
                   buttcanc.addMouseListener(new MouseAdapter(){
                		   
                 	  @Override
  					public void mouseClicked(MouseEvent me) {
                   		    transfer2.cancel();
                 	    	panel.remove(panel3);
               			    l.setText(messaggio+" - trasferimento annullato!");
            				}
            			});        
            panel3.add(buttcanc);
                  }else{
                	  l.setIcon(arrowdown);
                  }
                  // Clicking the file label saves through saveFileXmpp with the incoming request;
                  // for own sends request2 is null.
                  l.addMouseListener(new MouseAdapter(){
                		   
                	  @Override
    					public void mouseClicked(MouseEvent me) {
                    	     JFLog.log("in arrow down");
                    	    		saveFileXmpp(messaggio,utente,panel,request2);
              			  }
    					});
                JLabel l2=new JLabel(utente+" "+data + "\n");
                l2.setFont(Panesup.getFont());
    			l2.setFont(new Font(Panesup.getFont().getName(), Font.BOLD,Panesup.getFont().getSize()));
                l2.setForeground(Color.red);
                l2.setBackground(Color.yellow);
                l2.setFont(Panesup.getFont());
                l2.setCursor(new Cursor(Cursor.HAND_CURSOR)); 
            
            panel.add(l2);
            panel.add(l);
            //PER IL TRANSF
            if(utente.equals(settings.account)){
              panel.add(panel2);
            }
              // Inserts the panel as a component at the end of the document, followed by two
              // newlines to separate entries.
              Panesup.setCaretPosition(doc.getLength());
              Panesup.insertComponent(panel);
              doc.insertString(doc.getLength(), "\n\n", null);
              Panesup.setCaretPosition(doc.getLength());
    	          // CONTROLLARE SE LO STATO DI ICONIFICA
              if(this.getState()==Frame.NORMAL){
    	      JFLog.log("iconificata ");
              }
              // A hidden window is made visible in the iconified state. This notification step
              // runs only for file entries.
              if (!this.isVisible()){
            	  JFLog.log("sono in chat panel state");  
                    this.setVisible(true);
                  this.setState(Frame.ICONIFIED);                  
              }
    	        
              // avvio il lampeggio della finestra iconificata se non è già attivo
              if(this.isVisible() && this.getState() == Frame.ICONIFIED && this.getBlinkFrame() == null){
            	  // Blinking starts at most once per window: getBlinkFrame must be null, and the
            	  // new BlinkFrame is stored.
            	  BlinkFrame blinkf = new BlinkFrame(this);
                  this.setBlinkFrame(blinkf);
                  }
    	  }
    	      } catch (Exception e) {
    	          // Any failure, including a BadLocationException from the document, is logged,
    	          // and the partly built panel is still returned.
    	          JFLog.log(e);
    	         }
		return panel; 
    	
    } 	
  
    	  /**
    	   * Splits the message into lines, removes every emoticon code from each line and records
    	   * where its icon belongs in the stripped text. The result, one [text, positions] pair
    	   * per line, is handed to urltostring for insertion into doc.
    	   */
    	  public void InsTextemocons(String messaggio,StyledDocument doc) throws BadLocationException{
    		  
    		JFLog.log("stampo messaggio textpane "+messaggio);
    		List<Object> linesOG=new ArrayList<Object>();
    		String[] lines=messaggio.split("\\n");
    	    JFLog.log("trovate linee "+lines.length);
    	           for(int gl=0;gl<lines.length;gl++){
    	        	   List<Object> mixemo=new ArrayList<Object>();
    	        	   for(int h=0;h<emoticonstring.size();h++){
    	        	       int i=-1; //indice di riferimento per la posizione di stringa
    	        	      	// Finds every occurrence of the code, restarting the search one
    	        	      	// character past the previous hit.
    	        	      	while ((i=lines[gl].indexOf(emoticonstring.get(h),i+1))!=-1){
    	        	      	List<Object> pezzi=new ArrayList<Object>();
    	        	      	pezzi.add(i);
    	        	      	pezzi.add((ImageIcon)mapemoticons.get(emoticonstring.get(h)));
    	        	      	mixemo.add(pezzi);
    	        	     		}
    	        	   }
    	        	   // ordino le emoticon per posizione nella riga
    	        	   mixemo.sort((a, b) -> Integer.compare((Integer) ((List<Object>) a).get(0), (Integer) ((List<Object>) b).get(0)));
    	        	   StringBuffer text=new StringBuffer(lines[gl].toString());
    	   			   JFLog.log("sono 2");
    	   			   List<Object> position=new ArrayList<Object>();
    	   			   int K=3;
    	        	   for(int g=0;g<mixemo.size();g++){
    	               List<Object> pezzimix=(List<Object>) mixemo.get(g);
    	   			   // Subtracts three for each code already removed to the left. For example,
    	   			   // "ciao :-) e :-(" has codes at 5 and 11; after the first is removed, the
    	   			   // second sits at 11-3=8, and the stripped text "ciao  e " gets icons at 5
    	   			   // and 8.
    	   			   int pos=((Integer)pezzimix.get(0))-K*g;//a seconda del tipo di stringa
    	   			   List<Object> posic=new ArrayList<Object>();
    	   			   posic.add(pos);
    	   			   posic.add((ImageIcon)pezzimix.get(1));
    	   			   position.add(posic);
    	   			   text.replace(pos,pos+3,"");
    	        	   }
    
        	   // Each line becomes [stripped text, list of [offset, icon]].
        	   List<Object> textmix= new ArrayList<Object>();  
        	   //messao il testo cambiato
        	   textmix.add(text.toString());
        	   
        	   //POSITION LIST
        	   textmix.add(position);
        	   JFLog.log("stampo lunghezza testo senza icone 1 "+text.toString().length());
        	   linesOG.add(textmix);
        	   
        	   }
    		
    		 try {
    	          
   		      // urltostring receives the target document, the pane and the lines, and
   		      // detectUrlline then performs the insertion.
   		      urltostring.setdoc(doc);
   		      urltostring.settextPane(Panesup);
   		      urltostring.setlinestext(linesOG);
   		      urltostring.detectUrlline();
  				  JFLog.log("sto per inserire a capo ");
   		      // Two newlines close the message block; they are appended even when a
   		      // BadLocationException is thrown.
   		      doc.insertString(doc.getLength(), "\n\n", null);
   		    } catch (BadLocationException ex) {
   		        doc.insertString(doc.getLength(), "\n\n", null);
   		    	Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ex);
   		    }  
      
           }
    	 
    	 //text hover and click event
    	  private class TextClickListener extends MouseAdapter{

    	    
    		/**
    		 * A left click without Ctrl runs the URLLinkAction stored under LINK_ATTRIBUTE on the
    		 * clicked character, if one is there. A right click or Ctrl-click over a selection
    		 * installs a new popup whose "copia" item copies the selected text to the system
    		 * clipboard, and each such click replaces the previous popup. Every exception is
    		 * printed, including those from a null doc before the first entry.
    		 */
    		@Override
			public void mouseClicked(MouseEvent e) {
    	    	
    	    	try {
					

				if (!SwingUtilities.isRightMouseButton(e) && !e.isControlDown()  ) {
    			//code for left click
    	    	JFLog.log("sono qui 1");
    	    	// Maps the mouse point to a document offset and takes the character element at
    	    	// that offset.
    	    	Element elem = doc.getCharacterElement(Panesup.viewToModel(e.getPoint()));
    			AttributeSet as = elem.getAttributes();
    				URLLinkAction fla = (URLLinkAction) as
    						.getAttribute(LINK_ATTRIBUTE);
    				if (fla != null) {
    					fla.execute();
    				} 
    				}else{
    					//gestisco il mouse right click sulla chat per fare l'opzione copia
    					 JFLog.log("sono nel mouseclicked 2");
    					JTextComponent myComponent = (JTextComponent) e.getComponent();
    					 if (myComponent.getSelectedText() != null) {//controllo se c'è una selection
								
    					 JPopupMenu poppane = new JPopupMenu();
    					 JMenuItem copia = new JMenuItem("copia");
    					 poppane.add(copia);
    					 // Add listener to components that can bring up popup menus.
    					 Panesup.setComponentPopupMenu(poppane);
    					 Panesup.add(poppane);
    					 copia.addActionListener(new ActionListener() {
    						 public void actionPerformed(ActionEvent evt) {
    							 String myString = Panesup.getSelectedText();
                      	    StringSelection stringSelection = new StringSelection( myString);
                      	    Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                      	    clpbrd.setContents( stringSelection, null );
    						 }
    					 });
    				 }
        		}
    	    		 } catch (Exception x) {
  					x.printStackTrace();
  				}
    	    }
    	}   

    	/**
    	 * Shows a hand cursor over underlined text and the default cursor everywhere else. The
    	 * NullPointerException raised while doc is still null is ignored.
    	 */
    	private class TextMotionListener extends MouseInputAdapter {
    		@Override
			public void mouseMoved(MouseEvent e) {
    			try {
    				Element elem = doc.getCharacterElement(Panesup
    						.viewToModel(e.getPoint()));
    				AttributeSet as = elem.getAttributes();
    				if (StyleConstants.isUnderline(as)) {
    					Panesup.setCursor(new Cursor(Cursor.HAND_CURSOR));
    				} else {
    					Panesup.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    				}
    			} catch (NullPointerException e2) {
    			}
    		}
    	}
     	
    	
    	public ClientXmpp getClientXmpp(){
        	
        	return cf;
        	
        }
        /**
         * Returns the live map itself, so changes made through it affect both the send and display
         * mappings.
         */
        public ConcurrentHashMap getmapemoticons(){
        	
        	return mapemoticons;
        	
        }
     
        public BlinkFrame getBlinkFrame(){
        	return blinkf;
        }
        
        /**
         * Returns the live list, whose order must stay aligned with the emoticon buttons.
         */
        public List<String> getemoticonstring(){
        	return emoticonstring;
        }
        
        /**
         * Replaces the document the mouse listeners read; the next insertText sets it back to
         * Panesup's document.
         */
        public void setStyledDocument(StyledDocument doc){
        	
        	this.doc=doc;
        	
        }
        
        /**
         * Passing null lets insertText start a new BlinkFrame on the next file entry that arrives
         * while iconified.
         */
        public void setBlinkFrame(BlinkFrame blinkf){
        	
        	this.blinkf=blinkf;
        	
        }
        /**
         * Must be set before history is loaded, because getMessageChatXmpp reads it.
         */
        public void setisChatRoom(boolean isChatRoom){
        	
        	this.isChatRoom=isChatRoom;
        	
        }
        public boolean getisChatRoom(){
        	return isChatRoom;
        }
        public void setClientXmpp(ClientXmpp cxmpp){
        	cf=cxmpp;
        }
      
}
