/*
 * Builds a Swing window that lays out, in a grid of numboriz columns, one panel per named BLF
 * button, then panels for monitored Asterisk queues, panels for operator lines and a final toolbar
 * panel. The constructor prepares the frame and calls setBlfOriz, which rebuilds the whole content
 * pane from SettingBLF and the BlfMin owner each time it runs. BLF panels are grouped by
 * organization in mappanel while every other panel goes into panelplus, and JButtonActionsettOrg
 * reads both to re-add the panels sorted by organization. Queue name buttons open per-queue frames
 * kept in a map on the mnaos object, and their companion buttons start a RedirectChannel thread on
 * click.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.setup;
import com.talrolia.threads.RedirectChannel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.asteriskjava.live.AsteriskQueue;
import org.asteriskjava.live.AsteriskQueueEntry;

/**
 * Frame whose content pane holds a GridLayout of panels; most of what it shows are components
 * owned by blfmin and settings, which move into this frame when setBlfOriz adds them, since a
 * Swing component has only one parent.
 */
public class BlfOriz extends javax.swing.JFrame{
    private BlfMin blfmin;
    /**
     * Organization title mapped to the BLF base panels carrying it; cleared and refilled by
     * setBlfOriz and read by JButtonActionsettOrg.
     */
    private ConcurrentHashMap<String, List<JPanel>> mappanel;
    /**
     * Queue, operator-line and toolbar panels in build order; the organization sort re-adds them
     * after all BLF groups.
     */
    private List<JPanel> panelplus;
    private SettingBLF settings;    
    /**
     * Column count of the grid; a 0 passed to the constructor becomes 3. It also gives the default
     * window width of 140 pixels per column.
     */
    public int numboriz;
    Font fonttitle = new Font("Verdana", Font.BOLD, 11);
    /**
     * Title color for organization borders, read from the theme color once in the constructor.
     */
    Color colorg;
    /**
     * One popup menu shared by every BLF base panel; its single item runs the organization sort.
     */
    JPopupMenu popup;
    

    /**
     * Returns the live map, not a copy, so callers see and can alter the same lists the sort works
     * on.
     */
    public ConcurrentHashMap<String, List<JPanel>> getmappanel(){
        return mappanel;
    }
        
    /**
     * Order matters here: initComponents packs and centers the frame under a GroupLayout first,
     * then the layout is swapped for the grid and setBlfOriz fills it and sets the final bounds.
     * Setting OrientamentoBlf writes to the shared settings object, not to this frame.
     */
    public BlfOriz(SettingBLF settings, BlfMin blfmin, int numboriz) {
        this.settings = settings;
        settings.OrientamentoBlf = "Orizzontale";
        mappanel = new ConcurrentHashMap<String, List<JPanel>>();
        panelplus = new ArrayList<JPanel>();
        this.numboriz = numboriz;
        colorg = settings.theme_color;
        this.blfmin = blfmin;
        initComponents();
        if(this.blfmin.getblf().getscreenSize().height == 320){
                this.setSize(480, 320-setup.taskbar);}
        setIconImage(setup.beelog);
        getContentPane().setBackground(settings.theme_color);
        // GridLayout(0, 0) throws IllegalArgumentException, so a zero column count falls back to 3
        // and the field is updated to match.
        if(numboriz == 0){
            numboriz = 3;
            this.numboriz = numboriz;}
        // JFrame.setLayout forwards to the content pane and replaces the GroupLayout; zero rows
        // lets the grid add rows as panels arrive.
        GridLayout grid = new GridLayout(0, numboriz);
        setLayout(grid);
        int pulsanti = 0;        
        popup = new JPopupMenu();
        // Menu label comes from the preferences key Disposition, with the Italian text as the
        // default.
        JMenuItem ordinaOrg = new JMenuItem(setup.prefs.prefs.get("Disposition", "Ordina per Organizzazione"));
            popup.add(ordinaOrg);
            ordinaOrg.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                JButtonActionsettOrg(evt);}});        
        setBlfOriz();
        }
    
    /**
     * Rebuilds the whole content pane. Clearing mappanel, panelplus and the pane first keeps
     * repeated calls from stacking duplicate panels or stale groups. pulsanti counts every grid
     * cell added and is used at the end to size the window.
     */
    public void setBlfOriz(){  
            mappanel.clear();
            panelplus.clear();
            this.getContentPane().removeAll();          
            int pulsanti = 0;
            for(int i = 0; i < settings.listOlists.size(); i++){
                GridLayout gridpan = new GridLayout(2, 0);
                JPanel base = new JPanel();
                base.setBackground(Color.lightGray);
                base.setLayout(gridpan);
                // Each listOlists entry must hold a container at index 1 whose first child is a
                // CustomButton, and a JTextField at index 2 with the text to show; other shapes
                // throw ClassCastException, which nothing here catches.
                CustomButton buttprim = (CustomButton)((Container)settings.listOlists.get(i).get(1)).getComponent(0);
                // Entries whose button has no name are skipped and get no panel and no map entry.
                if(buttprim.getName()==null || buttprim.getName().isEmpty()){}
                else{buttprim.validate();
                buttprim.repaint();
                JButton buttpanel = (JButton)((Container)settings.listOlists.get(i).get(1)).getComponent(0);
                JTextField textfield = (JTextField)settings.listOlists.get(i).get(2);  
                // The button shows the text field's value, while its name becomes the white label
                // added to the companion panel.
                buttpanel.setText(textfield.getText());
                // blfmin maps each BLF button to its companion panel. A null result is tolerated
                // below: the next calls throw NullPointerException, which the catches turn into
                // skipping this entry.
                JPanel panelchat = (JPanel) blfmin.getmapbuttblf().get(buttpanel);
                // Removes the companion panel's third child, if any, before a new label is
                // appended; index errors and a null panel are both swallowed.
                try{panelchat.remove(panelchat.getComponent(2));}
                catch(Exception e1){} 
                JLabel lab = new JLabel();
                lab.setForeground(Color.white);
                lab.setText(buttpanel.getName());
                lab.setHorizontalAlignment((int) CENTER_ALIGNMENT);
                // Placeholder border, replaced further down once the organization is known.
                base.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.yellow), ".", TitledBorder.LEFT,
                        TitledBorder.DEFAULT_POSITION, fonttitle, Color.black));
                try{ 
                // Adding the entry's container and the companion panel to base takes them out of
                // whatever parent they had before.
                panelchat.setLayout(new GridLayout(0, 3));
                panelchat.add(lab);
                base.add((Component)settings.listOlists.get(i).get(1));
                base.add(panelchat);
                    // The companion panel's first child must be a JPanel whose own first child is
                    // the DropTargetButton holding the organization.
                    JPanel panorg = (JPanel)panelchat.getComponent(0);
                    DropTargetButton orgbutt = (DropTargetButton)panorg.getComponent(0); 
                    // A null organization is stored back as empty, and empty becomes ".", so every
                    // panel gets a non-empty grouping key and border title.
                    if(orgbutt.getOrganization() == null){orgbutt.setOrganization("");}
                    String organization;
                    if(orgbutt.getOrganization().equals("")){
                        organization= ".";
                    }else{organization = orgbutt.getOrganization();}
                    // This one TitledBorder instance is handed to the DropTargetButton and the
                    // primary button and set on base, so a later setTitle on it shows through
                    // base's border.
                    TitledBorder titleblf = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.yellow), organization, TitledBorder.LEFT,
                            TitledBorder.DEFAULT_POSITION, fonttitle, colorg);
                    orgbutt.titleblf = titleblf;
                    buttprim.SetTitleBorder(titleblf);
                    buttprim.SetOrganization(organization);
                    orgbutt.base = base;
                    base.setBorder(titleblf);     
                    add(base);
                    // Groups base under its organization; the first panel for a key creates that
                    // key's list.
                    if(mappanel.get(organization) != null){
                        List<JPanel> panorgblf = mappanel.get(organization);
                        panorgblf.add(base);
                    }else{  
                    List<JPanel> panorgblf = new ArrayList<JPanel>();                    
                    panorgblf.add(base);
                    mappanel.put(organization, panorgblf);}
                    // Every BLF panel carries the shared popup, so the sort item can be reached
                    // from any of them.
                    base.setComponentPopupMenu(popup);                  
                    // Counts only panels that were actually added; skipped or failed entries do
                    // not enlarge the window.
                    pulsanti++;
                }catch(NullPointerException e1){}
            }
            }                        
            // Queue panels are built only when the moncode setting is on.
            if(blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings.moncode){
                // Each queue gets mnaos as listener, a hidden 300 by 50 frame for its details, and
                // a map entry keyed by queue name holding [queue, frame]; put replaces any list
                // kept for that name by an earlier build.
                for (AsteriskQueue asteriskQueue : blfmin.getblf().getTclient().getTrclient().mnaos.getasteriskServer().getQueues()) {        
                    asteriskQueue.addAsteriskQueueListener(blfmin.getblf().getTclient().getTrclient().mnaos);                    
                    JFrame framecoda = new JFrame();
                    framecoda.getRootPane().setBackground(Color.BLUE);
                    framecoda.setLayout(new GridLayout(0, 1));
                    framecoda.setSize(new Dimension(300,50)); 
                    framecoda.setLocationRelativeTo(null);
                    framecoda.validate();

                     List<Object> listacoda = new ArrayList<Object>();
                     listacoda.add(asteriskQueue);
                     listacoda.add(framecoda);
                     blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue().put(asteriskQueue.getName(), listacoda);         
                     // Each entry currently waiting in the queue also reports property changes to
                     // mnaos.
                     for (AsteriskQueueEntry asteriskChannel : asteriskQueue.getEntries()) {
                         asteriskChannel.addPropertyChangeListener(blfmin.getblf().getTclient().getTrclient().mnaos);                    
                     }
                } 
                if(blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue().size() > 0){
                     // Names come from the map's keys, whose order ConcurrentHashMap does not
                     // define, so queue order on screen can differ between builds. remove changes
                     // nothing when no queue is named default.
                     List<String> listqueue = new ArrayList<String>(blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue().keySet());
                     JFLog.log("stampo grandezza lista coda "+listqueue.size());
                     listqueue.remove("default");
                     // Queues are laid out three per panel. Each slot has its own try, so a
                     // missing queue ends only that slot: with four queues, g=0 fills one panel
                     // with three rows and g=3 fills one with a single row, because get(g+1) and
                     // get(g+2) throw there.
                     for(int g = 0; g < listqueue.size(); g+=3){
                         GridLayout gridpan = new GridLayout(3, 0);  
                         gridpan.setVgap(1);
                         JPanel basequeue = new JPanel();
                         basequeue.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "CODE", TitledBorder.LEFT,
                                TitledBorder.DEFAULT_POSITION, fonttitle, Color.darkGray));
                         basequeue.setBackground(Color.lightGray); 
                         basequeue.setLayout(gridpan);                         
                     try{
                         JPanel newpanelconf = new JPanel();
                         GridLayout gridpanconf = new GridLayout(0, 2);
                         newpanelconf.setLayout(gridpanconf);
                             // The row panel goes in slot 2 of the queue's list: set replaces one
                             // left there before, and when the list has only two elements the
                             // failing set falls through to add, giving [queue, frame, panel].
                             List<Object> listacoda = (List<Object>) blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue().get(listqueue.get(g));
                             try{
                                 listacoda.set(2, newpanelconf);}
                             catch(IndexOutOfBoundsException ex){
                                 listacoda.add(newpanelconf);}
                             JFLog.log("Stampo Grandezza Lista Coda "+listqueue.get(g)+" "+listacoda.size());
                             String numcoda = listqueue.get(g);  
                             // Shown name is the preference stored under the queue number,
                             // defaulting to the number itself.
                             String nomecoda = setup.prefs.prefs.get(numcoda, numcoda);             
                             CustomButton queuebutt = new CustomButton(nomecoda, settings.theme_color, Color.white, settings);
                             queuebutt.setFont(new Font("Verdana", Font.PLAIN, 12));
                             queuebutt.setnumcoda(numcoda);   
                             queuebutt.setForeground(Color.ORANGE);
                             queuebutt.setBorder(setup.bordnull);   
                             CustomButton queuebutt2 = new CustomButton("", settings.theme_color, Color.white, settings);
                             queuebutt2.setnumcoda(numcoda);
                             queuebutt2.setBackground(null);
                             queuebutt.setBackground(settings.theme_color);
                             queuebutt.setcolor1(settings.theme_color);
                             queuebutt.setcolor2(Color.lightGray);                                                      
                             NameCoda actcoda;
                             // Right-click menu whose single item hands this button to a NameCoda
                             // listener.
                             JPopupMenu menucoda = new JPopupMenu();
                             JMenuItem item1 = new JMenuItem("Associazione Nome Coda");
                             menucoda.add(item1);
                             queuebutt.setComponentPopupMenu(menucoda);
                             actcoda = new NameCoda(queuebutt);
                             item1.addActionListener(actcoda);
                             queuebutt2.setBackground(Color.gray);
                             queuebutt2.setcolor1(Color.gray);
                             queuebutt2.setcolor2(Color.white);
                             // Border captured before any hover change so mouseExited can put it
                             // back.
                             Border bordb = queuebutt2.getBorder();
                             MouseListener mlist;
                             mlist = new MouseListener(){
                                 // A click starts RedirectChannel on a new thread with the
                                 // settings, the BLF owner and the raw mouse event, so the work
                                 // does not run on the Swing event thread.
                                 public void mouseClicked(MouseEvent e) {
                                     new Thread(new RedirectChannel(getSettings(), getblf(), e)).start();}
                                 public void mousePressed(MouseEvent e) {}
                                 public void mouseReleased(MouseEvent e) {}
                                 // Hover shows a 2-pixel white outline; exit hides the border
                                 // painting and restores the captured border.
                                 public void mouseEntered(MouseEvent e) {
                                     JButton b = (JButton) e.getSource();
                                     b.setBorderPainted(true);
                                     b.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));}
                                 public void mouseExited(MouseEvent e) {
                                     JButton b = (JButton) e.getSource();
                                     b.setBorderPainted(false);
                                     b.setBorder(bordb);}};
                                 queuebutt2.addMouseListener(mlist);                             
                             // Clicking the name button shows the queue's detail frame through
                             // JButtonActionviewcoda.
                             queuebutt.addActionListener(new java.awt.event.ActionListener() {
                                 public void actionPerformed(java.awt.event.ActionEvent evt) {
                                    JButtonActionviewcoda(evt);}});
                          newpanelconf.add(queuebutt);
                          newpanelconf.add(queuebutt2);                                
                          basequeue.add(newpanelconf); 
                     }
                     catch(IndexOutOfBoundsException e1){}
                 JFLog.log("sono grandezza 2");
                     try{
                         JPanel newpanelconf2 = new JPanel();
                         GridLayout gridpanconf2 = new GridLayout(0, 2);
                         newpanelconf2.setLayout(gridpanconf2);
                             // Second slot: get(g+1) throws when only one queue is left in this
                             // group, so nothing of this slot is added. Unlike the first slot, the
                             // map list is fetched only after the buttons are built.
                             String numcoda = listqueue.get(g+1);  
                             String nomecoda = setup.prefs.prefs.get(numcoda, numcoda);            
                             CustomButton queuebutt_1 = new CustomButton(nomecoda, settings.theme_color, Color.white, settings);
                             queuebutt_1.setnumcoda(numcoda);
                             queuebutt_1.setFont(new Font("Verdana", Font.PLAIN, 12));
                             queuebutt_1.setForeground(Color.orange);
                             queuebutt_1.setBorder(setup.bordnull);
                                  NameCoda actcoda;
                                  JPopupMenu menucoda = new JPopupMenu();
                                  JMenuItem item1 = new JMenuItem("Associazione Nome Coda");
                                  menucoda.add(item1);
                                  queuebutt_1.setComponentPopupMenu(menucoda);
                                  actcoda = new NameCoda(queuebutt_1);
                                  item1.addActionListener(actcoda);                                   
                             CustomButton queuebutt_2 = new CustomButton("", settings.theme_color, Color.white, settings);
                             queuebutt_2.setnumcoda(numcoda);
                             queuebutt_2.setBorder(setup.bordnull);
                             queuebutt_1.setBackground(settings.theme_color);
                             queuebutt_1.setcolor1(settings.theme_color);
                             queuebutt_1.setcolor2(Color.lightGray);
                             queuebutt_2.setBackground(Color.gray);                            
                             queuebutt_2.setcolor1(Color.gray);
                             queuebutt_2.setcolor2(Color.white);
                             // Here the captured border is setup.bordnull, set just above, so
                             // mouseExited restores that rather than the button's default border.
                             Border bordb = queuebutt_2.getBorder();
                             MouseListener mlist;
                             mlist = new MouseListener(){
                             public void mouseClicked(MouseEvent e) {
                                 new Thread(new RedirectChannel(getSettings(), getblf(), e)).start();}
                             public void mousePressed(MouseEvent e) {}
                             public void mouseReleased(MouseEvent e) {}
                             public void mouseEntered(MouseEvent e) {
                                 JButton b = (JButton) e.getSource();
                                 b.setBorderPainted(true);
                                 b.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));}
                             public void mouseExited(MouseEvent e) {
                                 JButton b = (JButton) e.getSource();
                                 b.setBorderPainted(false);
                                 b.setBorder(bordb);}};
                                 queuebutt_2.addMouseListener(mlist);                                 
                         queuebutt_1.addActionListener(new java.awt.event.ActionListener() {
                             public void actionPerformed(java.awt.event.ActionEvent evt) {
                                JButtonActionviewcoda(evt);}});
                                // Same slot-2 rule as the first queue: replace the row panel if
                                // present, otherwise append it.
                                List<Object> listacoda1 = (List<Object>) blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue().get(listqueue.get(g+1));
                                try{
                                    listacoda1.set(2, newpanelconf2);}
                                catch(IndexOutOfBoundsException ex){
                                    listacoda1.add(newpanelconf2);}
                                JFLog.log("Stampo Grandezza Lista Coda "+listqueue.get(g+1)+" "+listacoda1.size());        
                             newpanelconf2.add(queuebutt_1);
                             newpanelconf2.add(queuebutt_2);                                
                             basequeue.add(newpanelconf2);
                            }
                     catch(IndexOutOfBoundsException e1){}
                 JFLog.log("sono grandezza 3");    
                     try{
                         JPanel newpanelconf3 = new JPanel();
                         GridLayout gridpanconf3 = new GridLayout(0, 2);
                         newpanelconf3.setLayout(gridpanconf3); 
                             // Third slot: get(g+2) throws when this group has fewer than three
                             // queues.
                             String numcoda = listqueue.get(g+2);  
                             String nomecoda = setup.prefs.prefs.get(numcoda, numcoda);            
                             CustomButton queuebutt_11 = new CustomButton(nomecoda, settings.theme_color, Color.lightGray, settings);
                             queuebutt_11.setFont(new Font("Verdana", Font.PLAIN, 12));
                             queuebutt_11.setnumcoda(numcoda);
                             queuebutt_11.setForeground(Color.orange);
                             queuebutt_11.setBorder(setup.bordnull);
                                  NameCoda actcoda;
                                  JPopupMenu menucoda = new JPopupMenu();
                                  JMenuItem item1 = new JMenuItem("Associazione Nome Coda");
                                  menucoda.add(item1);
                                  queuebutt_11.setComponentPopupMenu(menucoda);
                                  actcoda = new NameCoda(queuebutt_11);
                                  item1.addActionListener(actcoda);
                             CustomButton queuebutt_22 = new CustomButton("", Color.gray, Color.white, settings);
                             queuebutt_22.setnumcoda(numcoda);
                             queuebutt_22.setBorder(setup.bordnull);
                             queuebutt_11.setBackground(settings.theme_color);
                             queuebutt_11.setcolor1(settings.theme_color);
                             queuebutt_11.setcolor2(Color.lightGray);
                             queuebutt_22.setBackground(Color.gray);
                             queuebutt_22.setcolor1(Color.gray);
                             queuebutt_22.setcolor2(Color.white);
                             queuebutt_11.addActionListener(new java.awt.event.ActionListener() {
                             public void actionPerformed(java.awt.event.ActionEvent evt) {
                                JButtonActionviewcoda(evt);}});
                             Border bordb = queuebutt_22.getBorder();
                             MouseListener mlist;
                             mlist = new MouseListener(){
                             public void mouseClicked(MouseEvent e) {
                                 new Thread(new RedirectChannel(getSettings(), getblf(), e)).start();}
                             public void mousePressed(MouseEvent e) {}
                             public void mouseReleased(MouseEvent e) {}
                             public void mouseEntered(MouseEvent e) {
                                 JButton b = (JButton) e.getSource();
                                 b.setBorderPainted(true);
                                 b.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));}
                             public void mouseExited(MouseEvent e) {
                                 JButton b = (JButton) e.getSource();
                                 b.setBorderPainted(false);
                                 b.setBorder(bordb);}};
                                 queuebutt_22.addMouseListener(mlist);
                                List<Object> listacoda2 = (List<Object>) blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue().get(listqueue.get(g+2));
                                try{
                                    listacoda2.set(2, newpanelconf3);}
                                catch(IndexOutOfBoundsException ex){
                                    listacoda2.add(newpanelconf3);}
                                JFLog.log("Stampo Grandezza Lista Coda "+listqueue.get(g+2)+" "+listacoda2.size());      
                             newpanelconf3.add(queuebutt_11);
                             newpanelconf3.add(queuebutt_22);                                
                             basequeue.add(newpanelconf3);
                     }catch(IndexOutOfBoundsException e1){}
                     JFLog.log("sono grandezza 4");
                     // The queue panel is added and counted even when only some of its slots were
                     // filled.
                     this.add(basequeue);
                     panelplus.add(basequeue);
                     pulsanti++;
                     JFLog.log("sono grandezza 5");
                    }
            }}
            
            // Operator lines go three per panel the same way: row walks getlistconf in steps of 3,
            // and each slot pairs a panel from getlistcomp with the line's CustomButton.
            for(int row = 0; row < blfmin.getlistconf().size(); row+=3){
                GridLayout gridpan = new GridLayout(3, 0);  
                gridpan.setVgap(1);
                JPanel base = new JPanel();
                        base.setBackground(Color.lightGray); 
                        base.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Linee Operatore", TitledBorder.LEFT,
                                TitledBorder.DEFAULT_POSITION, fonttitle, Color.DARK_GRAY));
                        base.setLayout(gridpan);
                    try{
                    JPanel newpanelconf = new JPanel();
                    GridLayout gridpanconf = new GridLayout(0, 2);
                    newpanelconf.setLayout(gridpanconf);
                        // indexOf of the element just read returns row itself unless an equal
                        // element appears earlier, in which case that first match's panel is used,
                        // so getlistcomp must run parallel to getlistconf.
                        JPanel panelconf = (JPanel) blfmin.getlistcomp().get(blfmin.getlistconf().indexOf(blfmin.getlistconf().get(row)));
                        newpanelconf.add(panelconf);
                        CustomButton opbutton = (CustomButton)blfmin.getlistconf().get(row);
                        newpanelconf.add(opbutton);
                    base.add(newpanelconf);
                
                    JPanel newpanelconf2 = new JPanel();
                    GridLayout gridpanconf2 = new GridLayout(0, 2);
                    newpanelconf2.setLayout(gridpanconf2);
                        // When row+1 is past either list, the IndexOutOfBoundsException skips the
                        // rest and the catch adds base with the slots filled so far. With five
                        // lines, row 3 fills two slots and get(5) for the third throws.
                        JPanel panelconf2 = (JPanel) blfmin.getlistcomp().get(blfmin.getlistconf().indexOf(blfmin.getlistconf().get(row+1)));
                        newpanelconf2.add(panelconf2);
                        CustomButton opbutton2 = (CustomButton)blfmin.getlistconf().get(row+1);
                        newpanelconf2.add(opbutton2);    
                    base.add(newpanelconf2);
                    
                    JPanel newpanelconf3 = new JPanel();
                    GridLayout gridpanconf3 = new GridLayout(0, 2);
                    newpanelconf3.setLayout(gridpanconf3);
                        JPanel panelconf3 = (JPanel) blfmin.getlistcomp().get(blfmin.getlistconf().indexOf(blfmin.getlistconf().get(row+2)));
                        newpanelconf3.add(panelconf3);
                        CustomButton opbutton3 = (CustomButton)blfmin.getlistconf().get(row+2);
                        newpanelconf3.add(opbutton3);       
                    base.add(newpanelconf3);
                this.add(base);
                    panelplus.add(base);
                pulsanti++;} 
                    catch(IndexOutOfBoundsException ex){
                        this.add(base);
                        panelplus.add(base);
                    pulsanti++;}            
                    }
            // Final toolbar panel of three rows: text, configuration and mail controls; getbsort
            // and getbdnd buttons; then the getbacheca component.
            GridLayout gridpan = new GridLayout(3, 0);
            JPanel base = new JPanel();
            base.setBackground(Color.lightGray); 
            base.setLayout(gridpan);
                JPanel newpanmail = new JPanel();
                        newpanmail.setBorder(null);
                        GridLayout gridpanmail = new GridLayout(0, 3);
                        newpanmail.setLayout(gridpanmail);
                        // getbtext and getcheckmail may be null, in which case their cells are
                        // left out and the first row holds fewer items.
                        if (blfmin.getbtext() != null) newpanmail.add(blfmin.getbtext());
                        newpanmail.add(blfmin.getbconf());
                        if (blfmin.getcheckmail() != null) newpanmail.add(blfmin.getcheckmail().getmail());
                    base.add(newpanmail);                    
                    JPanel newpandnd = new JPanel();
                        newpandnd.setBorder(null);
                        GridLayout gridpandnd = new GridLayout(0, 2);
                        newpandnd.setLayout(gridpandnd);                    
                        newpandnd.add(blfmin.getbsort());
                        newpandnd.add(blfmin.getbdnd());
                    base.add(newpandnd);
                    base.add(blfmin.getbacheca());
                    base.setBorder(BorderFactory.createLineBorder(Color.gray));                
                add(base);
            panelplus.add(base);
            pulsanti++;
            // Saved bounds are used only when all four are non-zero. Otherwise width is 140 per
            // column and height 90 per grid row, rounded up: 7 panels in 3 columns gives (7+2)/3 =
            // 3 rows, so 420 by 270 at the current location.
            if(settings.Oriz_X != 0 && settings.Oriz_Y != 0 && settings.Oriz_Width != 0 && settings.Oriz_Height != 0){
                this.setBounds(settings.Oriz_X, settings.Oriz_Y, settings.Oriz_Width, settings.Oriz_Height);
            }else{
                this.setBounds(getX(), getY(), 140*numboriz, ((pulsanti + numboriz - 1)/numboriz)*90);
            }            
            // With the sortblf setting on, the freshly built grid is reordered by organization
            // straight away.
            if(blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings.sortblf){
                JFLog.log("sono in riorg");
                JButtonActionsettOrg(null);}}
    
    /**
     * Shows the detail frame of the clicked queue button: its numcoda keys mapqueue, and element 1
     * of that list is the frame built in setBlfOriz. A queue missing from the map leaves listacoda
     * null and the get throws.
     */
    private void JButtonActionviewcoda(ActionEvent evt){
        CustomButton buttcoda = (CustomButton)evt.getSource();
        ConcurrentHashMap<String, List<Object>> mapqueue = blfmin.getblf().getTclient().getTrclient().mnaos.getmapqueue();
        List<Object> listacoda = mapqueue.get(buttcoda.getnumcoda());
        JFrame framecoda = (JFrame) listacoda.get(1);
        // Title uses the button's visible text, which is the stored preference name when one
        // exists.
        framecoda.setTitle("CODA "+buttcoda.getText());
        framecoda.setVisible(true);}
    
    /**
     * Accessors the anonymous mouse listeners use to pass the owner's BLF object and settings to
     * RedirectChannel.
     */
    private BLFNew getblf(){
        return blfmin.getblf();}
    private SettingBLF getSettings(){
        return settings;}
   
    /**
     * Reorders the grid by organization without rebuilding panels. The TreeMap copy sorts keys in
     * String order; panels of the second key onward are added first, each retitled to its key,
     * then the lowest key's panels, then all of panelplus. Since "." sorts before digits and
     * letters, panels without an organization usually form that lowest group and land last among
     * BLF panels. evt is never read, so null is accepted.
     */
    public void JButtonActionsettOrg(java.awt.event.ActionEvent evt) {                                           
        Map<String, List<JPanel>> treeMap = new TreeMap<String, List<JPanel>>(mappanel);
        List<String> org = new ArrayList<String>(treeMap.keySet());
        // nothing to reorder when no BLF panel was built
        if(org.isEmpty()){
            return;}
        // This is the list stored in mappanel, not a copy, so removals below change the map's
        // contents too.
        List<JPanel> panelorgblf0 = mappanel.get(org.get(0));
        this.getContentPane().removeAll();  
        for(int r = 1; r < org.size(); r++){
            JFLog.log("ordino "+org.get(r));
            List<JPanel> panelorgblf = mappanel.get(org.get(r));
            JFLog.log("grandezz "+panelorgblf.size());
            for(int y = 0; y < panelorgblf.size(); y++){
                this.add(panelorgblf.get(y));
                // A panel also listed under the lowest key is taken out of that list so it is not
                // added twice at the end.
                if(panelorgblf0.contains(panelorgblf.get(y))){
                    panelorgblf0.remove(panelorgblf.get(y));}
                // Every base in mappanel gets a TitledBorder in setBlfOriz, so the cast holds;
                // setting the title to the key keeps the shown organization in step with the
                // grouping.
                TitledBorder title = (TitledBorder)panelorgblf.get(y).getBorder();                                 
                title.setTitle(org.get(r));
                panelorgblf.get(y).repaint();}}
        for(int u = 0; u < panelorgblf0.size(); u++){
            this.add(panelorgblf0.get(u));}
        // Non-organization panels always follow the BLF groups, in their original build order.
        for(int i = 0; i < panelplus.size(); i++){
            this.add(panelplus.get(i));}
        
        // Needed after removeAll and the adds so the grid lays the panels out in their new order.
        this.validate();
    }

    
    /**
     * Sets the window title and a GroupLayout with 523 by 433 gaps only so that pack gives a
     * starting size and setLocationRelativeTo(null) centers the frame; the constructor then
     * replaces this layout with the grid.
     */
    private void initComponents() {

        setTitle("Pannello Operatore");        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 523, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 433, Short.MAX_VALUE)
        );
        pack();
        setLocationRelativeTo(null);
    }                   
}
