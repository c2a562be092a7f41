package com.hermes.soap;

import java.util.prefs.Preferences;

/**
 * Preferenze dell'applicazione: lo stesso nodo "notify_preference" di
 * com.talrolia.notifier.PreferenceSettings.
 */
public class PreferenceSettings {

    public Preferences prefs;

    public PreferenceSettings() {
        this.prefs = Preferences.userRoot().node("notify_preference");
    }
}
