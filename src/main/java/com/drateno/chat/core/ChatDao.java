/*
 * Keeps chats offline in SQLite and queues local changes for the server. Sending code saves its
 * own messages as pending, and getPendingMessages, getPendingDeletions and getPendingReadMarks
 * hand the queued work to whatever uploads it. That code then calls removeDeletion or
 * removeReadMark and stores the server's copy through storeMessage, which matches it back to its
 * pending row. Reads go through query, which rebuilds each message from its JSON and overlays the
 * column values, so columns and JSON are always written together by values.
 */
package com.drateno.chat.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.model.Attachment;
import com.drateno.chat.core.model.DraftMessage;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.entities.WACApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's local store ("chat.db"): messages of every chat, drafts, and the deletions and read
 * marks still to be sent to the server. Each message row keeps the message as JSON; its columns
 * (server id, creation time, sync and read state) win over the JSON when a message is read back.
 * Read status: 0 received and unread, 1 received and read, 2 own message. Sync status: 1 waits
 * for upload, 0 is on the server.
 */
public class ChatDao extends SQLiteOpenHelper {

    private static final String MESSAGES = "messages";
    /**
     * Order matters: query reads these by position 0 to 5, so any change here must match the
     * indexes used there.
     */
    private static final String COLUMNS = "messageId, createdOn, syncStatus, readStatus, readDate, json";

    public ChatDao(Context context) {
        super(context, "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // localTimestamp and senderId exist to find an own pending message again when the server
        // answers with its id; the rest of the message lives in json.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, contactId INTEGER, chatType INTEGER,"
                + " messageId INTEGER, localTimestamp INTEGER, senderId INTEGER, createdOn INTEGER, syncStatus INTEGER,"
                + " readStatus INTEGER, readDate INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE drafts (contactId INTEGER, chatType INTEGER, text TEXT, parentId INTEGER,"
                + " PRIMARY KEY (contactId, chatType))");
        // Each row holds a finished JSON body built by deleteMessages, handed out unchanged by
        // getPendingDeletions.
        db.execSQL("CREATE TABLE deletions (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT)");
        // One row per chat: a newer read mark replaces the older one, so only the latest position
        // waits to be sent.
        db.execSQL("CREATE TABLE readMarks (contactId INTEGER, chatType INTEGER, messageId INTEGER,"
                + " PRIMARY KEY (contactId, chatType))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteDraft(long contactId, int chatType) {
        getWritableDatabase().delete("drafts", "contactId = ? AND chatType = ?", args(contactId, chatType));
    }

    /**
     * The chat's draft, or null when it has none.
     */
    public DraftMessage getDraft(long contactId, int chatType) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT text, parentId FROM drafts WHERE contactId = ? AND chatType = ?",
                args(contactId, chatType))) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DraftMessage draft = new DraftMessage();
            draft.setText(cursor.getString(0));
            draft.setParentId(cursor.getLong(1));
            return draft;
        }
    }

    public void saveDraft(long contactId, int chatType, DraftMessage draft) {
        ContentValues values = new ContentValues();
        values.put("contactId", contactId);
        values.put("chatType", chatType);
        values.put("text", draft.getText());
        values.put("parentId", draft.getParentId());
        // CONFLICT_REPLACE on the (contactId, chatType) key overwrites the chat's earlier draft
        // instead of failing.
        getWritableDatabase().insertWithOnConflict("drafts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a message of this device: readStatus 2 (own), syncStatus 1 (to upload).
     */
    public void saveMessage(int contactId, int readStatus, int syncStatus, ForwardMessage message) {
        // values parses createdOn as a number, so a message with a null or non-numeric createdOn
        // throws NumberFormatException here.
        ContentValues values = values(message);
        values.put("contactId", contactId);
        values.put("syncStatus", syncStatus);
        values.put("readStatus", readStatus);
        getWritableDatabase().insert(MESSAGES, null, values);
    }

    /**
     * Stores a message that came from the server (socket, history or upload answer). An own message
     * of this device replaces its pending row (syncStatus 1), found by local timestamp; a message
     * already stored is updated; any other is added, unread when someone else sent it and the server
     * has no read mark.
     */
    public synchronized void storeMessage(ForwardMessage message) {
        int userId = WACApplication.getInstance().getCurrentUser().getUserId();
        boolean own = message.getSenderId() == userId;
        // Chat type 1 and own messages are keyed by receiver; other received messages are keyed by
        // sender. With user 7: 7 to 9 gives contact 9, 9 to 7 gives 9, and in chat type 1 a
        // message from 9 to 40 gives 40.
        int contactId = message.getChatType() == 1 || own ? message.getReceiverId() : message.getSenderId();
        // Direction 1 marks an own message and 2 a received one; it is saved inside the JSON,
        // because values serializes the message after this.
        message.setDirection(own ? 1 : 2);
        ContentValues values = values(message);
        values.put("contactId", contactId);
        values.put("syncStatus", message.getSyncStatus());
        // The update-then-insert sequence runs under this object's lock, so two threads storing
        // the same message cannot both find no row and insert it twice.
        SQLiteDatabase db = getWritableDatabase();
        int updated = 0;
        if (own) {
            // Only rows still pending (syncStatus 1) match, so an echo of an own message that is
            // already synced falls through to the messageId lookup.
            updated = db.update(MESSAGES, values, "senderId = ? AND localTimestamp = ? AND chatType = ? AND contactId = ? AND syncStatus = 1",
                    args(userId, message.getLocalTimestamp(), message.getChatType(), contactId));
        }
        if (updated == 0) {
            // Neither update touches readStatus, so a message already read locally stays read when
            // the server sends it again.
            updated = db.update(MESSAGES, values, "messageId = ? AND chatType = ?", args(message.getMessageId(), message.getChatType()));
        }
        if (updated == 0) {
            // Only a new row gets a read status: 2 for own, 1 when the server says read, 0 for any
            // other server value.
            values.put("readStatus", own ? 2 : message.getReadStatus() == 1 ? 1 : 0);
            db.insert(MESSAGES, null, values);
        }
    }

    /**
     * Removes messages locally and, for those the server has, records the deletion for upload
     * (deleteType 1 for me, 2 for everyone).
     */
    public void deleteMessages(int userId, int contactId, int chatType, List<ForwardMessage> messages, int deleteType) {
        JSONArray messageIds = new JSONArray();
        SQLiteDatabase db = getWritableDatabase();
        for (ForwardMessage message : messages) {
            // Removed locally whether synced or not; rows still pending never reached the server,
            // so they need no deletion record.
            db.delete(MESSAGES, "contactId = ? AND chatType = ? AND messageId = ?", args(contactId, chatType, message.getMessageId()));
            if (message.getSyncStatus() == 0) {
                messageIds.put(message.getMessageId());
            }
        }
        // With an empty list or only pending messages, nothing is queued.
        if (messageIds.length() == 0) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("contactId", contactId);
            body.put("chatType", chatType);
            body.put("messageIds", messageIds);
            body.put("deleteType", deleteType);
            ContentValues values = new ContentValues();
            values.put("body", body.toString());
            db.insert("deletions", null, values);
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one so callers need no handling.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes messages that were deleted elsewhere.
     */
    public void removeMessages(int chatType, JSONArray messageIds) {
        for (int i = 0; i < messageIds.length(); i++) {
            // Matches on chatType and messageId only, so every stored row with that id in the chat
            // type is removed, whichever contact it belongs to.
            getWritableDatabase().delete(MESSAGES, "chatType = ? AND messageId = ?", args(chatType, messageIds.optLong(i)));
        }
    }

    public ForwardMessage getMessage(long messageId, int chatType) {
        List<ForwardMessage> messages = query("SELECT " + COLUMNS + " FROM messages WHERE messageId = ? AND chatType = ?",
                args(messageId, chatType));
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * The attachment of a stored message with this id, with its download address; null when no
     * stored message has it.
     */
    public Attachment getAttachment(long attachmentId) {
        for (ForwardMessage message : query("SELECT " + COLUMNS + " FROM messages WHERE json LIKE ?",
                args("%\"attachmentId\":" + attachmentId + "%"))) {
            if (message.getAttachments() != null) {
                for (Attachment attachment : message.getAttachments()) {
                    if (attachment.getAttachmentId() == attachmentId) {
                        return attachment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * At most limit messages of a chat created before the given time, oldest first.
     */
    public List<ForwardMessage> getHistory(int contactId, int chatType, long before, int limit) {
        // Sorting newest first with LIMIT picks the latest limit rows before the cutoff, and
        // reversing them gives oldest first. With createdOn 10, 20, 30, 40, before 35 and limit 2,
        // the query yields 30, 20 and the result is 20, 30. _id breaks ties in insert order.
        List<ForwardMessage> page = query("SELECT " + COLUMNS + " FROM messages WHERE contactId = ? AND chatType = ? AND createdOn < ?"
                + " ORDER BY createdOn DESC, _id DESC LIMIT ?", args(contactId, chatType, before, limit));
        Collections.reverse(page);
        return page;
    }

    /**
     * Messages of this device that wait for upload, oldest first.
     */
    public List<ForwardMessage> getPendingMessages() {
        // Ordered by _id so uploads keep the order in which messages were saved.
        return query("SELECT " + COLUMNS + " FROM messages WHERE syncStatus = 1 ORDER BY _id", new String[0]);
    }

    /**
     * Deletions waiting for upload: row id and request body.
     */
    public Map<Long, String> getPendingDeletions() {
        // LinkedHashMap keeps the query's _id order, so deletions are handed out oldest first.
        Map<Long, String> deletions = new LinkedHashMap<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, body FROM deletions ORDER BY _id", new String[0])) {
            while (cursor.moveToNext()) {
                deletions.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return deletions;
    }

    public void removeDeletion(long id) {
        getWritableDatabase().delete("deletions", "_id = ?", args(id));
    }

    /**
     * Marks the chat's received messages up to the given one as read, and records the read mark for
     * the server. True when a message changed.
     */
    public boolean markMessageRead(int contactId, int chatType, long messageId) {
        // Long.MAX_VALUE stays when the message is not stored, and then every unread received
        // message of the chat is marked read.
        long createdOn = Long.MAX_VALUE;
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT createdOn FROM messages WHERE contactId = ? AND chatType = ? AND messageId = ?",
                args(contactId, chatType, messageId))) {
            if (cursor.moveToFirst()) {
                createdOn = cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("readStatus", 1);
        // readStatus 0 limits this to received unread messages; own rows (2) and read ones are
        // untouched. For example, unread rows at createdOn 100, 200 and 300 with the given message
        // at 200 mark 100 and 200, so changed is 2.
        int changed = getWritableDatabase().update(MESSAGES, values, "contactId = ? AND chatType = ? AND readStatus = 0 AND createdOn <= ?",
                args(contactId, chatType, createdOn));
        // A read mark is queued only when something changed, so repeated calls for the same
        // message add no server work.
        if (changed > 0) {
            ContentValues mark = new ContentValues();
            mark.put("contactId", contactId);
            mark.put("chatType", chatType);
            mark.put("messageId", messageId);
            getWritableDatabase().insertWithOnConflict("readMarks", null, mark, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return changed > 0;
    }

    /**
     * Read marks waiting to be sent: {"contactId","chatType","messageId"} each.
     */
    public List<JSONObject> getPendingReadMarks() {
        List<JSONObject> marks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT contactId, chatType, messageId FROM readMarks", new String[0])) {
            while (cursor.moveToNext()) {
                JSONObject mark = new JSONObject();
                mark.put("contactId", cursor.getInt(0));
                mark.put("chatType", cursor.getInt(1));
                mark.put("messageId", cursor.getLong(2));
                marks.add(mark);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return marks;
    }

    /**
     * Forgets a read mark once sent, unless a newer one replaced it meanwhile.
     */
    public void removeReadMark(int contactId, int chatType, long messageId) {
        getWritableDatabase().delete("readMarks", "contactId = ? AND chatType = ? AND messageId = ?", args(contactId, chatType, messageId));
    }

    /**
     * Records when the other side read one of the chat's messages; query returns it as readDate.
     */
    public void updateUserReadDate(int contactId, int chatType, long messageId, long readDate) {
        ContentValues values = new ContentValues();
        values.put("readDate", readDate);
        getWritableDatabase().update(MESSAGES, values, "contactId = ? AND chatType = ? AND messageId = ?", args(contactId, chatType, messageId));
    }

    private List<ForwardMessage> query(String sql, String[] args) {
        List<ForwardMessage> messages = new ArrayList<>();
        // Fields come from the json column, then the column values overwrite id, creation time,
        // sync status, read status and read date, because markMessageRead and updateUserReadDate
        // change those columns without rewriting json.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ForwardMessage message = ApiClient.GSON.fromJson(cursor.getString(5), ForwardMessage.class);
                message.setMessageId(cursor.getLong(0));
                // createdOn is a string in the model but a number in the table, so it is turned
                // back into text here after values parsed it.
                message.setCreatedOn(Long.toString(cursor.getLong(1)));
                message.setSyncStatus((byte) cursor.getInt(2));
                message.setReadStatus(cursor.getInt(3));
                message.setReadDate(cursor.getLong(4));
                messages.add(message);
            }
        }
        return messages;
    }

    private static ContentValues values(ForwardMessage message) {
        ContentValues values = new ContentValues();
        values.put("chatType", message.getChatType());
        values.put("messageId", message.getMessageId());
        values.put("localTimestamp", message.getLocalTimestamp());
        values.put("senderId", message.getSenderId());
        // Storing it as a number lets getHistory and markMessageRead compare times numerically.
        values.put("createdOn", Long.parseLong(message.getCreatedOn()));
        values.put("json", ApiClient.GSON.toJson(message));
        return values;
    }

    /**
     * Every argument is bound as text through String.valueOf; a null becomes the string "null".
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
