/*
 * Binds IDirectEmailLoginFragment's thirteen annotated fields to views in its layout and wires
 * four of those views to click handlers. The show password check goes to showPasswordCheck, the
 * release info label to showReleaseInfo, the login label to loginAction and the reset password
 * label to showResetPasswordScreen. ButterKnife.bind in onCreateView creates it, and the
 * fragment's onDestroyView calls unbind, which nulls every field and removes each listener.
 */
package com.drateno.chat.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;

public class IDirectEmailLoginFragment_ViewBinding implements Unbinder {
  private IDirectEmailLoginFragment target;

  /**
   * These four views are kept only so unbind can detach their click listeners after the fragment's
   * fields are nulled.
   */
  private View showPasswordCheckView;

  private View releaseInfoView;

  private View loginView;

  private View resetPasswordView;

  public IDirectEmailLoginFragment_ViewBinding(final IDirectEmailLoginFragment target, View source) {
    this.target = target;

    View view;
    // Views with no click handler are found and cast in one step; a missing id fails with an error
    // naming the field.
    target.wacLoginShowPasswordRL = Utils.findRequiredViewAsType(source, R.id.wacLoginShowPasswordRL, "field 'wacLoginShowPasswordRL'", RelativeLayout.class);
    target.wacHomeLoginInputRL = Utils.findRequiredViewAsType(source, R.id.wacHomeLoginInputRL, "field 'wacHomeLoginInputRL'", RelativeLayout.class);
    target.wacLoginUserNameET = Utils.findRequiredViewAsType(source, R.id.wacLoginUserNameET, "field 'wacLoginUserNameET'", FontEditText.class);
    target.wacLoginPasswordET = Utils.findRequiredViewAsType(source, R.id.wacLoginPasswordET, "field 'wacLoginPasswordET'", FontEditText.class);
    target.wacLoginShowPasswordCheckTV = Utils.findRequiredViewAsType(source, R.id.wacLoginShowPasswordCheckTV, "field 'wacLoginShowPasswordCheckTV'", BoldTextView.class);
    // Each clickable view is looked up once, then cast into its field and given a listener, so the
    // field and the handler share one view.
    view = Utils.findRequiredView(source, R.id.wacLoginShowPasswordCheckIV, "field 'wacLoginShowPasswordCheckIV' and method 'showPasswordCheck'");
    target.wacLoginShowPasswordCheckIV = Utils.castView(view, R.id.wacLoginShowPasswordCheckIV, "field 'wacLoginShowPasswordCheckIV'", ImageView.class);
    showPasswordCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPasswordCheck();
      }
    });
    view = Utils.findRequiredView(source, R.id.releaseInfoTV, "field 'releaseInfoTV' and method 'showReleaseInfo'");
    target.releaseInfoTV = Utils.castView(view, R.id.releaseInfoTV, "field 'releaseInfoTV'", BoldTextView.class);
    releaseInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showReleaseInfo();
      }
    });
    // The loginTV id fills the wacLoginActionTV field, the same view that attemptLogin blanks and
    // onLoginFailed resets to the login title.
    view = Utils.findRequiredView(source, R.id.loginTV, "field 'wacLoginActionTV' and method 'loginAction'");
    target.wacLoginActionTV = Utils.castView(view, R.id.loginTV, "field 'wacLoginActionTV'", FontTextView.class);
    loginView = view;
    // Quick repeat taps on login are ignored by the debouncing wrapper, so one burst of taps runs
    // loginAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginAction();
      }
    });
    target.loginProgressPB = Utils.findRequiredViewAsType(source, R.id.loginProgressPB, "field 'loginProgressPB'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.owbLoginResetPasswordTV, "field 'owbLoginResetPasswordTV' and method 'showResetPasswordScreen'");
    target.owbLoginResetPasswordTV = Utils.castView(view, R.id.owbLoginResetPasswordTV, "field 'owbLoginResetPasswordTV'", BoldTextView.class);
    resetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showResetPasswordScreen();
      }
    });
    target.phoneNumberErrorMsgTV = Utils.findRequiredViewAsType(source, R.id.phoneNumberErrorMsgTV, "field 'phoneNumberErrorMsgTV'", FontTextView.class);
    target.loginInfoRL = Utils.findRequiredViewAsType(source, R.id.loginInfoRL, "field 'loginInfoRL'", RelativeLayout.class);
    target.logoIV = Utils.findRequiredViewAsType(source, R.id.logoIV, "field 'logoIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    IDirectEmailLoginFragment target = this.target;
    // Because the first call cleared target, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wacLoginShowPasswordRL = null;
    target.wacHomeLoginInputRL = null;
    target.wacLoginUserNameET = null;
    target.wacLoginPasswordET = null;
    target.wacLoginShowPasswordCheckTV = null;
    target.wacLoginShowPasswordCheckIV = null;
    target.releaseInfoTV = null;
    target.wacLoginActionTV = null;
    target.loginProgressPB = null;
    target.owbLoginResetPasswordTV = null;
    target.phoneNumberErrorMsgTV = null;
    target.loginInfoRL = null;
    target.logoIV = null;

    // Removing the listeners stops a later click from calling a handler whose fields are now null.
    showPasswordCheckView.setOnClickListener(null);
    showPasswordCheckView = null;
    releaseInfoView.setOnClickListener(null);
    releaseInfoView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
  }
}
