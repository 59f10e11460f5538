package com.drateno.chat.tasks.group;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the user out of a group on the server; the type ("leave" or "exit") goes with the request
 * and back to the listener.
 */
public class GroupExitTask extends AsyncTask<Void, Void, Boolean> {

    public interface GroupExitListener {
        void onGroupActionDone(String type);

        void onGroupExitFailed(ApiError error);
    }

    private final GroupExitListener listener;
    private final String type;
    private final Map<String, Object> body = new HashMap<>();
    private ApiError error;

    public GroupExitTask(GroupExitListener listener, int groupId, String type) {
        this.listener = listener;
        this.type = type;
        body.put("groupId", groupId);
        body.put("type", type);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            ApiClient.post(AppConstants.rmsUrl + "/group/exit", body, Object.class);
            return true;
        } catch (ApiError e) {
            error = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            listener.onGroupActionDone(type);
        } else {
            listener.onGroupExitFailed(error);
        }
    }
}
