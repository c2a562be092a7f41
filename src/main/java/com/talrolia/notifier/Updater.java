/*
 * Downloads two fixed text pages over HTTP and returns the text between the [version] and
 * [/version] or [history] and [/history] markers. A failure constructs a StartBlf with the shared
 * settings, and the getters then return an empty string.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.blf.StartBlf;

import java.io.InputStream;
import java.net.URL;

import javaforce.JFLog;

//Class responsible for the update of sigma
public class Updater {

	private  static final String versionURL = "http://updates.example/version.html";
	private  static final String historyURL = "http://updates.example/history.html";
	private SettingBLF settings;

	public Updater(SettingBLF settings) {
	    this.settings=settings;
    }

	public  String getLatestVersion() {
		String data = "";
		String datareturn ="";
        try {
			data = getData(versionURL);
			JFLog.log("lastver3");
	        // The 9 skips the nine-character marker itself, so "[version]abc[/version]" yields
	        // "abc"; a missing marker makes substring throw.
	        datareturn = data.substring(data.indexOf("[version]")+9, data.indexOf("[/version]"));
	        JFLog.log("lastver4");
		} catch (Exception ex) {
	   JFLog.log(ex.toString());
	   new StartBlf(settings);
		}
		return datareturn;
	}

	public  String getWhatsNew() {
	String data = "";
	String datareturn ="";
	try {
			data = getData(historyURL);
            datareturn = data.substring(data.indexOf("[history]")+9, data.indexOf("[/history]"));
		} catch (Exception ex) {
			new StartBlf(settings);
		}
		return datareturn;
	}

	private  String getData(String address){
	StringBuffer buffer = null;
	try {
		URL url = new URL(address);
		InputStream html = null;
		html = url.openStream();
		int c = 0;
		buffer = new StringBuffer("");
		// Reads one byte at a time until read returns -1, casting each value straight to a char.
		while(c != -1) {
			c = html.read();
			buffer.append((char)c);
		}
	} catch (Exception ex) {
		new StartBlf(settings);
	}
	return buffer.toString();
	}
}
