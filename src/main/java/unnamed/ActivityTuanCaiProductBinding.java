/*
 * Holds the views of layout activity_tuan_cai_product: the top bar and its back, search, toggle
 * and collect buttons, a pull-to-refresh list and an empty view. inflate creates the layout and
 * bind looks each view up once.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_tuan_cai_product.xml (TuanCaiProductActivity).
 */
public final class ActivityTuanCaiProductBinding implements BindingHolder {
    private final View root;
    public final View topBar;
    public final View back;
    public final View search;
    public final View toggle;
    public final View collect;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final View emptyView;

    /**
     * Every view is looked up by id under root; an id missing from the layout leaves its field
     * null without error.
     */
    private ActivityTuanCaiProductBinding(View root) {
        this.root = root;
        topBar = root.findViewById(R.id.topBar);
        back = root.findViewById(R.id.back);
        search = root.findViewById(R.id.search);
        toggle = root.findViewById(R.id.toggle);
        collect = root.findViewById(R.id.collect);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }

    public static ActivityTuanCaiProductBinding inflate(LayoutInflater inflater) {
        // Inflating without a parent drops the root's XML layout_ attributes; the caller must
        // attach getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_tuan_cai_product, null, false));
    }

    public static ActivityTuanCaiProductBinding bind(View root) {
        return new ActivityTuanCaiProductBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
