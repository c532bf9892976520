/*
 * Gives code typed access to the share-helper search layout's views. inflate builds the layout,
 * with or without a parent, and passes the root to bind. bind looks up each view by id, binds the
 * included empty view through its own binding class, and stores all of them in one instance.
 * Nothing is looked up after bind, so the fields stay tied to the views that existed then.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;
import com.google.android.material.chip.ChipGroup;

/**
 * View binding of res/layout/search_share_helper.xml (the share-helper search).
 */
public final class SearchShareHelperBinding implements BindingHolder {
    /**
     * The same object getRoot returns; the layout root must be a LinearLayout for bind to succeed.
     */
    private final LinearLayout rootView;
    public final EditText etSearch;
    public final TextView btnBack;
    public final TextView btnClearHistory;
    public final TextView hotTitle;
    public final TextView historyTitle;
    public final ChipGroup hotChips;
    public final ChipGroup historyChips;
    public final LinearLayout searchPanel;
    public final FrameLayout resultContainer;
    public final FrameLayout tabContainer;
    /**
     * A nested binding over the included layout, so that layout's views are reached as emptyView's
     * own fields.
     */
    public final ShareHelperEmptyBinding emptyView;

    private SearchShareHelperBinding(LinearLayout rootView, EditText etSearch, TextView btnBack, TextView btnClearHistory, TextView hotTitle, TextView historyTitle, ChipGroup hotChips, ChipGroup historyChips, LinearLayout searchPanel, FrameLayout resultContainer, FrameLayout tabContainer, ShareHelperEmptyBinding emptyView) {
        this.rootView = rootView;
        this.etSearch = etSearch;
        this.btnBack = btnBack;
        this.btnClearHistory = btnClearHistory;
        this.hotTitle = hotTitle;
        this.historyTitle = historyTitle;
        this.hotChips = hotChips;
        this.historyChips = historyChips;
        this.searchPanel = searchPanel;
        this.resultContainer = resultContainer;
        this.tabContainer = tabContainer;
        this.emptyView = emptyView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SearchShareHelperBinding inflate(LayoutInflater inflater) {
        // No parent: the root gets no layout params from one and is attached nowhere.
        return inflate(inflater, null, false);
    }

    public static SearchShareHelperBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the parent only supplies layout params and inflate returns the layout
        // root, which bind needs; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.search_share_helper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchShareHelperBinding bind(View root) {
        EditText etSearch = root.findViewById(R.id.etSearch);
        TextView btnBack = root.findViewById(R.id.btnBack);
        TextView btnClearHistory = root.findViewById(R.id.btnClearHistory);
        TextView hotTitle = root.findViewById(R.id.hotTitle);
        TextView historyTitle = root.findViewById(R.id.historyTitle);
        ChipGroup hotChips = root.findViewById(R.id.hotChips);
        ChipGroup historyChips = root.findViewById(R.id.historyChips);
        LinearLayout searchPanel = root.findViewById(R.id.searchPanel);
        FrameLayout resultContainer = root.findViewById(R.id.resultContainer);
        FrameLayout tabContainer = root.findViewById(R.id.tabContainer);
        // The include must carry the id emptyView; ShareHelperEmptyBinding.bind then looks up its
        // views inside that include only.
        ShareHelperEmptyBinding emptyView = ShareHelperEmptyBinding.bind(root.findViewById(R.id.emptyView));
        // A root that is not a LinearLayout throws ClassCastException here, after every lookup has
        // run.
        return new SearchShareHelperBinding((LinearLayout) root, etSearch, btnBack, btnClearHistory, hotTitle, historyTitle, hotChips, historyChips, searchPanel, resultContainer, tabContainer, emptyView);
    }
}
