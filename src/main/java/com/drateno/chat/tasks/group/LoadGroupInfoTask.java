/*
 * Loads one group as a MessageStatus through the application's ContactsChangeListener on a worker
 * thread and reports it to a GroupInfoListener on the main thread. A caught ApiError is kept in a
 * field and the worker returns null. onPostExecute chooses the callback by whether the group is
 * null.
 */
package com.drateno.chat.tasks.group;

import android.os.AsyncTask;

import com.drateno.chat.core.model.MessageStatus;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;

/**
 * Loads a group's info for the user from the server; the contacts store keeps it.
 */
public class LoadGroupInfoTask extends AsyncTask<Void, Void, MessageStatus> {

    public interface GroupInfoListener {
        void onGroupInfoLoaded(MessageStatus group);

        void onLoadError(ApiError error);
    }

    private final GroupInfoListener listener;
    private final int groupId;
    /**
     * Stays null when loadGroup returns null without throwing, and onLoadError then receives null.
     */
    private ApiError error;

    /**
     * The flag is not used: the info always comes from the server.
     */
    public LoadGroupInfoTask(GroupInfoListener listener, int groupId, boolean flag) {
        this.listener = listener;
        this.groupId = groupId;
    }

    @Override
    protected MessageStatus doInBackground(Void... voids) {
        try {
            return WACApplication.getInstance().getAppComponent().getContactsChangeListener().loadGroup(groupId);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(MessageStatus group) {
        if (group == null) {
            listener.onLoadError(error);
        } else {
            listener.onGroupInfoLoaded(group);
        }
    }
}
