/*
 * Reports a change of the socket's state as a type code, an untyped data object and a JSON body;
 * when the type is 1, data holds the close reason, so handlers have to cast it.
 */
package com.drateno.chat.core.event;

import org.json.JSONObject;

/**
 * A change of the chat socket: type 0 opened, type 1 closed (data is the reason).
 */
public class WebSocketEvent {

    private final int type;
    private final Object data;
    private final JSONObject json;

    public WebSocketEvent(int type, Object data, JSONObject json) {
        this.type = type;
        this.data = data;
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public JSONObject getJson() {
        return json;
    }
}
