/*
 * Sends the first string argument in a one-field JSON body and hands either the answer or the
 * ApiError to the listener on the main thread.
 */
package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.MobileVerification;
import com.drateno.chat.utils.AppConstants;

import java.util.Collections;

/**
 * Asks for a one-time code for a phone number (dial code and number, no plus).
 */
public class MobileVerifyTask extends AsyncTask<String, Void, MobileVerification> {

    public interface MobileVerifyListener {
        void onMobileNumberVerified(MobileVerification verification);

        void onMobileNumberVerificationFailed(ApiError error);
    }

    private final MobileVerifyListener listener;
    private ApiError error;

    public MobileVerifyTask(MobileVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    protected MobileVerification doInBackground(String... numbers) {
        try {
            return ApiClient.post(AppConstants.imsUrl + "/mobile/verify",
                    Collections.singletonMap("mobileNumber", numbers[0]), MobileVerification.class);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(MobileVerification verification) {
        // Any null answer, whether from a failure or from a body that parsed to null, goes to the
        // failure callback with whatever error was stored.
        if (verification == null) {
            listener.onMobileNumberVerificationFailed(error);
        } else {
            listener.onMobileNumberVerified(verification);
        }
    }
}
