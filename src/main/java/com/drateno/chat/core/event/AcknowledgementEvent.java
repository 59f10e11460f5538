/*
 * Wraps the parsed data of an "ack" frame so SocketConnection can post it on EventBus, where
 * subscribers receive it by this class.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.core.model.AcknowledgementData;

/**
 * The server's acknowledgement of a message the app sent.
 */
public class AcknowledgementEvent {

    private final AcknowledgementData acknowledgement;

    public AcknowledgementEvent(AcknowledgementData acknowledgement) {
        this.acknowledgement = acknowledgement;
    }

    public AcknowledgementData getAcknowledgement() {
        return acknowledgement;
    }
}
