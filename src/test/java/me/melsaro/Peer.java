package me.melsaro;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The other user of a private chat: a plain client of the private server (GAPS.md "Private"). */
public class Peer extends WebSocketClient {

    private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();

    public Peer(String imei, String nickname) throws Exception {
        super(new URI(Config.PRIVATE_IM_URL));
        if (!connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("private server");
        intro(imei, nickname);
    }

    /** Introduces this connection as the given user; later frames are sent as that user. */
    public void intro(String imei, String nickname) throws Exception {
        send(new JSONObject().put("type", "intro").put("imei", imei).put("nickname", nickname)
                .put("avatar", "").put("country", "jo").toString());
    }

    public void message(String to, String text) throws Exception {
        send(new JSONObject().put("type", "message").put("to", to).put("message", text).toString());
    }

    /** The next frame of the given type, or null after 10 s. */
    public JSONObject next(String type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        JSONObject frame;
        while ((frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (frame.optString("type").equals(type)) return frame;
        }
        return null;
    }

    @Override
    public void onMessage(String message) {
        try {
            frames.add(new JSONObject(message));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
