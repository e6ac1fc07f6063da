package me.melsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * The host's part, which Android does on a device and Robolectric leaves to its caller: running
 * the main looper while the sockets answer, starting the activity that an activity asked for, and
 * creating ChatServicesService when an activity binds it.
 */
public class AppHost {

    /** Lets bindService hand out ChatServicesService; create() it once the binding activity is up. */
    public static ServiceController<ChatServicesService> chatService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ChatServicesService> service = Robolectric.buildService(ChatServicesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatServicesService.class), service.get().onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() { return false; }
        }, millis);
    }

    /** Waits for the activity that {@code from} starts, and starts it. */
    @SuppressWarnings("unchecked")
    public static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        if (next[0] == null) return null;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
