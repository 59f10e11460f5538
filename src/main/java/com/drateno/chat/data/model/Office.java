/*
 * Carries an office's id and name between Android components as a Parcel.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An office of an organisation.
 */
public class Office implements Parcelable {

    private int id;
    private String name;

    /**
     * Reads id then name, the order writeToParcel writes them; both must change together.
     */
    protected Office(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers use this to rebuild an Office or an array of them; Parcelable looks it up by
     * the name CREATOR.
     */
    public static final Creator<Office> CREATOR = new Creator<Office>() {
        @Override
        public Office createFromParcel(Parcel in) {
            return new Office(in);
        }

        @Override
        public Office[] newArray(int size) {
            return new Office[size];
        }
    };
}
