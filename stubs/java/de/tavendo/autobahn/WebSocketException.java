package de.tavendo.autobahn;

/**
 * Stand-in for the autobahn WebSocket library's exception (the library isn't served): thrown by
 * {@link WebSocketConnection#connect} for a bad address or a connection already open.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
