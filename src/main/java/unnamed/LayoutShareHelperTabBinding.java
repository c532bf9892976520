/*
 * Collects the views of the share helper's level-0 header once by id: the tab strip, the content
 * area, and the text views sharingDaysText, shareWeekText and shareCountText. There is no inflate;
 * bind wraps a tree that already exists. All lookups happen in bind before construction, so the
 * constructor only stores what it is given.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/layout_share_helper_tab.xml (level-0 header of the share helper).
 */
public final class LayoutShareHelperTabBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final ViewGroup tabStrip;
    public final ViewGroup tabContent;
    public final TextView sharingDaysText;
    public final TextView shareWeekText;
    public final TextView shareCountText;

    private LayoutShareHelperTabBinding(LinearLayout rootView, ViewGroup tabStrip, ViewGroup tabContent, TextView sharingDaysText, TextView shareWeekText, TextView shareCountText) {
        this.rootView = rootView;
        this.tabStrip = tabStrip;
        this.tabContent = tabContent;
        this.sharingDaysText = sharingDaysText;
        this.shareWeekText = shareWeekText;
        this.shareCountText = shareCountText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * root must be a LinearLayout, as it is cast below. Any id absent from the tree leaves its
     * field null.
     */
    public static LayoutShareHelperTabBinding bind(View root) {
        ViewGroup tabStrip = root.findViewById(R.id.tabStrip);
        ViewGroup tabContent = root.findViewById(R.id.tabContent);
        TextView sharingDaysText = root.findViewById(R.id.sharingDaysText);
        TextView shareWeekText = root.findViewById(R.id.shareWeekText);
        TextView shareCountText = root.findViewById(R.id.shareCountText);
        return new LayoutShareHelperTabBinding((LinearLayout) root, tabStrip, tabContent, sharingDaysText, shareWeekText, shareCountText);
    }
}
