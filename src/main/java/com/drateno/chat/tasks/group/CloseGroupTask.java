/*
 * Posts a group id and a status string to the group close route through PostTask, then tells the
 * listener on the main thread whether an error came back.
 */
package com.drateno.chat.tasks.group;

import com.drateno.chat.api.tasks.PostTask;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;

/**
 * Sets a group's status on the server ("Closed" closes it).
 */
public class CloseGroupTask extends PostTask {

    public interface CloseGroupListener {
        void onGroupClosed();

        void onCloseGroupFailed(ApiError error);
    }

    private final CloseGroupListener listener;

    public CloseGroupTask(CloseGroupListener listener, int groupId, String status) {
        super(AppConstants.rmsUrl + "/group/close");
        this.listener = listener;
        body.put("groupId", groupId);
        body.put("status", status);
    }

    @Override
    protected void onPostExecute(ApiError error) {
        // A null error means the post succeeded.
        if (error == null) {
            listener.onGroupClosed();
        } else {
            listener.onCloseGroupFailed(error);
        }
    }
}
