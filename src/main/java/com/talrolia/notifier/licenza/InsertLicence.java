/*
 * Shows a small licence-entry window and sends licence requests to the server over the socket it
 * is given. Both sending paths start a CheckConn thread with the same socket, key and machine
 * serial, wait one second, then write one String on a new ObjectOutputStream. The Check button
 * sends an activation request built from the typed key, and sendLic sends a status request for a
 * key passed in. ClientFileLic writes replies to alert_label and reads licenza_text, which is why
 * those two fields are public.
 */
package com.talrolia.notifier.licenza;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

public class InsertLicence extends JFrame {

    private final Socket socket;
    private SettingBLF settings;

    /**
     * Builds the components but doesn't show the window; initComponents must run first because
     * alert_label is created there. ClientFileLic makes the window visible after an inactive
     * status reply.
     */
    public InsertLicence(Socket socket, SettingBLF settings) {
        this.socket = socket;
        this.settings = settings;

        initComponents();
        alert_label.setText("Inserire la licenza fornita");
    }
    /**
     * Its text is overwritten by each server result that ClientFileLic receives, replacing the
     * prompt set by the constructor.
     */
    public JLabel alert_label;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    public JTextField licenza_text;

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();
        licenza_text = new JTextField();
        jButton1 = new JButton();
        alert_label = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();

        // Closing this window ends the whole JVM, not just the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBackground(new java.awt.Color(39, 42, 63));
        jPanel1.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel1.setAutoscrolls(true);
        jPanel1.setPreferredSize(new java.awt.Dimension(350, 132));

        // Font style 1 is bold, 0 plain and 3 bold italic, following the java.awt.Font constants.
        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Licenza");
        jLabel1.setToolTipText("");

        licenza_text.setFont(new java.awt.Font("Source Sans Pro", 0, 12)); // NOI18N
        licenza_text.setPreferredSize(new java.awt.Dimension(6, 28));

        jButton1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jButton1.setText("Check");
        jButton1.setToolTipText("");
        jButton1.setBorder(null);
        jButton1.setName(""); // NOI18N
        jButton1.setPreferredSize(new java.awt.Dimension(73, 28));
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        alert_label.setForeground(new java.awt.Color(153, 153, 153));
        alert_label.setHorizontalAlignment(SwingConstants.CENTER);
        alert_label.setToolTipText("");
        alert_label.setName(""); // NOI18N
        alert_label.setPreferredSize(new java.awt.Dimension(0, 30));
        jLabel2.setFont(new java.awt.Font("Source Sans Pro", 1, 16)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(51, 204, 0));
        jLabel2.setText("Vision BLFs");

        jLabel3.setFont(new java.awt.Font("Source Sans Pro", 3, 14)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(204, 204, 204));
        jLabel3.setText("by Acmetel");

        // Rows are the title labels, a separator, the label/field/button row, a second separator
        // and the alert line. The leading flexible gap pushes the titles right, while licenza_text
        // (preferred 298) and alert_label take any extra width in their rows.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator2)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addGap(40, 40, 40)
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
                .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(alert_label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addComponent(licenza_text, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(13, 13, 13))))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(jLabel3))
                .addGap(14, 14, 14)
                .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(licenza_text, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(alert_label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        // jPanel1 fills the content pane; the 480 by 164 preferred size given here, not the
        // panel's own 350 by 132, is what pack() uses.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
        );

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Sends a status query for likey. Exceptions, including a failure to read the serial, are only
     * logged, and nothing is written once one occurs.
     */
    public void sendLic(String likey) {
        try {
            String getserial = SerialNumber.getSerialNumber();

            CheckConn checkconn = new CheckConn(socket, likey, getserial);
            Thread csoc = new Thread(checkconn);
            csoc.start();
            // The request is written only after a 1000 ms pause following the start of the
            // CheckConn thread; an interrupt during the pause skips the write.
            Thread.sleep(1000);

            JFLog.log("sto per inviare stato_licenza^Notificatore^"
                    + likey + "|" + getserial);

            // Example: key ABC and serial 123 give "stato_licenza^Notificatore^ABC|123"; '^'
            // separates fields and '|' joins key and serial, and the key is sent as given with no
            // escaping.
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject("stato_licenza^Notificatore^"
                    + likey + "|" + getserial);
        } catch (InterruptedException ex) {
            Logger.getLogger(InsertLicence.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(InsertLicence.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Check button handler: same steps as sendLic but with the typed key and an "attiva_licenza"
     * request; because it runs on the Swing event thread, the window is frozen during the
     * one-second pause.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        try {
            String getserial = SerialNumber.getSerialNumber();
            CheckConn checkconn = new CheckConn(socket, licenza_text.getText(), getserial);
            Thread csoc = new Thread(checkconn);
            csoc.start();
            Thread.sleep(1000);
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            // A new ObjectOutputStream per request writes a fresh stream header each time; an
            // empty field still sends "attiva_licenza^Notificatore^|" followed by the serial.
            oos.writeObject("attiva_licenza^Notificatore^"
                    + licenza_text.getText() + "|" + getserial);
        } catch (InterruptedException ex) {
            Logger.getLogger(InsertLicence.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(InsertLicence.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }
}
