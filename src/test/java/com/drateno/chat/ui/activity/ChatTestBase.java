/*
 * Shared setup for the chat tests. It logs the app in as one user, logs a peer in as a second
 * account over its own connection, opens the home screen, and waits for its three chats. The
 * helpers find chat rows by their displayed name, open a chat from its row, send text until the
 * peer sees it, and build text-message JSON. The protected fields track the current screens:
 * openChat replaces controller and chat on each call, and teardown finishes whichever chat is
 * left.
 */
package com.drateno.chat.ui.activity;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.runStartedServices;
import static com.drateno.chat.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.ChatPeer;
import com.drateno.chat.adapters.ChatContactsAdapter;
import com.drateno.chat.adapters.MessageAdapter;
import com.drateno.chat.core.model.ForwardMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Asha on the home screen and Vikram as the other side of her chats, for the chat tests.
 */
public abstract class ChatTestBase {

    protected ActivityController<HomeActivity> homeController;
    protected HomeActivity home;
    /**
     * The peer's connection; tests read its received frames and use it to post messages and call
     * REST endpoints as the second account.
     */
    protected ChatPeer vikram;
    /**
     * Holds the controller of the last chat opened, so tests can drive its lifecycle, such as
     * pausing or destroying it.
     */
    protected ActivityController<ChatActivity> controller;
    protected ChatActivity chat;

    @Before
    public void logInBoth() throws Exception {
        // The app must be logged in before HomeActivity is built, since the home screen loads that
        // account's chats.
        loginAs("asha.rao@ping.example", "Secret123");
        vikram = ChatPeer.login("vikram.singh@ping.example", "Secret456");
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        // Every test relies on the home list holding exactly these three chats before it starts.
        await(() -> chatList().getItemCount() == 3);
    }

    @After
    public void closePeer() {
        vikram.close();
        // a chat screen left open would take the events that reach later tests
        if (chat != null) {
            chat.finish();
        }
    }

    protected ChatContactsAdapter chatList() {
        return (ChatContactsAdapter) ((RecyclerView) home.findViewById(R.id.chatListRV)).getAdapter();
    }

    /* The chat list's row that shows the name. */
    protected View chatRow(String name) {
        RecyclerView chats = home.findViewById(R.id.chatListRV);
        // Only laid-out children are scanned, so a chat scrolled off screen is not found and the
        // search ends in an AssertionError.
        for (int i = 0; i < chats.getChildCount(); i++) {
            if (name.equals(((TextView) chats.getChildAt(i).findViewById(R.id.rowChatNameTV)).getText().toString())) {
                return chats.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    protected String rowText(String name, int id) {
        return ((TextView) chatRow(name).findViewById(id)).getText().toString();
    }

    /* Taps the chat list's row of the name and opens the chat screen it starts, with its history. */
    protected MessageAdapter openChat(String name) throws Exception {
        chatRow(name).performClick();
        // The tapped row only records a start intent, so the chat activity is built and set up
        // from that intent.
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        chat = controller.get();
        final MessageAdapter messages = (MessageAdapter) ((RecyclerView) chat.findViewById(R.id.singleChatMessagesLV)).getAdapter();
        // The test waits until the history has loaded, so callers get an adapter with at least one
        // message.
        await(() -> messages.getItemCount() > 0);
        return messages;
    }

    /* Types and sends the text, running the upload service the screen starts (from its own thread) until the peer has it. */
    protected void send(final String text) throws Exception {
        type(chat, R.id.singleChatInputET, text);
        click(chat, R.id.singleChatSendActionIV);
        // The whole frame list is turned into a string and searched. Any frame that contains the
        // text counts, including one from an earlier, identical send.
        await(() -> {
            runStartedServices();
            return vikram.frames.toString().contains(text);
        });
    }

    /* A message of the text to the contact (a user for chatType 0, a group for 1), as the stand-in takes it. */
    protected static JsonObject textMessage(int receiverId, int chatType, String text) {
        // Every text message these tests post uses messageType 1. A null text is stored by Gson as
        // a JSON null.
        JsonObject message = new JsonObject();
        message.addProperty("receiverId", receiverId);
        message.addProperty("chatType", chatType);
        message.addProperty("messageType", 1);
        message.addProperty("text", text);
        return message;
    }

    protected static ForwardMessage newest(MessageAdapter messages) {
        // The newest message is the list's last element. An empty list throws
        // IndexOutOfBoundsException.
        return messages.messages.get(messages.messages.size() - 1);
    }
}
