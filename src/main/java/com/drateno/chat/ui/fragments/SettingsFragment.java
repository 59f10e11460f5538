/*
 * Runs the settings screen: the signed-in user's header, the distance travelled, three
 * server-backed switches (location tracker, trip sharing, attendance sharing), a start/stop trip
 * button and attendance marking. onCreate injects the PreferenceStore and reads the user id.
 * onCreateView binds views, shows a loading state, starts FetchUserTask and fills the views from
 * the cached user, and the fetch callback reveals the content and fills them again through
 * showUserInfo. Each switch tap checks the network, raises that switch's "updating" flag, flips
 * the switch ahead of the reply and starts an async task. The task's success or failure callback
 * clears the flag and sets the switch and its boolean to the final state. The trip and tracker
 * code also share the preference keys PREF_TRIP_MANAGER_STATUS, PREF_LOCATION_TRACKER_SETTING and
 * PREF_LOCATION_DATA_TYPE.
 */
package com.drateno.chat.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.drateno.chat.api.tasks.FetchUserTask;
import com.drateno.chat.api.tasks.ShareAttendanceTask;
import com.drateno.chat.api.tasks.ShareTripTask;
import com.drateno.chat.api.tasks.TrackStatusTask;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.custom.RoundedImageView;
import com.drateno.chat.custom.SemiBoldTextView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.AttendanceLocation;
import com.drateno.chat.data.model.LocationInfo;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.data.model.UserDetails;
import com.drateno.chat.core.AppComponent;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.image.ImageLoadListener;
import com.drateno.chat.image.ImageLoader;
import com.drateno.chat.service.AttendenceLocationService;
import com.drateno.chat.ui.activity.AttendanceRegisterActivity;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.ui.activity.JourneyMapActivity;
import com.drateno.chat.ui.activity.ViewUserProfileActivity;
import com.drateno.chat.ui.dialogs.ConfirmationDlg;
import com.drateno.chat.ui.dialogs.InputDlg;
import com.drateno.chat.ui.dialogs.MessageDlg;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.net.HttpURLConnection;
import java.util.List;

import javax.inject.Inject;

/**
 * The fragment is itself the listener passed to each async task. Nearly every callback returns
 * before touching views when getActivity() is null or finishing, and the flags and booleans it
 * clears are reset before that check, so a late reply cannot leave a switch locked.
 */
public class SettingsFragment extends Fragment implements FetchUserTask.FetchUserListener, ShareAttendanceTask.ShareAttendanceListener,
        ShareTripTask.ShareTripListener, TrackStatusTask.TrackStatusListener {

    /**
     * Injected in onCreate and injected again in onRequestPermissionsResult. Nearly every method
     * here reads it, so onCreate must run first.
     */
    @Inject
    PreferenceStore preferences;
    @BindView(R.id.settingAttendanceRegisterHelpIV)
    ImageView settingAttendanceRegisterHelpIV;
    @BindView(R.id.settingAttendanceRegisterIV)
    FontTextView settingAttendanceRegisterIV;
    @BindView(R.id.settingAttendanceRegisterMarkTV)
    FontTextView settingAttendanceRegisterMarkTV;
    @BindView(R.id.settingDistanceTravelledFTV)
    FontTextView settingDistanceTravelledFTV;
    @BindView(R.id.settingErrorLL)
    LinearLayout settingErrorLL;
    @BindView(R.id.settingErrorMessageTV)
    FontTextView settingErrorMessageTV;
    @BindView(R.id.settingInfoRL)
    RelativeLayout settingInfoRL;
    @BindView(R.id.settingJourneyMapIV)
    FontTextView settingJourneyMapIV;
    @BindView(R.id.settingLoadingPB)
    ProgressBar settingLoadingPB;
    @BindView(R.id.settingLocationTrackerFTV)
    FontTextView settingLocationTrackerFTV;
    @BindView(R.id.settingLocationTrackerHeadingFTV)
    SemiBoldTextView settingLocationTrackerHeadingFTV;
    @BindView(R.id.settingLocationTrackerHelpIV)
    ImageView settingLocationTrackerHelpIV;
    @BindView(R.id.settingLocationTrackerSC)
    SwitchCompat settingLocationTrackerSC;
    @BindView(R.id.settingOffFTV)
    FontTextView settingOffFTV;
    @BindView(R.id.settingOffRL)
    RelativeLayout settingOffRL;
    @BindView(R.id.settingRL)
    RelativeLayout settingRL;
    @BindView(R.id.settingSeperater2V)
    View settingSeperater2V;
    @BindView(R.id.settingSubdivisionRL)
    RelativeLayout settingSubdivisionRL;
    @BindView(R.id.settingTripManagerHelpIV)
    ImageView settingTripManagerHelpIV;
    @BindView(R.id.settingTripManagerSC)
    SwitchCompat settingTripManagerSC;
    @BindView(R.id.settingTripManagerShareLinkTV)
    FontTextView settingTripManagerShareLinkTV;
    @BindView(R.id.settingTripManagerStartTV)
    FontTextView settingTripManagerStartTV;
    @BindView(R.id.settingUserDesignationTV)
    FontTextView settingUserDesignationTV;
    @BindView(R.id.settingUserIV)
    RoundedImageView settingUserIV;
    @BindView(R.id.settingUserInitialRL)
    RelativeLayout settingUserInitialRL;
    @BindView(R.id.settingUserInitialTV)
    FontTextView settingUserInitialTV;
    @BindView(R.id.settingUserNameTV)
    BoldTextView settingUserNameTV;
    @BindView(R.id.shareAttendanceSC)
    SwitchCompat shareAttendanceSC;
    @BindView(R.id.progressRL)
    RelativeLayout progressRL;
    AppComponent dependencies;
    private WACApplication application;
    /**
     * The server-side attendance sharing state as last reported. toggleAttendanceShare sends its
     * opposite, and the share-attendance callbacks rewrite it.
     */
    private boolean attendanceShared;
    /**
     * True from updateShareAttendance until either share-attendance callback, and
     * toggleAttendanceShare ignores taps while it is set. This keeps two requests from being in
     * flight at once.
     */
    private boolean attendanceUpdating;
    /**
     * Kept so showShareLinkDialog can refuse to open a second copy while one is showing.
     */
    private ConfirmationDlg copyLinkDialog;
    /**
     * Set only by showUserInfo. The attendance register, journey map and share link handlers
     * dereference it, so they rely on showUserInfo having run with a non-null user.
     */
    private LoginRequest currentUser;
    /**
     * Kept so startOrStopTrip can return early while a trip name dialog is already showing.
     */
    private InputDlg tripNameDialog;
    /**
     * Trip sharing state from the user details or the last share-trip reply. toggleTripManager
     * sends its opposite.
     */
    private boolean tripManagerOn;
    /**
     * trackerUpdating and tripUpdating work like attendanceUpdating, for TrackStatusTask and
     * ShareTripTask.
     */
    private boolean trackerUpdating;
    private boolean tripUpdating;
    /**
     * Read once in onCreate from the application's current user and used by fetchUser and
     * updateShareTrip. The other tasks read the id from the application again when they start.
     */
    private long userId;
    /**
     * Holds the most recently shown picker dialog. The register-attendance callbacks either hand
     * it addresses or dismiss it.
     */
    private AttendanceAddressPickerFragment addressPicker;
    private Unbinder unbinder;

    /**
     * Updates the trip preferences, then reports a status key (1 for start, 2 for stop) and a data
     * type. Starting sets the type to 3 if the tracker is on, else 2, and reports that new type.
     * For example, tracker on gives key 1, value 3.
     */
    private void changeTripManagerStatus(boolean turnOn, String title) {
        Logger.info("SettingFragment", "changeTripManagerStatus enters : " + turnOn);
        int key;
        int value;
        if (turnOn) {
            key = 1;
            preferences.putBoolean("PREF_TRIP_MANAGER_STATUS", true);
            if (preferences.getBoolean("PREF_LOCATION_TRACKER_SETTING", false)) {
                preferences.putInt("PREF_LOCATION_DATA_TYPE", 3);
            } else {
                preferences.putInt("PREF_LOCATION_DATA_TYPE", 2);
            }
            value = preferences.getInt("PREF_LOCATION_DATA_TYPE", 0);
        } else {
            key = 2;
            preferences.remove("PREF_TRIP_MANAGER_STATUS");
            // The type is read before it is changed, so a stop reports the type the trip was
            // using. For example, with the tracker on, the report is key 2, value 3, and the
            // stored type then becomes 1.
            value = preferences.getInt("PREF_LOCATION_DATA_TYPE", 0);
            if (preferences.getBoolean("PREF_LOCATION_TRACKER_SETTING", false)) {
                preferences.putInt("PREF_LOCATION_DATA_TYPE", 1);
            } else {
                preferences.remove("PREF_LOCATION_DATA_TYPE");
            }

        }
        // Both branches end at ValidationUtils.updateTripStatus. A stop passes a null title and
        // goes through sendTripStatus.
        if (!ValidationUtils.isNullOrEmpty(title))
            ValidationUtils.updateTripStatus(key, value, title);
        else
            sendTripStatus(key, value);

    }

    /**
     * Disables a view and its whole subtree depth-first. The three help icons are left enabled at
     * every level, so their dialogs still open while trip settings are off.
     */
    private void disableViews(View view) {
        if (null != view) {
            // help icons stay clickable while the rest is disabled
            if (view.getId() != R.id.settingLocationTrackerHelpIV && view.getId() != R.id.settingTripManagerHelpIV && view.getId() != R.id.settingAttendanceRegisterHelpIV)
                view.setEnabled(false);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    disableViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Re-enables the whole subtree with no exceptions. It is the inverse of disableViews for
     * showTripSettings.
     */
    private void enableViews(View view) {
        if (null != view) {
            view.setEnabled(true);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    enableViews(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    /**
     * Hides the photo first, so the initials circle shows until a bitmap arrives. With a null or
     * empty URL, no load starts and the photo stays hidden.
     */
    private void loadUserImage(String photoUrl) {
        settingUserIV.setVisibility(View.GONE);
        if (null != photoUrl && !photoUrl.isEmpty())
            ImageLoader.loadImage(settingUserIV, photoUrl, new ImageLoadListener() {
                @Override
                public void onImageLoaded(ImageView imageView, Bitmap bitmap, String url, boolean isImmediate) {
                    // A null bitmap changes nothing, so the initials stay visible. A loaded bitmap
                    // hides the initials and shows the photo in their place.
                    if (null != bitmap) {
                        try {
                            if (null != settingUserInitialRL) {
                                settingUserInitialRL.setVisibility(View.GONE);
                            }

                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Logger.error("SettingFragment", "Error : ", e);
                        }
                    }
                }
            });

    }

    /**
     * Passing a null title makes ValidationUtils.updateTripStatus take the same path as a trip
     * stopped without a name.
     */
    private void sendTripStatus(int key, int value) {

        ValidationUtils.updateTripStatus(key, value, null);

    }

    /**
     * Sets the trip button's label and background from resource ids. It does nothing while the
     * bound view field is null.
     */
    private void setTripButton(int title, int background) {
        if (null != settingTripManagerStartTV) {
            settingTripManagerStartTV.setText(title);
            settingTripManagerStartTV.setBackground(KeyboardUtils.getDrawable(background));
        }
    }

    /**
     * Shows the list in itemsRes as one message in a non-cancelable dialog. Only the positive
     * button closes it; the negative callback is empty.
     */
    private void showHelpDialog(int title, int itemsRes) {
        final MessageDlg dialog = new MessageDlg(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(KeyboardUtils.buildListText(30, itemsRes, 8, WACApplication.getInstance()));
        dialog.setListener(new MessageDlg.MessageListener() {
            @Override
            public void onPositiveClick() {
                dialog.cancel();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Chooses between start and stop from the stored PREF_TRIP_MANAGER_STATUS, not from the button
     * label. The host activity must be a HomeActivity because of the cast.
     */
    private void startOrStopTrip() {

        if (!preferences.getBoolean("PREF_TRIP_MANAGER_STATUS", false)) {

            // If checkPermissions returns false, the button is put back to its start state and no
            // dialog opens.
            if (getActivity() != null && ((HomeActivity) getActivity()).checkPermissions(1009, 1010)) {

                // A second tap while the name dialog is open does nothing, so only one dialog
                // exists.
                if (null != tripNameDialog && tripNameDialog.isShowing()) {
                    return;
                }


                tripNameDialog = new InputDlg(getActivity());

                tripNameDialog.setTitle(R.string.enter_trip_name);

                tripNameDialog.setListener(new InputDlg.InputListener() {

                    @Override
                    public void onCancel() {
                        tripNameDialog.dismiss();
                    }

                    @Override
                    public void onSubmit(String title) {
                        changeTripManagerStatus(true, title);
                        setTripButton(R.string.btn_stop_journey_map, R.drawable.button_orange);
                        Toast.makeText(application, R.string.trip_manager_start, Toast.LENGTH_SHORT).show();
                        if (null != settingDistanceTravelledFTV) {
                            settingDistanceTravelledFTV.setText(R.string.current_last_trip);
                        }
                    }
                });
                tripNameDialog.setCancelable(false);

                tripNameDialog.setPositiveButton(R.string.btn_start);
                tripNameDialog.setNegativeButton(R.string.btn_cancel);
                tripNameDialog.setTextGravity(Gravity.LEFT);
                tripNameDialog.show();
            } else {
                setTripButton(R.string.btn_start_journey_map, R.drawable.tap_selector_button_blue);
            }

        } else {
            // Stopping sends no title, so changeTripManagerStatus reports through sendTripStatus.
            setTripButton(R.string.btn_start_journey_map, R.drawable.tap_selector_button_blue);
            Toast.makeText(application, R.string.trip_manager_stop, Toast.LENGTH_SHORT).show();
            changeTripManagerStatus(false, null);
        }
    }

    /**
     * Flips the switch before the reply arrives. attendanceShared itself is only changed by the
     * callbacks.
     */
    private void toggleAttendanceShare() {
        if (!attendanceUpdating) {
            boolean shouldShare = !attendanceShared;
            shareAttendanceSC.setChecked(shouldShare);
            updateShareAttendance(shouldShare);
        }
    }

    private void toggleLocationTracker() {
        if (!trackerUpdating) {
            // The current state comes from the preference, not the switch. This method does not
            // write that preference.
            boolean trackerOn = preferences.getBoolean("PREF_LOCATION_TRACKER_SETTING", false);
            boolean canToggle = false;
            // Turning on needs checkPermissions to pass and shows the "getting location"
            // placeholder. Turning off always goes ahead.
            if (!trackerOn) {
                // turning on needs the permissions first
                if (((HomeActivity) getActivity()).checkPermissions(1011, 1012)) {
                    settingLocationTrackerFTV.setText(R.string.getting_location);
                    canToggle = true;
                }
            } else {
                canToggle = true;
            }
            // The request asks for the opposite of the stored state, and the switch is set to
            // match before the reply.
            if (canToggle) {
                updateTrackStatus(!trackerOn);
                settingLocationTrackerSC.setChecked(!trackerOn);
            }
        }
    }

    /**
     * Same pattern as toggleAttendanceShare, driven by tripManagerOn.
     */
    private void toggleTripManager() {
        if (!tripUpdating) {
            settingTripManagerSC.setChecked(!tripManagerOn);
            updateShareTrip(!tripManagerOn);
        }
    }

    /**
     * Raises the flag before the task starts, so a quick second tap is already ignored.
     */
    private void updateShareAttendance(boolean shouldShare) {
        attendanceUpdating = true;
        // Uses the task's default execute(), that is, AsyncTask's shared serial executor, so these
        // toggle tasks run one after another.
        new ShareAttendanceTask(this, shouldShare, WACApplication.getInstance().getCurrentUser().getUserId()).execute();
    }

    /**
     * Uses the userId field cached in onCreate rather than reading the current user again.
     */
    private void updateShareTrip(boolean shouldShare) {
        tripUpdating = true;
        new ShareTripTask(this, shouldShare, userId).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Views are bound here, so any method that touches a bound field needs onCreateView to
        // have run.
        View inflate = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        unbinder = ButterKnife.bind(this, inflate);
        // Starts in a loading state: content hidden, spinner shown, message left as is. The fetch
        // callbacks end it through showContent.
        showError(null, true);
        // Each switch is made non-clickable and given the touch listener below, so only a full tap
        // reaches its @OnClick handler.
        settingLocationTrackerSC.setClickable(false);
        settingTripManagerSC.setClickable(false);
        shareAttendanceSC.setClickable(false);
        // Not clickable, a switch neither toggles itself nor reaches its click handler; a tap is
        // handed to the handler, which sets the switch.
        View.OnTouchListener tapToClick = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.callOnClick();
                }
                // Returning true consumes every event, so the switch's own touch handling, such as
                // dragging the thumb, never runs.
                return true;
            }
        };
        settingLocationTrackerSC.setOnTouchListener(tapToClick);
        settingTripManagerSC.setOnTouchListener(tapToClick);
        shareAttendanceSC.setOnTouchListener(tapToClick);
        // The fetch starts before the cached user is shown. Its callback calls showUserInfo again
        // with the server copy.
        fetchUser();
        // Fills the views from the cached user while they are still hidden behind the loading
        // state, provided the user id is positive.
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        if (null != user && user.getUserId() > 0) {
            showUserInfo(user);
        }
        return inflate;
    }

    /**
     * Only logs the result; no request code is acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("SettingFragment", "onActivityResult enters : " + requestCode + ":" + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("SettingFragment", "onRequestPermissionsResult enters : " + permissions + ":" + grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Injects preferences again after a permission result. The grant itself is not read here.
        WACApplication.getInstance().getAppComponent().inject(this);

    }

    /**
     * Injection has to happen before any preference access in later lifecycle methods. The current
     * user must already be set, or reading its id fails.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        application = WACApplication.getInstance();
        application.getAppComponent().inject(this);
        userId = application.getCurrentUser().getUserId();
    }

    /**
     * Reveals the content even when the returned user is null or has a non-positive id, in which
     * case the cached values stay.
     */
    @Override
    public void onGetUserSuccess(LoginRequest loginRequest) {
        Logger.debug("SettingFragment", "onGetUserSuccess enters" + loginRequest);
        // Callbacks can arrive after the host has gone away, so the UI is only touched when getActivity() is
        // non-null and not finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        if (null != loginRequest && loginRequest.getUserId() > 0) {
            showUserInfo(loginRequest);
        }
    }

    /**
     * Also ends the loading state. A 401 is passed to ValidationUtils.handleUnauthorized, other
     * codes show a "profile" error toast, and a null error shows nothing.
     */
    @Override
    public void onGetUserFailed(ApiError apiError) {
        Logger.debug("SettingFragment", "onGetUserfailed enters : " + apiError);
        if (getActivity() == null)
            return;
        if (getActivity().isFinishing())
            return;
        showContent();
        if (apiError != null && HttpURLConnection.HTTP_UNAUTHORIZED == apiError.getCode()) {

            ValidationUtils.handleUnauthorized(getActivity());

        } else if (apiError != null) {
            MessageUtils.showToast(application, MessageUtils.getErrorMessageRes("profile", apiError.getCode()));
        }
    }

    /**
     * Clears the flag before the activity check, so future taps work even if the view is gone.
     */
    @Override
    public void onUpdateShareAttendanceFailed(ApiError apiError, boolean requested) {
        attendanceUpdating = false;
        attendanceShared = !attendanceShared;
        Logger.debug("SettingFragment", "onUpdateShareAttendanceFailed enters : " + apiError);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String message = MessageUtils.getString(R.string.error_message);
        if (null != apiError) {
            // Code 1158 returns with no toast, and the switch keeps whatever it shows.
            if (1158 == apiError.getCode())
                return;

            message = MessageUtils.getString(MessageUtils.getErrorMessageRes("location", apiError.getCode()));

        }
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
        // Puts the switch and boolean back to the state before the request. For example, requested
        // true leaves both unchecked/false.
        shareAttendanceSC.setChecked(!requested);
        attendanceShared = !requested;
    }

    /**
     * Handles the attendance locations found for marking. A null or empty list dismisses the
     * picker and shows a "not found" toast.
     */
    public void onRegisterAttendanceSuccess(List<AttendanceLocation> locations) {
        Logger.debug("SettingFragment", "onRegisterAttendanceSuccess : " + (locations != null ? locations.toArray().toString() : null));
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (null == locations || locations.isEmpty()) {
            if (null != addressPicker) {
                addressPicker.dismiss();
            }
            Toast.makeText(WACApplication.getInstance(), R.string.attendance_location_not_found, Toast.LENGTH_SHORT).show();
            return;
        } else if (addressPicker == null) {
            return;
        }
        addressPicker.showAddresses(locations);
    }

    /**
     * Records the server's answer before the activity check, so the boolean is right even when no
     * views are updated.
     */
    @Override
    public void onUpdateShareAttendanceSuccess(boolean shared) {
        attendanceShared = shared;
        attendanceUpdating = false;
        Logger.debug("SettingFragment", "onUpdateShareAttendanceSuccess enters : " + shared);
        if (getActivity() != null && !getActivity().isFinishing()) {
            int messageRes;
            if (shared) {
                messageRes = R.string.attendance_register_share;
            } else {
                messageRes = R.string.attendance_regiser_only_reporting_manager;
            }
            Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
            shareAttendanceSC.setChecked(shared);
        }
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so it does not wait behind the toggle tasks queued on the
     * serial executor.
     */
    public void fetchUser() {
        new FetchUserTask(this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{userId});
    }

    public void resetTripButton() {
        if (null != settingTripManagerStartTV) {
            setTripButton(R.string.btn_start_journey_map, R.drawable.tap_selector_button_blue);
        }
    }

    /**
     * Shows the last saved location as an address line, but only while the tracker preference is
     * on. It returns quietly when preferences is null.
     */
    public void refreshLocationText() {
        if (preferences != null && preferences.getBoolean("PREF_LOCATION_TRACKER_SETTING", false)) {
            // The last location is stored as JSON. A missing or malformed value becomes null and
            // shows gps_location_message2.
            String json = preferences.getString("PREF_GPS_LAST_LOCATION", null);

            LocationInfo currentLocation;
            if (json != null) {
                Gson gson = new Gson();
                try {
                    currentLocation = gson.fromJson(json, LocationInfo.class);
                } catch (JsonSyntaxException e) {
                    currentLocation = null;
                }
            } else {
                currentLocation = null;
            }
            if (null != settingLocationTrackerFTV) {
                String address = buildLocationAddress(currentLocation);
                settingLocationTrackerFTV.setText(address);
            }

        }
    }

    /**
     * Joins the address and city with ", ". For example, "Park Road" and "Leeds" give "Park Road,
     * Leeds", "Park Road" with no city gives "Park Road", and only "Leeds" gives "Leeds". With
     * neither, or with a null location, gps_location_message2 is returned.
     */
    private String buildLocationAddress(LocationInfo currentLocation) {
        String address = "";
        if (currentLocation != null) {
            if (!ValidationUtils.isNullOrEmpty(currentLocation.getAddress())) {
                address = currentLocation.getAddress() + ", ";


            }
            if (!ValidationUtils.isNullOrEmpty(currentLocation.getCity())) {
                address += currentLocation.getCity();


            } else if (address.trim().endsWith(",")) {
                // drop the trailing separator when there is no city
                address = address.trim().substring(0, address.trim().length() - 1);
            }

            if (ValidationUtils.isNullOrEmpty(address)) {
                address = MessageUtils.getString(R.string.gps_location_message2);
            }

        } else {
            address = MessageUtils.getString(R.string.gps_location_message2);
        }
        return address;
    }

    /**
     * Inverse of showError: hides spinner and error views and shows the settings content.
     */
    private void showContent() {
        settingLoadingPB.setVisibility(View.GONE);
        settingErrorMessageTV.setVisibility(View.GONE);
        settingErrorLL.setVisibility(View.GONE);
        settingRL.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the "off" overlay and its separator and enables the trip controls. resetTripUi does
     * the opposite.
     */
    private void showTripSettings() {
        settingOffRL.setVisibility(View.GONE);
        settingSeperater2V.setVisibility(View.GONE);
        enableViews(settingSubdivisionRL);
    }

    /**
     * Fills the whole screen from a user. It is skipped for a null user or a detached or finishing
     * host. getUserDetails() must not be null.
     */
    public void showUserInfo(LoginRequest loginRequest) {
        if (null != loginRequest) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                UserDetails details = loginRequest.getUserDetails();
                // Stored before anything else so the click handlers that read currentUser see this
                // user.
                currentUser = loginRequest;
                bindUser(loginRequest);
                tripManagerOn = details.isTripShared();
                attendanceShared = details.isAttendanceShared();
                // Trip and attendance switches follow the user details, while the tracker switch
                // follows the local preference.
                settingTripManagerSC.setChecked(tripManagerOn);
                shareAttendanceSC.setChecked(attendanceShared);
                settingLocationTrackerSC.setChecked(preferences.getBoolean("PREF_LOCATION_TRACKER_SETTING", false));
                // If toKilometers returns, say, 2.5, the formatted kilometre string is shown. At
                // 0.4 the raw getDistanceTravelled value is shown with msg_meters instead.
                float kilometers = ValidationUtils.toKilometers(loginRequest.getDistanceTravelled());
                String distance = kilometers >= 1.0F
                        ? MessageUtils.getFormattedString(R.string.msg_kilo_meters, new Object[]{Float.valueOf(kilometers)})
                        : MessageUtils.getFormattedString(R.string.msg_meters, new Object[]{Long.valueOf(loginRequest.getDistanceTravelled())});
                settingDistanceTravelledFTV.setText(MessageUtils.getString(R.string.current_last_trip_without_default) + " " + distance);


                // While the tracker is on, a "getting location" placeholder is left alone so the
                // delayed check in onUpdateTrackStatusSuccess can replace it. Otherwise the saved
                // location is shown.
                if (preferences.getBoolean("PREF_LOCATION_TRACKER_SETTING", false)) {
                    String shownText = settingLocationTrackerFTV.getText().toString().trim();
                    if (!MessageUtils.getString(R.string.getting_location).equals(shownText)) {
                        refreshLocationText();
                    }
                } else {
                    settingLocationTrackerFTV.setText(R.string.gps_location_message1);
                }
                int titleRes;
                int backgroundRes;
                if (!preferences.getBoolean("PREF_TRIP_MANAGER_STATUS", false)) {
                    titleRes = R.string.btn_start_journey_map;
                    backgroundRes = R.drawable.tap_selector_button_blue;
                } else {
                    titleRes = R.string.btn_stop_journey_map;
                    backgroundRes = R.drawable.button_orange;
                }
                setTripButton(titleRes, backgroundRes);
                // The admin preference decides whether trip controls are usable. When it is off,
                // resetTripUi disables them and unchecks all three switches after they were set
                // above.
                if (preferences.getBoolean("PREF_LOCATION_SERVICES_ADMIN_SETTING", false)) {
                    showTripSettings();
                } else {
                    resetTripUi();

                }
            }
        }
    }


    /**
     * Dismisses the picker on every error first. A null error then toasts location_unavailable,
     * and other codes toast the mapped "location" message.
     */
    public void onRegisterAttendanceFailed(ApiError apiError) {
        Logger.debug("SettingFragment", "onRegisterAttendanceFailed");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (null != addressPicker) {
            addressPicker.dismiss();
        }

        if (null != apiError) {
            // Code 1158 ends silently, after the picker has already had dismiss() called.
            if (apiError.getCode() == 1158)
                return;
            int error = MessageUtils.getErrorMessageRes("location", apiError.getCode());
            Toast.makeText(WACApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(WACApplication.getInstance(), R.string.location_unavailable, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same pattern as onUpdateShareAttendanceFailed: the flag is cleared first, code 1158 returns
     * without a toast, and otherwise switch and boolean return to !requested.
     */
    @Override
    public void onUpdateShareTripFailed(ApiError apiError, boolean requested) {
        tripManagerOn = !tripManagerOn;
        tripUpdating = false;
        Logger.debug("SettingFragment", "onUpdateShareTripFailed enters : " + apiError);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String message = MessageUtils.getString(R.string.error_message);
        if (null != apiError) {
            if (1158 == apiError.getCode())
                return;

            message = MessageUtils.getString(MessageUtils.getErrorMessageRes("location", apiError.getCode()));

        }
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
        settingTripManagerSC.setChecked(!requested);
        tripManagerOn = !requested;
    }

    /**
     * Same pattern as onUpdateShareAttendanceSuccess, for trip sharing.
     */
    @Override
    public void onUpdateShareTripSuccess(boolean shared) {
        tripManagerOn = shared;
        tripUpdating = false;

        Logger.debug("SettingFragment", "onUpdateShareTripSuccess enters : " + shared);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int messageRes;
        if (shared) {
            messageRes = R.string.journey_map_shared;
        } else {
            messageRes = R.string.journey_map_only_reporting_managers;

        }
        Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
        settingTripManagerSC.setChecked(shared);
    }

    /**
     * Unlike the other failure callbacks, this one keeps no boolean. It reverts only the switch
     * and resets the tracker text to gps_location_message1.
     */
    @Override
    public void onUpdateTrackStatusFailed(ApiError apiError, boolean requested) {
        trackerUpdating = false;
        Logger.debug("SettingFragment", "onUpdateTrackStatusSuccess" + apiError);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String message = MessageUtils.getString(R.string.error_message);
        if (null != apiError) {
            if (1158 == apiError.getCode())
                return;

            message = MessageUtils.getString(MessageUtils.getErrorMessageRes("location", apiError.getCode()));

        }
        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
        settingLocationTrackerSC.setChecked(!requested);
        settingLocationTrackerFTV.setText(R.string.gps_location_message1);
    }

    /**
     * The flag is cleared before the activity check, as in the other callbacks.
     */
    @Override
    public void onUpdateTrackStatusSuccess(boolean on) {
        trackerUpdating = false;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Logger.debug("SettingFragment", "onUpdateTrackStatusSuccess" + on);
        // After turning on, the placeholder set by toggleLocationTracker stays until a location is
        // written, or until the check below after 20000 ms (20 s).
        if (on) {
            MessageUtils.showToast(WACApplication.getInstance(), R.string.locator_turned_on);
            // fall back to "unavailable" if no location arrived in time
            settingLocationTrackerFTV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != settingLocationTrackerFTV) {
                        // Compares the text on screen, so any address written in the meantime, for
                        // example by refreshLocationText, is not overwritten.
                        String shownText = settingLocationTrackerFTV.getText().toString().trim();
                        if (MessageUtils.getString(R.string.getting_location).equals(shownText)) {
                            settingLocationTrackerFTV.setText(MessageUtils.getString(R.string.loc_unavaiable));
                        }
                    }
                }
            }, 20000);
        } else {
            MessageUtils.showToast(WACApplication.getInstance(), R.string.locator_turned_off);
            settingLocationTrackerFTV.setText(R.string.gps_location_message1);
        }
        // Confirms the switch to the state the server accepted.
        settingLocationTrackerSC.setChecked(on);
    }

    /**
     * Network is checked first. Without it, the switch keeps its state and a toast is shown.
     */
    @OnClick({R.id.settingLocationTrackerSC})
    public void changeLocationTrackerstatus() {
        if (application.isNetworkAvailable()) {
            toggleLocationTracker();
        } else {
            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disables the trip controls, shows the "off" overlay and puts button, texts and switches back
     * to defaults. Help icons stay clickable through disableViews.
     */
    public void resetTripUi() {
        disableViews(settingSubdivisionRL);
        settingOffRL.setVisibility(View.VISIBLE);
        settingSeperater2V.setVisibility(View.VISIBLE);
        settingTripManagerStartTV.setText(R.string.btn_start_journey_map);
        settingLocationTrackerFTV.setText(R.string.gps_location_message1);
        settingTripManagerStartTV.setBackground(KeyboardUtils.getDrawable(R.drawable.tap_selector_button_blue));
        settingLocationTrackerSC.setChecked(false);
        settingTripManagerSC.setChecked(false);
        shareAttendanceSC.setChecked(false);
        settingDistanceTravelledFTV.setText(R.string.current_last_trip);
        // clearLocationData runs on a new thread, so this method returns before clearing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ValidationUtils().clearLocationData();
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Uses the same kilometre-or-metre rule as showUserInfo. The metre branch reads currentUser,
     * so it needs showUserInfo to have run.
     */
    public void updateDistanceText() {
        float kilometers = ValidationUtils.toKilometers(WACApplication.getInstance().getCurrentUser().getDistanceTravelled());
        String distance = kilometers >= 1.0F
                ? MessageUtils.getFormattedString(R.string.msg_kilo_meters, new Object[]{Float.valueOf(kilometers)})
                : MessageUtils.getFormattedString(R.string.msg_meters, new Object[]{Long.valueOf(currentUser.getDistanceTravelled())});
        if (null != settingDistanceTravelledFTV) {
            settingDistanceTravelledFTV.setText(MessageUtils.getString(R.string.current_last_trip_without_default) + " " + distance);

        }
    }

    @OnClick({R.id.settingAttendanceRegisterHelpIV})
    public void settingAttendanceRegisterHelpIV() {
        showHelpDialog(R.string.attendance_register_help_title, R.array.help_attendance_register_list);
    }

    /**
     * Opens the attendance register for the current user with their name, designation, status,
     * phone (country code joined to number) and photo. SINGLE_TOP with CLEAR_TOP reuses an
     * instance already in the task and removes activities above it.
     */
    @OnClick({R.id.settingAttendanceRegisterIV})
    public void settingAttendanceRegisterIVHandler() {
        Intent intent = new Intent(getActivity(), AttendanceRegisterActivity.class);
        intent.putExtra("KEY_USER_ID", currentUser.getUserId());
        intent.putExtra("KEY_USER_NAME", currentUser.getName());
        intent.putExtra("KEY_DESIGNATION", currentUser.getUserDetails().getDesignation());
        intent.putExtra("KEY_STATUS", currentUser.getStatus());
        intent.putExtra("KEY_MPBILE_NO", currentUser.getUserDetails().getCountryCode() + currentUser.getUserDetails().getMobileNumber());
        intent.putExtra("KEY_PROFILE_PHOTO", currentUser.getUserDetails().getProfilePhoto());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Marking needs network, no picker already showing, and checkPermissions to pass. It then
     * starts AttendenceLocationService and opens a new picker.
     */
    @OnClick({R.id.settingAttendanceRegisterMarkTV})
    public void settingAttendanceRegisterMark() {
        if (application.isNetworkAvailable()) {
            // A visible picker dialog means a marking is already under way, so the tap is ignored.
            if (null != addressPicker && null != addressPicker.getDialog() && addressPicker.getDialog().isShowing()) {
                return;
            }
            System.gc();
            if (((HomeActivity) getActivity()).checkPermissions(1013, 1014)) {
                Intent intent = new Intent(getActivity(), AttendenceLocationService.class);
                getActivity().startService(intent);
                showAddressPicker();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.settingInfoRL})
    public void settingInfoRLClickHandler() {
        startActivity(new Intent(getActivity(), ViewUserProfileActivity.class));
    }

    /**
     * Builds the same extras and flags as the attendance register handler, for the journey map.
     */
    @OnClick({R.id.settingJourneyMapIV})
    public void settingJourneyMapIV() {
        Intent intent = new Intent(getActivity(), JourneyMapActivity.class);
        intent.putExtra("KEY_USER_ID", currentUser.getUserId());
        intent.putExtra("KEY_USER_NAME", currentUser.getName());
        intent.putExtra("KEY_DESIGNATION", currentUser.getUserDetails().getDesignation());
        intent.putExtra("KEY_STATUS", currentUser.getStatus());
        intent.putExtra("KEY_MPBILE_NO", currentUser.getUserDetails().getCountryCode() + currentUser.getUserDetails().getMobileNumber());
        intent.putExtra("KEY_PROFILE_PHOTO", currentUser.getUserDetails().getProfilePhoto());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OnClick({R.id.settingLocationTrackerHelpIV})
    public void settingLocationTrackerHelpIVHandler() {
        showHelpDialog(R.string.location_tracker_help_title, R.array.help_location_tracker_list);
    }

    @OnClick({R.id.settingTripManagerHelpIV})
    public void settingTripManagerHelpIV() {
        showHelpDialog(R.string.trip_manager_help_title, R.array.help_trip_manager_list);
    }

    /**
     * The link dialog only opens with network and a non-empty share link on the user from
     * showUserInfo.
     */
    @OnClick({R.id.settingTripManagerShareLinkTV})
    public void settingTripManagerShareLinkTVHandler() {
        if (!application.isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        } else if (!ValidationUtils.isNullOrEmpty(currentUser.getTripShareLink())) {
            showShareLinkDialog();
        } else {
            Toast.makeText(getActivity(), R.string.no_link_found, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.settingTripManagerStartTV})
    public void settingTripManagerStartTVHandler() {
        startOrStopTrip();
    }

    @OnClick({R.id.shareAttendanceSC})
    public void shareAttendanceRegister() {
        if (application.isNetworkAvailable()) {
            toggleAttendanceShare();
        } else {
            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.settingTripManagerSC})
    public void shareTripManager() {
        if (application.isNetworkAvailable()) {
            toggleTripManager();
        } else {
            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses nothing: each call builds a new dialog unless one is showing. Copy puts the link on
     * the clipboard, cancel closes, and tapping the message opens a share for the link.
     */
    private void showShareLinkDialog() {
        if (copyLinkDialog != null && copyLinkDialog.isShowing()) {
            return;
        }
        copyLinkDialog = new ConfirmationDlg(getActivity());
        copyLinkDialog.setTitle(R.string.trip_manager_help_title);
        copyLinkDialog.setMessage(currentUser.getTripShareLink());
        copyLinkDialog.setListener(new ConfirmationDlg.ConfirmationListener() {
            @Override
            public void onPositiveClick() {
                // The clip's label is "CopyText" and its text is the trip share link.
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("CopyText", currentUser.getTripShareLink()));
                Toast.makeText(application, R.string.link_copied, Toast.LENGTH_SHORT).show();
                copyLinkDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                copyLinkDialog.cancel();
            }

            @Override
            public void onMessageClick() {
                ValidationUtils.shareText(currentUser.getTripShareLink(), getActivity());
            }
        });
        copyLinkDialog.setCancelable(false);
        copyLinkDialog.setPositiveButton(R.string.copy_link);
        copyLinkDialog.setNegativeButton(R.string.btn_cancel);
        copyLinkDialog.setMessageColor(R.color.chat_blue_font);
        copyLinkDialog.setTextGravity(Gravity.LEFT);
        copyLinkDialog.show();
    }

    /**
     * Creates a fresh picker each time and replaces the field, so callbacks act on the newest one.
     * The picker is non-cancelable, has this fragment as target with request code 1 and uses the
     * tag "Dialog".
     */
    private void showAddressPicker() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        addressPicker = AttendanceAddressPickerFragment.newInstance();
        addressPicker.setTargetFragment(this, 1);
        addressPicker.setCancelable(false);
        addressPicker.show(transaction, "Dialog");
    }

    /**
     * Hides the content and shows the error area.
     */
    private void showError(String message, boolean showProgress) {
        settingRL.setVisibility(View.GONE);
        settingErrorLL.setVisibility(View.VISIBLE);
        settingErrorMessageTV.setVisibility(View.VISIBLE);
        // A null message keeps the text already in the view, as at startup.
        if (message != null) {
            settingErrorMessageTV.setText(message);
        }
        if (showProgress) {
            settingLoadingPB.setVisibility(View.VISIBLE);
        } else {
            settingLoadingPB.setVisibility(View.GONE);
        }
    }

    /**
     * Raises trackerUpdating before the task so toggleLocationTracker ignores taps until a
     * callback clears it.
     */
    private void updateTrackStatus(boolean turnOn) {
        trackerUpdating = true;
        new TrackStatusTask(this, turnOn, WACApplication.getInstance().getCurrentUser().getUserId()).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header from the application's current user after super.onResume().
        bindUser(WACApplication.getInstance().getCurrentUser());
    }

    /**
     * Fills the header. Each part is set only when its value is present, so missing values keep
     * what the views already show.
     */
    private void bindUser(LoginRequest loginRequest) {

        if (null != loginRequest && null != loginRequest.getName() && !loginRequest.getName().isEmpty()) {
            if (null != settingUserNameTV) {
                settingUserNameTV.setText(loginRequest.getName());
            }
        }

        // User type 2 hides the designation. Other types set it when non-empty, without changing
        // its visibility.
        if (null != loginRequest && 2 == loginRequest.getUserType()) {
            settingUserDesignationTV.setVisibility(View.GONE);

        } else if (null != loginRequest && null != loginRequest.getUserDetails().getDesignation() && !loginRequest.getUserDetails().getDesignation().isEmpty()) {
            if (null != settingUserDesignationTV) {
                settingUserDesignationTV.setText(loginRequest.getUserDetails().getDesignation());
            }
        }

        // Initials are shown first. loadUserImage below hides them only when a bitmap actually
        // loads, so they stay as the fallback.
        if (null != loginRequest && null != loginRequest.getName() && !loginRequest.getName().isEmpty()) {
            String initials = ValidationUtils.getInitials(loginRequest.getName());
            if (null != initials && !initials.isEmpty() && null != settingUserInitialRL) {
                settingUserInitialRL.setVisibility(View.VISIBLE);
                settingUserInitialTV.setText(initials);
            }
        }
        // Without a photo URL the image view stays hidden and only the initials show.
        if (null != loginRequest && null != loginRequest.getUserDetails().getProfilePhoto() && !loginRequest.getUserDetails().getProfilePhoto().isEmpty()) {
            loadUserImage(loginRequest.getUserDetails().getProfilePhoto());
        } else {
            if (null != settingUserIV) {
                settingUserIV.setVisibility(View.GONE);
            }
        }

    }
}
