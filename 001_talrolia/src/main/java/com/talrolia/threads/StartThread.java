/*
 * Starts a second JVM that runs a jar from the working directory, and does not wait for it.
 */
package com.talrolia.threads;

public class StartThread implements Runnable {

    @Override
    public void run() {
        String[] run = {"java", "-jar", "asternotify_2.jar"};
        try {
            Runtime.getRuntime().exec(run);
        } catch (Exception e) {

        }
    }
}
