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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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
        for (final User u : new User[] { user("Ali", "222222222222222"), user("Omar", "333333333333333") }) {
            chat.addWatcher(u);
            assertTrue(untilServerSays(new Runnable() {
                public void run() { chat.askServerIfUserIsWatcher(u.getImei()); }
            }, new Callable<Boolean>() {
                public Boolean call() { return chat.isUserWatcher(u.getImei()); }
            }));
        }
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
            chat.setMeBanned(false);
        }
        Activity blocked = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        deleteFirstRow((ListView) blocked.findViewById(R.id.blocked_listView));
    }

    private void deleteFirstRow(final ListView list) throws Exception {
        assertTrue(AppHost.idleUntil(rows(list, 2), 10000));
        shadowOf(list).performItemClick(0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertTrue(AppHost.idleUntil(rows(list, 1), 10000));
        assertEquals("Omar", ((User) list.getAdapter().getItem(0)).getNickname());
    }

    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == count; }
        };
    }

    /** Asks again until the flag holds: what was sent to the services server before has reached it. */
    public static boolean untilServerSays(Runnable ask, Callable<Boolean> flag) throws Exception {
        for (int i = 0; i < 50; i++) {
            ask.run();
            if (AppHost.idleUntil(flag, 200)) return true;
        }
        return false;
    }

    public static User user(String nickname, String imei) {
        User u = new User();
        u.setNickname(nickname);
        u.setUserName(nickname);
        u.setImei(imei);
        return u;
    }
}
