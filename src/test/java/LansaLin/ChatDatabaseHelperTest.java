/*
 * Tests ChatDatabaseHelper under Robolectric, with a fresh helper opened before each test and
 * closed after it. One test checks stranger order by last interaction. The other checks message
 * queries by imei and the deletes.
 */
package LansaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import me.melsaro.AdminListsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseHelperTest {

    /**
     * The three imeis stand for the current user and two strangers.
     */
    private static final String ME = "111111111111111", ALI = "222222222222222", OMAR = "333333333333333";
    private ChatDatabaseHelper db;

    @Before
    public void open() {
        // The current user is set to ME before the helper opens, so the messages below can be sent
        // to or from ME.
        new AppUtils(RuntimeEnvironment.getApplication()).setUser(AdminListsTest.user("Me", ME));
        db = new ChatDatabaseHelper(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void strangersComeNewestFirstAndAnIncomingMessageMakesItsSenderNewest() {
        // A new stranger returns a positive value. The same imei again returns 0, and the second
        // nickname does not replace the first.
        assertTrue(db.addStrangerIfNotExist(AdminListsTest.user("Ali", ALI)) > 0);
        assertEquals(0, db.addStrangerIfNotExist(AdminListsTest.user("Ali again", ALI)));
        nextSecond();
        db.addStrangerIfNotExist(AdminListsTest.user("Omar", OMAR));
        assertEquals("Omar,Ali", nicknames(db.fetchRecentStrangers()));

        nextSecond();
        // A message from ME to Ali leaves the order unchanged.
        db.addMessage(ME, ALI, "hello");
        assertEquals("Omar,Ali", nicknames(db.fetchRecentStrangers()));
        nextSecond();
        // A message from Ali to ME moves Ali ahead of Omar.
        db.addMessage(ALI, ME, "hi");
        assertEquals("Ali,Omar", nicknames(db.fetchRecentStrangers()));
    }

    @Test
    public void messagesAreQueriedInOrderAndDeleted() {
        db.addStrangerIfNotExist(AdminListsTest.user("Ali", ALI));
        db.addMessage(ALI, ME, "first");
        db.addMessage(ME, ALI, "mine");
        nextSecond();
        db.addMessage(ALI, ME, "second");
        db.addMessage(OMAR, ME, "other");

        // "first" and "mine" share a second, so this order also relies on insertion order.
        assertEquals("first,mine,second", texts(db.fetchConvo(ALI)));
        // Only Ali's incoming messages come back, newest first. "mine" is left out.
        assertEquals("second,first", texts(db.fetchRecentMessagesByIMEI(ALI)));
        assertEquals(2, db.fetchMessagesByIMEI(ALI).getCount());
        // An empty imei matches all four stored messages, including Omar's.
        assertEquals(4, db.fetchMessagesByIMEI("").getCount());

        assertTrue(db.deleteStranger(ALI));
        assertFalse(db.deleteStranger(ALI));
        // Deleting the stranger also leaves no messages counted for Ali.
        assertEquals(0, db.getCount(ALI));
        assertTrue(db.deleteAllMessages());
        assertEquals(0, db.fetchConvo(ALI).getCount());
    }

    /** Times are stored to the second. */
    private static void nextSecond() {
        try {
            // Sleeping 1100 ms rather than 1000 ms makes the next stored time at least one whole
            // second later, so the ordering assertions are decided.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String nicknames(Cursor c) {
        return join(c, ChatDatabaseHelper.KEY_STRANGERS_NICKNAME);
    }

    private static String texts(Cursor c) {
        return join(c, ChatDatabaseHelper.KEY_MESSAGES_MESSAGE);
    }

    private static String join(Cursor c, String column) {
        StringBuilder s = new StringBuilder();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            s.append(s.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex(column)));
        }
        c.close();
        return s.toString();
    }
}
