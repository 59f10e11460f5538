/*
 * Links the OTP fragment's button and error text to its fields, and routes button clicks to
 * verifyOTP. The button view is kept so unbind can later remove its click listener.
 */
package com.drateno.chat.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;

public class IDirectOtpFragment_ViewBinding implements Unbinder {
  private IDirectOtpFragment target;

  private View verifyOtpButtonView;

  public IDirectOtpFragment_ViewBinding(final IDirectOtpFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.verifyOTPBtn, "field 'verifyOTPBtn' and method 'verifyOTP'");
    target.verifyOTPBtn = Utils.castView(view, R.id.verifyOTPBtn, "field 'verifyOTPBtn'", FontTextView.class);
    verifyOtpButtonView = view;
    // The debouncing listener drops further clicks until the main looper's next pass, so a fast
    // double tap calls verifyOTP once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyOTP();
      }
    });
    target.otpErrorMsgTV = Utils.findRequiredViewAsType(source, R.id.otpErrorMsgTV, "field 'otpErrorMsgTV'", FontTextView.class);
  }

  @Override
  public void unbind() {
    IDirectOtpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verifyOTPBtn = null;
    target.otpErrorMsgTV = null;

    // Removing the listener stops later clicks from reaching a fragment whose fields are already
    // null.
    verifyOtpButtonView.setOnClickListener(null);
    verifyOtpButtonView = null;
  }
}
