/*
 * Listens on TCP port 4444 and passes each accepted connection, together with itself, to a new
 * ConnectionHandler. Through the getters and public fields, handlers reach shared state: the user,
 * fax and XMPP maps, the timeout map, the DBAsterisk helper, ManServer and the socket list. The
 * maps are ConcurrentHashMaps, while listsocket is a plain ArrayList. Construction opens the
 * listening socket, and run() then accepts connections forever.
 */
package com.talrolia.notifier;

import com.talrolia.xmpp.XmppManager;
import com.talrolia.moduli.TimeoutFeedx;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javaforce.JFLog;

 public class ServerFile  implements Runnable{  
    
    private ServerSocket server;
    private int port=4444;
    private ConcurrentHashMap<String, List<Object>> mapuser;
    private ConcurrentHashMap<String, List<Object>> mapfax;
    public ConcurrentHashMap<String,HashMap<String,Socket>> mapuserfax;
    public ConcurrentHashMap<String, XmppManager> mapuserxmpp;
    public ConcurrentHashMap<String, TimeoutFeedx> mapTimeout;
    private DBAsterisk dbast;
    private ManServer manserver;
    private List<Socket> listsocket;
/**
 * If port 4444 cannot be bound, for example because it is already in use, the process exits with
 * status 0. Any other IOException is printed and leaves server null.
 */
public ServerFile(ManServer manserver) {
    this.manserver=manserver;
    dbast=new DBAsterisk();
    
    mapuser=new ConcurrentHashMap<String,List<Object>>();
    mapfax=new ConcurrentHashMap<String,List<Object>>();
    mapuserfax=new ConcurrentHashMap<String,HashMap<String,Socket>>();
    mapuserxmpp=new ConcurrentHashMap<String, XmppManager>();
    mapTimeout=new ConcurrentHashMap<String, TimeoutFeedx>();
    listsocket= new ArrayList<Socket>();
    try {
          server = new ServerSocket(port);
          JFLog.log("port tablet "); 
    } catch(BindException eb) {
       System.exit(0);
        
         
        } catch (IOException e) {
            e.printStackTrace();
        }
}

    @Override
    public void run() {
       JFLog.log("Waiting for client message...");
       while(true){ 
       try {
           // accept blocks until a client connects. An IOException is printed and the loop goes on
           // to the next connection.
           Socket socket = server.accept();
           JFLog.log("arrivata");
        
          // The handler is not stored here; it gets this instance to reach the shared state.
          new ConnectionHandler(socket,this); 
        
          } catch (IOException e) {
            e.printStackTrace();
        }
    
       }

    }
    
    public ConcurrentHashMap getmapuser(){
    return this.mapuser;
    }

    public ConcurrentHashMap getmapfax(){
    return this.mapfax;
    }
    
 
    public DBAsterisk getdbast(){
    return this.dbast;
    }
    public ManServer getmanserver(){
    return this.manserver;
    } 
    public List<Socket> getlistsocket(){
    return this.listsocket;
    } 
}
