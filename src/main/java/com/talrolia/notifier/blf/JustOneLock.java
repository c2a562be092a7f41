package com.talrolia.notifier.blf;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import javaforce.JFLog;

/**
 * Una sola istanza del client: blocco su un file nella home dell'utente,
 * tenuto finche' il programma gira.
 */
public class JustOneLock {

    private final String appName;
    private File file;
    private FileChannel channel;
    private FileLock lock;

    public JustOneLock(String appName) {
        this.appName = appName;
    }

    public boolean isAppActive() {
        try {
            file = new File(System.getProperty("user.home"), appName + ".tmp");
            channel = new RandomAccessFile(file, "rw").getChannel();
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                closeLock();
                return true;
            }
            if (lock == null) {
                closeLock();
                return true;
            }
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    closeLock();
                    file.delete();
                }
            });
            return false;
        } catch (IOException e) {
            JFLog.log("JustOneLock " + e.toString());
            closeLock();
            return true;
        }
    }

    private void closeLock() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            JFLog.log("JustOneLock " + e.toString());
        }
    }
}
