/*
 * Caches the chat list and group info fetched from the server through blocking ApiClient calls, so
 * callers must run on a worker thread. load replaces the whole list and records each group's
 * MessageStatus by contact id; loadGroup refreshes one group, and getGroup falls back to the
 * cached entry when that request fails. Cache reads and writes lock this object, while network
 * calls run outside the lock, so a slow request does not block getContact.
 */
package com.drateno.chat.data;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.model.MessageStatus;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's chats (other users and groups) as the server last listed them, and the groups' info.
 */
public class ContactsChangeListener {

    /**
     * Gson type for a JSON array of ChatContact, reused by both list requests.
     */
    private static final Type CONTACT_LIST = new TypeToken<List<ChatContact>>() {
    }.getType();

    private List<ChatContact> contacts = new ArrayList<>();
    /**
     * Group id to info; entries here are only added or replaced, never removed, so a group missing
     * from a later list keeps its last info.
     */
    private final Map<Integer, MessageStatus> groups = new HashMap<>();

    /**
     * Loads the chats from the server and keeps them; not on the main thread.
     */
    public List<ChatContact> load() throws ApiError {
        List<ChatContact> loaded = ApiClient.call("GET", AppConstants.rmsUrl + "/contacts", null, CONTACT_LIST);
        synchronized (this) {
            contacts = loaded;
            for (ChatContact contact : loaded) {
                if (contact.getChatType() == 1 && contact.getGroup() != null) {
                    groups.put((int) contact.getContactId(), contact.getGroup());
                }
            }
        }
        // Returns a copy, so callers can change their list without touching the cached one.
        return new ArrayList<>(loaded);
    }

    /**
     * Every other user of the user's organisation, from the server; not on the main thread.
     */
    public List<ChatContact> loadUsers() throws ApiError {
        return ApiClient.call("GET", AppConstants.rmsUrl + "/users", null, CONTACT_LIST);
    }

    /**
     * The kept chat, or null.
     */
    public synchronized ChatContact getContact(int contactId, int chatType) {
        for (ChatContact contact : contacts) {
            // Linear scan; the int id widens to long for the comparison, and the first match wins
            // if ids repeat.
            if (contact.getContactId() == contactId && contact.getChatType() == chatType) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Loads a group's info from the server and keeps it; not on the main thread.
     */
    public MessageStatus loadGroup(int groupId) throws ApiError {
        MessageStatus group = ApiClient.call("GET", AppConstants.rmsUrl + "/group?groupId=" + groupId, null, MessageStatus.class);
        synchronized (this) {
            groups.put(groupId, group);
        }
        return group;
    }

    /**
     * The group's current info from the server, else the kept one (null when none); not on the
     * main thread.
     */
    public MessageStatus getGroup(int groupId) {
        try {
            return loadGroup(groupId);
        } catch (ApiError e) {
            synchronized (this) {
                return groups.get(groupId);
            }
        }
    }
}
