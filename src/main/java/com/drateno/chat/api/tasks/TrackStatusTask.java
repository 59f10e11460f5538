/*
 * Posts userId and enabled to the tracker setting. Only after the server accepts does it store the
 * flag, start or stop the tracker service, and then notify the listener. A failure changes neither
 * the preference nor the service.
 */
package com.drateno.chat.api.tasks;

import android.content.Intent;

import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.service.LocationTrackerService;
import com.drateno.chat.utils.AppConstants;

/**
 * Turns the user's location tracker on or off; the result is kept as PREF_LOCATION_TRACKER_SETTING, and
 * LocationTrackerService runs while it is on.
 */
public class TrackStatusTask extends PostTask {

    public interface TrackStatusListener {
        void onUpdateTrackStatusSuccess(boolean on);

        void onUpdateTrackStatusFailed(ApiError error, boolean requested);
    }

    private final boolean requested;
    private final TrackStatusListener listener;

    public TrackStatusTask(TrackStatusListener listener, boolean on, long userId) {
        super(AppConstants.owbUrl + "/settings/tracker");
        this.listener = listener;
        this.requested = on;
        body.put("userId", userId);
        body.put("enabled", on);
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error != null) {
            listener.onUpdateTrackStatusFailed(error, requested);
            return;
        }
        // The preference is written first, then the service is started or stopped to match it.
        WACApplication.getInstance().getAppComponent().getPreferenceStore().putBoolean("PREF_LOCATION_TRACKER_SETTING", requested);
        // The intent is built on the application context, so it does not depend on any screen
        // still being open.
        Intent tracker = new Intent(WACApplication.getInstance(), LocationTrackerService.class);
        if (requested) {
            WACApplication.getInstance().startService(tracker);
        } else {
            WACApplication.getInstance().stopService(tracker);
        }
        listener.onUpdateTrackStatusSuccess(requested);
    }
}
