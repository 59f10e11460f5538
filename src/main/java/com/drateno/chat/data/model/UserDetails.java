package com.drateno.chat.data.model;

/**
 * A user's profile: designation, organisation attributes and contact data.
 */
public class UserDetails {

    private String designation;
    private String department;
    private int departmentId;
    private String subDepartment;
    private int subDepartmentId;
    private String office;
    private int officeId;
    private String bloodGroup;
    private String countryCode;
    private String mobileNumber;
    private String email;
    private String profilePhoto;

    public String getDesignation() {
        return designation;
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
}
