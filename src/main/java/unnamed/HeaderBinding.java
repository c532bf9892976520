/*
 * Wraps an already inflated home header. bind is the only way in, and there is no inflate method,
 * so the caller supplies the tree. The constructor looks up each view once by id and keeps them as
 * final fields: two Banner instances, a ToolsBarView, a RecyclerView, a LinearLayout and several
 * plain views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.ui.widget.ToolsBarView;
import com.youth.banner.Banner;

/**
 * View binding of res/layout/home_header.xml (the header of HomeFragment).
 */
public final class HeaderBinding implements BindingHolder {
    private final View root;
    public final View statusBarSpace;
    /**
     * These are two separate Banner widgets of com.youth.banner, each found by its own id. The
     * binding starts and configures neither of them.
     */
    public final Banner banner;
    public final Banner headlineBanner;
    public final View bannerLayout;
    public final View headlineLayout;
    public final LinearLayout indicatorLayout;
    public final View newProductTitle;
    public final View newProductMore;
    public final View newProductMoreIcon;
    public final RecyclerView newProductList;
    public final ToolsBarView toolGrid;

    private HeaderBinding(View root) {
        this.root = root;
        // Each lookup returns null when the layout lacks that id, so a missing view fails later,
        // wherever its field is used.
        statusBarSpace = root.findViewById(R.id.statusBarSpace);
        banner = root.findViewById(R.id.banner);
        headlineBanner = root.findViewById(R.id.headlineBanner);
        bannerLayout = root.findViewById(R.id.bannerLayout);
        headlineLayout = root.findViewById(R.id.headlineLayout);
        indicatorLayout = root.findViewById(R.id.indicatorLayout);
        newProductTitle = root.findViewById(R.id.newProductTitle);
        newProductMore = root.findViewById(R.id.newProductMore);
        newProductMoreIcon = root.findViewById(R.id.newProductMoreIcon);
        newProductList = root.findViewById(R.id.newProductList);
        toolGrid = root.findViewById(R.id.toolGrid);
    }

    public static HeaderBinding bind(View root) {
        return new HeaderBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
