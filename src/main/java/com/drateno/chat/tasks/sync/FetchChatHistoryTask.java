/*
 * Runs HistoryRequest.fetch for one contact and chat type on a worker thread and passes the result
 * to a ChatHistoryListener on the main thread. Failures are only logged, since the listener has no
 * failure callback.
 */
package com.drateno.chat.tasks.sync;

import android.os.AsyncTask;

import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.tasks.chat.HistoryRequest;
import com.drateno.chat.utils.Logger;

import java.util.List;

/**
 * Brings a chat's newest messages from the server into the store and delivers the newest stored
 * page, oldest first. Nothing is delivered when the request fails.
 */
public class FetchChatHistoryTask extends AsyncTask<Void, Void, List<ForwardMessage>> {

    public interface ChatHistoryListener {
        void onHistoryLoaded(List<ForwardMessage> messages);
    }

    private final ChatHistoryListener listener;
    private final int contactId;
    private final int chatType;

    public FetchChatHistoryTask(ChatHistoryListener listener, int contactId, int chatType) {
        this.listener = listener;
        this.contactId = contactId;
        this.chatType = chatType;
    }

    @Override
    protected List<ForwardMessage> doInBackground(Void... voids) {
        try {
            // Only ApiError is caught; any other exception thrown by fetch escapes the worker
            // thread.
            return HistoryRequest.fetch(contactId, chatType, Long.MAX_VALUE);
        } catch (ApiError e) {
            Logger.info("FetchChatHistoryTask", "failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ForwardMessage> messages) {
        // A null list, from a caught error or from fetch itself, ends here without calling the
        // listener.
        if (messages != null) {
            listener.onHistoryLoaded(messages);
        }
    }
}
