/*
 * Runs a first start. With no stored user, the launcher asks for a nickname in a dialog;
 * confirming it stores the user and starts RecentMessagesActivity, which AppHost.follow builds.
 */
package me.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    @Test
    public void firstStartAsksNicknameStoresUserAndOpensRecentMessages() throws Exception {
        // The binding is registered before the home activity is built, so that activity's
        // bindService can be answered.
        AppHost.chatService();
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Sami");
        // The click stores the user and sends the start intent that follow waits for on the main
        // looper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity home = AppHost.follow(launcher);
        assertTrue(home instanceof RecentMessagesActivity);
        AppUtils utils = new AppUtils(home);
        assertTrue(utils.isUserSet());
        assertEquals("Sami", utils.getUser().getNickname());
        // The stored user must have an imei of exactly 15 digits.
        assertTrue(utils.getUser().getImei().matches("\\d{15}"));
    }
}
