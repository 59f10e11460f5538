/*
 * Wraps one IqRequest answer from the socket, so handlers can tell it apart from other events.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.core.model.IqRequest;

/**
 * An IQ answer that came over the socket.
 */
public class IqEvent {

    private final IqRequest iq;

    public IqEvent(IqRequest iq) {
        this.iq = iq;
    }

    public IqRequest getIq() {
        return iq;
    }
}
