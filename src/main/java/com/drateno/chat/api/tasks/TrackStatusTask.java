package com.drateno.chat.api.tasks;

import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;

/**
 * Turns the user's location tracker on or off; the result is kept as PREF_LOCATION_TRACKER_SETTING.
 */
public class TrackStatusTask extends SettingUpdateTask {

    public interface TrackStatusListener {
        void onUpdateTrackStatusSuccess(boolean on);

        void onUpdateTrackStatusFailed(ApiError error, boolean requested);
    }

    private final TrackStatusListener listener;

    public TrackStatusTask(TrackStatusListener listener, boolean on, long userId) {
        super("/settings/tracker", "enabled", on, userId);
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error != null) {
            listener.onUpdateTrackStatusFailed(error, requested);
            return;
        }
        WACApplication.getInstance().getAppComponent().getPreferenceStore().putBoolean("PREF_LOCATION_TRACKER_SETTING", requested);
        listener.onUpdateTrackStatusSuccess(requested);
    }
}
