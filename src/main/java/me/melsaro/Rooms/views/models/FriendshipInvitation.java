/*
 * Holds the sender and receiver `User` of a friendship invitation. It can start empty, take two
 * given users, or be read from JSON whose "sender" and "receiver" objects each carry "imei",
 * "nickname" and "avatar" strings.
 */
package me.melsaro.Rooms.views.models;

import LansaLin.User;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipInvitation {

    private User sender;
    private User receiver;

    public FriendshipInvitation(){
        this.sender = new User();
        this.receiver = new User();
    }

    public FriendshipInvitation(JSONObject invitation){

        this.sender = new User();
        this.receiver = new User();
        // If a key is missing, the first failing `getString` ends the block and the catch only
        // prints the trace. Setters already called keep their values, and the rest of both users
        // stays unset.
        try {

            sender.setImei(invitation.getJSONObject("sender").getString("imei"));
            sender.setNickname(invitation.getJSONObject("sender").getString("nickname"));
            sender.setAvatar(invitation.getJSONObject("sender").getString("avatar"));
            receiver.setImei(invitation.getJSONObject("receiver").getString("imei"));
            receiver.setNickname(invitation.getJSONObject("receiver").getString("nickname"));
            receiver.setAvatar(invitation.getJSONObject("receiver").getString("avatar"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FriendshipInvitation(User sender, User receiver){
        // Stores the references as given, so later changes to these `User` objects show through
        // the getters.
        this.sender = sender;
        this.receiver = receiver;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }
}
