/*
 * Sends a profile change to the server off the main thread and, on success, makes the server's
 * answered user the application's current user. The constructor fills the request body once, and
 * doInBackground posts it, turning an ApiError into a null result kept in error. onPostExecute
 * then runs on the main thread and reports either that error or success through the callback.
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
 * Saves the user's department, sub-department, office and blood group on the server; the answered
 * user becomes the current user.
 */
public class UpdateProfileTask extends AsyncTask<Void, Void, LoginRequest> {

    public interface ProfileUpdateCallback {
        void onProfileUpdateSuccess();

        void onProfileUpdateFailed(ApiError error);
    }

    private final ProfileUpdateCallback callback;
    /**
     * Keys are the JSON field names the profile endpoint receives; the map is filled once in the
     * constructor and only read afterwards.
     */
    private final Map<String, Object> body = new HashMap<>();
    private ApiError error;

    public UpdateProfileTask(ProfileUpdateCallback callback, int userId, int departmentId, int subDepartmentId,
                             int officeId, String bloodGroup) {
        this.callback = callback;
        body.put("userId", userId);
        body.put("departmentId", departmentId);
        body.put("subDepartmentId", subDepartmentId);
        body.put("officeId", officeId);
        body.put("bloodGroup", bloodGroup);
    }

    @Override
    protected LoginRequest doInBackground(Void... voids) {
        try {
            return ApiClient.post(AppConstants.owbUrl + "/user/profile", body, LoginRequest.class);
        } catch (ApiError e) {
            // Kept for onPostExecute, which runs on the main thread and sees only the null result.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginRequest user) {
        if (user == null) {
            callback.onProfileUpdateFailed(error);
            return;
        }
        WACApplication application = WACApplication.getInstance();
        // The answered user replaces the stored one, so the current session id is copied onto it
        // first and stays with the new object.
        user.setSessionId(application.getCurrentUser().getSessionId());
        application.setCurrentUser(user);
        callback.onProfileUpdateSuccess();
    }
}
