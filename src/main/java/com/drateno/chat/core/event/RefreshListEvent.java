/*
 * Signals that the chat list should reload; its type is an int passed through unchanged.
 */
package com.drateno.chat.core.event;

/**
 * The chat list should reload.
 */
public class RefreshListEvent {

    private final int type;

    public RefreshListEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
