package me.melsaro.PrivateIM.models;

import LansaLin.Message;

import me.melsaro.Rooms.views.models.FriendshipInvitation;

/**
 * The {@code PrivateServerListener} is a listener for a {@link PrivateServerEvent}
 * that provides the capability to retrieve new information about a
 * {@code PrivateServerEvent} such as an incoming {@link Message} or a nick
 * list update.
 *
 */
public interface PrivateServerListener {

    /**
     * The private connection was opened and new events can now be sent
     * and / or received.
     */
    void OnConnectionOpened();

    /**
     * Called with the userId field of a welcome event. Like every callback here, it runs inside
     * the PrivateServerEvent constructor, on the thread that builds the event.
     */
    void OnWelcome(String userId);

    /**
     * The private connection was closed and no new events and/or updates
     * will be sent and/or received.
     *
     * @param close_code The close_code number identifying the close and disconnection
     *                   reason.
     * @param reason     A {@code String} explaining the disconnection reason.
     */
    void OnConnectionClosed(int close_code, String reason);

    /**
     * A new private {@link Message} was received from the server.
     *
     * @param message The new {@code Message} that was received from the
     *                server.
     */
    void OnMessageReceived(Message message);

    /**
     * The list of nick names was updated. This event contains the updated
     * list of the users, formatted as JSON data.
     *
     * @param nickList The updated nick list that contains the list of the
     *                 users, formatted as JSON data.
     */
    void OnNickListUpdate(String nickList);


    /**
     * An error occurred on the private connection.
     */
    void OnEventError();

    /**
     * Called with an invitation built from a friendshipInvitation event.
     */
    void OnFriendShipInvitation(FriendshipInvitation friendshipInvitation);

    /**
     * Receives the banned flag of a banUpdate event.
     */
    void OnBanUpdate(boolean ban);


}
