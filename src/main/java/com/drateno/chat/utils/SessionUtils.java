/*
 * Reads app-wide values through the WACApplication singleton. These are a session id kept in the
 * app's PreferenceStore and the directory where the app keeps its files.
 */
package com.drateno.chat.utils;

import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.storage.PreferenceStore;

import java.io.File;
import java.util.UUID;

public class SessionUtils {

    /**
     * This installation's session id, made once and kept.
     */
    public static String getSessionId() {
        PreferenceStore preferences = WACApplication.getInstance().getAppComponent().getPreferenceStore();
        String sessionId = preferences.getString("PREF_SESSION_ID", null);
        // Only the first call on an installation creates an id. Later calls read the stored one
        // back, so the id holds until PREF_SESSION_ID is removed.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            preferences.putString("PREF_SESSION_ID", sessionId);
        }
        return sessionId;
    }

    /**
     * Where the app keeps its files: its external files directory, or its internal one when there
     * is no external storage.
     */
    public static String getStoragePath() {
        File dir = WACApplication.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, e.g. when it is
        // unmounted, so the internal directory is used instead.
        if (dir == null) {
            dir = WACApplication.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
