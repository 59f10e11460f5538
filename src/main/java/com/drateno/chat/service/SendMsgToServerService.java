/*
 * Each start runs upload on a new thread and then stops with its startId; the job service calls
 * the same static method. Both hold the lock on this class, so two passes never run at once.
 * Messages go first, each after its attachments, then deletions.
 */
package com.drateno.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.event.AcknowledgementEvent;
import com.drateno.chat.core.model.AcknowledgementData;
import com.drateno.chat.core.model.Attachment;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
                // Runs whatever upload returned, so the service also stops after a failure; the
                // system does not restart it after a kill.
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /**
     * Uploads each pending message, its new attachments first (the stored row takes the server's
     * answer, and an AcknowledgementEvent is posted), then each pending deletion; stops at the
     * first failure. True when nothing is left. Not on the main thread; one upload at a time.
     */
    static synchronized boolean upload() {
        ChatDao chatDao = WACApplication.getInstance().getAppComponent().getChatDao();
        try {
            for (ForwardMessage message : chatDao.getPendingMessages()) {
                // Attachments go first so the message posted next carries their server addresses.
                uploadAttachments(message);
                ForwardMessage stored = ApiClient.post(AppConstants.rmsUrl + "/messages", message, ForwardMessage.class);
                // The server's answer, not the sent object, is stored and used for the
                // acknowledgement.
                chatDao.storeMessage(stored);
                // Built as JSON and turned into AcknowledgementData by Gson, so these property
                // names must match that class's fields as Gson maps them.
                JsonObject acknowledgement = new JsonObject();
                acknowledgement.addProperty("senderId", stored.getSenderId());
                acknowledgement.addProperty("receiverId", stored.getReceiverId());
                acknowledgement.addProperty("chatType", stored.getChatType());
                acknowledgement.addProperty("localTimestamp", stored.getLocalTimestamp());
                acknowledgement.addProperty("messageId", stored.getMessageId());
                EventBus.getDefault().post(new AcknowledgementEvent(ApiClient.GSON.fromJson(acknowledgement, AcknowledgementData.class)));
            }
            // Reached only after every message succeeded; each value is JSON text sent as the
            // body, and its key is removed only after the post returns.
            for (Map.Entry<Long, String> deletion : chatDao.getPendingDeletions().entrySet()) {
                ApiClient.post(AppConstants.rmsUrl + "/messages/delete", JsonParser.parseString(deletion.getValue()), Object.class);
                chatDao.removeDeletion(deletion.getKey());
            }
            return true;
        } catch (ApiError | IOException e) {
            Logger.info(TAG, "upload failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Uploads each attachment of the message that the server does not have yet (no url), as the
     * base64 of its file, and sets the download address the server gives it.
     */
    private static void uploadAttachments(ForwardMessage message) throws ApiError, IOException {
        // No attachments list means nothing to upload.
        if (message.getAttachments() == null) {
            return;
        }
        for (Attachment attachment : message.getAttachments()) {
            // An attachment that already has a url is skipped.
            if (attachment.getUrl() == null) {
                JsonObject body = new JsonObject();
                body.addProperty("fileName", attachment.getFileName());
                body.addProperty("fileType", attachment.getFileType());
                // The whole file is read into memory, and base64 grows it by a third: 3000 bytes
                // become 4000 characters; NO_WRAP keeps them on one line.
                body.addProperty("data", Base64.encodeToString(readFile(attachment.getPhoneFilePath()), Base64.NO_WRAP));
                JsonObject answer = ApiClient.post(AppConstants.rmsUrl + "/attachments", body, JsonObject.class);
                // Set on the message object itself, which the following post sends.
                attachment.setUrl(answer.get("url").getAsString());
            }
        }
    }

    private static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at end of file, ending the loop; each pass copies only the bytes
            // actually read.
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }
}
