/*
 * Opens the current user's preferences node notify_preference, exposed through the public prefs
 * field.
 */
package com.talrolia.notifier;

import java.util.prefs.Preferences;

public class PreferenceSettings {

    public Preferences prefs;

    public PreferenceSettings() {
        this.prefs = Preferences.userRoot().node("notify_preference");
    }
}
