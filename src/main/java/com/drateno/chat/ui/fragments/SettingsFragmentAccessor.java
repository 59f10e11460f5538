/*
 * Writes a PreferenceStore into a SettingsFragment's package-private field from code outside the
 * fragment.
 */
package com.drateno.chat.ui.fragments;

import com.drateno.chat.storage.PreferenceStore;

public final class SettingsFragmentAccessor {
    /**
     * Assigns the store directly to the fragment's package-private preferences field.
     */
    public static void setPreferences(SettingsFragment fragment, PreferenceStore preferences) {
        fragment.preferences = preferences;
    }
}
