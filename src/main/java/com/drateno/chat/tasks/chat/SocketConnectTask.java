/*
 * Runs one chat socket operation in the background and reports the outcome on the main thread,
 * together with the mode it was given. Mode 0 only asks the shared SocketConnection to connect and
 * always reports success. Every other mode serialises the packet and sends it, failing with a code
 * 0 error when the socket is not connected.
 */
package com.drateno.chat.tasks.chat;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.SocketConnection;
import com.drateno.chat.core.model.IqRequest;
import com.drateno.chat.core.model.OutgoingPacket;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/**
 * Works the chat socket off the main thread: mode 0 opens it (when not open or opening), mode 2
 * sends the packet (an IQ request, or a message such as a typing status, as JSON).
 */
public class SocketConnectTask extends AsyncTask<Void, Void, Boolean> {

    public interface SocketConnectListener {
        void onSocketTaskSuccess(int mode, Object result);

        void onSocketTaskFailure(int mode, ApiError error);
    }

    private final SocketConnectListener listener;
    private final int mode;
    private final OutgoingPacket packet;
    private ApiError error;

    public SocketConnectTask(SocketConnectListener listener, int mode, OutgoingPacket packet) {
        this.listener = listener;
        this.mode = mode;
        this.packet = packet;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SocketConnection socketConnection = WACApplication.getInstance().getAppComponent().getSocketConnection();
        if (mode == 0) {
            socketConnection.connect();
            return true;
        }
        try {
            // An IqRequest uses its own toJson; every other packet is serialised from its fields
            // by Gson.
            socketConnection.send(packet instanceof IqRequest ? ((IqRequest) packet).toJson() : ApiClient.GSON.toJson(packet));
            return true;
        } catch (WebsocketNotConnectedException e) {
            error = new ApiError(0, "Not connected");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            // On success the packet itself is the result, so for mode 0 the listener gets whatever
            // packet was passed, possibly null.
            listener.onSocketTaskSuccess(mode, packet);
        } else {
            listener.onSocketTaskFailure(mode, error);
        }
    }
}
