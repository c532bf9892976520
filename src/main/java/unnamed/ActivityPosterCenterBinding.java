/*
 * Holds the views of layout activity_poster_center: a pager and five text buttons. inflate creates
 * the layout and may add it to a parent; bind finds every view first and hands them all to the
 * private constructor, so a holder only exists once its lookups are done.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_poster_center.xml (the poster center).
 */
public final class ActivityPosterCenterBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final ViewPager2 viewPager;
    public final TextView previousButton;
    public final TextView nextButton;
    public final TextView copyButton;
    public final TextView actionOneButton;
    public final TextView actionTwoButton;

    /**
     * Only stores views already found by bind; it does no lookups of its own.
     */
    private ActivityPosterCenterBinding(LinearLayout rootView, ViewPager2 viewPager, TextView previousButton, TextView nextButton, TextView copyButton, TextView actionOneButton, TextView actionTwoButton) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.copyButton = copyButton;
        this.actionOneButton = actionOneButton;
        this.actionTwoButton = actionTwoButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Builds a detached layout, with no parent and no attaching.
     */
    public static ActivityPosterCenterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPosterCenterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and adds the root by hand, so bind receives the layout root
        // rather than the parent; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_poster_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A view whose id is missing from the layout comes back null and is stored as null.
     */
    public static ActivityPosterCenterBinding bind(View root) {
        ViewPager2 viewPager = root.findViewById(R.id.viewPager);
        TextView previousButton = root.findViewById(R.id.previousButton);
        TextView nextButton = root.findViewById(R.id.nextButton);
        TextView copyButton = root.findViewById(R.id.copyButton);
        TextView actionOneButton = root.findViewById(R.id.actionOneButton);
        TextView actionTwoButton = root.findViewById(R.id.actionTwoButton);
        // Requires the layout root to be a LinearLayout, otherwise ClassCastException.
        return new ActivityPosterCenterBinding((LinearLayout) root, viewPager, previousButton, nextButton, copyButton, actionOneButton, actionTwoButton);
    }
}
