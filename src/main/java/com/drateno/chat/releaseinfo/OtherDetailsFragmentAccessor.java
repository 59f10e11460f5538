/*
 * Lets code outside the package set a fragment's preference store; it sits in the fragment's
 * package, where the package-private field is reachable.
 */
package com.drateno.chat.releaseinfo;

import com.drateno.chat.storage.PreferenceStore;

public final class OtherDetailsFragmentAccessor {
    /**
     * Assigns the store directly to the fragment's package-private preferences field.
     */
    public static void setPreferences(OtherDetailsFragment fragment, PreferenceStore preferences) {
        fragment.preferences = preferences;
    }
}
