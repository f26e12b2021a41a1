package live.newscom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import live.newscom.backend.NewscomServer;
import live.newscom.mainActivity.MainActivity;
import live.newscom.splashscreen.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as its host does: the launcher activity, then the activity it starts, against the
 * backend stand-in.
 */
public final class App {
    public static final NewscomServer server = start();

    private static NewscomServer start() {
        try {
            NewscomServer server = new NewscomServer(0);
            System.setProperty("newscom.server", server.address());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts SplashScreenActivity with the given intent and then the MainActivity it starts. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
