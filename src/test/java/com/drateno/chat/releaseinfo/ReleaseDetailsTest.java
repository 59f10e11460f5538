/*
 * Robolectric tests of the ReleaseDetails screen's three tabs: build info, environment choice, and
 * other options (trace dump and database export). Each test gets a fresh activity taken through
 * setup to resumed. Tabs are switched by selecting the TabLayout tab and idling the main looper.
 * The environment test checks that saving writes the chosen URLs into AppConstants statics. The
 * export test polls ShadowToast because the export finishes off the main thread.
 */
package com.drateno.chat.releaseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseDetailsTest {

    /**
     * JUnit makes a new instance for each test, so each test builds its own activity in these
     * initializers.
     */
    private final ActivityController<ReleaseDetails> controller = Robolectric.buildActivity(ReleaseDetails.class).setup();
    private final ReleaseDetails activity = controller.get();

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void showTab(int position) {
        ((TabLayout) activity.findViewById(R.id.releaseInfoTabs)).getTabAt(position).select();
        // Idling runs the tab selection and page change that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(String expected) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling so that work the export posts
        // back to the main thread runs. On timeout the final assert reports the last toast text.
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buildInfoTabShowsTheStampedBuild() {
        // The trailing space is part of the expected build id text.
        assertEquals("2019-05-23_10-23-37 ", text(R.id.buildIdTV));
        assertEquals("618", text(R.id.buildNumberTV));
        assertEquals("40025", text(R.id.svnRevisionNumberTV));
        assertEquals("2.3", text(R.id.versionNameTV));
        assertEquals("release", text(R.id.buildTypeTV));
    }

    @Test
    public void environmentTabSavesTheChosenEnvironment() {
        showTab(1);
        Spinner spinner = activity.findViewById(R.id.environmentSpinner);
        // Position 1 shows fixed URLs as plain texts, so the edit field is hidden.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://stagerms.messenger.example/rms", text(R.id.rmsUrlTV));
        assertEquals(View.GONE, activity.findViewById(R.id.rmsUrlETV).getVisibility());

        // The asserts follow the click with no idling, so saving updates AppConstants during
        // performClick itself.
        activity.findViewById(R.id.saveEnvInfoTV).performClick();
        assertEquals("https://stageims.messenger.example/ims", AppConstants.imsUrl);
        assertEquals("wss://stagerms.messenger.example/rms/chat", AppConstants.wscUrl);
        assertEquals("https://stageowb.messenger.example/owb/attachments/photos/", AppConstants.photoBaseUrl);
        assertEquals("Configuration Saved", ShadowToast.getTextOfLatestToast());

        // Position 3 is the editable environment: edit fields replace the texts and are prefilled
        // with its defaults.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imsUrlETV).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imsUrlTV).getVisibility());
        assertEquals("http://localhost.messenger.example/ims", text(R.id.imsUrlETV));
        ((TextView) activity.findViewById(R.id.imsUrlETV)).setText("http://devbox.example:8080/ims");
        ((TextView) activity.findViewById(R.id.photoBaseUrlETV)).setText("http://devbox.example:8080/owb/photos/");
        // Saving takes the typed URLs; untouched fields keep their defaults, as the rmsUrl check
        // shows.
        activity.findViewById(R.id.saveEnvInfoTV).performClick();
        assertEquals("http://devbox.example:8080/ims", AppConstants.imsUrl);
        assertEquals("https://localhost.messenger.example/rms", AppConstants.rmsUrl);
        assertEquals("http://devbox.example:8080/owb/photos/", AppConstants.photoBaseUrl);
    }

    @Test
    public void otherTabStoresDumpTraceAndExportsTheDatabase() throws InterruptedException {
        showTab(2);
        ((Switch) activity.findViewById(R.id.dumpSwitch)).setChecked(true);
        // The switch updates both the static flag and the wac_preferences file at once.
        assertTrue(AppConstants.dumpTrace);
        assertTrue(activity.getSharedPreferences("wac_preferences", Context.MODE_PRIVATE)
                .getBoolean("PREF_DUMP_TRACE", false));

        View progressRow = activity.findViewById(R.id.exportDbLL);
        // No chat.db exists yet, so this export fails. The progress row shows at once and is
        // hidden again when the error toast arrives.
        activity.findViewById(R.id.saveDumpDatabaseTV).performClick();
        assertEquals(View.VISIBLE, progressRow.getVisibility());
        waitForToast("Error occurred while exporting database");
        assertEquals(View.GONE, progressRow.getVisibility());

        // Creating an empty chat.db is enough for the export to succeed.
        activity.openOrCreateDatabase("chat.db", Context.MODE_PRIVATE, null).close();
        activity.findViewById(R.id.saveDumpDatabaseTV).performClick();
        waitForToast("Database exported successfully");

        // the screen is left while an export runs
        activity.deleteDatabase("chat.db");
        // The activity is destroyed before this export finishes, yet the error toast must still
        // appear.
        activity.findViewById(R.id.saveDumpDatabaseTV).performClick();
        controller.pause().stop().destroy();
        waitForToast("Error occurred while exporting database");
    }

    @Test
    public void tabsShowTheirPagesAndBackCloses() {
        ViewPager pager = activity.findViewById(R.id.pager);
        showTab(2);
        // Tab position 2 maps to pager item 2.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.dumpSwitch).isShown());
        showTab(0);
        assertTrue(activity.findViewById(R.id.buildIdTV).isShown());

        activity.findViewById(R.id.buildDetailsBackIV).performClick();
        // The back icon finishes the activity rather than opening another screen.
        assertTrue(activity.isFinishing());
    }
}
