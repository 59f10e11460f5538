/*
 * Finds the login pager and its tab strip in the inflated view and stores them in the fragment's
 * fields. unbind sets both fields back to null. If either id is missing or has another type, the
 * lookup fails and the error names the field.
 */
package com.drateno.chat.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.digit.ping.R;

public class IDirectLoginFragment_ViewBinding implements Unbinder {
  private IDirectLoginFragment target;

  public IDirectLoginFragment_ViewBinding(IDirectLoginFragment target, View source) {
    this.target = target;

    target.loginVP = Utils.findRequiredViewAsType(source, R.id.loginVP, "field 'loginVP'", ViewPager.class);
    target.loginTL = Utils.findRequiredViewAsType(source, R.id.loginTL, "field 'loginTL'", TabLayout.class);
  }

  @Override
  public void unbind() {
    IDirectLoginFragment target = this.target;
    // A second unbind throws here, so the fragment calls it only through a non-null unbinder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginVP = null;
    target.loginTL = null;
  }
}
