/*
 * Connects PhoneNumberLoginFragment's annotated view fields and click handlers to an inflated
 * layout, and undoes that on unbind. The constructor assigns five view fields and attaches
 * debounced click listeners to three views: the country code text, the verify button and the back
 * icon. The verify and back views are bound only for clicks, so they have no fragment field and
 * are held here just to detach their listeners. unbind may run only once.
 */
package com.drateno.chat.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;

public class PhoneNumberLoginFragment_ViewBinding implements Unbinder {
    private PhoneNumberLoginFragment target;
    private View viewCountryCode;
    private View viewVerify;
    private View viewBack;

    public PhoneNumberLoginFragment_ViewBinding(final PhoneNumberLoginFragment target, View source) {
        this.target = target;

        View view;
        target.logoIV = Utils.findRequiredViewAsType(source, R.id.logoIV, "field 'logoIV'", ImageView.class);
        // The country code view is both a field and a click target, so it is looked up once and
        // then cast.
        view = Utils.findRequiredView(source, R.id.phoneLoginCountryCodeTV, "field 'phoneLoginCountryCodeTV' and method 'selectCountry'");
        target.phoneLoginCountryCodeTV = Utils.castView(view, R.id.phoneLoginCountryCodeTV, "field 'phoneLoginCountryCodeTV'", FontTextView.class);
        viewCountryCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectCountry();
            }
        });
        target.countryPickerRL = Utils.findRequiredViewAsType(source, R.id.phoneLoginCountryPickerFragmentContainerRL, "field 'countryPickerRL'", RelativeLayout.class);
        target.phoneLoginPhoneInputET = Utils.findRequiredViewAsType(source, R.id.phoneLoginPhoneInputET, "field 'phoneLoginPhoneInputET'", FontEditText.class);
        target.phoneVerifyProgressRL = Utils.findRequiredViewAsType(source, R.id.phoneVerifyProgressRL, "field 'phoneVerifyProgressRL'", RelativeLayout.class);
        // Only a listener is attached; the fragment has no field for this view.
        view = Utils.findRequiredView(source, R.id.phoneLoginVerifyTV, "method 'verifyNumber'");
        viewVerify = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.verifyNumber();
            }
        });
        view = Utils.findRequiredView(source, R.id.phoneLoginBackIV, "method 'onBackPressed'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
    }

    @Override public void unbind() {
        PhoneNumberLoginFragment target = this.target;
        // target is cleared below, so calling unbind again throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the fragment's references to views of the destroyed layout.
        target.logoIV = null;
        target.phoneLoginCountryCodeTV = null;
        target.countryPickerRL = null;
        target.phoneLoginPhoneInputET = null;
        target.phoneVerifyProgressRL = null;

        // Each stored clickable view has its listener removed so it no longer calls back into the
        // fragment.
        viewCountryCode.setOnClickListener(null);
        viewCountryCode = null;
        viewVerify.setOnClickListener(null);
        viewVerify = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
