/*
 * Posts the first given e-mail address to the reset route in the background and reports to the
 * callback on the main thread. A null result means the post succeeded; otherwise the callback gets
 * the caught ApiError.
 */
package com.drateno.chat.tasks.account;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

import java.util.Collections;

/**
 * Asks the server to send a password reset to an e-mail address.
 */
public class ResetPasswordTask extends AsyncTask<String, Void, ApiError> {

    public interface ResetPasswordCallback {
        void onForgotPasswordInvitationSuccess();

        void onForgotPasswordInvitationFailed(ApiError error);
    }

    private final ResetPasswordCallback callback;

    public ResetPasswordTask(ResetPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ApiError doInBackground(String... emails) {
        try {
            ApiClient.post(AppConstants.imsUrl + "/password/reset", Collections.singletonMap("email", emails[0]), Object.class);
            return null;
        } catch (ApiError e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error == null) {
            callback.onForgotPasswordInvitationSuccess();
        } else {
            callback.onForgotPasswordInvitationFailed(error);
        }
    }
}
