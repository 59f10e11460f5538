/*
 * Reloads the user's chats from the server through the contacts store and adds up their unread
 * counts in the background. The listener gets the total on the main thread, or onCountFailed when
 * the reload threw.
 */
package com.drateno.chat.tasks.chat;

import android.os.AsyncTask;

import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;

/**
 * Reloads the user's chats from the server (the contacts store keeps them) and counts their unread
 * messages.
 */
public class UnreadCountTask extends AsyncTask<Void, Void, Integer> {

    public interface UnreadCountListener {
        void onCountLoaded(Integer unreadCount);

        void onCountFailed();
    }

    private final UnreadCountListener listener;

    public UnreadCountTask(UnreadCountListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            int count = 0;
            for (ChatContact contact : WACApplication.getInstance().getAppComponent().getContactsChangeListener().load()) {
                // For example, chats with 2, 0 and 5 unread give 7; an empty chat list gives 0,
                // which still counts as success.
                count += contact.getUnreadCount();
            }
            return count;
        } catch (ApiError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (count == null) {
            listener.onCountFailed();
        } else {
            listener.onCountLoaded(count);
        }
    }
}
