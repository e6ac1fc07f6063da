package me.melsaro.PrivateIM.models.RandomModel;

import LansaLin.User;

/**
 * Callbacks fired from the RandomEvent constructor on the thread that builds the event.
 */
public interface RandomListener {

    void OnRandomConnectionOpened();

    /**
     * @param close_code The close_code number identifying the close and disconnection
     *                   reason.
     * @param reason     A {@code String} explaining the disconnection reason.
     */
    void OnRandomConnectionClosed(int close_code, String reason);

    /**
     * RandomEvent passes the same User as author and you.
     */
    void OnRandomMessageReceived(String str, User author, User you);

    void OnRandomWait(String room);

    void OnRandomDisconnect();

    void OnRandomSetFilter(boolean isFilterActivated);

    void OnRandomNewFilterWord(String word);

    /**
     * count is the text of the event's data field.
     */
    void OnRandomOnlineCountUpdate(String count);

    void OnRandomBroadcastMessage(String text);

    void OnRandomEventError(String error);

    void OnRandomConnectedWithSomeone(String room, User user);
}
