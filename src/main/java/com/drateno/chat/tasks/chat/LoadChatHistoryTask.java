/*
 * Loads one page of a chat's history in the background and chooses the source by connectivity.
 * Online it goes through HistoryRequest, which stores the server's page and answers the stored
 * one; offline it reads the store directly with the same page size. The listener gets the page or
 * the error on the main thread.
 */
package com.drateno.chat.tasks.chat;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;

import java.util.List;

/**
 * Loads one page of a chat's messages created before a time, oldest first: from the server (kept
 * in the store) when online, else from the store; an empty page means there is nothing older.
 */
public class LoadChatHistoryTask extends AsyncTask<Void, Void, List<ForwardMessage>> {

    public interface HistoryListener {
        void onChatHistoryLoaded(List<ForwardMessage> messages);

        void onChatHistoryFailed(ApiError error);
    }

    /**
     * Messages in one history page, stored or from the server.
     */
    public static final int PAGE_SIZE = 20;

    private final HistoryListener listener;
    private final int contactId;
    private final int chatType;
    private final long before;
    /**
     * Set only when doInBackground returns null, so a failure always has an error to report.
     */
    private ApiError error;

    public LoadChatHistoryTask(HistoryListener listener, int contactId, int chatType, long before) {
        this.listener = listener;
        this.contactId = contactId;
        this.chatType = chatType;
        this.before = before;
    }

    @Override
    protected List<ForwardMessage> doInBackground(Void... voids) {
        try {
            if (WACApplication.getInstance().isNetworkAvailable()) {
                return HistoryRequest.fetch(contactId, chatType, before);
            }
            return WACApplication.getInstance().getAppComponent().getChatDao().getHistory(contactId, chatType, before, PAGE_SIZE);
        } catch (SQLiteException e) {
            // Store errors become an ApiError with code 0, so the listener has one failure type;
            // String.valueOf gives the text "null" when the exception has no message.
            error = new ApiError(0, String.valueOf(e.getMessage()));
            return null;
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ForwardMessage> messages) {
        if (messages == null) {
            listener.onChatHistoryFailed(error);
        } else {
            listener.onChatHistoryLoaded(messages);
        }
    }
}
