package com.hermes.soap;

/**
 * Preferenze dell'applicazione: lo stesso nodo "notify_preference" di
 * com.talrolia.notifier.PreferenceSettings.
 */
public class PreferenceSettings extends com.talrolia.notifier.PreferenceSettings {
}
