/*
 * Thin wrapper over one private SharedPreferences file. Each put writes a single key and saves it
 * with apply, and each get returns the stored value, or the given default when the key is absent.
 */
package com.drateno.chat.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("wac_preferences", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply saves asynchronously, so a get right after a put already sees the new value while
        // the write to disk may still be pending.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
