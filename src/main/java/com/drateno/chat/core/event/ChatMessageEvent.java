/*
 * Carries a socket message to EventBus subscribers after SocketConnection has already stored it
 * through ChatDao.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.core.model.ForwardMessage;

/**
 * A chat message that came over the socket.
 */
public class ChatMessageEvent {

    private final ForwardMessage message;

    public ChatMessageEvent(ForwardMessage message) {
        this.message = message;
    }

    public ForwardMessage getMessage() {
        return message;
    }
}
