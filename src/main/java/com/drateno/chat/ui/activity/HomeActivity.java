/*
 * Chooses between the login flow and the tabbed home screen, and relays background events to the
 * settings page. onCreate shows home when WACApplication has a current user; otherwise it adds a
 * login fragment, and onLoginCompleted later clears the login screens and builds the same home.
 * The home pager holds chats, directory, memos and settings, and the memo tab's title carries an
 * unread count fetched on each resume. EventBus delivers location, attendance and trip events only
 * between onStart and onStop, and each handler looks for the settings page among the fragment
 * manager's fragments.
 */
package com.drateno.chat.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.service.AttendenceLocationService;
import com.drateno.chat.service.LocationTrackerService;
import com.drateno.chat.ui.fragments.BrandEmailLoginFragment;
import com.drateno.chat.ui.fragments.ChatListFragment;
import com.drateno.chat.ui.fragments.DirectoryFragment;
import com.drateno.chat.ui.fragments.IDirectLoginFragment;
import com.drateno.chat.ui.fragments.MemoFragment;
import com.drateno.chat.ui.fragments.SettingsFragment;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.common.BaseActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the login screen while nobody is logged in, then the home screen.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Null until showHome runs, which is how refreshMemoBadge knows the home screen is not up yet.
     */
    private TabLayout.Tab memoTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // A stored user skips login. When there is no user and the activity is being recreated,
        // the fragment manager restores the login fragment itself, so the fragment is added only
        // on a fresh start.
        if (WACApplication.getInstance().getCurrentUser() != null) {
            showHome();
        } else if (savedInstanceState == null) {
            // Which login fragment appears depends only on whether AppConstants.PRODUCT_TYPE is 6.
            Fragment login = AppConstants.PRODUCT_TYPE == 6 ? new IDirectLoginFragment() : new BrandEmailLoginFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.containerRL, login).commit();
        }
    }

    /**
     * Leaves the login screens for the home screen once the user is stored.
     */
    public void onLoginCompleted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back stack entry at once, so nested login steps vanish before the fragment
        // left in containerRL is removed.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.containerRL)).commit();
        showHome();
    }

    private void showHome() {
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        // The login container and the home layout share the screen; only their visibility
        // switches.
        findViewById(R.id.containerRL).setVisibility(View.GONE);
        findViewById(R.id.homeLL).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.homeUserTV)).setText(getString(R.string.msg_logged_in_as, user.getName()));
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addPage(new ChatListFragment(), getString(R.string.tab_chats));
        pagerAdapter.addPage(new DirectoryFragment(), getString(R.string.tab_directory));
        pagerAdapter.addPage(new MemoFragment(), getString(R.string.tab_memos));
        pagerAdapter.addPage(new SettingsFragment(), getString(R.string.tab_settings));
        ViewPager pager = findViewById(R.id.homeVP);
        pager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.homeTL);
        tabs.setupWithViewPager(pager);
        // The memo tab is found by the position of its title, index 2 with the pages added above.
        // Because the index comes from the titles list, adding pages in another order keeps it
        // right.
        memoTab = tabs.getTabAt(pagerAdapter.titles.indexOf(getString(R.string.tab_memos)));
        // A limit equal to the page count keeps every page alive once created, so settingsPage
        // still finds the settings page while another tab is showing.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    /**
     * Shows the number of unread memos on the memo tab.
     */
    public void refreshMemoBadge() {
        if (memoTab != null) {
            new UnreadMemoCountTask().execute();
        }
    }

    /**
     * True when the app may read the device's location; otherwise asks for it and answers false.
     */
    public boolean checkPermissions(int requestCode, int settingsRequestCode) {
        // Only fine location is checked. The user's answer to the request arrives later through
        // the platform's permission result, not through this return value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        return false;
    }

    /**
     * Hands the attendance places found around the device to the settings page.
     */
    @Subscribe
    public void onAttendanceLocations(AttendenceLocationService.LocationsEvent event) {
        // Events that arrive with no settings page present are dropped.
        SettingsFragment page = settingsPage();
        if (page == null) {
            return;
        }
        // A missing list counts as failure even without an error, and then a null error is passed
        // on.
        if (event.error != null || event.locations == null) {
            page.onRegisterAttendanceFailed(event.error);
        } else {
            page.onRegisterAttendanceSuccess(event.locations);
        }
    }

    /**
     * Shows the location the tracker kept on the settings page.
     */
    @Subscribe
    public void onTrackedLocation(LocationTrackerService.LocationEvent event) {
        SettingsFragment page = settingsPage();
        if (page != null) {
            page.refreshLocationText();
        }
    }

    /**
     * Puts the settings page's trip button back to start and shows the server's refusal.
     */
    @Subscribe
    public void onTripRefused(ValidationUtils.TripRefusedEvent event) {
        SettingsFragment page = settingsPage();
        if (page != null) {
            page.resetTripButton();
        }
        // The toast is shown even when no settings page exists.
        MessageUtils.showToast(this, MessageUtils.getErrorMessageRes("location", event.error.getCode()));
    }

    private SettingsFragment settingsPage() {
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingsFragment) {
                return (SettingsFragment) page;
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMemoBadge();
    }

    /**
     * Runs the request off the UI thread. An ApiError gives null, which leaves the tab title as it
     * was.
     */
    private class UnreadMemoCountTask extends AsyncTask<Void, Void, JsonObject> {
        @Override
        protected JsonObject doInBackground(Void... voids) {
            try {
                return ApiClient.call("GET", AppConstants.owbUrl + "/memos/unread", null, JsonObject.class);
            } catch (ApiError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JsonObject answer) {
            if (answer != null) {
                int count = answer.get("count").getAsInt();
                // For example, a count of 3 uses tab_memos_count with 3, while 0 restores the
                // plain memo title.
                memoTab.setText(count > 0 ? getString(R.string.tab_memos_count, count) : getString(R.string.tab_memos));
            }
        }
    }

    /**
     * The home screen's pages, in tab order.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages and titles are parallel lists: addPage appends to both, so an index means the same
         * page in each.
         */
        private final List<Fragment> pages = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void addPage(Fragment page, String title) {
            pages.add(page);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
