/*
 * Looks up the memo screen's list, message panel, progress bar, reload icon and refresh layout in
 * the inflated view and writes them into the fragment's fields. The lookup fails on the first
 * missing or wrongly typed id, naming that field. unbind sets every field back to null.
 */
package com.drateno.chat.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.digit.ping.R;

public class MemoFragment_ViewBinding implements Unbinder {
  private MemoFragment target;

  public MemoFragment_ViewBinding(MemoFragment target, View source) {
    this.target = target;

    target.memosRV = Utils.findRequiredViewAsType(source, R.id.memosRV, "field 'memosRV'", RecyclerView.class);
    target.memoMessageContainerRL = Utils.findRequiredViewAsType(source, R.id.memoMessageContainerRL, "field 'memoMessageContainerRL'", RelativeLayout.class);
    target.memoMessageTV = Utils.findRequiredViewAsType(source, R.id.memoMessageTV, "field 'memoMessageTV'", TextView.class);
    target.memoPB = Utils.findRequiredViewAsType(source, R.id.memoPB, "field 'memoPB'", ProgressBar.class);
    target.memoReloadIV = Utils.findRequiredViewAsType(source, R.id.memoReloadIV, "field 'memoReloadIV'", ImageView.class);
    target.refreshMemoSRL = Utils.findRequiredViewAsType(source, R.id.refreshMemoSRL, "field 'refreshMemoSRL'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MemoFragment target = this.target;
    // The target is dropped before the fields are cleared, so a second call throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, and any method that touches them, such as
    // showMessage, would throw a NullPointerException.
    target.memosRV = null;
    target.memoMessageContainerRL = null;
    target.memoMessageTV = null;
    target.memoPB = null;
    target.memoReloadIV = null;
    target.refreshMemoSRL = null;
  }
}
