/*
 * Shows a user name and password login form, validates the input and starts a LoginTask whose
 * callbacks either hand control to HomeActivity or show an error. Every error goes to one label,
 * phoneNumberErrorMsgTV, and a shared text watcher hides it again as soon as either field is
 * edited. Typing the release info key as the user name reveals a link to the ReleaseDetails screen
 * instead of logging in. A reset password link opens ForgotPasswordFragment. While the task runs,
 * the login button's text is blanked and a spinner shown; onLoginFailed restores both.
 */
package com.drateno.chat.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.drateno.chat.api.tasks.LoginTask;
import com.drateno.chat.api.tasks.LoginTask.LoginCallback;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.releaseinfo.ReleaseDetails;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.FragmentNavigator;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.chat.wms.services.SendAppDataService;

public class IDirectEmailLoginFragment extends Fragment implements LoginCallback
{
	@BindView(R.id.logoIV)
	ImageView logoIV;
	@BindView(R.id.loginInfoRL)
	RelativeLayout loginInfoRL;
	@BindView(R.id.loginTV)
	FontTextView wacLoginActionTV;
	@BindView(R.id.phoneNumberErrorMsgTV)
	FontTextView phoneNumberErrorMsgTV;
	@BindView(R.id.loginProgressPB)
	ProgressBar loginProgressPB;
	@BindView(R.id.wacLoginShowPasswordRL)
	RelativeLayout wacLoginShowPasswordRL;
	@BindView(R.id.wacHomeLoginInputRL)
	RelativeLayout wacHomeLoginInputRL;
	@BindView(R.id.wacLoginShowPasswordCheckIV)
	ImageView wacLoginShowPasswordCheckIV;
	@BindView(R.id.wacLoginPasswordET)
	FontEditText wacLoginPasswordET;
	@BindView(R.id.wacLoginUserNameET)
	FontEditText wacLoginUserNameET;
	@BindView(R.id.wacLoginShowPasswordCheckTV)
	BoldTextView wacLoginShowPasswordCheckTV;
	@BindView(R.id.releaseInfoTV)
	BoldTextView releaseInfoTV;
	@BindView(R.id.owbLoginResetPasswordTV)
	BoldTextView owbLoginResetPasswordTV;
	private Unbinder unbinder;
	/**
	 * Starts false to match the password field's hidden input type; showPasswordCheck flips it
	 * together with the field.
	 */
	private boolean passwordVisible = false;
    private final String logTag = IDirectEmailLoginFragment.class.getSimpleName();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Logger.info(logTag, "onCreateView()");
		View view = inflater.inflate(R.layout.fragment_idirect_email_login, container,false);
		unbinder = ButterKnife.bind(this, view);
		configureVisibility();
		addTextWatchers();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView()
	{
		if(unbinder != null)
		{
			unbinder.unbind();
			super.onDestroyView();
		}
	}
	
	/**
	 * Verify Login Username and Password entered by user is correct or not
	 */
	@OnClick(R.id.loginTV)
	void loginAction()
	{
		// The checks below run in order, and the first one that fails picks the message.
		String userName = wacLoginUserNameET.getText().toString();
		String loginPassword = wacLoginPasswordET.getText().toString();
		boolean validPassword = false;
		// Default message, used when the password fails the IMS length rule.
		int msgRes = R.string.invalid_credentials;
		String releaseInfoKey = AppConstants.RELEASE_INFO_KEY;
		if (userName == null || userName.isEmpty()) 
		{
			releaseInfoTV.setVisibility(View.GONE);
			msgRes = R.string.msg_empty_email_id;
		} 
		else if (releaseInfoKey.equals(userName.trim())) 
		{
			// A user name equal to the release info key, ignoring surrounding spaces, only shows
			// the release info link and does not log in.
			releaseInfoTV.setVisibility(View.VISIBLE);
			return;
		} 
		else 
		{
			releaseInfoTV.setVisibility(View.GONE);
			//For IMS we have to check with EMAIL
			if (AppConstants.LOGIN_TYPE.equalsIgnoreCase("IMS")) 
			{

                // For IMS the user name must be a valid email, and the untrimmed password must be
                // 8 to 20 characters. A 3-character password stays invalid and ends at the
                // invalid_credentials message below, while a 9-character one passes.
                if (!ValidationUtils.isValidEmail(userName)) 
                {
					showError(MessageUtils.getString(R.string.err_email_validation));
					return;
				}
                if (loginPassword.length() >= 8 && loginPassword.length()<=20)
                {
					validPassword = true;
				}
			} 
			else 
			{
                	// Other login types accept any password that is not blank.
                	validPassword = true;
			}
            // A blank password is caught here even when it passed the IMS length test, for example
            // eight spaces.
            if (ValidationUtils.isNullOrEmpty((loginPassword.trim())))
			{
				showError(MessageUtils.getString(R.string.msg_enter_password));
				return;
			}
			if (loginPassword != null && validPassword)
			{
				phoneNumberErrorMsgTV.setVisibility(View.INVISIBLE);
				// Both values are sent trimmed, although the length rule was checked on the
				// untrimmed password.
				attemptLogin(userName.trim(),loginPassword.trim());
				return;
			}
		}
		showError(MessageUtils.getString(msgRes));
	}
	
	private void attemptLogin(String userName, String password) 
	{
		// With no network the form stays as it is, and only the error label changes.
		if (WACApplication.getInstance().isNetworkAvailable()) 
		{
			KeyboardUtils.hideKeyboard(wacLoginPasswordET);
			// The button text stays blank while the spinner shows; onLoginFailed puts the title
			// back, and success leaves it blank.
			wacLoginActionTV.setText("");
			loginProgressPB.setVisibility(View.VISIBLE);
			LoginRequest request = new LoginRequest();
			request.setUserName(userName);
			request.setPassword(password);
			request.setLoginType(AppConstants.LOGIN_TYPE);
			// Runs on AsyncTask's default executor; the result comes back through onLoginSuccess
			// or onLoginFailed.
			new LoginTask(this, request).execute();
		}
		else
		{
			showError(MessageUtils.getString(R.string.error_internet));
		}
	}
	
	/**
	 * Toggles whether the password is shown as plain text
	 */
	@OnClick(R.id.wacLoginShowPasswordCheckIV)
	void showPasswordCheck()
	{
		Drawable checkDrawable =null;
		if (!passwordVisible)
		{
			// After the input type changes, the cursor is set back to the end of the text. The
			// same happens in the other branch.
			wacLoginPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			wacLoginPasswordET.setSelection(wacLoginPasswordET.getText().toString().length());
			checkDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.checked);
			wacLoginShowPasswordCheckIV.setImageDrawable(checkDrawable);
			passwordVisible = true;
		}
		else
		{
			wacLoginPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			wacLoginPasswordET.setSelection(wacLoginPasswordET.getText().toString().length());
			checkDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.unchecked);
			wacLoginShowPasswordCheckIV.setImageDrawable(checkDrawable);
			passwordVisible = false;
		}
	}
	
	
	@OnClick(R.id.releaseInfoTV)
	void showReleaseInfo() 
	{
		startActivity(new Intent(getActivity(), ReleaseDetails.class));
	}

	@Override
	public void onLoginSuccess() 
	{
		Logger.info(logTag, "Login succes");
		// Ignores the result if the activity is finishing or isAdded() is false.
		if (getActivity() != null && !getActivity().isFinishing() && isAdded())
		{
			loginProgressPB.setVisibility(View.GONE);
			// The data service is started before HomeActivity is told. The cast means the host
			// activity must be a HomeActivity.
			sendAppData();
			((HomeActivity)getActivity()).onLoginCompleted();
		}
	}


	@Override
	public void onLoginFailed(ApiError errorInfo)
	{
		Logger.info(logTag, "Login Failed");
		if (getActivity() != null && !getActivity().isFinishing() && isAdded())
		{
			wacLoginActionTV.setText(R.string.title_login);
			loginProgressPB.setVisibility(View.GONE);
			int errorId = R.string.err_login_failed;
			// Only positive codes are looked up in the "login" message table; a null error or a
			// code of zero or below keeps err_login_failed.
			if (errorInfo != null && errorInfo.getCode() > 0)
			{
				errorId = MessageUtils.getErrorMessageRes("login", errorInfo.getCode());
			}
			showError(getResources().getString(errorId));
		}
	}
	
	
	@OnClick(R.id.owbLoginResetPasswordTV)
	void showResetPasswordScreen() 
	{
		if (WACApplication.getInstance().isNetworkAvailable()) 
		{
			ForgotPasswordFragment fragment = new ForgotPasswordFragment();
			// Opens ForgotPasswordFragment in containerRL, passing its simple class name for both
			// name arguments, then hides any shown error.
			FragmentNavigator.showFragment(getActivity(), fragment, ForgotPasswordFragment.class.getSimpleName(), R.id.containerRL, true,ForgotPasswordFragment.class.getSimpleName());
			phoneNumberErrorMsgTV.setVisibility(View.INVISIBLE);
		} 
		else 
		{
			showError(MessageUtils.getString(R.string.error_internet));
		}
	}
	

	/**
	 * Every validation, network and login error shares this one label.
	 */
	private void showError(String message) 
	{
		phoneNumberErrorMsgTV.setVisibility(View.VISIBLE);
		phoneNumberErrorMsgTV.setText(message);
	}
	
	private void configureVisibility() 
	{
		// The release info link starts hidden and is shown only through the release info key in
		// loginAction.
		releaseInfoTV.setVisibility(View.GONE);
		boolean showForgotPassword = false;
		// Fixed product type; types 2, 3 and 4 hide the reset password link
		int productType = 6;
		// With productType 6 the flag becomes true and the link is shown.
		if (productType != 2 && productType != 3 && productType != 4)
		{
			showForgotPassword = true;
		}
		owbLoginResetPasswordTV.setVisibility(showForgotPassword ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * One instance serves both fields, so any change to either clears and hides the error label.
	 */
	private class LoginTextWatcher implements TextWatcher 
	{


		@Override
		public void afterTextChanged(Editable s) 
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			phoneNumberErrorMsgTV.setText("");
			phoneNumberErrorMsgTV.setVisibility(View.INVISIBLE);
		}
	}
	
	private void addTextWatchers()
	{
		LoginTextWatcher loginTextWatcher = new LoginTextWatcher();
		wacLoginUserNameET.addTextChangedListener(loginTextWatcher);
		wacLoginPasswordET.addTextChangedListener(loginTextWatcher);
	}
	
	/**
	 * Called only from onLoginSuccess after its null and finishing checks, so getActivity is not
	 * null here.
	 */
	private void sendAppData() 
	{
		Logger.debug(logTag,"sendApplicationData");
		Intent intent = new Intent(getActivity(), SendAppDataService.class);
        getActivity().startService(intent);
	}

}
