package de.tavendo.autobahn;

/**
 * Stand-in for the autobahn WebSocket library's handler (the library isn't served): the
 * connection's callbacks, all on the main thread. Does nothing unless overridden.
 */
public class WebSocketHandler {

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    public static final int CLOSE_INTERNAL_ERROR = 5;

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
