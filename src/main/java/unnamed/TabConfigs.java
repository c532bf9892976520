package unnamed;

import android.text.TextUtils;

import com.briterel.aa.R;
import com.briterel.aa.ui.fragments.feature.FeatureFragment;
import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.order.OrderWebFragment;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.briterel.aa.ui.fragments.raiders.RaidersFragment;
import com.briterel.aa.ui.fragments.user.UserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tabs of MainActivity, in order. To change a tab, edit its line in getTabConfigs():
 * position (its index), title, the fragment class shown for it, the normal and selected icons,
 * and the app-link host (scheme://host) that opens it. MainActivity vetoes position 3 for visitors.
 */
public final class TabConfigs {

    public static class TabConfig {
        public final int position;
        public final String title;
        /**
         * The fragment shown for the tab (public, with a no-argument constructor).
         */
        public final Class<?> tabName;
        public final int iconRes;
        public final int selectedIconRes;
        public final String host;
        /**
         * A remote icon that replaces both resource icons when set.
         */
        public String iconUrl;

        public TabConfig(int position, String title, Class<?> tabName, int iconRes, int selectedIconRes, String host) {
            this.position = position;
            this.title = title;
            this.tabName = tabName;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.host = host;
        }
    }

    private TabConfigs() {
    }

    public static List<TabConfig> getTabConfigs() {
        List<TabConfig> tabs = new ArrayList<>();
        tabs.add(new TabConfig(0, "首页", HomeFragment.class, R.drawable.tab_home_normal, R.drawable.tab_home_selected, "home"));
        tabs.add(new TabConfig(1, "产品", ProductFragment.class, R.drawable.tab_product_normal, R.drawable.tab_product_selected, "product"));
        tabs.add(new TabConfig(2, "攻略", RaidersFragment.class, R.drawable.tab_raiders_normal, R.drawable.tab_raiders_selected, "raiders"));
        tabs.add(new TabConfig(3, "订单", OrderWebFragment.class, R.drawable.tab_order_normal, R.drawable.tab_order_selected, "order"));
        tabs.add(new TabConfig(4, "我的", UserFragment.class, R.drawable.tab_user_normal, R.drawable.tab_user_selected, "user"));
        tabs.add(new TabConfig(5, "展业", FeatureFragment.class, R.drawable.tab_feature_normal, R.drawable.tab_feature_selected, "feature"));
        return tabs;
    }

    /**
     * The tab an app link's host opens, or null.
     */
    public static TabConfig findByHost(List<TabConfig> tabs, String host) {
        for (TabConfig tab : tabs) {
            if (TextUtils.equals(tab.host, host)) {
                return tab;
            }
        }
        return null;
    }
}
