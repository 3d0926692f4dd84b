package com.drabedex.morarka;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import restserver.RestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the stand-in server in-process, time passing on
 * the main looper while the app's network calls and background work run, and the next activity an
 * activity starts.
 */
public class Host {
    public static final long WAIT_MS = 10000;

    /**
     * The stand-in server, and the device's part: the app is installed, signed, as a phone has
     * it.
     */
    public static RestServer setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        try {
            return RestServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity, started as a tap on the app's icon starts it. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The text of the app's last toast (its own toast layout), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Lets the app run until the condition holds; false when the time runs out first. */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for a while of its own clock and of real time. */
    public static void run(long ms) {
        final long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The intent of the next activity the given one starts, once it starts one. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
