/*
 * Fetches one group's members as ChatContact objects with a GET on a worker thread and hands them
 * to a GroupMembersListener on the main thread. A thrown ApiError is kept in a field and the
 * worker returns null, so onPostExecute treats any null list as failure. It passes the stored
 * error, which stays null if the call returned null without throwing.
 */
package com.drateno.chat.tasks.group;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads a group's members from the server; admins have admin status 1.
 */
public class GroupMembersTask extends AsyncTask<Void, Void, List<ChatContact>> {

    public interface GroupMembersListener {
        void onMembersLoaded(List<ChatContact> members);

        void onMembersFailed(ApiError error);
    }

    private final GroupMembersListener listener;
    private final int groupId;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask orders the two, so no
     * extra synchronisation is needed.
     */
    private ApiError error;

    public GroupMembersTask(GroupMembersListener listener, int groupId) {
        this.listener = listener;
        this.groupId = groupId;
    }

    @Override
    protected List<ChatContact> doInBackground(Void... voids) {
        try {
            return ApiClient.call("GET", AppConstants.rmsUrl + "/group/members?groupId=" + groupId, null,
                    new TypeToken<List<ChatContact>>() {
                    }.getType());
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ChatContact> members) {
        if (members == null) {
            listener.onMembersFailed(error);
        } else {
            listener.onMembersLoaded(members);
        }
    }
}
