/*
 * Read-only trip record; start and end stay as text, and nothing here parses them or computes a
 * duration.
 */
package com.drateno.chat.data.model;

/**
 * A trip a user made: its name, start and end ("yyyy-MM-dd HH:mm") and the distance travelled in metres.
 */
public class Trip {

    private String name;
    private String start;
    private String end;
    /**
     * Whole metres: 2500 is 2.5 km.
     */
    private long distance;

    public String getName() {
        return name;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public long getDistance() {
        return distance;
    }
}
