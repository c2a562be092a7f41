package com.talrolia.threads;

import com.talrolia.notifier.popupNaos;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Shows the elapsed time, updated once a second, on a popup's lab4 or on a given label.
 */
public class Clock extends JFrame{
    private JLabel clockLabel;
    private Calendar calendar = Calendar.getInstance();
    public int hour;
    public int minute;
    public int second;
    private long startTime;
    private Timer t;
    private popupNaos clockForm;
    private JLabel labclock;
    
    
    public Clock(){
        start();
    }
    public Clock(popupNaos clockForm) {
        this.clockForm = clockForm;
        startTime = System.currentTimeMillis();
        this.clockForm.getlab4().setText("0:00:00");
        start();
    }
    
    public Clock(JLabel labclock){
        this.labclock = labclock;
        startTime = System.currentTimeMillis();
        this.labclock.setText("0:00:00");
        start();
    }


    /**
     * The first tick comes after 1 second, then one every second. new Timer() starts a non-daemon
     * thread, so stop() must be called to end it.
     */
    public void  start(){
        t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                updateTime();
            }
        };
        t.schedule(tt, 1000,1000);
    }
    
    /**
     * A later start() makes a new timer, but startTime is kept, so the count carries on from the
     * original start.
     */
    public void stop(){
        t.cancel();
    }

    private void updateTime() {
        // For example, 3725000 ms gives "1:02:05". Hours do not wrap at 24.
        long diffTime = System.currentTimeMillis() - startTime;
        int seconds = (int) (diffTime / 1000 % 60);
        int minutes = (int) (diffTime / (60 * 1000) % 60);
        int hours = (int) (diffTime / (3600 * 1000));
 
        String s = String.format("%d:%02d:%02d", hours, minutes, seconds);
        updateLabel(s,seconds);
    }
    public void updateLabel(String updatetext,int seconds){
        
        if(clockForm != null){
            clockForm.getlab4().setText(updatetext);
        }else{
            labclock.setText(updatetext);
        }
    }
    
    public popupNaos getpopupNaos(){
        return this.clockForm;
    }
}
