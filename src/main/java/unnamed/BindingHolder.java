package unnamed;

import android.view.View;

/**
 * The root of a view binding: every FooBinding written over a layout implements it, and
 * ViewBindingActivity / ViewBindingFragment show what getRoot() returns.
 */
public interface BindingHolder {
    View getRoot();
}
