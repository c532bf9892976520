/*
 * Builds a vertical title bar by inflating layout_header into itself and keeping its five children
 * in final fields; the setters show or hide the status-bar space, back button and divider, and
 * replace the action row. HeaderHelper finds the header in a screen's view tree with a depth-first
 * search and applies the back listener, title, subtitle and actions in one pass. Its icon and text
 * variants only build the action views, then hand off to initWithViews. Action taps report the
 * view's position in the array to a single listener.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briterel.aa.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * The title bar of a screen: a back button, the title and a row of action buttons on a toolbar,
 * with an optional status-bar space above and a divider below (children in layout_header.xml).
 * A screen's layout holds one; BaseActivity and BaseFragment set it up through a HeaderHelper.
 */
public class HeaderLayout extends LinearLayout {

    /**
     * Told which action button was tapped: index is its position in the array the header was set
     * up with.
     */
    public interface OnActionClickListener {
        void onActionClick(View view, int index);
    }

    /**
     * Looked up once, right after inflation, and bound to the same child views for the header's
     * whole life.
     */
    public final View statusSpace;
    public final Toolbar toolbar;
    public final TextView backView;
    public final LinearLayout actionContainer;
    public final View divider;

    public HeaderLayout(Context context) {
        this(context, null);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // super(context, attrs) has already applied any android:background from the layout tag, so
        // the default colour fills in only when none was given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.header_background);
        }
        // Inflating with this as the root attaches layout_header's children directly to this
        // LinearLayout, so the findViewById calls below search them.
        inflate(context, R.layout.layout_header, this);
        statusSpace = findViewById(R.id.header_status_space);
        toolbar = findViewById(R.id.header_toolbar);
        backView = findViewById(R.id.header_back);
        actionContainer = findViewById(R.id.header_actions);
        divider = findViewById(R.id.header_divider);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * With true the header reaches under a see-through status bar: a space of the bar's height
     * keeps the toolbar below it.
     */
    public void setShowStatusBar(boolean show) {
        ViewGroup.LayoutParams params = statusSpace.getLayoutParams();
        // The height comes from ImmersionBar in pixels when shown and is 0 otherwise.
        // setLayoutParams re-applies the changed params so the next layout pass uses the new
        // height.
        params.height = show ? ImmersionBar.getStatusBarHeight(getContext()) : 0;
        statusSpace.setLayoutParams(params);
        statusSpace.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Colours the back button and every action (icons are tinted, texts recoloured).
     */
    public void setMenuColor(int color) {
        // Only the current children of actionContainer are recoloured, so call this after
        // setActions; actions added later keep their own colours. SRC_IN replaces an icon's
        // colours with the given one and keeps its alpha shape.
        backView.setTextColor(color);
        for (int i = 0; i < actionContainer.getChildCount(); i++) {
            View child = actionContainer.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setTitle(CharSequence title, boolean showDivider) {
        toolbar.setTitle(title);
        // The divider is switched on every title change, so it follows the latest showDivider.
        divider.setVisibility(showDivider ? VISIBLE : GONE);
    }

    public void setBack(View.OnClickListener backListener) {
        backView.setOnClickListener(backListener);
        // A null listener hides the back button and a non-null one shows it.
        backView.setVisibility(backListener != null ? VISIBLE : GONE);
    }

    public void setActions(View[] actions, final OnActionClickListener listener) {
        // Clearing first makes each call replace the row rather than append to it; a null array
        // leaves the row empty.
        actionContainer.removeAllViews();
        if (actions == null) {
            return;
        }
        for (int i = 0; i < actions.length; i++) {
            // The loop position is copied for the lambda, so the third view reports index 2.
            final int index = i;
            View action = actions[i];
            // A view can have only one parent, and addView throws if it still has one, so a reused
            // action is detached first.
            if (action.getParent() instanceof ViewGroup) {
                ((ViewGroup) action.getParent()).removeView(action);
            }
            // Replaces any click listener the view already had; with a null listener, taps do
            // nothing.
            action.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onActionClick(v, index);
                }
            });
            // Each action is as wide as its content and as tall as the row.
            actionContainer.addView(action, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Finds the first HeaderLayout in a view tree (the view itself included), or null.
     */
    public static HeaderLayout find(View root) {
        // Pre-order search: the root is checked before its children, and each child's whole
        // subtree is searched before the next sibling, so the first match in that order wins. A
        // leaf that is not a header, or a null root, gives null.
        if (root instanceof HeaderLayout) {
            return (HeaderLayout) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                HeaderLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets up the HeaderLayout found in a screen's view tree: back button, title, subtitle,
     * divider and actions. It keeps the header it set up last for getHeaderView().
     */
    public static class HeaderHelper {
        public final Context context;
        /**
         * Null until init or setTitle finds a header. A later call that finds none leaves the
         * previous header here.
         */
        public HeaderLayout headerView;

        public HeaderHelper(Context context) {
            this.context = context;
        }

        public static HeaderHelper create(Context context) {
            return new HeaderHelper(context);
        }

        public HeaderLayout getHeaderView() {
            return headerView;
        }

        /**
         * The same header object, typed as a LinearLayout.
         */
        public LinearLayout getTitleLayout() {
            return headerView;
        }

        /**
         * Goes through headerView, so an earlier call must have found a header.
         */
        public Toolbar getToolbar() {
            return headerView.getToolbar();
        }

        public void init(View root, View.OnClickListener backListener, CharSequence title,
                         CharSequence subtitle, boolean showDivider) {
            initWithViews(root, backListener, title, subtitle, showDivider, null, null);
        }

        public void initWithIcons(View root, View.OnClickListener backListener, CharSequence title,
                                  CharSequence subtitle, boolean showDivider, int[] icons,
                                  OnActionClickListener listener) {
            View[] views = null;
            if (icons != null) {
                views = new View[icons.length];
                // The padding is read once and applied only to the left and right, so each
                // action's height follows the row.
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.header_action_padding);
                for (int i = 0; i < icons.length; i++) {
                    // Views are created with the root's context, while the padding dimension comes
                    // from the helper's context.
                    ImageView icon = new ImageView(root.getContext());
                    icon.setImageResource(icons[i]);
                    // CENTER_INSIDE scales an icon down to fit, never up, and centres it.
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    icon.setPadding(padding, 0, padding, 0);
                    views[i] = icon;
                }
            }
            initWithViews(root, backListener, title, subtitle, showDivider, views, listener);
        }

        public void initWithTexts(View root, View.OnClickListener backListener, CharSequence title,
                                  CharSequence subtitle, boolean showDivider, String[] texts,
                                  OnActionClickListener listener) {
            View[] views = null;
            if (texts != null) {
                views = new View[texts.length];
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.header_action_padding);
                for (int i = 0; i < texts.length; i++) {
                    TextView text = new TextView(root.getContext());
                    text.setText(texts[i]);
                    text.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    // Text actions start in the header_title colour; setMenuColor can recolour
                    // them afterwards.
                    text.setTextColor(context.getResources().getColor(R.color.header_title));
                    text.setPadding(padding, 0, padding, 0);
                    views[i] = text;
                }
            }
            initWithViews(root, backListener, title, subtitle, showDivider, views, listener);
        }

        public void initWithViews(View root, View.OnClickListener backListener, CharSequence title,
                                  CharSequence subtitle, boolean showDivider, View[] views,
                                  OnActionClickListener listener) {
            // Without a header this returns before changing anything, so headerView keeps its last
            // value.
            HeaderLayout header = find(root);
            if (header == null) {
                return;
            }
            headerView = header;
            header.setBack(backListener);
            header.setTitle(title, showDivider);
            header.getToolbar().setSubtitle(subtitle);
            header.setActions(views, listener);
        }

        /**
         * Changes only the title and divider; the back button, subtitle and actions stay as they
         * were.
         */
        public void setTitle(View root, CharSequence title, boolean showDivider) {
            HeaderLayout header = find(root);
            if (header == null) {
                return;
            }
            headerView = header;
            header.setTitle(title, showDivider);
        }
    }
}
