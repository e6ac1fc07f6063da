/*
 * Covers the ways messages reach a user who has no chat on screen. A boot broadcast and GCM pushes
 * start ChatServicesService. The bound service turns private-server frames into notifications,
 * toasts and stored rows, and a kick alarm clears the kicked flag. Helpers read a notification's
 * text, tap a notification and return the imei the opened PrivateIMActivity received, and check
 * the database for stored contacts. Notifications are looked up by the last six digits of the
 * sender's imei; for example, 35-123456-789012-3 gives 890123.
 */
package me.melsaro;

import static me.melsaro.RecentMessagesTest.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LansaLin.ChatDatabaseHelper;
import LansaLin.ChatServices;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.melsaro.PrivateIM.PrivateIMActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMessagesTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private String text(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when no notification with that id was posted, so idleUntil can wait for one
        // to appear.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps notification {@code id}: the imei of the private chat that it opens. */
    private String tapOpens(int id) throws Exception {
        shadowOf(nm).getNotification(id).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivateIMActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("imei");
    }

    private boolean stored(String imei) {
        ChatDatabaseHelper db = new ChatDatabaseHelper(app).open();
        // Exactly one stranger row and one conversation row means the contact was stored once and
        // not duplicated.
        boolean stored = db.fetchStrangerData(imei).getCount() == 1 && db.fetchConvo(imei).getCount() == 1;
        db.close();
        return stored;
    }

    @Test
    public void bootStartsServiceAndPushMessageIsStoredAndNotified() throws Exception {
        RecentMessagesTest.setUser(ME);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so the looper must be idled before the started
        // service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatServicesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        push("Mariam", "35-999999-111111-4", "hello");
        push("Rami", "35-123456-789012-3", "are you there?");
        assertEquals("are you there?", text(890123));
        assertEquals("Rami", shadowOf(nm).getNotification(890123).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(stored("35-123456-789012-3"));
        // Mariam's notification is still there after Rami's, because each sender has its own id.
        assertEquals("35-999999-111111-4", tapOpens(111114));
        assertEquals("35-123456-789012-3", tapOpens(890123));
    }

    /** A push message as GCM delivers it, handled until the service lets go of its wake lock. */
    private void push(String nickname, String imei, String text) throws Exception {
        // The category matches the app's package, as a GCM receive broadcast would carry it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("me.melsaro");
        push.putExtra("data", new JSONObject().put("type", "privateMsg").put("sender", 7).put("nickname", nickname)
                .put("avatar", "").put("imei", imei).put("message", text).toString());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatServicesService.class.getName(), started.getComponent().getClassName());
        // The receiver takes a wake lock before handing off; the wait below checks that the
        // service releases it when done.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric does not run started services by itself, so the captured intent is given to
        // a fresh service instance.
        Robolectric.buildService(ChatServicesService.class, started).create().startCommand(0, 1);
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        }, 10000));
    }

    @Test
    public void invitationAndBanUpdateReachTheUserWithNoChatOpen() throws Exception {
        RecentMessagesTest.setUser(ME);
        // The service is created after the activity's setup, so the activity's bind gets the
        // binder registered by AppHost.chatService.
        ServiceController<ChatServicesService> service = AppHost.chatService();
        Robolectric.buildActivity(RecentMessagesActivity.class).setup();
        service.create();
        Peer rami = new Peer("666666666666666", "Rami");
        invite(new Peer("555555555555555", "Huda"), "Huda", "555555555555555");
        invite(rami, "Rami", "666666666666666");
        // Rami's connection sends a banUpdate naming ME, which should set the app's banned flag
        // and show a toast.
        rami.send(new JSONObject().put("type", "banUpdate").put("banned", true).put("imei", ME).toString());
        final ChatServices services = new ChatServices(app);
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for both the ban flag and Huda's notification makes the checks below run
                // only after those frames were handled.
                return services.amIBanned(ME) && text(555555) != null;
            }
        }, 10000));
        assertEquals("لقد تم حظرك", ShadowToast.getTextOfLatestToast());
        assertEquals("طلب محادثة خاصة من Rami", text(666666));
        assertTrue(stored("666666666666666"));
        assertEquals("555555555555555", tapOpens(555555));
        assertEquals("666666666666666", tapOpens(666666));
    }

    private void invite(Peer from, String nickname, String imei) throws Exception {
        from.send(new JSONObject().put("type", "friendshipInvitation")
                .put("sender", new JSONObject().put("username", nickname).put("imei", imei)
                        .put("nickname", nickname).put("avatar", ""))
                .put("receiver", new JSONObject().put("imei", ME).put("nickname", "Ali").put("avatar", "")).toString());
    }

    @Test
    public void kickOverAlarmClearsKickedFlagAndNotifies() throws Exception {
        AppHost.chatService();
        Activity home = Robolectric.buildActivity(RecentMessagesActivity.class).setup().get();
        ChatServices services = new ChatServices(app);
        services.setMeKicked(true);
        services.kickTimer(home);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm must be due no earlier than Config.KICK_INTERVAL from now, less one minute of
        // slack for the time spent since kickTimer.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + Config.KICK_INTERVAL - 60000);
        // The alarm's PendingIntent is sent by hand instead of waiting for it to fire; the
        // receiver runs when the looper is idled.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(services.amIKicked());
        // The kick-over message is posted with notification id 0.
        assertEquals("لقد تم ازالة حالة الحظر عنك", text(0));
    }
}
