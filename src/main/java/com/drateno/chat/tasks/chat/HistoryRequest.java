/*
 * Fetches one page of a chat's history before a time from the server and writes each message into
 * the chat store. It then answers the store's own page for the same bounds, so messages stored
 * only on this device are merged in.
 */
package com.drateno.chat.tasks.chat;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The server's page of a chat's history before a time, stored; answers the stored page, which
 * also holds this device's messages still waiting for upload.
 */
public final class HistoryRequest {

    private static final Type MESSAGE_LIST = new TypeToken<List<ForwardMessage>>() {
    }.getType();

    public static List<ForwardMessage> fetch(int contactId, int chatType, long before) throws ApiError {
        // For example, contactId 7, chatType 1 and before 1000 request
        // /history?contactId=7&chatType=1&before=1000&limit=20 on AppConstants.rmsUrl; a failed
        // call throws before anything is stored.
        List<ForwardMessage> page = ApiClient.call("GET", AppConstants.rmsUrl + "/history?contactId=" + contactId + "&chatType=" + chatType
                + "&before=" + before + "&limit=" + LoadChatHistoryTask.PAGE_SIZE, null, MESSAGE_LIST);
        ChatDao chatDao = WACApplication.getInstance().getAppComponent().getChatDao();
        for (ForwardMessage message : page) {
            chatDao.storeMessage(message);
        }
        return chatDao.getHistory(contactId, chatType, before, LoadChatHistoryTask.PAGE_SIZE);
    }
}
