/*
 * Posts userId and shared to the attendance-share setting. On success it writes the new flag into
 * the current user's details and sets that user as current again before telling the listener. On
 * failure the listener gets the error and the value that was asked for.
 */
package com.drateno.chat.api.tasks;

import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

/**
 * Shares the user's attendance register with everyone, or with the reporting managers only.
 */
public class ShareAttendanceTask extends PostTask {

    public interface ShareAttendanceListener {
        void onUpdateShareAttendanceSuccess(boolean shared);

        void onUpdateShareAttendanceFailed(ApiError error, boolean requested);
    }

    private final boolean requested;
    private final ShareAttendanceListener listener;

    public ShareAttendanceTask(ShareAttendanceListener listener, boolean share, long userId) {
        super(AppConstants.owbUrl + "/settings/attendanceshare");
        this.listener = listener;
        this.requested = share;
        body.put("userId", userId);
        body.put("shared", share);
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error != null) {
            listener.onUpdateShareAttendanceFailed(error, requested);
            return;
        }
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        // Needs a logged-in user with details; the user object is changed in place and then passed
        // to setCurrentUser again.
        user.getUserDetails().setAttendanceShared(requested);
        WACApplication.getInstance().setCurrentUser(user);
        listener.onUpdateShareAttendanceSuccess(requested);
    }
}
