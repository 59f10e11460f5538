/*
 * Holds one presence update as read-only values: the contact id and its presence code.
 */
package com.drateno.chat.core.model;

/**
 * A contact's presence: 0 offline, 1 desktop, 2 mobile.
 */
public class PresenceInfo {

    private int contactId;
    private int presence;

    public int getContactId() {
        return contactId;
    }

    public int getPresence() {
        return presence;
    }
}
