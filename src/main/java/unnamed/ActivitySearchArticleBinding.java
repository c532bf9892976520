/*
 * Holds the views of layout activity_search_article: the search input with its buttons, the
 * history and hot-product lists, the article results and the result count. bind looks each one up
 * once by id; the included empty view is exposed as a BindingHolder so callers use it like any
 * other binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_search_article.xml (SearchArticleActivity).
 */
public final class ActivitySearchArticleBinding implements BindingHolder {
    private final View root;
    public final EditText searchInput;
    public final View searchButton;
    public final View clearInputButton;
    public final View clearHistoryButton;
    public final View focusHolder;
    public final View historyTitle;
    public final RecyclerView historyList;
    public final View hotProductTitle;
    public final RecyclerView hotProductList;
    public final RecyclerView articleList;
    public final View suggestionLayout;
    public final View resultLayout;
    public final View resultCountLayout;
    public final TextView resultCountText;
    /** The included empty view (res/layout/load_container.xml). */
    public final BindingHolder emptyView;

    /**
     * Each lookup searches the whole tree under root, so the ids must be unique within the layout;
     * missing ids give null fields.
     */
    private ActivitySearchArticleBinding(View root) {
        this.root = root;
        searchInput = root.findViewById(R.id.searchInput);
        searchButton = root.findViewById(R.id.searchButton);
        clearInputButton = root.findViewById(R.id.clearInputButton);
        clearHistoryButton = root.findViewById(R.id.clearHistoryButton);
        focusHolder = root.findViewById(R.id.focusHolder);
        historyTitle = root.findViewById(R.id.historyTitle);
        historyList = root.findViewById(R.id.historyList);
        hotProductTitle = root.findViewById(R.id.hotProductTitle);
        hotProductList = root.findViewById(R.id.hotProductList);
        articleList = root.findViewById(R.id.articleList);
        suggestionLayout = root.findViewById(R.id.suggestionLayout);
        resultLayout = root.findViewById(R.id.resultLayout);
        resultCountLayout = root.findViewById(R.id.resultCountLayout);
        resultCountText = root.findViewById(R.id.resultCountText);
        // Looked up into a local so the lambda below can capture it; the lambda's getRoot returns
        // this view, which is null if the id is absent.
        View empty = root.findViewById(R.id.emptyView);
        emptyView = () -> empty;
    }

    public static ActivitySearchArticleBinding inflate(LayoutInflater inflater) {
        // The null parent leaves the root unattached and drops its XML layout_ attributes; the
        // caller attaches it.
        return bind(inflater.inflate(R.layout.activity_search_article, null, false));
    }

    public static ActivitySearchArticleBinding bind(View root) {
        return new ActivitySearchArticleBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
