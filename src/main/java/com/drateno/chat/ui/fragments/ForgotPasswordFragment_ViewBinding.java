/*
 * Connects ForgotPasswordFragment's annotated fields and click methods to views in the inflated
 * layout, and undoes that on unbind. The constructor looks up the email field and the progress
 * bar, failing if either is missing or of the wrong type. It then attaches click listeners: cancel
 * and back both call cancelResetPasswordScreen, and OK calls resetPassword. The clicked views are
 * kept in fields so that unbind can detach their listeners.
 */
package com.drateno.chat.ui.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontEditText;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value means the bindings have already been released.
   */
  private ForgotPasswordFragment target;

  private View cancelView;

  private View backView;

  private View okView;

  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.owbResetPasswordEmailET = Utils.findRequiredViewAsType(source, R.id.owbResetPasswordEmailET, "field 'owbResetPasswordEmailET'", FontEditText.class);
    target.owbLauncherResetPasswordrogressPB = Utils.findRequiredViewAsType(source, R.id.owbLauncherResetPasswordrogressPB, "field 'owbLauncherResetPasswordrogressPB'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.owbLoginResetPasswordCancelTV, "method 'cancelResetPasswordScreen'");
    cancelView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches the fragment
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelResetPasswordScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.resetBackIV, "method 'cancelResetPasswordScreen'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelResetPasswordScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.owbLoginResetPasswordOkTV, "method 'resetPassword'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // A second unbind throws rather than doing nothing, so each bind must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.owbResetPasswordEmailET = null;
    target.owbLauncherResetPasswordrogressPB = null;

    // Removing the listeners stops clicks from reaching the fragment after its views are
    // destroyed.
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
