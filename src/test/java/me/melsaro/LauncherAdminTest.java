/*
 * Checks the launcher's admin and nickname paths. A stored user with the rule's admin imei reaches
 * the home activity with the admin flag set and with the watchers and blocked items visible in its
 * menu. The watchers item disappears once an admin query for another imei comes back false. A
 * blank nickname leaves the dialog open and stores no user.
 */
package me.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LansaLin.ChatServices;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LauncherAdminTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    @Test
    public void storedAdminGetsTheAdminFlagAndTheAdminMenu() throws Exception {
        new AppUtils(RuntimeEnvironment.getApplication())
                .setUser(AdminListsTest.user("Boss", LocalServersRule.ADMIN_IMEI));
        AppHost.chatService();
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        final Activity home = AppHost.follow(launcher);
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return new ChatServices(home).isUserAdmin(LocalServersRule.ADMIN_IMEI); }
        }, 10000));

        // A PopupMenu's menu gives onCreateOptionsMenu a real Menu to fill, so item visibility can
        // be read.
        Menu menu = new PopupMenu(home, null).getMenu();
        home.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_watchers).isVisible());
        assertTrue(menu.findItem(R.id.action_blocked).isVisible());
        home.onOptionsItemSelected(menu.findItem(R.id.action_blocked));
        assertEquals(BlockedListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        final ChatServices chat = new ChatServices(home);
        // 222222222222222 is not in the rule's admin list, so the answer clears the admin flag,
        // and the menu rebuilt below hides the watchers item.
        chat.askServerIfUserIsAdmin("222222222222222");
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return !chat.isUserAdmin("222222222222222"); }
        }, 10000));
        menu = new PopupMenu(home, null).getMenu();
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_watchers).isVisible());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 300 ms of looper time lets any posted work run before the test checks that nothing
        // happened.
        AppHost.idle(300);

        assertTrue(dialog.isShowing());
        assertFalse(new AppUtils(launcher).isUserSet());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
