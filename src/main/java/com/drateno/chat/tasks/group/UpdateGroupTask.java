package com.drateno.chat.tasks.group;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a group's members and admins on the server (admins only).
 */
public class UpdateGroupTask extends AsyncTask<Void, Void, Boolean> {

    public interface UpdateGroupListener {
        void onGroupUpdated();

        void onUpdateGroupFailed(ApiError error);
    }

    private final UpdateGroupListener listener;
    private final Map<String, Object> body = new HashMap<>();
    private ApiError error;

    public UpdateGroupTask(UpdateGroupListener listener, int groupId, List<Integer> members, List<Integer> admins) {
        this.listener = listener;
        body.put("groupId", groupId);
        body.put("members", members);
        body.put("admins", admins);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            ApiClient.post(AppConstants.rmsUrl + "/group/update", body, Object.class);
            return true;
        } catch (ApiError e) {
            error = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            listener.onGroupUpdated();
        } else {
            listener.onUpdateGroupFailed(error);
        }
    }
}
