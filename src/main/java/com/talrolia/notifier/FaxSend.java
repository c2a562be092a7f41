package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.threads.NotifyFax;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.iharder.dnd.FileDrop;
import net.miginfocom.swing.MigLayout;

/**
 * Finestra di invio fax: numero, file allegati (inviati uno per volta al server con
 * "sendFax" da SearchWorker), risoluzione e copertina; "StartSendFax" avvia l'invio
 * e NotifyFax mostra lo stato che il server rimanda sullo stesso socket.
 */
public class FaxSend extends JFrame {

    private final PopSearch popsearch;
    private final SettingBLF settings;
    private Socket socketfile;
    private JPanel paneltext;
    public ImageIcon iconloading;

    public FaxSend(PopSearch popsearch) {
        this.popsearch = popsearch;
        this.settings = popsearch.getsettings();
        initComponents();
    }

    private void initComponents() {
        iconloading = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/ajax-loader3.gif"));
        jTextField1 = new JTextField();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel8 = new JLabel();
        jTextPane1 = new JTextPane();
        jTextArea1 = new JTextArea(3, 20);
        jComboBox1 = new JComboBox<String>(new String[]{"Bassa", "Media", "Alta"});
        paneltext = new JPanel(new MigLayout("insets 0, wrap 1"));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Fax");
        setUndecorated(true);
        setType(Type.UTILITY);

        JPanel panel = new JPanel(new MigLayout("wrap 3", "[][grow,fill][]"));
        panel.setBackground(settings.theme_color);

        panel.add(label("Numero"));
        panel.add(jTextField1);
        jLabel8.setForeground(Color.white);
        panel.add(jLabel8);

        jButton1.setText("Allega file");
        jButton1.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        panel.add(label("File"));
        panel.add(jButton1);
        panel.add(jLabel5);

        jTextPane1.setEditable(false);
        jTextPane1.insertComponent(paneltext);
        panel.add(new JScrollPane(jTextPane1), "span 3, height 80!");
        new FileDrop(jTextPane1, new FileDrop.Listener() {
            @Override
            public void filesDropped(File[] files) {
                for (File file : files) {
                    SearchWorker worker = new SearchWorker(FaxSend.this, null, settings);
                    worker.setfaxdrag(file);
                    worker.execute();
                }
            }
        });

        panel.add(label("Risoluzione"));
        jComboBox1.setSelectedItem("Media");
        panel.add(jComboBox1, "span 2");

        panel.add(label("Copertina"));
        panel.add(new JScrollPane(jTextArea1), "span 2");

        jLabel6.setForeground(Color.white);
        panel.add(jLabel6, "span 3");

        jButton2.setText("Invia");
        jButton2.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jButton2.setEnabled(false);
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jButton3.setText("Nuovo");
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popsearch.setNewFax(FaxSend.this);
            }
        });
        panel.add(jButton2, "span 3, split 2, right");
        panel.add(jButton3);

        setContentPane(panel);
        pack();
    }

    private JLabel label(String testo) {
        JLabel lab = new JLabel(testo);
        lab.setForeground(Color.white);
        return lab;
    }

    // ogni file scelto va subito al server sotto il riferimento di questo fax
    private void jButton1ActionPerformed(ActionEvent evt) {
        new SearchWorker(this, null, settings).execute();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        String numero = jTextField1.getText().trim();
        if (numero.startsWith(settings.internationalprefix)) {
            numero = numero.substring(settings.internationalprefix.length());
        }
        numero = numero.replaceAll("[^0-9]", "");
        String contatto = jLabel8.getText().equals("") ? numero : jLabel8.getText();
        try {
            socketfile = new Socket(settings.ipasterisk, 4444);
            List<Object> startfax = new ArrayList<Object>();
            startfax.add("StartSendFax");
            startfax.add(settings.account);
            startfax.add(settings.prefixfax + numero);
            startfax.add(setup.prefs.prefs.get("email", ""));
            startfax.add(getReferenceFax());
            startfax.add(contatto);
            startfax.add((String) jComboBox1.getSelectedItem());
            startfax.add(jTextArea1.getText());
            startfax.add("no");
            startfax.add(settings.tentfax);
            ObjectOutputStream oos = new ObjectOutputStream(socketfile.getOutputStream());
            oos.writeObject(startfax);
            oos.flush();
        } catch (IOException ex) {
            JFLog.log("fax non inviato " + ex.getMessage());
            jLabel6.setText("FAX NON INVIATO");
            return;
        }
        jLabel6.setText("FAX IN ELABORAZIONE");
        jButton1.setEnabled(false);
        jButton2.setEnabled(false);
        jTextField1.setEnabled(false);
        new Thread(new NotifyFax(this)).start();
    }

    /** Riferimento con cui il server raccoglie i file e notifica lo stato di questo fax. */
    public String getReferenceFax() {
        return settings.extension + Integer.toHexString(System.identityHashCode(this));
    }

    public JPanel getpaneltext() {
        return paneltext;
    }

    public Socket getsocketfile() {
        return socketfile;
    }

    public JButton jButton1;
    public JButton jButton2;
    private JButton jButton3;
    private JComboBox<String> jComboBox1;
    public JLabel jLabel5;
    public JLabel jLabel6;
    public JLabel jLabel8;
    private JTextArea jTextArea1;
    public JTextField jTextField1;
    public JTextPane jTextPane1;
}
