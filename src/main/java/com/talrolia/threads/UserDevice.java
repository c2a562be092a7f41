/*
 * Fills the MaNaos map of users by device: for each SIP peer it sends a getdevices request to the
 * server and, when the reply's first element is ok and its second is non-null, maps that peer to
 * the returned user.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;

import java.util.ArrayList;
import java.util.List;

public class UserDevice implements Runnable{
    MaNaos manaos;
    public  UserDevice(MaNaos manaos){
         this.manaos = manaos;
    }

    public void run(){
        for(int i=0;i<manaos.getSipPeer().size();i++){
            List<Object> getdevices = new ArrayList();
            getdevices.add("getdevices");
            getdevices.add(manaos.getSipPeer().get(i));
            getdevices = (List<Object>) manaos.getsettings().sendToServer(getdevices);
            String esito = (String)getdevices.get(0);
            if(esito!=null && (esito.equals("ok"))){
                   String user = (String) getdevices.get(1);
                   if(user!=null)manaos.getmap_user_device().put(manaos.getSipPeer().get(i), user);
              }
        }
    }
    
}
