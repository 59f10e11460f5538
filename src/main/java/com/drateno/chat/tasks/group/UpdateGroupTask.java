/*
 * Sends a group's id with its member and admin id lists through PostTask to the group update
 * endpoint and reports the outcome to an UpdateGroupListener. PostTask hands onPostExecute an
 * ApiError, and a null one is taken as success.
 */
package com.drateno.chat.tasks.group;

import com.drateno.chat.api.tasks.PostTask;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

import java.util.List;

/**
 * Saves a group's members and admins on the server (admins only).
 */
public class UpdateGroupTask extends PostTask {

    public interface UpdateGroupListener {
        void onGroupUpdated();

        void onUpdateGroupFailed(ApiError error);
    }

    private final UpdateGroupListener listener;

    public UpdateGroupTask(UpdateGroupListener listener, int groupId, List<Integer> members, List<Integer> admins) {
        super(AppConstants.rmsUrl + "/group/update");
        this.listener = listener;
        // The three values go into the body map inherited from PostTask here in the constructor,
        // before the task can be executed.
        body.put("groupId", groupId);
        body.put("members", members);
        body.put("admins", admins);
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error == null) {
            listener.onGroupUpdated();
        } else {
            listener.onUpdateGroupFailed(error);
        }
    }
}
