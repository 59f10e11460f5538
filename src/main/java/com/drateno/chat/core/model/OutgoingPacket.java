/*
 * Supplies the two header fields that every outgoing packet carries, messageType and senderId,
 * both 0 until set; ForwardMessage parcels them first, and IqRequest puts them first in its frame.
 */
package com.drateno.chat.core.model;

/**
 * A packet the app sends over the chat socket: a chat message or an IQ request.
 */
public abstract class OutgoingPacket {

    private int messageType;
    private int senderId;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }
}
