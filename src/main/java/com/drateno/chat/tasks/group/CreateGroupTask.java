/*
 * Creates a group in the background by posting the name, members and admins to the group create
 * route. The contacts store is then reloaded from the server, and the new group's chat is looked
 * up there by the groupId in the reply, with chat type 1. The listener gets that chat, or the
 * error, on the main thread.
 */
package com.drateno.chat.tasks.group;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.ContactsChangeListener;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a group on the server with the user as creator and admin, then reloads the chats and
 * hands over the new group's chat.
 */
public class CreateGroupTask extends AsyncTask<Void, Void, ChatContact> {

    public interface CreateGroupListener {
        void onGroupCreated(ChatContact group);

        void onCreateGroupFailed(ApiError error);
    }

    private final CreateGroupListener listener;
    private final Map<String, Object> body = new HashMap<>();
    private ApiError error;

    public CreateGroupTask(CreateGroupListener listener, String name, List<Integer> members, List<Integer> admins) {
        this.listener = listener;
        body.put("name", name);
        body.put("members", members);
        body.put("admins", admins);
    }

    @Override
    protected ChatContact doInBackground(Void... voids) {
        try {
            JsonObject group = ApiClient.post(AppConstants.rmsUrl + "/group/create", body, JsonObject.class);
            ContactsChangeListener store = WACApplication.getInstance().getAppComponent().getContactsChangeListener();
            // The reload must come before the lookup, since the store only knows the new group
            // once it has been refreshed.
            store.load();
            // A group missing from the reloaded store gives null, which reaches the failure branch
            // with error still null.
            return store.getContact(group.get("groupId").getAsInt(), 1);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChatContact group) {
        if (group == null) {
            listener.onCreateGroupFailed(error);
        } else {
            listener.onGroupCreated(group);
        }
    }
}
