/*
 * Exercises the profile screens after logging in through TestSupport.loginAs, and checks results
 * both on screen and by reading the user back from the backend with fetchUser. The tests cover
 * status text that is refused or picked from a preset list, choosing organisation attributes
 * through list pickers and saving them, and a session ended on the server that sends the app back
 * to login. The view and edit activities are built directly with Robolectric, and the edit
 * activity is built from the intent the view activity started.
 */
package com.drateno.chat.ui.activity;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.text;
import static com.drateno.chat.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.digit.ping.R;
import com.drateno.chat.TestSupport;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.data.model.OrgAttribute;
import com.drateno.chat.data.model.UserDetails;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static LoginRequest fetchUser(int userId) throws Exception {
        // GETs the user record by id from owbUrl with no body and parses it into a LoginRequest,
        // so the asserts read what the server stored rather than local state.
        return ApiClient.call("GET", AppConstants.owbUrl + "/user?userId=" + userId, null, LoginRequest.class);
    }

    private static void saveStatusRefused(Activity activity, String status, int message) {
        type(activity, R.id.userStatusNameET, status);
        click(activity, R.id.userStatusNameSaveIV);
        // The refusal is checked only through the latest toast text.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedStatusIsSavedAndBadTextRefused() throws Exception {
        LoginRequest user = loginAs("asha.rao@ping.example", "Secret123");
        ViewUserProfileActivity activity = Robolectric.buildActivity(ViewUserProfileActivity.class).setup().get();
        assertEquals("Asha Rao", text(activity, R.id.profileNameTV));
        // The initials label is made from the first letters of the two name parts.
        assertEquals("AR", text(activity, R.id.profileInitialsTV));
        click(activity, R.id.profileChangeStatusTV);

        // Text with HTML tags, a non-ASCII character and whitespace only are each refused with a
        // message of their own; the field is retyped every time.
        saveStatusRefused(activity, "<b>Away</b>", R.string.user_status_html_error);
        saveStatusRefused(activity, "Café break", R.string.err_ascii_status);
        saveStatusRefused(activity, "  ", R.string.err_invalid_status);

        ListView statuses = activity.findViewById(R.id.changeUserStausListLV);
        // getView builds the fourth preset row fresh and clicks it, picking the status asserted
        // below.
        statuses.getAdapter().getView(3, null, statuses).performClick();
        await(() -> "At lunch".equals(text(activity, R.id.userStausCurrentStatusLabelTV)));
        // The status is read back from the server as well, so the save is shown to have reached
        // it.
        assertEquals("At lunch", fetchUser(user.getUserId()).getStatus());
        activity.onBackPressed();
        idle();
        // After going back, the profile screen's own status label shows the new value.
        assertEquals("At lunch", text(activity, R.id.profileStatusTV));
    }

    /* Opens the field's picker and taps the choice of that name. */
    private static void pick(Activity activity, int field, String name) throws Exception {
        click(activity, field);
        ListView choices = activity.findViewById(R.id.officePickerLV);
        // The choices load asynchronously, so the list is awaited before it is searched.
        await(() -> choices.getAdapter().getCount() > 0);
        ListAdapter adapter = choices.getAdapter();
        // The loop has no break, so every row whose name matches is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((OrgAttribute) adapter.getItem(i)).getName())) {
                adapter.getView(i, null, choices).performClick();
            }
        }
        idle();
        assertEquals(name, text(activity, field));
    }

    @Test
    public void pickedOrganisationAttributesAreShownAndSaved() throws Exception {
        LoginRequest user = loginAs("vikram.singh@ping.example", "Secret456");
        ViewUserProfileActivity profile = Robolectric.buildActivity(ViewUserProfileActivity.class).setup().get();
        click(profile, R.id.profileEditTV);
        // Built from the intent the profile screen started, so the edit screen gets whatever
        // extras that screen passes.
        EditUserProfileActivity activity = Robolectric.buildActivity(EditUserProfileActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("Sales", text(activity, R.id.editProfileDepartmentTV));

        pick(activity, R.id.editProfileDepartmentTV, "Engineering");
        pick(activity, R.id.editProfileSubDepartmentTV, "Platform");
        pick(activity, R.id.editProfileOfficeTV, "Chennai Office");
        pick(activity, R.id.editProfileBloodGroupTV, "B+");
        click(activity, R.id.editProfileSaveTV);
        await(() -> activity.getString(R.string.msg_profile_saved).equals(ShadowToast.getTextOfLatestToast()));

        UserDetails saved = fetchUser(user.getUserId()).getUserDetails();
        // The four saved values are joined into one string so a single assert covers them all.
        assertEquals("Engineering/Platform/Chennai Office/B+", saved.getDepartment() + "/" + saved.getSubDepartment()
                + "/" + saved.getOffice() + "/" + saved.getBloodGroup());
        // The in-memory current user is updated too, with the sub-department id 12 expected for
        // the chosen entry.
        assertEquals(12, WACApplication.getInstance().getCurrentUser().getUserDetails().getSubDepartmentId());
    }

    @Test
    public void refusedSessionReturnsToLogin() throws Exception {
        LoginRequest user = loginAs("vikram.singh@ping.example", "Secret456");
        EditUserProfileActivity activity = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        // Ends the user's sessions on the backend while the screen is open, so the next request it
        // makes is refused.
        TestSupport.backend().endSessions(user.getUserId());
        click(activity, R.id.editProfileDepartmentTV);
        // The refused request clears the current user, and HomeActivity is then started to log in
        // again.
        await(() -> WACApplication.getInstance().getCurrentUser() == null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
