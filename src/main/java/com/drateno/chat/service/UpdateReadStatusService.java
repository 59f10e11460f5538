/*
 * Drains the chat store's pending read marks over the chat socket: each start launches a worker
 * thread that runs the shared send loop and then stops the service for that start. Each mark goes
 * out as an IQ request and is removed from the store only after its send returns, so a closed
 * socket leaves the failed mark and every later one waiting for the next start.
 */
package com.drateno.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.SocketConnection;
import com.drateno.chat.core.model.IqRequest;
import com.drateno.chat.entities.WACApplication;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONObject;

/**
 * Sends the read marks waiting in the chat store as UpdateChatStatusReadV2 IQ requests over the
 * chat socket, on a worker thread, then stops. Marks stay waiting while the socket is closed.
 */
public class UpdateReadStatusService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send();
                stopSelf(startId);
            }
        }, "UpdateReadStatusService").start();
        // The system does not restart the service after killing it, so pending marks wait for the
        // next explicit start.
        return START_NOT_STICKY;
    }

    /**
     * Static and synchronized, so overlapping starts run the loop one after another instead of
     * reading the same pending marks at the same time.
     */
    private static synchronized void send() {
        ChatDao chatDao = WACApplication.getInstance().getAppComponent().getChatDao();
        SocketConnection socketConnection = WACApplication.getInstance().getAppComponent().getSocketConnection();
        try {
            for (JSONObject mark : chatDao.getPendingReadMarks()) {
                IqRequest request = new IqRequest();
                request.setMessageType(4);
                request.setAction("UpdateChatStatusReadV2");
                request.setData(mark);
                socketConnection.send(request.toJson());
                chatDao.removeReadMark(mark.optInt("contactId"), mark.optInt("chatType"), mark.optLong("messageId"));
            }
        } catch (WebsocketNotConnectedException e) {
            // sent the next time
        }
    }
}
