/*
 * Carries an organisation's structure as a Parcel: departments nest their sub-departments, offices
 * stand alone, and each level parcels itself in turn.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An organisation's departments (each with its sub-departments) and offices.
 */
public class Organization implements Parcelable {

    private List<Department> departments;
    private List<Office> offices;

    /**
     * Departments are read before offices, as written; each list is rebuilt by its element's
     * CREATOR, so the nested sub-department lists come back too.
     */
    protected Organization(Parcel in) {
        departments = in.createTypedArrayList(Department.CREATOR);
        offices = in.createTypedArrayList(Office.CREATOR);
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public List<Office> getOffices() {
        return offices;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null.
        dest.writeTypedList(departments);
        dest.writeTypedList(offices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
