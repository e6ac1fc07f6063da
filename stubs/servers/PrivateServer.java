// Part of the local stand-in for the app's servers (not available; see LocalServers): the
// private messages server (PRIVATE_IM_URL). What cannot be delivered waits for the imei's intro.
package servers;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PrivateServer extends JsonServer {

    private final Map<WebSocket, JSONObject> users = new LinkedHashMap<WebSocket, JSONObject>();
    private final Map<String, List<String>> undelivered = new HashMap<String, List<String>>();
    private int nextId = 1;

    PrivateServer(String host, int port) {
        super(host, port);
    }

    @Override
    void handle(WebSocket conn, String type, JSONObject in) throws JSONException {
        JSONObject me = users.get(conn);
        if (type.equals("intro")) {
            String imei = in.optString("imei");
            users.put(conn, new JSONObject().put("id", me != null ? me.getInt("id") : nextId++)
                    .put("nickname", in.optString("nickname")).put("imei", imei)
                    .put("avatar", in.optString("avatar")));
            send(conn, new JSONObject().put("type", "welcome").put("userId", users.get(conn).getInt("id")));
            List<String> waiting = undelivered.remove(imei);
            if (waiting != null) {
                for (String frame : waiting) {
                    send(conn, frame);
                }
            }
        } else if (type.equals("message")) {
            deliver(in.getString("to"), new JSONObject().put("type", "privateMsg")
                    .put("sender", me != null ? me.getInt("id") : in.optInt("sender"))
                    .put("nickname", in.optString("nickname", me != null ? me.getString("nickname") : ""))
                    .put("avatar", in.optString("avatar", me != null ? me.getString("avatar") : ""))
                    .put("imei", me != null ? me.getString("imei") : "")
                    .put("message", in.optString("message")));
        } else if (type.equals("friendshipInvitation")) {
            deliver(in.getJSONObject("receiver").getString("imei"), in);
        } else if (type.equals("banUpdate")) {
            deliver(in.getString("imei"), new JSONObject().put("type", "banUpdate")
                    .put("banned", in.getBoolean("banned")));
        }
    }

    private void deliver(String imei, JSONObject frame) throws JSONException {
        boolean sent = false;
        for (Map.Entry<WebSocket, JSONObject> e : users.entrySet()) {
            if (e.getKey().isOpen() && e.getValue().getString("imei").equals(imei)) {
                send(e.getKey(), frame);
                sent = true;
            }
        }
        if (!sent) {
            if (!undelivered.containsKey(imei)) {
                undelivered.put(imei, new ArrayList<String>());
            }
            undelivered.get(imei).add(frame.toString());
        }
    }

    @Override
    void closed(WebSocket conn) {
        users.remove(conn);
    }
}
