/*
 * Robolectric tests of the settings panel in HomeActivity for a logged-in user. They cover the
 * profile shown there and the tracker, trip-share and attendance-share switches, including how a
 * switch reverts when the backend refuses. They also cover the live tracker address, starting and
 * stopping a trip, the help and share-link dialogs, marking attendance through the address picker,
 * and the links to the attendance register and the journey map. Each test starts from
 * openSettings, which grants fine location, logs in, builds the activity and waits for the panel.
 * Services that the activity starts are only recorded by Robolectric, so the helpers take them
 * with getNextStartedService and run them by hand.
 */
package com.drateno.chat.ui.fragments;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.backend;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.service.AttendenceLocationService;
import com.drateno.chat.service.LocationTrackerService;
import com.drateno.chat.ui.activity.AttendanceRegisterActivity;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.ui.activity.JourneyMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private HomeActivity activity;

    @Before
    public void openSettings() throws Exception {
        // Fine location is granted before the activity exists, so the location code already holds
        // the permission when it first checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginAs("asha.rao@ping.example", "Secret123");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tests begin only once settingRL is visible, so every test sees the same fully loaded
        // panel.
        await(() -> activity.findViewById(R.id.settingRL).getVisibility() == View.VISIBLE);
    }

    private void awaitToast(final int message) throws Exception {
        // Only the latest toast is compared; if the same message is already the latest, the wait
        // passes at once.
        await(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /* Taps a switch (down and up); answers whether it shows on before the server answers. */
    private boolean toggle(int id) {
        // The tap is sent as a touch down and up at (5, 5), so SwitchCompat goes through its own
        // touch handling.
        SwitchCompat toggle = activity.findViewById(id);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The checked state is read before idle() runs queued work, so it shows what the switch
        // displays before any answer arrives.
        boolean checked = toggle.isChecked();
        idle();
        return checked;
    }

    @Test
    public void showsTheFetchedUser() {
        assertEquals("Asha Rao", text(activity, R.id.settingUserNameTV));
        assertEquals("Engineer", text(activity, R.id.settingUserDesignationTV));
        assertEquals("AR", text(activity, R.id.settingUserInitialTV));
        assertEquals("Last trip: 2.45 km", text(activity, R.id.settingDistanceTravelledFTV));
    }

    @Test
    public void togglesSettleOnTheAnswerAndRevertOnAFailure() throws Exception {
        // Turning the tracker on must show the switch on at once, then the locator_turned_on
        // toast, and store true under PREF_LOCATION_TRACKER_SETTING in "wac_preferences".
        assertTrue(toggle(R.id.settingLocationTrackerSC));
        awaitToast(R.string.locator_turned_on);
        assertTrue(activity.getSharedPreferences("wac_preferences", Context.MODE_PRIVATE)
                .getBoolean("PREF_LOCATION_TRACKER_SETTING", false));
        SwitchCompat trips = activity.findViewById(R.id.settingTripManagerSC);
        assertTrue(toggle(R.id.settingTripManagerSC));
        awaitToast(R.string.journey_map_shared);
        assertTrue(trips.isChecked());
        toggle(R.id.shareAttendanceSC);
        awaitToast(R.string.attendance_register_share);

        // From here on, location services are disabled for user 101, the logged-in user, so the
        // next location setting is refused.
        backend().disableLocationServices(101);
        // Trip sharing is on at this point, so the tap shows the switch off at once. After the
        // err_location_services_off toast the switch must be back on.
        assertFalse(toggle(R.id.settingTripManagerSC));
        awaitToast(R.string.err_location_services_off);
        assertTrue(trips.isChecked());
        // A second tap must again show the switch off at once, so a reverted switch still responds
        // to taps.
        assertFalse(toggle(R.id.settingTripManagerSC));
    }

    @Test
    public void theTrackerShowsWhereTheDeviceIs() throws Exception {
        toggle(R.id.settingLocationTrackerSC);
        awaitToast(R.string.locator_turned_on);
        // Until a location arrives, the tracker label shows getting_location.
        assertEquals(activity.getString(R.string.getting_location), text(activity, R.id.settingLocationTrackerFTV));
        // The service started by the toggle is created and given one start command with start id
        // 1.
        LocationTrackerService tracker = Robolectric.buildService(LocationTrackerService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        Address address = new Address(Locale.US);
        address.setThoroughfare("MG Road");
        address.setLocality("Bengaluru");
        // The tracker's private "geocoder" field is read by reflection, and its shadow is set to
        // return one address. The expected label is therefore the thoroughfare and the locality
        // joined by ", ".
        shadowOf((Geocoder) ReflectionHelpers.getField(tracker, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9756);
        location.setLongitude(77.6066);
        // The simulated GPS fix goes to the location listeners that are registered; the label must
        // become "MG Road, Bengaluru".
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        await(() -> "MG Road, Bengaluru".equals(text(activity, R.id.settingLocationTrackerFTV)));
    }

    /* Taps Start trip and starts it with the name. */
    private void startTrip(String name) {
        // Taps start, types the name into the dialog and confirms. The dialog must close and the
        // button must read stop at once, before any backend answer is awaited.
        click(activity, R.id.settingTripManagerStartTV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInputET)).setText(name);
        dialog.findViewById(R.id.dialogPositiveTV).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.btn_stop_journey_map), text(activity, R.id.settingTripManagerStartTV));
    }

    @Test
    public void aRefusedTripStartLeavesTheButtonAtStart() throws Exception {
        // With location services disabled, the start button first reads stop (checked inside
        // startTrip). It must fall back to start after the refusal toast.
        backend().disableLocationServices(101);
        startTrip("Site visit");
        awaitToast(R.string.err_location_services_off);
        assertEquals(activity.getString(R.string.btn_start_journey_map), text(activity, R.id.settingTripManagerStartTV));
    }

    @Test
    public void startTripAsksANameThenStops() throws Exception {
        startTrip("Site visit");
        // A second tap on the same button stops the trip. The button text and the
        // trip_manager_stop toast are checked straight away, without waiting.
        click(activity, R.id.settingTripManagerStartTV);
        assertEquals(activity.getString(R.string.btn_start_journey_map), text(activity, R.id.settingTripManagerStartTV));
        assertEquals(activity.getString(R.string.trip_manager_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpListsItsItemsAndTheTripLinkIsCopied() {
        click(activity, R.id.settingTripManagerHelpIV);
        Dialog help = ShadowDialog.getLatestDialog();
        // Only the beginning of the help text is checked, so its wording after "Start a trip" can
        // change freely.
        assertTrue(((TextView) help.findViewById(R.id.dialogMessageTV)).getText().toString().startsWith("Start a trip"));
        help.findViewById(R.id.dialogPositiveTV).performClick();
        assertFalse(help.isShowing());

        click(activity, R.id.settingTripManagerShareLinkTV);
        Dialog link = ShadowDialog.getLatestDialog();
        // The share link dialog shows the link for user 101. Confirming it must copy the same text
        // to the clipboard and show link_copied.
        assertEquals("https://trips.ping.example/share/101", ((TextView) link.findViewById(R.id.dialogMessageTV)).getText().toString());
        link.findViewById(R.id.dialogPositiveTV).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://trips.ping.example/share/101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
    }

    /* Puts the device at the point, taps "mark attendance" and runs the location service it starts. */
    private void markAttendanceAt(double latitude, double longitude) {
        // The point becomes the GPS provider's last known location instead of being pushed as a
        // live update.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        click(activity, R.id.settingAttendanceRegisterMarkTV);
        Intent service = shadowOf(activity).getNextStartedService();
        // The service started by the tap is run once with start id 1, as in the tracker test.
        Robolectric.buildService(AttendenceLocationService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void markAttendanceRegistersAPickedPlaceOrSaysNoneWasFound() throws Exception {
        markAttendanceAt(12.9716, 77.5946);
        // The address picker is looked up in the activity's fragment manager under the tag
        // "Dialog".
        final AttendanceAddressPickerFragment picker = (AttendanceAddressPickerFragment)
                activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        // Three places are expected near the first point; the second row (index 1) is picked and
        // then confirmed with OK.
        await(() -> ((RecyclerView) picker.getView().findViewById(R.id.attendanceDialogRecyclerViewRV)).getAdapter().getItemCount() == 3);
        RecyclerView rows = picker.getView().findViewById(R.id.attendanceDialogRecyclerViewRV);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        picker.getView().findViewById(R.id.dialogOKTV).performClick();
        idle();
        awaitToast(R.string.attendance_marked_success);

        // The second point is more than a thousand kilometres from the first, and no place is
        // expected near it, so the not-found toast must follow.
        markAttendanceAt(28.6139, 77.2090);
        awaitToast(R.string.attendance_location_not_found);
    }

    @Test
    public void registerAndJourneyMapOpenForTheUser() {
        click(activity, R.id.settingAttendanceRegisterIV);
        assertEquals(AttendanceRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.settingJourneyMapIV);
        Intent journeyMap = shadowOf(activity).getNextStartedActivity();
        assertEquals(JourneyMapActivity.class.getName(), journeyMap.getComponent().getClassName());
        // The journey map intent must carry KEY_USER_ID 101, the id of the logged-in user.
        assertEquals(101, journeyMap.getIntExtra("KEY_USER_ID", 0));
    }
}
