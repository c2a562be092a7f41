/*
 * Configuration window for the horizontal BLF panel. It lays out each entry of settings.listOlists
 * as a cell holding a text field, a combo box and a button panel, in a grid whose column count
 * grows with the number of entries. The constructor can mark the last button as the slot for a
 * chat room being created, or blank the button of a room being destroyed. Saving stores the
 * buttons through the BLF display, replaces the tray's horizontal window with a new one, switches
 * to the horizontal layout, closes this frame and may start an XMPP login.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.setup;
import com.talrolia.xmpp.PrefLogin;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class BlfOrizSet extends JFrame {

    
    private final TrayPop trayp;
    /**
     * Holds the last entry's button when a chat room is being created; otherwise it stays null.
     */
    public CustomButton buttonroom;
    private SettingBLF settings;
    
public BlfOrizSet(TrayPop trayp, boolean createchat,String roomname,boolean destroyroom) {        
    // The column count depends on the number of entries: up to 30 gives 3, 31 to 50 gives 5, and
    // 51 to 100 gives 8. Above 100 none of the checks match, so it stays at 3.
    int numerocolonne=3;
    this.trayp=trayp;
    settings=trayp.settings;
    // Registers this frame with the tray before the frame is built.
    trayp.setBlfOrizSet(this);
    initComponents();
    setIconImage(setup.beelog);
    getContentPane().setBackground(settings.theme_color);
        
    if(settings.listOlists.size()<=30) numerocolonne=3;
    if(settings.listOlists.size()>30 && settings.listOlists.size()<=50) numerocolonne=5;
    if(settings.listOlists.size()>50 && settings.listOlists.size()<=100) numerocolonne=8;
        
    // Replaces the GroupLayout set in initComponents with a grid of zero rows, so rows are added
    // as cells arrive.
    GridLayout grid = new GridLayout(0, numerocolonne);
    setLayout(grid);
    int pulsanti=0;    
    for(int i=0; i<settings.listOlists.size();i++){
        GridLayout gridpan = new GridLayout(2,0);
        JPanel base = new JPanel();
        base.setBackground(Color.lightGray);
        base.setLayout(gridpan);
        // Each entry is a list used by position: 0 is the combo box, 1 the panel whose first
        // component is the button, and 2 the text field.
        JPanel buttpanel=(JPanel)(JPanel)settings.listOlists.get(i).get(1);
        CustomButton but=(CustomButton) buttpanel.getComponent(0);
        but.setText(but.getName());
        JPanel paneldown = new JPanel();
        GridLayout gridpandown=new GridLayout(0,2);
        paneldown.setLayout(gridpandown);
        JComboBox comboblf=(JComboBox) settings.listOlists.get(i).get(0);
        // The button's name is added to the combo and selected, so the combo shows the current
        // assignment.
        comboblf.addItem(but.getName());
        comboblf.setSelectedItem(but.getName());
        paneldown.add(comboblf);
        JTextField textblf=((JTextField)settings.listOlists.get(i).get(2));
        paneldown.add(buttpanel);    
        base.add(textblf);
        base.add(paneldown);
        base.setBorder(BorderFactory.createLineBorder(Color.yellow,1));
        add(base);
        pulsanti+=1;
    
     
        // When destroying a room, the button named after that room loses its name and text, and
        // its text field is emptied.
        if(destroyroom && but.getName().equals(roomname)){
            but.setName(""); //faccio scomparire
            but.setText("");
            textblf.setText("");
        }else{
             
            // The last entry becomes the new chat-room slot and gets the group colour. With a room
            // name, that name is placed in the combo and the text field; without one, the button
            // is flagged with setcheckroom.
            if((i==settings.listOlists.size()-1) && createchat){
                comboblf.setBackground(setup.colorgroup);
                but.setcolor1(setup.colorgroup);
                but.setcolor2(Color.GRAY);
                if(roomname!=null){
                      ((JComboBox)settings.listOlists.get(i).get(0)).addItem(roomname);
                      ((JComboBox)settings.listOlists.get(i).get(0)).setSelectedItem(roomname);
                      ((JTextComponent)settings.listOlists.get(i).get(2)).setText(roomname);
                }else{    
                      but.setcheckroom(true);
                }  
                buttonroom=but;
            }
        }
    }

    GridLayout gridpan = new GridLayout(1,0);
    JPanel base = new JPanel();
    base.setBackground(Color.lightGray);
    base.setLayout(gridpan);
    // The Save button fills one extra cell after all the entries, which is why pulsanti is
    // incremented again below.
    CustomButton buttsave=new CustomButton("",settings.theme_color.brighter(),settings.theme_color.brighter(),settings);
    buttsave.setText("SAVE");
    buttsave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        blfsave();
      }
    }); 
        
    base.add(buttsave); 
    base.setBorder(BorderFactory.createLineBorder(Color.gray));
    add(base);
    pulsanti+=1;
        
    setLocationRelativeTo(null);
    // The width is 140 per column and the height 70 per row, with rows rounded up. For example, 10
    // entries plus Save make 11 cells; over 3 columns that is (11+2)/3 = 4 rows, giving 420 by
    // 280.
    setSize(140*numerocolonne,((pulsanti+numerocolonne-1)/numerocolonne)*70);
    
}
  
     
    public void blfsave(){
        // Saves first, then disposes any existing horizontal window and clears it from the tray,
        // so only the new one stays registered.
        trayp.getTrClientin().getblfnaos().getblf().saveBlfButt();
        if(trayp.getBlfOriz()!=null){
           trayp.getBlfOriz().dispose();
           trayp.setBlfOriz(null); 
        } 
        // The new window takes its column count from Oriz_numb_col, not from the count computed in
        // the constructor.
        BlfOriz blforiz = new BlfOriz(trayp.settings,trayp.getTrClientin().getblfnaos().getblf().getblfmin(),trayp.settings.Oriz_numb_col);
        blforiz.setBounds(trayp.settings.Oriz_X,trayp.settings.Oriz_Y,trayp.settings.Oriz_Width,trayp.settings.Oriz_Height);
        trayp.setBlfOriz(blforiz);
        blforiz.setVisible(true);
        trayp.settings.Vertical_Layout=false;
        this.dispose();
         // The login runs only when checkloginbeforesettings is set; any exception it throws is
         // logged.
         if(trayp.settings.checkloginbeforesettings){
            try {
                new PrefLogin(this.trayp).JButtonActionPerformedXmpp(null);
            } catch (Exception ex) {
                Logger.getLogger(BlfOrizSet.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
    
    /**
    * This method is called from within the constructor to initialize the form.
    */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Closing disposes only this frame; the listener below also disposes the tray's horizontal
        // window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configurazione Pannello");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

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

    /**
     * Runs when the user closes the window; disposes the tray's current horizontal window if there
     * is one.
     */
    private void formWindowClosing(WindowEvent evt) {
        JFLog.log("sono in form close");
        if(trayp.getBlfOriz()!=null)
            trayp.getBlfOriz().dispose();
    }

}
