package me.melsaro.PrivateIM.models.RandomModel;

import LansaLin.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server JSON, reads "type" and notifies the listener from the constructor, so the listener
 * must be non-null then. Types without a branch notify nothing.
 */
public class RandomEvent extends JSONObject {
    public static final String ONLINE_COUNT = "online";

    public static final String FILTER = "filter";

    public static final String NEW_WORD = "newword";

    public static final String BROADCAST = "broadcast";

    public static final String DISCONNECT = "disconnect";

    public static final String WAIT = "wait";

    public static final String MESSAGE = "message";

    public static final String CONNECTED = "connected";

    private String type;

    private RandomListener listener;

    public RandomEvent(String jo, RandomListener listener) throws JSONException {
        super(jo);
        this.listener = listener;
        this.type = this.getString("type");
        init();
    }

    /**
     * Gets the type of this event which represents the specific
     * type of this event that was received from the server.
     *
     * @return A {@code String} containing the type of this
     * event that represents the specific event that
     * was received from the server.
     */
    public String getType() {
        return this.type;
    }

    public void setServerEventListener(RandomListener listener) {
        this.listener = listener;
    }

    /**
     * Initializes this event. This method reads the information contained
     * in the JSONObject according to the event type and notifies the
     * RandomListener.
     *
     * @throws JSONException Thrown if there was a formatting error
     *                       parsing the JSONObject or in retrieving a
     *                       value for certain keys.
     */
    private void init() throws JSONException {
        if (this.type.equals(RandomEvent.MESSAGE)) {

            User user = new User();
            // Every field is required. A missing one throws JSONException out of the constructor,
            // and the listener is not called.
            user.setImei(this.getString("from"));
            user.setNickname(this.getString("nickname"));
            user.setAvatar(this.getString("avatar"));
            user.setAcceptsAdds(this.getBoolean("acceptsAdd"));
            user.setCountry(this.getString("country"));

            // The same User object is passed both as author and as you.
            this.listener.OnRandomMessageReceived(this.getString("message"), user, user);
        } else if (this.type.equals(RandomEvent.WAIT)) {

            // room may be any JSON value and is passed on as its text.
            this.listener.OnRandomWait(this.get("room").toString());
        } else if (this.type.equals(RandomEvent.CONNECTED)) {

            User user = new User();
            // The peer's "ID" field is stored as the user's imei.
            user.setImei(this.getString("ID"));
            user.setNickname(this.getString("nickname"));

            this.listener.OnRandomConnectedWithSomeone(this.getString("room"), user);
        } else if (this.type.equals(RandomEvent.DISCONNECT)) {

            this.listener.OnRandomDisconnect();

        } else if (this.type.equals(RandomEvent.FILTER)) {

            String setType = this.get("set").toString();

            // Only text exactly "1" turns the filter on. A number 1 or the string "1" enables it,
            // while true, 1.0 or 2 disable it.
            if (setType.equals("1")) {
                this.listener.OnRandomSetFilter(true);
            } else {

                this.listener.OnRandomSetFilter(false);
            }


        } else if (this.type.equals(RandomEvent.NEW_WORD)) {

            this.listener.OnRandomNewFilterWord(this.getString("word"));

        } else if (this.type.equals(RandomEvent.BROADCAST)) {

            this.listener.OnRandomBroadcastMessage(this.getString("text"));

        } else if (this.type.equals(RandomEvent.ONLINE_COUNT)) {

            this.listener.OnRandomOnlineCountUpdate(this.getString("data"));
        }

    }
}
