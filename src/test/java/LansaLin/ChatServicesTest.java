/*
 * Tests ChatServices against the servers that LocalServersRule provides for each test. It covers
 * reporting, adding admins, banning, the kick alarm and blocking. Server-backed checks poll until
 * the answer arrives, while kick and block are checked right away.
 */
package LansaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import java.util.concurrent.Callable;

import me.melsaro.AdminListsTest;
import me.melsaro.AppHost;
import me.melsaro.LocalServersRule;
import me.melsaro.Rooms.views.models.KickBanReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ChatServicesTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();
    private static final User ALI = AdminListsTest.user("Ali", "222222222222222");

    @Test
    public void aUserIsReportedOnlyOnce() throws Exception {
        final ChatServices chat = new ChatServices(RuntimeEnvironment.getApplication());
        // The first report of a user returns USER_REPORTED.
        assertEquals(ChatServices.USER_REPORTED, chat.reportUser(ALI));
        // A second report of the same user is retried until it returns USER_ALREADY_REPORTED, with
        // 10000 ms allowed.
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return chat.reportUser(ALI) == ChatServices.USER_ALREADY_REPORTED; }
        }, 10000));
        // Reports are counted per user: a different imei is still reported as new.
        assertEquals(ChatServices.USER_REPORTED, chat.reportUser(AdminListsTest.user("Omar", "333333333333333")));
    }

    @Test
    public void addedAdminsAndBannedUsersAreToldSoByTheServer() throws Exception {
        final ChatServices chat = new ChatServices(RuntimeEnvironment.getApplication());
        chat.addAdmin(ALI);
        // The question is sent to the server, and the check repeats until isUserAdmin reflects the
        // answer.
        assertTrue(AdminListsTest.untilServerSays(new Runnable() {
            public void run() { chat.askServerIfUserIsAdmin(ALI.getImei()); }
        }, new Callable<Boolean>() {
            public Boolean call() { return chat.isUserAdmin(ALI.getImei()); }
        }));
        // An imei that was never added must come back as not an admin.
        assertTrue(AdminListsTest.untilServerSays(new Runnable() {
            public void run() { chat.askServerIfUserIsAdmin("333333333333333"); }
        }, new Callable<Boolean>() {
            public Boolean call() { return !chat.isUserAdmin("333333333333333"); }
        }));

        chat.banUser(ALI);
        // isUserBanned here sends the question, and amIBanned reads the answer it stores.
        assertTrue(AdminListsTest.untilServerSays(new Runnable() {
            public void run() { chat.isUserBanned(ALI.getImei()); }
        }, new Callable<Boolean>() {
            public Boolean call() { return chat.amIBanned(ALI.getImei()); }
        }));
        assertTrue(AdminListsTest.untilServerSays(new Runnable() {
            public void run() { chat.isUserBanned("333333333333333"); }
        }, new Callable<Boolean>() {
            public Boolean call() { return !chat.amIBanned("333333333333333"); }
        }));
    }

    @Test
    public void kickSetsTheFlagAndEndsInFifteenMinutes() {
        // kickTimer takes an activity, and the alarm is read from that activity's AlarmManager
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ChatServices chat = new ChatServices(activity);
        chat.setMeKicked(true);
        assertTrue(chat.amIKicked());
        long now = System.currentTimeMillis();
        chat.kickTimer(activity);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Fifteen minutes is 15 × 60 × 1000 = 900000 ms after now, and up to 5000 ms of scheduling
        // delay is allowed.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 15 * 60 * 1000) < 5000);
        // The scheduled PendingIntent must target KickBanReceiver.
        assertEquals(KickBanReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        chat.setMeKicked(false);
        assertFalse(chat.amIKicked());
    }

    @Test
    public void blockedUsersAreNoLongerLetThrough() {
        ChatServices chat = new ChatServices(RuntimeEnvironment.getApplication());
        // Blocking is checked at once with no server poll, and only Ali is blocked.
        chat.blockOrDeleteUser(ALI.getImei());
        assertTrue(chat.isUserBlocked(ALI.getImei()));
        assertFalse(chat.isUserBlocked("333333333333333"));
    }
}
