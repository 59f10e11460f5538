/*
 * Holds the ChatContact whose chat should be opened; the receiver reads it with getContact and
 * opens that chat.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.data.model.ChatContact;

/**
 * Asks the chat screen to open a chat with a contact.
 */
public class OpenChatEvent {

    private final ChatContact contact;

    public OpenChatEvent(ChatContact contact) {
        this.contact = contact;
    }

    public ChatContact getContact() {
        return contact;
    }
}
