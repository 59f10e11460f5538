/*
 * Loads an older page of a chat's history, always from the server through HistoryRequest, which
 * also stores it. onLoadStarted fires on the main thread before the request. A failure is only
 * logged, so the listener then hears nothing more and must not wait for onHistoryLoaded.
 */
package com.drateno.chat.tasks.chat;

import android.os.AsyncTask;

import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.Logger;

import java.util.List;

/**
 * Loads the server's page of a chat's history before a time into the store and delivers it,
 * oldest first. Nothing is delivered when the request fails.
 */
public class LoadOlderHistoryTask extends AsyncTask<Void, Void, List<ForwardMessage>> {

    public interface OlderHistoryListener {
        void onLoadStarted();

        void onHistoryLoaded(List<ForwardMessage> messages);
    }

    private final OlderHistoryListener listener;
    private final int contactId;
    private final int chatType;
    private final long before;

    public LoadOlderHistoryTask(OlderHistoryListener listener, int contactId, int chatType, long before) {
        this.listener = listener;
        this.contactId = contactId;
        this.chatType = chatType;
        this.before = before;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts, so the caller can show progress
        // before any network work begins.
        listener.onLoadStarted();
    }

    @Override
    protected List<ForwardMessage> doInBackground(Void... voids) {
        try {
            return HistoryRequest.fetch(contactId, chatType, before);
        } catch (ApiError e) {
            Logger.info("LoadOlderHistoryTask", "failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ForwardMessage> messages) {
        if (messages != null) {
            listener.onHistoryLoaded(messages);
        }
    }
}
