package unnamed;

import android.graphics.Color;

import com.google.android.material.tabs.TabLayout;

/**
 * Helpers for a TabLayout whose tabs are custom views that draw their own selection indicator.
 */
public final class TabLayoutHelper {

    private TabLayoutHelper() {
    }

    /**
     * Leaves the selection mark to the tabs' own indicator views: the TabLayout's underline is made
     * transparent so it does not show twice.
     */
    public static void adjustIndicator(TabLayout tabLayout) {
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
    }
}
