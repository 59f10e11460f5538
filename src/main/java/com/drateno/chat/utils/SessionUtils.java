package com.drateno.chat.utils;

import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.storage.PreferenceStore;

import java.util.UUID;

public class SessionUtils {

    /**
     * This installation's session id, made once and kept.
     */
    public static String getSessionId() {
        PreferenceStore preferences = WACApplication.getInstance().getAppComponent().getPreferenceStore();
        String sessionId = preferences.getString("PREF_SESSION_ID", null);
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            preferences.putString("PREF_SESSION_ID", sessionId);
        }
        return sessionId;
    }
}
