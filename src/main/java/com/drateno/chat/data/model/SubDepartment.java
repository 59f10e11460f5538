/*
 * Carries a sub-department's id and name as a Parcel, so it can sit in a Department's parcelled
 * list.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A part of a department.
 */
public class SubDepartment implements Parcelable {

    private int id;
    private String name;

    /**
     * Reads id then name, as writeToParcel writes them; Department's list relies on each element
     * consuming exactly its own fields, or every later element shifts.
     */
    protected SubDepartment(Parcel in) {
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
     * Department's createTypedArrayList calls this once per element.
     */
    public static final Creator<SubDepartment> CREATOR = new Creator<SubDepartment>() {
        @Override
        public SubDepartment createFromParcel(Parcel in) {
            return new SubDepartment(in);
        }

        @Override
        public SubDepartment[] newArray(int size) {
            return new SubDepartment[size];
        }
    };
}
