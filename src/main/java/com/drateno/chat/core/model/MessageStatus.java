/*
 * Holds one group's state as a member sees it and passes it, member id list included, between
 * Android components as a Parcelable. Its only constructor reads a Parcel, and CREATOR calls it. A
 * static, class-wide CONFIG map backs getBoolean, which answers boolean settings that do not
 * depend on any group.
 */
package com.drateno.chat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group as one member sees it: membership, state, admin flag and members.
 */
public class MessageStatus implements Parcelable {

    /**
     * Shared by every instance; getBoolean only reads it.
     */
    private static final Map<String, Boolean> CONFIG = new HashMap<>();

    private int groupId;
    private String name;
    private int membershipStatus;
    private int groupStatus;
    private int adminFlag;
    private int groupType;
    private int creatorId;
    /**
     * Member ids; after reading from a Parcel this is always a fresh ArrayList filled by readList.
     */
    private List<Integer> members;

    protected MessageStatus(Parcel in) {
        groupId = in.readInt();
        name = in.readString();
        membershipStatus = in.readInt();
        groupStatus = in.readInt();
        adminFlag = in.readInt();
        groupType = in.readInt();
        creatorId = in.readInt();
        members = new ArrayList<>();
        // readList needs the class loader for its boxed Integer values, and it reads back in the
        // order writeList wrote.
        in.readList(members, Integer.class.getClassLoader());
    }

    /**
     * A chat setting, or def when it is not set.
     */
    public static boolean getBoolean(String key, boolean def) {
        // A null lookup means the key is not set, so def is returned. A stored false wins even
        // when def is true.
        Boolean value = CONFIG.get(key);
        return value != null ? value : def;
    }

    public String getName() {
        return name;
    }

    public int getMembershipStatus() {
        return membershipStatus;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getCreatorId() {
        return creatorId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(name);
        dest.writeInt(membershipStatus);
        dest.writeInt(groupStatus);
        dest.writeInt(adminFlag);
        dest.writeInt(groupType);
        dest.writeInt(creatorId);
        dest.writeList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageStatus> CREATOR = new Creator<MessageStatus>() {
        @Override
        public MessageStatus createFromParcel(Parcel in) {
            return new MessageStatus(in);
        }

        @Override
        public MessageStatus[] newArray(int size) {
            return new MessageStatus[size];
        }
    };
}
