package com.drateno.chat.tasks.group;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a group's status on the server ("Closed" closes it).
 */
public class CloseGroupTask extends AsyncTask<Void, Void, Boolean> {

    public interface CloseGroupListener {
        void onGroupClosed();

        void onCloseGroupFailed(ApiError error);
    }

    private final CloseGroupListener listener;
    private final Map<String, Object> body = new HashMap<>();
    private ApiError error;

    public CloseGroupTask(CloseGroupListener listener, int groupId, String status) {
        this.listener = listener;
        body.put("groupId", groupId);
        body.put("status", status);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            ApiClient.post(AppConstants.rmsUrl + "/group/close", body, Object.class);
            return true;
        } catch (ApiError e) {
            error = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            listener.onGroupClosed();
        } else {
            listener.onCloseGroupFailed(error);
        }
    }
}
