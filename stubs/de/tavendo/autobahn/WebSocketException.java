// Stand-in for the Autobahn Android WebSocket library (not served by any registry):
// thrown by WebSocketConnection.connect when it cannot start a connection.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
