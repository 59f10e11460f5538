/*
 * Covers the contact screens and the chat menu's group actions: starting a new chat, forwarding to
 * two chats, creating a group, an admin editing members, a member's read-only participant view,
 * and closing, leaving or removing a group. The helpers find rows by adapter position, tap them,
 * check and launch each recorded intent as the next activity, and confirm menu actions through the
 * app's own dialog. Group membership is checked through the peer's REST call, not the screen.
 */
package com.drateno.chat.ui.activity;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.runStartedServices;
import static com.drateno.chat.TestSupport.text;
import static com.drateno.chat.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.adapters.ContactsAdapter;
import com.drateno.chat.adapters.MessageAdapter;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * New chats, forwarding and groups: the contact screens and the chat menu's group actions,
 * through the stand-in, with Vikram as the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends ChatTestBase {

    private static ContactsAdapter contacts(Activity activity) {
        return (ContactsAdapter) ((RecyclerView) activity.findViewById(R.id.contactsRV)).getAdapter();
    }

    /* The row of the name in a contact screen, scrolled into view. */
    private static View row(Activity activity, String name) {
        // The search runs over the adapter's contacts rather than child views. Each match is
        // scrolled into view and the main looper idled, so its view holder is bound before it is
        // returned.
        RecyclerView list = activity.findViewById(R.id.contactsRV);
        for (int i = 0; i < contacts(activity).getItemCount(); i++) {
            if (contacts(activity).getContacts().get(i).getName().equals(name)) {
                list.scrollToPosition(i);
                idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tap(Activity activity, String name) {
        // Only the row's itemActiveRL area handles selection; the photo area opens the profile
        // instead.
        row(activity, name).findViewById(R.id.itemActiveRL).performClick();
        idle();
    }

    /* Starts the activity the other one started last, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class name first fails clearly if a different screen was started, rather
        // than building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void awaitMenuItem(final int id) throws Exception {
        // Group menu items become visible only after the group's details load, so every action
        // waits for its item first.
        await(() -> ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible());
    }

    /* Picks the group action from the chat menu and confirms it. */
    private void groupAction(int id) throws Exception {
        awaitMenuItem(id);
        shadowOf(chat).clickMenuItem(id);
        // The confirmation is the app's own dialog, confirmed through its positive TextView rather
        // than a standard button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveTV).performClick();
        idle();
    }

    private void awaitNotice(final int text) throws Exception {
        // A notice counts only when the status bar is visible and shows exactly the expected
        // string.
        await(() -> chat.findViewById(R.id.offlineStatusRL).getVisibility() == View.VISIBLE
                && chat.getString(text).equals(text(chat, R.id.errorMsg)));
    }

    /* The names and admin flags of a group's members, as the stand-in has them. */
    private String members(int groupId) throws Exception {
        StringBuilder names = new StringBuilder();
        for (Object member : (JsonArray) vikram.rms("GET", "/group/members?groupId=" + groupId, null)) {
            JsonObject contact = (JsonObject) member;
            // Each member becomes its name, then "*" when adminStatus is 1, then ";". For example,
            // an admin A and a member B give "A*;B;". Order follows the server's member list.
            names.append(contact.get("name").getAsString()).append(contact.get("adminStatus").getAsInt() == 1 ? "*" : "").append(';');
        }
        return names.toString();
    }

    @Test
    public void newChatShowsAnEmployeesDetailsAndOpensAChatWithThePickedContact() throws Exception {
        click(home, R.id.chatListNewChatBT);
        ContactPickerActivity picker = next(home, ContactPickerActivity.class);
        await(() -> contacts(picker).getItemCount() == 3);
        View meera = row(picker, "Meera Nair");
        assertEquals("Field Officer", ((TextView) meera.findViewById(R.id.contactDesignationTV)).getText().toString());
        meera.findViewById(R.id.rowChatContactPhotoRL).performClick();
        Intent profile = shadowOf(picker).getNextStartedActivity();
        assertEquals(ViewUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the contact's id as a long extra, 301 here.
        assertEquals(301, profile.getLongExtra("contactid", 0));
        tap(picker, "Meera Nair");
        // Picking a contact finishes the picker and starts the chat with that contact.
        assertTrue(picker.isFinishing());
        chat = next(picker, ChatActivity.class);
        assertEquals("Meera Nair", text(chat, R.id.singleChatHeaderContactNameTV));
    }

    @Test
    public void forwardToTwoChatsReachesBothAndTheChatSaysForwarding() throws Exception {
        openChat("Vikram Singh");
        final MessageAdapter messages = (MessageAdapter) ((RecyclerView) chat.findViewById(R.id.singleChatMessagesLV)).getAdapter();
        await(() -> messages.getItemCount() >= 20);
        RecyclerView list = chat.findViewById(R.id.singleChatMessagesLV);
        list.findViewHolderForAdapterPosition(messages.getItemCount() - 1).itemView.performLongClick();
        idle();
        shadowOf(chat).clickMenuItem(R.id.forwardMI);
        ShadowActivity.IntentForResult forward = shadowOf(chat).getNextStartedActivityForResult();
        // The forward screen is started for a result with request code 1015. The chat later
        // matches the returned result against that code.
        assertEquals(1015, forward.requestCode);
        ContactSelectionActivity selection = Robolectric.buildActivity(ContactSelectionActivity.class, forward.intent).setup().get();
        await(() -> contacts(selection).getItemCount() == 5);
        // a group's photo opens nothing, and its row, used again for Vikram, opens his profile
        row(selection, "Field Team").findViewById(R.id.rowChatContactPhotoRL).performClick();
        tap(selection, "Field Team");
        // Advancing the main looper clock by a second lets any delayed work from the first tap run
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(selection, "Vikram Singh");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(selection, "Vikram Singh").findViewById(R.id.rowChatContactPhotoRL).performClick();
        assertEquals(ViewUserProfileActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        click(selection, R.id.contactsActionBT);
        runStartedServices();

        // One copy per target: frames holding the forwarded text are counted until exactly two
        // have arrived.
        await(() -> {
            int copies = 0;
            for (JsonObject frame : vikram.frames) {
                copies += frame.toString().contains("Call me when you are free.") ? 1 : 0;
            }
            return copies == 2;
        });
        // Of those copies, the group one (chat type 1) must go to group 501.
        assertEquals(501, vikram.awaitFrame("message", "\"chatType\":1").get("receiverId").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        Intent result = shadowOf(selection).getResultIntent();
        // The result intent is handed back to the chat as its activity result, which must make the
        // chat show the forwarding toast.
        assertEquals(5011, result.getIntExtra("contact_id", 0));
        shadowOf(chat).receiveResult(forward.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(chat.getString(R.string.msg_forwarding_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createAGroupWithTwoMembersOneAdminOpensItsChat() throws Exception {
        click(home, R.id.chatListNewGroupBT);
        CreateGroupActivity create = next(home, CreateGroupActivity.class);
        await(() -> contacts(create).getItemCount() == 3);
        type(create, R.id.contactsGroupNameET, "Demo Crew");
        tap(create, "Vikram Singh");
        // A long-press selects a contact as an admin, while a tap selects a plain member. The
        // selected ids keep the order of selection.
        row(create, "Meera Nair").findViewById(R.id.itemActiveRL).performLongClick();
        idle();
        assertEquals(Arrays.asList(102, 301), contacts(create).getSelectedIds());
        click(create, R.id.contactsActionBT);
        // Creating the group completes asynchronously, so the test waits until the next activity
        // has been recorded.
        await(() -> shadowOf(create).peekNextStartedActivity() != null);

        chat = next(create, ChatActivity.class);
        assertEquals("Demo Crew", text(chat, R.id.singleChatHeaderContactNameTV));
        // The eventType 9 frame carries the new group's id. Creator and long-pressed member must
        // both be marked as admins.
        int groupId = vikram.awaitFrame("event", "\"eventType\":9").get("groupId").getAsInt();
        assertEquals("Asha Rao*;Vikram Singh;Meera Nair*;", members(groupId));
        send("Welcome to the crew");
        assertEquals(groupId, vikram.awaitFrame("message", "Welcome to the crew").get("receiverId").getAsInt());
    }

    @Test
    public void anAdminAddsAndRemovesMembersButNotTheCreator() throws Exception {
        openChat("Field Team");
        awaitMenuItem(R.id.editMI);
        shadowOf(chat).clickMenuItem(R.id.editMI);
        ShadowActivity.IntentForResult editing = shadowOf(chat).getNextStartedActivityForResult();
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, editing.intent).setup().get();
        assertTrue(edit.isEditMode());
        await(() -> contacts(edit).getItemCount() == 4);

        // Tapping the creator is refused with a toast, and the creator stays selected. Tapping an
        // existing member removes them, and tapping a non-member adds them.
        tap(edit, "Asha Rao");
        assertEquals(edit.getString(R.string.msg_remove_creator), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(edit, "Asha Rao").findViewById(R.id.selectedContactIV).getVisibility());
        tap(edit, "Meera Nair");
        tap(edit, "Ravi Kumar");
        click(edit, R.id.contactsActionBT);
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The server's list must reflect both changes. An eventType 10 frame must also reach the
        // peer.
        assertEquals("Asha Rao*;Vikram Singh;Ravi Kumar;", members(501));
        vikram.awaitFrame("event", "\"eventType\":10");
    }

    @Test
    public void aMemberSeesTheParticipantsReadOnly() throws Exception {
        openChat("Announcements");
        awaitMenuItem(R.id.viewParticipantMI);
        shadowOf(chat).clickMenuItem(R.id.viewParticipantMI);
        EditGroupActivity participants = next(chat, EditGroupActivity.class);
        assertFalse(participants.isEditMode());
        await(() -> contacts(participants).getItemCount() == 2);
        // In view mode there is no action button, taps select nothing, and the user's own row
        // shows the "you" title instead of a name.
        assertEquals(View.GONE, participants.findViewById(R.id.contactsActionBT).getVisibility());
        tap(participants, "Vikram Singh");
        assertEquals(View.INVISIBLE, row(participants, "Vikram Singh").findViewById(R.id.selectedContactIV).getVisibility());
        assertEquals(participants.getString(R.string.title_you), ((TextView) row(participants, "Asha Rao")
                .findViewById(R.id.contactNameTV)).getText().toString());
    }

    @Test
    public void closingAGroupMakesItReadOnlyAndRemovingItLeavesTheChat() throws Exception {
        final MessageAdapter messages = openChat("Field Team");
        groupAction(R.id.closeMI);
        awaitNotice(R.string.msg_closed_group);
        // Closing also posts a system message into the chat, which ends with "closed the group".
        await(() -> newest(messages).getText().endsWith("closed the group"));

        groupAction(R.id.removeMI);
        await(chat::isFinishing);
        assertEquals(chat.getString(R.string.msg_user_remove_success), ShadowToast.getTextOfLatestToast());
        // The screen is destroyed and the looper idled after a pause, so work started by the
        // removal ends before the next test.
        controller.pause().stop().destroy();
        Thread.sleep(1000);
        idle();
    }

    @Test
    public void leavingAGroupMakesItReadOnlyThenRemovable() throws Exception {
        JsonObject group = new JsonObject();
        group.addProperty("name", "Sales Desk");
        group.add("members", new JsonArray());
        group.getAsJsonArray("members").add(101);
        group.add("admins", new JsonArray());
        // The group is created through REST with member 101 and no admins, so it is absent from
        // the home list. The contacts are reloaded so the app knows it, and the chat is started
        // directly with the contact as an extra.
        int groupId = vikram.rms("POST", "/group/create", group).getAsJsonObject().get("groupId").getAsInt();
        WACApplication.getInstance().getAppComponent().getContactsChangeListener().load();
        ChatContact salesDesk = WACApplication.getInstance().getAppComponent().getContactsChangeListener().getContact(groupId, 1);
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(home, ChatActivity.class).putExtra("KEY_CONTACT", salesDesk))
                .setup().get();

        groupAction(R.id.leaveMI);
        awaitNotice(R.string.msg_no_participant);
        // Leaving sends an eventType 10 frame whose targetId is the leaving user, 101, and the
        // chat then shows the no-participant notice.
        assertEquals("101", vikram.awaitFrame("event", "\"eventType\":10").get("targetId").getAsString());
        groupAction(R.id.removeMI);
        await(chat::isFinishing);
    }

    @Test
    public void anotherAdminClosingTheGroupMakesTheOpenChatReadOnly() throws Exception {
        openChat("Announcements");
        JsonObject close = new JsonObject();
        // Group 502 is closed from the peer's account; the open chat must switch to the closed
        // notice without any action on this screen.
        close.addProperty("groupId", 502);
        close.addProperty("status", "Closed");
        vikram.rms("POST", "/group/close", close);
        awaitNotice(R.string.msg_closed_group);
    }
}
