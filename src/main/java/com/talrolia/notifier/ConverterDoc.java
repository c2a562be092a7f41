package com.talrolia.notifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

/**
 * Classe Thread che si occupa dellla conversione dei files che dovranno essere inviati mediante fax.</br>
 * Sfrutta un controllo sull'estensione per decidere che files non avviare a conversione in quanto gia' di tipo pdf.<br/>
 * Si sfruttano i programmi libreoffice per convertire files, ghostscript per concatenare files pdf e altro infine.
 * Sfrutta la classe WriteCallFile per creare il file fax da generare su asterisk
 */
public class ConverterDoc implements Runnable{

	private final String email;
	private final Socket socket;
	private final String numero;
	private final List<Object> files;
	private final ConnectionHandler server;
	private final String oggettofax;
	private final String contatto;
	private final String account;
	private String risoluzione;
	private File copertina_pdf;
	private String t38gat;
	private int tentfax;
	
	/**
	 * 
	 * @param files Lista dei nomi dei files
	 * @param email email del richiedente
	 * @param socket 
	 * @param numero
	 * @param server
	 * @param oggettofax
	 * @param contatto
	 * @param account
	 * @param risoluzione
	 * @param copertina_pdf
	 * @param t38gat
	 * @param tentfax
	 */
	public ConverterDoc(List<Object> files,String email,Socket socket, String numero,ConnectionHandler server, String oggettofax, String contatto, 
		String account, String risoluzione, File copertina_pdf, String t38gat, int tentfax) {
		
		this.oggettofax = oggettofax;this.server = server;this.files = files;this.numero = numero;this.socket = socket;this.email = email;
		this.contatto = contatto; this.account= account; this.copertina_pdf = copertina_pdf;this.t38gat = t38gat;this.tentfax = tentfax;
		//Le risoluzioni inserite saranno sempre tre,e dovrà essere scelta una.
		if(risoluzione.equals("Bassa"))
			this.risoluzione = "98";
		if(risoluzione.equals("Media"))
			this.risoluzione="196";
		if(risoluzione.equals("Alta"))
			this.risoluzione="392";
	
	}
	
	/**
	 * Thread che si occupa dell'invio del fax, 
	 * crea un file .pdf per ogni file ricevuto, lo concatena agli altri file con la copertina identica al putatore, 
	 * tuttoa al fine di instaurare la chiamata sulla piattaforma fax di Asterisk, crentandodei file di configurazione, 
	 * .tiff e altro, che vengono invitati direttamente nella cartella outgoing di asterisk
	 */
	@Override
	public void run() {
		
		try {
			File tmp = new File("//tmp");
			List<String> filespdf = null;Process proc=null; Process proc2 = null;Process proc3 = null;
			try{
				String line = ""; filespdf = new ArrayList<>();
				//Se la copertina non è null,quindi esiste una copertina si inizializza la lista dei files pdf da generare
				if(copertina_pdf!=null){
					JFLog.log("aggiungo copertina "+copertina_pdf.getName());
					filespdf.add(copertina_pdf.getName());
				}
				//Verifico se il mio file è di tipo pdf o meno
				proc = Runtime.getRuntime().exec("/bin/bash", null, tmp);
				JFLog.log(proc.toString());
				if(proc!=null){
					for(int i = 0; i<files.size();i++){
						proc = Runtime.getRuntime().exec("/bin/bash", null, tmp);
						JFLog.log("sono nell'if "+(String)((List<Object>)files.get(i)).get(1));
						BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
						PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc.getOutputStream())), true);
						if(!(((String)((List<Object>)files.get(i)).get(1)).substring((((String)((List<Object>)files.get(i)).get(1))).length()-3)).equals("pdf")){
							JFLog.log("/opt/libreoffice4.3/program/soffice --headless --invisible --convert-to pdf /tmp/"+(String)((List<Object>)files.get(i)).get(1));
							out.println("/opt/libreoffice4.3/program/soffice --headless --invisible --convert-to pdf "+ConnectionHandler.shellQuote("/tmp/"+(String)((List<Object>)files.get(i)).get(1)));
						}
						out.println("exit");
						while((line=in.readLine()) != null){
							JFLog.log("stampo linea "+line);
						}
						out.close();
						proc.waitFor();
						proc.destroy();
						JFLog.log("Stampo file pdf "+(String)((List<Object>)files.get(i)).get(1));
						File filexist = new File("//tmp/"+(String)((List<Object>)files.get(i)).get(1)+".pdf");
						String nomefile = (String)((List<Object>)files.get(i)).get(1);
						String nomeconv = (nomefile.lastIndexOf('.')>0 ? nomefile.substring(0, nomefile.lastIndexOf('.')) : nomefile)+".pdf";
						if(filexist.exists()){//Aggiungo file e ne controllo esistenza
							filespdf.add("/tmp/"+(String)((List<Object>)files.get(i)).get(1)+".pdf");
						}
						else if(!nomefile.endsWith("pdf")){
							if(new File("//tmp/"+nomeconv).exists())
								filespdf.add("/tmp/"+nomeconv);
						}
						else{
							File fileold = new File("//tmp/"+(String)((List<Object>)files.get(i)).get(1));
							boolean success = fileold.renameTo(filexist);
							if(success)
								filespdf.add("/tmp/"+(String)((List<Object>)files.get(i)).get(1)+".pdf");
						}
					}
				}
			}
			catch(IOException ex){
				Logger.getLogger(ConverterDoc.class.getName()).log(Level.SEVERE, null, ex);
			}
			if(filespdf.size()!=0){
				//Unisco i files pdf in un unico file pdf
				StringBuffer outfilepfd = new StringBuffer();
				for(int i = 0;i<filespdf.size();i++){
					outfilepfd.append(ConnectionHandler.shellQuote(filespdf.get(i))+" ");
				}
				String line2 = "";
				Random rand = new Random();
				int x = rand.nextInt(10000);
				String timeLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
				//CREO UN UNICO PDF COSICCHE'
				proc2 = Runtime.getRuntime().exec("/bin/bash", null, tmp);
				if(proc2 !=null){
					BufferedReader in = new BufferedReader(new InputStreamReader(proc2.getInputStream()));
					PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc2.getOutputStream())), true);
					JFLog.log("/usr/bin/gs -dBATCH -dNOPAUSE -q -sDEVICE=pdfwrite -sOutputFile=conc"+timeLog+x+".pdf "+outfilepfd);
					out.println("/usr/bin/gs -dBATCH -dNOPAUSE -q -sDEVICE=pdfwrite -sOutputFile=conc"+timeLog+x+".pdf "+outfilepfd);
					out.println("exit");
					while((line2=in.readLine()) != null){
						JFLog.log("stampo linea "+line2);
					}
					out.close();
					proc2.waitFor();
					proc2.destroy();
					File filexist = new File("//tmp/conc"+timeLog+x+".pdf");
					if(filexist.exists()){}
				}
				
				//CONVERTO IN TIFF
				File tiffax = null;
				proc3 = Runtime.getRuntime().exec("/bin/bash", null, tmp);
				if(proc3!=null){
					BufferedReader in = new BufferedReader(new InputStreamReader(proc3.getInputStream()));
					PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc3.getOutputStream())), true);
					JFLog.log("/usr/bin/gs -q -sDEVICE=tiffg3 -r204x" + risoluzione + " -dBATCH -dPDFFitPage -dNOPAUSE -sOutputFile=conv" + 
						timeLog + x + ".tif " + "conc" + timeLog + x + ".pdf");
					out.println("/usr/bin/gs -q -sDEVICE=tiffg4 -r204x"+risoluzione + " -dBATCH -dPDFFitPage -dNOPAUSE -sOutputFile=conv" + 
						timeLog + x + ".tif " + "conc" + timeLog + x + ".pdf");
					out.println("exit");
					while((line2=in.readLine()) != null){
						JFLog.log("stampo linea "+line2);
					}
					out.close();
					proc3.waitFor();
					proc3.destroy();
					tiffax = new File("//tmp/conv"+timeLog+x+".tif");
					if(tiffax.exists()){}
				}
				WriteCallFile callfile = new WriteCallFile(tiffax,numero,email,contatto,oggettofax,account,t38gat,tentfax,1);
				File filetocall = callfile.prepareFax();
				JFLog.log("esito da writefile"+filetocall.getPath());
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec(new String[]{"sh","-c","chown asterisk:asterisk "+filetocall.getPath()});
				process.waitFor();
				Runtime runtime2 = Runtime.getRuntime();
				Process process2 = runtime2.exec(new String[]{"sh","-c","mv "+filetocall.getPath()+ " "+setup.prefs.prefs.get("path_outgoing", "/var/spool/asterisk/outgoing/")+filetocall.getName()});
				process2.waitFor();
				JFLog.log("fuori");
			}
		}
		catch (InterruptedException ex) {
			Logger.getLogger(ConverterDoc.class.getName()).log(Level.SEVERE, null, ex);
		}catch (IOException ex) {
			Logger.getLogger(ConverterDoc.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
    public void sendListToClient(List<Object> listclient){
        try {
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());		
            oos.writeObject(listclient);
        } catch (IOException ex) {
            JFLog.log("Socket chiuso in sendlisttoclient");
        }
    }
}
