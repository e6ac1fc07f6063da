/*
 * Runs RandomIMActivity under Robolectric against the rule's local servers, while test peers join
 * the random-chat server over WebSocket to play the stranger. setUp stores a user with IMEI
 * 222222222222222 through AppUtils, builds the activity and waits for the WAIT text, so every test
 * begins already queued for a partner. The tests then act only through the screen: say fills the
 * message box and clicks send, answer waits for a dialog and clicks one of its buttons, and await
 * steps the main looper until a text is visible. The nested Peer introduces itself to the
 * random-chat server as soon as it is built.
 */
package me.melsaro.PrivateIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import LansaLin.Message;
import LansaLin.User;
import de.tavendo.autobahn.WebSocketConnection;
import me.melsaro.AppHost;
import me.melsaro.Config;
import me.melsaro.LocalServersRule;
import me.melsaro.R;
import me.melsaro.RecentMessagesActivity;
import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RandomIMActivityTest {

    /**
     * Text the screen shows while queued for a partner; the tests wait for it after setup and
     * again after each restart.
     */
    private static final String WAIT = "نقوم بالبحث لك عن مجهول او مجهولة للتحدث";
    /**
     * Text the screen shows once the server has paired the app with a peer; send is expected to be
     * enabled from then on.
     */
    private static final String PAIRED = "انت الان متصل مع مجهول او مجهولة";
    /**
     * Question asked after the partner's connection closes; the positive button starts a new
     * search and the negative button leaves the screen.
     */
    private static final String LEFT = "لقد قام المجهول بقطع الاتصال, هل تريد البدأ بمحادثة عشوائية جديدة؟";

    @Rule
    public LocalServersRule servers = new LocalServersRule();
    private ActivityController<RandomIMActivity> controller;
    private RandomIMActivity app;

    /**
     * The user is stored before the activity is built, so it is already in place at the activity's
     * first lifecycle call; its IMEI is the "ID" that peers later receive.
     */
    @Before
    public void setUp() throws Exception {
        User u = new User();
        u.setNickname("Ali");
        u.setUserName("Ali");
        u.setImei("222222222222222");
        new AppUtils(RuntimeEnvironment.getApplication()).setUser(u);
        // setup() takes the activity through create, start and resume before any assertion runs.
        controller = Robolectric.buildActivity(RandomIMActivity.class).setup();
        app = controller.get();
        await(WAIT);
    }

    @Test
    public void twoStrangersChatLeaveAndStartAgain() throws Exception {
        View send = app.findViewById(R.id.sendbtn);
        // Before pairing, both the send button and the text box must be disabled.
        assertFalse(send.isEnabled() || app.findViewById(R.id.ChatTxtMsg).isEnabled());
        Peer bob = new Peer("333333333333333", "Bob");
        // The first frame a new peer receives is the pairing notice; it carries the app's IMEI as
        // "ID" and the room used to address the reply below.
        JSONObject paired = bob.next();
        assertEquals("connected", paired.getString("type"));
        assertEquals("222222222222222", paired.getString("ID"));
        await(PAIRED);
        assertTrue(send.isEnabled());

        say("hi");
        assertEquals("hi", bob.next().getString("message"));
        // The reply carries "room" and "to" so the server can route it to the app.
        bob.send(new JSONObject().put("type", "message").put("message", "hello").put("nickname", "Bob")
                .put("avatar", "").put("acceptsAdd", true).put("country", "SA")
                .put("room", paired.getString("room")).put("to", "222222222222222").toString());
        final ListView list = (ListView) app.findViewById(R.id.chat_list_view);
        // Two rows are expected: the app's own "hi" at position 0 and the peer's "hello" at
        // position 1.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return list.getCount() == 2; }
        }, 10000);
        assertEquals("hello", ((Message) list.getItemAtPosition(1)).getText());
        // Nothing else may be waiting for the peer, so the app sent no extra frame after "hi".
        assertTrue(bob.frames.isEmpty());

        // Clicking the app's own message must open no popup, while clicking the partner's message
        // opens a popup with exactly two actions.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(app.getApplication()).getLatestPopupWindow());
        list.performItemClick(list.getChildAt(1), 1, 1);
        PopupWindow popup = shadowOf(app.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) popup.getContentView();
        assertEquals(2, rows.getChildCount());
        assertTrue(shows(rows, "محادثة خاصة") && shows(rows, "ارسال تقرير"));
        popup.dismiss();

        // Closing the peer's socket makes the app ask LEFT; saying yes must disable send, clear
        // the list and queue the app again.
        bob.close();
        answer(LEFT, AlertDialog.BUTTON_POSITIVE);
        assertFalse(send.isEnabled());
        assertEquals(0, list.getCount());
        await(WAIT);
        Peer cy = new Peer("444444444444444", "Cy");
        // partner() skips a "wait" frame in case the server queued this peer before pairing it
        // with the app.
        assertEquals("222222222222222", cy.partner().getString("ID"));
        await(PAIRED);
        assertTrue(send.isEnabled());
        say("hey");

        // The old connection is kept so the test can check that the refresh menu closes it.
        WebSocketConnection old = app.randomConnection;
        shadowOf(app).clickMenuItem(R.id.refresh_random_chat);
        answer("هل تريد البدأ بمحادثة عشوائية جديدة؟", AlertDialog.BUTTON_POSITIVE);
        assertFalse(old.isConnected());
        // The peer still receives the pending "hey", and then a "disconnect", in that order,
        // before the list is cleared and the app is queued again.
        assertEquals("hey", cy.next().getString("message"));
        assertEquals("disconnect", cy.next().getString("type"));
        assertEquals(0, list.getCount());
        await(WAIT);
        Peer dan = new Peer("555555555555555", "Dan");
        assertEquals("222222222222222", dan.partner().getString("ID"));
        say("again");
        assertEquals("again", dan.next().getString("message"));
        // No dialog may still be showing once the third chat is running.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answeringNoLeavesTheChatAndItsConnectionEndsWithTheScreen() throws Exception {
        Peer bob = pairWithBob();
        WebSocketConnection connection = app.randomConnection;
        bob.close();
        answer(LEFT, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(app.isFinishing());
        assertEquals(RecentMessagesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertSame(connection, app.randomConnection);
        // The connection is expected to close only once the controller has paused, stopped and
        // destroyed the activity.
        controller.pause().stop().destroy();
        assertFalse(connection.isConnected());
    }

    @Test
    public void backLeavesWithoutAskingAboutTheConnection() throws Exception {
        Peer bob = pairWithBob();
        app.onBackPressed();
        assertEquals("disconnect", bob.next().getString("type"));
        final View send = app.findViewById(R.id.sendbtn);
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return !send.isEnabled(); }
        }, 10000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendingRefusedWhenEmptyOrRepeated() throws Exception {
        Peer bob = pairWithBob();
        say("");
        assertEquals("الرجاْء كتابة رسالة", ShadowToast.getTextOfLatestToast());
        say("a");
        say("a");
        assertEquals("لا يمكنك اعاده ارسال هذه الرسالة", ShadowToast.getTextOfLatestToast());
        say("b");
        assertEquals("a", bob.next().getString("message"));
        assertEquals("b", bob.next().getString("message"));
        assertEquals(2, ((ListView) app.findViewById(R.id.chat_list_view)).getCount());
    }

    /**
     * The pairing frame is read and discarded, leaving the peer's queue empty for the test.
     */
    private Peer pairWithBob() throws Exception {
        Peer bob = new Peer("333333333333333", "Bob");
        bob.next();
        await(PAIRED);
        return bob;
    }

    /**
     * Polls for up to 10 s until the latest dialog is showing and contains the question text; the
     * question is also the failure message.
     */
    private void answer(final String question, int button) throws Exception {
        assertTrue(question, AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), question);
            }
        }, 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the work posted by the click run before the caller asserts on its result.
        AppHost.idle(0);
    }

    private void say(String text) {
        ((TextView) app.findViewById(R.id.ChatTxtMsg)).setText(text);
        app.findViewById(R.id.sendbtn).performClick();
    }

    /** Runs the main looper one task at a time, with a garbage collection after each, as may happen on a device. */
    private void await(String text) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Deadline of 10 s; on timeout the assertion fails with the awaited text as its message.
        long end = System.currentTimeMillis() + 10000;
        while (!shows(app.getWindow().getDecorView(), text)) {
            assertTrue(text, System.currentTimeMillis() < end);
            // When the looper has nothing to run it sleeps 20 ms, so work posted from other
            // threads can arrive before the next check.
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
            System.gc();
        }
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; isShown also
     * requires every ancestor to be visible, so hidden views never match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Connects to Config.RANDOM_IM_URL and sends an intro frame at once, so the server queues this
     * peer just like the app.
     */
    static class Peer extends me.melsaro.Peer {
        Peer(String imei, String nickname) throws Exception {
            super(Config.RANDOM_IM_URL);
            send(new JSONObject().put("type", "intro").put("nickname", nickname).put("imei", imei)
                    .put("avatar", "").put("acceptsAdd", true).put("country", "SA").toString());
        }

        /**
         * Returns the pairing frame; when the first frame is of type "wait", the frame after it is
         * returned instead.
         */
        JSONObject partner() throws Exception {
            JSONObject frame = next();
            return frame.getString("type").equals("wait") ? next() : frame;
        }
    }
}
