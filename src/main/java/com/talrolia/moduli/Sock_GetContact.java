package com.talrolia.moduli;

import com.talrolia.notifier.ListContacts;
import com.talrolia.notifier.popupNaos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javaforce.JFLog;

/**
 * Ricerca dei contatti sul notificatore Pegaso (Host_Notificatore:Porta_Notificatore).
 *
 * Richiesta: una riga terminata da "\n", codice + separatore + valore
 * (es. "3534;rossi" per cercare per nome o numero dalla barra di ricerca,
 * Codice_Notificatore + Limiter_Notificatore + numero per il nome del chiamante).
 * Risposta: una riga per contatto, campi separati da ";":
 * nome;cognome;societa;posizione;indirizzo;telefoni;cellulari;fax;email
 * (i campi con piu' valori li separano con ","), chiusa da una riga vuota o dalla
 * chiusura del socket.
 */
public class Sock_GetContact implements Runnable {

    private final String host;
    private final int porta;
    private final String query;
    private ListContacts listcontacts;
    private popupNaos pop;

    public Sock_GetContact(String host, int porta, String query, ListContacts listcontacts) {
        this.host = host;
        this.porta = porta;
        this.query = query;
        this.listcontacts = listcontacts;
    }

    public Sock_GetContact(String host, int porta, String query, popupNaos pop) {
        this.host = host;
        this.porta = porta;
        this.query = query;
        this.pop = pop;
    }

    @Override
    public void run() {
        List<PegasoRub> pegasorub = new ArrayList<PegasoRub>();
        try {
            Socket socket = new Socket(host, porta);
            try {
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(query + "\n");
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String riga;
                while ((riga = in.readLine()) != null && !riga.isEmpty()) {
                    JFLog.log("pegaso " + riga);
                    pegasorub.add(getRub(riga));
                }
            } finally {
                socket.close();
            }
        } catch (IOException ex) {
            JFLog.log("notificatore non raggiungibile " + host + ":" + porta + " " + ex.getMessage());
            return;
        }
        if (listcontacts != null && pegasorub.size() > 0) {
            listcontacts.SetListContactsPeg(pegasorub, "PEGASO");
        }
        if (pop != null && pegasorub.size() > 0) {
            PegasoRub rub = pegasorub.get(0);
            String nome = (rub.getNome() + " " + rub.getCognome()).trim();
            if (nome.isEmpty()) {
                nome = rub.getSocieta();
            }
            pop.getlab1().setText(nome);
        }
    }

    private PegasoRub getRub(String riga) {
        String[] campi = riga.split(";", -1);
        PegasoRub rub = new PegasoRub();
        rub.setNome(campo(campi, 0));
        rub.setCognome(campo(campi, 1));
        rub.setSocieta(campo(campi, 2));
        rub.setPosizione(campo(campi, 3));
        rub.setIndirizzo(campo(campi, 4));
        addValori(rub.getTelefono(), campo(campi, 5));
        addValori(rub.getCellulare(), campo(campi, 6));
        addValori(rub.getFax(), campo(campi, 7));
        addValori(rub.getEmail(), campo(campi, 8));
        return rub;
    }

    private String campo(String[] campi, int i) {
        return i < campi.length ? campi[i].trim() : "";
    }

    private void addValori(List<Object> lista, String valori) {
        for (String valore : valori.split(",")) {
            if (!valore.trim().isEmpty()) {
                lista.add(valore.trim());
            }
        }
    }
}
