/*
 * Robolectric tests of sharing from MainActivity's news list, and of its special and round-up
 * tabs. Before each test the activity is launched and App.feed supplies the list RecyclerView; row
 * scrolls to a position and idles the looper so that a bound holder exists there. Share intents
 * are read from the shadow activity, polled by nextStarted because they may be started after
 * background work. Server effects are read through App.server.posts. Share targets, network
 * availability and the video player's script callbacks are driven by hand through Robolectric
 * shadows and reflection.
 */
package live.newscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import live.newscom.mainActivity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTabsTest {
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void launch() {
        activity = App.launch(new Intent(Intent.ACTION_MAIN)).get();
        list = App.feed(activity);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition only finds laid-out positions, so the list is scrolled
        // and the looper idled first. Otherwise a far row such as 9 or 13 would yield null here.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Installs an app that takes shares of the given type, as WhatsApp or any share target. */
    private static void installShareTarget(String packageName, String type) throws Exception {
        // The activity name is derived from the package, so a second install for the same package
        // reuses one component. The filter matches only ACTION_SEND with the given MIME type in
        // the default category.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent nextStarted() {
        // peek leaves the intent queued, so the wait does not consume it and the get that follows
        // returns that same intent.
        App.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharingATextStorySendsItsImageTextAndLinkAndTheLinkOpensIt() {
        row(0).findViewById(R.id.share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A text story is sent as an image with a caption, so the type is image/jpeg even though
        // EXTRA_TEXT carries the words.
        assertEquals("image/jpeg", share.getType());
        // The share link wraps the encoded story URL, which holds the story's id and index, as its
        // link parameter. The same string is launched later as a deep link.
        String link = "https://newscom.page.link/?link=" + Uri.encode("https://newscom.page.link/share?id=n125&index=125");
        // Title, a blank line, the body, a blank line and the link must match character for
        // character, including the space left at the end of the body.
        assertEquals("Monsoon rains lash coastal districts\n\nHeavy rain continued across the coastal districts on "
                + "Friday, with schools closed and fishermen warned \n\n" + link, share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed over through the app's FileProvider, and the read-grant flag lets
        // the receiving app open that content URI.
        assertEquals("live.newscom.fileprovider", image.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The referral for n125 may arrive after the intent, so the test waits for it instead of
        // checking once.
        App.waitFor(() -> App.server.posts("referals").stream().anyMatch(body -> body.contains("\"newsId\":\"n125\"")));

        // Opening the shared link with ACTION_VIEW must put that story first in the new activity's
        // list.
        activity = App.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        list = App.feed(activity);
        assertEquals("Monsoon rains lash coastal districts", App.stories(list).get(0));
    }

    @Test
    public void sharingAStoryWithoutTextSendsItsTitleAndLink() {
        row(13).findViewById(R.id.share).performClick();
        String link = "https://newscom.page.link/?link=" + Uri.encode("https://newscom.page.link/share?id=n116&index=116");
        // With no body text both separators remain, which gives four newlines between the title
        // and the link.
        assertEquals("Spacecraft enters lunar orbit\n\n\n\n" + link, nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingWhenTheImageCannotBeSavedShowsTheRetryMessage() throws Exception {
        File cache = activity.getCacheDir();
        // Moving the cache directory away and creating a plain file at its path makes writing the
        // image fail, which drives the share into its error dialog. Both steps must succeed for
        // the setup to hold.
        assertTrue(cache.renameTo(new File(cache.getParentFile(), "old-cache")) && cache.createNewFile());
        row(0).findViewById(R.id.share).performClick();
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Something went wrong..Please retry", App.dialogMessage());
    }

    @Test
    public void whatsAppShareWithoutWhatsAppToasts() {
        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // device, so the WhatsApp button can detect that the app is missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(0).findViewById(R.id.whatsapp).performClick();
        // The text story's toast comes after asynchronous work, so it is polled. The video row,
        // checked straight after, answers at once with a different message.
        App.waitFor(() -> "Whatsapp have not been installed.".equals(ShadowToast.getTextOfLatestToast()));

        row(9).findViewById(R.id.whatsapp).performClick();
        assertEquals("Please install whatsapp first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAVideoStorySendsItsYouTubeLink() throws Exception {
        // With a text/plain handler in the WhatsApp package, the video story shares only its video
        // link, addressed to that package.
        installShareTarget("com.whatsapp", "text/plain");
        row(9).findViewById(R.id.whatsapp).performClick();
        Intent share = nextStarted();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", share.getStringExtra(Intent.EXTRA_TEXT));

        // The general share button sets no package, which leaves the choice of target to the user,
        // and it puts the title into the subject.
        row(9).findViewById(R.id.share).performClick();
        share = nextStarted();
        assertNull(share.getPackage());
        assertEquals("Newscom - Film festival announces its line-up", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each of the two shares posts a referral for n119, so the wait ends only when both have
        // arrived.
        App.waitFor(() -> App.server.posts("referals").stream().filter(body -> body.contains("\"newsId\":\"n119\"")).count() == 2);
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView in the tree, or null when a leaf is
        // not one or a group has no children.
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (webView(((ViewGroup) view).getChildAt(i)) != null)
                return webView(((ViewGroup) view).getChildAt(i));
        return null;
    }

    @Test
    public void playButtonStartsTheYouTubePlayerWithTheStorysVideo() throws Exception {
        View video = row(9);
        // Row 9 holds a video story, so its video layout is shown, and pressing play hides both
        // the button and the thumbnail.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_layout).getVisibility());
        video.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.thumbnail).getVisibility());

        // The system reports the network, and the player page's script reports that it is ready.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric does not call registered network callbacks itself, so onAvailable is invoked
        // on each one with the active network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
            callback.onAvailable(manager.getActiveNetwork());
        shadowOf(Looper.getMainLooper()).idle();
        WebView player = webView(video.findViewById(R.id.youtube_player_view));
        // The bridge is the object the player registered under that name as its JavaScript
        // interface. Its methods are called by reflection, and the looper is idled after each call
        // so the API-ready handling runs before the player-ready handling.
        Object bridge = shadowOf(player).getJavascriptInterface("YouTubePlayerBridge");
        bridge.getClass().getMethod("sendYouTubeIFrameAPIReady").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        bridge.getClass().getMethod("sendReady").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        // Once ready, the player loads the bound video id at start time 0.0 through a javascript:
        // URL.
        assertEquals("javascript:loadVideo('M7lc1UVf-VE',0.0)", shadowOf(player).getLastLoadedUrl());

        // The row's holder is bound again, now to the video story of the next page.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(9);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last item makes the list fetch more stories, and reaching 20 shows that
        // the next page has arrived.
        App.waitFor(() -> App.stories(list).size() == 20);
        // App.rows gives the adapter position of the next page's video story, and the old holder
        // is bound to it. The play button must then show again, and the same WebView must load the
        // new video id.
        list.getAdapter().bindViewHolder(holder, App.rows(list).indexOf("Music legend honoured at concert"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.btnPlay).getVisibility());
        video.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loadVideo('aqz-KE-bpKQ',0.0)", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void specialTabShowsTheSpecialGroupWithExpandAndShare() {
        activity.findViewById(R.id.special).performClick();
        list = App.feed(activity);
        // The tab must show exactly these six stories, in this order.
        assertEquals(List.of("Metro extension opens to the public", "Kerala Blasters win season opener",
                "New bridge eases traffic at junction", "Cricket team named for tour",
                "Startups raise record funding", "Floods displace thousands abroad"), App.stories(list));

        // Clicking a row posts a read log for that story, and its id is awaited among the news/log
        // bodies.
        row(0).performClick();
        App.waitFor(() -> App.server.posts("news/log").stream().anyMatch(body -> body.contains("\"newsId\":\"n124\"")));
        row(1).findViewById(R.id.share).performClick();
        // A share from this tab must also carry an image stream.
        assertNotNull(nextStarted().getParcelableExtra(Intent.EXTRA_STREAM));

        // Back on the tab, its stories are fetched again from the newest.
        activity.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.special).performClick();
        // Both conditions must hold at once, so six stories whose first row has a view type other
        // than 1 keep the wait going.
        App.waitFor(() -> App.stories(list).size() == 6 && list.getAdapter().getItemViewType(0) == 1);
    }

    @Test
    public void roundUpTabShowsTheRoundUpGroupAndRefreshes() {
        activity.findViewById(R.id.roundUp).performClick();
        list = App.feed(activity);
        List<String> roundUp = List.of("Parliament passes data protection bill", "Rupee steadies after early fall",
                "Music legend honoured at concert", "Schools to get new science labs", "Film wins award at international festival");
        assertEquals(roundUp, App.stories(list));

        row(0).performClick();
        App.waitFor(() -> App.server.posts("news/log").stream().anyMatch(body -> body.contains("\"newsId\":\"n123\"")));
        // Clicking the heading reloads the group, and the wait needs the same five stories with
        // view type 1 at the top.
        activity.findViewById(R.id.headingLayout).performClick();
        App.waitFor(() -> App.stories(list).equals(roundUp) && list.getAdapter().getItemViewType(0) == 1);

        row(0).performClick();
        // After another row click, leaving for settings and coming back must restore the same five
        // stories and first-row type.
        activity.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.roundUp).performClick();
        App.waitFor(() -> App.stories(list).equals(roundUp) && list.getAdapter().getItemViewType(0) == 1);
    }
}
