package me.melsaro;

import static org.junit.Assert.assertTrue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Another user: a plain WebSocket client of one of the servers (GAPS.md), keeping the frames it gets. */
public class Peer extends WebSocketClient {

    /** Frames not taken yet, in the order they came; guarded by itself. */
    public final List<JSONObject> frames = new ArrayList<JSONObject>();

    public Peer(String url) throws Exception {
        super(new URI(url));
        if (!connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException(url);
    }

    /** A user of the private server. */
    public Peer(String imei, String nickname) throws Exception {
        this(Config.PRIVATE_IM_URL);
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

    /** Takes the first frame not taken yet. */
    public JSONObject next() throws Exception {
        return next(null);
    }

    /**
     * Takes the first frame of that type (any type if null) not taken yet, failing after 10 s;
     * the app's main looper runs meanwhile, as frames may wait on it.
     */
    public JSONObject next(final String type) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        assertTrue("no " + type, AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (frames) {
                    for (JSONObject frame : frames) {
                        if (type == null || type.equals(frame.optString("type"))) {
                            frames.remove(frame);
                            found[0] = frame;
                            return true;
                        }
                    }
                    return false;
                }
            }
        }, 10000));
        return found[0];
    }

    @Override
    public void onMessage(String message) {
        synchronized (frames) {
            try {
                frames.add(new JSONObject(message));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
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
