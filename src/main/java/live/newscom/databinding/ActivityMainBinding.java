/*
 * Wraps the inflated activity_main tree, whose root is a CoordinatorLayout, and keeps typed
 * references to its toolbar, content container, progress bar, bottom app bar, bottom navigation
 * and floating button, so callers skip repeated lookups. inflate builds the tree with no parent
 * and passes it to the private constructor. The constructor resolves each child by id exactly
 * once. getRoot hands back the whole tree for the caller to install.
 */
package live.newscom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import live.newscom.R;

/**
 * View binding for activity_main.
 */
public final class ActivityMainBinding {
    private final CoordinatorLayout rootView;
    public final Toolbar toolbar;
    public final FrameLayout container;
    public final ProgressBar progressIndicator;
    public final BottomAppBar bottomAppBar;
    public final BottomNavigationView bottomNavigationView;
    public final FloatingActionButton fab;

    private ActivityMainBinding(View root) {
        // The cast throws ClassCastException if the layout's top element is not a
        // CoordinatorLayout.
        rootView = (CoordinatorLayout) root;
        toolbar = root.findViewById(R.id.toolbar);
        container = root.findViewById(R.id.container);
        progressIndicator = root.findViewById(R.id.progressIndicator);
        bottomAppBar = root.findViewById(R.id.bottomAppBar);
        bottomNavigationView = root.findViewById(R.id.bottomNavigationView);
        fab = root.findViewById(R.id.fab);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
