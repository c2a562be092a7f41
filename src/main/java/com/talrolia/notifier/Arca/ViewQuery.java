package com.talrolia.notifier.Arca;

import com.talrolia.notifier.MaNaos;

import java.util.concurrent.ConcurrentHashMap;

import javax.swing.table.DefaultTableModel;

/* scheda del cliente Arca (campi letti da ConnectMSSQLServer.queryArcaDesc) aperta dal bottone Arca del popup */
public class ViewQuery extends javax.swing.JFrame {

    private final MaNaos mnaos;
    /* chiave della mappa, descrizione mostrata */
    private final String[][] campi = {
        {"Cd_CF", "Codice"},
        {"Descrizione", "Ragione sociale"},
        {"Indirizzo", "Indirizzo"},
        {"Cap", "Cap"},
        {"Localita", "Località"},
        {"Cd_Provincia", "Provincia"},
        {"CodiceFiscale", "Codice fiscale"},
        {"PartitaIva", "Partita IVA"},
        {"PersDaContattare", "Persona da contattare"},
        {"Telefono", "Telefono"},
        {"Telefono2", "Telefono 2"},
        {"Cellulare", "Cellulare"},
        {"Cellulare2", "Cellulare 2"},
        {"Fax", "Fax"},
        {"Fax2", "Fax 2"},
        {"EmailCF", "Email"},
        {"Email_Amministrazione", "Email amministrazione"},
        {"Email_UffAcquisti", "Email uff. acquisti"},
        {"Email_UffVendite", "Email uff. vendite"},
        {"EmailPec", "PEC"},
        {"DeskPG", "Pagamento"},
        {"DeskVL", "Valuta"},
        {"DeskIva", "Aliquota IVA"},
        {"ScontoCF", "Sconto"},
        {"Cd_LS_1", "Listino 1"},
        {"Cd_LS_2", "Listino 2"},
        {"Cd_CF_Fatt", "Cliente fatturazione"},
        {"DeskA1", "Agente 1"},
        {"DeskA2", "Agente 2"}
    };

    public ViewQuery(MaNaos mnaos) {
        this.mnaos = mnaos;
        initComponents();
    }

    private void initComponents() {

        scroll_desc = new javax.swing.JScrollPane();
        table_desc = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Arca");

        modello = new DefaultTableModel(new Object[0][], new Object[]{"Campo", "Valore"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table_desc.setModel(modello);
        table_desc.getTableHeader().setReorderingAllowed(false);
        table_desc.setBackground(mnaos.getsettings().theme_color);
        table_desc.setForeground(new java.awt.Color(204, 204, 204));
        scroll_desc.setViewportView(table_desc);

        getContentPane().add(scroll_desc, java.awt.BorderLayout.CENTER);
        setPreferredSize(new java.awt.Dimension(500, 520));
        pack();
    }

    public void setViewDesc(ConcurrentHashMap<String, String> mapsqlarcadesc) {
        modello.setRowCount(0);
        for (String[] campo : campi) {
            if (mapsqlarcadesc.get(campo[0]) != null) {
                modello.addRow(new Object[]{campo[1], mapsqlarcadesc.get(campo[0])});
            }
        }
        if (mapsqlarcadesc.get("Descrizione") != null) {
            setTitle("Arca - " + mapsqlarcadesc.get("Descrizione"));
        }
    }

    private DefaultTableModel modello;
    private javax.swing.JScrollPane scroll_desc;
    javax.swing.JTable table_desc;
}
