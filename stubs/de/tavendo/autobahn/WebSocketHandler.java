// Stand-in for the Autobahn Android WebSocket library (not served by any registry):
// the callbacks of one WebSocketConnection.connect call; callers override what they need.
package de.tavendo.autobahn;

public class WebSocketHandler {

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
