/*
 * Posts a session id and one-time code to the OTP login endpoint on a worker thread and expects a
 * LoginRequest back. On the main thread a returned user is stored with setCurrentUser before
 * onLoginWithOtpSuccess runs, so the listener can already read the current user. A null result
 * goes to the failure callback with the ApiError kept by the worker.
 */
package com.drateno.chat.tasks.login;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a one-time code given for a session; the answered user becomes the current user.
 */
public class VerifyOtpTask extends AsyncTask<Void, Void, LoginRequest> {

    public interface Listener {
        void onLoginWithOtpSuccess();

        void onLoginWithOtpFailure(ApiError error);
    }

    private final Listener listener;
    private final Map<String, String> body = new HashMap<>();
    private ApiError error;

    public VerifyOtpTask(Listener listener, String sessionId, String otp) {
        this.listener = listener;
        body.put("sessionId", sessionId);
        body.put("otp", otp);
    }

    @Override
    protected LoginRequest doInBackground(Void... voids) {
        try {
            return ApiClient.post(AppConstants.imsUrl + "/otp/login", body, LoginRequest.class);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginRequest user) {
        // A null user, from a caught ApiError or a null response, returns early and leaves the
        // current user untouched.
        if (user == null) {
            listener.onLoginWithOtpFailure(error);
            return;
        }
        WACApplication.getInstance().setCurrentUser(user);
        listener.onLoginWithOtpSuccess();
    }
}
