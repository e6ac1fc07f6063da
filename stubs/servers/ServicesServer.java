// Part of the local stand-in for the app's servers (not available; see LocalServers): the
// services server (CHAT_SERVICES_URL): reports, bans, admins, watchers and the app's config.
package servers;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ServicesServer extends JsonServer {

    private final Set<String> admins;
    /** imei -> user {id, nickname, imei, avatar}, in the order added. */
    private final Map<String, JSONObject> watchers = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> blocked = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    private int nickNameLength = 30;
    private int msgLength = 140;
    private int nextId = 1;

    ServicesServer(String host, int port, Collection<String> adminImeis) {
        super(host, port);
        admins = new HashSet<String>(adminImeis);
    }

    @Override
    void handle(WebSocket conn, String type, JSONObject in) throws JSONException {
        String imei = in.optString("imei");
        if (type.equals("report")) {
            reports.add(user(in));
        } else if (type.equals("ban")) {
            blocked.put(imei, user(in));
        } else if (type.equals("isBanned")) {
            send(conn, new JSONObject().put("isBanned", blocked.containsKey(imei)));
        } else if (type.equals("isAdmin")) {
            send(conn, new JSONObject().put("isAdmin", admins.contains(imei)));
        } else if (type.equals("isWatcher")) {
            send(conn, new JSONObject().put("isWatcher", watchers.containsKey(imei)));
        } else if (type.equals("addWatcher")) {
            watchers.put(imei, user(in));
        } else if (type.equals("addAdmin")) {
            admins.add(imei);
        } else if (type.equals("getWatchers")) {
            send(conn, list(watchers.values()));
        } else if (type.equals("getBlockedList")) {
            send(conn, list(blocked.values()));
        } else if (type.equals("deleteWatcher")) {
            watchers.remove(imei);
            blocked.remove(imei);
        } else if (type.equals("setConfig")) {
            nickNameLength = in.getInt("nickNameLength");
            msgLength = in.getInt("msgLength");
        } else if (type.equals("getConfig")) {
            send(conn, new JSONObject().put("nickNameLength", nickNameLength).put("msgLength", msgLength));
        }
    }

    private JSONObject user(JSONObject in) throws JSONException {
        return new JSONObject().put("id", nextId++).put("nickname", in.optString("nickname"))
                .put("imei", in.optString("imei")).put("avatar", in.optString("avatar"));
    }

    private JSONArray list(Collection<JSONObject> users) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            list.put(new JSONObject(u.toString()).put("isAdmin", admins.contains(u.getString("imei"))));
        }
        return list;
    }

    @Override
    void closed(WebSocket conn) {
    }
}
