/*
 * Drives the app from Launcher in Robolectric until it reaches its first screen, answering the
 * nickname dialog if one appears. It then renders that screen to target/start.png and prints its
 * title and visible texts. start waits through AppHost polling, find locates the dialog's text
 * field, and printTexts walks the drawn view tree.
 */
package me.melsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (README): runs the app from its Launcher against the servers' replacement, enters the
 * nickname asked on a first start (-Dnickname), then writes the screen it reaches to
 * target/start.png and prints the texts on it. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The services controller is obtained before the launcher runs, but it is only created
        // after the home screen is reached, further down.
        ServiceController<ChatServicesService> service = AppHost.chatService();
        final Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Stops waiting when the launcher has started another activity, or when a showing
                // dialog has a positive button; && binds tighter than ||, and instanceof also
                // rules out a null latest dialog.
                return shadowOf(launcher).peekNextStartedActivity() != null
                        || ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null;
            }
        }, 10000);
        AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        // A null or dismissed latest dialog means no nickname was asked, so the launcher is
        // followed straight on.
        if (nickname != null && nickname.isShowing()) {
            ((EditText) find(nickname.getWindow().getDecorView(), EditText.class)).setText(System.getProperty("nickname", "Guest"));
            nickname.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Activity home = AppHost.follow(launcher);
        service.create();
        AppHost.idle(1500);

        View screen = home.getWindow().getDecorView();
        // 720 x 1280 pixels is the configured w360dp-h640dp screen at xhdpi, where one dp is two
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + home.getClass().getSimpleName() + " (target/start.png)");
        System.out.println("Title: " + home.getTitle());
        printTexts(screen);
    }

    /**
     * Depth-first search in child order that returns the first view that is an instance of type,
     * the root included, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Buttons and EditTexts are TextViews too, so their texts print as well; isShown also
        // requires every ancestor to be visible.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Recursion still enters hidden groups, but their children fail isShown and print nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
