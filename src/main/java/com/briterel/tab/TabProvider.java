/*
 * Lets one object supply both the root tab callback and the tab adapter.
 */
package com.briterel.tab;

import unnamed.TabAdapter;

public interface TabProvider {
    RootFragment.TabCallback getTabListener();
    TabAdapter getTabAdapter();
}
