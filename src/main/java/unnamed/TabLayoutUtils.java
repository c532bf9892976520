package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Helpers for material TabLayouts that show custom tab views.
 */
public final class TabLayoutUtils {

    private TabLayoutUtils() {
    }

    /**
     * Takes away the padding and the minimum width TabLayout gives each tab, so every tab is as
     * wide as its custom view.
     */
    public static void fixTabs(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.view != null) {
                tab.view.setPadding(0, 0, 0, 0);
                tab.view.setMinimumWidth(0);
            }
        }
    }
}
