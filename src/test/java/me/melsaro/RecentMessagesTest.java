/*
 * Tests RecentMessagesActivity: its list of recent conversations read from the chat database,
 * notifications for messages that arrive while no chat is open, the recent-conversation queue in
 * SideQueue, and the options menu. setUser, storeOldStranger and rowText are package-visible
 * static helpers. storeOldStranger writes through ChatDatabaseHelper and then back-dates the rows
 * with raw SQL, so a stored stranger sorts below anything newer. Each test stores the user first
 * and starts the chat service through AppHost before any screen is built.
 */
package me.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LansaLin.ChatDatabaseHelper;
import LansaLin.ChatServices;
import LansaLin.User;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.sidenavigation.SideNavigationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.PrivateIM.RandomIMActivity;
import me.melsaro.Rooms.views.RoomsListActivity;
import utils.AppUtils;
import utils.SideQueue;

@RunWith(RobolectricTestRunner.class)
public class RecentMessagesTest {

    /**
     * IMEI of the app's user, and also the recipient of the stored and live messages.
     */
    static final String ME = "222222222222222";

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    static void setUser(String imei) {
        User u = new User();
        u.setNickname("Ali");
        u.setUserName("Ali");
        u.setImei(imei);
        new AppUtils(RuntimeEnvironment.getApplication()).setUser(u);
    }

    /** Stores a stranger and one message from it, both dated in 2020. */
    static void storeOldStranger(String imei, String nickname, String text) {
        User old = new User();
        old.setImei(imei);
        old.setNickname(nickname);
        ChatDatabaseHelper db = new ChatDatabaseHelper(RuntimeEnvironment.getApplication()).open();
        db.addStrangerIfNotExist(old);
        db.addMessage(imei, ME, text);
        db.close();
        // The rows written through the helper carry the current time, so they are rewritten
        // directly in ChatSecretsDB; the table and column names here must match the helper's
        // schema.
        SQLiteDatabase sql = RuntimeEnvironment.getApplication().openOrCreateDatabase("ChatSecretsDB", 0, null);
        sql.execSQL("UPDATE Strangers SET last_interaction = ? WHERE imei = ?", new Object[] {"2020-01-01 10:00:00", imei});
        sql.execSQL("UPDATE Messages SET time = ? WHERE msg_from = ?", new Object[] {"2020-01-01 10:00:00", imei});
        sql.close();
    }

    /**
     * Builds a fresh row view from the adapter rather than reading a laid-out child, so rows that
     * are not on screen can be read too.
     */
    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void messageWithChatClosedBecomesTopRowAndNotificationAndTapOpensChat() throws Exception {
        setUser(ME);
        storeOldStranger("444444444444444", "Huda", "old news");
        ServiceController<ChatServicesService> service = AppHost.chatService();
        final Activity home = Robolectric.buildActivity(RecentMessagesActivity.class).setup().get();
        // The service controller is created only after the home screen exists.
        service.create();
        final ListView list = (ListView) home.findViewById(R.id.recent_messages_list);
        // At first only the back-dated stranger is listed.
        assertEquals(1, list.getAdapter().getCount());

        new Peer("333333333333333", "Nour").message(ME, "hello Ali");
        final NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 10 s until the new row and the notification with id 333333 are both
        // present.
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && shadowOf(nm).getNotification(333333) != null;
            }
        }, 10000));
        // The newest conversation comes first, and the stored one moves down to row 1.
        assertEquals("Nour", rowText(list, 0, R.id.message_stranger_name));
        assertEquals("hello Ali", rowText(list, 0, R.id.message_stranger_message));
        assertFalse(rowText(list, 0, R.id.time_stamp).isEmpty());
        assertEquals("Huda", rowText(list, 1, R.id.message_stranger_name));
        assertEquals("old news", rowText(list, 1, R.id.message_stranger_message));

        // Tapping the row pushes a private conversation with that IMEI onto SideQueue.recentConvos
        // and starts the chat screen; the notification must then be cancelled.
        shadowOf(list).performItemClick(0);
        SideNavigationItem convo = SideQueue.recentConvos.peek();
        assertEquals("333333333333333", convo.getImei());
        assertTrue(convo.isPrivate());
        Activity chat = AppHost.follow(home);
        assertTrue(chat instanceof PrivateIMActivity);
        assertEquals("333333333333333", chat.getIntent().getStringExtra("imei"));
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(333333) == null;
            }
        }, 10000));
    }

    @Test
    public void recentConversationsKeepTheLastFive() throws Exception {
        setUser(ME);
        AppHost.chatService();
        for (int i = 1; i <= 6; i++) {
            // "55555555555555" + i gives a 15-digit IMEI ending in i, for example 555555555555553
            // when i is 3.
            storeOldStranger("55555555555555" + i, "S" + i, "m" + i);
            // A new home screen is built in each round so its list also holds the stranger stored
            // in that round.
            Activity home = Robolectric.buildActivity(RecentMessagesActivity.class).setup().get();
            ListView list = (ListView) home.findViewById(R.id.recent_messages_list);
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                if (rowText(list, row, R.id.message_stranger_name).equals("S" + i)) shadowOf(list).performItemClick(row);
            }
        }
        assertEquals(5, SideQueue.recentConvos.size());
        assertEquals("555555555555552", SideQueue.recentConvos.peek().getImei());
    }

    @Test
    public void menuLeadsToRoomsRandomCategoriesAndForAdminsToLists() throws Exception {
        setUser(LocalServersRule.ADMIN_IMEI);
        AppHost.chatService();
        Activity home = Robolectric.buildActivity(RecentMessagesActivity.class).setup().get();
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_watchers).isVisible());
        assertFalse(menu.findItem(R.id.action_blocked).isVisible());
        assertEquals(RoomsListActivity.class.getName(), pick(home, menu, R.id.action_rooms));
        assertEquals(RandomIMActivity.class.getName(), pick(home, menu, R.id.action_random_chat));
        assertEquals(me.melsaro.push.PreferenceActivity.class.getName(), pick(home, menu, R.id.action_categories));

        final ChatServices services = new ChatServices(home);
        services.askServerIfUserIsAdmin(LocalServersRule.ADMIN_IMEI);
        // Polls for up to 10 s until the server's answer has been stored.
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return services.isUserAdmin(LocalServersRule.ADMIN_IMEI);
            }
        }, 10000));
        home = Robolectric.buildActivity(RecentMessagesActivity.class).setup().get();
        menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_watchers).isVisible());
        assertTrue(menu.findItem(R.id.action_blocked).isVisible());
        assertEquals(WatchersListActivity.class.getName(), pick(home, menu, R.id.action_watchers));
        assertEquals(BlockedListActivity.class.getName(), pick(home, menu, R.id.action_blocked));
    }

    /**
     * Selects the item and returns the class name of the activity it started;
     * getNextStartedActivity consumes the intent, so each pick sees only its own start.
     */
    private static String pick(Activity home, Menu menu, int id) {
        home.onOptionsItemSelected(menu.findItem(id));
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
