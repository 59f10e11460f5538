/*
 * First step of phone-number login: the user picks a dial code, which defaults to "91", and types
 * a number that is sent for verification. On success the screen moves to VerifyOtpFragment with
 * the number, code, client key and any invitations. selectCountry shows CountryPickerFragment in a
 * container inside this layout, and onCountrySelected takes the choice and pops the picker.
 * MobileVerifyTask reports back through MobileVerifyListener while a progress overlay covers the
 * screen. onAttach must store the host before onCreateView asks it for its fragment manager.
 */
package com.drateno.chat.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.api.tasks.MobileVerifyTask;
import com.drateno.chat.api.tasks.MobileVerifyTask.MobileVerifyListener;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.CountryItem;
import com.drateno.chat.data.model.MobileVerification;
import com.drateno.chat.data.model.OrgInvitation;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.FragmentNavigator;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;

public class PhoneNumberLoginFragment extends Fragment implements MobileVerifyListener {

    private final String defaultCountryCode = "91";
    private static final String TAG = PhoneNumberLoginFragment.class.getSimpleName();
    @BindView(R.id.logoIV) ImageView logoIV;
    @BindView(R.id.phoneLoginCountryCodeTV) FontTextView phoneLoginCountryCodeTV;
    @BindView(R.id.phoneLoginPhoneInputET) FontEditText phoneLoginPhoneInputET;
    @BindView(R.id.phoneVerifyProgressRL) RelativeLayout phoneVerifyProgressRL;
    @BindView(R.id.phoneLoginCountryPickerFragmentContainerRL) RelativeLayout countryPickerRL;
    private Unbinder unbinder;
    /**
     * Kept apart from phoneNumber and joined with no "+" when the request is sent.
     */
    private String countryCode = "";
    private String phoneNumber = "";
    private String clientKey;
    private OrgInvitation verification = null;
    private WACApplication app;
    private FragmentActivity host;
    private FragmentManager fragmentManager;
    private CountryPickerFragment countryPickerFragment;

    /**
     * Hands the number, dial code, client key and invitation list to the OTP screen through these
     * argument keys.
     */
    private void openOtpScreen(ArrayList<OrgInvitation> invitations) {
        VerifyOtpFragment verifyOtpFragment = new VerifyOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PHONENUMBER", phoneNumber);
        bundle.putString("KEY_COUNTRY_CODE", countryCode);
        bundle.putString("KEY_CLIENT_KEY", clientKey);
        bundle.putParcelableArrayList("KEY_ORG_INVITATION", invitations);
        verifyOtpFragment.setArguments(bundle);
        FragmentNavigator.replaceFragment(getActivity(), verifyOtpFragment, VerifyOtpFragment.class.getSimpleName(), R.id.containerFL, true,
                VerifyOtpFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_phone_login, viewGroup, false);
        app = WACApplication.getInstance();
        // Depends on onAttach having already stored host.
        fragmentManager = host.getSupportFragmentManager();
        unbinder = ButterKnife.bind(this, v);
        // Runs each time the view is created, so a code chosen earlier is replaced by the default
        // when the view is rebuilt.
        countryCode = defaultCountryCode;
        phoneLoginCountryCodeTV.setText("+" + countryCode);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        this.host = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override public void onMobileNumberVerified(MobileVerification mobileVerification) {
        Logger.debug(TAG, "onMobileNumberVerificationSuccess ");
        // Ignores results that arrive after the fragment is detached or while the activity is
        // finishing; isAdded is checked first, so getActivity() is not null when it is called.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        clientKey = mobileVerification.getClientKey();
        // The cast throws ClassCastException at run time unless the returned list really is an
        // ArrayList, which putParcelableArrayList requires.
        openOtpScreen((ArrayList<OrgInvitation>) mobileVerification.getInvitations());
        // The progress overlay is hidden 200 ms after the OTP screen is requested, not
        // immediately. The view is kept here, since unbinding clears the field if the view is
        // destroyed meanwhile.
        final RelativeLayout progressRL = phoneVerifyProgressRL;
        progressRL.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressRL.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Back is pressed first to pop the picker; a null item closes it and leaves the current code
     * unchanged.
     */
    public void onCountrySelected(CountryItem item) {
        getActivity().onBackPressed();
        if (item != null) {
            countryCode = item.getDialCode();
            phoneLoginCountryCodeTV.setText("+" + countryCode);
        }
    }

    /**
     * Same detach guard as the success path. The overlay is hidden at once, and the toast text
     * comes from the error code under the "login" context, or a generic message when no error
     * object is given.
     */
    @Override public void onMobileNumberVerificationFailed(ApiError error) {
        Logger.debug(TAG, "onMobileNumberVerificationFailed ");
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        phoneVerifyProgressRL.setVisibility(View.GONE);
        if (error != null) {
            MessageUtils.showToast(app, MessageUtils.getErrorMessageRes("login", error.getCode()));
        } else {
            MessageUtils.showToast(app, R.string.error_message);
        }
    }

    /**
     * The body is dial code plus number, e.g. "91" and "12345" give "9112345"; there is no
     * validation here, which verifyNumber does first.
     */
    public void sendVerificationRequest() {
        phoneVerifyProgressRL.setVisibility(View.VISIBLE);
        new MobileVerifyTask(this).execute(countryCode + phoneNumber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields and detaches the click listeners set up by
        // ButterKnife.bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.phoneLoginBackIV) void onBackPressed() {
        getActivity().onBackPressed();
    }

    /**
     * A new picker is created on each tap. It is added to the back stack so back presses and
     * onCountrySelected can remove it, and its container is then made visible.
     */
    @OnClick(R.id.phoneLoginCountryCodeTV) void selectCountry() {
        countryPickerFragment = new CountryPickerFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.phoneLoginCountryPickerFragmentContainerRL, countryPickerFragment);
        transaction.addToBackStack(CountryPickerFragment.class.getSimpleName());
        transaction.commit();
        countryPickerRL.setVisibility(View.VISIBLE);
    }

    /**
     * An empty entry and one shorter than five characters get the same toast, so "1234" is
     * rejected and "12345" accepted. The keyboard is hidden before the request starts.
     */
    @OnClick(R.id.phoneLoginVerifyTV) void verifyNumber() {
        if (app.isNetworkAvailable()) {
            String number = phoneLoginPhoneInputET.getText().toString();
            if (ValidationUtils.isNullOrEmpty(number)) {
                MessageUtils.showToast(app, R.string.error_msg_invalid_mobile_number);
                return;
            } else if (number.length() < 5) {
                MessageUtils.showToast(app, getString(R.string.error_msg_invalid_mobile_number));
                return;
            }
            phoneNumber = number;
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    phoneLoginPhoneInputET.getWindowToken(), 0);
            sendVerificationRequest();
        } else {
            MessageUtils.showToast(getActivity(), R.string.error_internet);
        }
    }
}
