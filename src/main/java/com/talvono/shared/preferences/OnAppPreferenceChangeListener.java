package com.talvono.shared.preferences;

/**
 * Told when a key of the module it was registered for changes in the preferences provider.
 */
public interface OnAppPreferenceChangeListener {
    /**
     * key is the changed key, within the module of appPreferences.
     */
    void onAppPreferenceChanged(AppPreferences appPreferences, String key);
}
