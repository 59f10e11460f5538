package com.drateno.chat.core.model;

/**
 * A message typed but not sent yet, with the message it replies to.
 */
public class DraftMessage {

    private String text;
    private long parentId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public String toString() {
        return "DraftMessage{text=" + text + ", parentId=" + parentId + "}";
    }
}
