/*
 * Shows the busy-lamp-field rows in a compact side frame, with a conference bar under them, and
 * parks, links and redirects calls into conference rooms. montoblf2 takes each row panel from
 * settings.listOlists, adds it here with a side panel from addPanels, builds the conference bar
 * once through addConf, then sizes and places the frame. rimontodaOriz and
 * jButtonActionresizePerformed later move the same row panels back or rebuild this frame. The
 * conference actions run telephony work through Asterisk Manager actions, mostly on new background
 * threads, and record each claimed line in the mnaos conference maps keyed by channel. listconf,
 * listcomp and panconflist are parallel lists that addConf fills in step, so index i names one
 * conference line in all three.
 */
package com.talrolia.notifier.blf;

import com.hermes.soap.CheckZimbra;
import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.ExtNota;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;
import com.talrolia.threads.BridgeChannel;
import com.talrolia.threads.CheckNewMail;
import com.talrolia.threads.DialThread;
import com.talrolia.threads.HangupChannel;
import com.talrolia.threads.OriginatePickup;
import com.talrolia.threads.PlayDtmf;
import com.talrolia.threads.RedirectChannel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.HangupAction;
import org.asteriskjava.manager.action.RedirectAction;

public class BlfMin extends JFrame {

    /**
     * Taken from the tray popup in the constructor and shared with the rest of the client; holds
     * listOlists, the theme colour, the extension, the line count and the saved geometry that
     * montoblf2 reads and jButtonActionresizePerformed writes.
     */
    private SettingBLF settings;
    
    /**
     * posx, posy, blfwidth and blfheight are worked out in montoblf2 and passed to setBounds;
     * saved settings geometry can override them.
     */
    private int posx;
    private int posy;
    private int blfwidth;
    private int blfheight;
    /**
     * larg and alt are fixed at 50 and 500 and set only the first position in the constructor.
     */
    private final int larg;
    private final int alt;
    /**
     * Set to true once montoblf2 has filled this frame and back to false when
     * jButtonActionresizePerformed hands the rows back to the main window.
     */
    private boolean minimize;
    
    /**
     * Maps a row's primary button to the side panel that addPanels built for it; montoblf2 checks
     * it so the side buttons are built only once, and rimontodaOriz re-attaches only the rows
     * found here.
     */
    private final ConcurrentHashMap<Object, Object> mapbuttblf = new ConcurrentHashMap<>();
    /**
     * Primary BLF button to the conference line button where parkChan put that button's call; a
     * later park from the same button replaces the entry.
     */
    private final ConcurrentHashMap<CustomButton,CustomButton> mappark = new ConcurrentHashMap<>();
    private BLFNew blf;
    /**
     * The personal conference room name, extension plus "-myroom"; for extension 201 it is
     * "201-myroom". bconf and actionconference send calls there.
     */
    private String miastanza;
    /**
     * @return the mapbuttblf
     */
    public ConcurrentHashMap<Object, Object> getmapbuttblf() {
        // Returns the field itself, so callers read and change the same map this frame uses.
        return mapbuttblf;
    }
    
    private final Dimension screenSize;
    private JButton bresize;
    private CustomButton btext, bacheca;
    private JPanel pblfmin;
    /**
     * listconf holds each line's main button, listcomp the matching two-button side panel and
     * panconflist the row panel that holds both; code looks up listcomp by listconf.indexOf, so
     * their order must stay the same.
     */
    private final List<Object> listconf = new ArrayList<>();
    private final List<Object> listcomp = new ArrayList<>();
    private final List<JPanel> panconflist = new ArrayList<>();
    private CustomButton bconf;
    private JPanel panbacheca;

    /**
     * Returns the live list, not a copy.
     */
    public List<Object> getlistconf() {
        return listconf;
    }

    public String getmiastanza() {
        return miastanza;
    }

    public CustomButton getbconf() {
        return bconf;
    }

    public List<JPanel> getpanconflist() {
        return panconflist;
    }

    public List<Object> getlistcomp() {
        return listcomp;
    }

    public JButton getresize() {
        return bresize;
    }

    public CustomButton getbtext() {
        return btext;
    }

   public BLFNew getblf() {
        return blf;
    }

    public ConcurrentHashMap<CustomButton,CustomButton> getmappark() {
        return mappark;
    }

    public void setposx(int posx) {
        this.posx = posx;
    }
    /**
     * Pixel width of the second row's button label, measured in montoblf2; the frame width is
     * three times this value.
     */
    private int adv1;

    public int getadv1() {
        return adv1;
    }

  
    /**
     * True while this frame holds the BLF rows.
     */
    public boolean getminimize() {
        return minimize;
    }

    public void setminimize(boolean getminimize) {
        this.minimize = getminimize;
    }
    /**
     * Created and started on its own thread the first time the conference bar is built, then
     * reused on later mounts.
     */
    private CheckNewMail checkmail;

    public CheckNewMail getcheckmail() {
        return checkmail;
    }

    public JButton getbacheca() {
        return bacheca;
    }
    
    
    /**
     * Creates new form BlfMin
     */
    public BlfMin(BLFNew blf) {
        // Builds only the empty frame and the starting geometry; montoblf2 must run before the
        // frame has any content.
        this.blf = blf;
        // Reads the settings through the client chain, so blf must already be linked to a client
        // that has a tray popup.
        settings = blf.getTclient().getTrclient().mnaos.getTrayPop().settings;
        this.setType(Window.Type.UTILITY);
        this.setTitle("VisiOn");
        minimize = false;
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The room name depends on settings.extension as it stands when the frame is built.
        miastanza = settings.extension+"-myroom";

        pblfmin = new JPanel();
        pblfmin.setBackground(new Color(88,126,178));
        pblfmin.setLayout(new GridLayout(0, 2));
        // A single column, so each row panel added to the frame stacks under the one before.
        GridLayout grid = new GridLayout(0, 1);
        grid.setVgap(1);
        this.setLayout(grid);
        larg = 50;
        alt = 500;
        // Starts at the right edge, 50 pixels wide; on a 1080-pixel-high screen posy is
        // (1080-500)/2 = 290, which centres the 500-pixel height.
        posx = screenSize.width-larg;
        posy = (screenSize.height-alt)/2;
        
    }
    /**
     * Ridisegna i pannelli chat dei bottoni della blf
     */
    private void refreshIconChat() {
            // Each listOlists entry is a list whose index 1 is the row panel; component 2 of that
            // panel is the chat panel repainted here.
            for (int k = 0; k < settings.listOlists.size(); k++) {
                List<Object> lisbutt = settings.listOlists.get(k);
                JPanel panbutt = (JPanel) lisbutt.get(1);
                JPanel panchat = (JPanel) panbutt.getComponent(2);
                panchat.repaint();
            }        
    }
    /**
     * Rimonta la blf originale
     */

    @SuppressWarnings("unchecked")    
    public void jButtonActionresizePerformed(ActionEvent evt) {
        
            // The main-window restore, the visibility switch and the geometry save sit inside the
            // row loop, so they run once for each entry in listOlists.
            for (int t = 0; t < settings.listOlists.size(); t++) {
                // Component 0 of each row panel is the primary button; an empty label marks a row
                // that is not moved back.
                JButton buttpanel = (JButton) ((Container) settings.listOlists.get(t).get(1)).getComponent(0);
                if (!buttpanel.getText().equals("")) {                   
                    // Adding the row panel and its text field to blf takes them out of this frame,
                    // because a Swing component has only one parent.
                    blf.add((Component) settings.listOlists.get(t).get(1));
                    blf.add((Component) settings.listOlists.get(t).get(2));
                    // Puts the button name back as its label, replacing the text-field caption
                    // that montoblf2 showed.
                    buttpanel.setText(buttpanel.getName());
                    // The titled border that montoblf2 adds when the titlebutton preference is
                    // "true" is removed again for the main window.
                    if (setup.prefs.prefs.get("titlebutton","false").equals("true"))
                        buttpanel.setBorder(null);
                }
                // Takes the conference line buttons out of this frame so that they do not stay
                // behind while the frame is hidden.
                for (int s = 0; s < listconf.size(); s++) {
                    this.remove((Component) listconf.get(s));
                }
                blf.add(blf.getpleft());
                blf.add(blf.getpright());
                blf.validate();
                blf.repaint();
                blf.getblfmin().setVisible(false);
                blf.setVisible(true);
                minimize = false;
                // Saves this frame's bounds into the Oriz_ settings, which montoblf2 uses in place
                // of the computed bounds on the next mount.
                settings.Oriz_X=this.getX();
                settings.Oriz_Y=this.getY();
                settings.Oriz_Height=this.getHeight();
                settings.Oriz_Width=this.getWidth();
            }
    
    } 
    
    /**
     * Rimonta della blf passato da verticale ad orizzontale
     * 
     */
    public void rimontodaOriz() {
            // Empties the frame and rebuilds it in the same order montoblf2 uses: BLF rows, then
            // the bar, then the conference rows.
            this.getContentPane().removeAll();
            this.getContentPane().repaint();
            for (int t = 0; t < settings.listOlists.size(); t++) {
                JPanel panel = (JPanel) settings.listOlists.get(t).get(1);
                JButton buttpanel = (JButton) panel.getComponent(0);
                CustomButton buttsec = (CustomButton) panel.getComponent(1);
                // The secondary button of each row is repainted in the theme colour, on both
                // gradient colours and the background.
                buttsec.setcolor1(settings.theme_color);
                buttsec.setcolor2(settings.theme_color);
                buttsec.setBackground(settings.theme_color);
                JTextField textf = (JTextField) settings.listOlists.get(t).get(2);
                // An empty text field leaves the button name as the label; otherwise the
                // text-field content becomes the label.
                if (textf.getText().equals(""))
                    buttpanel.setText(buttpanel.getName());
                else
                    buttpanel.setText(textf.getText());
                // Only rows whose side panel was built by addPanels are re-added; other rows stay
                // out of the frame.
                if (mapbuttblf.get(buttpanel) != null) {
                    JPanel panelsup = (JPanel) mapbuttblf.get(buttpanel);
                    GridLayout gl = new GridLayout(0, 2);
                    // Removes the child at index 2 of the side panel, then sets it back to a
                    // two-column grid and attaches it to the row at a fixed 70-pixel width.
                    panelsup.remove(panelsup.getComponent(2));
                    panelsup.setLayout(gl);
                    panel.add(panelsup, "split,gapleft 0,left,grow,width 70!");
                    this.add(panel);
                }
            }           
            // panbacheca, bconf, btext and checkmail exist only after montoblf2 has called
            // addConf, so this method must run after at least one montoblf2.
            panbacheca.add(bacheca, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
            panbacheca.add(bconf, "split,gapright 0,right,grow,width 23!");
            panbacheca.add(btext, "split,right,grow,width 23!" );
            panbacheca.add(this.getcheckmail().getmail(), "split,gapleft 0,left,grow,width 70!");
            this.add(panbacheca);
            // Row i gets listconf[i] on the left and listcomp[i] fixed at 93 pixels on the right,
            // the same constraints that addConf and montoblf2 use.
            for (int t = 0; t < listconf.size(); t++) {
                JPanel panconf = panconflist.get(t);
                panconf.setLayout(new MigLayout("fill,insets 0"));
                panconf.add((Component) listconf.get(t), "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
                panconf.add((Component) listcomp.get(t), "split,right,grow,width 93!");
                this.add(panconf);
            }
            pblfmin.removeAll();
    }

    /**
     * Rimonta della blf passato da orizzontale a verticale
     */
   public void montoblf2(BLFNew blf, boolean fromdb) {    
        // Clears the content pane, so calling this again re-adds the same row panels instead of
        // piling up copies.
        this.getContentPane().removeAll();
        JFLog.log("Monto blf2");
        this.blf=blf;
        CustomButton buttpanel; 
        CustomButton buttpanel2;
        int buttonCount = 0;
        int index;
        int hgt1;
        int titleOffset = 0; 
        // Each entry of listOlists gives the row panel at index 1, with the primary button at
        // component 0 and the secondary at component 1, and the caption text field at index 2.
        for (index = 0; index < settings.listOlists.size(); index++) {
            buttpanel = (CustomButton) ((JPanel) settings.listOlists.get(index).get(1)).getComponent(0);
            buttpanel2 = (CustomButton) ((JPanel) settings.listOlists.get(index).get(1)).getComponent(1);            
            buttpanel2.setcolor1(settings.theme_color);
            buttpanel2.setcolor2(settings.theme_color);
            buttpanel2.repaint();
            // Every primary button is registered in blf's map by name, including rows with an
            // empty name; later rows with the same name replace earlier ones.
            blf.getmap().put(buttpanel.getName(), buttpanel);
            // A row with an empty name is not shown and not counted in buttonCount.
            if (!buttpanel.getName().equals("")) {               
                // When fromdb is false the tooltip becomes "label - caption", and a non-empty
                // caption replaces the label.
                if (!fromdb) {
                    buttpanel.setToolTipText(buttpanel.getText()+" - "+((JTextComponent) settings.listOlists.get(index).get(2)).getText());
                    ToolTipManager.sharedInstance().setEnabled(true);
                    if (!((JTextComponent) settings.listOlists.get(index).get(2)).getText().equals(""))
                       buttpanel.setText(((JTextComponent) settings.listOlists.get(index).get(2)).getText());
                }
                // With the titlebutton preference set, the caption is drawn as a centred title in
                // the border, and titleOffset adds 17 pixels to each row's height below.
                if (setup.prefs.prefs.get("titlebutton","false").equals("true")) {
                    LineBorder border = new LineBorder(Color.GRAY, 1, true);
                    TitledBorder centerBorder = BorderFactory.createTitledBorder(
                            border, ((JTextComponent) settings.listOlists.get(index).get(2)).getText());
                    centerBorder.setTitleJustification(TitledBorder.CENTER);
                    centerBorder.setTitleFont(new Font("Source Sans Pro", Font.BOLD, 9));
                    centerBorder.setTitleColor(new Color(51,51,51));
                    buttpanel.setBorder(centerBorder);
                    titleOffset = 17;
                }
                else 
                    buttpanel.setBorder(null);           
                this.add((Component) settings.listOlists.get(index).get(1));
                // addPanels runs only for buttons not yet in mapbuttblf, so repeated mounts keep
                // one set of side buttons per row.
                if (mapbuttblf.get(buttpanel) != null) {  
                    JFLog.log("mannaggia");    
                } else {
                   addPanels(buttpanel); 
                }
                 // Names starting with "radio" are added to the SIP peer list of mnaos.
                 if (buttpanel.getName().startsWith("radio"))
                      blf.getTclient().getTrclient().mnaos.getSipPeer().add(buttpanel.getName());
                  
                buttonCount++;
            }
            
        }      
        // panconflist.get(0) throws IndexOutOfBoundsException while the list is empty, so the
        // catch branch runs only before the conference bar has been built.
        try {
        panconflist.get(0);
        this.add(panbacheca);
        for (int t = 0; t < listconf.size(); t++) {
            JPanel panconf = panconflist.get(t);
            panconf.setLayout(new MigLayout("fill,insets 0"));
            panconf.add((Component) listconf.get(t), "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
            panconf.add((Component) listcomp.get(t), "split,right,grow,width 93!");    
            this.add(panconf);            
        }
        } catch(IndexOutOfBoundsException ex) {
            // prima volta: crea la barra delle conferenze
            addConf();
            // The mail checker starts only once; on later first-time paths its mail component is
            // put back into the bar that holds bacheca.
            if (checkmail==null) {
                checkmail = new CheckNewMail(this);
                Thread t = new Thread(checkmail);
                t.start();
            } else {
                JPanel panmail = (JPanel) bacheca.getParent();
                panmail.add(checkmail.getmail(),"split,gapleft 0,left,grow,width 70!");               
            }
        }
        // Measures the second row's button, so listOlists must have at least two entries or get(1)
        // throws.
        CustomButton custbutt = (CustomButton) ((Container) settings.listOlists.get(1).get(1)).getComponent(0);
        FontMetrics metrics = custbutt.getFontMetrics(custbutt.getFont());
        hgt1 = metrics.getHeight();
        adv1 = metrics.stringWidth(custbutt.getText());
        // With hgt1 16, adv1 40, ten counted rows, no title offset and a 1920x1080 screen: posx =
        // 1920-120 = 1800, posy = (1080-13*21)/2 = 403, width 120, height 18*28 = 504.
        if (settings.position.equals("Left"))
            this.posx=0;
        else
            this.posx = screenSize.width-(adv1*3);
        this.posy = (screenSize.height-(buttonCount+3)*(hgt1+5+titleOffset))/2;
        blfwidth = adv1*3;
        blfheight = (buttonCount+3+5)*(hgt1+5+7+titleOffset);
        JFLog.log("Stampo adv "+adv1);
        JFLog.log("Stampo hgt1 "+hgt1);
        // Saved Oriz_ position and size replace the computed ones only when both values of each
        // pair are non-zero.
        if(settings.Oriz_X != 0 && settings.Oriz_Y != 0) {
          posx=settings.Oriz_X;
          posy=settings.Oriz_Y;
        }
        if(settings.Oriz_Width != 0 && settings.Oriz_Height != 0) {
          blfwidth = settings.Oriz_Width;
          blfheight = settings.Oriz_Height;
        }       
        // A non-zero Vert_Width replaces all four values with the Vert_ ones, and it is checked
        // last so it wins over Oriz_.
        if (settings.Vert_Width!= 0) {
            posx = settings.Vert_X;
            posy = settings.Vert_Y;
            blfwidth = settings.Vert_Width;
            blfheight = settings.Vert_Height;
        }
        this.setBounds(posx,posy, blfwidth, blfheight);
        this.setBackground(new Color(51,51,51));
        minimize=true;
        this.validate();
        this.repaint();      
        
    }
   
    
            /**
         * Restituisce l'immagine identificata dal path relativo.
         *
         * @param path Il path all'immagine.
         * @param description Una breve descrizione dell'immagine.
         * @return l'immagine, o null se il path non esiste.
         */
        protected static Image createImage(String path, String description) {
            // Class.getResource looks the path up next to this class's package unless it starts
            // with "/".
            URL imageURL = BlfMin.class.getResource(path);

            if (imageURL == null) {
                return null;
            } else {
                return new ImageIcon(imageURL, description).getImage();
            }
        }
 /**
  * Aggiunge la barra delle conferenze
  *
  */        
 private void addConf() {
      // Empties the three parallel lists before rebuilding them, so they hold exactly
      // settings.numblines lines afterwards.
      listcomp.clear(); 
      listconf.clear(); 
      CustomButton button;
      panbacheca = new JPanel();
      panbacheca.setLayout(new MigLayout("fill,insets 0"));
      // The bar's left button shows an icon and opens the browser compose form for a fixed support
      // recipient.
      bacheca = new CustomButton("",new Color(86,109,226),Color.lightGray,settings);
      bacheca.setBorder(null);
      bacheca.setFont(new Font("Source Code Pro", Font.BOLD, 11));
      bacheca.setForeground(Color.white);
      bacheca.setBackground(Color.blue);
      bacheca.setIcon(new javax.swing.ImageIcon(getClass()
                .getResource("/com/talrolia/notifier/images/beevision_55.png")));
      bacheca.repaint();
      bacheca.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openCompose("assistenza@helpdesk.example");
            }
        });
      panbacheca.add(bacheca, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
      // bconf starts in status 0; actionbuttperfconference switches its status and icon on each
      // click.
      bconf = new CustomButton("",settings.theme_color,Color.lightGray,settings);
      bconf.setBackground(settings.theme_color);
      bconf.setstatus(0);
      bconf.setBorder(null);
      bconf.setToolTipText("Conferenza");
      bconf.setIcon(setup.conference);
      bconf.addActionListener(new java.awt.event.ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              actionbuttperfconference(e);
          }
      });
      panbacheca.add(bconf, "split,gapright 0,right,grow,width 23!");     
      btext = new CustomButton("",settings.theme_color,Color.lightGray,settings);
      btext.setBackground(settings.theme_color);
      btext.setBorder(null);
      btext.setToolTipText("Prendi nota");
      btext.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/pencil_17.png")));
      btext.addActionListener(new java.awt.event.ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              actionbuttperfnote(e);
          }
      });
      panbacheca.add(btext, "split,right,grow,width 23!" );
        // The bar is added to the frame before the conference rows, so it sits above them.
        this.add(panbacheca);
        JPanel panconf;
        CustomButton b1,b2;
        JPanel panel;
        JFLog.log("Stampo colore bacheca "+bacheca.getBackground());
        JFLog.log("Stampo numero linee "+setup.prefs.prefs.getInt("numblines",3));             
        // Each line gets a grey main button with the Link/Exclude menu and a side panel of two
        // buttons; b2 starts in status 0 and toggles the personal room through actionconference.
        for (int i = 0; i < settings.numblines; i++) {               
                JFLog.log("prova");
                panconf = new JPanel();
                panconf.setLayout(new MigLayout("fill,insets 0"));
                button = new CustomButton("", Color.gray, Color.white, settings);
                button.setBorder(null);
                button.setFont(new java.awt.Font("Source Code Pro", Font.BOLD, 11));
                button.setBackground(setup.greyconf);
                setMenuButt(button);
                button.setForeground(Color.white);
                button.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                   actionbuttperfconf(evt);
                }
                });     
                panconf.add(button, "shrink,skip,split,gapright 0,left,grow,wmin 10,hmin 2");
                panel = new JPanel();
                panel.setBackground(settings.theme_color);
                b1 = new CustomButton("", settings.theme_color, Color.lightGray, settings);
                b1.setBackground(settings.theme_color);
                b1.setBorder(null);
                b2 = new CustomButton("", settings.theme_color, Color.lightGray, settings);
                b2.setBackground(settings.theme_color);
                b2.setstatus(0);
                b2.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                   actionconference(evt);
                }
            });
            b2.setBorder(null);
            panel.add(b1);
            panel.add(b2);
            // Setting the grid after adding b1 and b2 still lays them out side by side, because
            // layout runs later.
            panel.setLayout(new GridLayout(0, 2));
            panconf.add(panel, "split,right,grow,width 93!");
            // The three add calls keep index i the same in listcomp, listconf and panconflist.
            listcomp.add(panel);
            listconf.add(button);
            panconflist.add(panconf);
            this.add(panconf); 
        }
  }
 /**
  * Builds the line button's popup with Link at component index 0 and Exclude at index 1; other
  * methods show or hide the items by these indexes, so the add order must not change.
  */
 private void setMenuButt(CustomButton buttconf) {
        JMenuItem LinkItem, ExcludeItem;
        JPopupMenu popup = new JPopupMenu();
        // Item labels come from the preferences, with Italian defaults.
        LinkItem = new JMenuItem(setup.prefs.prefs.get("Link", "Collega alla chiamata corrente"));
        popup.add(LinkItem);
        LinkItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedLink(evt,buttconf);
            }
        });     
        ExcludeItem = new JMenuItem(setup.prefs.prefs.get("Exclude", "Escludi dalla conferenza"));
        popup.add(ExcludeItem);
        ExcludeItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionstartPerformedExclude(evt,buttconf);
            }
        });
        // Both items start hidden; parkChan and actionbuttperfconf show Link when a call is
        // parked, and actionconference shows Exclude while the call is in the personal room.
        LinkItem.setVisible(false);
        ExcludeItem.setVisible(false);
        buttconf.setComponentPopupMenu(popup);
        buttconf.setpopmenu(popup);
}      
  
    public void JButtonActionstartPerformedLink(ActionEvent evt, CustomButton butt) {
        JFLog.log("stampo butt text "+butt.getText());
        List lpopc;
        ArrayList<List<Object>> lobj2;        
        List<Object> lconfbutt;
        // The value from checklineselectedpop is replaced by checkactivepop, so only the active
        // popups decide whether linking goes ahead.
        int lineselected = blf.checklineselectedpop().size();
        lobj2 = blf.checklineselectedpop();
        lobj2 = blf.checkactivepop();
        lineselected=lobj2.size();
        // Works only with exactly one active popup; zero or several leave everything as it was.
        if (lineselected == 1) {
            lpopc = lobj2.get(0);
            popupNaos pop = (popupNaos) lpopc.get(4);
                
            String canale = pop.getchannel();
            // The line label is "name-number"; "Desk-203" gives "channel^Desk^203", and a label
            // without a hyphen such as "203" gives "channel^203^203".
            String[] idnum = butt.getText().split("-");
                
            String varman = canale+"^"+idnum[0]+"^"+(idnum.length > 1 ? idnum[1] : idnum[0]);
                
            // Bridges the parked call with the popup's channel and plays DTMF on it, each on its
            // own thread, then sets the transfcont variable on the popup channel.
            new Thread(new BridgeChannel(butt.getchannelpark(), canale, blf.getTclient().getTrclient().mnaos)).start();
            new Thread(new PlayDtmf(canale, blf.getTclient().getTrclient().mnaos)).start();
            // The popup channel must be in mnaos' channel map, or ac is null.
            AsteriskChannel ac = (AsteriskChannel) blf.getTclient().getTrclient().mnaos.getmapchannel().get(canale);
            ac.setVariable("transfcont", varman);
                
            // Returns the line to its idle state: empty text, grey colours, status 0 and Link
            // hidden.
            butt.setToolTipText("");
            butt.setText("");
            butt.setBackground(setup.greyconf);
            butt.setcolor1(Color.gray);
            butt.setcolor2(Color.white);
            butt.setstatus(0);
            butt.getpopmenu().getComponent(0).setVisible(false); 
            // Expects the mapconf entry that parkChan or actionbuttperfconf stored under the
            // parked channel, whose index 1 is the line's side panel; its two buttons are cleared
            // and the entry is removed.
            lconfbutt = (List) blf.getTclient().getTrclient().mnaos.getmapconf().get(butt.getchannelpark());
            JPanel panel1 = (JPanel) lconfbutt.get(1);
            ((AbstractButton) panel1.getComponent(0)).setText("");
            ((AbstractButton) panel1.getComponent(0)).setIcon(null);
            ((AbstractButton) panel1.getComponent(1)).setText("");
            ((AbstractButton) panel1.getComponent(1)).setIcon(null);
                
            blf.getTclient().getTrclient().mnaos.getmapconf().remove(butt.getchannelpark());
            butt.setchannel(null);
            butt.setchannelpark(null);
                
        }
    }
    public void JButtonActionstartPerformedExclude(ActionEvent evt, CustomButton buttconf) {
        // Hangs up the parked channel on a new thread and hides Exclude; the line button's status,
        // text and stored channels stay as they were.
        new Thread(new HangupChannel(buttconf.getchannelpark(),blf.getTclient().getTrclient().mnaos)).start(); 
        buttconf.getpopmenu().getComponent(1).setVisible(false);
          
    }
    private void actionbuttperfconference(ActionEvent e) {
        String chanpark;       
        // Status 0 originates a call into the personal room with the variable
        // "0^CONFERENZA^ext^out^interna^ext"; status 1 hangs up bconf's parked channel. The status
        // and icon change at once, before the background thread finishes.
        if (bconf.getstatus() == 0) {                    
            chanpark = "0"+"^"+"CONFERENZA"+"^"+settings.extension+"^"+"out"+"^"+"interna"+"^"+settings.extension;
            new Thread(new OriginatePickup(miastanza,
                        blf.getTclient().getTrclient().mnaos,
                        "SIP", "from-conf-blf", chanpark)).start();
            bconf.setstatus(1);
            bconf.setIcon(setup.conferenceactive);
        } else {         
            new Thread(new HangupChannel(bconf.getchannelpark(),blf.getTclient().getTrclient().mnaos)).start(); 
            bconf.setstatus(0);
            bconf.setIcon(setup.conference);
        }
    }
    private void actionconference(ActionEvent evt) {
        // b is the b2 of a conference row; its parent is the side panel and that panel's parent is
        // the row panel.
        CustomButton b = (CustomButton)evt.getSource();
        JPanel panel1 = (JPanel) b.getParent();
        JPanel panel2 = (JPanel) panel1.getParent();
        Component[] components = panel2.getComponents();
        CustomButton buttflag = null;
            // Keeps the last CustomButton that is a direct child of the row panel, which is the
            // line button, because the side panel is a JPanel and does not match.
            for (Component component : components) {
                if (component instanceof CustomButton) {
                    JFLog.log("componenti "+component);
                  buttflag = (CustomButton) component;
             
               } 
            }
            JFLog.log("");
        // With the line holding a call, an idle b2 moves that call into the personal room and
        // shows Exclude; an active b2 sends it back to the line's confpark room and hides Exclude.
        // An idle line does nothing.
        if (b.getstatus() == 0 && buttflag.getstatus() == 1) {
            new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, buttflag.getchannelpark(), "from-conf-blf", miastanza, 1)).start();
            b.setstatus(1);
            b.setIcon(setup.conferenceactive);
            buttflag.getpopmenu().getComponent(1).setVisible(true);
        } else if (buttflag.getstatus() == 1) {
            JFLog.log("Stampo confpark "+buttflag.getconfpark());
            new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, buttflag.getchannelpark(), "from-conf-blf", buttflag.getconfpark(), 1)).start();
            b.setstatus(0);
            b.setIcon(setup.conference);
            buttflag.getpopmenu().getComponent(1).setVisible(false);
        }
    }
  /**
   * Apre il modulo di compose da inserire qualche funzione ... per ora 
   * utilizzata per fare una segnalazione di assistenza
   * @param email 
   */          
    private void openCompose(String email) {
        try {
            // Gets a pre-auth token with the mail account settings and opens the mail web client's
            // compose view in the default browser.
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount, settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            // The "&" signs inside redirectURL are written as %26 so that to and subject stay part
            // of the redirect target and are not read as separate preauth parameters.
            String url = settings.checkhttp + "://" + settings.ipzimbra + "/service/preauth?" + "authtoken=" + checkzimbra.getCheck() + "&redirectURL=/?view=compose%26to=" + email + "%26subject=Licenza%20n.%20" + setup.prefs.prefs.get("likey", "");
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException e) {
            JFLog.log(e.getMessage());
        }
  }    
 /**
  * Add buttons to the side of blf
  *
  * 
  */         
    public void addPanels(JButton buttsec) {
        // The row panel's component 2 is the side container; it gets a one-column panel with one
        // drop-target button and a two-column panel with a drop-target button and a CustomButton.
        JPanel panelpadre = (JPanel) buttsec.getParent();
        JPanel panelsup = (JPanel) panelpadre.getComponent(2);
        panelsup.setLayout(new java.awt.GridLayout(0, 2));
        panelsup.setBackground(settings.theme_color);
        JPanel panel = new JPanel();
        panel.setLayout(new java.awt.GridLayout(0, 2));
        panel.setBackground(settings.theme_color);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new java.awt.GridLayout(0, 1));
        panel2.setBackground(settings.theme_color);
        CustomButton button1;       
        button1 = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        button1.noblf=false;
        button1.setBorder(null);      
        DropTargetButton button2 = new DropTargetButton(this,settings);
        button2.setBorder(null);
        button2.setBackground(settings.theme_color);
        DropTargetButton button3 = new DropTargetButton(this,settings);
        button3.setBorder(null);
        button3.setBackground(settings.theme_color);
        panel.add(button2);
        panel.add(button1);
        panel2.add(button3);
        panelsup.add(panel2);
        panelsup.add(panel);
        // Recording the button here is what stops montoblf2 from building a second set; a direct
        // second call would append more side buttons.
        mapbuttblf.put(buttsec, panelsup);
    }
    public void addLabels() {
        // Rebuilds listcomp as numblines+3 panels: a mail placeholder at index 0, one two-button
        // panel for each line from index 1, then the note-button panel and the icon panel.
        listcomp.clear();  
        CustomButton b1;
        CustomButton b2;       
        JPanel panelmail = new JPanel();
        panelmail.setBackground(settings.theme_color);
        listcomp.add(panelmail);
        for (int k = 1; k < settings.numblines+1; k++) {
            JPanel panel = new JPanel();
            panel.setBackground(settings.theme_color);
            b1 = new CustomButton("", settings.theme_color,Color.lightGray, settings);
            b1.setBackground(settings.theme_color);
            b1.setBorder(null);
            b2 = new CustomButton("", settings.theme_color,Color.lightGray,settings);
            b2.setBackground(settings.theme_color);
            b2.setBorder(null);
            panel.add(b1);
            panel.add(b2);
            panel.setLayout(new GridLayout(0, 2));
            listcomp.add(panel);                      
        }
        JPanel paneltext = new JPanel();
        JPanel panelicon = new JPanel();
        panelicon.setBackground(settings.theme_color);
        paneltext.setBackground(settings.theme_color);
        ImageIcon bee = new javax.swing.ImageIcon(getClass()
                .getResource("/com/talrolia/notifier/images/beevision_55.png"));
        JLabel beicon = new JLabel();
        beicon.setIcon(bee);
        JButton bnota = new JButton("");
        bnota.setBackground(settings.theme_color);
        bnota.setBorder(null);
        bnota.setToolTipText("Prendi nota");
        bnota.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/talrolia/notifier/images/pencil_17.png")));
        bnota.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionbuttperfnote(e);
            }
        });
        GridLayout gridpan = new GridLayout(0, 1);
        paneltext.setLayout(gridpan);
        panelicon.add(beicon);
        paneltext.add(bnota);
        listcomp.add(paneltext);
        listcomp.add(panelicon);
                
    }
    private void actionbuttperfnote(ActionEvent e) {       
        // Each click opens a new note window with no parent.
        ExtNota exnote = new ExtNota(null, settings);
        exnote.setVisible(true);  
    }
    private void actionbuttperfconf(ActionEvent e) {
        JFLog.log("line conf butt");
        CustomButton butt = (CustomButton) e.getSource();
        // Finds the line's side panel by the button's position in listconf.
        JPanel panelconf = (JPanel) listcomp.get(listconf.indexOf(butt));
        // Status 1 means the line holds a call; status 0 means it is free and the branch further
        // down claims it.
        if (butt.getstatus() == 1) {   
            JFLog.log("line conf butt 1");
            JButton b1 = (JButton) panelconf.getComponent(0);
            JButton b2 = (JButton) panelconf.getComponent(1);
            // With popups selected, each selected call is sent into the line's room instead of
            // ending the conference.
            ArrayList<List<Object>> listoflist = blf.checklineselectedpop();
            if(listoflist.size()>0) {
                JFLog.log("line conf butt 2");
                for(int r=0;r<listoflist.size();r++ ) {
                    List<Object> apobject = listoflist.get(r);
                    popupNaos pop = (popupNaos) apobject.get(4);
                    String extchannel = pop.getchannel();
                    JFLog.log("stampo ext channel "+extchannel);                       
                    // Icons are compared by toString, which for an ImageIcon gives its description
                    // or location, so two icons built from the same image file compare equal.
                    if (b1.getIcon().toString().equals(setup.conficon.toString())) {                           
                        new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, extchannel, "from-conf-blf", settings.extension + listconf.indexOf(butt) + "-pri", 1)).start();
                    }                        
                    if (b1.getIcon().toString().equals(setup.confpark.toString()) && settings.publicpark) {
                        // The public room is b2's text followed by b1's text read as an integer,
                        // plus "-pub"; a non-numeric b1 text throws NumberFormatException.
                        new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, extchannel, "from-conf-blf", b2.getText() + Integer.valueOf(b1.getText()) + "-pub", 1)).start();                           
                    }
                }
            }
            else {
                JFLog.log("line conf butt 3");
                // Reads as (private room icon and b2 text equal to 1) or no private room icon; in
                // the first case b2's text must parse as an integer.
                if (b1.getIcon().toString().equals(setup.conficon.toString()) && Integer.parseInt(b2.getText()) == 1 || !b1.getIcon().toString().equals(setup.conficon.toString())) {
                    JFLog.log("line conf butt 4");
                    ArrayList<List<Object>> lobj2 = blf.checkactivepop();
                    int lineselected = lobj2.size();                                          
                    // The line is released only when no popup is active and the personal
                    // conference is off.
                    if (lineselected == 0 && bconf.getstatus() == 0) {                     
                        butt.setBackground(setup.greyconf);
                        butt.setstatus(0);
                        butt.getpopmenu().getComponent(0).setVisible(false);
                        butt.setcolor1(Color.gray);
                        butt.setcolor2(Color.white);
                        JFLog.log("ammazza "+butt.getchannelpark());
                        String callidname="";
                        String callidnum="";
                        try {
                            // A label without a hyphen throws on index 1, and the number then
                            // takes the name's value.
                            callidname = butt.getText().split("-")[0];  
                            callidnum = butt.getText().split("-")[1];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            callidnum = callidname;
                        }
                        butt.setText("");
                        butt.setToolTipText(null);
                        butt.revalidate();
                        String channelext = butt.getchannelpark();
                        // With pickup enabled the parked call is picked up through an originate
                        // into the line's confpark room; otherwise it is redirected to the user's
                        // own extension in the configured context.
                        if (blf.getTclient().getTrclient().mnaos.getTrayPop().settings.pickup) {
                            JFLog.log("line conf butt pickup ");
                            new Thread(
                                new OriginatePickup(butt.getconfpark(),
                                    blf.getTclient().getTrclient().mnaos,
                                    "SIP", "from-originate-pickup",
                                    channelext + "^" + callidname + "^" + callidnum + "^" + butt.gettipoinout() + "^" + butt.gettipocanale() + "^" + settings.extension)).start();
                        } else {
                            new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, channelext, settings.context, settings.extension, 1)).start();
                        }
                        // When b1 has an icon, the parked channel gets publicroom =
                        // "stop^^^channel" and is dropped from mnaos' map; that channel must be in
                        // the channel map, or ac is null.
                        if (b1.getIcon() != null) {
                            String cont = "";
                            String extcont = "";                          
                            String varman = "stop"+"^"+cont+"^"+extcont+"^"+channelext;
                            AsteriskChannel ac = (AsteriskChannel) blf.getTclient().getTrclient().mnaos.getmapchannel().get(channelext);
                            ac.setVariable("publicroom", varman);
                            blf.getTclient().getTrclient().mnaos.getmap().remove(channelext);
                        }                                              
                        butt.setchannelpark(null);
                        butt.setchannel(null);
                        panelconf.revalidate();
                    }
                }
            }  
        } 
        else {
                // Free line: each selected popup claims it, so with several selected popups each
                // overwrites the same button and all are redirected into the same room.
                JFLog.log("line conf butt 5");
                ArrayList<List<Object>> listoflist = blf.checklineselectedpop();
                for (int p = 0; p < listoflist.size(); p++) {
                    List<Object> apobject = listoflist.get(p);
                    popupNaos pop = (popupNaos) apobject.get(4);
                    butt.setText(pop.getlab1().getText());
                    butt.setBackground(Color.red);
                    butt.setstatus(1);
                    butt.getpopmenu().getComponent(0).setVisible(true);
                    butt.setcolor1(Color.red);
                    butt.setcolor2(Color.LIGHT_GRAY);            
                    butt.setchannelpark(pop.getchannel());
                    // The tooltip names the private room, extension plus line index plus "-pri".
                    butt.setToolTipText(pop.getlab1().getText() + " Conferenza: " + settings.extension + listconf.indexOf(butt) + "-pri");
                    butt.revalidate();
                    // The entry stores the line button, its side panel and the line index, the
                    // layout JButtonActionstartPerformedLink reads back.
                    List<Object> lconf = new ArrayList<>();
                    lconf.add(butt);
                    JPanel panelconf2 = (JPanel) listcomp.get(listconf.indexOf(butt));
                    lconf.add(panelconf2);
                    lconf.add(listconf.indexOf(butt));
                    JButton b1 = (JButton) panelconf.getComponent(0);
                    JButton b2 = (JButton) panelconf.getComponent(1);  
                    b2.setForeground(Color.white);    
                    
                    b1.setIcon(setup.conficon);
                    panelconf2.revalidate();
                    // b1's old listeners are replaced by the highlight toggle, and b2's listeners
                    // are all removed, so the personal-room toggle from addConf no longer works on
                    // this line.
                    for (ActionListener act : b1.getActionListeners()) {
                        b1.removeActionListener(act);
                    }
                    b1.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {  
                            jButtonActionclosePerformedConfbridge(evt);                  
                        }
                    });   
                    for (ActionListener act : b2.getActionListeners()) {
                        b2.removeActionListener(act);
                    }
                    new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, pop.getchannel(), "from-conf-blf", settings.extension + listconf.indexOf(butt) + "-pri", 1)).start();
                    // The same entry is registered under the caller's channel in mapconf and under
                    // the room name in mapconfpop.
                    blf.getTclient().getTrclient().mnaos.getmapconf().put(pop.getchannel(), lconf);
                    blf.getTclient().getTrclient().mnaos.getmapconfpop().put(settings.extension + listconf.indexOf(butt) + "-pri", lconf); 
                    pop.setholdext(false);
                    // Hangs up the user's own leg of the call on this thread, waiting for the
                    // manager's reply.
                    hangChan(pop.getchannelme());
                }
        } 

    }  
    private void jButtonActionclosePerformedConfbridge(ActionEvent evt) {
        // b1 is created as a CustomButton in addConf, so the cast holds for buttons from that
        // method.
        CustomButton b = (CustomButton)(JButton) evt.getSource();
        // Only a line showing the private room icon toggles, between theme colour and red; other
        // colours are left unchanged.
        if (b.getIcon().toString().equals(setup.conficon.toString())) {
            if (b.getBackground().equals(settings.theme_color)) {
                b.setcolor1(Color.red);
                b.setcolor2(Color.LIGHT_GRAY);
                b.setBackground(Color.red);
            } else if (b.getBackground().equals(Color.red)) {
                b.setBackground(settings.theme_color);
                b.setcolor1(settings.theme_color);
                b.setcolor2(Color.lightGray);
            }
        }
    }
    public void privatePark(ActionEvent evt) {
        JFLog.log("vediamo se è questo ");
        // The clicked button sits in a row panel whose component 0 is the primary button; that
        // button's name is the target extension.
        CustomButton secbutt = (CustomButton)evt.getSource();
        JPanel panbutt = (JPanel) secbutt.getParent();
        CustomButton pributt = (CustomButton) panbutt.getComponent(0);
        int lineselected = blf.checklineselectedpop().size();
        List lpopc;
        ArrayList<List<Object>> lobj2 = blf.checklineselectedpop();
        // Every selected call is redirected to that extension in the configured context, and the
        // user's own leg is then hung up on a new thread.
        if (lineselected > 0) {
            for (int g = 0; g < lineselected; g++) {
               lpopc = lobj2.get(g);
               popupNaos pop = (popupNaos) lpopc.get(4);
               new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, pop.getchannel(), settings.context, pributt.getName(), 1)).start();
               pop.setholdext(false);
               JFLog.log("Sono in private park "+pop.mnaos);
               new Thread(new HangupChannel(pop.getchannelme(), pop.mnaos)).start();
           }   
                        
           
        } else {
            // Without a selection, exactly one active popup is transferred the same way; more than
            // one shows a dialog asking for a selection, and none does nothing.
            lobj2 = blf.checkactivepop();
            lineselected = lobj2.size();
            if(lineselected==1) {
                for (int g = 0; g < lineselected; g++) {
                    lpopc = lobj2.get(g);
                    popupNaos pop = (popupNaos) lpopc.get(4);
                    new Thread(new RedirectChannel(settings, blf.getTclient().getTrclient().mnaos, pop.getchannel(), settings.context, pributt.getName(), 1)).start();
                    new Thread(new HangupChannel(pop.getchannelme(), pop.mnaos)).start();
                }
            }
                if (lineselected > 1) {
                    JOptionPane.showMessageDialog(null, "Selezionare il primo pulsante del popup per trasferire la chiamata!",
                        "Scelta della chiamata da trasferire", JOptionPane.PLAIN_MESSAGE, new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/popup.png")));
                }
                
            }
      
     }       
    public void parkChan(int lineselected, ArrayList<List<Object>> lobj2, CustomButton pributt) {
        List lpopc;
        // Each of the first lineselected calls takes the first line whose status is not 1; break
        // stops after one line, so each call takes at most one line.
        for (int k = 0; k < lineselected; k++) {
            lpopc = lobj2.get(k);
            for (int y = 0; y < listconf.size(); y++) {
                CustomButton butt = (CustomButton) listconf.get(y);
                if (butt.getstatus() != 1) {
                    popupNaos pop = (popupNaos) lpopc.get(4);
                    // A call is parked only when its popup toggle is on or it is the only call;
                    // otherwise the next free lines are tried with the same result.
                    if(pop.getactionbuttogle().isSelected() || lineselected==1) {
                    JPanel panelt = (JPanel) listcomp.get(y);
                    butt.setToolTipText(pop.getlab1().getText()+ "-" + pop.getlab3().getText());
                    butt.setText(pop.getlab1().getText() + "-" + pop.getlab3().getText());
                    butt.settipopop(lpopc);
                    butt.setBackground(Color.red);
                    butt.setstatus(1);
                    butt.getpopmenu().getComponent(0).setVisible(true);
                    butt.setcolor1(Color.red);
                    butt.setcolor2(Color.LIGHT_GRAY);
                    butt.setchannelpark(pop.getchannel());
                    butt.setconfpark(settings.extension + listconf.indexOf(butt) + "-pri");
                    JFLog.log("faccio mappark");
                    mappark.put(pributt,butt);
                     // Only a call picked through its toggle has the user's own leg hung up here.
                     if (pop.getactionbuttogle().isSelected()) {
                         pop.setholdext(false);
                         new Thread(new HangupChannel(pop.getchannelme(), pop.mnaos)).start();
                     }
                        JFLog.log("faccio redirect channelpark "+butt.getchannelpark());
                        // Redirects the caller into the line's room on this thread.
                        redirectchanconf(butt.getchannelpark(), settings.extension + listconf.indexOf(butt) + "-pri");
                    if (settings.SIP == 1) {
                        blf.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().end();
                        blf.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().lines[0].dial = pributt.getName();
                        blf.getTclient().getTrclient().mnaos.getTrayPop().getPhoneApp().getPhonePanel().call();
                    } else {
                        new Thread(new DialThread(pributt.getName(), blf.getTclient().getTrclient().mnaos, "SIP")).start();
                    }
                    // The side panel shows the private-park icon on b1 and the conference icon on
                    // b2.
                    CustomButton b1 = (CustomButton) panelt.getComponent(0);
                    b1.setIcon(setup.confprivatepark);
                    CustomButton b2 = (CustomButton) panelt.getComponent(1);
                    b2.setIcon(setup.conference);
                    List<Object> lconfbutt = new ArrayList<>();
                    lconfbutt.add(butt);
                    lconfbutt.add(panelt);
                    lconfbutt.add(y);
                    JFLog.log("arrivo qui mnaos "+lconfbutt);
                    // Registers [button, side panel, index] under the parked channel, the layout
                    // the link and conference handlers look up.
                    blf.getTclient().getTrclient().mnaos.getmapconf().put(butt.getchannelpark(), lconfbutt);
                    break;
                 }
                }
            }
        }
     }
    public void hangChan(String channel) {
        try {
            // Sends the hangup on the calling thread and waits for the manager's reply; failures
            // are logged as SEVERE and not passed on.
            blf.getTclient().getTrclient().mnaos.getManagerConnection().sendAction(new HangupAction(channel));
        } catch (IOException | TimeoutException | IllegalArgumentException | IllegalStateException ex) {
            Logger.getLogger(BlfMin.class.getName()).log(Level.SEVERE, null, ex);
        }
     }
     public void redirectchanconf(String source, String destination) {
        try {
            // Sends the channel to destination in context from-conf-blf at priority 1 on the
            // calling thread; every listed exception is caught and ignored, so a failed redirect
            // leaves no trace.
            blf.getTclient().getTrclient().mnaos.getManagerConnection().sendAction(new RedirectAction(source, "from-conf-blf", destination, 1));
        } catch (IllegalArgumentException | IllegalStateException | IOException | TimeoutException e) {
        }
    }
     
 public void jButtonActionrefreshPerformed(ActionEvent evt) {
   
        // Hands the refresh to the settings object, which checks the button states.
        settings.checkstatebutt();       
        
 }  
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Closing this frame with EXIT_ON_CLOSE ends the whole application.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setAutoRequestFocus(false);
        setBackground(new java.awt.Color(51, 80, 174));
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        // Gives the content pane a GroupLayout with a 10 by 520 pixel default size before pack.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 520, Short.MAX_VALUE)
        );

        pack();
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {
        // Only logs that the frame gained focus.
        JFLog.log("focalizzato getblfmin()");
    }
}
