/*
 * Shows a password-reset form that takes an email, validates it and starts a ResetPasswordTask,
 * and this fragment receives that task's result callbacks. ButterKnife binds the views and click
 * handlers in onCreateView and releases them in onDestroyView. The requestInFlight flag is set
 * just before the task starts and cleared in either callback, which blocks a second request while
 * one is pending. Each callback first checks that the fragment is still attached, then hides the
 * progress bar and either toasts success and goes back, or maps the error code to a message.
 */
package com.drateno.chat.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.tasks.account.ResetPasswordTask;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

/**
 * Forgot password request screen class
 */
public class ForgotPasswordFragment extends Fragment implements ResetPasswordTask.ResetPasswordCallback {
    private static final String TAG = "ForgotPasswordFragment";

    @BindView(R.id.owbResetPasswordEmailET)
    FontEditText owbResetPasswordEmailET;
    @BindView(R.id.owbLauncherResetPasswordrogressPB)
    ProgressBar owbLauncherResetPasswordrogressPB;
    private Unbinder unbinder;
    /**
     * Set only in sendResetRequest and cleared by both task callbacks, so repeated taps on OK
     * cannot start overlapping reset requests.
     */
    private boolean requestInFlight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The returned Unbinder is kept so onDestroyView can null the bound views and detach the
        // click listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.owbLoginResetPasswordCancelTV, R.id.resetBackIV})
    void cancelResetPasswordScreen() {
        KeyboardUtils.hideKeyboard(owbResetPasswordEmailET);
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guard covers the case where onDestroyView runs without a bind having been stored.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onForgotPasswordInvitationSuccess() {
        Logger.debug(TAG, "onForgotPasswordInvitationSuccess");
        // The flag is cleared before the attachment check, so even a callback that arrives after
        // the view is gone still allows a later request.
        requestInFlight = false;
        // The task may finish after the user has left the screen; past this point getResources and
        // the bound progress bar would not be usable.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        owbLauncherResetPasswordrogressPB.setVisibility(View.INVISIBLE);
        MessageUtils.showToast(WACApplication.getInstance(), getResources().getString(R.string.password_reset_success));
        getActivity().onBackPressed();
    }

    @Override
    public void onForgotPasswordInvitationFailed(ApiError error) {
        Logger.debug(TAG, "onForgotPasswordInvitationFailed" + error);
        requestInFlight = false;
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        owbLauncherResetPasswordrogressPB.setVisibility(View.INVISIBLE);
        // With a null error the spinner is hidden but no message is shown.
        if (error != null) {
            // Looks up a string resource in the "login" message group by the API error code.
            int errorId = MessageUtils.getErrorMessageRes("login", error.getCode());
            MessageUtils.showToast(WACApplication.getInstance(), errorId);
        }
    }

    @OnClick(R.id.owbLoginResetPasswordOkTV)
    void resetPassword() {
        if (!WACApplication.getInstance().isNetworkAvailable()) {
            MessageUtils.showToast(WACApplication.getInstance(), R.string.error_internet);
            return;
        }
        // This comes after the network test, so an offline tap still gets the internet toast even
        // while a request is pending.
        if (requestInFlight) {
            return;
        }
        final String userEmail = owbResetPasswordEmailET.getText().toString().trim();
        //validate the email
        if (ValidationUtils.isNullOrEmpty(userEmail)) {
            MessageUtils.showToast(WACApplication.getInstance(), R.string.err_email_validation);
            return;
        }
        // Both the empty check and this format check show the same toast; input such as "   "
        // trims to empty and stops at the first one.
        if (!ValidationUtils.isValidEmail(userEmail)) {
            MessageUtils.showToast(WACApplication.getInstance(), R.string.err_email_validation);
            return;
        }
        KeyboardUtils.hideKeyboard(owbResetPasswordEmailET);
        sendResetRequest(userEmail);
    }

    private void sendResetRequest(final String email) {
        // Repeats the network and in-flight checks from resetPassword so this method keeps its own
        // preconditions; offline it shows its toast through Toast directly rather than
        // MessageUtils.
        if (WACApplication.getInstance().isNetworkAvailable()) {
            if (!requestInFlight) {
                requestInFlight = true;
                owbLauncherResetPasswordrogressPB.setVisibility(View.VISIBLE);
                new ResetPasswordTask(this).execute(email);
            }
        } else {
            Toast.makeText(WACApplication.getInstance(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
