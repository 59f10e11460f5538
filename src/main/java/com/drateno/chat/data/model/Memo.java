/*
 * Read-only memo record; nothing in the class sets its fields.
 */
package com.drateno.chat.data.model;

/**
 * A memo sent to the user, with whether the user has read it.
 */
public class Memo {

    private int id;
    private String title;
    private String message;
    private String sender;
    /**
     * Kept as the text it arrived in; nothing here parses it.
     */
    private String date;
    private boolean readFlag;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getDate() {
        return date;
    }

    public boolean getReadFlag() {
        return readFlag;
    }
}
