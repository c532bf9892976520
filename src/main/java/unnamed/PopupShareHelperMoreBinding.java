/*
 * Inflates or binds the more-menu popup layout and keeps its root LinearLayout and its two text
 * items. Every inflate path ends in bind, which finds the items by id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/popup_share_helper_more.xml (the more menu).
 */
public final class PopupShareHelperMoreBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final TextView settingsItem;
    public final TextView guideItem;

    private PopupShareHelperMoreBinding(LinearLayout rootView, TextView settingsItem, TextView guideItem) {
        this.rootView = rootView;
        this.settingsItem = settingsItem;
        this.guideItem = guideItem;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PopupShareHelperMoreBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent for layout parameters, and the view stays unattached.
        return inflate(inflater, null, false);
    }

    public static PopupShareHelperMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so the inflated root itself is returned. When asked to
        // attach, the code adds the root to the parent, which must then not be null.
        View root = inflater.inflate(R.layout.popup_share_helper_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupShareHelperMoreBinding bind(View root) {
        TextView settingsItem = root.findViewById(R.id.settingsItem);
        TextView guideItem = root.findViewById(R.id.guideItem);
        // The cast throws if the layout's root is not a LinearLayout.
        return new PopupShareHelperMoreBinding((LinearLayout) root, settingsItem, guideItem);
    }
}
