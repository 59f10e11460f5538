/*
 * Subclasses fill body in their constructors and handle the result in onPostExecute; the answer is
 * parsed as Object and then discarded.
 */
package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts its body to an address; the answer is null on success, else the error.
 */
public abstract class PostTask extends AsyncTask<Void, Void, ApiError> {

    /**
     * Serialised by Gson as a JSON object with these keys when the task runs.
     */
    protected final Map<String, Object> body = new HashMap<>();
    private final String url;

    protected PostTask(String url) {
        this.url = url;
    }

    @Override
    protected ApiError doInBackground(Void... voids) {
        try {
            ApiClient.post(url, body, Object.class);
            return null;
        } catch (ApiError e) {
            return e;
        }
    }
}
