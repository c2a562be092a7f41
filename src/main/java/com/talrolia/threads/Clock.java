/*
 * Shows the time elapsed since a start moment as H:MM:SS on whichever target it was built with:
 * the popup's fourth label, a plain label, or a button's titled border. Each constructor sets
 * startTime, optionally back-dated by time milliseconds so an earlier count continues, and then
 * calls start(). start() schedules a java.util.Timer task that recomputes the text every second
 * and pushes it to each non-null target. stop() cancels the timer. The updates run on the timer's
 * own background thread.
 */
package com.talrolia.threads;

import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.popupNaos;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * An utility to display the session timer
 *
 */
public class Clock extends JFrame {

    private JLabel clockLabel;
    private Calendar calendar;
    public int hour;					// ora
    public int minute;					// minuto
    public int second;					// secondo
    private long startTime;
    private Timer t;
    private popupNaos clockForm;
    private JLabel labclock;
    private JPanel base;
    private TitledBorder titleblf;
    private CustomButton button;
    private long time;

    /**
     * No display target is set here, so each tick computes the text but updates nothing.
     */
    public Clock() {
        time = 0;
        calendar = Calendar.getInstance();
        start();
    }

    public Clock(popupNaos clockForm) {
        time = 0;
        calendar = Calendar.getInstance();
        this.clockForm = clockForm;
        startTime = System.currentTimeMillis();
        this.clockForm.getlab4().setText("0:00:00");
        start();
    }
    /**
     * The button's grandparent panel is kept so the border title change can be laid out and
     * repainted.
     */
    public Clock(CustomButton button, long time) {
        calendar = Calendar.getInstance();
        this.time = time;
        base = (JPanel) button.getParent();
        base = (JPanel)base.getParent();
        titleblf = button.getTitleBorder();
        titleblf.setTitle("0:00:00");
        // Back-dating resumes a count: with time 65000, the first tick one second later shows
        // 0:01:06.
        startTime = System.currentTimeMillis() - time;
        start();

    }
    public Clock(JLabel labclock) {
        time = 0;
        calendar = Calendar.getInstance();
        this.labclock = labclock;
        startTime = System.currentTimeMillis();
        this.labclock.setText("0:00:00");
        start();
    }
    public Clock(JLabel labclock, long time) {
        calendar = Calendar.getInstance();
        this.time = time;
        this.labclock = labclock;
        startTime = System.currentTimeMillis() - time;
        this.labclock.setText("0:00:00");
        start();
        
    }

    public void start() {
        // schedule a task that refreshes the elapsed time every second
        t = new Timer();
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                updateTime();
            }
        };
        // The first tick fires after 1 s and then every 1 s, so the initial 0:00:00 stays visible
        // for the first second.
        t.schedule(tt, /*calling*/  1000, /*repition*/ 1000);
    }

    public void stop() {
        // Cancelling discards the scheduled task; a later start() creates a fresh Timer.
        t.cancel();
    }

    /**
     * 
     * Methods to update the clock every second
     */
    private void updateTime() {
        // Example: a diffTime of 3723000 ms gives 1 hour, 2 minutes and 3 seconds, formatted as
        // 1:02:03. Hours are not wrapped at 24.
        long diffTime = System.currentTimeMillis() - startTime;
        int seconds = (int) (diffTime / 1000 % 60);
        int minutes = (int) (diffTime / (60 * 1000) % 60);
        int hours = (int) (diffTime / (60 * 60 * 1000));
        String s = String.format("%d:%02d:%02d", hours, minutes, seconds);
        updateLabel(s, seconds);
    }

    /**
     * Methods to control the clock label refresh
     *
     * @param updatetext
     */
    public void updateLabel(String updatetext, int seconds) {
        // Each target is checked on its own, so every target that is set receives the same text.
        if (clockForm != null) {
            clockForm.getlab4().setText(updatetext);
        }
        if (labclock != null) {
            labclock.setText(updatetext);
        }
        if(titleblf != null) {
            titleblf.setTitle(updatetext);
            // A border title is not a component, so the enclosing panel is revalidated and
            // repainted to show the new title.
            base.validate();
            base.repaint();
        }
    }

    public popupNaos getpopupNaos() {
        return clockForm;
    }
}
