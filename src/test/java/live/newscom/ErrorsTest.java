/*
 * Robolectric tests of how failures are reported: an error status from the backend, an unreachable
 * server during a refresh or on returning to a tab, no active network, and an empty first page.
 * Tests change the newscom.server system property between steps to steer the app's next request.
 * restoreServer points it back at the working server after each test.
 */
package live.newscom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import live.newscom.mainActivity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {

    @After
    public void restoreServer() {
        System.setProperty("newscom.server", App.server.address());
    }

    /**
     * Waits for the first page to show, so each test breaks things only after a successful load.
     */
    private static MainActivity launchAndLoad() {
        MainActivity activity = App.launch(new Intent(Intent.ACTION_MAIN)).get();
        App.feed(activity);
        return activity;
    }

    @Test
    public void errorStatusFromTheServerShowsTheRetryMessage() {
        // The /down path is set before launch, so the very first feed request fails and the retry
        // dialog appears without any list.
        System.setProperty("newscom.server", App.server.address() + "/down");
        App.launch(new Intent(Intent.ACTION_MAIN));
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Something went wrong..Please retry", App.dialogMessage());
    }

    @Test
    public void serverDownDuringRefreshShowsTheRetryMessage() {
        MainActivity activity = launchAndLoad();
        // Nothing listens on port 1 of the loopback address, so the refresh started by the heading
        // tap fails at the connection rather than with a status.
        System.setProperty("newscom.server", "http://127.0.0.1:1");
        activity.findViewById(R.id.headingLayout).performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Something went wrong..Please retry", App.dialogMessage());
    }

    @Test
    public void serverDownOnReturningToATabKeepsItsExpandedStoryCollapsible() {
        MainActivity activity = launchAndLoad();
        // Each of the three feed tabs goes through the same cycle: expand the first story, switch
        // to settings, break the server, return, then check that tapping the still-expanded row
        // collapses it to type 1 even though the reload failed.
        for (int tab : new int[]{R.id.home, R.id.special, R.id.roundUp}) {
            System.setProperty("newscom.server", App.server.address());
            activity.findViewById(tab).performClick();
            RecyclerView list = App.feed(activity);
            App.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            activity.findViewById(R.id.settings).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.setProperty("newscom.server", "http://127.0.0.1:1");
            // The dialog count is taken before returning, so the wait can tell the new failure
            // dialog from earlier ones.
            int dialogs = ShadowDialog.getShownDialogs().size();
            activity.findViewById(tab).performClick();
            App.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && list.findViewHolderForAdapterPosition(0) != null);

            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(1, list.getAdapter().getItemViewType(0));
        }
    }

    @Test
    public void noNetworkShowsTheConnectionMessage() {
        MainActivity activity = launchAndLoad();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connection message is asserted straight after the click
        // without waiting, so it must be shown before any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.headingLayout).performClick();
        assertEquals("No Active internet connection", App.dialogMessage());
    }

    @Test
    public void emptyPageShowsNoNewsFoundAndAFailedRetryEndsTheLoadingShimmer() {
        // A publishedIndex of 0 gives an empty first page here, which raises the No news found
        // toast.
        MainActivity activity = App.launch(new Intent().putExtra("publishedIndex", "0")).get();
        App.waitFor(() -> "No news found".equals(ShadowToast.getTextOfLatestToast()));

        System.setProperty("newscom.server", "http://127.0.0.1:1");
        activity.findViewById(R.id.headingLayout).performClick();
        // The shimmer must show as soon as the refresh starts and be hidden again once it fails.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmerViewContainer).getVisibility());
        App.waitFor(() -> activity.findViewById(R.id.shimmerViewContainer).getVisibility() == View.GONE);
        assertEquals("Something went wrong..Please retry", App.dialogMessage());
    }
}
