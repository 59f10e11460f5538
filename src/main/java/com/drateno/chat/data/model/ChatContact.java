/*
 * Describes one entry of the chat list, a user or a group told apart by chatType, with profile
 * fields, live state such as presence and typing, an optional place and, for groups, a nested
 * MessageStatus. It is Parcelable, so a contact can be handed to another screen intact; the Parcel
 * constructor and writeToParcel must list the fields in the same order. Only status, presence,
 * location with its flag, and adminStatus have setters; the rest are read-only.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateno.chat.core.model.MessageStatus;

/**
 * A chat partner, a user or a group, with presence, last place and the latest message of the chat.
 */
public class ChatContact implements Parcelable {

    /**
     * Held as a long; ContactsChangeListener compares it with int ids and casts it to int for its
     * group map.
     */
    private long contactId;
    private int chatType;
    private int contactType;
    private int userType;
    private String name;
    private String designation;
    private String department;
    private String status;
    private String phone;
    private String mobile;
    private String photoUrl;
    private int presence;
    private boolean active;
    private boolean typing;
    private String typingName;
    private boolean hasLocation;
    /**
     * Last known place, kept apart from the hasLocation flag; each has its own setter.
     */
    private LocationInfo location;
    /**
     * Group info for group chats; ContactsChangeListener caches it when chatType is 1 and it is
     * non-null.
     */
    private MessageStatus group;
    private String lastMessage;
    private int unreadCount;
    private int adminStatus;

    /**
     * Reads the fields in writeToParcel's order; the three booleans come back from single bytes,
     * where any non-zero byte means true.
     */
    protected ChatContact(Parcel in) {
        contactId = in.readLong();
        chatType = in.readInt();
        contactType = in.readInt();
        userType = in.readInt();
        name = in.readString();
        designation = in.readString();
        department = in.readString();
        status = in.readString();
        phone = in.readString();
        mobile = in.readString();
        photoUrl = in.readString();
        presence = in.readInt();
        active = in.readByte() != 0;
        typing = in.readByte() != 0;
        typingName = in.readString();
        hasLocation = in.readByte() != 0;
        // Nested parcelables may be null and come back as null; each needs its own class loader to
        // find its CREATOR.
        location = in.readParcelable(LocationInfo.class.getClassLoader());
        group = in.readParcelable(MessageStatus.class.getClassLoader());
        lastMessage = in.readString();
        unreadCount = in.readInt();
        adminStatus = in.readInt();
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * Same value as getContactId, under a second name.
     */
    public long getId() {
        return contactId;
    }

    public int getChatType() {
        return chatType;
    }

    public int getContactType() {
        return contactType;
    }

    public int getUserType() {
        return userType;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDepartment() {
        return department;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPresence() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTyping() {
        return typing;
    }

    public String getTypingName() {
        return typingName;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public MessageStatus getGroup() {
        return group;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(int adminStatus) {
        this.adminStatus = adminStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeInt(chatType);
        dest.writeInt(contactType);
        dest.writeInt(userType);
        dest.writeString(name);
        dest.writeString(designation);
        dest.writeString(department);
        dest.writeString(status);
        dest.writeString(phone);
        dest.writeString(mobile);
        dest.writeString(photoUrl);
        dest.writeInt(presence);
        // Each boolean is one byte, 1 for true and 0 for false, matching the non-zero check when
        // reading.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (typing ? 1 : 0));
        dest.writeString(typingName);
        dest.writeByte((byte) (hasLocation ? 1 : 0));
        dest.writeParcelable(location, flags);
        // Writes MessageStatus inline through its own writeToParcel; it must read back exactly
        // what it wrote, or lastMessage and the later fields shift.
        dest.writeParcelable(group, flags);
        dest.writeString(lastMessage);
        dest.writeInt(unreadCount);
        dest.writeInt(adminStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatContact> CREATOR = new Creator<ChatContact>() {
        @Override
        public ChatContact createFromParcel(Parcel in) {
            return new ChatContact(in);
        }

        @Override
        public ChatContact[] newArray(int size) {
            return new ChatContact[size];
        }
    };
}
