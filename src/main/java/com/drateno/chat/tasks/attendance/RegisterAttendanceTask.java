/*
 * Posts the first given location to the attendance route in the background and passes the location
 * the server returns to the callback on the main thread.
 */
package com.drateno.chat.tasks.attendance;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.AttendanceLocation;
import com.drateno.chat.utils.AppConstants;

/**
 * Marks the logged-in user's attendance at the chosen place.
 */
public class RegisterAttendanceTask extends AsyncTask<AttendanceLocation, Void, AttendanceLocation> {

    public interface AttendanceCallback {
        void onRegisterAttendanceTaskSuccess(AttendanceLocation location);

        void onRegisterAttendanceTaskFailure(ApiError error);
    }

    private final AttendanceCallback callback;
    /**
     * Written on the worker thread when the post throws, and read in onPostExecute, which runs
     * after doInBackground returns.
     */
    private ApiError error;

    public RegisterAttendanceTask(AttendanceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected AttendanceLocation doInBackground(AttendanceLocation... locations) {
        try {
            return ApiClient.post(AppConstants.owbUrl + "/attendance", locations[0], AttendanceLocation.class);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(AttendanceLocation location) {
        // Any null result counts as failure and passes error as it stands, which is null unless
        // the post threw.
        if (location == null) {
            callback.onRegisterAttendanceTaskFailure(error);
        } else {
            callback.onRegisterAttendanceTaskSuccess(location);
        }
    }
}
