/*
 * Same flow as the attendance share, but against the tripshare setting: the body holds userId and
 * shared, and on success the trip flag in the current user's details is updated before the
 * listener is told.
 */
package com.drateno.chat.api.tasks;

import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

/**
 * Shares the user's trips with everyone, or with the reporting managers only.
 */
public class ShareTripTask extends PostTask {

    public interface ShareTripListener {
        void onUpdateShareTripSuccess(boolean shared);

        void onUpdateShareTripFailed(ApiError error, boolean requested);
    }

    private final boolean requested;
    private final ShareTripListener listener;

    public ShareTripTask(ShareTripListener listener, boolean share, long userId) {
        super(AppConstants.owbUrl + "/settings/tripshare");
        this.listener = listener;
        this.requested = share;
        body.put("userId", userId);
        body.put("shared", share);
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error != null) {
            // Both callbacks carry the requested value, not a value read back from the server.
            listener.onUpdateShareTripFailed(error, requested);
            return;
        }
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        // Needs a current user with details; it is edited in place and then set as current user
        // again.
        user.getUserDetails().setTripShared(requested);
        WACApplication.getInstance().setCurrentUser(user);
        listener.onUpdateShareTripSuccess(requested);
    }
}
