/*
 * Gives the search screen's views as public fields, each found once by id when the binding is
 * made. inflate creates the layout and may add it to a parent before calling bind, and bind only
 * runs the constructor, which does every lookup. The included empty layout is exposed as a
 * BindingHolder whose getRoot returns that include's root view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of res/layout/product_search.xml (ProductSearchFragment). emptyLayout is the included res/layout/search_empty.xml.
 */
public final class ProductSearchBinding implements BindingHolder {
    /**
     * Kept as a plain View, so bind puts no type requirement on the root it is given.
     */
    private final View root;
    public final TabLayout tabLayout;
    public final EditText searchInput;
    public final View clearInput;
    public final View searchButton;
    public final View focusAnchor;
    public final View suggestLayout;
    public final View resultLayout;
    public final View resultHeader;
    public final TextView resultCount;
    public final RecyclerView resultList;
    public final View popularTitle;
    public final RecyclerView popularList;
    public final View historyTitle;
    public final RecyclerView historyList;
    public final View clearHistory;
    public final BindingHolder emptyLayout;

    /**
     * An id missing from the layout leaves its field null instead of failing; a view whose class
     * differs from the field's type throws ClassCastException here.
     */
    private ProductSearchBinding(View root) {
        this.root = root;
        tabLayout = root.findViewById(R.id.tabLayout);
        searchInput = root.findViewById(R.id.searchInput);
        clearInput = root.findViewById(R.id.clearInput);
        searchButton = root.findViewById(R.id.searchButton);
        focusAnchor = root.findViewById(R.id.focusAnchor);
        suggestLayout = root.findViewById(R.id.suggestLayout);
        resultLayout = root.findViewById(R.id.resultLayout);
        resultHeader = root.findViewById(R.id.resultHeader);
        resultCount = root.findViewById(R.id.resultCount);
        resultList = root.findViewById(R.id.resultList);
        popularTitle = root.findViewById(R.id.popularTitle);
        popularList = root.findViewById(R.id.popularList);
        historyTitle = root.findViewById(R.id.historyTitle);
        historyList = root.findViewById(R.id.historyList);
        clearHistory = root.findViewById(R.id.clearHistory);
        // The lambda captures this one lookup, so emptyLayout.getRoot() keeps returning the view
        // found now even if the tree changes later.
        View emptyLayoutRoot = root.findViewById(R.id.emptyLayout);
        emptyLayout = () -> emptyLayoutRoot;
    }

    public static ProductSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false and addView follows, so the returned view is the layout root rather than
        // the parent, which bind needs.
        View root = inflater.inflate(R.layout.product_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProductSearchBinding bind(View root) {
        return new ProductSearchBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
