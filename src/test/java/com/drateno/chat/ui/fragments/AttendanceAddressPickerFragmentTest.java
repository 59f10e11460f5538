/*
 * Checks attendance marking at a place that has no office. The test fakes a GPS fix, runs
 * AttendenceLocationService until it posts a LocationsEvent on the default EventBus, and gives the
 * places it found to AttendanceAddressPickerFragment, shown over a plain Fragment set as its
 * target. It then picks a row and confirms, names the place in the follow-up dialog, and reads the
 * backend's attendance records to see the name stored. The catcher is registered before each test
 * and unregistered after it, so events never reach the catcher of a finished test.
 */
package com.drateno.chat.ui.fragments;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.AttendanceLocation;
import com.drateno.chat.service.AttendenceLocationService;
import com.drateno.chat.ui.dialogs.AddressNameDlgFragment;
import com.drateno.chat.utils.AppConstants;
import com.drateno.common.BaseActivity;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendanceAddressPickerFragmentTest {

    /**
     * Subscriber class and method are public because EventBus calls them; the field holds the last
     * event posted and stays null until then.
     */
    public static class LocationsCatcher {
        AttendenceLocationService.LocationsEvent event;

        @Subscribe
        public void onLocations(AttendenceLocationService.LocationsEvent event) {
            this.event = event;
        }
    }

    /**
     * JUnit makes a new test instance per test, so the caught event always starts out null.
     */
    private final LocationsCatcher catcher = new LocationsCatcher();
    private FragmentManager fragmentManager;

    @Before
    public void subscribe() {
        EventBus.getDefault().register(catcher);
    }

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(catcher);
    }

    /* Puts the device at the point and runs the service until it posts what it found. */
    private AttendenceLocationService.LocationsEvent placesNear(double latitude, double longitude) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted first so the service may read the location it is given.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix is a fresh one.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Runs onStartCommand with flags 0 and start id 1; the result is only seen through the
        // event that arrives afterwards.
        Robolectric.buildService(AttendenceLocationService.class).create().startCommand(0, 1);
        await(() -> catcher.event != null);
        return catcher.event;
    }

    /* Shows the picker over a target fragment, as the settings screen does, and hands it the places. */
    private AttendanceAddressPickerFragment showPicker(List<AttendanceLocation> places) {
        // Kept in a field so the test can later find the naming dialog by its tag.
        fragmentManager = Robolectric.buildActivity(BaseActivity.class).setup().get().getSupportFragmentManager();
        Fragment settings = new Fragment();
        // commitNow attaches the fragment before it is set as the picker's target.
        fragmentManager.beginTransaction().add(settings, "settings").commitNow();
        AttendanceAddressPickerFragment picker = AttendanceAddressPickerFragment.newInstance();
        picker.setTargetFragment(settings, 1);
        picker.setCancelable(false);
        picker.show(fragmentManager.beginTransaction(), "Dialog");
        // Lets the show transaction commit so the picker has a view before the addresses are
        // handed to it.
        idle();
        picker.showAddresses(places);
        idle();
        return picker;
    }

    private static String rowText(AttendanceAddressPickerFragment picker, int row, int id) {
        RecyclerView rows = picker.getView().findViewById(R.id.attendanceDialogRecyclerViewRV);
        // findViewHolderForAdapterPosition gives a holder only for rows already laid out, so this
        // works for rows on screen.
        return ((TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void pickAndMark(AttendanceAddressPickerFragment picker, int row) {
        RecyclerView rows = picker.getView().findViewById(R.id.attendanceDialogRecyclerViewRV);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        // OK is tapped after a row is selected, so the chosen place is what gets marked.
        picker.getView().findViewById(R.id.dialogOKTV).performClick();
        idle();
    }

    private static String lastPlaceMarkedBy(int userId) throws Exception {
        JsonArray records = ApiClient.call("GET", AppConstants.owbUrl + "/attendance/records?userId=" + userId, null, JsonArray.class);
        // Reads the place of the first record the backend lists for that user.
        return records.get(0).getAsJsonObject().get("place").getAsString();
    }

    private static void awaitMarkedToast() throws Exception {
        // The message is resolved once, outside the waited condition.
        final String marked = RuntimeEnvironment.getApplication().getString(R.string.attendance_marked_success);
        await(() -> marked.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPlaceWithoutAnOfficeIsNamedBeforeItIsMarked() throws Exception {
        loginAs("asha.rao@ping.example", "Secret123");
        // The coordinates only supply the device fix; the places themselves come from the
        // service's event.
        AttendanceAddressPickerFragment picker = showPicker(placesNear(12.9716, 77.5946).locations);
        pickAndMark(picker, 0);

        // The naming dialog is looked up under the DialogInput tag in the same fragment manager as
        // the picker.
        AddressNameDlgFragment nameDialog = (AddressNameDlgFragment) fragmentManager.findFragmentByTag("DialogInput");
        assertEquals("Name this place", ((TextView) nameDialog.getView().findViewById(R.id.addressNameHeadingTV)).getText().toString());
        ((TextView) nameDialog.getView().findViewById(R.id.addressNameET)).setText("Park cafe");
        nameDialog.getView().findViewById(R.id.addressNamePositiveTV).performClick();
        idle();
        awaitMarkedToast();
        // The records of user 101 are read to confirm the typed name was stored as the place.
        assertEquals("Park cafe", lastPlaceMarkedBy(101));
    }
}
