/*
 * Read-only row of a message's read report; nothing here formats the time or loads the photo.
 */
package com.drateno.chat.data.model;

/**
 * One reader of a message in its read report: who, and when they read it (epoch milliseconds).
 */
public class ReadReportEntry {

    private long userId;
    private String name;
    private long readTime;
    private String photoUrl;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public long getReadTime() {
        return readTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
