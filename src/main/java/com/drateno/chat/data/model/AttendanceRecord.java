/*
 * Holds one attendance entry as read-only strings; in these zero-padded formats, string order
 * matches time order.
 */
package com.drateno.chat.data.model;

/**
 * One marked attendance of a user: when ("yyyy-MM-dd", "HH:mm") and at which place.
 */
public class AttendanceRecord {

    private String date;
    private String time;
    private String place;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getPlace() {
        return place;
    }
}
