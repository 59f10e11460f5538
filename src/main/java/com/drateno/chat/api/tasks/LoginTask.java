/*
 * Posts the LoginRequest given at construction in the background. Back on the main thread, it
 * either reports the stored ApiError or makes the answer the current user and then calls
 * onLoginSuccess.
 */
package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

/**
 * Logs in with a user name, password and login type; the answered user becomes the current user.
 */
public class LoginTask extends AsyncTask<Void, Void, LoginRequest> {

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed(ApiError error);
    }

    private final LoginCallback callback;
    private final LoginRequest request;
    private ApiError error;

    public LoginTask(LoginCallback callback, LoginRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected LoginRequest doInBackground(Void... voids) {
        try {
            // The answer is read into the same LoginRequest type that was sent.
            return ApiClient.post(AppConstants.imsUrl + "/login", request, LoginRequest.class);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginRequest user) {
        if (user == null) {
            callback.onLoginFailed(error);
            return;
        }
        // Set before the callback, so code run from onLoginSuccess already sees the new user and
        // its session.
        WACApplication.getInstance().setCurrentUser(user);
        callback.onLoginSuccess();
    }
}
