/*
 * Builds a small always-on-top, undecorated, non-focusable window tied to one channel string: four
 * rows of themed labels and panels above a strip of icon buttons. Button clicks are passed on to
 * SettingBLF action methods together with this window, or start background threads (HangupChannel,
 * OpenUrlCrm). Call state such as channel, direction, recording, hold, answered flag and
 * conference channels sits in plain fields that outside code sets and the SettingBLF handlers read
 * back through the accessors. The constructor must call initComponents first, because its pack()
 * fixes the height that sizing and placement use. The constraints object gbcpan is shared by the
 * constructor, newButtons and newButtonCrm, which adds a CRM button in column 7 after the seven
 * fixed buttons.
 */
package com.talrolia.notifier;

import com.talrolia.moduli.FadingFrame;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.CustomJTogleButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.sip.PhonePanel;
import com.talrolia.threads.BlinkLabel;
import com.talrolia.threads.Clock;
import com.talrolia.threads.HangupChannel;
import com.talrolia.threads.OpenUrlCrm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class popupNaos extends FadingFrame {

    private final JLabel lab1;
    private final JLabel lab2;
    private final JLabel lab3;

    private final JLabel lab4;
    private final JLabel lab5;
    private final JLabel lab6;

    /**
     * Row 3 of the frame: a one-row grid holding panrec, lab6 and lab4 in equal-width cells, left
     * to right.
     */
    private final JPanel panpop;
    /**
     * Row 4 of the frame: the button strip, laid out by layoutpan with one column per button.
     */
    public JPanel panpopbutt;
    private ConcurrentHashMap<String, String> mapsqlarcadesc;

    private final CustomButton actionbutt1;
    private final CustomJTogleButton actionbuttogle;
    private final CustomJTogleButton recbuttogle;
    private final CustomButton pencilbutt;
    private final CustomButton handbutt;
    private final CustomButton actionbuttconf;
    private final CustomButton privatepark;
    private final CustomButton actionbuttcenter;

    /**
     * Layout of panpopbutt, public together with the panel so buttons can be placed into further
     * columns from outside.
     */
    public GridBagLayout layoutpan;
    private final JPanel panrec;

    /**
     * Constraints reused for every frame row; each row overwrites gridy before the next
     * setConstraints call.
     */
    private final GridBagConstraints gbc;
    private final GridBagLayout layout;

    private String channel;
    private String channelme;
    private String tipoinout;
    private String tipocanale;
    private List<String> canaliconferenza;
    private boolean holdext;
    public BlinkLabel blink;
    public Clock clock = null;
    public MaNaos mnaos;

    /**
     * Stacking slot, fixed at construction, that decides how far above the taskbar the window is
     * placed.
     */
    private final int pos;
    private boolean answered;
    private boolean recmode;
    private boolean originate;
    private boolean transfer;
    /**
     * Starts as an empty string in the constructor until setRecFile is called.
     */
    private String recfile;
    private CustomButton buttpark;
    private CustomButton crm;
    public SettingBLF settings;
    private ExtNota extnota;
    private String idmail;

    public String getIdMail() {
        return idmail;
    }

    public void setIdMail(String idmail) {
        this.idmail = idmail;
    }

    public JToggleButton getRecButtToggle() {
        return recbuttogle;
    }

    public void setRecFile(String recfile) {
        this.recfile = recfile;
    }

    public ExtNota getExtnota() {
        return extnota;

    }

    public CustomButton getbuttcrm() {
        return crm;
    }

    public void setExtNota(ExtNota extnota) {
        this.extnota = extnota;
    }

    public boolean getoroginate() {
        return originate;

    }

    public boolean gettransfer() {
        return transfer;

    }

    public CustomButton getbuttpark() {
        return buttpark;

    }

    public void setbuttpark(CustomButton buttpark) {
        this.buttpark = buttpark;
    }

    public void settransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public boolean getrecmode() {
        return recmode;

    }

    public String getrecfile() {
        return recfile;

    }

    public boolean getanswered() {
        return answered;

    }

    public void setanswered(boolean answered) {
        this.answered = answered;

    }

    public GridBagConstraints getgbc() {
        return gbc;
    }

    public GridBagLayout getlayout() {
        return layout;
    }

    public JPanel getpanpop() {
        return panpop;
    }

    public JLabel getlab5() {
        return lab5;
    }

    public JLabel getlab1() {
        return lab1;
    }

    public JLabel getlab2() {
        return lab2;
    }

    public JLabel getlab3() {
        return lab3;
    }

    public JLabel getlab4() {
        return lab4;
    }

    public JLabel getlab6() {
        return lab6;
    }

    public JPanel getpanpopbutt() {
        return panpopbutt;
    }

    public JButton getpencilbutt() {
        return pencilbutt;
    }

    public JButton gethandbutt() {
        return handbutt;
    }

    public JToggleButton getactionbuttogle() {
        return actionbuttogle;
    }

    public JPanel getpanrec() {
        return panrec;
    }

    public JButton getactionbuttconf() {
        return actionbuttconf;
    }

    public JButton getprivatepark() {
        return privatepark;
    }

    public JButton getactionbuttcenter() {
        return actionbuttcenter;
    }

    public JButton getactionbutt1() {
        return actionbutt1;
    }

    public String getchannelme() {
        return channelme;

    }

    public void setchannelme(String channelme) {
        this.channelme = channelme;

    }

    public void setchannel(String channel) {
        this.channel = channel;

    }

    public void settipoinout(String tipoinout) {
        this.tipoinout = tipoinout;

    }

    public void settipocanale(String tipocanale) {
        this.tipocanale = tipocanale;

    }

    public String gettipoinout() {
        return tipoinout;

    }

    public String gettipocanale() {
        return tipocanale;

    }

    public String getchannel() {
        return channel;

    }

    public List<String> getcanaliconferenza() {
        return canaliconferenza;

    }

    public boolean getholdext() {
        return holdext;

    }

    public MaNaos getmnaos() {
        return mnaos;

    }

    public void setholdext(boolean holdext) {
        this.holdext = holdext;

    }

    public int getpos() {
        return pos;

    }

    public void setcanaliconferenza(List<String> canaliconferenza) {
        this.canaliconferenza = canaliconferenza;
    }

    public void setoroginate(boolean originate) {
        this.originate = originate;
    }

    public void setRecMode(boolean recmode) {
        this.recmode = recmode;
    }

    /**
     * The order matters: fields are stored first because the listeners and the layout read
     * settings, then initComponents packs the window before its height is used for size and
     * location.
     */
    public popupNaos(int pos, String channel, MaNaos mnaos,SettingBLF settings) {
          this.pos = pos;
       this.mnaos = mnaos;
        this.channel = channel;
        recfile = "";
        this.settings = settings;

        // Keeps the window from taking keyboard focus when shown, so focus stays in whatever
        // window the user is working in.
        setFocusableWindowState(false);

        initComponents();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle winSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Height taken by the taskbar, found as full screen height minus usable height; for
        // example 1080 - 1040 = 40.
        int taskBarHeight = (int) (screenSize.height - winSize.height);

        // Width is fixed at 226 pixels, and the height from pack() in initComponents is kept.
        setSize(226, this.getHeight());
        // x starts one window width past the right edge of the screen; y stacks windows upward by
        // slot, e.g. screen height 1080, height 85, taskbar 40: pos 0 gives 1080 - 85 - 40 = 955,
        // pos 1 gives 870.
        setLocation(screenSize.width + getWidth(), screenSize.height - getHeight() * (pos + 1) - taskBarHeight);
        getRootPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray));
        setResizable(false);

        //layout:
        layout = new GridBagLayout();
        gbc = new GridBagConstraints();

        // JFrame forwards setLayout and add to the content pane, so this replaces the GroupLayout
        // installed by initComponents.
        setLayout(layout);

        gbc.gridx = 0;
        gbc.gridy = 0;

        // Rows 0 to 4 all get weight 1 and fill BOTH, so the frame's height is shared among them
        // and each component stretches across its cell.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        // label 1 icona naos
        lab1 = new JLabel();
        lab1.setFont(setup.font_sans_pro_bold);
        lab1.setBackground(settings.theme_color);
        lab1.setOpaque(true);

        lab1.setForeground(Color.WHITE);
        // GridBagLayout.setConstraints stores a copy of gbc, which is why the same object can be
        // changed and reused for the next row.
        layout.setConstraints(lab1, gbc);
        add(lab1); // aggiungo lab1 a pop

        gbc.gridx = 0;
        gbc.gridy = 1;

        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        //label2
        lab2 = new JLabel();
        lab2.setFont(setup.font_code_pro_12);
        lab2.setHorizontalTextPosition(SwingConstants.CENTER);
        lab2.setBackground(settings.theme_color);
        lab2.setOpaque(true);
        lab2.setForeground(setup.color_204);
        layout.setConstraints(lab2, gbc);
        add(lab2);

        gbc.gridx = 0;
        gbc.gridy = 2;

        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        //label3
        lab3 = new JLabel("", SwingConstants.CENTER);
        lab3.setFont(setup.font_code_pro_14);
        lab3.setVerticalAlignment(SwingConstants.CENTER);
        lab3.setBackground(settings.theme_color);
        lab3.setOpaque(true);
        lab3.setForeground(setup.color_204);
        layout.setConstraints(lab3, gbc);
        add(lab3);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        // GridLayout(1, 0) means one row with as many equal columns as there are children.
        panpop = new JPanel(new GridLayout(1, 0));

        layout.setConstraints(panpop, gbc);
        add(panpop);

        //label4
        lab4 = new JLabel("", SwingConstants.RIGHT);
        lab4.setFont(setup.font_code_pro_12);
        lab4.setBorder(setup.bordnull);
        lab4.setBackground(settings.theme_color);
        lab4.setOpaque(true);
        lab4.setForeground(setup.color_204);

        panrec = new JPanel();
        panrec.setBackground(settings.theme_color);
        panrec.setOpaque(true);
        // Two-column grid: the record toggle (only when REC == 1) followed by lab5.
        panrec.setLayout(new GridLayout(0, 2));
        panrec.setBorder(null);

        // pulsante registrazione
        recbuttogle = new CustomJTogleButton("", settings.theme_color);
        recbuttogle.setBorder(setup.bordnull);
        recbuttogle.setIcon(setup.pop_rec);

        // Recording is not handled here; the click goes to SettingBLF.actionPopRec with this
        // window.
        recbuttogle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                getSettings().actionPopRec(getPopup());
            }
        });

        lab5 = new JLabel();
        lab5.setBackground(settings.theme_color);
        lab5.setOpaque(true);
        lab5.setForeground(setup.color_204);

        lab6 = new JLabel("", SwingConstants.CENTER);
        lab6.setFont(setup.font_code_pro_12);
        // With REC other than 1 no record toggle is added, so lab5 takes the first cell of the
        // two-column grid.
        if (settings.REC == 1) {
            panrec.add(recbuttogle);
        }
        panrec.add(lab5);
        lab6.setBackground(settings.theme_color);
        lab6.setOpaque(true);
        lab6.setForeground(setup.color_204);
        panpop.add(panrec);
        panpop.add(lab6);
        panpop.add(lab4);
        panpop.setBackground(settings.theme_color);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        layoutpan = new GridBagLayout();
        gbcpan = new GridBagConstraints();
        panpopbutt = new JPanel(layoutpan);
        layout.setConstraints(panpopbutt, gbc);
        add(panpopbutt);
        // Fixes the button strip's preferred height at 22 pixels.
        panpopbutt.setPreferredSize(new Dimension(panpop.getWidth(), 22));

        gbcpan.gridx = 0;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

       // Column 0 of the strip; the columns go hold, public park, private park, pencil, hangup,
       // hand, close (0 to 6).
       actionbuttogle = new CustomJTogleButton("", settings.theme_color);
        actionbuttogle.setBorder(setup.bordnull);
        actionbuttogle.setIcon(setup.pop_park_hold);

        actionbuttogle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike the other handlers, the hold handler also gets the ActionEvent.
                getSettings().actionPopHold(e, getPopup());
            }
        });
        JFLog.log("larghezza popup6 " + getWidth());
        layoutpan.setConstraints(actionbuttogle, gbcpan);
        panpopbutt.add(actionbuttogle);
        panpopbutt.setBackground(settings.theme_color);

        gbcpan.gridx = 1;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        actionbuttconf = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        actionbuttconf.setBorder(setup.bordnull);
        actionbuttconf.setIcon(setup.pop_park_pub);

        actionbuttconf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getSettings().actionPopParkPub(getPopup());
            }
        });

        layoutpan.setConstraints(actionbuttconf, gbcpan);
        panpopbutt.add(actionbuttconf);

        gbcpan.gridx = 2;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        privatepark = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        privatepark.setBorder(setup.bordnull);
        privatepark.setIcon(setup.pop_park_pri);

        privatepark.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getSettings().actionPopPark(getPopup());
            }
        });

        layoutpan.setConstraints(privatepark, gbcpan);
        panpopbutt.add(privatepark);

        gbcpan.gridx = 3;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        pencilbutt = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        pencilbutt.setBorder(setup.bordnull);
        pencilbutt.setIcon(setup.pop_pencil);

        pencilbutt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getSettings().actionPopPencil(getPopup());
            }
        });

        layoutpan.setConstraints(pencilbutt, gbcpan);
        // The pencil button is added only when ZIMBRA is 1 and zimbraaccount is non-empty; without
        // it column 3 has no component and GridBagLayout gives it no width.
        if(settings.ZIMBRA==1 && !settings.zimbraaccount.equals(""))
        panpopbutt.add(pencilbutt);

        gbcpan.gridx = 4;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        actionbuttcenter = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        actionbuttcenter.setBorder(setup.bordnull);
        actionbuttcenter.setIcon(setup.pop_hang);

        actionbuttcenter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Hangup runs on its own thread, so the Swing event thread is not blocked while
                // HangupChannel works.
                new Thread(new HangupChannel(getPopup())).start();

            }
        });

        layoutpan.setConstraints(actionbuttcenter, gbcpan);
        panpopbutt.add(actionbuttcenter);

        gbcpan.gridx = 5;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        handbutt = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        handbutt.setBackground(settings.theme_color);
        handbutt.setBorder(setup.bordnull);
        handbutt.setIcon(setup.pop_hand);

        // trascinamento del popup tramite il pulsante mano
        handbutt.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                pX = me.getX();
                pY = me.getY();
            }
        });
        handbutt.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent me) {
                setLocation(getLocation().x + me.getX() - pX, getLocation().y + me.getY() - pY);
            }
        });

        layoutpan.setConstraints(handbutt, gbcpan);
        panpopbutt.add(handbutt);

        gbcpan.gridx = 6;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        actionbutt1 = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        actionbutt1.setBorder(setup.bordnull);

        actionbutt1.setIcon(setup.pop_close);

        // The close button calls actionbuttperf, which disposes the window.
        actionbutt1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttperf(e);
            }
        });

        layoutpan.setConstraints(actionbutt1, gbcpan);
        panpopbutt.add(actionbutt1);

        // Hook that receives the strip's constraints; empty here. Because it runs from the
        // constructor, an override runs before a subclass's own field initializers.
        this.newButtons(gbcpan);
    }

    public void newButtons(GridBagConstraints gbcpan) {
    }

    /**
     * Adds a CRM button in column 7 of the strip using the shared gbcpan, which must already be
     * set by the constructor. The button starts disabled, and its icon is loaded as a classpath
     * resource.
     */
    public void newButtonCrm() {
        JFLog.log("button crm");

        gbcpan.gridx = 7;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;

        crm = new CustomButton("", settings.theme_color, settings.theme_color,settings);
        crm.setEnabled(false);
        crm.setBorder(setup.bordnull);
        ImageIcon myIcon1 = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/logo_vtiger_24.png"));
        crm.setIcon(myIcon1);

        crm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttperfcrm(e);
            }
        });

        layoutpan.setConstraints(crm, gbcpan);
        panpopbutt.add(crm);
    }

    /**
     * Opens the CRM link on a new thread, passing the module and contact id that the crm button
     * holds at click time.
     */
    private void actionbuttperfcrm(ActionEvent e) {

        new Thread(new OpenUrlCrm(settings, crm.getModuleCrm(), crm.getContactCrmId())).start();

    }

    /**
     * Lets the anonymous listeners pass the window itself, since this inside them refers to the
     * listener.
     */
    public popupNaos getPopup() {
        return this;
    }

    public SettingBLF getSettings() {
        return settings;
    }

    public void setMapsqldesc(ConcurrentHashMap<String, String> mapsqlarcadesc) {
        this.mapsqlarcadesc = mapsqlarcadesc;
    }

    /**
     * dispose() releases the window directly; the EXIT_ON_CLOSE operation set in initComponents
     * applies only to window-closing requests, not to dispose().
     */
    public void actionbuttperf(ActionEvent e) {
        dispose();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jCheckBoxMenuItem1 = new JCheckBoxMenuItem();

        jCheckBoxMenuItem1.setSelected(true);
        jCheckBoxMenuItem1.setText("jCheckBoxMenuItem1");

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Kept above other windows so the window stays visible while other applications have
        // focus.
        setAlwaysOnTop(true);
        setBackground(new java.awt.Color(87, 89, 140));

        setFocusable(false);
        setUndecorated(true);
        setOpacity(0.9F);
        // UTILITY type asks the platform to show the window as a small auxiliary window rather
        // than a main application window.
        setType(java.awt.Window.Type.UTILITY);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 257, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 85, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Constraints for the button strip, created in the constructor and reused by newButtons and
     * newButtonCrm, so any method placing buttons must set gridx itself.
     */
    GridBagConstraints gbcpan;

    /**
     * Starts at -2 until setLine is called.
     */
    private int line = -2;

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }
    private PhonePanel phone;

    public PhonePanel getPhone() {
        return phone;
    }

    public void setPhone(PhonePanel phone) {
        this.phone = phone;
    }

    public CustomButton answer;

    /**
     * Pointer position within handbutt recorded on mouse press and used as the drag offset.
     */
    int pX, pY;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItem1;

}
