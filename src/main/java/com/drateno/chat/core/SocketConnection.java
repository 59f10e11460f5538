/*
 * Keeps at most one live WebSocket for the current user's session and turns incoming frames into
 * local storage and EventBus posts. connect creates a Client whose callbacks run on the socket
 * library's thread, and onMessage passes each frame to receive. receive stores messages, event
 * messages and deletions through ChatDao before posting, so subscribers already find the change in
 * the store. Open and close are posted as a WebSocketEvent with 0 and 1, and frames that fail to
 * parse are logged and dropped.
 */
package com.drateno.chat.core;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.event.AcknowledgementEvent;
import com.drateno.chat.core.event.ChatMessageEvent;
import com.drateno.chat.core.event.ErrorEvent;
import com.drateno.chat.core.event.EventMessageEvent;
import com.drateno.chat.core.event.IqEvent;
import com.drateno.chat.core.event.PresenceEvent;
import com.drateno.chat.core.event.PromptEvent;
import com.drateno.chat.core.event.RefreshChatEvent;
import com.drateno.chat.core.event.WebSocketEvent;
import com.drateno.chat.core.model.AcknowledgementData;
import com.drateno.chat.core.model.ChatEvent;
import com.drateno.chat.core.model.ContactUpdateEvent;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.core.model.IqRequest;
import com.drateno.chat.core.model.PresenceInfo;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The chat socket of the logged-in user. Frames from the server ({"type","data"}) are stored when
 * they carry messages and posted to EventBus on the socket's thread.
 */
public class SocketConnection {

    private static final String TAG = "SocketConnection";

    private final ChatDao chatDao;
    /**
     * Replaced on each new connection; a client that is closing or closed is never reused.
     */
    private WebSocketClient client;

    public SocketConnection(ChatDao chatDao) {
        this.chatDao = chatDao;
    }

    /**
     * Opens the socket unless it is open or opening; nothing without a logged-in user.
     */
    public synchronized void connect() {
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        // A closing or closed client falls through and is replaced; because the method is
        // synchronized, two callers cannot open two sockets at once.
        if (user == null || client != null && (client.getReadyState() == ReadyState.OPEN
                || client.getReadyState() == ReadyState.NOT_YET_CONNECTED)) {
            return;
        }
        // The session id is fixed in this URI, so a later change of session takes effect only with
        // the next new client.
        client = new Client(URI.create(AppConstants.wscUrl + "?sessionId=" + user.getSessionId()));
        client.connect();
    }

    public boolean isConnected() {
        // Read into a local once, since connect may swap the field from another thread.
        WebSocketClient current = client;
        return current != null && current.isOpen();
    }

    /**
     * Sends a text frame; throws WebsocketNotConnectedException when the socket is not open.
     */
    public void send(String text) {
        WebSocketClient current = client;
        if (current == null) {
            throw new WebsocketNotConnectedException();
        }
        // For a client that exists but is closed, the library's send throws
        // WebsocketNotConnectedException.
        current.send(text);
    }

    private void receive(String frame) throws JSONException {
        JSONObject json = new JSONObject(frame);
        // getString and getJSONObject throw JSONException when type or data is missing, and
        // onMessage logs that.
        String type = json.getString("type");
        JSONObject data = json.getJSONObject("data");
        EventBus bus = EventBus.getDefault();
        switch (type) {
            case "message":
                ForwardMessage message = ApiClient.GSON.fromJson(data.toString(), ForwardMessage.class);
                // Stored before posting, so a subscriber reading the chat from ChatDao already
                // sees the message.
                chatDao.storeMessage(message);
                bus.post(new ChatMessageEvent(message));
                break;
            case "ack":
                bus.post(new AcknowledgementEvent(ApiClient.GSON.fromJson(data.toString(), AcknowledgementData.class)));
                break;
            case "prompt":
                bus.post(new PromptEvent(ApiClient.GSON.fromJson(data.toString(), ContactUpdateEvent.class)));
                break;
            case "presence":
                bus.post(new PresenceEvent(ApiClient.GSON.fromJson(data.toString(), PresenceInfo.class)));
                break;
            case "event":
                // An event may carry a message, which is stored only when present; the event is
                // posted either way.
                JSONObject eventMessage = data.optJSONObject("message");
                if (eventMessage != null) {
                    chatDao.storeMessage(ApiClient.GSON.fromJson(eventMessage.toString(), ForwardMessage.class));
                }
                bus.post(new EventMessageEvent(ApiClient.GSON.fromJson(data.toString(), ChatEvent.class)));
                break;
            case "iq":
                bus.post(new IqEvent(IqRequest.fromJson(data)));
                break;
            case "delete":
                chatDao.removeMessages(data.getInt("chatType"), data.getJSONArray("messageIds"));
                // Subscribers learn which contact's chat to reload after the rows are already
                // gone.
                bus.post(new RefreshChatEvent(data.getInt("contactId"), 1));
                break;
            case "error":
                // optInt gives 0 when code is missing, and text falls back to null.
                bus.post(new ErrorEvent(new ApiError(data.optInt("code"), data.optString("text", null))));
                break;
            default:
                // Unknown types are logged and ignored, so new frame types from the server do not
                // disturb the socket.
                Logger.info(TAG, "unknown frame " + type);
        }
    }

    private class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Logger.info(TAG, "open");
            // Code 0 with no reason marks the open; onClose posts code 1 with the close reason.
            EventBus.getDefault().post(new WebSocketEvent(0, null, null));
        }

        @Override
        public void onMessage(String frame) {
            try {
                receive(frame);
            } catch (JSONException | RuntimeException e) {
                Logger.error(TAG, "bad frame " + frame, e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.info(TAG, "closed " + code + " " + reason);
            EventBus.getDefault().post(new WebSocketEvent(1, reason, null));
        }

        @Override
        public void onError(Exception ex) {
            // Errors are only logged; no WebSocketEvent is posted from here.
            Logger.error(TAG, "socket error", ex);
        }
    }
}
