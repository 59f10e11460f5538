/*
 * Builds the contact list for picking people in the background. With chats, it starts with the
 * user's chats from a reload of the contacts store, then adds each user from the server who has no
 * chat of type 0 yet; without chats, it is simply every user. Any failed load fails the whole
 * list.
 */
package com.drateno.chat.tasks.contact;

import android.os.AsyncTask;

import com.drateno.chat.data.ContactsChangeListener;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the other users of the organisation from the server; with chats, the user's chats come
 * first and the users without a chat follow.
 */
public class LoadUsersTask extends AsyncTask<Void, Void, List<ChatContact>> {

    public interface UsersListener {
        void onUsersLoaded(List<ChatContact> contacts);

        void onUsersFailed(ApiError error);
    }

    private final UsersListener listener;
    private final boolean withChats;
    private ApiError error;

    public LoadUsersTask(UsersListener listener, boolean withChats) {
        this.listener = listener;
        this.withChats = withChats;
    }

    @Override
    protected List<ChatContact> doInBackground(Void... voids) {
        ContactsChangeListener store = WACApplication.getInstance().getAppComponent().getContactsChangeListener();
        try {
            List<ChatContact> contacts = new ArrayList<>();
            if (withChats) {
                contacts.addAll(store.load());
            }
            for (ChatContact user : store.loadUsers()) {
                // A user whose id already has a chat of type 0 in the store is skipped, so it
                // appears once, among the chats; the id is narrowed to int for the lookup.
                if (!withChats || store.getContact((int) user.getContactId(), 0) == null) {
                    contacts.add(user);
                }
            }
            return contacts;
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ChatContact> contacts) {
        if (contacts == null) {
            listener.onUsersFailed(error);
        } else {
            listener.onUsersLoaded(contacts);
        }
    }
}
