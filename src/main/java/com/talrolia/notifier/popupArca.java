/*
 * Adds one extra button to the phone popup's button panel, and each click opens a new ViewQuery
 * window. The description map stored by setMapsqldesc is passed to every window opened this way,
 * so it must be set before a click or the window receives null.
 */
package com.talrolia.notifier;

import com.talrolia.notifier.ActionPhone.popupPhone;
import com.talrolia.notifier.Arca.ViewQuery;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class popupArca extends popupPhone{
	
	private JButton arca;
	private ConcurrentHashMap<String,String> mapsqlarcadesc;
	
	public popupArca(int pos,String channel,MaNaos mnaos,SettingBLF settings) {
		super(pos,channel,mnaos,settings);
		}

	/*metodo per aggiungere il bottone arca */
	@Override
	public void newButtons(GridBagConstraints gbcpan) {
		JFLog.log("non vedo button arca");
		// Puts the button in column 8, row 0 of the panel's grid bag layout, stretched both ways;
		// the caller's gbcpan object is changed in place.
		gbcpan.gridx =8;
		gbcpan.gridy =0;
		gbcpan.weightx =1;
		gbcpan.weighty = 1;
		gbcpan.fill = GridBagConstraints.BOTH;
		arca = new JButton();
		arca.setBackground(new Color(14,14,15));
		arca.setBorder(null);
		ImageIcon myIcon1 = new javax.swing.ImageIcon(getClass().getResource("images/arca_logo_22.png"));
		arca.setIcon(myIcon1);
		arca.addActionListener(new java.awt.event.ActionListener() {public void actionPerformed(ActionEvent e){actionbuttperfarca(e);}});
		layoutpan.setConstraints(arca, gbcpan);
		panpopbutt.add(arca);
	}
	
	/*al click fa apparire il frame di arca*/
	private void actionbuttperfarca(ActionEvent e){
		// Each click builds a separate window, and the map is applied only after it is shown.
		ViewQuery viewarca = new ViewQuery(mnaos);
		viewarca.setVisible(true);
		viewarca.setViewDesc(mapsqlarcadesc);
	}
	
	@Override
	public void setMapsqldesc(ConcurrentHashMap<String,String> mapsqlarcadesc){
		this.mapsqlarcadesc = mapsqlarcadesc;
	}
	
	
}
