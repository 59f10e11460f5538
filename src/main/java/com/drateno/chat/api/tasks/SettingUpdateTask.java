package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one of the user's location settings; the answer is null on success, else the error.
 */
abstract class SettingUpdateTask extends AsyncTask<Void, Void, ApiError> {

    protected final boolean requested;
    private final String path;
    private final Map<String, Object> body = new HashMap<>();

    SettingUpdateTask(String path, String field, boolean requested, long userId) {
        this.path = path;
        this.requested = requested;
        body.put("userId", userId);
        body.put(field, requested);
    }

    @Override
    protected ApiError doInBackground(Void... voids) {
        try {
            ApiClient.post(AppConstants.owbUrl + path, body, Object.class);
            return null;
        } catch (ApiError e) {
            return e;
        }
    }
}
