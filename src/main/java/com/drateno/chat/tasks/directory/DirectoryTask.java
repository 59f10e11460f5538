/*
 * Fetches the organisation directory list from the server in the background and hands it to the
 * listener on the main thread, or hands over the caught ApiError when the call fails.
 */
package com.drateno.chat.tasks.directory;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.DirectoryEntity;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Loads the directory of the user's organisation from the server.
 */
public class DirectoryTask extends AsyncTask<Void, Void, List<DirectoryEntity>> {

    public interface Listener {
        void onDirectoryLoaded(List<DirectoryEntity> entries);

        void onDirectoryLoadFailure(ApiError error);
    }

    /**
     * Built once so Gson can deserialise the reply into a list of DirectoryEntity even though the
     * generic type is erased at runtime.
     */
    private static final Type DIRECTORY_LIST = new TypeToken<List<DirectoryEntity>>() {
    }.getType();

    private final Listener listener;
    private ApiError error;

    public DirectoryTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected List<DirectoryEntity> doInBackground(Void... voids) {
        try {
            return ApiClient.call("GET", AppConstants.owbUrl + "/directory", null, DIRECTORY_LIST);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DirectoryEntity> entries) {
        // Any null list counts as failure and passes error as it stands.
        if (entries == null) {
            listener.onDirectoryLoadFailure(error);
        } else {
            listener.onDirectoryLoaded(entries);
        }
    }
}
