package com.talrolia.moduli;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contatto di una rubrica esterna (Pegaso, CRM): anagrafica e numeri.
 * Viaggia sul socket del server (getdetailcrm) e arriva da Sock_GetContact.
 */
public class PegasoRub implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nome;
    private String cognome;
    private String societa;
    private String posizione;
    private String indirizzo;
    private List<Object> telefono = new ArrayList<Object>();
    private List<Object> cellulare = new ArrayList<Object>();
    private List<Object> fax = new ArrayList<Object>();
    private List<Object> email = new ArrayList<Object>();

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public String getSocieta() {
        return societa;
    }

    public void setSocieta(String societa) {
        this.societa = societa;
    }

    public String getPosizione() {
        return posizione;
    }

    public void setPosizione(String posizione) {
        this.posizione = posizione;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public List<Object> getTelefono() {
        return telefono;
    }

    public List<Object> getCellulare() {
        return cellulare;
    }

    public List<Object> getFax() {
        return fax;
    }

    public List<Object> getEmail() {
        return email;
    }
}
