/*
 * Exercises the one-to-one chat screen and how it updates the home list. It covers history paging,
 * sending and receiving, typing and presence, drafts, replies, selection and back, both kinds of
 * delete, duplicate timestamps from a second device, offline queuing and unread counts. Every test
 * starts from the base class's home screen, with three chats and a connected peer. What the screen
 * sends is checked in the peer's frames, and what the peer posts is checked on screen.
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

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.digit.ping.R;
import com.drateno.chat.ChatPeer;
import com.drateno.chat.adapters.MessageAdapter;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.entities.WACApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestBase {

    @Test
    public void chatListOpensTheHistoryNewestLastAndPagesOlder() throws Exception {
        // Index 0 in the chat list means the chat whose last message is newest sorts first.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.chatListRV)).indexOfChild(chatRow("Vikram Singh")));
        assertEquals("Call me when you are free.", rowText("Vikram Singh", R.id.rowChatLastMessageTV));
        final MessageAdapter messages = openChat("Vikram Singh");
        // Opening a chat loads a first page of 20 messages, with the newest last.
        assertEquals(20, messages.getItemCount());
        assertEquals("Call me when you are free.", newest(messages).getText());

        RecyclerView list = chat.findViewById(R.id.singleChatMessagesLV);
        // Scrolling to the top should load older messages. The list is moved down 50 pixels and
        // back to the top, so it reaches the top a second time.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 50);
        list.scrollBy(0, -100000);
        // The older page brings the total to 25. Its oldest message lands at index 0, ahead of the
        // first page.
        await(() -> messages.getItemCount() == 25);
        assertEquals("Hi Vikram, do you have a minute for the client demo plan?", messages.messages.get(0).getText());
    }

    @Test
    public void sentTextShowsAtOnceAndReachesThePeerAndReceivedOnesShow() throws Exception {
        final MessageAdapter messages = openChat("Vikram Singh");
        // Whitespace-only input counts as empty: the send shows the empty-message toast and
        // nothing goes to the peer.
        type(chat, R.id.singleChatInputET, "  ");
        click(chat, R.id.singleChatSendActionIV);
        assertEquals(chat.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());

        send("Slides are ready");
        assertEquals("Slides are ready", newest(messages).getText());
        assertEquals("Slides are ready", vikram.awaitFrame("message", "Slides are ready").get("text").getAsString());

        vikram.rms("POST", "/messages", textMessage(101, 0, "Great, thanks"));
        await(() -> "Great, thanks".equals(newest(messages).getText()));

        // A message to group 501 (chat type 1) must update the group's row in the home list
        // without entering the open direct chat, whose newest message stays unchanged.
        vikram.rms("POST", "/messages", textMessage(501, 1, "Team call at 5"));
        await(() -> "Team call at 5".equals(rowText("Field Team", R.id.rowChatLastMessageTV)));
        assertEquals("Great, thanks", newest(messages).getText());
    }

    @Test
    public void typingAndPresenceShowInTheHeader() throws Exception {
        openChat("Vikram Singh");
        assertEquals("In a meeting", text(chat, R.id.singleChatHeaderContactStatusNameTV));
        // The toolbar and its presence item appear asynchronously, so the wait guards against a
        // null toolbar before the menu is read.
        await(() -> chat.findViewById(R.id.toolbar) != null
                && ((android.support.v7.widget.Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.presenceMI).isVisible());

        type(chat, R.id.singleChatInputET, "Typ");
        // Typing in the input sends a prompt frame from sender 101 whose action is "9".
        assertEquals("9", vikram.awaitFrame("prompt", "\"senderId\":101").get("action").getAsString());

        JsonObject typing = new JsonObject();
        // An incoming frame with messageType 9 from the peer shows the typing prompt. Resending
        // the same frame with messageType 10 hides it again.
        typing.addProperty("messageType", 9);
        typing.addProperty("chatType", 0);
        typing.addProperty("senderId", 102);
        typing.addProperty("receiverId", 101);
        vikram.send(typing.toString());
        final View prompt = chat.findViewById(R.id.contactTypingPromptTV);
        await(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.status_typing), text(chat, R.id.contactTypingPromptTV));
        typing.addProperty("messageType", 10);
        vikram.send(typing.toString());
        await(() -> prompt.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aDraftComesBackWhenTheChatOpensAgain() throws Exception {
        openChat("Vikram Singh");
        type(chat, R.id.singleChatInputET, "Half written");
        // Destroying the screen is what should store the draft. The sleep gives any work started
        // then time to finish before the chat opens again.
        controller.pause().stop().destroy();
        Thread.sleep(200);
        openChat("Vikram Singh");
        await(() -> "Half written".equals(text(chat, R.id.singleChatInputET)));
    }

    @Test
    public void aReplyShowsItsPreviewAndCarriesItsParent() throws Exception {
        MessageAdapter messages = openChat("Vikram Singh");
        ForwardMessage parent = newest(messages);
        RecyclerView list = chat.findViewById(R.id.singleChatMessagesLV);
        // Long-pressing a row selects it and enables the context menu. Idling lets that menu
        // update before the reply item is clicked.
        list.findViewHolderForAdapterPosition(messages.getItemCount() - 1).itemView.performLongClick();
        idle();
        shadowOf(chat).clickMenuItem(R.id.replyMI);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.replyToMsgLayout).getVisibility());
        assertEquals(parent.getText(), text(chat, R.id.replyText));

        send("Calling you now");
        JsonObject sent = vikram.awaitFrame("message", "Calling you now");
        // The sent frame's parentId must equal the replied-to message's id; the preview alone
        // would not show that the reply was linked.
        assertEquals(parent.getMessageId(), sent.get("parentId").getAsLong());
    }

    @Test
    public void backClearsASelectionFirstThenLeaves() throws Exception {
        MessageAdapter messages = openChat("Vikram Singh");
        RecyclerView list = chat.findViewById(R.id.singleChatMessagesLV);
        list.findViewHolderForAdapterPosition(messages.getItemCount() - 1).itemView.performLongClick();
        idle();
        // The first back press only clears the selection and keeps the screen open. The second
        // finishes the activity.
        chat.onBackPressed();
        assertFalse(messages.hasSelection());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void deleteForMeAndForEveryone() throws Exception {
        final MessageAdapter messages = openChat("Vikram Singh");
        send("First note");
        send("Second note");
        vikram.awaitFrame("message", "Second note");
        RecyclerView list = chat.findViewById(R.id.singleChatMessagesLV);
        // The test waits until the newest message reports sync status 0 before deleting it.
        await(() -> newest(messages).getSyncStatus() == 0);

        list.findViewHolderForAdapterPosition(messages.getItemCount() - 1).itemView.performLongClick();
        idle();
        shadowOf(chat).clickMenuItem(R.id.deleteMI);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the choice that must send a delete frame to the peer. The positive
        // button below is checked only by the message leaving the list.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(() -> !"Second note".equals(newest(messages).getText()));
        // The delete reaches the peer through a started service, so each poll runs started
        // services before searching the peer's frames.
        await(() -> {
            runStartedServices();
            return vikram.frames.toString().contains("\"type\":\"delete\"");
        });

        list.findViewHolderForAdapterPosition(messages.getItemCount() - 1).itemView.performLongClick();
        idle();
        shadowOf(chat).clickMenuItem(R.id.deleteMI);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !"First note".equals(newest(messages).getText()));
    }

    @Test
    public void twoMessagesFromAshasOtherDeviceWithOneStampAreBothKept() throws Exception {
        // A second session on the first user's own account stands in for another device. It posts
        // two messages that share localTimestamp 42; the second reuses the same object with only
        // the text replaced.
        ChatPeer tablet = ChatPeer.login("asha.rao@ping.example", "Secret123");
        JsonObject message = textMessage(102, 0, "From the tablet");
        message.addProperty("localTimestamp", 42L);
        tablet.rms("POST", "/messages", message);
        message.addProperty("text", "Again from the tablet");
        tablet.rms("POST", "/messages", message);
        tablet.close();
        // Both must be kept: the second becomes the row's last message, and the first must sit
        // just before it in the opened chat, not be dropped as a duplicate.
        await(() -> "Again from the tablet".equals(rowText("Vikram Singh", R.id.rowChatLastMessageTV)));
        MessageAdapter messages = openChat("Vikram Singh");
        assertEquals("From the tablet", messages.messages.get(messages.messages.size() - 2).getText());
    }

    @Test
    public void aMessageWrittenOfflineWaitsForAnyNetwork() throws Exception {
        openChat("Vikram Singh");
        // A null active network makes the app see itself as offline. The send must then schedule a
        // job that can run on any network type rather than need a specific one.
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(chat, R.id.singleChatInputET, "Sent from the lift");
        click(chat, R.id.singleChatSendActionIV);
        final JobScheduler jobs = (JobScheduler) chat.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> !jobs.getAllPendingJobs().isEmpty());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.getAllPendingJobs().get(0).getNetworkType());
    }

    @Test
    public void aMessageThatArrivesOnTheHomeScreenShowsInItsRow() throws Exception {
        // The test waits until the app's socket is connected, so the posted message arrives over
        // the live connection while the home screen is shown.
        await(() -> WACApplication.getInstance().getAppComponent().getSocketConnection().isConnected());
        vikram.rms("POST", "/messages", textMessage(101, 0, "Free at four?"));
        await(() -> "Free at four?".equals(rowText("Vikram Singh", R.id.rowChatLastMessageTV)));
        // The chat starts with 3 unread, so one new message raises the row's count to "4".
        assertEquals("4", rowText("Vikram Singh", R.id.rowChatUnreadTV));
    }

    @Test
    public void openingAChatMarksItReadAndTheUnreadCountDrops() throws Exception {
        assertEquals("3", rowText("Vikram Singh", R.id.rowChatUnreadTV));
        // Home is paused while the chat is in front, as on a device. Resuming it afterwards must
        // refresh the row to show the new count.
        homeController.pause();
        openChat("Vikram Singh");
        // Running started services lets the read marking reach the store. The wait then checks the
        // stored unread count of the first contact, not the screen.
        runStartedServices();
        await(() -> WACApplication.getInstance().getAppComponent().getContactsChangeListener().load().get(0).getUnreadCount() == 0);
        controller.pause();
        homeController.resume();
        await(() -> "0".equals(rowText("Vikram Singh", R.id.rowChatUnreadTV)));
    }
}
