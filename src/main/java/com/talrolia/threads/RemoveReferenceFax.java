/*
 * Asks the server to drop a fax reference by passing settings.sendToServer a two-element list: the
 * command tag del_ref_fax, then the reference string.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.SettingBLF;

import java.util.ArrayList;
import java.util.List;

public class RemoveReferenceFax implements Runnable{
    String reference;
    SettingBLF settings;
    
    public RemoveReferenceFax(String reference, SettingBLF settings){
        this.reference = reference;
        this.settings = settings;
    }

    @Override
    public void run() {
      List<Object> del_ref_fax = new ArrayList();
      del_ref_fax.add("del_ref_fax");
      del_ref_fax.add((String)reference);
      settings.sendToServer(del_ref_fax);
        
    }
    
}
