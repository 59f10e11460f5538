/*
 * Runs an e-mail login form: loginAction checks the typed user name and password and passes them
 * to attemptLogin, which starts a LoginTask when a network is available. The task answers through
 * onLoginSuccess, which starts SendAppDataService and hands over to HomeActivity, or through
 * onLoginFailed, which restores the button and shows a mapped error text. All errors share one
 * message view, and the text watcher clears it on any edit. Other taps open release details, the
 * forgot-password screen or the phone number login screen.
 */
package com.drateno.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.releaseinfo.ReleaseDetails;
import com.drateno.chat.api.tasks.LoginTask;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.FragmentNavigator;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.chat.wms.services.SendAppDataService;

public class BrandEmailLoginFragment extends Fragment implements LoginTask.LoginCallback {

	private final String TAG = BrandEmailLoginFragment.class.getSimpleName();

	@BindView(R.id.wacLoginUserNameET)
	FontEditText wacLoginUserNameET;

	@BindView(R.id.wacLoginShowPasswordCheckTV)
	BoldTextView wacLoginShowPasswordCheckTV;

	@BindView(R.id.loginTV)
	FontTextView wacLoginActionTV;
	@BindView(R.id.wacHomeLoginInputRL)
	RelativeLayout wacHomeLoginInputRL;

	@BindView(R.id.wacLoginPasswordET)
	FontEditText wacLoginPasswordET;
	@BindView(R.id.loginProgressPB)
	ProgressBar loginProgressPB;
	@BindView(R.id.loginInfoRL)
	RelativeLayout loginInfoRL;
	@BindView(R.id.wacLoginShowPasswordCheckIV)
	ImageView wacLoginShowPasswordCheckIV;
	@BindView(R.id.wacLoginShowPasswordRL)
	RelativeLayout wacLoginShowPasswordRL;
	@BindView(R.id.phoneNumberErrorMsgTV)
	FontTextView phoneNumberErrorMsgTV;
	@BindView(R.id.releaseInfoTV)
	BoldTextView releaseInfoTV;
	@BindView(R.id.logoIV)
	ImageView logoIV;
	@BindView(R.id.owbLoginResetPasswordTV)
	BoldTextView owbLoginResetPasswordTV;
	@BindView(R.id.wacHomeLoginRL)
	RelativeLayout wacHomeLoginRL;
	@BindView(R.id.headingLoginTV)
	FontTextView headingLoginTV;
	@BindView(R.id.mobileLoginRL)
	RelativeLayout mobileLoginRL;
	@BindView(R.id.seperator)
	View seperator;

	private Unbinder unbinder;

	private boolean passwordVisible = false;

	/**
	 * loginAction passes both already trimmed.
	 */
	private void attemptLogin(String userName, String password) {
		if (WACApplication.getInstance().isNetworkAvailable()) {
			KeyboardUtils.hideKeyboard(wacLoginPasswordET);
			// The button text is emptied while the progress bar runs in its place; onLoginFailed
			// restores the text.
			wacLoginActionTV.setText("");
			loginProgressPB.setVisibility(View.VISIBLE);
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setUserName(userName);
			loginRequest.setPassword(password);
			// The login type comes from AppConstants, the same value that loginAction checks when
			// it applies the IMS rules.
			loginRequest.setLoginType(AppConstants.LOGIN_TYPE);

			new LoginTask(this, loginRequest).execute();

		} else {
			showErrorMessage(MessageUtils.getString(R.string.error_internet));
		}
	}

	/**
	 * Validation, network and server errors all go through this one view, which the text watcher
	 * hides again on the next edit.
	 */
	private void showErrorMessage(String errorMessage) {
		phoneNumberErrorMsgTV.setVisibility(View.VISIBLE);
		phoneNumberErrorMsgTV.setText(errorMessage);

	}

	/**
	 * Both links start hidden; loginAction makes releaseInfoTV visible only when the release info
	 * key is typed as the user name.
	 */
	private void hideLinks() {
		releaseInfoTV.setVisibility(View.GONE);
		owbLoginResetPasswordTV.setVisibility(View.GONE);

	}

	/*
	 * Text watchers that clear the error message as soon as the user edits
	 * the user name or the password
	 */
	private void addTextWatchers() {
		LoginTextWatcher loginTextWatcher = new LoginTextWatcher();
		wacLoginUserNameET.addTextChangedListener(loginTextWatcher);
		wacLoginPasswordET.addTextChangedListener(loginTextWatcher);
	}

	/**
	 * Starts SendAppDataService; it needs an attached activity, which onLoginSuccess checks before
	 * calling it.
	 */
	private void sendAppData() {

		Logger.debug(TAG, "sendApplicationData");
		Intent intent = new Intent(getActivity(),
				SendAppDataService.class);
		getActivity().startService(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.info(TAG, "onCreateView()");

		View view = inflater.inflate(R.layout.fragment_email_login, container,
				false);

		// The returned Unbinder is kept so that onDestroyView can release the views.
		unbinder = ButterKnife.bind(this, view);

		hideLinks();

		addTextWatchers();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onLoginFailed(ApiError error) {

		Logger.info(TAG, "Login Failed");
		// UI is touched only when the activity is alive and isAdded() holds.
		if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
			wacLoginActionTV.setText(R.string.title_login);
			loginProgressPB.setVisibility(View.GONE);

			// This default is replaced only when the server sent a positive error code, which is
			// mapped in the login group; for example, a null error or code 0 keeps
			// err_login_failed.
			int errorResourceId = R.string.err_login_failed;

			if (error != null && error.getCode() > 0) {
				int apiErrorId = error.getCode();
				errorResourceId = MessageUtils
						.getErrorMessageRes("login",
								apiErrorId);

			}

			showErrorMessage(getResources().getString(errorResourceId));
		}

	}

	@Override
	public void onDestroyView() {
		if (unbinder != null) {
			unbinder.unbind();
			super.onDestroyView();
		}
	}

	/**
	 * Checks run in order: an empty user name, then the release key, then the IMS rules, then a
	 * blank password. Length is measured on the untrimmed text but emptiness on the trimmed text,
	 * so a password of ten spaces passes the length test and still stops at msg_enter_password.
	 */
	@OnClick(R.id.loginTV)
	void loginAction() {
		String userName = wacLoginUserNameET.getText().toString();
		String passWord = wacLoginPasswordET.getText().toString();

		if (userName == null || userName.isEmpty()) {
			// user name empty
			releaseInfoTV.setVisibility(View.GONE);
			showErrorMessage(MessageUtils.getString(R.string.msg_empty_email_id));
			return;
		}
		// Typing the release info key as the user name only reveals the release details link; no
		// login is attempted.
		if (AppConstants.RELEASE_INFO_KEY.equals(userName.trim())) {
			// user name entered is the release info key
			releaseInfoTV.setVisibility(View.VISIBLE);
			return;
		} else {
			releaseInfoTV.setVisibility(View.GONE);

			/*
			 * For IMS logins the user name must be a valid e-mail address
			 * and the password 8 to 20 characters long
			 */
			boolean validPassword = true;
			if (AppConstants.LOGIN_TYPE
					.equalsIgnoreCase("IMS")) {
				if (!ValidationUtils.isValidEmail(userName)) {
					// invalid e-mail format
					showErrorMessage(MessageUtils
							.getString(R.string.err_email_validation));
					return;
				} else {
					// For example, a 7-character password sets validPassword to false, so after
					// the blank check the user sees invalid_credentials; for other login types the
					// flag stays true.
					if (passWord.length() < 8 || passWord.length() > 20) {
						validPassword = false;
					} else {
						validPassword = true;
					}
				}
			}

			if (ValidationUtils.isNullOrEmpty(passWord.trim())) {
				// pass word not entered
				showErrorMessage(MessageUtils.getString(R.string.msg_enter_password));
				return;
			}
			if (passWord != null && validPassword) {

				// Clears any earlier error before the request starts.
				phoneNumberErrorMsgTV.setVisibility(View.INVISIBLE);

				// call login
				attemptLogin(userName.trim(), passWord.trim());

			} else {
				showErrorMessage(MessageUtils
						.getString(R.string.invalid_credentials));
				return;
			}

		}

	}

	/**
	 * Runs only while the fragment is added and its activity is alive; the cast requires the host
	 * to be a HomeActivity.
	 */
	@Override
	public void onLoginSuccess() {
		Logger.info(TAG, "Login succes");
		if (getActivity() != null && !getActivity().isFinishing()
				&& isAdded()) {

			loginProgressPB.setVisibility(View.GONE);
			sendAppData();

			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.onLoginCompleted();

		}

	}

	/**
	 * Switches the password field between visible and masked input, puts the cursor back at the
	 * end of the text and swaps the check icon to match the new state.
	 */
	@OnClick(R.id.wacLoginShowPasswordCheckIV)
	void showPasswordCheck() {

		if (!passwordVisible) {
			passwordVisible = true;
			wacLoginPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			wacLoginPasswordET.setSelection(wacLoginPasswordET.getText().toString().length());
			wacLoginShowPasswordCheckIV.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.checked));

		}
		else {
			passwordVisible = false;
			wacLoginPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			wacLoginPasswordET.setSelection(wacLoginPasswordET.getText().toString().length());
			wacLoginShowPasswordCheckIV.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.unchecked));
		}
	}

	/**
	 * Clears and hides the error on any text change in either field; the other two callbacks are
	 * empty.
	 */
	private class LoginTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			phoneNumberErrorMsgTV.setText("");
			phoneNumberErrorMsgTV.setVisibility(View.INVISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@OnClick(R.id.releaseInfoTV)
	void showReleaseInfo() {
		startActivity(new Intent(getActivity(), ReleaseDetails.class));
	}

	/**
	 * Opens the forgot-password screen in containerRL and hides the error only when a network is
	 * available; otherwise it shows the no-internet error.
	 */
	@OnClick(R.id.owbLoginResetPasswordTV)
	void showResetPasswordScreen() {
		if (WACApplication.getInstance().isNetworkAvailable()) {
			ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
			FragmentNavigator.showFragment(getActivity(),
					forgotPasswordFragment,
					ForgotPasswordFragment.class.getSimpleName(),
					R.id.containerRL, true,
					ForgotPasswordFragment.class.getSimpleName());
			phoneNumberErrorMsgTV.setVisibility(View.INVISIBLE);
		} else {
			showErrorMessage(MessageUtils.getString(R.string.error_internet));
		}
	}

	/**
	 * Switches to the phone number login screen in the same container, with no network check.
	 */
	@OnClick(R.id.validateMobileTV)
	void loginWithPhoneNumber() {
		FragmentNavigator.showFragment(getActivity(), new PhoneNumberLoginFragment(),
				PhoneNumberLoginFragment.class.getSimpleName(), R.id.containerRL, true,
				PhoneNumberLoginFragment.class.getSimpleName());
	}

}
