/*
 * Robolectric tests of reaching a story from outside the feed and of the messaging and
 * remote-config hooks. They cover shared links and publishedIndex extras at launch or as a new
 * intent, token registration posted with the subscribed categories, a push that builds a
 * notification opening its story, and the update dialog driven by force_update_current_version.
 * clearRemoteConfig publishes an empty value set after each test, so no version carries into the
 * next.
 */
package live.newscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.util.Map;

import live.newscom.mainActivity.MainActivity;
import live.newscom.services.MyFirebaseMessagingService;
import live.newscom.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @After
    public void clearRemoteConfig() {
        FirebaseRemoteConfig.publish(Map.of());
    }

    /**
     * Waits for the first page and returns its first story, which shows where the feed starts.
     */
    private static String firstStory(MainActivity activity) {
        return App.stories(App.feed(activity)).get(0);
    }

    @Test
    public void sharedLinkOrNotificationExtraOpensTheFeedAtThatStory() {
        // The link's index parameter sets the story the feed opens at. The id alone is not enough,
        // as the third case shows by falling back to the newest story.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newscom.page.link/share?id=n120&index=120"));
        assertEquals("Rubber prices climb for third week", firstStory(App.launch(link).get()));

        // A publishedIndex extra, as a notification tap carries, works like the link's index.
        Intent notification = new Intent().putExtra("publishedIndex", "110");
        assertEquals("Elections to be held in April", firstStory(App.launch(notification).get()));

        Intent noIndex = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newscom.page.link/share?id=n120"));
        assertEquals("Monsoon rains lash coastal districts", firstStory(App.launch(noIndex).get()));
    }

    @Test
    public void newIntentToTheRunningAppMovesTheFeedToThatStory() {
        ActivityController<MainActivity> controller = App.launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = controller.get().findViewById(R.id.newsListRecyclerView);
        assertEquals("Monsoon rains lash coastal districts", firstStory(controller.get()));

        // Each new intent reaches the running activity through onNewIntent and moves the list to
        // its index, while an empty index value returns the feed to the newest story.
        controller.newIntent(new Intent().putExtra("publishedIndex", "117"));
        App.waitFor(() -> App.stories(list).get(0).equals("Rupee steadies after early fall"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://newscom.page.link/share?id=n108&index=108")));
        App.waitFor(() -> App.stories(list).get(0).equals("Athlete breaks national record"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://newscom.page.link/share?id=n108&index=")));
        App.waitFor(() -> App.stories(list).get(0).equals("Monsoon rains lash coastal districts"));
    }

    @Test
    public void newTokenIsPostedWithTheSubscribedCategoriesOnTheNextFeedLoad() {
        // onNewToken stores the token and a refreshed flag in the encrypted preferences before any
        // activity runs.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-20");
        EncryptedPreferences preferences = PreferenceUtils.getInstance().getPreference(RuntimeEnvironment.getApplication());
        assertEquals("token-20", preferences.getString("firebaseRegistrationToken", ""));
        assertTrue(preferences.getBoolean("firebaseRegistrationTokenRefreshed", false));

        // The next feed load posts the token to the push endpoint together with all six default
        // categories, then clears the refreshed flag.
        firstStory(App.launch(new Intent(Intent.ACTION_MAIN)).get());
        App.waitFor(() -> App.server.posts("push").stream().anyMatch(body -> body.contains("\"token\":\"token-20\"")));
        String body = App.server.posts("push").stream().filter(post -> post.contains("token-20")).findFirst().get();
        assertTrue(body, body.contains("\"category\":[\"Kerala\",\"India\",\"World News\",\"Sports\",\"Business\",\"Entertainment\"]"));
        // The flag is read with a default of true, so the wait ends only once it has really been
        // written as false.
        App.waitFor(() -> !preferences.getBoolean("firebaseRegistrationTokenRefreshed", true));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensItsStory() {
        firstStory(App.launch(new Intent(Intent.ACTION_MAIN)).get());
        // A data message with title, body and publishedIndex makes the service post a notification
        // on the newscom_malayalam channel.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage(Map.of("title", "Breaking", "body", "Bridge opened", "publishedIndex", "118")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("newscom_malayalam", notification.getChannelId());
        assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bridge opened", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's pending intent is unwrapped and launched directly, and the feed it
        // opens must start at story 118.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("New bridge eases traffic at junction", firstStory(activity));
    }

    @Test
    public void newerRemoteVersionOffersTheUpdate() {
        // A remote version of 1.3.0 must produce no dialog, while 1.3.1 below must produce the
        // update dialog.
        FirebaseRemoteConfig.publish(Map.of("force_update_current_version", "1.3.0"));
        firstStory(App.launch(new Intent(Intent.ACTION_MAIN)).get());
        assertNull(ShadowDialog.getLatestDialog());

        FirebaseRemoteConfig.publish(Map.of("force_update_current_version", "1.3.1"));
        MainActivity activity = App.launch(new Intent(Intent.ACTION_MAIN)).get();
        firstStory(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=live.newscom", store.getDataString());
    }

    @Test
    public void noRemoteValuesMeansNoUpdateDialog() {
        firstStory(App.launch(new Intent(Intent.ACTION_MAIN)).get());
        assertNull(ShadowDialog.getLatestDialog());
        // With no values published, fetchAndActivate reports failure, and the app must treat that
        // as no update.
        assertFalse(FirebaseRemoteConfig.getInstance().fetchAndActivate().isSuccessful());
    }
}
