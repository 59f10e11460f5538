/*
 * Posts a group id and an exit type to the group exit route through PostTask. On success the
 * listener gets the same type back on the main thread; otherwise it gets the error.
 */
package com.drateno.chat.tasks.group;

import com.drateno.chat.api.tasks.PostTask;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

/**
 * Takes the user out of a group on the server; the type ("leave" or "exit") goes with the request
 * and back to the listener.
 */
public class GroupExitTask extends PostTask {

    public interface GroupExitListener {
        void onGroupActionDone(String type);

        void onGroupExitFailed(ApiError error);
    }

    private final GroupExitListener listener;
    /**
     * Kept apart from the request body so onPostExecute can tell the listener which action
     * finished.
     */
    private final String type;

    public GroupExitTask(GroupExitListener listener, int groupId, String type) {
        super(AppConstants.rmsUrl + "/group/exit");
        this.listener = listener;
        this.type = type;
        body.put("groupId", groupId);
        body.put("type", type);
    }

    @Override
    protected void onPostExecute(ApiError error) {
        if (error == null) {
            listener.onGroupActionDone(type);
        } else {
            listener.onGroupExitFailed(error);
        }
    }
}
