/*
 * Exercises AppUtils on Robolectric's application: the default and stored user, push id and avatar
 * values, blocked users, the first-start flag that switches whereIntent's target, clearing app
 * data, and country names from codes. Each test builds its own AppUtils on the same application
 * context.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import LansaLin.User;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import me.melsaro.Launcher;
import me.melsaro.RecentMessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void storedUserPushIdAndAvatarAreReadBack() {
        AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());
        // A fresh application has no stored user; getLocalAvatar then gives "error", yet
        // getLocalAvatarBitmap still returns a bitmap.
        assertFalse(utils.isUserSet());
        assertEquals("error", utils.getLocalAvatar());
        assertNotNull(utils.getLocalAvatarBitmap());

        User user = new User();
        user.setNickname("Sami");
        user.setUserName("sami77");
        user.setImei("222222222222222");
        utils.setUser(user);
        // The push id is set after setUser, yet getUser returns it, so it is read back together
        // with the user's fields.
        utils.setGCMID("push-id");
        utils.setLocalAvatar("/sdcard/me.png");

        User stored = utils.getUser();
        assertTrue(utils.isUserSet());
        assertEquals("Sami", stored.getNickname());
        assertEquals("sami77", stored.getUserName());
        assertEquals("222222222222222", stored.getImei());
        assertEquals("push-id", stored.getGCMID());
        assertEquals("/sdcard/me.png", utils.getLocalAvatar());
    }

    @Test
    public void blockedUsersFirstTimeFlagAndClearedData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils utils = new AppUtils(app);
        utils.blockUser("222222222222222");
        assertTrue(utils.isBlocked("222222222222222"));
        // Only the blocked id matches; a different id stays unblocked.
        assertFalse(utils.isBlocked("333333333333333"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Before setFirstTime, whereIntent targets its first class, Launcher; afterwards it
        // targets its second, RecentMessagesActivity.
        assertEquals(Launcher.class.getName(), utils.whereIntent(activity, Launcher.class, RecentMessagesActivity.class)
                .getComponent().getClassName());
        utils.setFirstTime();
        assertEquals(RecentMessagesActivity.class.getName(), utils.whereIntent(activity, Launcher.class,
                RecentMessagesActivity.class).getComponent().getClassName());

        File file = new File(app.getFilesDir(), "kept.txt");
        assertTrue(file.createNewFile());
        File dataDir = app.getFilesDir().getParentFile();
        // clearData deletes files under the data directory but keeps the directory itself.
        AppUtils.clearData(app);
        assertFalse(file.exists());
        assertTrue(dataDir.exists());
    }

    @Test
    public void countryCodesGiveCountryNames() {
        // Takes a lowercase two-letter country code; "jo" gives Jordan under the default locale.
        assertEquals("Jordan", AppUtils.getDisplayCountry("jo"));
    }
}
