/*
 * Wraps fragment_settings, whose LinearLayout root holds a switch with id theme, a category list,
 * a save button, a contact-us text and a card with a native ad template. inflate inflates against
 * the parent without attaching and adds the result to the parent itself only when asked. The
 * constructor then resolves each child by id once, so callers work with the typed fields.
 */
package live.newscom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;

import live.newscom.R;

/**
 * View binding for fragment_settings.
 */
public final class FragmentSettingsBinding {
    private final LinearLayout rootView;
    public final SwitchCompat theme;
    public final RecyclerView categoryRecyclerView;
    public final Button save;
    public final TextView contactUs;
    public final CardView adCardView;
    public final TemplateView myTemplate;

    private FragmentSettingsBinding(View root) {
        // This cast throws if the layout's top element is anything other than a LinearLayout.
        rootView = (LinearLayout) root;
        theme = root.findViewById(R.id.theme);
        categoryRecyclerView = root.findViewById(R.id.categoryRecyclerView);
        save = root.findViewById(R.id.save);
        contactUs = root.findViewById(R.id.contactUs);
        adCardView = root.findViewById(R.id.adCardView);
        myTemplate = root.findViewById(R.id.myTemplate);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent)
            parent.addView(root);
        return new FragmentSettingsBinding(root);
    }
}
