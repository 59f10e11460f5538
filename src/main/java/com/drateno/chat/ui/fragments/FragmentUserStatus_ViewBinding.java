/*
 * Connects FragmentUserStatus's annotated fields to views in its inflated layout and routes clicks
 * on the save icon to saveStatus. ButterKnife.bind in the fragment's onCreateView creates it and
 * returns it as the Unbinder. unbind reverses both steps and may run only once.
 */
package com.drateno.chat.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;

public class FragmentUserStatus_ViewBinding implements Unbinder {
  private FragmentUserStatus target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View saveStatusView;

  public FragmentUserStatus_ViewBinding(final FragmentUserStatus target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the layout lacks the id.
    target.userStatusNameET = Utils.findRequiredViewAsType(source, R.id.userStatusNameET, "field 'userStatusNameET'", FontEditText.class);
    target.changeUserStausListLV = Utils.findRequiredViewAsType(source, R.id.changeUserStausListLV, "field 'changeUserStausListLV'", ListView.class);
    view = Utils.findRequiredView(source, R.id.userStatusNameSaveIV, "field 'userStatusNameSaveIV' and method 'saveStatus'");
    target.userStatusNameSaveIV = Utils.castView(view, R.id.userStatusNameSaveIV, "field 'userStatusNameSaveIV'", ImageView.class);
    saveStatusView = view;
    // The debouncing wrapper ignores repeat clicks that come in quick succession, so a double tap
    // triggers saveStatus once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveStatus();
      }
    });
    target.changeUserStatusLoadingPB = Utils.findRequiredViewAsType(source, R.id.changeUserStatusLoadingPB, "field 'changeUserStatusLoadingPB'", ProgressBar.class);
    target.userStausCurrentStatusLabelTV = Utils.findRequiredViewAsType(source, R.id.userStausCurrentStatusLabelTV, "field 'userStausCurrentStatusLabelTV'", BoldTextView.class);
  }

  @Override
  public void unbind() {
    FragmentUserStatus target = this.target;
    // Because target is cleared first, a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userStatusNameET = null;
    target.changeUserStausListLV = null;
    target.userStatusNameSaveIV = null;
    target.changeUserStatusLoadingPB = null;
    target.userStausCurrentStatusLabelTV = null;

    saveStatusView.setOnClickListener(null);
    saveStatusView = null;
  }
}
