/*
 * Carries one inviting organisation's id and name between components as a Parcel.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An organisation that invited a verified phone number.
 */
public class OrgInvitation implements Parcelable {

    /**
     * Has no getter, yet it is still written to and read from the Parcel, so it survives passing
     * between components.
     */
    private int organizationId;
    private String organizationName;

    /**
     * Reads in writeToParcel's order, organizationId then organizationName.
     */
    protected OrgInvitation(Parcel in) {
        organizationId = in.readInt();
        organizationName = in.readString();
    }

    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(organizationId);
        dest.writeString(organizationName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrgInvitation> CREATOR = new Creator<OrgInvitation>() {
        @Override
        public OrgInvitation createFromParcel(Parcel in) {
            return new OrgInvitation(in);
        }

        @Override
        public OrgInvitation[] newArray(int size) {
            return new OrgInvitation[size];
        }
    };
}
