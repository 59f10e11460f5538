/*
 * onCreate wires the back, change-status and edit buttons. It then either starts a FetchUserTask
 * for the "contactid" extra, whose callbacks land in onGetUserSuccess or onGetUserFailed, or shows
 * the current user at once. showUser fills every field and recomputes ownProfile. ownProfile
 * decides whether the status and edit actions are visible, and whether a back-stack change redraws
 * the screen from the current user. The status screen is a FragmentUserStatus placed in
 * profileContainerFL.
 */
package com.drateno.chat.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.tasks.FetchUserTask;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.data.model.UserDetails;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.fragments.FragmentUserStatus;
import com.drateno.chat.utils.FragmentNavigator;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.common.BaseActivity;

import java.net.HttpURLConnection;

/**
 * Shows a user's name, designation, status, phone and initials: the logged-in user, or the user of
 * the long extra "contactid", fetched from the server. The logged-in user may change the status
 * and edit the profile from here.
 */
public class ViewUserProfileActivity extends BaseActivity implements FetchUserTask.FetchUserListener {

    /**
     * False until showUser first runs, so a back-stack change before any user is shown redraws
     * nothing.
     */
    private boolean ownProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user_profile);
        findViewById(R.id.profileBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.profileChangeStatusTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = FragmentUserStatus.class.getSimpleName();
                FragmentNavigator.showFragment(ViewUserProfileActivity.this, new FragmentUserStatus(), tag,
                        R.id.profileContainerFL, true, tag);
            }
        });
        findViewById(R.id.profileEditTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ViewUserProfileActivity.this, EditUserProfileActivity.class));
            }
        });
        // Leaving the status screen shows the status it may have saved.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only the logged-in user's own profile is redrawn from the current user; another
                // user's fetched data stays on screen.
                if (ownProfile) {
                    showUser(WACApplication.getInstance().getCurrentUser());
                }
            }
        });
        if (getIntent().hasExtra("contactid")) {
            // THREAD_POOL_EXECUTOR lets this fetch run beside other AsyncTasks instead of queuing
            // behind them on the default serial executor; hasExtra has already ruled out the
            // default id 0.
            new FetchUserTask(this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    getIntent().getLongExtra("contactid", 0));
        } else {
            showUser(WACApplication.getInstance().getCurrentUser());
        }
    }

    private void showUser(LoginRequest user) {
        // Recomputed on every call by comparing ids, so a "contactid" equal to the logged-in
        // user's id still gets the own-profile actions.
        ownProfile = user.getUserId() == WACApplication.getInstance().getCurrentUser().getUserId();
        // Phone example: country code 91 and number 98765 show as "+91 98765"; an empty or null
        // number shows nothing, not a bare "+".
        UserDetails details = user.getUserDetails();
        ((TextView) findViewById(R.id.profileInitialsTV)).setText(ValidationUtils.getInitials(user.getName()));
        ((TextView) findViewById(R.id.profileNameTV)).setText(user.getName());
        ((TextView) findViewById(R.id.profileDesignationTV)).setText(details.getDesignation());
        ((TextView) findViewById(R.id.profileStatusTV)).setText(user.getStatus());
        ((TextView) findViewById(R.id.profilePhoneTV)).setText(ValidationUtils.isNullOrEmpty(details.getMobileNumber())
                ? "" : "+" + details.getCountryCode() + " " + details.getMobileNumber());
        // Both actions share one visibility, so another user's profile shows neither.
        int actions = ownProfile ? View.VISIBLE : View.GONE;
        findViewById(R.id.profileChangeStatusTV).setVisibility(actions);
        findViewById(R.id.profileEditTV).setVisibility(actions);
    }

    @Override
    public void onGetUserSuccess(LoginRequest user) {
        showUser(user);
    }

    @Override
    public void onGetUserFailed(ApiError error) {
        // A 401 goes to handleUnauthorized and shows no toast; every other code gets a toast
        // chosen under "profile".
        if (error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ValidationUtils.handleUnauthorized(this);
            return;
        }
        MessageUtils.showToast(this, MessageUtils.getErrorMessageRes("profile", error.getCode()));
    }
}
