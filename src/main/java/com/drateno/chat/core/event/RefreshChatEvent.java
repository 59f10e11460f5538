/*
 * Names the chat whose stored messages changed, by contact id, and how they changed, as an int
 * refresh type that is passed through untouched.
 */
package com.drateno.chat.core.event;

/**
 * A chat's stored messages changed (refresh type 1: messages deleted).
 */
public class RefreshChatEvent {

    private final int contactId;
    private final int refreshType;

    public RefreshChatEvent(int contactId, int refreshType) {
        this.contactId = contactId;
        this.refreshType = refreshType;
    }

    public int getContactId() {
        return contactId;
    }

    public int getRefreshType() {
        return refreshType;
    }
}
