/*
 * Looks up one message in the chat store by message id and chat type in the background and hands
 * it to the listener on the main thread. No server is asked, so a message absent from the store is
 * reported as a 404 made here.
 */
package com.drateno.chat.tasks.chat;

import android.os.AsyncTask;

import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;

import java.net.HttpURLConnection;

/**
 * Loads the stored message a draft replies to, for the reply preview. The server has no route for
 * one message, so a message not stored fails with 404.
 */
public class SendReadReceiptTask extends AsyncTask<Void, Void, ForwardMessage> {

    public interface ReceiptListener {
        void onSingleChatLoaded(ForwardMessage message);

        void onSingleChatFailed(ApiError error);

        void onAckError(ApiError error);

        void onAckFailure(ApiError error);
    }

    private final ReceiptListener listener;
    private final long messageId;
    private final int chatType;

    public SendReadReceiptTask(ReceiptListener listener, long messageId, int chatType) {
        this.listener = listener;
        this.messageId = messageId;
        this.chatType = chatType;
    }

    @Override
    protected ForwardMessage doInBackground(Void... voids) {
        return WACApplication.getInstance().getAppComponent().getChatDao().getMessage(messageId, chatType);
    }

    @Override
    protected void onPostExecute(ForwardMessage message) {
        if (message == null) {
            // A null from the store means there is no stored match; it becomes a not-found error,
            // so the listener has a single failure path.
            listener.onSingleChatFailed(new ApiError(HttpURLConnection.HTTP_NOT_FOUND, "No such message"));
        } else {
            listener.onSingleChatLoaded(message);
        }
    }
}
