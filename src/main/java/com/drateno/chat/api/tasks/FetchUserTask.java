/*
 * doInBackground asks the server for the user whose id is the first argument and stores any
 * ApiError in a field. onPostExecute runs on the main thread and reports either the error or the
 * user. Before it reports success, an answer for the logged-in user replaces the current user,
 * unless onlyFetch is set.
 */
package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

/**
 * Fetches a user by id; the logged-in user's own answer also refreshes the cached user and the
 * location-services and media settings the administrator gives.
 */
public class FetchUserTask extends AsyncTask<Long, Void, LoginRequest> {

    public interface FetchUserListener {
        void onGetUserSuccess(LoginRequest user);

        void onGetUserFailed(ApiError error);
    }

    private final FetchUserListener listener;
    /**
     * Written in the background and read in onPostExecute; set only when the call failed.
     */
    private ApiError error;

    /**
     * With onlyFetch false, the logged-in user's answer is kept as the current user.
     */
    private final boolean onlyFetch;

    public FetchUserTask(FetchUserListener listener, boolean onlyFetch) {
        this.listener = listener;
        this.onlyFetch = onlyFetch;
    }

    @Override
    protected LoginRequest doInBackground(Long... userIds) {
        try {
            return ApiClient.call("GET", AppConstants.owbUrl + "/user?userId=" + userIds[0], null, LoginRequest.class);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginRequest user) {
        if (user == null) {
            listener.onGetUserFailed(error);
            return;
        }
        WACApplication application = WACApplication.getInstance();
        LoginRequest current = application.getCurrentUser();
        if (!onlyFetch && current != null && current.getUserId() == user.getUserId()) {
            // Keeps the current session id on the new user object, so requests signed from it use
            // the same session.
            user.setSessionId(current.getSessionId());
            application.setCurrentUser(user);
            // Both administrator flags are written on every matching answer, overwriting earlier
            // values, so they follow the latest answer.
            application.getAppComponent().getPreferenceStore()
                    .putBoolean("PREF_LOCATION_SERVICES_ADMIN_SETTING", user.isLocationServicesEnabled());
            application.getAppComponent().getPreferenceStore().putBoolean("PREF_MEDIA_ALLOWED", user.isMediaAllowed());
        }
        listener.onGetUserSuccess(user);
    }
}
