// Small working replacement of autobahn-android's WebSocketConnection (not served), over org.java-websocket's client.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Like autobahn, the handler's callbacks run on the looper of the thread that called connect
 * (the main looper when that thread has none).
 */
public class WebSocketConnection implements WebSocket {

    private volatile WebSocketClient client;
    private volatile boolean closedByUser;

    @Override
    public void connect(String wsUri, final ConnectionHandler wsHandler) throws WebSocketException {
        if (client != null && client.isOpen()) {
            throw new WebSocketException("already connected");
        }
        final URI uri;
        try {
            uri = new URI(wsUri);
        } catch (Exception e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        closedByUser = false;
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                handler.post(wsHandler::onOpen);
            }

            @Override
            public void onMessage(String message) {
                handler.post(() -> wsHandler.onTextMessage(message));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                handler.post(() -> wsHandler.onBinaryMessage(data));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                final int closeCode = !opened ? ConnectionHandler.CLOSE_CANNOT_CONNECT
                        : (closedByUser ? ConnectionHandler.CLOSE_NORMAL : ConnectionHandler.CLOSE_CONNECTION_LOST);
                handler.post(() -> wsHandler.onClose(closeCode, reason));
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows every error and reports it
            }
        };
        client.connect();
    }

    @Override
    public void disconnect() {
        WebSocketClient c = client;
        if (c != null) {
            closedByUser = true;
            c.close();
        }
    }

    @Override
    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            c.send(payload);
        }
    }
}
