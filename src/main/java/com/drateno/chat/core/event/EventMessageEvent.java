/*
 * Carries one ChatEvent received over the socket, unchanged, to whoever handles this event type.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.core.model.ChatEvent;

/**
 * A chat or group event that came over the socket.
 */
public class EventMessageEvent {

    private final ChatEvent event;

    public EventMessageEvent(ChatEvent event) {
        this.event = event;
    }

    public ChatEvent getEvent() {
        return event;
    }
}
