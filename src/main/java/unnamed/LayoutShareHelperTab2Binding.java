/*
 * Collects the views of the share helper's level-1 header once by id: the tab strip, the content
 * area, and the sort button with its label. Only bind exists, so the layout must already be
 * inflated. The root must be a LinearLayout, since bind casts it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/layout_share_helper_tab2.xml (level-1 header of the share helper).
 */
public final class LayoutShareHelperTab2Binding implements BindingHolder {
    private final LinearLayout rootView;
    public final ViewGroup tabStrip;
    public final ViewGroup tabContent;
    public final View sortButton;
    public final TextView sortText;

    private LayoutShareHelperTab2Binding(LinearLayout rootView, ViewGroup tabStrip, ViewGroup tabContent, View sortButton, TextView sortText) {
        this.rootView = rootView;
        this.tabStrip = tabStrip;
        this.tabContent = tabContent;
        this.sortButton = sortButton;
        this.sortText = sortText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LayoutShareHelperTab2Binding bind(View root) {
        ViewGroup tabStrip = root.findViewById(R.id.tabStrip);
        ViewGroup tabContent = root.findViewById(R.id.tabContent);
        View sortButton = root.findViewById(R.id.sortButton);
        TextView sortText = root.findViewById(R.id.sortText);
        // A root of any other type fails here with a ClassCastException, so no binding is built.
        return new LayoutShareHelperTab2Binding((LinearLayout) root, tabStrip, tabContent, sortButton, sortText);
    }
}
