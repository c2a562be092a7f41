/*
 * Shows call history in three tabs (missed, received and made calls) and lets the user act on a
 * call's number. Selecting a tab runs processTabChange, which loads rows from DBReport by one of
 * two queries chosen by settings.gestionevision and hands them to SetListReports. SetListReports
 * builds a new model and JTable each time and moves the one shared scroll pane into the panel for
 * that list. Right-click offers insertion into the address book, a plain click copies the number
 * into the search field, and a double-click dials it. With gestionevision set, a fifth RecFile
 * column holds a button editor that can ask a server to play a recording or fetch the file.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.DialThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.tmatesoft.sqljet.core.SqlJetException;

public class ListReports extends JTabbedPane {
    /**
     * Header labels, cleared and refilled on every SetListReports call so their order always
     * matches the row arrays: Date, Duration, Name, Number and, with gestionevision, RecFile.
     */
    private final List<String> columns;
    private List<String[]> values;
    private TableModel tableModel;
    private javax.swing.JTable table;
    /**
     * Replaced by a new sorter on every SetListReports call, so a reference kept by outside code
     * points at a table that is no longer shown.
     */
    public javax.swing.table.TableRowSorter sorter;
    private final PopSearch popsearch;
    private final JPanel panel1;
    private final JPanel panel2;
    private final JPanel panel3;
    private final BorderLayout blayout1;
    private final BorderLayout blayout2;
    private final BorderLayout blayout3;
    private final DBReport dbreport;
    /**
     * A single scroll pane shared by all three tabs; a Swing component has one parent, so adding
     * it to one panel removes it from the panel that held it before.
     */
    private final JScrollPane pane;
    /**
     * Column index used to read the phone number from the selected row; the popup action and the
     * release handler both set it to 3, the Number column.
     */
    private int colonnanumero;
    /**
     * List kind, one of "Perse", "Ricevute" or "Effettuate"; it picks the target panel and is read
     * again by the popup action.
     */
    private String tipolista;
    private final JPopupMenu popupMenu;
    private SettingBLF settings;
    
    /**
     * The tab change listener is added after the tabs, so the automatic selection of the first
     * added tab loads nothing; rows appear only on a later tab change or a direct SetListReports
     * call.
     */
    public ListReports(PopSearch popsearch){
        this.popsearch = popsearch;
        this.settings = popsearch.gettrayp().settings;
        popupMenu = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem("Inserisci in rubrica");
        deleteItem.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ){
                Component c = (Component)e.getSource();
                JPopupMenu popup = (JPopupMenu)c.getParent();
                // The table is taken from the popup's invoker rather than the field, so the action
                // reads the table the popup was actually shown on.
                JTable table = (JTable)popup.getInvoker();
                JFLog.log("tipolista "+tipolista);
                // Every list kind maps to column 3, the Number column in the Date, Duration, Name,
                // Number order built by SetListReports.
                if(tipolista.equals("Perse")) colonnanumero = 3;
                if(tipolista.equals("Ricevute") || tipolista.equals("Effettuate")) colonnanumero = 3;
                JFLog.log(table.getValueAt(table.getSelectedRow(), colonnanumero).toString());
                inserimentoRubrica(table.getValueAt(table.getSelectedRow(), colonnanumero).toString());
            }
        });
        popupMenu.add( deleteItem );
        columns = new ArrayList<>();
        dbreport = new DBReport(settings);
        panel1 = new JPanel();
        // Each panel's name equals its tab title, which processTabChange compares with getName to
        // know which list was selected.
        panel1.setName(settings.l.Missed);
        panel2 = new JPanel();
        panel2.setName(settings.l.Received);
        panel3 = new JPanel();
        panel3.setName(settings.l.Made);
        blayout1 = new BorderLayout();
        blayout2 = new BorderLayout();
        blayout3 = new BorderLayout();
        panel1.setLayout(blayout1);
        panel2.setLayout(blayout2);
        panel3.setLayout(blayout3);
        addTab(settings.l.Missed, panel1);
        addTab(settings.l.Received, panel2);
        addTab(settings.l.Made, panel3);
        addChangeListener(new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                try {
                    processTabChange();
                } catch (SqlJetException ex) {
                    Logger.getLogger(ListReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        pane = new JScrollPane();
                
    }
    
    /**
     * Always rebuilds the address book frame: any existing one is disposed, a new one is made by
     * setFrameRubrica, prefilled with the number and flagged fromcdr. The reports frame is hidden
     * and the new frame sits directly above popsearch, e.g. popsearch at y 600 and a frame 400
     * high give y 200.
     */
    private void inserimentoRubrica(String inserimento){
        if(popsearch.getrubrica()!=null) {
            popsearch.getrubrica().dispose();
        }
        popsearch.setFrameRubrica();
        popsearch.getrubrica().jTextField6.setText(inserimento);
        popsearch.getrubrica().fromcdr = true;
        popsearch.getframereports().setVisible(false);
        popsearch.getrubrica().setLocation(popsearch.getX(), popsearch.getY()-popsearch.getrubrica().getHeight());
        popsearch.getrubrica().setVisible(true);
    }
    
    /**
     * Without gestionevision the rows come from ChiamateJet with the keys "perse", "risposte" or
     * "effettuate". Otherwise getChiamate gets "persa", "ricevuta" or "effettuata", the account,
     * the search field text twice, true and the row limit. A null result shows an error dialog and
     * leaves the previous table in place.
     */
    private void processTabChange() throws SqlJetException{
        Component c = this.getSelectedComponent();
        if(!settings.gestionevision){
            if(c.getName().equals(settings.l.Missed)){
                SetListReports(dbreport.ChiamateJet("perse"), "Perse");
            }
            if(c.getName().equals(settings.l.Received)){
                SetListReports(dbreport.ChiamateJet("risposte"), "Ricevute");
            }
            if(c.getName().equals(settings.l.Made)){
                SetListReports(dbreport.ChiamateJet("effettuate"), "Effettuate");
            }
        }else{
            if(c.getName().equals(settings.l.Missed)){
                List ll = dbreport.getChiamate("persa", settings.account , popsearch.jTextField1.getText() , popsearch.jTextField1.getText(),true, settings.limit_cdr_call);
                if(ll != null ) SetListReports(ll, "Perse"); else JOptionPane.showMessageDialog(this, "Errore", "ERRORE",JOptionPane.ERROR_MESSAGE);
            }
            if(c.getName().equals(settings.l.Received)){
                List ll = dbreport.getChiamate("ricevuta", settings.account , popsearch.jTextField1.getText() , popsearch.jTextField1.getText(),true, settings.limit_cdr_call);
                if(ll != null ) SetListReports(ll, "Ricevute"); else JOptionPane.showMessageDialog(this, "Errore", "ERRORE",JOptionPane.ERROR_MESSAGE);
            }
            if(c.getName().equals(settings.l.Made)){
                List ll = dbreport.getChiamate("effettuata", settings.account , popsearch.jTextField1.getText() , popsearch.jTextField1.getText(),true, settings.limit_cdr_call);
                if(ll != null ) SetListReports(ll, "Effettuate"); else JOptionPane.showMessageDialog(this, "Errore", "ERRORE",JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Any List whose elements are Object arrays works, since the rows are turned into a 2D array
     * for DefaultTableModel. With gestionevision off there are only four columns, so index 4 never
     * exists and no cell is editable.
     */
    public void SetListReports(List ll , String tipolista){
        this.tipolista = tipolista;
        columns.clear();
        columns.add(settings.l.Date);
        columns.add(settings.l.Duration);
        columns.add(settings.l.Name);
        columns.add(settings.l.Number);
        if(settings.gestionevision) columns.add("RecFile");
        
        values = ll;
        
        tableModel = new DefaultTableModel(values.toArray(new Object[][]{}), columns.toArray()) {                
            
            // only the RecFile column is editable
            public boolean isCellEditable(int row, int column) {
                return (column == 4);
            }
        };
        table = new javax.swing.JTable(tableModel);
        // Date values are shown as day-month-year hours:minutes:seconds; anything else, such as a
        // preformatted string, passes through unchanged.
        TableCellRenderer tableCellRenderer = new DefaultTableCellRenderer() {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value instanceof Date) {
                    value = f.format(value);
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };
        table.getColumnModel().getColumn(0).setCellRenderer(tableCellRenderer);
        table.addMouseListener( new MouseAdapter(){
            // Platforms differ on whether the press or the release is the popup trigger, so a
            // triggering press is handled exactly like a release.
            public void mousePressed(final MouseEvent evt) {
                if(evt.isPopupTrigger()) mouseReleased(evt);
            }
            public void mouseReleased(final MouseEvent evt) {
                if(evt.isPopupTrigger()){
                    JTable source = (JTable)evt.getSource();
                    int row = source.rowAtPoint(evt.getPoint());
                    int column = source.columnAtPoint(evt.getPoint());
                    // The row under the pointer is selected unless it already is, so the popup
                    // action reads the clicked row and an existing multi-row selection is kept.
                    if (! source.isRowSelected(row))
                        source.changeSelection(row, column, false, false);
                    popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }else{
                    // Any non-popup release copies the selected row's number into the search field
                    // through users_tableMouseReleased.
                    users_tableMouseReleased(evt);
                }
            }
            public void mouseClicked(final MouseEvent evt) {
                if(evt.getClickCount()==2){
                    // The release before a second click has already set colonnanumero to 3, so the
                    // number is dialed over "SIP" on a new thread, keeping the event thread free.
                    new Thread(new DialThread(table.getValueAt(table.getSelectedRow(), colonnanumero).toString(),popsearch.gettrayp().getMaNaos(),"SIP")).start();
                }
            }
        });
        table.setBackground(settings.theme_color);
        table.setFont(new Font("Source Code Pro", Font.PLAIN, 12));
        table.setForeground(Color.white);
        table.getTableHeader().setFont(new java.awt.Font("Source Sans Pro", Font.BOLD, 13));
        // getSelectedRow and getValueAt both work in view coordinates, so the handlers read the
        // right row after the sorter reorders it.
        sorter = new javax.swing.table.TableRowSorter<>(tableModel);
        table.setRowSorter(sorter);
        if(settings.gestionevision) table.getColumn("RecFile").setCellRenderer(new ClientsTableButtonRenderer("",settings.theme_color, Color.white, settings));
        if(settings.gestionevision) table.getColumn("RecFile").setCellEditor(new ClientsTableRenderer(new JCheckBox()));
        for (int i = 0; i < table.getColumnCount(); i++) {
        }
        // A new table replaces the pane's view each time, and adding the shared pane to this panel
        // takes it away from whichever panel showed it before.
        if(tipolista.equals("Perse")){
            pane.setViewportView(table);
            panel1.add(pane, BorderLayout.CENTER);
        }
        if(tipolista.equals("Ricevute")){
            pane.setViewportView(table);
            panel2.add(pane, BorderLayout.CENTER);
        }
        if(tipolista.equals("Effettuate")){
            pane.setViewportView(table);
            panel3.add(pane, BorderLayout.CENTER);
        }
    }
    /**
     * Called on every plain click release; it assumes a selected row, which the press before the
     * release has made.
     */
    private void users_tableMouseReleased(java.awt.event.MouseEvent evt) {
        colonnanumero = 3;
        popsearch.jTextField1.setText(table.getValueAt(table.getSelectedRow(), colonnanumero).toString());
    }
    /**
     * One renderer instance paints every RecFile cell and is reconfigured on each call: an empty
     * value gives a blank button, any other value shows "AUDIO" and stores the value as the
     * recording path.
     */
    class ClientsTableButtonRenderer extends CustomButton  implements TableCellRenderer {
        public ClientsTableButtonRenderer(String text, Color color1, Color color2, SettingBLF settings) {
            super(text, color1, color2, settings);        
            text = "";
            color1 = settings.theme_color;
            color2 = Color.white;
            noblf = true;
            setBackground(settings.theme_color);
        }
        public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
            setForeground(Color.white);
            setcolor1(settings.theme_color);
            setcolor2(Color.lightGray);
            setBackground(settings.theme_color);
            setText((value.equals(""))? "" : "AUDIO");
            setrecfile((value.equals(""))? "" : value.toString());
            return this;            
        }
    }
      /**
       * A button editor for RecFile. Starting an edit sets clicked, and the button's action opens
       * a menu for an "AUDIO" cell. "Ascolta da Telefono" calls fireEditingStopped directly while
       * clicked is still true, so the JTable's call to getCellEditorValue sends the play request.
       * "Preleva File" only fetches the file.
       */
      public class ClientsTableRenderer extends DefaultCellEditor {
        private CustomButton button;
        private String label;
        private boolean clicked;
        private int row, col;
        private JTable table;

        public ClientsTableRenderer(JCheckBox checkBox) {
            // Unfortunately, the constructor expects a check box, combo box,
            //or text field.
            super(checkBox);
            button = new CustomButton("", settings.theme_color, Color.white, settings);
            button.setcolor1(settings.theme_color);
            button.setcolor1(Color.lightGray);
            
            button.setBackground(settings.theme_color);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if(button.getText().equals("AUDIO")){
                        // A new menu is built on every press; its item listeners are attached
                        // after show, which is enough because they fire only on a later click.
                        JPopupMenu popupMenu = new JPopupMenu();
                        
                        JMenuItem itemascolta = new JMenuItem("Ascolta da Telefono");
                        JMenuItem itempreleva = new JMenuItem("Preleva File");
                        popupMenu.add(itemascolta);
                        popupMenu.addSeparator();
                        popupMenu.add(itempreleva);
                        button.add(popupMenu);
                            Point pos = new Point();
                            Dimension size = popupMenu.getPreferredSize();
                            pos.x = button.getWidth()/2;
                            // Puts the menu's bottom edge at the button's middle, e.g. a button 20
                            // high and a menu 50 high give y 10 - 50 = -40.
                            pos.y = button.getHeight()/2-size.height;
                            popupMenu.show(button, pos.x, pos.y);
                        itemascolta.addActionListener(new ActionListener(){
                            @Override
                            public void actionPerformed(ActionEvent evt) {
                            fireEditingStopped();                           
                            }
                        });
                        itempreleva.addActionListener(new ActionListener(){
                            @Override
                            public void actionPerformed(ActionEvent evt) {
                            prelevaFile(button);                           
                            }
                        });
                    }
                }
            });
        }

        /**
         * Remembers the table, row and column, and sets clicked so that the next
         * getCellEditorValue knows the edit came through this button.
         */
        public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row, int column) {           
            
            this.table = table;

            this.row = row;

            this.col = column;

     

            button.setForeground(Color.white);
            button.setcolor1(settings.theme_color);
            button.setcolor2(Color.lightGray);
            button.setBackground(settings.theme_color);
            label = (value.equals(""))? "" : "AUDIO";
            button.setText(label);
            button.setrecfile((value.equals(""))? "" : value.toString());
            clicked = true;
            return button;

        }


        /**
         * Sends the play request only when clicked is set, then clears it, and returns the
         * recording path, which the JTable writes back into the model unchanged.
         */
        public Object getCellEditorValue() {
            if (clicked) {
                sendPlay(button.getrecfile());
            }

            clicked = false;

            return new String(button.getrecfile());

        }

        /**
         * Clearing clicked before the base class fires editingStopped means an edit ended this
         * way, for example by clicking another cell, returns the value without sending a play
         * request.
         */
        public boolean stopCellEditing() {
            clicked = false;
            return super.stopCellEditing();
        }

     

        protected void fireEditingStopped() {
            super.fireEditingStopped();
        }
        
            //riprodurre file in filespool
        protected void sendPlay(String filename){
            try {
                Socket socketaction = new Socket(settings.ipasterisk, 4444);
                List<Object> sendAction = new ArrayList();
                sendAction.add("sendPlay");
                sendAction.add(settings.extension);
                sendAction.add(filename);
                ObjectOutputStream  oos = new ObjectOutputStream(socketaction.getOutputStream());           
                oos.writeObject(sendAction);
                oos.close();

            } catch (IOException ex) {
                Logger.getLogger(ListReports.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        /**
         * Delegates to settings.prelevaFile with a fixed spool directory, the button's stored
         * recording name and the button itself.
         */
        protected void prelevaFile(CustomButton button){
            settings.prelevaFile("//var/spool/asterisk/monitor/vision/",button.getrecfile(),button);
        }
        
        
    }
      /**
       * Copies until read returns -1, writing exactly n bytes per pass so a short read adds no
       * stale buffer bytes. It closes the output stream but leaves the input stream open for the
       * caller.
       */
      public void pipe(InputStream is, OutputStream os) throws IOException {                     
        int n;
        byte[] buffer = new byte[1024];
        while ((n = is.read(buffer)) > -1) {
            os.write(buffer, 0, n);   // Don't allow any extra bytes to creep in, final write
        }
        os.close();
    }
}
