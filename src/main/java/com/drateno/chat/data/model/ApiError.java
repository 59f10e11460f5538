/*
 * Checked exception carrying a server error code and text; the message joins them, so
 * ApiError(404, "Not found") reads "404 Not found".
 */
package com.drateno.chat.data.model;

/**
 * An error answered by a server ({@code {"code": .., "text": ..}}), or code 0 when no answer came.
 */
public class ApiError extends Exception {

    private final int code;
    private final String text;

    public ApiError(int code, String text) {
        super(code + " " + text);
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
