/*
 * Room connection callbacks. `RoomServerEvent` calls only five of them; the open, close and error
 * methods are not called there.
 */
package me.melsaro.Rooms.views.models;

import LansaLin.User;

import java.util.ArrayList;

public interface RoomServerListener {
    public void OnConnectionOpened();

    public void OnWelcome(String id);

    public void OnMessageReceived(String message);

    public void OnNickListUpdate(ArrayList<User> users);

    public void OnConnectionClosed(int code, String message);
    public void OnKickUser(String imei);
    public void OnBroadcastMessage(String msg);
    public void OnEventError();
}
