/*
 * Posts a new status for a user off the main thread and, when the post succeeds, writes the same
 * status into the in-memory current user before telling the callback. The server's answer body is
 * ignored: only whether ApiClient.post threw an ApiError decides success, and that error goes to
 * the failure callback.
 */
package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the user's status on the server; on success the current user has the new status too.
 */
public class UpdateStatusTask extends AsyncTask<Void, Void, Boolean> {

    public interface StatusUpdateCallback {
        void onStatusUpdateSuccess();

        void onStatusUpdateFailed(ApiError error);
    }

    private final StatusUpdateCallback callback;
    /**
     * Kept apart from the body so onPostExecute can apply exactly the text that was sent.
     */
    private final String status;
    private final Map<String, Object> body = new HashMap<>();
    private ApiError error;

    public UpdateStatusTask(StatusUpdateCallback callback, String status, int userId) {
        this.callback = callback;
        this.status = status;
        body.put("userId", userId);
        body.put("status", status);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Object.class because nothing in the answer is used; only a thrown ApiError counts as
            // failure.
            ApiClient.post(AppConstants.owbUrl + "/user/status", body, Object.class);
            return true;
        } catch (ApiError e) {
            error = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (!saved) {
            callback.onStatusUpdateFailed(error);
            return;
        }
        WACApplication application = WACApplication.getInstance();
        LoginRequest user = application.getCurrentUser();
        user.setStatus(status);
        // The same object, now changed, is passed back through setCurrentUser rather than only
        // being mutated in place.
        application.setCurrentUser(user);
        callback.onStatusUpdateSuccess();
    }
}
