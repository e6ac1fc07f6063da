package me.melsaro.PrivateIM.models.RandomModel;

import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;

/**
 * Hands the random chat connection's events to a RandomListener: each text frame becomes a
 * RandomEvent, which dispatches itself.
 */
public class RandomCommunicationHandler extends WebSocketHandler {

    private RandomListener listener;

    public RandomCommunicationHandler(RandomListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen() {
        listener.OnRandomConnectionOpened();
    }

    @Override
    public void onClose(int code, String reason) {
        listener.OnRandomConnectionClosed(code, reason);
    }

    @Override
    public void onTextMessage(String payload) {
        try {
            new RandomEvent(payload, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.OnRandomEventError(e.getMessage());
        }
    }
}
