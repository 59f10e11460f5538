/*
 * Carries one acknowledgement as read-only values: who sent the message to whom, in which chat
 * type, and the pair that matches the client's local timestamp to the server's message id.
 */
package com.drateno.chat.core.model;

/**
 * The server's acknowledgement of a sent message: its local timestamp and the id the server gave it.
 */
public class AcknowledgementData {

    private int senderId;
    private int receiverId;
    private int chatType;
    private long localTimestamp;
    private long messageId;

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public int getChatType() {
        return chatType;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public long getMessageId() {
        return messageId;
    }
}
