/*
 * Read-only parts of one phone number, each a separate string; nothing here joins or formats them.
 */
package com.drateno.chat.data.model;

/**
 * A phone number of a directory entry: country code, area code (none for a mobile), the local
 * number and an optional extension.
 */
public class PhoneNumber {

    private String countryCode;
    /**
     * As a string, a code such as "044" keeps its leading zero.
     */
    private String areaCode;
    private String number;
    private String extension;

    public String getCountryCode() {
        return countryCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getNumber() {
        return number;
    }

    public String getExtension() {
        return extension;
    }
}
