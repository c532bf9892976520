/*
 * Looks up the home screen's views once by id and keeps them in public final fields, so callers
 * reach each view without their own lookups. inflate builds the fragment_home layout detached,
 * adds it to parent only when attachToParent is true, then hands the root to bind. bind alone
 * wraps a view tree that already exists. The header's views are resolved by HeaderBinding from the
 * view with id header.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.briterel.aa.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of res/layout/fragment_home.xml (HomeFragment). The header is the included res/layout/home_header.xml.
 */
public final class HomeBinding implements BindingHolder {
    private final View root;
    public final AppBarLayout appBarLayout;
    public final SwipeRefreshLayout refreshLayout;
    public final View statusBarView;
    public final View productSwitch;
    public final View searchLayout;
    public final View questionView;
    public final View serviceView;
    public final View messageView;
    public final View signLeafletEntry;
    public final View signLeafletView;
    public final TextView titleText;
    public final TextView unreadCountText;
    public final TabLayout tabLayout;
    public final View tabLine;
    public final ViewPager viewPager;
    public final ViewGroup loadingContainer;
    public final HeaderBinding header;

    /**
     * Every field is searched for inside root only. A view missing from the layout leaves its
     * field null, since findViewById returns null for an id it cannot find.
     */
    private HomeBinding(View root) {
        this.root = root;
        appBarLayout = root.findViewById(R.id.appBarLayout);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        statusBarView = root.findViewById(R.id.statusBarView);
        productSwitch = root.findViewById(R.id.productSwitch);
        searchLayout = root.findViewById(R.id.searchLayout);
        questionView = root.findViewById(R.id.questionView);
        serviceView = root.findViewById(R.id.serviceView);
        messageView = root.findViewById(R.id.messageView);
        signLeafletEntry = root.findViewById(R.id.signLeafletEntry);
        signLeafletView = root.findViewById(R.id.signLeafletView);
        titleText = root.findViewById(R.id.titleText);
        unreadCountText = root.findViewById(R.id.unreadCountText);
        tabLayout = root.findViewById(R.id.tabLayout);
        tabLine = root.findViewById(R.id.tabLine);
        viewPager = root.findViewById(R.id.viewPager);
        loadingContainer = root.findViewById(R.id.loadingContainer);
        header = HeaderBinding.bind(root.findViewById(R.id.header));
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets parent supply layout params for the root.
        // The inflater still returns the layout's own root, not parent, and that root is what the
        // binding must hold.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must not be null. The root is added as parent's
            // last child.
            parent.addView(root);
        }
        return bind(root);
    }

    public static HomeBinding bind(View root) {
        return new HomeBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
