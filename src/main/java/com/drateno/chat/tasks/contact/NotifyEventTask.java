/*
 * Checks whether a contact's user still exists by requesting it from the server in the background.
 * The listener gets status 0 when the request succeeds, or 1 when the server answers 404. Any
 * other error yields null and no callback; eventType only appears in the log line.
 */
package com.drateno.chat.tasks.contact;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;

import java.net.HttpURLConnection;

/**
 * After an event about a contact, asks the server whether the user still exists: status 1 when it
 * was removed (404), 0 when it is there. Nothing is told when the request fails otherwise.
 */
public class NotifyEventTask extends AsyncTask<Void, Void, Integer> {

    public interface NotifyListener {
        void onStatusChanged(int contactId, int status);
    }

    private final NotifyListener listener;
    private final int contactId;
    private final int eventType;

    public NotifyEventTask(NotifyListener listener, int contactId, int eventType) {
        this.listener = listener;
        this.contactId = contactId;
        this.eventType = eventType;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            ApiClient.call("GET", AppConstants.owbUrl + "/user?userId=" + contactId, null, Object.class);
            return 0;
        } catch (ApiError e) {
            Logger.info("NotifyEventTask", "event " + eventType + " of " + contactId + ": " + e.getMessage());
            // For example, a 404 maps to 1, while a 500 maps to null, which onPostExecute drops.
            return e.getCode() == HttpURLConnection.HTTP_NOT_FOUND ? 1 : null;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (status != null) {
            listener.onStatusChanged(contactId, status);
        }
    }
}
