/*
 * Shows a window for editing the XMPP server settings and the user's vCard profile. The
 * constructor copies the shared settings object into the server fields, shows the frame, then
 * loads the vCard over the live connection and fills the profile fields and avatar. If that load
 * fails, it disables the profile controls instead. The avatar button lets the user pick an image
 * file of up to 200000 bytes, which is kept in memory and shown on the button. SAVE writes the
 * server fields back to the settings and persists them, then publishes the profile through
 * SetVcard, preferring a newly picked image over the one loaded from the server.
 */
package com.talrolia.xmpp;

import com.talrolia.notifier.StretchIcon;
import com.talrolia.notifier.TrayPop;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.MatteBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Modal-free settings frame whose widgets are all built in initComponents. Two avatar buffers are
 * kept so a save without a new pick still republishes the server's image.
 */
public class XmppFrameSet extends JFrame {

    /**
     * Supplies both the shared settings and the live XMPP client used for loading and saving the
     * vCard.
     */
    private TrayPop traypop;
    /**
     * Image bytes the user picked in this window; null until a file is read, and used in
     * preference to avatarBytes on save.
     */
    private byte[] avatarbyte;
    /**
     * Avatar bytes loaded from the server vCard; may be null when there is none or the load
     * failed, and serves as the fallback on save.
     */
    private byte[] avatarBytes;
    /**
     * Same object as traypop.settings, so assignments on save change the settings seen by the rest
     * of the program even before SavePrefs runs.
     */
    private SettingBLF settings;

    /**
     * Fills the form in a fixed order: widgets first, then the server values, then the network
     * vCard load, so a slow or failing server never blocks the server fields from being populated.
     */
    public XmppFrameSet(TrayPop traypop) {

        this.traypop = traypop;

	// Holds a reference, not a copy, so edits made here are visible through traypop as well.
	settings = traypop.settings;
	
        // Must run before any field is touched, because it creates every widget referenced below;
        // moving a setText above it would throw NullPointerException.
        initComponents();

        this.setIconImage(setup.beelog);

        // Content pane color follows the user's theme, while the inner panels keep the fixed dark
        // color set in initComponents.
        getContentPane().setBackground(settings.theme_color);

        jTextField1.setText(this.settings.ServerXmpp);
        // Port and priority are ints in the settings and are converted to text here; the save
        // handler parses them back.
        jTextField2.setText(Integer.toString(this.settings.PortaXmpp));
        jTextField3.setText(this.settings.DomainXmpp);
        checkaudio.setSelected(settings.checkaudio);
	String priority = Integer.toString(this.settings.Priority);
        jTextField4.setText(priority);

        // The frame is made visible before the vCard request below, so the server fields are
        // already shown while the load waits for a reply.
        setVisible(true);

        try {

            // This is a static Smack setting, so the 30-second reply wait applies to every later
            // packet wait in the process, not only to this load.
            SmackConfiguration.setPacketReplyTimeout(30000);

            VCard vCard = new VCard();
            // Blocks until the server answers or the timeout elapses; a missing connection or a
            // timeout throws and lands in the outer catch, which disables the profile section.
            vCard.load(traypop.getClientXmpp().getXmpp().getconnection());

            fieldNome.setText(vCard.getFirstName());
            fieldCognome.setText(vCard.getLastName());
            // The connection's user is a full JID with a resource part; splitting on the slash
            // keeps only the bare JID, e.g. name@domain/resource becomes name@domain.
            fieldJabber.setText(traypop.getClientXmpp().getXmpp()
                    .getconnection().getUser().split("\\/")[0]);
            fieldOrg.setText(vCard.getOrganization());
            fieldNick.setText(vCard.getNickName());
            // The JID comes from the connection rather than from the vCard, so it is shown
            // read-only.
            fieldJabber.setEditable(false);

            // Kept so a save without a new image pick still sends the existing avatar back.
            avatarBytes = vCard.getAvatar();

            // A NullPointerException while building the icon is only logged, leaving the button
            // with its FOTO text and border; the rest of the vCard fields stay filled.
            try {
                StretchIcon avataricon = new StretchIcon(avatarBytes, false);
                avataricon.cxmpp = traypop.getClientXmpp();
                // Text and border are cleared so the button shows only the stretched image.
                buttAvatar.setText(null);
                buttAvatar.setBorder(null);
                buttAvatar.setIcon(avataricon);
            } catch (NullPointerException ex) {
                JFLog.log(ex.toString());
            }

        } catch (Exception ex) {
            // Any failure in the vCard block lands here. The profile inputs and avatar button are
            // disabled, but the server fields stay editable, and SAVE still attempts the vCard
            // step with whatever text the fields hold.
            JFLog.log("sono in eccezione vcard");
            fieldNome.setEnabled(false);
            fieldCognome.setEnabled(false);
            fieldJabber.setEnabled(false);
            fieldOrg.setEnabled(false);
            fieldNick.setEnabled(false);
            fieldJabber.setEditable(false);
            buttAvatar.setEnabled(false);
        }

    }

    /**
     * Creates every widget and lays them out with GroupLayout. From top to bottom, the window
     * holds the server panel, a separator, the profile panel with the avatar button at its right,
     * and the SAVE button at the bottom right. It ends with pack and centering.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jLabel3 = new JLabel();
        jTextField3 = new JTextField();
        jLabel4 = new JLabel();
        checkaudio = new JCheckBox();
        jLabel5 = new JLabel();
        jLabel11 = new JLabel();
        jTextField4 = new JTextField();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        Nome = new JLabel();
        jLabel6 = new JLabel();
        jLabel8 = new JLabel();
        jLabel7 = new JLabel();
        jLabel9 = new JLabel();
        fieldNome = new JTextField();
        fieldCognome = new JTextField();
        fieldJabber = new JTextField();
        fieldOrg = new JTextField();
        fieldNick = new JTextField();
        buttAvatar = new JButton();
        jLabel10 = new JLabel();
        jSeparator1 = new JSeparator();

        // Closing the window releases only this frame; the rest of the program keeps running.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("IMPOSTAZIONI XMPP");
        setBackground(new Color(39, 42, 63));
        // The layout sizes below are tuned for a fixed window, so resizing is disabled.
        setResizable(false);

        jPanel1.setBackground(new Color(39, 42, 63));

        jLabel1.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("Server Xmpp:");

        jTextField1.setFont(new Font("Verdana", Font.PLAIN, 11));

        jLabel2.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel2.setForeground(new Color(255, 255, 255));
        jLabel2.setText("Porta:");

        jTextField2.setFont(new Font("Verdana", Font.PLAIN, 11));

        jLabel3.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel3.setForeground(new Color(255, 255, 255));
        jLabel3.setText("Domain Xmpp:");

        jTextField3.setFont(new Font("Verdana", Font.PLAIN, 11));

        jLabel4.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel4.setForeground(new Color(255, 255, 255));
        jLabel4.setText("Notifica audio:");

        checkaudio.setFont(new Font("Verdana", Font.PLAIN, 11));

        jLabel5.setFont(new Font("Verdana", Font.BOLD, 12)); // NOI18N
        jLabel5.setForeground(new Color(113, 182, 22));
        jLabel5.setText("Impostazioni Server Xmpp:");

        jLabel11.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel11.setForeground(new Color(255, 255, 255));
        jLabel11.setText("Priorità:");

        // Server panel: a column of labels, a flexible gap, then a column of inputs, with a bold
        // heading across the top.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontal layout. The four labels sit in a non-resizable parallel group so they share
        // one width (jLabel3 prefers 99 px), and the priority label sits beside that group. The
        // input column is also non-resizable, so every field matches jTextField1's preferred 194
        // px, while the checkbox is pinned at 21 px. The heading spans the full width with a
        // preferred 315 px.
        jPanel1Layout
                .setHorizontalGroup(jPanel1Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 315,
                                Short.MAX_VALUE)
                        .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                jPanel1Layout
                                        .createSequentialGroup()
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel1Layout
                                                                        .createParallelGroup(
                                                                                GroupLayout.Alignment.TRAILING,
                                                                                false)
                                                                        .addComponent(
                                                                                jLabel4,
                                                                                GroupLayout.Alignment.LEADING,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                jLabel3,
                                                                                GroupLayout.Alignment.LEADING,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                99,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                jLabel1,
                                                                                GroupLayout.Alignment.LEADING,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                jLabel2,
                                                                                GroupLayout.Alignment.LEADING,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                Short.MAX_VALUE))
                                                        .addComponent(jLabel11))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jTextField1,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                194,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jTextField2,
                                                                GroupLayout.Alignment.TRAILING)
                                                        .addComponent(
                                                                jTextField3,
                                                                GroupLayout.Alignment.TRAILING)
                                                        .addComponent(
                                                                checkaudio,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                21,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jTextField4))
                                        .addContainerGap()));
        // Vertical layout: heading, then one row per setting. Rows use BASELINE alignment so label
        // and field text line up, with 3 px gaps between the first three rows. The checkbox row
        // uses LEADING alignment with both parts fixed at 14 px, since a checkbox has no text
        // baseline here.
        jPanel1Layout
                .setVerticalGroup(jPanel1Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                jPanel1Layout
                                        .createSequentialGroup()
                                        .addComponent(jLabel5)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel1)
                                                        .addComponent(
                                                                jTextField1,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGap(3, 3, 3)
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel2)
                                                        .addComponent(
                                                                jTextField2,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGap(3, 3, 3)
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel3,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                22,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jTextField3,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                checkaudio,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                14,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabel4,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                14,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel11)
                                                        .addComponent(
                                                                jTextField4,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addContainerGap(13, Short.MAX_VALUE)));

        // SAVE button; its handler writes the settings, publishes the vCard and closes the window
        // only if the settings step succeeds.
        jButton1.setBackground(new Color(153, 153, 153));
        jButton1.setFont(new Font("Source Sans Pro", Font.PLAIN, 11)); // NOI18N
        jButton1.setForeground(new Color(39, 42, 63));
        jButton1.setText("SAVE");
        // Delegates to jButton1ActionPerformed so the handler logic stays outside the layout code.
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new Color(39, 42, 63));

        Nome.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        Nome.setForeground(new Color(255, 255, 255));
        Nome.setText("Nome:");

        jLabel6.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel6.setForeground(new Color(255, 255, 255));
        jLabel6.setText("Cognome:");

        jLabel8.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel8.setForeground(new Color(255, 255, 255));
        jLabel8.setText("Jabber ID:");

        jLabel7.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel7.setForeground(new Color(255, 255, 255));
        jLabel7.setText("Organizzazione:");

        jLabel9.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
        jLabel9.setForeground(new Color(255, 255, 255));
        jLabel9.setText("NickName:");

        fieldNome.setFont(new Font("Verdana", Font.PLAIN, 11));
        fieldCognome.setFont(new Font("Verdana", Font.PLAIN, 11));
        fieldJabber.setFont(new Font("Verdana", Font.PLAIN, 11));
        fieldOrg.setFont(new Font("Verdana", Font.PLAIN, 11));
        fieldNick.setFont(new Font("Verdana", Font.PLAIN, 11));

        // Shows the text FOTO until an avatar image replaces its text and border.
        buttAvatar.setBackground(new Color(113, 182, 22));
        buttAvatar.setForeground(new Color(39, 42, 63));
        buttAvatar.setText("FOTO");
        // Opens the file chooser through buttAvatarActionPerformed.
        buttAvatar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttAvatarActionPerformed(evt);
            }
        });

        jLabel10.setFont(new Font("Verdana", Font.BOLD, 12)); // NOI18N
        jLabel10.setForeground(new Color(113, 182, 22));
        jLabel10.setText("Impostazioni Profilo:");

        // Profile panel: labels on the left, inputs in the middle and the avatar button on the
        // right.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Horizontal layout. Labels, a fixed 27 px gap and a non-resizable input group let all
        // five inputs share fieldNick's preferred 192 px. The heading's non-resizable group
        // prefers 311 px, and the avatar button follows after an unrelated gap with a preferred
        // width of 141 px that may stretch.
        jPanel2Layout
                .setHorizontalGroup(jPanel2Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel2Layout
                                        .createSequentialGroup()
                                        .addGroup(
                                                jPanel2Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.TRAILING,
                                                                false)
                                                        .addComponent(
                                                                jLabel10,
                                                                GroupLayout.Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                311,
                                                                Short.MAX_VALUE)
                                                        .addGroup(
                                                                jPanel2Layout
                                                                        .createSequentialGroup()
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                Nome,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                75,
                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(
                                                                                                jLabel6)
                                                                                        .addComponent(
                                                                                                jLabel8)
                                                                                        .addComponent(
                                                                                                jLabel7)
                                                                                        .addComponent(
                                                                                                jLabel9))
                                                                        .addGap(27,
                                                                                27,
                                                                                27)
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING,
                                                                                                false)
                                                                                        .addComponent(
                                                                                                fieldNome)
                                                                                        .addComponent(
                                                                                                fieldCognome)
                                                                                        .addComponent(
                                                                                                fieldJabber)
                                                                                        .addComponent(
                                                                                                fieldOrg)
                                                                                        .addComponent(
                                                                                                fieldNick,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                192,
                                                                                                Short.MAX_VALUE))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(buttAvatar, GroupLayout.DEFAULT_SIZE,
                                141, Short.MAX_VALUE)));
        // Vertical layout: the avatar button is dropped 33 px from the top and fixed at 131 px
        // tall, in parallel with the heading and the five label/input rows. The rows are separated
        // by small related gaps, with a fixed 8 px gap before the nickname row.
        jPanel2Layout
                .setVerticalGroup(jPanel2Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel2Layout
                                        .createSequentialGroup()
                                        .addGroup(
                                                jPanel2Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.TRAILING)
                                                        .addGroup(
                                                                jPanel2Layout
                                                                        .createSequentialGroup()
                                                                        .addGap(33,
                                                                                33,
                                                                                33)
                                                                        .addComponent(
                                                                                buttAvatar,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                131,
                                                                                GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                jPanel2Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabel10)
                                                                        .addGap(18,
                                                                                18,
                                                                                18)
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(
                                                                                                Nome)
                                                                                        .addComponent(
                                                                                                fieldNome,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE))
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jLabel6)
                                                                                        .addComponent(
                                                                                                fieldCognome,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE))
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jLabel8)
                                                                                        .addComponent(
                                                                                                fieldJabber,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE))
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jLabel7)
                                                                                        .addComponent(
                                                                                                fieldOrg,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE))
                                                                        .addGap(8, 8, 8)
                                                                        .addGroup(
                                                                                jPanel2Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jLabel9)
                                                                                        .addComponent(
                                                                                                fieldNick,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE))))
                                        .addContainerGap(42, Short.MAX_VALUE)));

        // White line dividing the server panel from the profile panel.
        jSeparator1.setForeground(new Color(255, 255, 255));
        jSeparator1.setBorder(new MatteBorder(null));

        // Content pane horizontal layout: the server panel keeps its preferred width at the left,
        // the profile panel fills the width, and a flexible zero-minimum gap pushes SAVE to the
        // right edge. The separator spans the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addComponent(jPanel1,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                .addGroup(
                        layout.createSequentialGroup()
                                .addGroup(
                                        layout.createParallelGroup(
                                                GroupLayout.Alignment.LEADING)
                                                .addComponent(jPanel2,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addGroup(
                                                        GroupLayout.Alignment.TRAILING,
                                                        layout.createSequentialGroup()
                                                                .addGap(0, 0,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(
                                                                        jButton1)))
                                .addContainerGap())
                .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING));
        // Content pane vertical order: server panel, a 10 px separator, profile panel, then SAVE.
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addComponent(jPanel1,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jSeparator1,
                                        GroupLayout.PREFERRED_SIZE, 10,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel2,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButton1).addContainerGap()));

        // pack must precede the centering call, because setLocationRelativeTo(null) centers the
        // window using its current size.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Settings are written field by field before anything can fail. If the port text is not a
     * number, for example "abc", parseInt throws after ServerXmpp has already been changed on the
     * shared object. In that case SavePrefs is skipped, the window stays open, and the outer catch
     * logs the error. A bad priority behaves the same, but only after server, port, domain and
     * audio are already updated in memory.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        try {

            settings.ServerXmpp = this.jTextField1.getText();
            settings.PortaXmpp = Integer.parseInt(this.jTextField2.getText());
            settings.DomainXmpp = this.jTextField3.getText();
            settings.checkaudio = checkaudio.isSelected();
	    settings.Priority = Integer.parseInt(this.jTextField4.getText());	
            // Writes the settings to storage. The parser and transformer exceptions caught below
            // can only come from this call, because the vCard step catches its own exceptions.
            settings.SavePrefs();

            // The vCard step has its own catch, so a profile failure is only logged and the window
            // still closes once the settings are saved.
            try {
                SetVcard vcard = new SetVcard(traypop.getClientXmpp().getXmpp());

                // A newly picked image wins; otherwise the avatar loaded from the server is sent
                // back unchanged. If neither exists, null is passed on.
                if (avatarbyte == null) {
                    avatarbyte = avatarBytes;
                }

                // Arguments are given in order: first name, last name, JID, organization, nickname
                // and image bytes.
                vcard.setVcard(this.fieldNome.getText(),
                        this.fieldCognome.getText(), this.fieldJabber.getText(),
                        this.fieldOrg.getText(), this.fieldNick.getText(),
                        avatarbyte);
            } catch (Exception ex) {
                JFLog.log("profilo xmpp valori errati ");
            }

            // Reached only when the settings were parsed and saved without error, so a failed save
            // leaves the form open for correction.
            this.dispose();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(XmppFrameSet.class.getName()).log(Level.SEVERE,
                    null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger(XmppFrameSet.class.getName()).log(Level.SEVERE,
                    null, ex);
        } catch (Exception ex) {
            Logger.getLogger(XmppFrameSet.class.getName()).log(Level.SEVERE,
                    null, ex);
        }

    }

    /**
     * The avatar is only changed in memory here; it reaches the server when SAVE is pressed.
     */
    private void buttAvatarActionPerformed(ActionEvent evt) {

        showOpenFileDialog();
    }

    /**
     * The chooser starts in the user's home directory and accepts files only. The image filter is
     * offered alongside the "All files" filter, so any file can still be picked and its bytes go
     * to StretchIcon unchanged.
     */
    private void showOpenFileDialog() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser
                .setCurrentDirectory(new File(System.getProperty("user.home")));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        FileNameExtensionFilter imageFilter = new FileNameExtensionFilter(
                "Images", "jpg", "png", "gif", "bmp");
        fileChooser.addChoosableFileFilter(imageFilter);
        fileChooser.setAcceptAllFileFilterUsed(true);

        // Show it.
        int result = fileChooser.showOpenDialog(this);

        // Cancel or an error leaves avatarbyte and the button untouched.
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            JFLog.log("Selected file: " + selectedFile.getAbsolutePath()
                    + " lunghezza " + selectedFile.length());
            // The limit is in bytes from File.length. For example, a 250000-byte file is refused
            // with a message and the previous avatar choice is kept.
            if (selectedFile.length() > 200000) {
                JOptionPane.showMessageDialog(null,
                        "Scegliere un file non superiore a 200kB");
            } else {

                try {
                    // On an IOException avatarbyte keeps its earlier value, which may be null or a
                    // previous pick, and the icon below is built from that value.
                    avatarbyte = Files.readAllBytes(selectedFile.toPath());
                } catch (IOException ex) {
                    Logger.getLogger(XmppFrameSet.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
                // Built through the single-argument constructor, unlike the two-argument one used
                // when loading from the server.
                StretchIcon avataricon = new StretchIcon(avatarbyte);
                avataricon.cxmpp = traypop.getClientXmpp();
                // Text and border are cleared so the new image fills the button, as done on load.
                buttAvatar.setText(null);
                buttAvatar.setBorder(null);

                buttAvatar.setIcon(avataricon);
            }

        }

    }

    // Variables declaration - do not modify
    private JLabel Nome;
    /**
     * Shows the current avatar as its icon and opens the file chooser on click.
     */
    private JButton buttAvatar;
    /**
     * Mirrors settings.checkaudio both when the form is filled and on save.
     */
    private JCheckBox checkaudio;
    /**
     * Profile inputs, filled from the loaded vCard and sent back through SetVcard on save.
     */
    private JTextField fieldCognome;
    /**
     * Read-only bare JID taken from the connection.
     */
    private JTextField fieldJabber;
    private JTextField fieldNick;
    private JTextField fieldNome;
    private JTextField fieldOrg;
    /**
     * The SAVE button.
     */
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    /**
     * Server settings panel.
     */
    private JPanel jPanel1;
    /**
     * Profile panel, including the avatar button.
     */
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    /**
     * Server host, stored in settings.ServerXmpp.
     */
    private JTextField jTextField1;
    /**
     * Port text, parsed into settings.PortaXmpp on save; non-numeric text aborts the save.
     */
    private JTextField jTextField2;
    /**
     * Domain, stored in settings.DomainXmpp.
     */
    private JTextField jTextField3;
    /**
     * Priority text, parsed into settings.Priority on save; non-numeric text aborts the save.
     */
    private JTextField jTextField4;
    // End of variables declaration
}
