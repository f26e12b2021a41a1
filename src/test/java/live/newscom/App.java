package live.newscom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import live.newscom.backend.NewscomServer;
import live.newscom.mainActivity.MainActivity;
import live.newscom.splashscreen.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does: the launcher activity, then the activity it starts, against the
 * backend stand-in.
 */
public final class App {
    /**
     * Started once per JVM. Tests repoint the newscom.server property to make requests fail and
     * must restore it.
     */
    public static final NewscomServer server = start();

    private static NewscomServer start() {
        try {
            // Port 0 takes any free port.
            NewscomServer server = new NewscomServer(0);
            System.setProperty("newscom.server", server.address());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts SplashScreenActivity with the given intent and then the MainActivity it starts. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // Each test has a new data directory, while FileProvider keeps the first one's roots; and
        // the activities of earlier tests are not to take part in a change of the night mode.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The splash runs its whole life so its startActivity is recorded. The recorded intent
        // then builds MainActivity, as the system would.
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().pause().stop().destroy();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    /** The activity's news list, once its first page has shown. */
    public static RecyclerView feed(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.newsListRecyclerView);
        // Waits for at least one row, which may still be the loading row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Each row of a news list: a story's title, "ad" or "loading". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // View type 0 is the loading row and 4 is a banner. Every other type is a story with
            // an R.id.title.
            if (type == 0 || type == 4) {
                rows.add(type == 0 ? "loading" : "ad");
                continue;
            }
            rows.add(text(list, i, R.id.title));
        }
        return rows;
    }

    /** The text of a view of the row at a position, bound as the list binds it. */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder per position also reads rows that are off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The text of a view of each story row, such as R.id.category. */
    public static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Reads only type 1, a collapsed story; type 2, an expanded one, is skipped.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) == 1)
                texts.add(text(list, i, id));
        return texts;
    }

    /** The stories of a news list, without ads and the loading row. */
    public static List<String> stories(RecyclerView list) {
        List<String> stories = rows(list);
        // removeAll drops every "ad" and "loading" entry, not just the first.
        stories.removeAll(List.of("ad", "loading"));
        return stories;
    }

    /** The text of the newest dialog's message. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // Uses the wall clock because the server answers on real threads, which the looper clock
        // does not move.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep lets network threads deliver before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
