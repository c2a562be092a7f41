/*
 * Renders lines of text into a JTextPane's styled document. Each whitespace-separated token that
 * parses as a URL becomes a blue underlined run carrying a URLLinkAction under the "linkact"
 * attribute, and icon labels are then placed at recorded offsets. setdoc, settextPane and
 * setlinestext must all be called before detectUrlline, which walks the lines and ends each one
 * with a newline.
 */
package com.talrolia.xmpp;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class URLInString {

	private static final String LINK_ATTRIBUTE = "linkact";
	private JTextPane textPane;
	private StyledDocument doc;
	/**
	 * Each entry is a two-element list: the line's text, then the list of offset/icon pairs handed
	 * to setIcons.
	 */
	private List<Object> linestext;

	/**
	 * Returns true if any token, split on runs of whitespace, parses as a URL. It keeps scanning
	 * after a hit and writes nothing to the document.
	 */
	public boolean checkUrl(String string) {
		boolean checkurl = false;
		URL url;
		JFLog.log("elaborazione testo url " + string);
		String[] parts = string.split("\\s+"); // spazi

		for (String item : parts) {
			try {
				url = new URL(item);
				JFLog.log("trovato url " + url);

				checkurl = true;
			} catch (MalformedURLException e) {

			}
		}
		return checkurl;
	}

	public void detectUrlline() {
		for (int g = 0; g < linestext.size(); g++) {
			List<Object> textmix = (List) linestext.get(g);
			String text = (String) textmix.get(0);
			List<Object> position = (List) textmix.get(1);
			detectUrl(text, position);
			try {
				doc.insertString(doc.getLength(), "\n", null);
			} catch (BadLocationException ex) {
				Logger.getLogger(URLInString.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		}
	}

	/**
	 * Splits on single whitespace characters, so two adjacent spaces yield an empty part that
	 * fails URL parsing and is written as a lone space. Every part gets a trailing space, and the
	 * return value counts the URLs found.
	 */
	public int detectUrl(String string, List<Object> position) {
		URL url;
		int k = 0;
		JFLog.log("elaborazione testo url " + string);
		String[] parts = string.split("\\s"); // spazi
		for (int t = 0; t < parts.length; t++) {
			try {
				JFLog.log("numero parti " + parts.length);
				String trimit = parts[t].trim();
				url = new URL(trimit);
				JFLog.log("trovato url " + url);
				setAttrUrl(url.toString());
				k++;
			} catch (MalformedURLException e) {

				JFLog.log("stampo item _" + parts[t] + "_");

				try {
					doc.insertString(doc.getLength(), parts[t] + " ", null);
				} catch (BadLocationException ex) {
					Logger.getLogger(URLInString.class.getName()).log(
							Level.SEVERE, null, ex);
				}

			}
		}
		setIcons(position, string);

		return k;
	}

	public void setAttrUrl(String url) {

		try {
			// Re-reads the document from the text pane, replacing whatever setdoc stored.
			doc = textPane.getStyledDocument();
			Style def = StyleContext.getDefaultStyleContext().getStyle(
					StyleContext.DEFAULT_STYLE);

			Style regularBlue = doc.addStyle("regularBlue", def);
			StyleConstants.setForeground(regularBlue, Color.BLUE);
			StyleConstants.setUnderline(regularBlue, true);
			regularBlue.addAttribute(LINK_ATTRIBUTE, new URLLinkAction(url));

			doc.insertString(doc.getLength(), url + " ", regularBlue);
		} catch (BadLocationException ex) {
			Logger.getLogger(URLInString.class.getName()).log(Level.SEVERE,
					null, ex);
		}

	}

	public void setIcons(List<Object> position, String string) {

		int lungdoc = doc.getLength();

		// each entry holds the icon's offset within the line just inserted and the icon itself
		for (int k = 0; k < position.size(); k++) {

			List<Object> posic = (List) position.get(k);

			int pos = (int) posic.get(0);

			ImageIcon icon = (ImageIcon) posic.get(1);

			JLabel lab = new JLabel();

			lab.setIcon(icon);

			// Each inserted component occupies one character, so later offsets shift by k. For
			// example, lungdoc 50, string length 5, pos 2 and k 1 give caret 48.
			textPane.setCaretPosition(lungdoc - string.length() + pos
					+ k);

			textPane.insertComponent(lab);
		}
	}

	public void setdoc(StyledDocument doc) {
		this.doc = doc;
	}

	public void setlinestext(List<Object> linestext) {
		this.linestext = linestext;
	}

	public void settextPane(JTextPane textPane) {
		this.textPane = textPane;
	}
}
