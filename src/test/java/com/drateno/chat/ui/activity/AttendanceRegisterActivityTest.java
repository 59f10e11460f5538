/*
 * Checks that the attendance register and journey map screens list one user's records. Both
 * screens are started the way the settings screen starts them, with the user's id and name as
 * extras, after logging in as that user. They load asynchronously, and their ListView rows are
 * read once laid out. The expected rows are fixed values for user 102.
 */
package com.drateno.chat.ui.activity;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.digit.ping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceRegisterActivityTest {

    /* The extras the settings screen passes for the logged-in user. */
    private static Intent userIntent(Class<? extends Activity> screen) {
        // Both screens read the same two extras: the numeric user id 102 and the display name
        // shown in the header.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("KEY_USER_ID", 102)
                .putExtra("KEY_USER_NAME", "Vikram Singh");
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt indexes laid-out child views, not adapter positions. Row 0 is the first row
        // on screen, which holds only while the list fits without scrolling.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theAttendanceRegisterAndJourneyMapShowTheUsersRecords() throws Exception {
        loginAs("vikram.singh@ping.example", "Secret456");
        AttendanceRegisterActivity register = Robolectric.buildActivity(AttendanceRegisterActivity.class,
                userIntent(AttendanceRegisterActivity.class)).setup().get();
        final ListView records = register.findViewById(R.id.attendanceRegisterLV);
        // The test waits on the child count rather than the adapter count, so the rows exist as
        // views before rowText reads them.
        await(() -> records.getChildCount() == 2);
        assertEquals("Vikram Singh", text(register, R.id.attendanceRegisterUserTV));
        assertEquals("2026-12-03", rowText(records, 0, R.id.recordDateTV));
        assertEquals("09:40", rowText(records, 0, R.id.recordTimeTV));
        assertEquals("Ping Works Central Office", rowText(records, 0, R.id.recordPlaceTV));
        assertEquals("Ping Works Client Hub", rowText(records, 1, R.id.recordPlaceTV));

        JourneyMapActivity journeys = Robolectric.buildActivity(JourneyMapActivity.class,
                userIntent(JourneyMapActivity.class)).setup().get();
        final ListView trips = journeys.findViewById(R.id.journeyMapLV);
        await(() -> trips.getChildCount() == 1);
        assertEquals("Sales call", rowText(trips, 0, R.id.tripNameTV));
        assertEquals("5.20 km", rowText(trips, 0, R.id.tripDistanceTV));
        assertEquals("2026-12-02 15:00 to 2026-12-02 16:20", rowText(trips, 0, R.id.tripTimeTV));
        assertEquals("Total distance: 5.20 km", text(journeys, R.id.journeyMapDistanceTV));
        // The progress bar must be gone once the trips have loaded.
        assertEquals(View.GONE, journeys.findViewById(R.id.journeyMapPB).getVisibility());
    }
}
