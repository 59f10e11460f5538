// Stands in for the app's chat server: one chat WebSocket of the backend stand-in, the server side of
// Java-WebSocket's protocol driven over the blocking socket that BackendStub accepted.
package com.drateno.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.Handshakedata;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Collections;

class ChatSocket extends WebSocketAdapter {

    final int userId;
    private final BackendStub stub;
    private final Socket socket;
    private final WebSocketImpl webSocket;
    private final Thread writer;

    ChatSocket(BackendStub stub, int userId, Socket socket) {
        this.stub = stub;
        this.userId = userId;
        this.socket = socket;
        webSocket = new WebSocketImpl(this, Collections.<Draft>singletonList(new Draft_6455()));
        writer = BackendStub.daemon(this::writeOut, "backend-stub-chat-writer");
    }

    /* Feeds the handshake already read, then every byte the client sends; returns when the connection ends. */
    void run(byte[] head, InputStream in) {
        writer.start();
        webSocket.decode(ByteBuffer.wrap(head));
        byte[] buffer = new byte[16384];
        try {
            for (int read; (read = in.read(buffer)) != -1; ) {
                webSocket.decode(ByteBuffer.wrap(buffer, 0, read));
            }
        } catch (IOException e) {
            // the socket was closed
        }
        webSocket.eot();
    }

    void send(String text) {
        try {
            webSocket.send(text);
        } catch (WebsocketNotConnectedException e) {
            // the connection is ending; it is forgotten once closed
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /* Drains what the protocol queues to the socket; closes the socket when the connection has ended. */
    private void writeOut() {
        try {
            OutputStream out = socket.getOutputStream();
            while (!Thread.interrupted()) {
                ByteBuffer bytes = webSocket.outQueue.take();
                out.write(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
                out.flush();
                if (webSocket.outQueue.isEmpty() && webSocket.isFlushAndClose()) {
                    webSocket.closeConnection();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the connection ended
        } finally {
            close();
        }
    }

    @Override
    public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
        stub.register(this);
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, String message) {
        stub.received(this, message);
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, ByteBuffer blob) {
    }

    @Override
    public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
        stub.unregister(this);
        writer.interrupt();
    }

    @Override
    public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
    }

    @Override
    public void onWebsocketError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onWriteDemand(WebSocket conn) {
        // the writer thread waits on outQueue
    }

    @Override
    public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
        return (InetSocketAddress) socket.getLocalSocketAddress();
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
        return (InetSocketAddress) socket.getRemoteSocketAddress();
    }
}
