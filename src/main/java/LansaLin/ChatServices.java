/*
 * Handles chat moderation and social actions against the chat servers, and keeps local flags and
 * records in SharedPreferences. Most server actions open a new WebSocketConnection, send one JSON
 * object with a "type" field from onOpen, then disconnect. Public return values are chosen without
 * waiting for onOpen. isUserBanned, askServerIfUserIsAdmin and askServerIfUserIsWatcher instead
 * wait for one reply in onTextMessage and cache the boolean it carries; amIBanned, isUserAdmin and
 * isUserWatcher later read that cache. Friend invitations are sent over the shared
 * ChatServicesService.privateConnection instead of a new connection.
 */
package LansaLin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import me.melsaro.ChatServicesService;
import me.melsaro.Config;
import me.melsaro.Rooms.views.models.FriendshipInvitation;
import me.melsaro.Rooms.views.models.KickBanReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatServices {

    /**
     * USER_REPORTED and INVITATION_SENT share the value 1, so compare each method's result only
     * with that method's own constants.
     */
    public static int USER_ALREADY_REPORTED = -1;
    public static int USER_REPORTED = 1;
    public static int INVITATION_SENT = 1;
    public static int CANT_SEND_MORE_INVITES = 2;
    /**
     * Names of SharedPreferences files. Within each file, the keys are imei strings.
     */
    private final String REPORTS_LOCAL_RECORED = "SecretChatReports";
    private final String BLOCK_LOCAL_RECORED= "SecretChatBlockedAndDeleted";
    private final String INVITATIONS_LOCAL_RECORED = "SecretChatInvitations";

    private  Context context;
    public ChatServices(Context context) {
        this.context = context;
    }





    /**
     * Returns CANT_SEND_MORE_INVITES once three invitations are recorded for the receiver's imei.
     * Otherwise it builds a friendshipInvitation with sender and receiver details, sends it, and
     * raises the local count. Any exception is caught, and INVITATION_SENT is returned in that
     * case as well.
     */
    public int inviteFriend(FriendshipInvitation invitation) {
        if(limitInvitation(invitation.getReceiver().getImei())) return CANT_SEND_MORE_INVITES;
        JSONObject json = new JSONObject();
        try {
            json.put("type", "friendshipInvitation");
            JSONObject sender = new JSONObject();
            sender.put("username", invitation.getSender().getUserName());
            sender.put("imei", invitation.getSender().getImei());
            sender.put("nickname", invitation.getSender().getNickname());
            sender.put("avatar", invitation.getSender().getAvatar());
            JSONObject receiver = new JSONObject();
            receiver.put("imei", invitation.getReceiver().getImei());
            receiver.put("nickname", invitation.getReceiver().getNickname());
            receiver.put("avatar", invitation.getReceiver().getAvatar());
            json.put("sender",sender);
            json.put("receiver", receiver);
            ChatServicesService.privateConnection.sendTextMessage(json.toString());
            // The count goes up only after sendTextMessage returns without throwing, so an
            // invitation that fails to build or send does not use up one of the three.
            keepLocalRecordOfInvitations(invitation.getReceiver().getImei());
        }catch (Exception e){
        }
        return INVITATION_SENT;

    }






    /**
     * The local report record is checked first, but it is written only inside onOpen, after the
     * report is sent. If the socket never opens, nothing is recorded and a later call tries again.
     * Two calls made before onOpen both pass the check.
     */
    public int reportUser(final User user) {
        if(isUserReported(user.getImei())) return USER_ALREADY_REPORTED;
        final WebSocketConnection reportUserConnection = new WebSocketConnection();
        try {
            reportUserConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "report");
                        json.put("username", user.getUserName());
                        json.put("imei", user.getImei());
                        json.put("nickname", user.getNickname());
                        json.put("avatar", user.getAvatar());

                        reportUserConnection.sendTextMessage(json.toString());
                        reportUserConnection.disconnect();
                        keepLocalRecordOfReports(user.getImei());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }
        return USER_REPORTED;
    }
    /**
     * Sends two separate one-shot messages: "ban" to the chat services server and "banUpdate" with
     * banned=true to the private IM server. Each uses its own connection, so one can reach its
     * server while the other fails. Nothing is recorded locally.
     */
    public void banUser( final User user) {


        final WebSocketConnection banConnection = new WebSocketConnection();
        try {
            banConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "ban");
                        json.put("username", user.getUserName());
                        json.put("imei", user.getImei());
                        json.put("nickname", user.getNickname());
                        json.put("avatar", user.getAvatar());

                        banConnection.sendTextMessage(json.toString());
                        banConnection.disconnect();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }

        final WebSocketConnection banUpdate = new WebSocketConnection();
        try {
            banUpdate.connect(Config.PRIVATE_IM_URL, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "banUpdate");
                        json.put("banned", true);
                        json.put("imei", user.getImei());
                        json.put("username", user.getUserName());

                        banUpdate.sendTextMessage(json.toString());
                        banUpdate.disconnect();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }
    }
    /**
     * Stores true under the imei key. isUserReported reads that key with false as the default.
     */
    private void keepLocalRecordOfReports(String imei) {
        SharedPreferences sPref = context.getSharedPreferences(REPORTS_LOCAL_RECORED, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(imei,true);
        editor.commit();
        editor.apply();
    }
    private boolean isUserReported(String imei) {
        SharedPreferences sPref = context.getSharedPreferences(REPORTS_LOCAL_RECORED,0);
        return sPref.getBoolean(imei, false);
    }
    /**
     * Reads one device-wide key written by setMeBanned or by an isUserBanned reply, so the result
     * is the same for any imei argument.
     */
    public boolean amIBanned(String imei) {
        SharedPreferences sPref = context.getSharedPreferences("IAMBANNED", 0);
        return sPref.getBoolean("IAMBANNED", false);
    }
    public void  setMeBanned(boolean isBanned) {
        SharedPreferences sPref = context.getSharedPreferences("IAMBANNED", 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean("IAMBANNED",isBanned);
        editor.commit();
        editor.apply();
    }
    /**
     * Writes the same IAMBANNED key as setMeBanned. A reply about any imei passed to isUserBanned
     * therefore sets this device's own ban flag.
     */
    private void  setUserBanned(boolean isBanned) {
        SharedPreferences sPref = context.getSharedPreferences("IAMBANNED", 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean("IAMBANNED",isBanned);
        editor.commit();
        editor.apply();
    }
    /**
     * onOpen sends an isBanned request, and the first text reply is read for its "isBanned" field
     * and stored through setUserBanned. Nothing is returned; the result is read later through
     * amIBanned. A reply without that field throws JSONException and leaves the stored flag
     * unchanged.
     */
    public void isUserBanned(final String imei) {
        final WebSocketConnection isBannedConnection = new WebSocketConnection();
        try {
            isBannedConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onTextMessage(String message) {

                    super.onTextMessage(message);
                    JSONObject json;
                    try {
                        json = new JSONObject(message);
                        boolean isBanned = json.getBoolean("isBanned");
                        if(isBanned)
                            setUserBanned(true);
                        else
                            setUserBanned(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The disconnect is outside the try, so the socket closes after the first
                    // reply whether or not that reply parsed.
                    isBannedConnection.disconnect();

                }


                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "isBanned");
                        json.put("imei", imei);
                        isBannedConnection.sendTextMessage(json.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }
    }
    /**
     * Admin and watcher flags are kept in a preferences file named after the app's package, not in
     * the files named by the constants above.
     */
    private void  setUserAdmin(boolean isAdmin){
        SharedPreferences sPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean("iAmAdmin",isAdmin);
        editor.commit();
        editor.apply();
    }

    /**
     * Returns the flag cached from the last askServerIfUserIsAdmin reply, or false if there was
     * none. The key is single, so the imei argument does not change the result.
     */
    public boolean isUserAdmin(String imei){
        SharedPreferences sPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
        return sPref.getBoolean("iAmAdmin", false);
    }

    /**
     * Returns the flag cached from the last askServerIfUserIsWatcher reply, or false if there was
     * none, whatever imei is passed.
     */
    public boolean isUserWatcher(String imei){
        SharedPreferences sPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
        return sPref.getBoolean("iAmWatcher", false);
    }

    private void  setUserWatcher(boolean isWatcher){
        SharedPreferences sPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean("iAmWatcher",isWatcher);
        editor.commit();
        editor.apply();
    }


    /**
     * Uses the same request-and-reply steps as isUserBanned, with type and field isWatcher, and
     * stores the answer through setUserWatcher.
     */
    public void askServerIfUserIsWatcher(final String imei) {
        final WebSocketConnection isWatcherConnection = new WebSocketConnection();
        try {
            isWatcherConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onTextMessage(String message) {

                    super.onTextMessage(message);
                    JSONObject json;
                    try {
                        json = new JSONObject(message);
                        boolean isWatcher = json.getBoolean("isWatcher");
                        if(isWatcher)
                            setUserWatcher(true);
                        else
                            setUserWatcher(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isWatcherConnection.disconnect();

                }


                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "isWatcher");
                        json.put("imei", imei);
                        isWatcherConnection.sendTextMessage(json.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }
    }
    /**
     * Uses the same request-and-reply steps as isUserBanned, with type and field isAdmin, and
     * stores the answer through setUserAdmin.
     */
    public void askServerIfUserIsAdmin(final String imei) {
        final WebSocketConnection isAdminConnection = new WebSocketConnection();
        try {
            isAdminConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onTextMessage(String message) {

                    super.onTextMessage(message);
                    JSONObject json;
                    try {
                        json = new JSONObject(message);
                        boolean isAdmin = json.getBoolean("isAdmin");
                        if(isAdmin)
                            setUserAdmin(true);
                        else
                            setUserAdmin(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isAdminConnection.disconnect();

                }


                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "isAdmin");
                        json.put("imei", imei);
                        isAdminConnection.sendTextMessage(json.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }
    }
    /**
     * Marks the imei as blocked or deleted on this device only. Nothing is sent to a server, and
     * no method in this class clears the mark.
     */
    public void blockOrDeleteUser(String imei) {
        SharedPreferences sPref = context.getSharedPreferences(BLOCK_LOCAL_RECORED, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(imei,true);
        editor.commit();
        editor.apply();
    }
    public boolean isUserBlocked(String imei) {
        SharedPreferences sPref = context.getSharedPreferences(BLOCK_LOCAL_RECORED,0);
        return sPref.getBoolean(imei, false);
    }


    /**
     * Reads the current count, adds one and writes it back. For example, a stored 2 becomes 3,
     * after which limitInvitation refuses any further invitation to that imei.
     */
    private void keepLocalRecordOfInvitations(String imei) {
        SharedPreferences sPref = context.getSharedPreferences(INVITATIONS_LOCAL_RECORED, 0);
        SharedPreferences.Editor editor = sPref.edit();
        int invitationCount = context.getSharedPreferences(INVITATIONS_LOCAL_RECORED, 0).getInt(imei, 0);
        invitationCount++;
        editor.putInt(imei,invitationCount);
        editor.commit();
        editor.apply();

    }
    private boolean  limitInvitation(String imei) {
        SharedPreferences sPref = context.getSharedPreferences(INVITATIONS_LOCAL_RECORED, 0);
        int invitationCount = sPref.getInt(imei, 0);
        // Counts 0, 1 and 2 allow an invitation; from 3 on, inviteFriend returns
        // CANT_SEND_MORE_INVITES.
        return invitationCount >= 3;
    }

    /**
     * Sends addWatcher with the user's details and disconnects right after sending. Replies are
     * ignored and no local flag changes, so isUserWatcher reflects the change only after
     * askServerIfUserIsWatcher runs again.
     */
    public void addWatcher(final User user) {
        try {
            final WebSocketConnection addConnection = new WebSocketConnection();
            addConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onTextMessage(String message) {

                    super.onTextMessage(message);
                }


                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "addWatcher");
                        json.put("username",user.getUserName());
                        json.put("nickname",user.getNickname());
                        json.put("imei", user.getImei());
                        json.put("avatar", user.getAvatar());
                        addConnection.sendTextMessage(json.toString());
                        addConnection.disconnect();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }

    }
    /**
     * Sends addAdmin with the user's details, then disconnects. isUserAdmin changes only after a
     * later askServerIfUserIsAdmin reply.
     */
    public void addAdmin(final User user) {
        try {
            final WebSocketConnection addConnection = new WebSocketConnection();
            addConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

                @Override
                public void onTextMessage(String message) {

                    super.onTextMessage(message);
                }


                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "addAdmin");
                        json.put("username",user.getUserName());
                        json.put("nickname",user.getNickname());
                        json.put("imei", user.getImei());
                        json.put("avatar", user.getAvatar());
                        addConnection.sendTextMessage(json.toString());
                        addConnection.disconnect();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (WebSocketException e) {

        }
    }

    /**
     * Opens the room server, sends one broadcast message, and disconnects without waiting for a
     * reply.
     */
    public void introduceAndBroadcast(final String msg, final int roomid ) {
        try {
            final WebSocketConnection roomConnection = new WebSocketConnection();
            roomConnection.connect(Config.ROOM_SERVER_URL, new WebSocketHandler() {


                @Override
                public void onOpen() {
                    super.onOpen();
                    JSONObject broadcast = new JSONObject();
                    try {
                        broadcast.put("type", "broadcast");
                        broadcast.put("msg", msg);
                        // a negative room id broadcasts to every room
                        if(roomid>=0)
                            broadcast.put("to", roomid);
                        else
                            broadcast.put("to", "all");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The send and disconnect sit outside the try, so they run even if one of the
                    // put calls threw, and the message then carries only the fields added before
                    // the error.
                    roomConnection.sendTextMessage(broadcast.toString());
                    roomConnection.disconnect();
                }

                @Override
                public void onClose(int code, String reason) {
                    super.onClose(code, reason);

                }

                @Override
                public void onTextMessage(String msg) {
                    super.onTextMessage(msg);

                }
            });
        } catch (WebSocketException e) {

        }

    }
    /**
     * Schedules a one-shot broadcast to KickBanReceiver Config.KICK_INTERVAL milliseconds from
     * now, waking the device if needed. Each call passes an equal intent and request code 0, so
     * AlarmManager.set replaces the earlier alarm instead of adding a second one.
     */
    public void kickTimer(Activity act) {
        Intent alarmIntent = new Intent(act, KickBanReceiver.class);
        AlarmManager alarmManager = (AlarmManager) act.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(act, 0, alarmIntent, 0);
        // fires the kick receiver after 15 minutes
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ Config.KICK_INTERVAL , sender);

    }


    /**
     * Reads the flag stored by setMeKicked, or false if it was never set.
     */
    public boolean amIKicked() {
        SharedPreferences sPref = context.getSharedPreferences("IAMKICKED", 0);
        return sPref.getBoolean("IAMKICKED", false);
    }
    public void  setMeKicked(boolean isKicked) {
        SharedPreferences sPref = context.getSharedPreferences("IAMKICKED", 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean("IAMKICKED",isKicked);
        editor.commit();
        editor.apply();

    }



}
