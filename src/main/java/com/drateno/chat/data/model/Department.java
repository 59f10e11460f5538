/*
 * Carries a department's id, name and sub-departments between Android components as a Parcel, each
 * sub-department writing and reading its own fields.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A department of an organisation, with its sub-departments.
 */
public class Department implements Parcelable {

    private int id;
    private String name;
    private List<SubDepartment> subDepartments;

    /**
     * Reads the fields in the order writeToParcel writes them (id, name, then the list); changing
     * one order without the other misreads every later field.
     */
    protected Department(Parcel in) {
        id = in.readInt();
        name = in.readString();
        subDepartments = in.createTypedArrayList(SubDepartment.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubDepartment> getSubDepartments() {
        return subDepartments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // A null list is written as a marker and read back as null by createTypedArrayList, so
        // null survives the round trip.
        dest.writeTypedList(subDepartments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
