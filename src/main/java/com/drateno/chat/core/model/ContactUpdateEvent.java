package com.drateno.chat.core.model;

/**
 * A typing prompt: who started (9) or stopped (10) typing, in which chat.
 */
public class ContactUpdateEvent {

    private int chatType;
    private int senderId;
    private int action;
    private int groupId;
    private String senderName;

    public int getChatType() {
        return chatType;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getAction() {
        return action;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getSenderName() {
        return senderName;
    }
}
