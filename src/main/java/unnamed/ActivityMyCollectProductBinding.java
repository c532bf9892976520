/*
 * Holds the views of layout activity_my_collect_product: inflate creates the layout without a
 * parent and bind looks each view up once by id, so screens can read them as fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_my_collect_product.xml (MyCollectProductActivity).
 */
public final class ActivityMyCollectProductBinding implements BindingHolder {
    private final View root;
    public final View titleBar;
    public final View btnBack;
    public final View btnFilter;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final View emptyView;

    /**
     * Every field is looked up by id under the root; an id absent from the layout leaves its field
     * null without any error here.
     */
    private ActivityMyCollectProductBinding(View root) {
        this.root = root;
        titleBar = root.findViewById(R.id.titleBar);
        btnBack = root.findViewById(R.id.btnBack);
        btnFilter = root.findViewById(R.id.btnFilter);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }

    public static ActivityMyCollectProductBinding inflate(LayoutInflater inflater) {
        // Inflating with a null parent drops the root's XML layout_ attributes; the caller
        // attaches getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_my_collect_product, null, false));
    }

    public static ActivityMyCollectProductBinding bind(View root) {
        return new ActivityMyCollectProductBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
