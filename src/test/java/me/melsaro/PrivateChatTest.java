/*
 * Exercises a private chat screen against the local private server. A stored stranger and one
 * earlier message appear first, and then a Peer connection chats as Nour. The same connection
 * re-introduces itself as other senders to check which messages land in the open chat, which raise
 * a notification and which are dropped. Rows are awaited through the ListView adapter's count
 * while the main looper runs.
 */
package me.melsaro;

import static me.melsaro.RecentMessagesTest.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LansaLin.ChatDatabaseHelper;
import LansaLin.Message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import me.melsaro.PrivateIM.PrivateIMActivity;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    static final String NOUR = "333333333333333";

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    @Test
    public void chatShowsStoredSendsAndReceivesAndNotifiesOtherPartnersButNotBlockedOnes() throws Exception {
        RecentMessagesTest.setUser(ME);
        // Gives the chat list one row before any socket traffic happens.
        RecentMessagesTest.storeOldStranger(NOUR, "Nour", "earlier");
        ServiceController<ChatServicesService> service = AppHost.chatService();
        final PrivateIMActivity chat = Robolectric.buildActivity(PrivateIMActivity.class,
                new Intent().putExtra("imei", NOUR)).setup().get();
        // Created after the activity's setup, so the activity's bind reaches the binder registered
        // by AppHost.chatService.
        service.create();
        final ListView log = (ListView) chat.findViewById(R.id.chat_list_view);
        waitForRows(log, 1);
        assertEquals("Nour", chat.getSupportActionBar().getTitle().toString());
        Peer nour = new Peer(NOUR, "Nour");
        nour.message(ME, "hi Ali");
        waitForRows(log, 2);

        ((EditText) chat.findViewById(R.id.ChatTxtMsg)).setText("hi Nour");
        chat.findViewById(R.id.sendbtn).performClick();
        JSONObject got = nour.next("privateMsg");
        assertEquals("hi Nour", got.getString("message"));
        assertEquals(ME, got.getString("imei"));

        new AppUtils(chat).blockUser("777777777777777");
        // intro changes the sender identity on the same socket, so one Peer can send as three
        // users in turn.
        nour.intro("777777777777777", "Blocked");
        nour.message(ME, "spam");
        nour.intro("666666666666666", "Rami");
        nour.message(ME, "are you free?");
        nour.intro(NOUR, "Nour");
        nour.message(ME, "bye");
        // The four rows are earlier, hi Ali, hi Nour and bye; the blocked sender's message and
        // Rami's stay out of Nour's chat.
        waitForRows(log, 4);
        assertEquals("hi Ali", ((Message) log.getAdapter().getItem(1)).getText());
        assertEquals("hi Nour", ((Message) log.getAdapter().getItem(2)).getText());
        assertEquals("bye", ((Message) log.getAdapter().getItem(3)).getText());
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("are you free?", shadowOf(nm).getNotification(666666).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The blocked sender gets no notification, so Rami's is the only one posted.
        assertNull(shadowOf(nm).getNotification(777777));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        ChatDatabaseHelper db = new ChatDatabaseHelper(chat).open();
        Cursor convo = db.fetchConvo(NOUR);
        // The stored conversation matches the four rows shown; the blocked sender has no stranger
        // or conversation rows.
        assertEquals(4, convo.getCount());
        assertEquals(0, db.fetchStrangerData("777777777777777").getCount());
        assertEquals(0, db.fetchConvo("777777777777777").getCount());
        db.close();
    }

    private static void waitForRows(final ListView log, final int rows) throws Exception {
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count is compared exactly, so an extra row from a misrouted message makes
                // the wait time out.
                return log.getAdapter().getCount() == rows;
            }
        }, 10000));
    }
}
