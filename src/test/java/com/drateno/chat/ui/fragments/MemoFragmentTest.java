/*
 * Robolectric tests of the memo tab in HomeActivity. The main test logs in and expects a first
 * page of 10 memos while the tab title counts 12 unread. It then refreshes, pages to the remaining
 * two, and opens the top memo in MemoDetailsActivityNew. After returning, the tab must count one
 * fewer unread memo. The other tests check that a login through the form also shows the count, and
 * that a user without memos sees the empty-list message. Every test logs in with the TestSupport
 * helpers before the activity is built, and waits with await for results that arrive later.
 */
package com.drateno.chat.ui.fragments;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.backend;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.text;
import static com.drateno.chat.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.digit.ping.R;
import com.drateno.chat.ui.activity.HomeActivity;
import com.drateno.chat.ui.activity.MemoDetailsActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MemoFragmentTest {

    /**
     * Returns the full title of the first tab whose text starts with the memos label, so a suffix
     * such as " (12)" is kept. When no tab matches it returns null, which keeps the callers'
     * equals checks false instead of throwing.
     */
    private String memoTabText(HomeActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.homeTL);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null", which never matches the label,
            // rather than causing a NullPointerException.
            if (String.valueOf(tabs.getTabAt(i).getText()).startsWith(activity.getString(R.string.tab_memos))) {
                return String.valueOf(tabs.getTabAt(i).getText());
            }
        }
        return null;
    }

    @Test
    public void memoListPagesRefreshesAndOpensAMemo() throws Exception {
        loginAs("asha.rao@ping.example", "Secret123");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity activity = controller.get();
        final RecyclerView memos = activity.findViewById(R.id.memosRV);
        // Only 10 of the 12 counted memos arrive at first, so the last two can appear only through
        // paging further down.
        await(() -> memos.getAdapter().getItemCount() == 10);
        await(() -> "Memos (12)".equals(memoTabText(activity)));

        final SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshMemoSRL);
        // onRefresh is called directly on every MemoFragment the activity holds, not through a
        // swipe gesture; the indicator must turn on at once and off when the reload ends.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof MemoFragment) {
                ((MemoFragment) page).onRefresh();
            }
        }
        assertTrue(refresh.isRefreshing());
        await(() -> !refresh.isRefreshing());
        // A refresh reloads only the first page, so the count goes back to 10 and not to 12.
        assertEquals(10, memos.getAdapter().getItemCount());

        // Scrolling to index 9, the last loaded row, is expected to fetch the next page, bringing
        // the list to 12.
        memos.scrollToPosition(9);
        idle();
        await(() -> memos.getAdapter().getItemCount() == 12);

        memos.scrollToPosition(0);
        idle();
        // Clicking the top row must start an activity whose intent carries memo_id 12.
        memos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(12, intent.getIntExtra("memo_id", 0));
        // The home activity is paused while the details screen is built from the captured intent,
        // and resumed afterwards. The resume step must refresh the tab from "Memos (12)" to "Memos
        // (11)" once the memo has been opened.
        controller.pause();
        final MemoDetailsActivityNew details = Robolectric.buildActivity(MemoDetailsActivityNew.class, intent).setup().get();
        await(() -> "Fire drill on Monday".equals(text(details, R.id.memoDetailsTitleTV)));
        assertEquals("Fire drill on Monday: details for all staff.", text(details, R.id.memoDetailsMessageTV));
        controller.resume();
        await(() -> "Memos (11)".equals(memoTabText(activity)));
    }

    @Test
    public void afterALoginTheMemoTabShowsTheUnreadCount() throws Exception {
        backend();
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Unlike the other tests, no session is prepared with loginAs; the login form is filled
        // and submitted, and only then must the tab show the unread count.
        type(activity, R.id.wacLoginUserNameET, "asha.rao@ping.example");
        type(activity, R.id.wacLoginPasswordET, "Secret123");
        click(activity, R.id.loginTV);
        await(() -> "Memos (12)".equals(memoTabText(activity)));
    }

    @Test
    public void anEmptyListSaysThereAreNoMemos() throws Exception {
        // A second user, expected to have no memos, must see the msg_no_memo text in
        // memoMessageTV.
        loginAs("vikram.singh@ping.example", "Secret456");
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> activity.getString(R.string.msg_no_memo).equals(text(activity, R.id.memoMessageTV)));
    }
}
