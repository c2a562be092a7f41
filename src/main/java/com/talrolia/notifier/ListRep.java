/*
 * Shows the call history in three tabs for missed, received and placed calls, loading each from
 * DBReport when the selected tab changes. Only one list and one scroll pane exist: SetListReports
 * refills the list and moves the pane into the chosen tab's panel. Panel names match the tab
 * titles, so processTabChange can tell which tab is selected.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tmatesoft.sqljet.core.SqlJetException;

@SuppressWarnings({"serial"})
public class ListRep extends JTabbedPane { 
    private JList list;
    private DefaultListModel model;
    private JFrame frame;
    private PopSearch popsearch;
    private JPanel panel1;
    private JPanel panel2;
    private JPanel panel3;
    private BorderLayout blayout1;
    private BorderLayout blayout2;
    private BorderLayout blayout3;
    // Built from the owner's settings; ChiamateJet returns the rows for one call kind.
    private DBReport dbreport;
    private JScrollPane pane;
    public SettingBLF  settings;
    
    public ListRep(PopSearch popsearch){
        this.popsearch = popsearch;
        this.settings = popsearch.gettrayp().settings;
        dbreport = new DBReport(popsearch.gettrayp().settings);
          
        panel1 = new JPanel();
        // processTabChange compares this panel name, so it must match one of the three strings
        // checked there.
        panel1.setName("Perse");
        panel2 = new JPanel();
        panel2.setName("Ricevute");
        panel3 = new JPanel();
        panel3.setName("Effettuate");
        
        blayout1 = new BorderLayout();
        blayout2 = new BorderLayout();
        blayout3 = new BorderLayout();
        
        
        panel1.setLayout(blayout1);
        panel2.setLayout(blayout2);
        panel3.setLayout(blayout3);
    
        addTab("Perse", panel1);
        addTab("Ricevute", panel2);
        addTab("Effettuate", panel3);
        
        // A database error during a reload is logged at SEVERE; the tab still switches and the
        // list keeps its previous rows.
        addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
                try {
                    processTabChange();
                } catch (SqlJetException ex) {
                    Logger.getLogger(ListRep.class.getName()).log(Level.SEVERE, null, ex);
                }
          }
        });

     
        model = new DefaultListModel();
        list = new JList(model);
        list.setBackground(new Color(51,51,51));
        list.setFont(new java.awt.Font("Source Code Pro", Font.PLAIN,12));
        list.setForeground (new Color(204,204,204));
        
        // Starts with no view; SetListReports puts the list into it.
        pane = new JScrollPane();
        
        
    }
    
    
    private void processTabChange() throws SqlJetException{
      Component c= getSelectedComponent();
      // Each tab maps to a query kind: Perse to "perse", Ricevute to "risposte", Effettuate to
      // "effettuate".
      if (c.getName().equals("Perse")){
          SetListReports(dbreport.ChiamateJet("perse"),"Perse");
      }
      
      if (c.getName().equals("Ricevute")){
          SetListReports(dbreport.ChiamateJet("risposte"),"Ricevute");
      }
      if (c.getName().equals("Effettuate")){
          SetListReports(dbreport.ChiamateJet("effettuate"),"Effettuate");
      }
    }
    
    
    public void SetListReports(List ll,String tipolista){
        model.removeAllElements();
        for (int i=0;i<ll.size();i++){
            // Each row is a String array shown as fields 1, 2, 0 and 3; for {"a","b","c","d"} the
            // line reads "b c a d".
            model.addElement(((String[])ll.get(i))[1] + " " + ((String[])ll.get(i))[2] + " " + ((String[])ll.get(i))[0] + " " + ((String[])ll.get(i))[3]);
        }
        
        if (tipolista.equals("Perse")){
            // A Swing component has only one parent, so adding the single scroll pane to this
            // panel takes it out of the panel that held it before, and only the selected tab shows
            // the list.
            pane.setViewportView(list);
            panel1.add(pane,BorderLayout.CENTER);
        }
        if (tipolista.equals("Ricevute")){
            pane.setViewportView(list);
            panel2.add(pane,BorderLayout.CENTER);
           
        }
        
        if (tipolista.equals("Effettuate")){
            pane.setViewportView(list);
            panel3.add(pane,BorderLayout.CENTER);
           
        }
        
        list.addListSelectionListener(new SharedListSelectionHandler(this));
    }
    
    
    public JList getlist(){
        return list;
    }
    
    public PopSearch getpopsearch(){
        return popsearch;
    }
    
    
}
