package me.melsaro.PrivateIM.models;

import LansaLin.Message;
import LansaLin.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.melsaro.Rooms.views.models.FriendshipInvitation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code PrivateServerEvent} is a wrapper class for a server side
 * {@link JSONObject} sent to the client in order to provide the ability to
 * communicate with other users through an open server connection. It provides
 * access to information about the current events such as a new private
 * {@link Message}. <br>
 * This class provides a variety of {@code Strings} as labels in order to
 * identify the kind of the event that is wrapped through it.
 * <p>
 * An instance of this class represents a connection event that was received
 * from the server and contains the specific event type and any additional
 * information identifying the event. Creating an instance dispatches the event
 * to the given {@link PrivateServerListener}.
 */
public class PrivateServerEvent extends JSONObject {

    /**
     * The type of the {@code PrivateServerEvent} that identifies a nick
     * list update.
     */
    public static final String NICK_LIST = "nicklist";
    /**
     * The type of the {@code PrivateServerEvent} that identifies an
     * update in the number of online users.
     */
    public static final String ONLINE_COUNT = "online";
    /**
     * The type of the {@code PrivateServerEvent} that identifies an update.
     */
    public static final String UPDATE = "update";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a new word added
     * to the filtered words list.
     */
    public static final String NEW_WORD = "newword";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a filter change.
     */
    public static final String FILTER = "filter";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a broadcast
     * message.
     */
    public static final String BROADCAST = "broadcast";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a disconnect event.
     */
    public static final String DISCONNECT = "disconnect";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a welcome event.
     */
    public static final String WELCOME = "welcome";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a private message
     */
    public static final String PRIVATE_MSG = "privateMsg";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a Friendship
     * invitation
     */
    public static final String FRIENDSHIP_INVITATION = "friendshipInvitation";
    /**
     * The type of the {@code PrivateServerEvent} that identifies a ban update
     * in user information
     */
    public static final String BAN_UPDATE = "banUpdate";
    /**
     * The type of this {@code PrivateServerEvent}
     */
    private String type;
    /**
     * Must be non-null when constructing, because init dispatches from the constructor. Setting it
     * later does not replay that dispatch.
     */
    private PrivateServerListener listener;

    /**
     * Initialize a new instance of the {@code PrivateServerEvent} class from the
     * specified {@code String} and have the specified {@link PrivateServerListener}
     * notified about this {@code PrivateServerEvent}.
     *
     * @param jo       The JSON text passed from the server that contains
     *                 the details about the event that took place.
     * @param listener The {@link PrivateServerListener} that will be notified
     *                 about this {@code PrivateServerEvent}.
     * @throws JSONException Thrown if a {@code JSONObject} could not
     *                       be constructed from the provided {@code String}
     *                       or if a formatting error occurred in analyzing the
     *                       {@code PrivateServerEvent}
     */
    public PrivateServerEvent(String jo, PrivateServerListener listener) throws JSONException {
        // Throws JSONException for unparsable text. A missing "type" key also throws on the next
        // line.
        super(jo);
        this.listener = listener;
        // type and listener are both assigned before init, which branches on type and calls
        // listener.
        this.type = this.getString("type");
        init();
    }

    /**
     * Builds a message from sender, avatar, nickname and message. Returns null if any of these is
     * missing or of the wrong kind, so OnMessageReceived can receive null.
     */
    public Message getMessage() {
        Message message = null;
        try {
            int sender = this.getInt("sender");
            String senderAvatar = this.getString("avatar");
            String senderName = this.getString("nickname");
            String senderIMEI = "";
            // imei is optional; when it is absent, senderIMEI stays empty.
            try {
                senderIMEI = this.getString("imei");
            } catch (Exception e) {

            }


            User stranger = new User();
            stranger.setId(sender);
            stranger.setNickname(senderName);
            stranger.setAvatar(senderAvatar);
            stranger.setImei(senderIMEI);

            // The timestamp is the local time when this event is read on the device, in the
            // default time zone, not a time sent by the server.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();

            message = new Message(this.getString("message"), stranger, sdf.format(date));
        } catch (JSONException ignored) {

        }
        return message;
    }

    /**
     * Gets the type of this {@code PrivateServerEvent} that represents the specific
     * type of this event that was received from the server.
     *
     * @return A {@code String} containing the type of this
     * {@code PrivateServerEvent} that represents the specific event that
     * was received from the server.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the {@link PrivateServerListener} that will be notified on any updates for
     * this {@code PrivateServerEvent}.
     *
     * @param listener The {@link PrivateServerListener} that will be notified on any
     *                 updates for this {@code PrivateServerEvent}.
     */
    public void setServerEventListener(PrivateServerListener listener) {
        this.listener = listener;
    }

    /**
     * Initializes this {@code PrivateServerEvent}. This method reads the
     * information contained in the JSONObject according to the event type and
     * notifies the PrivateServerListener.
     *
     * @throws JSONException Thrown if there was a formatting error
     *                       parsing the JSONObject or in retrieving a
     *                       value for certain keys.
     */
    private void init() throws JSONException {

        // Types without a branch here (online, update, newword, filter, broadcast, disconnect)
        // notify nothing. A welcome without userId or a banUpdate without banned throws out of the
        // constructor, while a private message never throws because getMessage catches its errors.
        if (this.type.equals(PrivateServerEvent.WELCOME)) {

            this.listener.OnWelcome(this.getString("userId"));
        } else if (this.type.equals(PrivateServerEvent.PRIVATE_MSG)) {

            this.listener.OnMessageReceived(getMessage());
        } else if (this.type.equals(PrivateServerEvent.NICK_LIST)) {

            // Passes the whole event as JSON text, including its "type" key, not just the list.
            this.listener.OnNickListUpdate(this.toString());
        } else if (this.type.equals(PrivateServerEvent.FRIENDSHIP_INVITATION)) {

            // The invitation is built from this same event object.
            this.listener.OnFriendShipInvitation(new FriendshipInvitation(this));
        } else if (this.type.equals(PrivateServerEvent.BAN_UPDATE)) {

            this.listener.OnBanUpdate(this.getBoolean("banned"));
        }

    }
}
