/*
 * Posts a RefreshListEvent on the default EventBus. Every subscriber registered for that event
 * reacts, and the caller waits for none of them.
 */
package com.drateno.chat.utils;

import com.drateno.chat.core.event.RefreshListEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the chat lists that unread counts changed (RefreshListEvent type 1), so they reload.
 */
public class UnreadCountRefresher {

    public void refresh() {
        EventBus.getDefault().post(new RefreshListEvent(1));
    }
}
