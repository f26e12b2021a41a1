/*
 * Robolectric tests of the home feed against the local test server. They cover row layout with
 * ads, paging on scroll, refresh by pull and by heading tap, the timed flash strip, the premium
 * list toggle, expanding a story, the back-press rules and category filtering. Each test starts
 * from a launched MainActivity whose first ten-story page is already showing.
 */
package live.newscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import live.newscom.mainActivity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The first story served for a fresh feed; every refresh is expected to bring it back to the
     * top.
     */
    private static final String NEWEST = "Monsoon rains lash coastal districts";
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void launch() {
        activity = App.launch(new Intent(Intent.ACTION_MAIN)).get();
        list = App.feed(activity);
    }

    /**
     * Scrolling to the last row triggers the next page. The wait needs both the expected story
     * count and the loading row gone, because the loading row may still show once the count is
     * reached.
     */
    private void scrollToEnd(int stories) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        App.waitFor(() -> App.stories(list).size() == stories && !App.rows(list).contains("loading"));
    }

    @Test
    public void feedShowsTheNewestStoriesWithBannersEveryThirdRow() throws Exception {
        List<String> rows = App.rows(list);
        // An ad follows every two stories, so ten stories fill 15 rows with ads at 2, 5, 8, 11 and
        // 14, the last row being an ad.
        assertEquals(List.of(NEWEST, "Metro extension opens to the public", "ad",
                "Parliament passes data protection bill", "Summit ends with climate pledge", "ad"), rows.subList(0, 6));
        assertEquals(10, App.stories(list).size());
        assertEquals(List.of(2, 5, 8, 11, 14), adPositions(rows));
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerViewContainer).getVisibility());
        assertEquals("Headlines", ((TextView) activity.findViewById(R.id.heading)).getText().toString());

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Kerala", text(row, R.id.category));
        assertEquals("- Anjali Menon", text(row, R.id.author));
        // The expected time is the instant 04:00 UTC formatted in the default zone with an hh:mm a
        // pattern, so it matches whatever zone the test runs in.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmX", Locale.US);
        assertEquals("10/12/2026,", text(row, R.id.publishedDate));
        assertEquals(new SimpleDateFormat("hh:mm a").format(iso.parse("2026-12-10T04:00Z")), text(row, R.id.publishedTime));
    }

    private static List<Integer> adPositions(List<String> rows) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).equals("ad"))
                positions.add(i);
        return positions;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The adapter's item count as its notifications tell it, updated as they arrive. */
    private static int[] announcedCount(RecyclerView.Adapter<?> adapter) {
        // A one-element array lets the anonymous observer update the count the caller holds. The
        // observer starts from the current count and then follows only insert and remove notices,
        // so a later mismatch with getItemCount shows the adapter changed its rows without
        // announcing them.
        int[] count = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change notice carries no counts, so the true count is read back.
                count[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int items) {
                count[0] += items;
            }

            @Override
            public void onItemRangeRemoved(int start, int items) {
                count[0] -= items;
            }
        });
        return count;
    }

    @Test
    public void scrollingToTheLastRowPagesUntilAShortPageAndAgainAfterARefresh() {
        int[] announced = announcedCount(list.getAdapter());
        scrollToEnd(20);
        // Paging must announce exactly the rows it adds or removes, or RecyclerView's idea of the
        // list would drift from the data.
        assertEquals(list.getAdapter().getItemCount(), announced[0]);
        List<String> stories = App.stories(list);
        // Page two starts right after page one's last story, moving from index 9 to index 10 with
        // no gap or repeat.
        assertEquals("Spacecraft enters lunar orbit", stories.get(9));
        assertEquals("Cricket team named for tour", stories.get(10));
        assertEquals("Theatre group takes classic on tour", stories.get(19));
        // The third page holds only five stories, and that short page marks the end of the feed.
        scrollToEnd(25);
        assertEquals("Markets close higher on bank stocks", App.stories(list).get(24));

        // Scrolling to the end after the short page must request nothing more, so the row count
        // stays the same and the bottom bar stays visible.
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomAppBar).getVisibility());

        // A heading tap resets the feed to its first page, after which paging works again from the
        // start.
        activity.findViewById(R.id.headingLayout).performClick();
        App.waitFor(() -> App.stories(list).size() == 10);
        scrollToEnd(20);
    }

    @Test
    public void pullToRefreshAndHeadingTapFetchFromTheNewestStory() throws Exception {
        // Both refresh paths start from a two-page state, so a drop back to ten stories shows the
        // feed really restarted.
        scrollToEnd(20);
        activity.findViewById(R.id.headingLayout).performClick();
        App.waitFor(() -> App.stories(list).size() == 10);
        assertEquals(NEWEST, App.stories(list).get(0));

        scrollToEnd(20);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // The refresh listener is read by reflection and its onRefresh is called directly, which
        // has the same effect a pull gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        App.waitFor(() -> App.stories(list).size() == 10);
        assertEquals(NEWEST, App.stories(list).get(0));
        // The refresh spinner must be stopped once the new page arrives.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void flashStripShowsEachItemForItsOwnTime() {
        TextView title = activity.findViewById(R.id.titleTextView);
        ImageView image = activity.findViewById(R.id.flashImageView);
        App.waitFor(() -> activity.findViewById(R.id.flashLayout).getVisibility() == View.VISIBLE);
        List<String> shown = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // Samples the strip every 100 ms of looper time, 17 seconds in all. It records each change
        // of what shows and the uptime at which it appeared, and an image item is recorded as
        // image.
        for (int step = 0; step < 170; step++) {
            String now = title.getVisibility() == View.VISIBLE ? title.getText().toString() : "image";
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
                shown.add(now);
                times.add(SystemClock.uptimeMillis());
            }
            // While an image shows, sampling waits until its drawable is at least four times as
            // wide as it is tall before moving on.
            if (now.equals("image"))
                App.waitFor(() -> image.getDrawable().getIntrinsicWidth() >= 4 * image.getDrawable().getIntrinsicHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(List.of("Orange alert in four districts", "image", "Exam results out at noon",
                "Orange alert in four districts", "image"), shown.subList(0, 5));
        // Each difference measures how long one item stayed: the image 3000 ms, the second text
        // 5000 ms, then the first text again 4000 ms, each within the 100 ms sampling step. The
        // first showing is skipped because sampling did not start when it appeared.
        long[] ownTimes = {3000, 5000, 4000};
        for (int i = 0; i < 3; i++)
            assertEquals(ownTimes[i], times.get(i + 2) - times.get(i + 1), 100);
    }

    @Test
    public void viewMoreShowsAllPremiumStoriesAndViewLessOneAndARefreshOneAgain() {
        RecyclerView premium = activity.findViewById(R.id.premiumNewsListRecyclerView);
        Button viewMore = activity.findViewById(R.id.viewMore);
        App.waitFor(() -> premium.getAdapter().getItemCount() > 0);
        // Collapsed, the premium list shows one story with View More; expanded, it shows all
        // three.
        assertEquals(1, premium.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, viewMore.getVisibility());

        viewMore.performClick();
        assertEquals(3, premium.getAdapter().getItemCount());
        assertEquals("View Less", viewMore.getText().toString());
        viewMore.performClick();
        assertEquals(1, premium.getAdapter().getItemCount());
        assertEquals("View More", viewMore.getText().toString());

        // The list is left expanded before a heading refresh, which must bring it back to one item
        // both in the adapter and among the laid-out children.
        viewMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.headingLayout).performClick();
        App.waitFor(() -> premium.getAdapter().getItemCount() == 1 && premium.getChildCount() == 1);
    }

    @Test
    public void tappingAStoryExpandsItWithANativeAdAndPostsTheReadCount() {
        // Tapping rebinds the row in an expanded layout with the story text and a native ad
        // template. The wait lasts until that template is visible.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_content) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_template).getVisibility() == View.VISIBLE);
        View expanded = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(expanded, R.id.news_content).startsWith("Heavy rain continued"));
        // The tap also posts a read log for this story's id to news/log on the server.
        App.waitFor(() -> App.server.posts("news/log").stream().anyMatch(body -> body.contains("\"newsId\":\"n125\"")));

        // A second tap collapses the row, and view type 1 marks a collapsed story row.
        expanded.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void backCollapsesExpandedStoriesAndASecondBackWithinTwoSecondsExits() {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemViewType(1));

        // The first back press collapses every expanded story and only warns. The clock then moves
        // past two seconds, so the next press opens a fresh window instead of exiting.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // This press only warns again, and the press right after it, inside the window, finishes
        // the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categorySheetRefetchesOnlyTheCheckedCategories() {
        // Opening and dismissing the sheet with nothing changed must leave the ten-story feed as
        // it was.
        shadowOf(activity).clickMenuItem(R.id.category);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, App.stories(list).size());

        // Row 13 is a story row, lying between the ads at 11 and 14.
        list.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(13).itemView.performClick();
        shadowOf(activity).clickMenuItem(R.id.category);
        RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.category_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the rows laid out in the sheet are visited. Clicking Sports and Business leaves
        // those two as the checked set, as the assertions below show.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            String name = text(row, R.id.title);
            if (name.equals("Sports") || name.equals("Business"))
                ((CheckBox) row.findViewById(R.id.checkBox)).performClick();
        }
        ShadowDialog.getLatestDialog().dismiss();
        App.waitFor(() -> !App.stories(list).get(0).equals(NEWEST));
        // The heading names the first chosen category, the count of the other chosen ones and
        // +More.
        assertEquals("Headlines - Sports 1 +More", ((TextView) activity.findViewById(R.id.heading)).getText().toString());
        for (String category : App.column(list, R.id.category))
            assertTrue(category, category.equals("Sports") || category.equals("Business"));
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
    }
}
