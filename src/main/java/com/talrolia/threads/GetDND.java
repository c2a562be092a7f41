/*
 * Reads the user's DND entry from the Asterisk database through a CLI command sent over the
 * manager connection. In toggle mode, check false, it dials the dnd_off or dnd_on feature code and
 * colours the button for the new state. In check mode, it only colours the button: red when DND is
 * active, white otherwise. The button is then disabled for five seconds.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.blf.CustomButton;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.CommandAction;
import org.asteriskjava.manager.response.CommandResponse;

public class GetDND implements Runnable{
	CustomButton button;
	MaNaos mnaos;
	boolean check;
	
	public GetDND(CustomButton button,MaNaos mnaos){
		this.button=button;
		this.mnaos=mnaos;
	}
	
	public GetDND(CustomButton button,MaNaos mnaos,boolean check){
		this.button=button;
		this.mnaos=mnaos;
		this.check=check;
	}
	

	@Override
	public void run() {
		try {
			CommandAction action = new CommandAction();
			String user=mnaos.getsettings().user;
			// Only an empty user falls back to the extension.
			if(user!=null && user.isEmpty()){
				user=mnaos.getsettings().extension;
			}
			action.setCommand("database get DND "+user);
			CommandResponse response = (CommandResponse)mnaos.getManagerConnection().sendAction(action);
			Iterator lineIterator = response.getResult().iterator();
			// Only the first output line is examined: exactly "Value: YES" counts as active, and
			// anything else counts as inactive.
			String value=lineIterator.next().toString();
			if(value.equals("Value: YES")){
				if(!check){//DND attivo e clic sul tasto: lo disattivo
			// With nocontrol false, the feature code is dialed as is, without normalisation or
			// prefix.
			new Thread(new DialThread(mnaos.getsettings().dnd_off,mnaos,"SIP",mnaos.getsettings().context,false)).start();
				button.setForeground(java.awt.Color.white);
				}
				else {//solo controllo: il DND risulta attivo, quindi il tasto diventa rosso
					button.setForeground(java.awt.Color.red);
				}
			}
			else{
				if(!check){
				new Thread(new DialThread(mnaos.getsettings().dnd_on,mnaos,"SIP",mnaos.getsettings().context,false)).start();
				button.setForeground(java.awt.Color.red);
				}
				else{
					button.setForeground(java.awt.Color.white);
				}
			}
			button.setEnabled(false);
			// Keeps the button from being pressed again for five seconds while this thread sleeps;
			// an exception thrown earlier skips this step.
			Thread.sleep(5000);
			button.setEnabled(true);
		} catch (IOException ex) {
			Logger.getLogger(GetDND.class.getName()).log(Level.SEVERE, null, ex);
		}catch(TimeoutException ex){
						Logger.getLogger(GetDND.class.getName()).log(Level.SEVERE, null, ex);
				   } catch (IllegalArgumentException ex) {
						Logger.getLogger(GetDND.class.getName()).log(Level.SEVERE, null, ex);
				} catch (IllegalStateException ex) {
					Logger.getLogger(GetDND.class.getName()).log(Level.SEVERE, null, ex);
			    } catch (InterruptedException ex) {
					Logger.getLogger(GetDND.class.getName()).log(Level.SEVERE, null, ex);
				}
		
	}

}
