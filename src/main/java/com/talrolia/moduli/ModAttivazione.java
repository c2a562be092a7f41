package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Attivazione ("att_modulo") o revoca ("rev_modulo") di un modulo per l'interno tramite token:
 * il server lo verifica presso il server licenze.
 */
public class ModAttivazione extends JFrame {

    private final SettingBLF settings;
    private final String operazione;
    public JLabel alert_label;
    public JTextField token_text;
    public JButton jButton1;
    private JLabel jLabel1;
    private JPanel jPanel1;

    public ModAttivazione(SettingBLF settings, String messaggio, String operazione) {
        this.settings = settings;
        this.operazione = operazione;
        initComponents();
        alert_label.setText(messaggio);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        token_text = new JTextField();
        jButton1 = new JButton();
        alert_label = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Moduli");
        setIconImage(setup.beelog);

        jPanel1.setBackground(new Color(39, 42, 63));

        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("Token");

        token_text.setPreferredSize(new java.awt.Dimension(6, 28));

        jButton1.setText("Invia");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        alert_label.setForeground(new Color(153, 153, 153));
        alert_label.setHorizontalAlignment(SwingConstants.CENTER);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(alert_label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addComponent(token_text, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jButton1)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(token_text, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButton1))
                .addGap(18, 18, 18)
                .addComponent(alert_label, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(jPanel1);
        pack();
        setLocationRelativeTo(null);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        List<Object> modulo = new ArrayList<Object>();
        modulo.add(operazione);
        modulo.add(token_text.getText().trim());
        modulo.add(settings.extension);
        modulo = settings.sendToServer(modulo);
        String esito = (String) modulo.get(0);
        if (esito.startsWith("ok")) {
            alert_label.setText("Operazione eseguita - Riavviare il software");
        } else {
            alert_label.setText(esito);
        }
    }
}
