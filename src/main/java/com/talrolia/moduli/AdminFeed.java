package com.talrolia.moduli;

import com.talrolia.notifier.TrayPop;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javaforce.JFLog;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXDatePicker;

public class AdminFeed extends javax.swing.JFrame {


    TrayPop trayp;
    UtenteJInternalFrame ut_intframe;
    CardJInternalFrame utente_card;
    CdrInternalFrame cdr_feed;
    ImpJInternalFrame imp_feed;
    Dimension frame;
    
    

    /**
     * Creates new form AdminFeed
     */
    public AdminFeed(TrayPop trayp) {
        this.trayp = trayp;
        frame = new Dimension();
        frame.height = 880;
        frame.width = 850;
        initComponents();
        imp_feed = new ImpJInternalFrame(this);
        imp_feed.setVisible(false);
        desktop_pane.add(imp_feed);
        cdr_feed = new CdrInternalFrame(this);
        cdr_feed.setVisible(false);
        desktop_pane.add(cdr_feed);
        utente_card = new CardJInternalFrame(this);
        utente_card.setVisible(false);
        desktop_pane.add(utente_card);
        ut_intframe = new UtenteJInternalFrame(this);
        ut_intframe.setVisible(false);
        desktop_pane.add(ut_intframe);

        setSize(frame);
        JFLog.log("Stampo altezza " + getHeight() + " " + getWidth());

    }

    private void initComponents() {

        jCheckBox1 = new javax.swing.JCheckBox();
        desktop_pane = new javax.swing.JDesktopPane();
        toolbar = new javax.swing.JToolBar();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        jCheckBox1.setText("jCheckBox1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new java.awt.Dimension(900, 680));

        toolbar.setRollover(true);

        jButton3.setText("UTENTI");
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton3.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        toolbar.add(jButton3);

        jButton4.setText("SCHEDE");
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton4.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        toolbar.add(jButton4);

        jButton1.setText("CDR");
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        toolbar.add(jButton1);

        jButton2.setText("IMPOSTAZIONI");
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton2.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        toolbar.add(jButton2);

        javax.swing.GroupLayout desktop_paneLayout = new javax.swing.GroupLayout(desktop_pane);
        desktop_pane.setLayout(desktop_paneLayout);
        desktop_paneLayout.setHorizontalGroup(
            desktop_paneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(toolbar, javax.swing.GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
        );
        desktop_paneLayout.setVerticalGroup(
            desktop_paneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(desktop_paneLayout.createSequentialGroup()
                .addComponent(toolbar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 797, Short.MAX_VALUE))
        );
        desktop_pane.setLayer(toolbar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(desktop_pane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(desktop_pane)
        );

        pack();
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        if (utente_card != null) {
            utente_card.setVisible(false);
        }
        if (cdr_feed != null) {
            cdr_feed.setVisible(false);
        }
        imp_feed.setVisible(false);
        ut_intframe.setVisible(true);
        ut_intframe.setSize(desktop_pane.getWidth(), desktop_pane.getHeight() - 30);

        String scheda_corrente = null;
        int id_scheda_corrente = 0;
        
        try {
            scheda_corrente = ut_intframe.combo_card.getSelectedItem().toString();
            id_scheda_corrente = ut_intframe.mapcodici.get(scheda_corrente);
        } 
        catch (NullPointerException e) {
        }
        
        ut_intframe.riempiSchede();  
        ut_intframe.combo_card.setSelectedItem(scheda_corrente);
        if(ut_intframe.combo_card.getSelectedIndex() <= -1 ){
            ut_intframe.combo_card.addItem(scheda_corrente);
            ut_intframe.combo_card.setSelectedItem(scheda_corrente);
            ut_intframe.mapcodici.put(scheda_corrente, id_scheda_corrente);
        }
    }
    
    public void setNewFrame(){
        jButton3ActionPerformed(null);
    }

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        if (ut_intframe != null) {
            ut_intframe.setVisible(false);
        }
        if (cdr_feed != null) {
            cdr_feed.setVisible(false);
        }
        imp_feed.setVisible(false);
        utente_card.setVisible(true);
        utente_card.setSize(desktop_pane.getWidth(), desktop_pane.getHeight() - 30);
        utente_card.riempiTabella();
        JFLog.log("stampo altezza 2" + getHeight() + " " + getWidth());
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        if (ut_intframe != null) {
            ut_intframe.setVisible(false);
        }
        if (utente_card != null) {
            utente_card.setVisible(false);
        }
        imp_feed.setVisible(false);
        cdr_feed.setVisible(true);
        cdr_feed.setSize(desktop_pane.getWidth(), desktop_pane.getHeight() - 30);
        
    }                                        

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        if (ut_intframe != null) {
            ut_intframe.setVisible(false);
        }
        if (utente_card != null) {
            utente_card.setVisible(false);
        }
        if(cdr_feed != null){
            cdr_feed.setVisible(false);
        }
        imp_feed.setVisible(true);
        imp_feed.setSize(desktop_pane.getWidth(), desktop_pane.getHeight() - 30);
        imp_feed.getImpostazioni();
    }

    public List<String> getColumns() {
        List<String> columns = new ArrayList<>();

        columns.add("DATA");
        columns.add("DA:");
        columns.add("A:");
        columns.add("DURATA");
        columns.add("DURATA EFF.");
        columns.add("UTENTE");
        columns.add("SCHEDA");
        columns.add("ESITO");
        columns.add("AUDIO");
        return columns;
    }

    public String[] checkdate(JXDatePicker da, JXDatePicker a) {

        String[] da_a = new String[2];
        Date data_da = da.getDate();
        Date data_a = a.getDate();
        String date_a = null;
        String date_da = null;

        if (data_da != null && data_a != null) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date_a = format.format(data_a);
            // extend the end date to the end of that day
            date_a = date_a.replace("00:00:00", "23:59:00");
            date_da = format.format(data_da);
        } else {
            JOptionPane.showMessageDialog(this, "Valorizzare i campi date", "Attenzione: ", JOptionPane.ERROR_MESSAGE);

        }

        da_a[0] = date_da;
        da_a[1] = date_a;

        return da_a;
    }

    private javax.swing.JDesktopPane desktop_pane;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JToolBar toolbar;
}
