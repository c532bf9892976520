/*
 * Exposes the product content page's views as final fields: a SwipeRefreshLayout, a RecyclerView,
 * a content group, a menu bar and four ProductSelectMenu instances. Each is found once by id when
 * the binding is built through inflate or bind, so the fields never change afterwards.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.R;
import com.briterel.aa.ui.widget.ProductSelectMenu;

/**
 * View binding of res/layout/fragment_product_content.xml (ProductContentFragment).
 */
public final class FragmentProductContentBinding implements BindingHolder {
    private final View root;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final ViewGroup contentLayout;
    public final View menuBar;
    /**
     * The four menus are separate fields, each with its own id. A field is null when the inflated
     * layout lacks that id, because findViewById returns null in that case.
     */
    public final ProductSelectMenu categoryMenu;
    public final ProductSelectMenu sortMenu;
    public final ProductSelectMenu companyMenu;
    public final ProductSelectMenu areaMenu;

    private FragmentProductContentBinding(View root) {
        this.root = root;
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        contentLayout = root.findViewById(R.id.contentLayout);
        menuBar = root.findViewById(R.id.menuBar);
        categoryMenu = root.findViewById(R.id.categoryMenu);
        sortMenu = root.findViewById(R.id.sortMenu);
        companyMenu = root.findViewById(R.id.companyMenu);
        areaMenu = root.findViewById(R.id.areaMenu);
    }

    /**
     * Parent is given to the inflater without attaching, so its layout params apply. The root is
     * added by hand afterwards only when attachToParent is true.
     */
    public static FragmentProductContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_product_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentProductContentBinding bind(View root) {
        return new FragmentProductContentBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
