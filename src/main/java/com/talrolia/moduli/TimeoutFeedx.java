/*
 * Counts down a device session one second at a time and, on expiry, sets abilitato to 0 in the
 * reader row whose mac_address matches, sets a custom device state to INUSE through the
 * asterisk-java manager API, and disconnects and forgets the user's connection. The constructor
 * only stores the shared ServerFile, the count in seconds, the MAC and the user key. timedown
 * starts the timer and stop cancels it early. On expiry the MAC is removed from mapTimeout and the
 * user from mapuserxmpp, so mapuserxmpp must hold that user.
 */
package com.talrolia.moduli;

import com.talrolia.notifier.ServerFile;
import com.talrolia.notifier.setup;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.SetVarAction;

public class TimeoutFeedx {
    	int interval;
	/**
	 * Assigned only in timedown, so stop and the countdown need timedown to have run first.
	 */
	Timer timer;
        String mac;
        ServerFile serverfile;
        String utente;
        
        public TimeoutFeedx(ServerFile serverfile, int interval,String mac,String utente) {        
                this.serverfile = serverfile;    
		this.interval = interval;
                this.mac = mac;
                this.utente = utente;
	}	
        
        public void timedown(){
            // The first tick comes one second after the call and then one per second, so a count
            // of 3 expires on the third tick.
            int delay = 1000; //milliseconds
		int period = 1000; //milliseconds
		timer = new Timer();		
                JFLog.log(Integer.toString(interval));
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
                                int downtime =setInterval();
				JFLog.log(Integer.toString(downtime));
                                // Only the tick that takes the count from 1 to 0 gets here; a
                                // count that starts at 0 or below turns negative and never reaches
                                // 0.
                                if(downtime==0){
                                            JFLog.log("STOP");
                                            DBFeedx dbast = new DBFeedx();
                                            dbast.ipmysql=setup.prefs.prefs.get("ip_feedx", "192.168.7.151");     
                                            dbast.portmysql="3306";
                                            dbast.login=setup.prefs.prefs.get("user_feedx", "root");
                                            dbast.password=setup.prefs.prefs.get("pass_feedx", "<DB_PASSWORD>");
                                            dbast.nomedb="readerx";  
                                            // escape the value before putting it into the SQL literal
                                            String safeMac = String.valueOf(mac).replace("\\", "\\\\").replace("'", "''");
                                            String SQL = "UPDATE readerx.reader SET abilitato = 0 WHERE mac_address = '"+safeMac+"'";                                    
                                            dbast.update(SQL);
                                            inuseBLF();
                                            serverfile.mapTimeout.remove(mac);
                                            // The connection is fetched and disconnected before
                                            // its entry is removed, since get needs the entry
                                            // still present.
                                            serverfile.mapuserxmpp.get(utente).getconnection().disconnect();                                            
                                            serverfile.mapuserxmpp.remove(utente);
                                            timer.cancel();
                                }                     
			}
		}, delay, period);
        
        }
        /**
         * Returns the decremented count; at 1 it cancels the timer first, so the tick that returns
         * 0 is the last, and Timer.cancel still lets that running tick finish.
         */
        private final int setInterval() {
		if (interval == 1)
                timer.cancel();	
                return --interval;		
	}
        
	public void stop(){
            timer.cancel();
        }
        
        /**
         * Each call opens its own manager connection for one login, one action and one logoff; the
         * listed failures are logged at SEVERE and not rethrown, so the expiry teardown goes on.
         */
        private void inuseBLF() {
          final ManagerConnectionFactory factory = new ManagerConnectionFactory(setup.prefs.prefs.get("ip_feedx", "192.168.7.151"),setup.prefs.prefs.get("userman_feedx", "admin"),setup.prefs.prefs.get("passman_feedx", "<AMI_PASSWORD>"));
          final ManagerConnection managerConnection = factory.createManagerConnection();
          final SetVarAction setState = new SetVarAction("DEVICE_STATE(Custom:280315)", "INUSE");
        
          try {
              
            managerConnection.login();
            managerConnection.sendAction(setState);
            managerConnection.logoff();
            
            
          } catch (final IOException ex) {
            Logger.getLogger(TimeoutFeedx.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final TimeoutException ex) {
            Logger.getLogger(TimeoutFeedx.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final IllegalArgumentException ex) {
            Logger.getLogger(TimeoutFeedx.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final IllegalStateException ex) {
            Logger.getLogger(TimeoutFeedx.class.getName()).log(Level.SEVERE, null, ex);
          } catch (final AuthenticationFailedException ex) {
            Logger.getLogger(TimeoutFeedx.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
}
