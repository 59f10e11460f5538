/*
 * Carries one PresenceInfo update, a contact id and its new presence value, to the handlers of
 * this event.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.core.model.PresenceInfo;

/**
 * A contact's presence changed.
 */
public class PresenceEvent {

    private final PresenceInfo presence;

    public PresenceEvent(PresenceInfo presence) {
        this.presence = presence;
    }

    public PresenceInfo getPresence() {
        return presence;
    }
}
