/*
 * Turns the rooms connection's autobahn WebSocket callbacks into RoomServerListener calls for
 * open, close and each text frame.
 */
package me.melsaro.Rooms.views.models;

import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;

/**
 * Hands the rooms connection's events to a RoomServerListener: each text frame becomes a
 * RoomServerEvent, which dispatches itself.
 */
public class RoomServerCommunicationHandler extends WebSocketHandler {

    private RoomServerListener listener;

    public RoomServerCommunicationHandler(RoomServerListener listener) {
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
            // The event's constructor parses and dispatches. Nothing keeps the object.
            new RoomServerEvent(payload, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            // A payload that JSON parsing rejects prints its stack trace and then signals
            // OnEventError without details.
            listener.OnEventError();
        }
    }
}
