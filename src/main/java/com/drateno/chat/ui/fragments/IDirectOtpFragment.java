/*
 * Collects a one-time code from an OtpView, checks it locally and sends it with the stored session
 * id through VerifyOtpTask. onOtpChanged keeps the typed code in a field and hides any error.
 * Pressing the button checks length and network, disables the button and starts the task. The task
 * answers through onLoginWithOtpSuccess or onLoginWithOtpFailure, and each of these re-enables the
 * button only while the fragment is still attached.
 */
package com.drateno.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.digit.ping.R;
import com.drateno.chat.tasks.login.VerifyOtpTask;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.custom.OtpView;
import com.drateno.chat.custom.OtpTextWatcher;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.utils.SessionUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.wms.services.SendAppDataService;

public class IDirectOtpFragment extends Fragment implements VerifyOtpTask.Listener, OtpView.Listener,OtpTextWatcher {
  private static final String TAG = IDirectOtpFragment.class.getSimpleName();

  @BindView(R.id.verifyOTPBtn)
  FontTextView verifyOTPBtn;

  @BindView(R.id.otpErrorMsgTV)
  FontTextView otpErrorMsgTV;
  private String otp;
  private OtpView otpView;

  @OnClick(R.id.verifyOTPBtn)
  void verifyOTP() {
    String errMessage = null;
    // The length is read from the view's current code, but the task is sent the value last stored
    // by onOtpChanged. For example, a five-digit entry shows err_invalid_otp and sends no request.
    if (6 == otpView.getOTP().length()) {
      if (WACApplication.getInstance().isNetworkAvailable()) {
        // Disabled so repeated presses cannot start a second task; only the two task callbacks
        // enable it again.
        verifyOTPBtn.setEnabled(false);
        final String sessionId = SessionUtils.getSessionId();
        new VerifyOtpTask(this, sessionId, otp).execute();
        return;
      } else {
        errMessage = MessageUtils.getString(R.string.error_internet);
        showError(errMessage);
        return;
      }
    } else {
      errMessage = MessageUtils.getString(R.string.err_invalid_otp);
      showError(errMessage);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_otp, parent, false);
    // verifyOTPBtn is null until ButterKnife.bind returns, so the enable call below must follow
    // the bind.
    otpView=(OtpView) view.findViewById(R.id.otpView);
    otpView.setListener(this);
    otpView.setTextChangedListener(this);
    ButterKnife.bind(this, view);
    verifyOTPBtn.setEnabled(true);
    return view;
  }

  private void startSendAppDataService() {
    Logger.debug(TAG,"sendApplicationData");
    Intent mIntent = new Intent(getActivity(), SendAppDataService.class);
    getActivity().startService(mIntent);
  }

  private void showError(String errMessage) {
    otpErrorMsgTV.setVisibility(View.VISIBLE);
    otpErrorMsgTV.setText(errMessage);
  }

  @Override
  public void onLoginWithOtpFailure(ApiError error) {
    Logger.error(TAG, "onLoginWithOTPTaskFailure");
    // With the host gone or the fragment detached it returns without touching the views, so the
    // button stays disabled.
    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
      return;
    }
    verifyOTPBtn.setEnabled(true);
    int errMessageId = R.string.error_message;
    // A positive code, e.g. 400, shows err_invalid_otp; a null error or a code of 0 or less shows
    // the generic error_message.
    if (null != error && (error.getCode() > 0)) {
      errMessageId = R.string.err_invalid_otp;
    }

    showError(getResources().getString(errMessageId));

  }

  @Override
  public void onOtpChanged(String otp) {
    Logger.info(TAG,"otp changed");
    this.otp=otp;
    otpErrorMsgTV.setText("");
    // INVISIBLE keeps the message's space in the layout, so the rows do not shift while typing.
    otpErrorMsgTV.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onOtpCleared() {
    otpErrorMsgTV.setText("");
    otpErrorMsgTV.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onLoginWithOtpSuccess() {
    Logger.info(TAG, "onLoginWithOTPTaskSuccess");
    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
      verifyOTPBtn.setEnabled(true);
      // The cast on the next line requires the host to be HomeActivity and throws
      // ClassCastException otherwise.
      startSendAppDataService();
      ((HomeActivity) getActivity()).onLoginCompleted();
    }
  }
}
