package com.drateno.chat.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.fragments.BrandEmailLoginFragment;
import com.drateno.chat.ui.fragments.IDirectLoginFragment;
import com.drateno.chat.utils.AppConstants;
import com.drateno.common.BaseActivity;

/**
 * The app's start: the login screen while nobody is logged in, then the home screen.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (WACApplication.getInstance().getCurrentUser() != null) {
            showHome();
        } else if (savedInstanceState == null) {
            Fragment login = AppConstants.PRODUCT_TYPE == 6 ? new IDirectLoginFragment() : new BrandEmailLoginFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.containerRL, login).commit();
        }
    }

    /**
     * Leaves the login screens for the home screen once the user is stored.
     */
    public void onLoginCompleted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.containerRL)).commit();
        showHome();
    }

    private void showHome() {
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        findViewById(R.id.containerRL).setVisibility(View.GONE);
        findViewById(R.id.homeLL).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.homeUserTV)).setText(getString(R.string.msg_logged_in_as, user.getName()));
    }
}
