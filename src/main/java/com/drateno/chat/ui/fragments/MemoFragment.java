/*
 * Shows a paged list of memos with pull-to-refresh, and a message panel for the loading, empty and
 * error states. onCreateView binds the views and adds the scroll listener; onActivityCreated
 * builds the adapter and starts the first fetch. Each MemoListTask reports back through
 * onMemosLoaded or onMemoLoadFailure. The loading flag keeps at most one task running from here,
 * pageOffset counts the memos received so far and is sent as the next page start, and hasMore
 * turns false after an empty page.
 */
package com.drateno.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.tasks.memo.MemoListTask;
import com.drateno.chat.adapters.MemoAdapter;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.Memo;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.ui.activity.MemoDetailsActivityNew;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class MemoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MemoListTask.Listener ,MemoAdapter.Listener{
  private Activity activity = null;
  private Unbinder unbinder;
  @BindView(R.id.memosRV)
  RecyclerView memosRV;
  @BindView(R.id.memoMessageContainerRL)
  RelativeLayout memoMessageContainerRL;
  @BindView(R.id.memoMessageTV)
  TextView memoMessageTV;
  @BindView(R.id.memoPB)
  ProgressBar memoPB;
  @BindView(R.id.memoReloadIV)
  ImageView memoReloadIV;
  @BindView(R.id.refreshMemoSRL)
  SwipeRefreshLayout refreshMemoSRL;
  private MemoAdapter adapter;
  private WACApplication app;
  private boolean hasMore = true;
  private boolean loading = false;
  private int pageOffset = 0;
  private List<Memo> memos = new ArrayList<>();
  private LinearLayoutManager layoutManager;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_memo_layout, parent, false);
    unbinder = ButterKnife.bind(this, view);
    refreshMemoSRL.setColorSchemeResources(R.color.pull_to_refresh_color1, R.color.pull_to_refresh_color2, R.color.pull_to_refresh_color3, R.color.pull_to_refresh_color4);
    refreshMemoSRL.setOnRefreshListener(this);
    setupScrollListener();
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // activity is set only when the host is HomeActivity. Otherwise it stays null, yet
    // onMemoClicked and onActivityCreated() still pass it on.
    if (context instanceof HomeActivity) {
      this.activity = (HomeActivity) context;
      app = (WACApplication) activity.getApplication();
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onAttach runs before onCreate, so this replaces its value with the application singleton,
    // which also covers hosts other than HomeActivity.
    app = WACApplication.getInstance();
  }

  @Override
  public void onMemoLoadFailure(final ApiError error) {
    // Cleared before the host check so that a result arriving after the fragment left does not
    // block later fetches.
    loading = false;
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    refreshMemoSRL.setRefreshing(false);
    // A null error only stops the spinner and leaves the panel as it was. A 401 goes to the
    // unauthorized handler instead of showing text.
    if (error != null) {
      if (HttpURLConnection.HTTP_UNAUTHORIZED == error.getCode()) {
        ValidationUtils.handleUnauthorized(getActivity());
      } else {
        int errId = MessageUtils.getErrorMessageRes("memo", error.getCode());
        String errMsg = MessageUtils.getString(errId);
        showMessage(errMsg, false, false);
      }
    }
  }

  @Override
  public void onMemoClicked(Memo memo,View view) {
    if (getActivity() == null || getActivity().isFinishing() || null == memo) {
      return;
    }
    if (WACApplication.getInstance().isNetworkAvailable()) {
      Intent intent = new Intent(activity, MemoDetailsActivityNew.class);
      intent.putExtra("memo_id", memo.getId());
      intent.putExtra("memo_read_flag", memo.getReadFlag());
      RelativeLayout memoitemRL = (RelativeLayout) view.findViewById(R.id.memoItemRL);
      TextView rowMemoNameTV = (TextView) view.findViewById(R.id.rowMemoNameTV);
      // The tapped row is restyled as read (white background, normal typeface) before the details
      // screen opens.
      memoitemRL.setBackgroundColor(ContextCompat.getColor(activity, R.color.pure_white));
      rowMemoNameTV.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
      activity.startActivity(intent);
      notifyHomeActivity();
    } else {
      MessageUtils.showToast(app, R.string.error_internet);
    }
  }

  /**
   * Shows the message view with an optional progress bar and reload icon
   */
  public void showMessage(String message, boolean showProgress, boolean showRefresh) {
    // Every part is hidden first and only the requested parts are shown. A null message keeps the
    // old text, while an empty string clears it.
    memosRV.setVisibility(View.GONE);
    memoMessageContainerRL.setVisibility(View.VISIBLE);
    memoMessageTV.setVisibility(View.VISIBLE);
    memoPB.setVisibility(View.GONE);
    memoReloadIV.setVisibility(View.GONE);
    if (null != message) {
      memoMessageTV.setText(message);
    }
    if (showProgress) {
      memoPB.setVisibility(View.VISIBLE);
    }
    if (showRefresh) {
      memoReloadIV.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onMemosLoaded(final List<Memo> memoList) {
    loading = false;
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    refreshMemoSRL.setRefreshing(false);
    // memoList must not be null. Example: at offset 0, a page of 20 clears the list and sets the
    // offset to 20. A next page of 5 moves it to 25. An empty third page sets hasMore false, but
    // the list stays shown because the offset is no longer 0.
    int memoCount = memoList.size();
    // Clearing the total list of memos for every initial calls for all fetch.To avoid duplicate memos.
    if (0 == pageOffset) {
      memos.clear();
    }
    hasMore = (0 == memoCount) ? false : true;
    if ((0 == memoCount) && (0 == pageOffset)) {
      showMessage(getResources().getString(R.string.msg_no_memo), false, false);
    } else {
      showMemoList();
      pageOffset = pageOffset + memoCount;
      adapter.addMemos(memoList);
    }
  }

  // This method is to reload the memo list
  public void loadMemos(boolean offline) {
    // Unlike fetchMemos, this returns when app is null or offline. It restarts at offset 0, so the
    // result replaces the list.
    if (loading || null == app || !app.isNetworkAvailable()) {
      return;
    }
    loading = true;
    pageOffset = 0;
    new MemoListTask(this, offline).execute(pageOffset);
  }

  // This method is to fetch memo list from local db or server
  public void fetchMemos(boolean showProgress) {
    if (showProgress) {
      // The progress panel appears before the loading check, even when a task that is already
      // running will be the one to answer.
      showMessage("", true, false);
    }
    boolean offline = !app.isNetworkAvailable();
    if (loading) {
      return;
    }
    loading = true;
    new MemoListTask(this, offline).execute(pageOffset);
  }

  // This method is used to show the memo list view
  public void showMemoList() {
    memoPB.setVisibility(View.GONE);
    memoMessageTV.setVisibility(View.GONE);
    memoReloadIV.setVisibility(View.GONE);
    memoMessageContainerRL.setVisibility(View.GONE);
    memosRV.setVisibility(View.VISIBLE);
  }

  @Override
  public void onRefresh() {
    // With no network or a task running, the spinner started by the gesture is stopped at once.
    if (!app.isNetworkAvailable() || loading) {
      refreshMemoSRL.setRefreshing(false);
      return;
    }
    refreshMemoSRL.setRefreshing(true);
    // Offset 0 makes onMemosLoaded clear the list before adding the fresh first page.
    pageOffset = 0;
    fetchMemos(false);
  }

  /**
   * This method is used to set up the recycler view scroll listener
   */
  public void setupScrollListener() {
    memosRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // layoutManager and adapter come from onActivityCreated, which runs after this listener is
        // added. Example: with 25 items, showing position 24 asks for the next page. With an empty
        // adapter, both sides are -1, so only hasMore stops the request.
        int lastListItemPosition = layoutManager.findLastVisibleItemPosition();
        if (adapter.getItemCount() - 1 == lastListItemPosition) {
          if (app.isNetworkAvailable()) {
            loadMoreIfAvailable();
          }
        }
      }
    });
  }

  /**
   * Loads the next page of memos when more records are available
   */
  private void loadMoreIfAvailable() {
    Logger.debug("MemoFragment", "isMoreRecordAvailable:-" + hasMore);
    // Scrolls that arrive while loading, or after hasMore turned false, are ignored.
    if (app.isNetworkAvailable() && !loading && hasMore) {
      refreshMemoSRL.setRefreshing(true);
      fetchMemos(false);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    pageOffset = 0;
    // The adapter receives the same memos list object that this fragment clears on a fresh first
    // page; activity is null when the host is not HomeActivity.
    adapter = new MemoAdapter(activity, memos);
    adapter.setListener(this);
    layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
    memosRV.setLayoutManager(layoutManager);
    memosRV.setItemAnimator(new DefaultItemAnimator());
    memosRV.setAdapter(adapter);
    // The progress panel is shown here and again by fetchMemos(true). The badge is refreshed
    // before the first page is requested.
    showMessage("", true, false);
    notifyHomeActivity();
    fetchMemos(true);
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private void notifyHomeActivity(){
    // Only a HomeActivity host has a memo badge; with any other host this does nothing.
    if (null!=activity){
      ((HomeActivity)activity).refreshMemoBadge();
    }
  }
}
