/*
 * Keeps all memo pages loaded so far as one JSON array in the PREF_MEMOS preference and returns
 * the page of up to PAGE_SIZE memos at the offset given to execute. Online, the fetched page
 * replaces everything stored from that offset on; offline, the page is cut from the stored array.
 */
package com.drateno.chat.tasks.memo;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.Memo;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of memos from an offset: from the server, which is kept as the local store, or
 * from the local store when offline.
 */
public class MemoListTask extends AsyncTask<Integer, Void, List<Memo>> {

    public interface Listener {
        void onMemosLoaded(List<Memo> memos);

        void onMemoLoadFailure(ApiError error);
    }

    private static final int PAGE_SIZE = 10;
    private static final String PREF_MEMOS = "PREF_MEMOS";
    private static final Type MEMO_LIST = new TypeToken<List<Memo>>() {
    }.getType();

    private final Listener listener;
    private final boolean offline;
    private ApiError error;

    public MemoListTask(Listener listener, boolean offline) {
        this.listener = listener;
        this.offline = offline;
    }

    @Override
    protected List<Memo> doInBackground(Integer... offsets) {
        // execute must be given an offset; only the first one passed is read.
        int offset = offsets[0];
        PreferenceStore preferences = WACApplication.getInstance().getAppComponent().getPreferenceStore();
        // When the preference is absent the default "[]" parses to an empty list, so offline reads
        // then give empty pages.
        List<Memo> stored = ApiClient.GSON.fromJson(preferences.getString(PREF_MEMOS, "[]"), MEMO_LIST);
        if (offline) {
            // Both ends are clamped to the stored size: with 25 memos stored, offset 20 gives
            // memos 20 to 24 and offset 30 gives an empty page. The copy keeps the returned list
            // apart from the stored one.
            return new ArrayList<>(stored.subList(Math.min(offset, stored.size()), Math.min(offset + PAGE_SIZE, stored.size())));
        }
        try {
            List<Memo> page = ApiClient.call("GET", AppConstants.owbUrl + "/memos?offset=" + offset + "&limit=" + PAGE_SIZE, null, MEMO_LIST);
            // With 25 stored and offset 10, memos 0 to 9 are kept, the fetched page follows, and
            // the stored memos that came after them are dropped.
            stored = new ArrayList<>(stored.subList(0, Math.min(offset, stored.size())));
            stored.addAll(page);
            // Written only after a successful fetch; a failed request leaves the store as it was.
            preferences.putString(PREF_MEMOS, ApiClient.GSON.toJson(stored));
            return page;
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Memo> memos) {
        if (memos == null) {
            listener.onMemoLoadFailure(error);
        } else {
            listener.onMemosLoaded(memos);
        }
    }
}
