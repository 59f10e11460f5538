/*
 * Read-only holder for one directory entry; nothing in the class sets its fields, so they keep
 * whatever the object was built with.
 */
package com.drateno.chat.data.model;

import java.util.List;

/**
 * An entry of the organisation's directory: an office or a person, with its phone numbers.
 */
public class DirectoryEntity {

    private int id;
    private String name;
    private String description;
    private String contactPerson;
    private String contactEmail;
    /**
     * A free string; the class checks none of its values.
     */
    private String entityType;
    /**
     * May be null or empty; each PhoneNumber carries its own country and area code.
     */
    private List<PhoneNumber> phoneNumbers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getEntityType() {
        return entityType;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
