/*
 * Wraps fragment_home, whose SwipeRefreshLayout root holds a loading shimmer, a tappable heading
 * row, a flash strip with an image and a text, a premium-news list with its View More button, and
 * the main news list. inflate builds the tree against the parent without attaching it and adds it
 * to the parent only when asked. It then passes the tree to the constructor, which looks up each
 * child once so callers use the typed fields.
 */
package live.newscom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import live.newscom.R;

/**
 * View binding for fragment_home.
 */
public final class FragmentHomeBinding {
    private final SwipeRefreshLayout rootView;
    public final SwipeRefreshLayout swipeContainer;
    public final ShimmerFrameLayout shimmerViewContainer;
    public final LinearLayout headingLayout;
    public final ImageView headingImage;
    public final TextView heading;
    public final LinearLayout flashLayout;
    public final ImageView flashImageView;
    public final TextView timeTextView;
    public final TextView titleTextView;
    public final LinearLayout premiumNewsLayout;
    public final RecyclerView premiumNewsListRecyclerView;
    public final Button viewMore;
    public final RecyclerView newsListRecyclerView;

    private FragmentHomeBinding(View root) {
        rootView = (SwipeRefreshLayout) root;
        // The root itself is the swipe container, so rootView and swipeContainer are the same
        // object; the tests find it under R.id.swipeContainer.
        swipeContainer = (SwipeRefreshLayout) root;
        shimmerViewContainer = root.findViewById(R.id.shimmerViewContainer);
        headingLayout = root.findViewById(R.id.headingLayout);
        headingImage = root.findViewById(R.id.headingImage);
        heading = root.findViewById(R.id.heading);
        flashLayout = root.findViewById(R.id.flashLayout);
        flashImageView = root.findViewById(R.id.flashImageView);
        timeTextView = root.findViewById(R.id.timeTextView);
        titleTextView = root.findViewById(R.id.titleTextView);
        premiumNewsLayout = root.findViewById(R.id.premiumNewsLayout);
        premiumNewsListRecyclerView = root.findViewById(R.id.premiumNewsListRecyclerView);
        viewMore = root.findViewById(R.id.viewMore);
        newsListRecyclerView = root.findViewById(R.id.newsListRecyclerView);
    }

    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the root's layout attributes become layout params suited to that
        // parent, while false leaves attaching to the explicit step below.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent)
            parent.addView(root);
        return new FragmentHomeBinding(root);
    }
}
