/*
 * Lets a fragment ask the host to show or hide the bottom bar and its progress indicator.
 */
package live.newscom.mainActivity;

public interface LoadMoreListener {
    void showBottomNavigationBar(boolean show, boolean showProgress);
}
