/*
 * The constructor looks up each view in source, assigns it into the fragment's fields, and wires
 * the clickable views to the fragment's handler methods. unbind reverses both steps, nulling the
 * fields and detaching the listeners. The binding holds the fragment between the two calls, and
 * unbind may follow the constructor only once.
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

/**
 * Binds BrandEmailLoginFragment's fields and click handlers from an inflated layout. Every lookup is
 * required, so a missing id or a view of the wrong type throws while this constructor runs.
 */
public class BrandEmailLoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its already-unbound marker.
   */
  private BrandEmailLoginFragment target;

  /**
   * Only views that carry a click listener are kept, so unbind can detach those listeners.
   */
  private View showPasswordCheckView;

  private View releaseInfoView;

  private View loginView;

  private View resetPasswordView;

  private View validateMobileView;

  /**
   * The fragment's bound fields must not be private, because they are written directly here;
   * source must be the root that holds every id looked up below.
   */
  public BrandEmailLoginFragment_ViewBinding(final BrandEmailLoginFragment target, View source) {
    this.target = target;

    // Reused for each view that has a click handler, so it refers to a different view after each
    // lookup.
    View view;
    // findRequiredViewAsType looks up and casts in one step, for views that only need a field.
    target.wacHomeLoginRL = Utils.findRequiredViewAsType(source, R.id.wacHomeLoginRL, "field 'wacHomeLoginRL'", RelativeLayout.class);
    target.wacLoginShowPasswordRL = Utils.findRequiredViewAsType(source, R.id.wacLoginShowPasswordRL, "field 'wacLoginShowPasswordRL'", RelativeLayout.class);
    target.wacHomeLoginInputRL = Utils.findRequiredViewAsType(source, R.id.wacHomeLoginInputRL, "field 'wacHomeLoginInputRL'", RelativeLayout.class);
    target.wacLoginUserNameET = Utils.findRequiredViewAsType(source, R.id.wacLoginUserNameET, "field 'wacLoginUserNameET'", FontEditText.class);
    target.wacLoginPasswordET = Utils.findRequiredViewAsType(source, R.id.wacLoginPasswordET, "field 'wacLoginPasswordET'", FontEditText.class);
    target.wacLoginShowPasswordCheckTV = Utils.findRequiredViewAsType(source, R.id.wacLoginShowPasswordCheckTV, "field 'wacLoginShowPasswordCheckTV'", BoldTextView.class);
    // One lookup serves both the field and the click method. The description names both so that a
    // failure message points at each.
    view = Utils.findRequiredView(source, R.id.wacLoginShowPasswordCheckIV, "field 'wacLoginShowPasswordCheckIV' and method 'showPasswordCheck'");
    // castView gives the view that was already found the field's type, so the lookup is not
    // repeated.
    target.wacLoginShowPasswordCheckIV = Utils.castView(view, R.id.wacLoginShowPasswordCheckIV, "field 'wacLoginShowPasswordCheckIV'", ImageView.class);
    showPasswordCheckView = view;
    // Debouncing collapses rapid repeated taps into a single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped view; it is not passed to the handler.
        target.showPasswordCheck();
      }
    });
    // Same pattern as above: one required lookup, a cast for the field, the view kept for unbind,
    // and a debounced listener.
    view = Utils.findRequiredView(source, R.id.releaseInfoTV, "field 'releaseInfoTV' and method 'showReleaseInfo'");
    target.releaseInfoTV = Utils.castView(view, R.id.releaseInfoTV, "field 'releaseInfoTV'", BoldTextView.class);
    releaseInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showReleaseInfo();
      }
    });
    // The layout id loginTV differs from the field name wacLoginActionTV. The description uses the
    // field name, so error messages mention the field.
    view = Utils.findRequiredView(source, R.id.loginTV, "field 'wacLoginActionTV' and method 'loginAction'");
    target.wacLoginActionTV = Utils.castView(view, R.id.loginTV, "field 'wacLoginActionTV'", FontTextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginAction();
      }
    });
    target.loginProgressPB = Utils.findRequiredViewAsType(source, R.id.loginProgressPB, "field 'loginProgressPB'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.owbLoginResetPasswordTV, "field 'owbLoginResetPasswordTV' and method 'showResetPasswordScreen'");
    target.owbLoginResetPasswordTV = Utils.castView(view, R.id.owbLoginResetPasswordTV, "field 'owbLoginResetPasswordTV'", BoldTextView.class);
    resetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showResetPasswordScreen();
      }
    });
    // phoneNumberErrorMsgTV and the views after it only get fields, since none of them has a click
    // handler.
    target.phoneNumberErrorMsgTV = Utils.findRequiredViewAsType(source, R.id.phoneNumberErrorMsgTV, "field 'phoneNumberErrorMsgTV'", FontTextView.class);
    target.loginInfoRL = Utils.findRequiredViewAsType(source, R.id.loginInfoRL, "field 'loginInfoRL'", RelativeLayout.class);
    target.logoIV = Utils.findRequiredViewAsType(source, R.id.logoIV, "field 'logoIV'", ImageView.class);
    target.headingLoginTV = Utils.findRequiredViewAsType(source, R.id.headingLoginTV, "field 'headingLoginTV'", FontTextView.class);
    target.mobileLoginRL = Utils.findRequiredViewAsType(source, R.id.mobileLoginRL, "field 'mobileLoginRL'", RelativeLayout.class);
    // seperator is kept as a plain View, so no cast or type check is made for it.
    target.seperator = Utils.findRequiredView(source, R.id.seperator, "field 'seperator'");
    // validateMobileTV has a click method but no field. That is why only its view reference is
    // stored.
    view = Utils.findRequiredView(source, R.id.validateMobileTV, "method 'loginWithPhoneNumber'");
    validateMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithPhoneNumber();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local, because the field is cleared just below but the fragment is still needed
    // to null its fields.
    BrandEmailLoginFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before releasing the views makes any repeat call fail at the check above.
    this.target = null;

    // Nulling the fragment's fields drops its references to views whose layout may be gone; the
    // fragment must not use these fields after unbind.
    target.wacHomeLoginRL = null;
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
    target.headingLoginTV = null;
    target.mobileLoginRL = null;
    target.seperator = null;

    // The anonymous listeners capture target. Detaching them stops these views from keeping the
    // fragment reachable.
    showPasswordCheckView.setOnClickListener(null);
    showPasswordCheckView = null;
    // None of these five references is null here, because the constructor either set each one or
    // threw before the binding existed.
    releaseInfoView.setOnClickListener(null);
    releaseInfoView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
    validateMobileView.setOnClickListener(null);
    validateMobileView = null;
  }
}
