/*
 * Holds the views of layout activity_tuan_cai_search: the search input and its buttons, the
 * recommendation and history lists, the result list and an empty view. bind looks each one up once
 * by id. The empty view is wrapped as a BindingHolder so callers can use it like a binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_tuan_cai_search.xml (TuanCaiSearchActivity). emptyView is the included res/layout/search_empty.xml.
 */
public final class ActivityTuanCaiSearchBinding implements BindingHolder {
    private final View root;
    public final EditText etSearch;
    public final View tvSearch;
    public final View ivClearInput;
    public final View focusHolder;
    public final View queryIndicator;
    public final View layoutSearchPanel;
    public final View tvRecommendTitle;
    public final RecyclerView rvRecommend;
    public final View tvHistoryTitle;
    public final RecyclerView rvHistory;
    public final View ivClearHistory;
    public final RecyclerView rvResult;
    public final BindingHolder emptyView;

    /**
     * Ids are searched in the whole tree under root, so they must be unique in the layout; any
     * that are missing give null fields.
     */
    private ActivityTuanCaiSearchBinding(View root) {
        this.root = root;
        etSearch = root.findViewById(R.id.etSearch);
        tvSearch = root.findViewById(R.id.tvSearch);
        ivClearInput = root.findViewById(R.id.ivClearInput);
        focusHolder = root.findViewById(R.id.focusHolder);
        queryIndicator = root.findViewById(R.id.queryIndicator);
        layoutSearchPanel = root.findViewById(R.id.layoutSearchPanel);
        tvRecommendTitle = root.findViewById(R.id.tvRecommendTitle);
        rvRecommend = root.findViewById(R.id.rvRecommend);
        tvHistoryTitle = root.findViewById(R.id.tvHistoryTitle);
        rvHistory = root.findViewById(R.id.rvHistory);
        ivClearHistory = root.findViewById(R.id.ivClearHistory);
        rvResult = root.findViewById(R.id.rvResult);
        // Kept in an effectively final local so the lambda can capture it; its getRoot returns
        // this view, or null when the id is absent.
        View emptyViewRoot = root.findViewById(R.id.emptyView);
        emptyView = () -> emptyViewRoot;
    }

    public static ActivityTuanCaiSearchBinding inflate(LayoutInflater inflater) {
        // With a null parent the root stays unattached and loses its XML layout_ attributes; the
        // caller attaches it.
        return bind(inflater.inflate(R.layout.activity_tuan_cai_search, null, false));
    }

    public static ActivityTuanCaiSearchBinding bind(View root) {
        return new ActivityTuanCaiSearchBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
