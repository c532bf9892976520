package unnamed;

import com.briterel.tab.RootFragment;

/**
 * A fragment inside a com.briterel.tab tree (every TabFragment): it knows the root of its tree.
 */
public interface TabNode {
    RootFragment getRoot();
}
