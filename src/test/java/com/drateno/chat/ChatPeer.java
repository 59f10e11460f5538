/*
 * Test helper that acts as a second chat user. login posts credentials to the backend stub's
 * /login and takes the returned sessionId. It then opens a WebSocket to wscUrl with that id in the
 * query. Frames arrive on the socket's own thread through onMessage and are parsed into the frames
 * list, which awaitFrame polls from the test thread. rms sends HTTP requests with the same
 * session, so a test can act as the peer over REST and check what the peer receives over the
 * socket.
 */
package com.drateno.chat;

import static org.junit.Assert.fail;

import com.drateno.chat.utils.AppConstants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The other side of a chat in a test: a second user logged in on the stand-in, with an open chat
 * socket that keeps the frames it receives.
 */
public class ChatPeer extends WebSocketClient {

    /**
     * CopyOnWriteArrayList lets awaitFrame iterate while the socket thread adds. Frames are never
     * removed, so an older matching frame still satisfies a later wait.
     */
    public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
    private final String sessionId;

    /**
     * Only login builds a peer, so the id always comes from a login response.
     */
    private ChatPeer(String sessionId) throws Exception {
        super(new URI(AppConstants.wscUrl + "?sessionId=" + sessionId));
        this.sessionId = sessionId;
    }

    public static ChatPeer login(String userName, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("userName", userName);
        body.addProperty("password", password);
        // The login response must hold sessionId; otherwise get returns null and the next line
        // throws.
        JsonObject user = http("POST", AppConstants.imsUrl + "/login", body, null).getAsJsonObject();
        ChatPeer peer = new ChatPeer(user.get("sessionId").getAsString());
        // connectBlocking returns false after five seconds without a connection rather than
        // throwing.
        peer.connectBlocking(5, TimeUnit.SECONDS);
        return peer;
    }

    /* A request of this user to the stand-in's chat server. */
    public JsonElement rms(String method, String path, JsonObject body) throws Exception {
        return http(method, AppConstants.rmsUrl + path, body, sessionId);
    }

    /* Waits (ten seconds at most) for a frame of the type whose data holds the text. */
    public JsonObject awaitFrame(String type, String text) throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds. Matching is on the data's JSON text, so text
        // can be any fragment of it, e.g. a message body or an id.
        for (int i = 0; i < 500; i++) {
            for (JsonObject frame : frames) {
                if (frame.get("type").getAsString().equals(type) && frame.get("data").toString().contains(text)) {
                    return frame.getAsJsonObject("data");
                }
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so the return is never reached.
        fail("no " + type + " frame with " + text);
        return null;
    }

    private static JsonElement http(String method, String url, JsonObject body, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // The raw session id is the whole Authorization value, with no scheme prefix.
        if (session != null) {
            connection.setRequestProperty("Authorization", session);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // getInputStream throws IOException on an HTTP error status, which fails the test. The \A
        // delimiter makes next read the whole body as one token. An empty body throws
        // NoSuchElementException.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next());
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        // Runs on the socket's thread; a frame that is not a JSON object throws here.
        frames.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
    }
}
