/*
 * Opens a Java-WebSocket client and maps its close codes to the handler's: a close before any open
 * gives CLOSE_CANNOT_CONNECT, 1000 gives CLOSE_NORMAL, 1002 gives CLOSE_PROTOCOL_ERROR and any
 * other code gives CLOSE_CONNECTION_LOST. Client errors are dropped, so a failure reaches the
 * handler only through onClose. A text sent while the socket is not open is dropped without
 * notice.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the autobahn WebSocket library's connection (the library isn't served), with the
 * members the app calls. It hands on to the Java-WebSocket client and brings every callback to
 * the main thread.
 */
public class WebSocketConnection {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public WebSocketConnection() {
    }

    /** Checks the address at once; connecting and the upgrade run in the background. */
    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI: " + wsUri);
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        if (uri.getHost() == null) {
            throw new WebSocketException("no host in WebSockets URI");
        }
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                final int closeCode = !opened ? WebSocketHandler.CLOSE_CANNOT_CONNECT
                        : code == 1000 ? WebSocketHandler.CLOSE_NORMAL
                        : code == 1002 ? WebSocketHandler.CLOSE_PROTOCOL_ERROR
                        : WebSocketHandler.CLOSE_CONNECTION_LOST;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(closeCode, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    /** Sends Close 1000. */
    public void disconnect() {
        if (client != null) {
            client.close(1000);
        }
    }
}
