/*
 * Polls a shared callback map and starts at most one callback every four seconds. A number
 * qualifies only if it is not already in the shared in-queue list and its counter is below 4. The
 * chosen number is added to that list, then a DialThreadDaRichiamare is started toward the next
 * free operator. The operator list is loaded once from the operatori table in the constructor.
 * Free operators are found round-robin through extension-state queries on the ManServer manager
 * connection, resuming after the last operator chosen. The map and the list are the ones ManServer
 * returns, shared with whatever else holds them.
 */
package com.talrolia.threads;

import com.talrolia.notifier.DBAsterisk;
import com.talrolia.notifier.ManServer;
import com.talrolia.notifier.setup;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.ExtensionStateAction;
import org.asteriskjava.manager.response.ManagerResponse;

public class DaRichiamare implements Runnable {
	ManServer manserver;
	List<String> operatori=new ArrayList();
	ConcurrentHashMap<String,Integer> da_richiamare;
	List<String> numeri_in_coda; 
	String lastoperatorelibero;
	public DaRichiamare (ManServer manserver){
		this.manserver=manserver;
		this.da_richiamare=manserver.getDaRichiamare();
		this.numeri_in_coda=manserver.getNumeriInCoda();
                try {
                    getOperatori();
                      // An empty table makes get(0) throw IndexOutOfBoundsException, which is
                      // logged below; lastoperatorelibero then stays null and run never dials,
                      // because operatori is empty.
                      lastoperatorelibero=operatori.get(0);
                } catch (SQLException | IndexOutOfBoundsException ex) {
                    Logger.getLogger(DaRichiamare.class.getName()).log(Level.SEVERE, null, ex);
                }
	}
	@Override
	public void run() {
		while(true){
			JFLog.log("stampo size da richiamare "+da_richiamare.size());
			JFLog.log("stampo lista richiamare "+da_richiamare);
			// Works on a snapshot of the keys so the loop does not walk the live map, while each
			// counter is still read from the map itself.
			List<String> da_richiamare_list=new ArrayList(da_richiamare.keySet());
			if(operatori!=null && operatori.size()>0){
			for(int i=0;i<da_richiamare_list.size();i++){
				// For example, a number with counter 3 is dialed and one with counter 4 is
				// skipped.
				if(!numeri_in_coda.contains(da_richiamare_list.get(i)) && da_richiamare.get(da_richiamare_list.get(i))<4 ){
					String number=da_richiamare_list.get(i);
					// Marking the number as queued before dialing keeps the next poll from picking
					// it again.
					numeri_in_coda.add(number);	
					String[] variabile={"uid",number};
					JFLog.log("sto per chiamare "+number);
				// getFreeOperator blocks this loop, checking once per second, until some operator
				// reports state 0.
				new Thread(new DialThreadDaRichiamare(getFreeOperator(),number,manserver,"from-internal","SIP",variabile)).start();
				JFLog.log("stampo size da richiamare 2 "+da_richiamare.size());
					// Only one callback is started per four-second cycle.
					break;
				}	
			}
		}
			try {
				Thread.sleep(4000);
			} catch (InterruptedException ex) {
				Logger.getLogger(DaRichiamare.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
	/**
	 * Appends the operatore column of every row to operatori, so a second call duplicates entries.
	 * The query result list holds the result set, connection and statement in that order, and all
	 * three are closed after reading.
	 */
	public void getOperatori () throws SQLException{
				DBAsterisk dbast = new DBAsterisk();
				dbast.setHost("127.0.0.1");
				dbast.setPort("3306");
				dbast.setUser(setup.prefs.prefs.get("userMysql", "root"));
				dbast.setPassword(setup.prefs.prefs.get("passwordMysql", "<DB_PASSWORD>"));
				dbast.setnomeDb("vision");
				
              String SQL = "SELECT * from vision.operatori";
              List<Object> lrs = dbast.query(SQL);
              ResultSet rs = (ResultSet) lrs.get(0);
              Connection con = (Connection) lrs.get(1);
              Statement stm = (Statement) lrs.get(2);
              
              while(rs.next()){
              operatori.add(rs.getString("operatore"));
              }  
              rs.close();
		      stm.close();
			  con.close();
	}
	
	/**
	 * Returns the status attribute of the ExtensionStateAction reply as an int. It returns -1 when
	 * sending fails or times out, or when the attribute is missing or not numeric, since
	 * NumberFormatException is an IllegalArgumentException.
	 */
	public int statoblf (final String exten,String context) {
		ManagerResponse response = null;
		int status=0;
		try {
			response = manserver.managerConnection.sendAction(new ExtensionStateAction(exten,context));
			String stato=response.getAttribute("status");	
			status = Integer.parseInt(stato);
		} catch (IllegalArgumentException | IllegalStateException | IOException | NullPointerException | TimeoutException e) {
			status = -1;
		}
		return status;
	}
	
	
	/**
	 * Walks operatori in a circle starting just after lastoperatorelibero, one check per second,
	 * and returns the first operator whose state is 0, remembering it for the next search. With
	 * three operators and the last one at index 2, index wraps to -1 and the next check is index
	 * 0. If lastoperatorelibero is not in the list, indexOf gives -1 and the search starts at
	 * index 0. The loop does not end until some operator is free.
	 */
	public String getFreeOperator (){
		String operatorelibero=null;
		boolean checkfreeoperator=false;
		int index=operatori.indexOf(lastoperatorelibero);
		while(!checkfreeoperator){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Logger.getLogger(DaRichiamare.class.getName()).log(Level.SEVERE, null, ex);
			}
			if(index==operatori.size()-1){
			index=-1;
			}
			index++;
			int stato=statoblf(operatori.get(index),"from-internal");
			if(stato==0){
				operatorelibero=operatori.get(index);
				lastoperatorelibero=operatorelibero;
				checkfreeoperator=true;
			}
		}
		return operatorelibero;
	}
}
