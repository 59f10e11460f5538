/*
 * Reads the country code, phone number, client key and invitation list from the fragment arguments
 * and shows the number and the organisations as a summary. The verify button sends the typed code
 * to a VerifyOtpTask only when it has exactly six characters. Success starts SendAppDataService
 * and reports to the host, which must be a HomeActivity, and any failure shows a message in the
 * error text view. The arguments must hold all four keys, and a missing invitation list fails
 * while the view is built.
 */
package com.drateno.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.custom.OtpView;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.OrgInvitation;
import com.drateno.chat.tasks.login.VerifyOtpTask;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.wms.services.SendAppDataService;

import java.util.ArrayList;

/**
 * Second step of the phone-number login: the code sent to the number, checked under the client
 * key of the verification.
 */
public class VerifyOtpFragment extends Fragment implements VerifyOtpTask.Listener {

    private OtpView otpView;
    private TextView errorTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_otp, container, false);
        final Bundle arguments = getArguments();
        // The first line names the number the code went to; each invited organisation follows on
        // its own line, so two invitations give three lines.
        StringBuilder info = new StringBuilder(getString(R.string.msg_code_sent_to,
                arguments.getString("KEY_COUNTRY_CODE"), arguments.getString("KEY_PHONENUMBER")));
        ArrayList<OrgInvitation> invitations = arguments.getParcelableArrayList("KEY_ORG_INVITATION");
        for (OrgInvitation invitation : invitations) {
            info.append('\n').append(invitation.getOrganizationName());
        }
        ((TextView) view.findViewById(R.id.verifyOtpInfoTV)).setText(info);
        otpView = view.findViewById(R.id.otpView);
        errorTV = view.findViewById(R.id.otpErrorMsgTV);
        view.findViewById(R.id.verifyOTPBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes of any other length never reach the network; they take the failure path
                // with a null error, which shows the invalid-code text.
                if (otpView.getOTP().length() == 6) {
                    new VerifyOtpTask(VerifyOtpFragment.this, arguments.getString("KEY_CLIENT_KEY"), otpView.getOTP()).execute();
                } else {
                    onLoginWithOtpFailure(null);
                }
            }
        });
        return view;
    }

    @Override
    public void onLoginWithOtpSuccess() {
        // Callbacks can arrive after the fragment has left its activity, and isAdded skips them
        // then.
        if (isAdded()) {
            getActivity().startService(new Intent(getActivity(), SendAppDataService.class));
            ((HomeActivity) getActivity()).onLoginCompleted();
        }
    }

    @Override
    public void onLoginWithOtpFailure(ApiError error) {
        if (isAdded()) {
            errorTV.setVisibility(View.VISIBLE);
            // A null error or a positive code shows the invalid-code text; a code of zero or below
            // shows the generic message.
            errorTV.setText(error == null || error.getCode() > 0 ? R.string.err_invalid_otp : R.string.error_message);
        }
    }
}
