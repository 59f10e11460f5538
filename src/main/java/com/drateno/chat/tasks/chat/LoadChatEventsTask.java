/*
 * Resolves one chat's contact in the background. The contacts store is asked first; only when it
 * has no match is it reloaded from the server and asked again. On the main thread a found contact
 * goes to onContactDetailsLoaded, followed by onResultReady; otherwise onContactDetailsFailed gets
 * the recorded error.
 */
package com.drateno.chat.tasks.chat;

import android.os.AsyncTask;

import com.drateno.chat.data.ContactsChangeListener;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;

import java.net.HttpURLConnection;

/**
 * Loads a chat's contact (user or group): the one the contacts store keeps, else the server's. On
 * success the listener gets the contact, then is told the result is ready.
 */
public class LoadChatEventsTask extends AsyncTask<Void, Void, ChatContact> {

    public interface ChatEventsListener {
        void onContactDetailsLoaded(ChatContact contact);

        void onContactDetailsFailed(ApiError error);

        void onResultReady();
    }

    private final ChatEventsListener listener;
    private final int contactId;
    private final int chatType;
    /**
     * Set on the worker thread on every path that returns null, so onPostExecute always has an
     * error to pass on failure.
     */
    private ApiError error;

    public LoadChatEventsTask(ChatEventsListener listener, int contactId, int chatType) {
        this.listener = listener;
        this.contactId = contactId;
        this.chatType = chatType;
    }

    @Override
    protected ChatContact doInBackground(Void... voids) {
        ContactsChangeListener contacts = WACApplication.getInstance().getAppComponent().getContactsChangeListener();
        ChatContact contact = contacts.getContact(contactId, chatType);
        if (contact != null) {
            return contact;
        }
        try {
            contacts.load();
        } catch (ApiError e) {
            error = e;
            return null;
        }
        contact = contacts.getContact(contactId, chatType);
        if (contact == null) {
            // A reload that still lacks the contact is reported as a 404 made here, rather than as
            // a success with nothing.
            error = new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "No such contact");
        }
        return contact;
    }

    @Override
    protected void onPostExecute(ChatContact contact) {
        if (contact == null) {
            listener.onContactDetailsFailed(error);
        } else {
            listener.onContactDetailsLoaded(contact);
            listener.onResultReady();
        }
    }
}
