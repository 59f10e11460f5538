/*
 * Wraps one ContactUpdateEvent typing prompt, so screens can show or hide that a contact is
 * typing.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.core.model.ContactUpdateEvent;

/**
 * A contact started or stopped typing.
 */
public class PromptEvent {

    private final ContactUpdateEvent update;

    public PromptEvent(ContactUpdateEvent update) {
        this.update = update;
    }

    public ContactUpdateEvent getUpdate() {
        return update;
    }
}
