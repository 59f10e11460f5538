/*
 * Profile held inside LoginRequest; each named attribute sits beside its numeric id, and only the
 * two sharing flags can be changed.
 */
package com.drateno.chat.data.model;

/**
 * A user's profile: designation, organisation attributes and contact data.
 */
public class UserDetails {

    private String designation;
    /**
     * The name and its id are stored separately; nothing here keeps them in step.
     */
    private String department;
    private int departmentId;
    private String subDepartment;
    private int subDepartmentId;
    private String office;
    private int officeId;
    private String bloodGroup;
    /**
     * Country code and mobile number are separate strings; nothing here joins them.
     */
    private String countryCode;
    private String mobileNumber;
    private String email;
    private String profilePhoto;
    /**
     * The setters change only this object; the stored current user changes once
     * WACApplication.setCurrentUser saves the LoginRequest holding it.
     */
    private boolean tripShared;
    private boolean attendanceShared;

    public String getDesignation() {
        return designation;
    }

    public String getDepartment() {
        return department;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getSubDepartment() {
        return subDepartment;
    }

    public int getSubDepartmentId() {
        return subDepartmentId;
    }

    public String getOffice() {
        return office;
    }

    public int getOfficeId() {
        return officeId;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public boolean isTripShared() {
        return tripShared;
    }

    public void setTripShared(boolean tripShared) {
        this.tripShared = tripShared;
    }

    public boolean isAttendanceShared() {
        return attendanceShared;
    }

    public void setAttendanceShared(boolean attendanceShared) {
        this.attendanceShared = attendanceShared;
    }
}
