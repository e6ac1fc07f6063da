/*
 * Parses one server message as a JSON object and reads its "type". It then calls the matching
 * listener method from inside the constructor: "welcome" passes "userId", "message" passes the
 * whole JSON text, "nicklist" passes a list of `User`, "kick" passes "imei" and "broadcast" passes
 * "msg". The other type constants have no branch, so such events reach no callback.
 */
package me.melsaro.Rooms.views.models;

import LansaLin.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomServerEvent extends JSONObject {

    public static final String NICK_LIST = "nicklist";
    public static final String WELCOME = "welcome";
    public static final String MESSAGE = "message";
    public static final String UPDATE = "update";
    public static final String DISCONNECT = "disconnect";
    public static final String KICK_USER = "kick";
    public static final String BROADCAST = "broadcast";
    public static final String ONLINE_COUNT = "online";
    public static final String PRIVATE_MSG = "privateMsg";
    public static final String FILTER = "filter";
    public static final String NEW_WORD = "newword";

    private String type;
    private RoomServerListener listener;

    /**
     * Throws `JSONException` when `data` is not a JSON object, lacks "type", or lacks the key its
     * branch in `init` reads.
     */
    public RoomServerEvent(String data,
                           RoomServerListener serverEventListener) throws JSONException {
        super(data);

        // Must be assigned before `init` runs, because `init` calls the listener straight away. A
        // null listener throws `NullPointerException` for any handled type.
        listener = serverEventListener;
        type = getString("type");

        init();
    }

    public String getType() {
        return type;
    }

    /**
     * `init` runs only from the constructor, so a listener set here receives no callback for this
     * event.
     */
    public void setServerEventListener(RoomServerListener listener) {
        this.listener = listener;
    }

    private void init() throws JSONException {

        if (type.equals(WELCOME)) {
            listener.OnWelcome(getString("userId"));
        } else if (type.equals(MESSAGE)) {

            // Re-serializes the parsed object, so key order and spacing can differ from the
            // received text.
            listener.OnMessageReceived(toString());
        } else if (type.equals(NICK_LIST)) {

            JSONArray userlist;
            userlist = getJSONArray("nicklist");

            ArrayList<User> users = new ArrayList<User>();
            // A malformed entry ends the loop. The users parsed before it are still passed to the
            // listener.
            try {
                // Same bounds as `i < length()`: an empty array yields an empty list.
                for (int i = 0; i <= userlist.length() - 1; i++) {
                    JSONObject user = userlist.getJSONObject(i);

                    users.add(new User(user));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.OnNickListUpdate(users);
        }else if(type.equals(KICK_USER)){

            listener.OnKickUser(getString("imei"));

        }else if(type.equals(BROADCAST)){

            listener.OnBroadcastMessage(getString("msg"));
        }
    }
}
