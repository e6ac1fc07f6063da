/*
 * Drives the admin lists end to end against the local servers. Each test registers two users on
 * the services server as watchers or as banned, and confirms that the server lists both. It then
 * opens the list activity, taps the first row, clicks the popup's first action and waits for the
 * list to reload with one row. Other tests also use untilServerSays and servicesAnswer. Both poll
 * by re-sending and running the main looper, because answers come back asynchronously over
 * WebSocket.
 */
package me.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LansaLin.ChatServices;
import LansaLin.User;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdminListsTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();
    private Application app;
    private ChatServices chat;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        chat = new ChatServices(app);
    }

    @Test
    public void tappingAWatcherDeletesItAndTheListReloads() throws Exception {
        // Each user is confirmed on the server before the next is added, so the later getWatchers
        // check can expect both imeis.
        for (final User u : new User[] { user("Ali", "222222222222222"), user("Omar", "333333333333333") }) {
            chat.addWatcher(u);
            assertTrue(untilServerSays(new Runnable() {
                public void run() { chat.askServerIfUserIsWatcher(u.getImei()); }
            }, new Callable<Boolean>() {
                public Boolean call() { return chat.isUserWatcher(u.getImei()); }
            }));
        }
        assertTrue(servicesAnswer("getWatchers", "222222222222222", "333333333333333"));
        Activity watchers = Robolectric.buildActivity(WatchersListActivity.class).setup().get();
        deleteFirstRow((ListView) watchers.findViewById(R.id.watchers_listview));
    }

    @Test
    public void tappingABlockedUserRemovesItAndTheListReloads() throws Exception {
        for (final User u : new User[] { user("Ali", "222222222222222"), user("Omar", "333333333333333") }) {
            chat.banUser(u);
            assertTrue(untilServerSays(new Runnable() {
                public void run() { chat.isUserBanned(u.getImei()); }
            }, new Callable<Boolean>() {
                public Boolean call() { return chat.amIBanned(u.getImei()); }
            }));
            // Clears the flag that the previous answer set, so the next user's wait starts from
            // false.
            chat.setMeBanned(false);
        }
        assertTrue(servicesAnswer("getBlockedList", "222222222222222", "333333333333333"));
        Activity blocked = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        deleteFirstRow((ListView) blocked.findViewById(R.id.blocked_listView));
    }

    private void deleteFirstRow(final ListView list) throws Exception {
        // The adapter may still be null while the list loads, which rows() treats as not ready
        // rather than failing.
        assertTrue(AppHost.idleUntil(rows(list, 2), 10000));
        shadowOf(list).performItemClick(0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertTrue(AppHost.idleUntil(rows(list, 1), 10000));
        // Ali was the first row and was deleted, so Omar is the one left.
        assertEquals("Omar", ((User) list.getAdapter().getItem(0)).getNickname());
    }

    /**
     * Condition for idleUntil: true once the adapter exists and holds exactly count rows.
     */
    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == count; }
        };
    }

    /** Asks again until the flag holds: what was sent to the services server before has reached it, and late answers have come. */
    public static boolean untilServerSays(Runnable ask, Callable<Boolean> flag) throws Exception {
        // Fifty rounds of up to 200 ms each give roughly 10 s before giving up, and the question
        // is sent again in every round.
        for (int i = 0; i < 50; i++) {
            ask.run();
            if (AppHost.idleUntil(flag, 200)) return true;
        }
        return false;
    }

    /** Asks the services server on the test's own socket until its answer holds every part (late answers set the app's flags). */
    public static boolean servicesAnswer(String type, final String... parts) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>("");
        // Only the last message received is kept, so each round checks the latest answer against
        // all parts.
        final WebSocketClient ask = new WebSocketClient(new URI(Config.CHAT_SERVICES_URL)) {
            public void onMessage(String message) { answer.set(message); }
            public void onOpen(ServerHandshake handshake) {}
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception ex) {}
        };
        assertTrue(ask.connectBlocking(10, TimeUnit.SECONDS));
        final String frame = "{\"type\":\"" + type + "\"}";
        boolean holds = untilServerSays(new Runnable() {
            public void run() { ask.send(frame); }
        }, new Callable<Boolean>() {
            public Boolean call() {
                for (String part : parts) if (!answer.get().contains(part)) return false;
                return true;
            }
        });
        // Closed whether or not the parts appeared, before the result is returned.
        ask.close();
        return holds;
    }

    /**
     * The nickname is also used as the user name; the tests pass 15-digit imeis.
     */
    public static User user(String nickname, String imei) {
        User u = new User();
        u.setNickname(nickname);
        u.setUserName(nickname);
        u.setImei(imei);
        return u;
    }
}
