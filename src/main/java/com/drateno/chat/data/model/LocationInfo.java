package com.drateno.chat.data.model;

/**
 * The last place the location tracker found, kept as PREF_GPS_LAST_LOCATION.
 */
public class LocationInfo {

    private String address;
    private String city;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
