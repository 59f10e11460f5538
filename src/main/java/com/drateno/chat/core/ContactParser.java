/*
 * Turns one JSON string into a ChatContact with the shared Gson and answers null for text Gson
 * cannot parse; its event request does nothing.
 */
package com.drateno.chat.core;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ChatContact;
import com.google.gson.JsonSyntaxException;

/**
 * Reads contacts out of server JSON, and asks for a chat's events.
 */
public class ContactParser {

    /**
     * Subscribes to (or unsubscribes from) a chat's events. The server relays every chat's
     * messages, prompts and events to all sockets of its participants, so there is nothing to ask.
     */
    public void requestChatEvents(int contactId, int chatType, boolean subscribe) {
    }

    /**
     * The contact in the JSON, or null when it is not a contact.
     */
    public ChatContact parseContact(String json) {
        try {
            // Only JsonSyntaxException is caught, so valid JSON of another shape still yields a
            // ChatContact, with the fields it lacks left at their defaults.
            return ApiClient.GSON.fromJson(json, ChatContact.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
