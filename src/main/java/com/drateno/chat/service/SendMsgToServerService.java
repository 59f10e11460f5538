package com.drateno.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.event.AcknowledgementEvent;
import com.drateno.chat.core.model.AcknowledgementData;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Uploads the messages and deletions waiting in the chat store, on a worker thread, then stops.
 */
public class SendMsgToServerService extends Service {

    private static final String TAG = "SendMsgToServerService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /**
     * Uploads each pending message (the stored row takes the server's answer, and an
     * AcknowledgementEvent is posted), then each pending deletion; stops at the first failure.
     * True when nothing is left. Not on the main thread; one upload at a time.
     */
    static synchronized boolean upload() {
        ChatDao chatDao = WACApplication.getInstance().getAppComponent().getChatDao();
        try {
            for (ForwardMessage message : chatDao.getPendingMessages()) {
                ForwardMessage stored = ApiClient.post(AppConstants.rmsUrl + "/messages", message, ForwardMessage.class);
                chatDao.storeMessage(stored);
                JsonObject acknowledgement = new JsonObject();
                acknowledgement.addProperty("senderId", stored.getSenderId());
                acknowledgement.addProperty("receiverId", stored.getReceiverId());
                acknowledgement.addProperty("chatType", stored.getChatType());
                acknowledgement.addProperty("localTimestamp", stored.getLocalTimestamp());
                acknowledgement.addProperty("messageId", stored.getMessageId());
                EventBus.getDefault().post(new AcknowledgementEvent(ApiClient.GSON.fromJson(acknowledgement, AcknowledgementData.class)));
            }
            for (Map.Entry<Long, String> deletion : chatDao.getPendingDeletions().entrySet()) {
                ApiClient.post(AppConstants.rmsUrl + "/messages/delete", JsonParser.parseString(deletion.getValue()), Object.class);
                chatDao.removeDeletion(deletion.getKey());
            }
            return true;
        } catch (ApiError e) {
            Logger.info(TAG, "upload failed: " + e.getMessage());
            return false;
        }
    }
}
