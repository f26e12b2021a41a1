/*
 * Host stand-in for the README's start command: Robolectric takes the device's part. It starts the
 * backend stand-in, taps the launcher as a user would (the manifest's launcher activity, then the
 * activity it starts), runs the main looper until the Home feed has shown, prints what is on the
 * screen and saves a screenshot to target/newscom.png. It is not a test: the default test run
 * leaves it out.
 */
package live.newscom.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        NewscomServer server = new NewscomServer(Integer.getInteger("newscom.port", 0));
        System.setProperty("newscom.server", server.address());
        System.out.println("Newscom stand-in server at " + server.address());

        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        String launcherName = application.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class), launcher).setup();
        Intent started = shadowOf(application).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();

        long end = System.currentTimeMillis() + 30000;
        RecyclerView list = null;
        while (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("The Home feed did not show");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            list = activity.findViewById(activity.getResources().getIdentifier("newsListRecyclerView", "id", activity.getPackageName()));
        }
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView tabs = activity.findViewById(activity.getResources().getIdentifier("bottomNavigationView", "id", activity.getPackageName()));
        TextView heading = activity.findViewById(activity.getResources().getIdentifier("heading", "id", activity.getPackageName()));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Tab: " + tabs.getMenu().findItem(tabs.getSelectedItemId()).getTitle());
        System.out.println("Heading: " + heading.getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));
            if (title != null)
                System.out.println("Story: " + title.getText());
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/newscom.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/newscom.png");
        server.stop();
    }
}
