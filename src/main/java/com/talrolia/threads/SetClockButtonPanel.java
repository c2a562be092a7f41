/*
 * Runs on its own thread to drive a call-duration clock for one panel button, polling the button's
 * channel once a second. It first waits until a channel exists and is not HUNGUP, then loops for
 * as long as that channel stays up. On a BRIDGEPEER with the button's clock flag off, it sets the
 * flag and starts a Clock seeded with the time already elapsed since answer. On exit it stops that
 * clock and clears the flag.
 */
package com.talrolia.threads;

import com.talrolia.moduli.PanelAudio;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

public class SetClockButtonPanel implements Runnable{
    CustomButton button;
    SettingBLF settings;
    public SetClockButtonPanel(CustomButton button, SettingBLF settings){
        this.button = button;
        this.settings = settings;
    }

    public void run(){
        button.getTitleBorder();
        Clock clock = null;
        try{
            JFLog.log("canale button "+button.getAstChannel()+" - "+(button.getAstChannel()!=null ? button.getAstChannel().getState().toString() : null));
            // wait until the button has a live channel
            while(button.getAstChannel()==null || button.getAstChannel().getState().toString().equals("HUNGUP")){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(PanelAudio.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // The state is read again every second, and the inner block runs once per call because
            // setClockFid(true) gates it.
            while(!button.getAstChannel().getState().toString().equals("HUNGUP")){
                if(button.getAstChannel().getVariable("BRIDGEPEER")!=null && !button.getClockFid()){
                    button.setClockFid(true);
                    SimpleDateFormat dateformat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date start_data = dateformat.parse(button.getAstChannel().getVariable("CDR(answer)"));
                            Date end_data = dateformat.parse(button.getAstChannel().getVariable("STRFTIME(${EPOCH},,%Y-%m-%d %H:%M:%S)"));
                            // Elapsed milliseconds between the answer time and the channel's
                            // current time, both in yyyy-MM-dd HH:mm:ss; an answer at 10:00:00 and
                            // a current time of 10:01:30 give 90000.
                            long duration = end_data.getTime() - start_data.getTime();
                            JFLog.log("chiamo clock ");
                            clock = new Clock(button, duration);
                        } catch (ParseException ex) {
                            JFLog.log("Eccezione in SetDatiFid: "+ ex.toString());
                        }

                    }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(PanelAudio.class.getName()).log(Level.SEVERE, null, ex);
                }
             }
        }catch(Exception ex){
                JFLog.log("Eccezione in SetDatiFid: "+ ex.toString());
        }
        finally{
            // clock is non-null only when this thread started one, so only that thread resets the
            // shared flag here.
            if(clock!=null){
                clock.stop();
                button.setClockFid(false);

            }
        }
    }
}
