package com.talrolia.notifier;

import java.io.File;

import javaforce.JFLog;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Suona un file WAV (avviso chat, nuova posta) senza fermare chi lo chiede.
 */
public class SoundThread {

    public void play(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioInputStream audio = AudioSystem.getAudioInputStream(new File(path));
                    final Clip clip = AudioSystem.getClip();
                    clip.addLineListener(new LineListener() {
                        @Override
                        public void update(LineEvent event) {
                            if (event.getType() == LineEvent.Type.STOP) {
                                clip.close();
                            }
                        }
                    });
                    clip.open(audio);
                    clip.start();
                } catch (Exception ex) {
                    JFLog.log("suono " + path + " non riprodotto " + ex.toString());
                }
            }
        }).start();
    }
}
