/*
 * Tests the chat rooms end to end against the rule's local servers: the rooms list, RoomActivity's
 * chat, people list, emoji, side menu and reconnection, plus the admin actions and the kick and
 * ban rules. Other users are Peer objects on the rooms port, and where invitations or bans must be
 * seen, also on the private port. The helpers follow a user's path: user or admin stores who the
 * app is, roomsList opens the home screen and picks the rooms menu item, enterRoom taps a row, and
 * open records the controller and waits until the room is connected. After each test, leave
 * destroys every opened room and closes every peer, because both of these lists are filled by the
 * helpers.
 */
package me.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LansaLin.ChatServices;
import LansaLin.User;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.Rooms.views.RoomActivity;
import me.melsaro.Rooms.views.RoomsListActivity;
import me.melsaro.Rooms.views.models.FriendshipInvitation;
import servers.LocalServers;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * IMEIs of the app's user and of the peer named Sara.
     */
    private static final String ALI = "222222222222222", SARA = "333333333333333";

    @Rule
    public LocalServersRule servers = new LocalServersRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Peer> peers = new ArrayList<Peer>();
    /**
     * Controllers of every RoomActivity built here, kept so leave() can destroy them.
     */
    private final List<ActivityController<RoomActivity>> opened = new ArrayList<ActivityController<RoomActivity>>();

    /** Rooms reconnect when the servers stop, which would let this test's user into the next test's rooms. */
    @After
    public void leave() {
        for (ActivityController<RoomActivity> room : opened) room.destroy();
        for (Peer peer : peers) peer.close();
    }

    @Test
    public void roomsListShowsCountsOpensTheTappedRoomAndGoesBack() throws Exception {
        user("Ali", ALI);
        inRoom(1, "Sara", SARA);
        RoomsListActivity rooms = roomsList();
        ListView list = (ListView) rooms.findViewById(R.id.roomsListView);
        assertEquals("General 0", row(list, 0, R.id.room_item_name) + " " + row(list, 0, R.id.room_item_count));
        assertEquals("Sports 1", row(list, 1, R.id.room_item_name) + " " + row(list, 1, R.id.room_item_count));
        assertNull(shadowOf(rooms).getOptionsMenu().findItem(R.id.action_addroom));

        // The list's click handler is given a null view, so it works from the position alone.
        list.performItemClick(null, 1, 1);
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room is passed as the id extra "chatroomid" and the name extra "chatroom".
        assertEquals(1, room.getIntExtra("chatroomid", -1));
        assertEquals("Sports", room.getStringExtra("chatroom"));

        rooms.onBackPressed();
        assertEquals(RecentMessagesActivity.class.getName(),
                shadowOf(rooms).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminAddsAndRenamesRoomsAndBroadcastsToOneRoomOrAll() throws Exception {
        admin();
        Peer sara = inRoom(1, "Sara", SARA);
        RoomsListActivity rooms = roomsList();
        final ListView list = (ListView) rooms.findViewById(R.id.roomsListView);

        shadowOf(rooms).clickMenuItem(R.id.action_addroom);
        answer("Music");
        waitFor(list, 2, R.id.room_item_name, "Music");

        shadowOf(rooms).clickMenuItem(R.id.action_editroom);
        // After the edit item, tapping a row asks for the room's new name instead of opening the
        // room.
        list.performItemClick(null, 1, 1);
        answer("Football");
        waitFor(list, 1, R.id.room_item_name, "Football");

        View row = list.getChildAt(1);
        // A long press is faked with a down event, one second of main-looper time and an up event,
        // all at the same point inside row 1; one second is taken as longer than the long-press
        // timeout.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        answer("To Football");
        // The long press must open no room, only ask for the broadcast text.
        assertNull(shadowOf(rooms).getNextStartedActivity());
        // Sara is in room 1, so she receives the message sent to that room.
        assertEquals("To Football", sara.next("broadcast").getString("msg"));
        shadowOf(rooms).clickMenuItem(R.id.action_broadcast);
        answer("To all");
        assertEquals("To all", sara.next("broadcast").getString("msg"));
    }

    @Test
    public void roomChatSendsShowsOthersMessagesAndListsPeople() throws Exception {
        user("Ali", ALI);
        Peer sara = inRoom(0, "Sara", SARA);
        RoomActivity room = enterRoom(0);
        say(room, "Hello Sara");
        JSONObject got = sara.next("message");
        assertEquals("Ali: Hello Sara", got.getString("nickname") + ": " + got.getString("message"));

        // Written with single quotes; Peer.send turns them into double quotes before sending.
        sara.send("{'type':'message','message':'Hi Ali'}");
        ListView chat = (ListView) room.findViewById(R.id.chat_list_view);
        waitFor(chat, 1, R.id.comment, "Hi Ali");
        assertEquals("Sara", row(chat, 1, R.id.StrangerName));

        shadowOf(room).clickMenuItem(R.id.action_people_list);
        ListView people = (ListView) room.findViewById(R.id.people_list_menu);
        assertTrue(people.isShown());
        // With a null text this waits only for a second row, that is until both people are listed.
        waitFor(people, 1, R.id.people_item_nickname, null);
        // Compared as sets, because the order of the people list is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("Ali", "Sara")), new HashSet<String>(Arrays.asList(
                row(people, 0, R.id.people_item_nickname), row(people, 1, R.id.people_item_nickname))));
    }

    @Test
    public void sendingIsRefusedWhenEmptyRepeatedTooLongTooFastOrBanned() throws Exception {
        user("Ali", ALI);
        RoomActivity room = openRoom(0, "General");
        ListView chat = (ListView) room.findViewById(R.id.chat_list_view);
        say(room, "");
        assertEquals("الرجاْء كتابة رسالة", ShadowToast.getTextOfLatestToast());
        say(room, "Hi");
        say(room, "Hi again");
        assertEquals("لا يمكنك ارسال رسائل متتالية", ShadowToast.getTextOfLatestToast());
        say(room, "Hi");
        assertEquals("لا يمكنك اعاده ارسال هذه الرسالة", ShadowToast.getTextOfLatestToast());
        // Lowers the message-length limit to 5 characters so that "Too long" is refused.
        admin.ServerConfig.allowedMessageLength = 5;
        say(room, "Too long");
        assertEquals("عدد الاحرف المسموحة 5", ShadowToast.getTextOfLatestToast());
        new ChatServices(app).setMeBanned(true);
        say(room, "Ok");
        assertEquals("انت الان محظور, لا يمكنك التحدث الا في غرفة المحظورين", ShadowToast.getTextOfLatestToast());
        assertEquals(1, chat.getAdapter().getCount());
    }

    @Test
    public void adminActsOnAUserFromAMessage() throws Exception {
        admin();
        // Sara also joins the private server, where the invitation and the ban update are
        // delivered to her.
        Peer saraPrivate = peer(LocalServers.PRIVATE_PORT, "{'type':'intro','nickname':'Sara','imei':'" + SARA + "'}");
        Peer sara = inRoom(0, "Sara", SARA);
        // Omar joins with country SA and acceptsAdd false, so his country toast and his invitation
        // result differ from Sara's.
        peer(LocalServers.ROOMS_PORT, "{'type':'intro','chatroomid':0,'nickname':'Omar','imei':'444444444444444',"
                + "'avatar':'','country':'SA','acceptsAdd':false}");
        RoomActivity room = enterRoom(0);
        say(room, "Welcome");
        // Sara has received the app's message, which shows the app is in the room before she
        // replies.
        sara.next("message");
        sara.send("{'type':'message','message':'Hello'}");
        ListView chat = (ListView) room.findViewById(R.id.chat_list_view);
        waitFor(chat, 1, R.id.comment, "Hello");

        act(chat, 1, "إظهار دولة المستخدم ");
        // Sara's intro in inRoom gives country EG, and the toast shows the country's name instead
        // of the code.
        assertEquals("Egypt", ShadowToast.getTextOfLatestToast());
        act(chat, 1, "محادثة خاصة");
        // The invitation reaches Sara's private connection with the admin's nickname as sender,
        // and the private chat opens with her IMEI.
        assertEquals("Boss", saraPrivate.next("friendshipInvitation").getJSONObject("sender").getString("nickname"));
        Intent convo = shadowOf(room).getNextStartedActivity();
        assertEquals(PrivateIMActivity.class.getName(), convo.getComponent().getClassName());
        assertEquals(SARA, convo.getStringExtra("imei"));

        shadowOf(room).clickMenuItem(R.id.action_people_list);
        ListView people = (ListView) room.findViewById(R.id.people_list_menu);
        waitFor(people, 2, R.id.people_item_nickname, null);
        // The people list has no fixed order, so Omar's row is looked up by name.
        int omar = 0;
        while (!row(people, omar, R.id.people_item_nickname).equals("Omar")) omar++;
        act(people, omar, "إظهار دولة المستخدم ");
        assertEquals("Saudi Arabia", ShadowToast.getTextOfLatestToast());
        act(people, omar, "محادثة خاصة");
        // Omar declined private messages in his intro, so the invitation is refused with a toast.
        assertEquals("هذا المستخدم لا يريد استقبال الرسائل الخاصة", ShadowToast.getTextOfLatestToast());

        act(chat, 1, "ارسال تقرير");
        assertEquals("لقد تم ارسال التقرير", ShadowToast.getTextOfLatestToast());
        // The report is recorded in the SecretChatReports preferences under Sara's IMEI once the
        // server answers; a second report only shows the waiting toast.
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return app.getSharedPreferences("SecretChatReports", 0).contains(SARA); }
        }, 10000));
        act(chat, 1, "ارسال تقرير");
        assertEquals("الرجاء الانتظار...يتم ارسال التقرير", ShadowToast.getTextOfLatestToast());

        act(chat, 1, "حظر المستخدم");
        // The ban reaches Sara as a banUpdate frame on her private connection, and the kick
        // reaches her room connection carrying her IMEI.
        assertTrue(saraPrivate.next("banUpdate").getBoolean("banned"));
        act(chat, 1, " طرد المستخدم");
        assertEquals(SARA, sara.next("kick").getString("imei"));
    }

    @Test
    public void invitationsAreLimitedToThreePerUser() {
        User me = user("Ali", ALI), sara = new User(), omar = new User();
        sara.setImei(SARA);
        omar.setImei("444444444444444");
        ChatServices services = new ChatServices(app);
        for (int i = 0; i < 3; i++) {
            assertEquals(ChatServices.INVITATION_SENT, services.inviteFriend(new FriendshipInvitation(me, sara)));
        }
        assertEquals(ChatServices.CANT_SEND_MORE_INVITES, services.inviteFriend(new FriendshipInvitation(me, sara)));
        assertEquals(ChatServices.INVITATION_SENT, services.inviteFriend(new FriendshipInvitation(me, omar)));
    }

    @Test
    public void kickedUserLeavesAndIsKeptOutOfRoomsUntilTheKickIsOverAndTheBannedRoomIsClosed() throws Exception {
        user("Ali", ALI);
        Peer boss = inRoom(0, "Boss", LocalServersRule.ADMIN_IMEI);
        boss.send("{'type':'addRoom','name':'غرفة المحظورين'}");
        final RoomActivity room = openRoom(0, "General");
        say(room, "Hi");
        // Receiving the app's "Hi" shows the user is in the room before the kick is sent.
        boss.next("message");
        boss.send("{'type':'kick','imei':'" + ALI + "'}");
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return room.isFinishing(); }
        }, 10000));
        assertEquals("لقد تم طردك من الغرفة", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm must fire more than 14 minutes ahead, that is more than 840000 ms from now.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 14 * 60000);

        RoomsListActivity rooms = Robolectric.buildActivity(RoomsListActivity.class).setup().get();
        ListView list = (ListView) rooms.findViewById(R.id.roomsListView);
        // The banned room, added by the admin, shows up as row 2.
        waitFor(list, 2, R.id.room_item_name, "غرفة المحظورين");
        // While kicked, tapping General starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(rooms).getNextStartedActivity());

        // Fires the alarm's PendingIntent as the system would, which clears the kicked state and
        // posts a notification.
        alarm.operation.send();
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return !new ChatServices(app).amIKicked(); }
        }, 10000));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("حالة الحظر", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        // Clears earlier toasts so the next assertion reads only the toast from this tap.
        ShadowToast.reset();
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(rooms).getNextStartedActivity());
        assertEquals("لا يمكنك دخول غرفة المحظورين", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        assertNotNull(shadowOf(rooms).getNextStartedActivity());
    }

    @Test
    public void roomShowsBroadcastsApartOpensEmojiAndSideMenuAndReconnectsAfterADrop() throws Exception {
        user("Ali", ALI);
        Peer sara = inRoom(1, "Sara", SARA);
        final RoomActivity room = enterRoom(1);
        final Peer first = sara; // a broadcast reaches only those the server has in the room: the app's intro may come later
        // Asks the server for the nick list until both users are in it, and only then broadcasts.
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                first.send("{'type':'getNickList'}");
                return first.next("nicklist").getJSONArray("nicklist").length() == 2;
            }
        }, 10000));
        sara.send("{'type':'broadcast','msg':'Welcome all','to':1}");
        ListView chat = (ListView) room.findViewById(R.id.chat_list_view);
        waitFor(chat, 0, R.id.comment, "Welcome all");
        // A broadcast row gets the broadcast_message colour as its background.
        assertEquals(room.getResources().getColor(R.color.broadcast_message), ((ColorDrawable) chat.getAdapter()
                .getView(0, null, chat).findViewById(R.id.wrapper).getBackground()).getColor());

        room.findViewById(R.id.emoticons_btn).performClick();
        assertTrue(room.findViewById(R.id.emojicons).isShown());
        room.findViewById(R.id.emoticons_btn).performClick();
        assertFalse(room.findViewById(R.id.emojicons).isShown());

        shadowOf(room).clickMenuItem(android.R.id.home);
        ListView side = (ListView) room.findViewById(R.id.side_navigation_view).findViewById(
                com.devspark.sidenavigation.R.id.side_navigation_listview);
        assertTrue(side.isShown());
        // In the side list, position 2 starts nothing, while position 3, whose text is Sports,
        // starts RoomActivity for room 1.
        int sports = 3;
        side.performItemClick(null, sports - 1, sports - 1);
        assertNull(shadowOf(room).getNextStartedActivity());
        assertEquals("Sports", row(side, sports, com.devspark.sidenavigation.R.id.side_navigation_item_text));
        side.performItemClick(null, sports, sports);
        Intent again = shadowOf(room).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("chatroomid", -1));
        assertEquals("Sports", again.getStringExtra("chatroom"));

        // Stopping the servers must disable send; new servers with the same rooms and admin must
        // let the room reconnect on its own and enable it again.
        servers.servers.stop();
        awaitSend(room, false);
        servers.servers = new LocalServers(Config.HOST.replace("ws://", ""), Arrays.asList("General", "Sports"),
                Arrays.asList(LocalServersRule.ADMIN_IMEI), Arrays.asList("News"));
        servers.servers.start();
        awaitSend(room, true);
        // The old peer's server was stopped, so Sara joins again to receive the next message.
        sara = inRoom(1, "Sara", SARA);
        say(room, "back");
        assertEquals("back", sara.next("message").getString("message"));

        opened.get(0).pause().stop();
        // After pause and stop the connection must not be connected at any point within 2 s;
        // restart and resume must bring it back.
        assertFalse(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return room.roomConnection.isConnected(); }
        }, 2000));
        opened.get(0).restart().resume();
        awaitSend(room, true);
        say(room, "again");
        assertEquals("again", sara.next("message").getString("message"));
    }

    /**
     * Stores the app's user with country EG and returns it.
     */
    private User user(String nickname, String imei) {
        User u = new User();
        u.setNickname(nickname);
        u.setUserName(nickname);
        u.setImei(imei);
        u.setCountry("EG");
        new AppUtils(app).setUser(u);
        return u;
    }

    /** The admin, as the Launcher makes one: the server is asked and the answer stored. */
    private void admin() throws Exception {
        user("Boss", LocalServersRule.ADMIN_IMEI);
        // The answer is stored asynchronously, so isUserAdmin is polled for up to 10 s.
        new ChatServices(app).askServerIfUserIsAdmin(LocalServersRule.ADMIN_IMEI);
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return new ChatServices(app).isUserAdmin(LocalServersRule.ADMIN_IMEI); }
        }, 10000));
    }

    /** The rooms list, reached from the home screen's menu as a user reaches it. */
    private RoomsListActivity roomsList() throws Exception {
        ServiceController<ChatServicesService> service = AppHost.chatService();
        Activity home = Robolectric.buildActivity(RecentMessagesActivity.class).setup().get();
        // The service controller is created only after the home screen exists.
        service.create();
        shadowOf(home).clickMenuItem(R.id.action_rooms);
        RoomsListActivity rooms = (RoomsListActivity) AppHost.follow(home);
        // Waits until row 1 exists, so both rooms have loaded before the list is used.
        waitFor((ListView) rooms.findViewById(R.id.roomsListView), 1, R.id.room_item_name, null);
        return rooms;
    }

    private RoomActivity enterRoom(int row) throws Exception {
        RoomsListActivity rooms = roomsList();
        ((ListView) rooms.findViewById(R.id.roomsListView)).performItemClick(null, row, row);
        // The room is built from the intent the list started, so its extras are the ones the list
        // chose.
        return open(shadowOf(rooms).getNextStartedActivity());
    }

    private RoomActivity openRoom(int id, String name) throws Exception {
        // Builds the room directly from an intent, without the list.
        return open(new Intent(app, RoomActivity.class).putExtra("chatroomid", id).putExtra("chatroom", name));
    }

    private RoomActivity open(Intent intent) throws Exception {
        // Recording the controller lets leave() destroy the room after the test.
        opened.add(Robolectric.buildActivity(RoomActivity.class, intent).setup());
        final RoomActivity room = opened.get(opened.size() - 1).get();
        awaitSend(room, true);
        return room;
    }

    /** Waits until the room's send button is enabled (connected) or disabled (not connected). */
    private static void awaitSend(final RoomActivity room, final boolean enabled) throws Exception {
        // Polls the send button for up to 10 s.
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return room.findViewById(R.id.sendbtn).isEnabled() == enabled; }
        }, 10000));
    }

    private void say(RoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.ChatTxtMsg)).setText(text);
        room.findViewById(R.id.sendbtn).performClick();
    }

    /** Types the answer into the latest dialog and presses its positive button. */
    private void answer(String text) throws Exception {
        // Runs the main looper briefly so the dialog is showing, then fills its first EditText.
        AppHost.idle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps a message or people-list row and then the quick action titled {@code title}. */
    private void act(ListView chat, int row, String title) throws Exception {
        // A fresh row view is built from the adapter and passed to the click, so rows that are not
        // laid out can be acted on too.
        View view = chat.getAdapter().getView(row, null, chat);
        chat.performItemClick(view, row, row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Titles must match exactly, including any leading or trailing spaces; the first match
            // is clicked, and a missing title fails the test.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no quick action " + title);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Waits until the list has the row and (unless null) the row's view {@code id} shows {@code text}. */
    private static void waitFor(final ListView list, final int position, final int id, final String text) throws Exception {
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > position
                        && (text == null || text.equals(row(list, position, id)));
            }
        }, 10000));
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when there is
     * none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The other user in a room, as the app introduces itself there. */
    private Peer inRoom(int room, String nickname, String imei) throws Exception {
        // Intro as the app sends it, with country EG and acceptsAdd true.
        return peer(LocalServers.ROOMS_PORT, "{'type':'intro','chatroomid':" + room + ",'nickname':'" + nickname
                + "','imei':'" + imei + "','avatar':'','country':'EG','acceptsAdd':true}");
    }

    private Peer peer(int port, String intro) throws Exception {
        Peer peer = new Peer(Config.HOST + ":" + port);
        // The peer is recorded before anything can fail, so leave() closes it even if the welcome
        // never comes.
        peers.add(peer);
        peer.send(intro);
        // Returns only after the server has answered the intro with a welcome frame.
        peer.next("welcome");
        return peer;
    }

    /** The other user, whose frames are written here with single quotes. */
    static class Peer extends me.melsaro.Peer {
        Peer(String url) throws Exception {
            super(url);
        }

        @Override
        public void send(String json) {
            // Every single quote is replaced, so a frame's text cannot hold an apostrophe.
            super.send(json.replace('\'', '"'));
        }
    }
}
