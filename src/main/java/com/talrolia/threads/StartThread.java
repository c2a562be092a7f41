/*
 * Starts a separate java -jar process with the argument start, without waiting for it.
 */
package com.talrolia.threads;

public class StartThread implements Runnable{
   
   public void run(){
       String [] run = {"java","-jar","asternotify_2.jar","start"};
       try {
           Runtime.getRuntime().exec(run);
       } catch (Exception e){} 
   }
}
