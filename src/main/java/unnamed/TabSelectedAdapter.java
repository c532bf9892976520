package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout.OnTabSelectedListener whose three methods do nothing: a listener overrides the ones
 * it needs (and may call super).
 */
public class TabSelectedAdapter implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
