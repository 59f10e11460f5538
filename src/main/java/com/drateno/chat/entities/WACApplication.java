/*
 * Process-wide holder: on start it builds the AppComponent around a PreferenceStore, reads the
 * trace flag and restores the logged-in user from its stored JSON. Other code reaches it through
 * getInstance. The current user is cached in memory and written through to preferences on every
 * set.
 */
package com.drateno.chat.entities;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.AppComponent;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.utils.AppConstants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WACApplication extends Application {

    private static final String PREF_CURRENT_USER = "PREF_CURRENT_USER";

    /**
     * Set in onCreate; null before the application object has been created.
     */
    private static WACApplication instance;

    /**
     * Whether a chat screen is in front.
     */
    public volatile boolean chatInForeground;

    /**
     * The contacts typing now.
     */
    public final Set<Integer> typingContacts = Collections.synchronizedSet(new HashSet<Integer>());

    private AppComponent appComponent;

    private LoginRequest currentUser;

    public static WACApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything the following lines reach can already use getInstance.
        instance = this;
        appComponent = new AppComponent(new PreferenceStore(this));
        PreferenceStore preferences = appComponent.getPreferenceStore();
        AppConstants.dumpTrace = preferences.getBoolean("PREF_DUMP_TRACE", false);
        // With no stored value the string is null and Gson returns null, so the app starts logged
        // out.
        currentUser = ApiClient.GSON.fromJson(preferences.getString(PREF_CURRENT_USER, null), LoginRequest.class);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public LoginRequest getCurrentUser() {
        return currentUser;
    }

    /**
     * Keeps the user across starts; null logs out.
     */
    public void setCurrentUser(LoginRequest user) {
        currentUser = user;
        // A null user is stored as the text "null", which the next start parses back to null.
        appComponent.getPreferenceStore().putString(PREF_CURRENT_USER, ApiClient.GSON.toJson(user));
    }
}
