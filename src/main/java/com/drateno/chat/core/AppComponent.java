package com.drateno.chat.core;

import com.drateno.chat.releaseinfo.OtherDetailsFragment;
import com.drateno.chat.releaseinfo.OtherDetailsFragmentAccessor;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.ui.fragments.SettingsFragment;
import com.drateno.chat.ui.fragments.SettingsFragmentAccessor;

/**
 * Holds the app's single instances and hands them to the screens that ask for them.
 */
public class AppComponent {

    private final PreferenceStore preferenceStore;

    public AppComponent(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public void inject(OtherDetailsFragment fragment) {
        OtherDetailsFragmentAccessor.setPreferences(fragment, preferenceStore);
    }

    public void inject(SettingsFragment fragment) {
        SettingsFragmentAccessor.setPreferences(fragment, preferenceStore);
    }
}
