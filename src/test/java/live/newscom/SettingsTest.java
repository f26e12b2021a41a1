/*
 * Robolectric tests of MainActivity's settings screen: category subscriptions, the night-mode
 * switch, the contact sheet and the ad card. Before each test the activity is launched through
 * App.launch and App.feed, and each test then opens settings by clicking the settings view and
 * idling the main looper. The controller and activity fields are shared, and restartedNightMode
 * replaces them with a fresh instance, so every find and click after it goes to the new activity.
 * Permission and package-manager state is changed through Robolectric shadows partway through a
 * test, so one test covers both the missing case and the present case.
 */
package live.newscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import live.newscom.helper.DBHandler;
import live.newscom.mainActivity.MainActivity;
import live.newscom.splashscreen.SplashScreenActivity;
import live.newscom.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The whole string is compared both for the contact sheet entry and for the floating button,
     * so any change to the link must be made here as well.
     */
    private static final String WHATSAPP_CHAT = "https://api.whatsapp.com/send?phone=910000000000&text=Hi";
    /**
     * The controller is kept as well as the activity so that restartedNightMode can take this
     * instance through pause, stop and destroy before launching a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = App.launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
        App.feed(activity);
    }

    /** The system ends the finished activity, then the splash screen starts the app again. */
    private int restartedNightMode() {
        // Both checks must run before the teardown, because after launch() the activity field
        // points to the new instance, whose shadow has no record of the splash screen start.
        assertTrue(activity.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        launch();
        // Masking uiMode keeps only the night bits, so the result is compared directly with
        // UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO whatever the other configuration flags are.
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    private void openSettings() {
        activity.findViewById(R.id.settings).performClick();
        // The click may post its work to the main looper, and idling runs that work so the
        // settings views can be found straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installWhatsApp() {
        // Registers an activity in the WhatsApp package that handles VIEW for https links on that
        // host: addActivityIfNotPresent makes the component known, and the filter then lets intent
        // resolution match the chat link to it.
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Chat");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("api.whatsapp.com", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    @Test
    public void unsubscribingIsSavedAtOnceAndSavePostsTheSubscriptions() {
        openSettings();
        RecyclerView categories = activity.findViewById(R.id.categoryRecyclerView);
        View save = activity.findViewById(R.id.save);
        // Save stays hidden until a subscription changes, and it turns visible after the untick
        // below.
        assertEquals(View.GONE, save.getVisibility());
        // Only rows attached to the RecyclerView are counted by getChildCount, so each category
        // must be laid out for every one to be checked and for Sports to be found.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            CheckBox checkBox = row.findViewById(R.id.checkBox);
            assertTrue(checkBox.isChecked());
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Sports"))
                checkBox.performClick();
        }
        List<String> subscribed = List.of("Kerala", "India", "World News", "Business", "Entertainment");
        // Sports is already gone from the database before Save is pressed, so unticking is stored
        // at once. The list comparison is order-sensitive, so the categories must come back in
        // exactly this order.
        assertEquals(subscribed, Arrays.asList(new DBHandler(activity).getSubscribedCategories()));
        assertEquals(View.VISIBLE, save.getVisibility());

        // Counting the existing push bodies first makes get(posts) address the first body after
        // the click, ignoring any that were already there.
        int posts = App.server.posts("push").size();
        save.performClick();
        // Waiting until Save hides again gives the request time to arrive before its body is
        // inspected.
        App.waitFor(() -> save.getVisibility() == View.GONE);
        // The JSON is matched as a raw substring, so the field name, the order and the lack of
        // spaces must all match the serialized body.
        assertTrue(App.server.posts("push").get(posts).contains(
                "\"category\":[\"Kerala\",\"India\",\"World News\",\"Business\",\"Entertainment\"]"));

        activity.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.newsListRecyclerView);
        // The isEmpty check keeps the condition from passing on a list that has not loaded yet,
        // since an empty list also lacks Sports.
        App.waitFor(() -> !App.column(list, R.id.category).isEmpty() && !App.column(list, R.id.category).contains("Sports"));
    }

    @Test
    public void nightModeRestartsThroughTheSplashScreenInTheChosenTheme() {
        openSettings();
        ((SwitchCompat) activity.findViewById(R.id.theme)).performClick();
        // The preference is written by the click itself, before any restart takes place.
        assertTrue(PreferenceUtils.getInstance().getPreference(activity).getBoolean("night_mode_yes", false));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, restartedNightMode());

        openSettings();
        SwitchCompat theme = activity.findViewById(R.id.theme);
        // After the restart the switch reflects the saved preference, so a second click turns
        // night mode off again.
        assertTrue(theme.isChecked());
        theme.performClick();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, restartedNightMode());
    }

    @Test
    public void contactSheetCallsAfterThePermissionAndOpensMailAndWeb() {
        openSettings();
        activity.findViewById(R.id.contactUs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        // Robolectric only records the permission request, so the denial is delivered by calling
        // onRequestPermissionsResult by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission to call", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded starts makes sure that the next getNextStartedActivity returns the
        // call intent and nothing queued earlier.
        shadowOf(activity).clearNextStartedActivities();

        // With CALL_PHONE granted, the same entry must skip the request and start ACTION_CALL
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:910000000000", call.getDataString());

        ShadowDialog.getLatestDialog().findViewById(R.id.mail).performClick();
        // Mail goes through a chooser, so the email intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@newscom.live", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ShadowDialog.getLatestDialog().findViewById(R.id.web).performClick();
        assertEquals("https://newscom.live", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsAppChatOpensOnlyWhenWhatsAppIsInstalled() {
        // The floating button is also clicked while no handler exists. getNextStartedActivity
        // returns the oldest recorded start, so the null below shows that neither this click nor
        // the sheet entry started anything.
        activity.findViewById(R.id.fab).performClick();
        openSettings();
        activity.findViewById(R.id.contactUs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.whatsapp).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        installWhatsApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.whatsapp).performClick();
        // Once a handler is installed, the chat intent is aimed explicitly at the WhatsApp
        // package.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals(WHATSAPP_CHAT, chat.getDataString());
        activity.findViewById(R.id.fab).performClick();
        assertEquals(WHATSAPP_CHAT, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void nativeAdCardShowsOnceTheConfigArrives() {
        openSettings();
        // The check polls rather than testing once, since the card may turn visible only after
        // opening settings. The isFinishing check shows that nothing on the way ended the
        // activity.
        App.waitFor(() -> activity.findViewById(R.id.adCardView).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
    }
}
