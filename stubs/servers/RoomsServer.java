// Part of the local stand-in for the app's servers (not available; see LocalServers): the
// rooms server (ROOM_SERVER_URL). Rooms are a list of names, a room's id is its index.
package servers;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RoomsServer extends JsonServer {

    private final List<String> rooms;
    /** Sockets that joined a room, with the intro's user (id, room, nickname, imei, ...). */
    private final Map<WebSocket, JSONObject> users = new LinkedHashMap<WebSocket, JSONObject>();
    private int nextId = 1;

    RoomsServer(String host, int port, List<String> rooms) {
        super(host, port);
        this.rooms = new ArrayList<String>(rooms);
    }

    @Override
    void handle(WebSocket conn, String type, JSONObject in) throws JSONException {
        JSONObject me = users.get(conn);
        if (type.equals("intro")) {
            Object room = in.opt("chatroomid");
            if ((room instanceof Integer || room instanceof Long)
                    && ((Number) room).longValue() >= 0 && ((Number) room).longValue() < rooms.size()) {
                JSONObject user = new JSONObject()
                        .put("id", me != null ? me.getInt("id") : nextId++)
                        .put("room", ((Number) room).intValue())
                        .put("nickname", in.optString("nickname"))
                        .put("imei", in.optString("imei"))
                        .put("avatar", in.optString("avatar"))
                        .put("country", in.optString("country"))
                        .put("acceptsAdd", in.optBoolean("acceptsAdd"))
                        .put("isAdmin", in.optBoolean("isAdmin"));
                users.put(conn, user);
                send(conn, new JSONObject().put("type", "welcome").put("userId", user.getInt("id")));
            }
        } else if (type.equals("getRooms")) {
            JSONObject names = new JSONObject();
            JSONObject counts = new JSONObject();
            for (int i = 0; i < rooms.size(); i++) {
                names.put(Integer.toString(i), rooms.get(i));
                counts.put(Integer.toString(i), inRoom(i).size());
            }
            send(conn, new JSONObject().put("Rooms", names).put("Counts", counts));
        } else if (type.equals("message") && me != null) {
            JSONObject out = new JSONObject().put("type", "message")
                    .put("sender", me.getInt("id"))
                    .put("nickname", me.getString("nickname"))
                    .put("message", in.optString("message"))
                    .put("avatar", me.getString("avatar"))
                    .put("country", me.getString("country"))
                    .put("imei", me.getString("imei"))
                    .put("acceptsAdd", me.getBoolean("acceptsAdd"))
                    .put("isAdmin", me.getBoolean("isAdmin"));
            for (WebSocket other : inRoom(me.getInt("room"))) {
                send(other, out);
            }
        } else if (type.equals("getNickList") && me != null) {
            JSONArray list = new JSONArray();
            for (WebSocket other : inRoom(me.getInt("room"))) {
                list.put(users.get(other)); // the user as its intro gave it, with its id and room
            }
            send(conn, new JSONObject().put("type", "nicklist").put("nicklist", list));
        } else if (type.equals("kick")) {
            String imei = in.getString("imei");
            for (Map.Entry<WebSocket, JSONObject> e : users.entrySet()) {
                if (e.getValue().getString("imei").equals(imei)) {
                    send(e.getKey(), new JSONObject().put("type", "kick").put("imei", imei));
                }
            }
        } else if (type.equals("broadcast")) {
            String to = String.valueOf(in.opt("to"));
            JSONObject out = new JSONObject().put("type", "broadcast").put("msg", in.optString("msg"));
            for (Map.Entry<WebSocket, JSONObject> e : users.entrySet()) {
                if (to.equals("all") || to.equals(Integer.toString(e.getValue().getInt("room")))) {
                    send(e.getKey(), out);
                }
            }
        } else if (type.equals("addRoom")) {
            rooms.add(in.getString("name"));
        } else if (type.equals("updateRoom")) {
            int id = in.getInt("id");
            if (id >= 0 && id < rooms.size()) {
                rooms.set(id, in.getString("name"));
            }
        }
    }

    private List<WebSocket> inRoom(int room) throws JSONException {
        List<WebSocket> found = new ArrayList<WebSocket>();
        for (Map.Entry<WebSocket, JSONObject> e : users.entrySet()) {
            if (e.getValue().getInt("room") == room) {
                found.add(e.getKey());
            }
        }
        return found;
    }

    @Override
    void closed(WebSocket conn) {
        users.remove(conn);
    }
}
