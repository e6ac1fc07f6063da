/*
 * Turns the private connection's autobahn WebSocket callbacks into PrivateServerListener calls:
 * open, close with its code and reason, and each text frame.
 */
package me.melsaro.PrivateIM.models;

import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;

/**
 * Hands the private connection's events to a PrivateServerListener: each text frame becomes a
 * PrivateServerEvent, which dispatches itself.
 */
public class PrivateCommunicationHandler extends WebSocketHandler {

    private PrivateServerListener listener;

    public PrivateCommunicationHandler(PrivateServerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen() {
        listener.OnConnectionOpened();
    }

    @Override
    public void onClose(int code, String reason) {
        listener.OnConnectionClosed(code, reason);
    }

    @Override
    public void onTextMessage(String payload) {
        try {
            // Parsing happens in the constructor, and the created object is not kept.
            new PrivateServerEvent(payload, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            // A frame that is not valid JSON prints its stack trace and then reaches the listener
            // as OnEventError.
            listener.OnEventError();
        }
    }
}
