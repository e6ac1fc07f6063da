/*
 * Checks in Robolectric that TestActivity, once set up, holds a ListView with id people_list_menu
 * and shows its people-list progress bar.
 */
package me.melsaro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsThePeopleListDrawerLayout() {
        Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.people_list_menu) instanceof ListView);
        // isShown needs the bar and all of its ancestors to be visible right after setup.
        assertTrue(screen.findViewById(R.id.progressBar_people_list).isShown());
    }
}
