/*
 * Represents one chat message in either direction and extends OutgoingPacket, so its messageType
 * and senderId travel with it. It is Parcelable, so a whole message can be handed between Android
 * components, including the replied-to parentMessage and the attachment list, and Cloneable for
 * quick copies. The Parcel constructor and writeToParcel must keep the same field order, starting
 * with the two inherited header fields. All state is set through setters, and deliveryStatus is
 * only ever read here.
 */
package com.drateno.chat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A chat message, sent or received, with its attachments and the message it replies to.
 */
public class ForwardMessage extends OutgoingPacket implements Parcelable, Cloneable {

    private long messageId;
    private long localTimestamp;
    private long parentId;
    /**
     * The replied-to message itself, parcelled recursively inside this one; a null is allowed and
     * comes back as null.
     */
    private ForwardMessage parentMessage;
    private String senderName;
    private int receiverId;
    private int chatType;
    private int direction;
    private int readStatus;
    private long readDate;
    private int deliveryStatus;
    private String text;
    private String createdOn;
    /**
     * Single byte of sync state, parcelled with writeByte and readByte.
     */
    private byte syncStatus;
    private List<Attachment> attachments;

    public ForwardMessage() {
    }

    /**
     * Rebuilds a message in writeToParcel's order: first the inherited messageType and senderId
     * through their setters, then this class's fields. Reading one field out of order shifts every
     * later value.
     */
    protected ForwardMessage(Parcel in) {
        setMessageType(in.readInt());
        setSenderId(in.readInt());
        messageId = in.readLong();
        localTimestamp = in.readLong();
        parentId = in.readLong();
        parentMessage = in.readParcelable(ForwardMessage.class.getClassLoader());
        senderName = in.readString();
        receiverId = in.readInt();
        chatType = in.readInt();
        direction = in.readInt();
        readStatus = in.readInt();
        readDate = in.readLong();
        deliveryStatus = in.readInt();
        text = in.readString();
        createdOn = in.readString();
        syncStatus = in.readByte();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        attachments = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public ForwardMessage clone() throws CloneNotSupportedException {
        return (ForwardMessage) super.clone();
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public ForwardMessage getParentMessage() {
        return parentMessage;
    }

    public void setParentMessage(ForwardMessage parentMessage) {
        this.parentMessage = parentMessage;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setReadDate(long readDate) {
        this.readDate = readDate;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public byte getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(byte syncStatus) {
        this.syncStatus = syncStatus;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited header fields go first, matching the Parcel constructor.
        dest.writeInt(getMessageType());
        dest.writeInt(getSenderId());
        dest.writeLong(messageId);
        dest.writeLong(localTimestamp);
        dest.writeLong(parentId);
        // Nested write of the parent with the same flags; a reply chain nests one level for each
        // parent.
        dest.writeParcelable(parentMessage, flags);
        dest.writeString(senderName);
        dest.writeInt(receiverId);
        dest.writeInt(chatType);
        dest.writeInt(direction);
        dest.writeInt(readStatus);
        dest.writeLong(readDate);
        dest.writeInt(deliveryStatus);
        dest.writeString(text);
        dest.writeString(createdOn);
        dest.writeByte(syncStatus);
        // Typed list of Attachment, read back by createTypedArrayList with Attachment.CREATOR.
        dest.writeTypedList(attachments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardMessage> CREATOR = new Creator<ForwardMessage>() {
        @Override
        public ForwardMessage createFromParcel(Parcel in) {
            return new ForwardMessage(in);
        }

        @Override
        public ForwardMessage[] newArray(int size) {
            return new ForwardMessage[size];
        }
    };
}
