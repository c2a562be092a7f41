package com.talrolia.moduli;

public class Appuntamento {

	String interno;
	String centralinista;
	String agente;
	String data;
	String dataInizio;
	String dataFine;
	String luogo;
	String idAppuntamento;
	String oggetto;
	String contenuto;
	
	public Appuntamento(){
		
	}
	
	
	
	public Appuntamento(String interno, String centralinista, String agente, String data, String dataInizio,
			String dataFine, String luogo, String idAppuntamento, String oggetto, String contenuto) {
		super();
		this.interno = interno;
		this.centralinista = centralinista;
		this.agente = agente;
		this.data = data;
		this.dataInizio = dataInizio;
		this.dataFine = dataFine;
		this.luogo = luogo;
		this.idAppuntamento = idAppuntamento;
		this.oggetto = oggetto;
		this.contenuto = contenuto;
	}

	
	
	
	public String getInterno() {
		return interno;
	}
	public void setInterno(String interno) {
		this.interno = interno;
	}
	public String getCentralinista() {
		return centralinista;
	}
	public void setCentralinista(String centralinista) {
		this.centralinista = centralinista;
	}
	public String getAgente() {
		return agente;
	}
	public void setAgente(String agente) {
		this.agente = agente;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getDataInizio() {
		return dataInizio;
	}
	public void setDataInizio(String dataInizio) {
		this.dataInizio = dataInizio;
	}
	public String getDataFine() {
		return dataFine;
	}
	public void setDataFine(String dataFine) {
		this.dataFine = dataFine;
	}
	public String getLuogo() {
		return luogo;
	}
	public void setLuogo(String luogo) {
		this.luogo = luogo;
	}
	public String getIdAppuntamento() {
		return idAppuntamento;
	}
	public void setIdAppuntamento(String idAppuntamento) {
		this.idAppuntamento = idAppuntamento;
	}
	public String getOggetto() {
		return oggetto;
	}
	public void setOggetto(String oggetto) {
		this.oggetto = oggetto;
	}
	public String getContenuto() {
		return contenuto;
	}
	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}



	@Override
	public String toString() {
		return "Appuntamento [interno=" + interno + ", centralinista=" + centralinista + ", agente=" + agente
				+ ", data=" + data + ", dataInizio=" + dataInizio + ", dataFine=" + dataFine + ", luogo=" + luogo
				+ ", idAppuntamento=" + idAppuntamento + ", oggetto=" + oggetto + ", contenuto=" + contenuto + "]";
	}
	
	
	
}
