/*
 * Shows a chat history table in a single tab titled "200", with Date and Message columns filled
 * from DBReport.getChatMsg for a user. Rows are read-only and sortable. Releasing the mouse copies
 * a cell of the selected row into the PopSearch text field, and a double-click starts a DialThread
 * that dials that cell's value over SIP.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.DBReport;
import com.talrolia.notifier.PopSearch;
import com.talrolia.threads.DialThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ListChat extends JTabbedPane {

     private final List<String> columns = new ArrayList<String>();
     private List<String[]> values;
     private TableModel tableModel;
     private JTable table;
     private final PopSearch popsearch;
     private final JPanel panel1;
     private final BorderLayout blayout1;
     private final DBReport dbreport;
     private final JScrollPane pane;
     /**
      * Swing delivers mouseReleased before mouseClicked, so the double-click dial reads the column
      * index chosen by the release handler of the same click.
      */
     private int colonnanumero;
     private String tipolista;

     public ListChat(PopSearch popsearch1) {
         this.popsearch = popsearch1;
         dbreport = new DBReport(popsearch.gettrayp().settings);
         panel1 = new JPanel();
         panel1.setName("Chat");
         blayout1 = new BorderLayout();
         panel1.setLayout(blayout1);
         addTab("200", panel1);
         pane = new JScrollPane();
          // The first load uses "200", the same value as the tab title.
          SetListChat("200");
     }

     /**
      * Each call clears and rebuilds the columns, model and table. setViewportView swaps the new
      * table into the same scroll pane, and BorderLayout keeps a single centre component.
      */
     public void SetListChat(String user) {
         columns.clear();
         columns.add("Date");
         columns.add("Message");
         values = dbreport.getChatMsg(user);
         // Each row is a String[], and toArray(new Object[0][]) turns the list into the Object[][]
         // that DefaultTableModel takes.
         tableModel = new DefaultTableModel(values.toArray(new Object[0][]), columns.toArray()) {

             @Override
             public boolean isCellEditable(int row, int column) {
                 return false;
             }
         };

         table = new JTable(tableModel);
         table.addMouseListener(new MouseAdapter() {

             @Override
             public void mouseReleased(MouseEvent evt) {
                 users_tableMouseReleased(evt);
             }
             // doppio click DIALTHREAD

             @Override
             public void mouseClicked(final MouseEvent evt) {
                 if (evt.getClickCount() == 2) {
                     new Thread(new DialThread(table.getValueAt(table.getSelectedRow(), colonnanumero).toString(), popsearch. gettrayp().getMaNaos(), "SIP")).start();
                 }
             }
         });
         table.setBackground(popsearch.getsettings().theme_color);
         table.setFont(new java.awt.Font("Source Code Pro", 0, 12)); // NOI18N
         table.setForeground(new java.awt.Color(204, 204, 204));
         table.getTableHeader().setFont(new java.awt.Font("Source Sans Pro", 1, 13)); // NOI18N

         // Sorting reorders view rows. getSelectedRow and getValueAt both work in view
         // coordinates, so they stay consistent with each other.
         table.setAutoCreateRowSorter(true);
         table.getTableHeader().setReorderingAllowed(false);
         for (int i = 0; i < table.getColumnCount(); i++)
         {
         }

         pane.setViewportView(table);
         panel1.add(pane, BorderLayout.CENTER);
     }

     /**
      * The column is chosen by tipolista: "Perse" gives column 2, and any other value, including
      * null, gives column 3.
      */
     private void users_tableMouseReleased(java.awt.event.MouseEvent evt) {
         if ("Perse".equals(tipolista)) {
             colonnanumero = 2;
         } else {
             colonnanumero = 3;
         }
         popsearch.jTextField1.setText(table.getValueAt(table.getSelectedRow(), colonnanumero).toString());
     }

 

}
