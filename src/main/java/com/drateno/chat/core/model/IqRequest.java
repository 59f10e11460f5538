/*
 * Models an IQ exchange as an action name plus a JSONObject payload: fromJson reads an incoming
 * one, and toJson builds the outgoing socket frame together with the inherited header fields.
 */
package com.drateno.chat.core.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An IQ request or answer: an action name and its JSON data.
 */
public class IqRequest extends OutgoingPacket {

    private String action;
    /**
     * Marked transient, so Java serialization and Gson skip it; toJson adds it explicitly.
     */
    private transient JSONObject data;

    /**
     * Reads the action and the data of an IQ object.
     */
    public static IqRequest fromJson(JSONObject json) {
        IqRequest request = new IqRequest();
        // A missing action yields null through the explicit fallback; data is null when it is
        // absent or not a JSON object.
        request.action = json.optString("action", null);
        request.data = json.optJSONObject("data");
        return request;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * The socket frame, with data as a JSON object.
     */
    public String toJson() {
        // Builds the frame from a map, so data stays a nested JSON object instead of a quoted
        // string.
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("messageType", getMessageType());
        json.put("senderId", getSenderId());
        json.put("action", action);
        json.put("data", data);
        return new JSONObject(json).toString();
    }
}
