// Part of the local stand-in for the app's servers (not available; see LocalServers): the
// random chat server (RANDOM_IM_URL), pairing each waiting user with the next intro.
package servers;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class RandomServer extends JsonServer {

    private final Map<WebSocket, JSONObject> users = new LinkedHashMap<WebSocket, JSONObject>();
    private final Map<WebSocket, WebSocket> partners = new HashMap<WebSocket, WebSocket>();
    private WebSocket waiting;
    private String waitingRoom;
    private int nextRoom = 1;

    RandomServer(String host, int port) {
        super(host, port);
    }

    @Override
    void handle(WebSocket conn, String type, JSONObject in) throws JSONException {
        if (type.equals("intro")) {
            closed(conn);
            // one random chat per user: a new intro ends the chat that user's older socket was in
            for (WebSocket old : new ArrayList<WebSocket>(users.keySet())) {
                if (users.get(old).optString("imei").equals(in.optString("imei"))) {
                    closed(old);
                }
            }
            users.put(conn, in);
            if (waiting != null) {
                JSONObject other = users.get(waiting);
                partners.put(conn, waiting);
                partners.put(waiting, conn);
                send(waiting, new JSONObject().put("type", "connected").put("room", waitingRoom)
                        .put("ID", in.optString("imei")).put("nickname", in.optString("nickname")));
                send(conn, new JSONObject().put("type", "connected").put("room", waitingRoom)
                        .put("ID", other.optString("imei")).put("nickname", other.optString("nickname")));
                waiting = null;
            } else {
                waiting = conn;
                waitingRoom = Integer.toString(nextRoom++);
                send(conn, new JSONObject().put("type", "wait").put("room", waitingRoom));
            }
        } else if (type.equals("message") && partners.containsKey(conn)) {
            JSONObject me = users.get(conn);
            send(partners.get(conn), new JSONObject().put("type", "message")
                    .put("from", me.optString("imei"))
                    .put("nickname", in.optString("nickname", me.optString("nickname")))
                    .put("avatar", in.optString("avatar", me.optString("avatar")))
                    .put("acceptsAdd", in.optBoolean("acceptsAdd", me.optBoolean("acceptsAdd")))
                    .put("country", in.optString("country", me.optString("country")))
                    .put("message", in.optString("message")));
        }
    }

    /** Takes conn out of the queue and out of its pair, telling the partner. */
    @Override
    void closed(WebSocket conn) {
        users.remove(conn);
        if (conn == waiting) {
            waiting = null;
        }
        WebSocket partner = partners.remove(conn);
        if (partner != null) {
            partners.remove(partner);
            send(partner, "{\"type\":\"disconnect\"}");
        }
    }
}
