/*
 * Inflates the directory screen, starts a DirectoryTask when the network is up, and keeps every
 * loaded entry in a local list beside the adapter. Each edit of the search field filters that
 * local list and hands the matches to the adapter, while an empty query restores the adapter's own
 * full set. onDataChanged shows either the list or the message view, depending on whether the
 * adapter holds any items; the adapter calls it through its listener, and this class calls it
 * after loads and after an empty search.
 */
package com.drateno.chat.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.digit.ping.R;
import com.drateno.chat.adapters.DirectoryAdapter;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.DirectoryEntity;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.tasks.directory.DirectoryTask;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The directory tab: the organisation's entries, narrowed by name through the search field.
 */
public class DirectoryFragment extends Fragment implements DirectoryTask.Listener, DirectoryAdapter.OnDataChangedListener {

    private RecyclerView directoryRV;
    private View directoryMessageTV;
    private DirectoryAdapter adapter;
    /**
     * Master copy that searches filter; it only grows, with one addAll per load, and this class
     * never clears it.
     */
    private final List<DirectoryEntity> entries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory_layout, parent, false);
        directoryRV = view.findViewById(R.id.directoryRV);
        directoryMessageTV = view.findViewById(R.id.directoryMessageTV);
        adapter = new DirectoryAdapter(getActivity());
        adapter.setDataChangedListener(this);
        directoryRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        directoryRV.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.directorySearchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a query of only spaces count as empty, so it shows every entry.
                search(s.toString().trim());
            }
        });
        // Without a connection only a toast is shown and nothing is requested, so the list stays
        // empty until the view is created again.
        if (WACApplication.getInstance().isNetworkAvailable()) {
            new DirectoryTask(this).execute();
        } else {
            MessageUtils.showToast(getActivity(), R.string.error_internet);
        }
        return view;
    }

    /**
     * Shows the entries whose name contains the query, or all of them for an empty query.
     */
    private void search(String query) {
        if (query.isEmpty()) {
            adapter.restoreAllItems();
            adapter.notifyDataSetChanged();
            // The visibility is refreshed explicitly here, after the full set has been put back.
            onDataChanged();
            return;
        }
        List<DirectoryEntity> matches = new ArrayList<>();
        for (DirectoryEntity entry : entries) {
            // Entries with a null name never match; both sides are lower-cased, so "ann" and "ANN"
            // both match "Joanna".
            if (entry.getName() != null && entry.getName().toLowerCase().contains(query.toLowerCase())) {
                matches.add(entry);
            }
        }
        adapter.setItems(matches);
    }

    @Override
    public void onDataChanged() {
        // With zero items the message view takes the list's place; with one or more the list comes
        // back.
        boolean empty = adapter.getItemCount() == 0;
        directoryMessageTV.setVisibility(empty ? View.VISIBLE : View.GONE);
        directoryRV.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDirectoryLoaded(List<DirectoryEntity> loaded) {
        // The task can finish after the fragment is detached or while its activity is closing; the
        // result is then dropped and entries is left unchanged.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The same loaded list goes to both the local copy and the adapter, so later searches can
        // find the new entries.
        entries.addAll(loaded);
        adapter.addItems(loaded);
        onDataChanged();
    }

    @Override
    public void onDirectoryLoadFailure(ApiError error) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A 401 goes to the shared unauthorized handling; any other code becomes a toast whose
        // text is looked up from the "directory" key and that code.
        if (HttpURLConnection.HTTP_UNAUTHORIZED == error.getCode()) {
            ValidationUtils.handleUnauthorized(getActivity());
        } else {
            MessageUtils.showToast(getActivity(), MessageUtils.getErrorMessageRes("directory", error.getCode()));
        }
    }
}
