/*
 * Wraps one ApiError that came over the socket, so handlers can receive it as its own event type.
 */
package com.drateno.chat.core.event;

import com.drateno.chat.data.model.ApiError;

/**
 * An error the server sent over the socket.
 */
public class ErrorEvent {

    private final ApiError error;

    public ErrorEvent(ApiError error) {
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
