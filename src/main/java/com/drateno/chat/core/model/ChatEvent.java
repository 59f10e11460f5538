package com.drateno.chat.core.model;

/**
 * A chat or group event the server sends, such as a member added or a group closed.
 */
public class ChatEvent {

    private int eventType;
    private int groupId;
    private String targetId;
    private long messageId;
    private int contactId;

    public int getEventType() {
        return eventType;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getContactId() {
        return contactId;
    }
}
