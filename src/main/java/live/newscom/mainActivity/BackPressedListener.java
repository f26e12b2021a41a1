/*
 * Callback the activity calls to pass a back press to the visible tab.
 */
package live.newscom.mainActivity;

public interface BackPressedListener {
    void onBackPressed();
}
