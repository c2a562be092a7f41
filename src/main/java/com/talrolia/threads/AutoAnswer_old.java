/*
 * A Runnable that, when run, reads the PhoneLine at index lineCurrent of manager.lines and logs
 * that index. An index outside the array throws ArrayIndexOutOfBoundsException.
 */
package com.talrolia.threads;

import com.talrolia.sip.BasePhone;
import com.talrolia.sip.PhoneLine;

import javaforce.JFLog;

public class AutoAnswer_old implements Runnable{
    
    private BasePhone manager;
    private int lineCurrent;
    
    
    public AutoAnswer_old(BasePhone manager,int lineCurrent){
        this.manager = manager;
        this.lineCurrent = lineCurrent;
    }
    
    @Override
    public void run(){
        
        PhoneLine line=manager.lines[lineCurrent];
  
        JFLog.log("lineacorrente3 "+lineCurrent);
        
       
        
    }
    
    
}
