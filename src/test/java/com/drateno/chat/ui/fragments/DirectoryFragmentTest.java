/*
 * Tests the directory tab of HomeActivity after logging in. openDirectory waits until the list
 * adapter holds six entries, and every test starts from there. The tests cover search narrowing
 * and restoring the list with an empty-result message, a row tap that starts
 * DirectoryDetailsActivity whose intent is then used to build that screen, and the call icon that
 * opens a dialog of numbers and starts a dial intent. Started activities are checked through
 * Robolectric's record of the next started intent rather than by real navigation.
 */
package com.drateno.chat.ui.fragments;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.text;
import static com.drateno.chat.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.ui.activity.DirectoryDetailsActivity;
import com.drateno.chat.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DirectoryFragmentTest {

    private HomeActivity openDirectory() throws Exception {
        loginAs("asha.rao@ping.example", "Secret123");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView entries = activity.findViewById(R.id.directoryRV);
        // Six is the full directory; the search test expects to get back to this count once the
        // search is cleared.
        await(() -> entries.getAdapter().getItemCount() == 6);
        return activity;
    }

    private View row(HomeActivity activity, int position) {
        RecyclerView entries = activity.findViewById(R.id.directoryRV);
        // Only rows already laid out have a view holder, so positions must be on screen.
        return entries.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchNarrowsAndRestoresTheDirectory() throws Exception {
        HomeActivity activity = openDirectory();
        RecyclerView entries = activity.findViewById(R.id.directoryRV);
        TabLayout tabs = activity.findViewById(R.id.homeTL);
        // Tab index 1 must be the directory tab.
        assertEquals(activity.getString(R.string.tab_directory), String.valueOf(tabs.getTabAt(1).getText()));

        type(activity, R.id.directorySearchET, "office");
        // "office" matches two entries; the name label read is that of the first row shown.
        assertEquals(2, entries.getAdapter().getItemCount());
        assertEquals("Bengaluru Head Office", text(activity, R.id.rowDirectoryNameTV));

        type(activity, R.id.directorySearchET, "nobody here");
        // A search with no matches empties the adapter and shows the no-entries message in place
        // of the list.
        assertEquals(0, entries.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.directoryMessageTV).getVisibility());
        assertEquals(activity.getString(R.string.msg_no_directory_entries), text(activity, R.id.directoryMessageTV));

        type(activity, R.id.directorySearchET, "");
        // Clearing the search restores all six entries, hides the message and shows the list
        // again.
        assertEquals(6, entries.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.directoryMessageTV).getVisibility());
        assertEquals(View.VISIBLE, entries.getVisibility());
    }

    @Test
    public void tappingARowOpensItsDetails() throws Exception {
        HomeActivity activity = openDirectory();
        row(activity, 4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the row tap started, so the details screen gets the entry through
        // that intent's extras.
        DirectoryDetailsActivity details = Robolectric.buildActivity(DirectoryDetailsActivity.class, intent).setup().get();
        assertEquals("IT Helpdesk", text(details, R.id.directoryDetailsNameTV));
        assertEquals("Department · No. 5", text(details, R.id.directoryDetailsTypeTV));
        assertEquals("Laptops, accounts and network access.", text(details, R.id.directoryDetailsDescTV));
        assertEquals("Kiran Das", text(details, R.id.directoryDetailsPersonTV));
        assertEquals("it.help@ping.example", text(details, R.id.directoryDetailsEmailTV));
    }

    @Test
    public void theCallIconListsTheNumbersAndDials() throws Exception {
        HomeActivity activity = openDirectory();
        // The office and the entry without numbers have no call icon.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.rowDirectoryCallIV).getVisibility());
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.rowDirectoryCallIV).getVisibility());

        // Row 1 has two numbers, so its dialog lists two rows.
        row(activity, 1).findViewById(R.id.rowDirectoryCallIV).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Call Asha Rao", ((TextView) dialog.findViewById(R.id.callDirectoryHeaderNameTV)).getText().toString());
        LinearLayout numbers = (LinearLayout) dialog.findViewById(R.id.directoryNumberContainerLL);
        assertEquals(2, numbers.getChildCount());
        // The first number shows its extension in the label only.
        assertEquals("+91-80-4123-4567(Ext - 101)", ((TextView) numbers.getChildAt(0).findViewById(R.id.dirNumTV)).getText().toString());
        assertEquals("+91-98765-00101", ((TextView) numbers.getChildAt(1).findViewById(R.id.dirNumTV)).getText().toString());

        numbers.getChildAt(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only + and digits: "+91-80-4123-4567(Ext - 101)" becomes
        // tel:+918041234567, dropping the dashes and the extension.
        assertEquals("tel:+918041234567", dial.getDataString());
    }
}
