/*
 * Checks the cold start: the launcher seeds six categories into the database. Once the first page
 * has loaded, MainActivity shows HomeFragment in its container with the home tab selected and the
 * bottom app bar visible.
 */
package live.newscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import live.newscom.helper.DBHandler;
import live.newscom.home.HomeFragment;
import live.newscom.mainActivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherSeedsCategoriesAndOpensHomeWithTheBottomBar() {
        MainActivity activity = App.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(6, new DBHandler(activity).getSavedCategoryCount());

        // The feed is awaited first, so the fragment and bar assertions run after the initial
        // load.
        App.feed(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        assertEquals(R.id.home, bar.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomAppBar).getVisibility());
    }
}
