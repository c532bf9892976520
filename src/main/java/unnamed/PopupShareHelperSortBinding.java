/*
 * Gives code typed access to the sort menu's views instead of repeated id lookups. inflate creates
 * the layout, adds it to a parent only when asked, and passes the new root to bind, which finds
 * the two text buttons and stores them with the root in one instance.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/popup_share_helper_sort.xml (the sort menu).
 */
public final class PopupShareHelperSortBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final LinearLayout tabLayout;
    public final TextView hotButton;
    public final TextView newButton;

    private PopupShareHelperSortBinding(LinearLayout rootView, LinearLayout tabLayout, TextView hotButton, TextView newButton) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.hotButton = hotButton;
        this.newButton = newButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PopupShareHelperSortBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupShareHelperSortBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false here so the parent only supplies layout params and inflate returns the
        // layout's own root, which bind needs; parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.popup_share_helper_sort, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupShareHelperSortBinding bind(View root) {
        // The root itself is the tab row, so tabLayout and getRoot() return the same LinearLayout;
        // a root of another type throws ClassCastException here.
        LinearLayout tabLayout = (LinearLayout) root;
        TextView hotButton = root.findViewById(R.id.hotButton);
        TextView newButton = root.findViewById(R.id.newButton);
        return new PopupShareHelperSortBinding((LinearLayout) root, tabLayout, hotButton, newButton);
    }
}
