/*
 * Tests the push-category preference screen against local servers. On opening, the screen saves
 * every category and shows a Success alert; unchecking one and confirming saves again; with the
 * servers stopped, a save shows a Fail alert. toggleFirstAndSave works the category dialog, and
 * waitForAlert polls through AppHost until a matching new alert shows.
 */
package me.melsaro.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.h6ah4i.android.compat.preference.MultiSelectListPreferenceCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import me.melsaro.AppHost;
import me.melsaro.LocalServersRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    @Test
    public void firstVisitSavesAllThenAChangeIsSavedAndFailIsShownWhenTheServerIsDown() throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        MultiSelectListPreferenceCompat cat = (MultiSelectListPreferenceCompat) activity.findPreference("cat");
        AlertDialog success = waitForAlert("Success", null, 10000);
        assertArrayEquals(new CharSequence[] { "News", "Sports" }, cat.getEntries());
        // Both values being selected shows that the first visit saved every category.
        assertEquals(new HashSet<String>(Arrays.asList("1", "2")), cat.getValues());

        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toggleFirstAndSave(cat);
        // Passing the dismissed alert as before makes the wait need a new Success alert rather
        // than the earlier one.
        waitForAlert("Success", success, 10000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking item 0 unchecked value 1, leaving only 2.
        assertEquals(new HashSet<String>(Arrays.asList("2")), cat.getValues());

        servers.servers.stop();
        // Row 0 is expected to be the category preference; clicking it opens the dialog that
        // toggleFirstAndSave takes from getDialog.
        shadowOf(activity.getListView()).performItemClick(0);
        toggleFirstAndSave(cat);
        // With before null, any showing alert titled Fail ends the wait, which is allowed 30000
        // here instead of 10000.
        waitForAlert("Fail", null, 30000);
    }

    private static void toggleFirstAndSave(MultiSelectListPreferenceCompat cat) {
        AlertDialog choice = (AlertDialog) cat.getDialog();
        // clickOnItem flips the checked state of item 0, and the positive button then commits the
        // selection.
        shadowOf(choice).clickOnItem(0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Collects garbage while waiting: the screen must hold its answer handlers itself. */
    private static AlertDialog waitForAlert(final String title, final AlertDialog before, long millis) throws Exception {
        assertTrue(title, AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                System.gc();
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // The title goes through String.valueOf, so a null title reads as "null" and never
                // matches.
                return latest != before && latest.isShowing() && title.equals(String.valueOf(shadowOf(latest).getTitle()));
            }
        }, millis));
        // Fetches the latest alert again; it is the one the wait matched unless another alert
        // appeared in between.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
