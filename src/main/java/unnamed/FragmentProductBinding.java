/*
 * Looks up the search, toggle and collect views, a MarqueeTextView and the tab container once by
 * id, and keeps them as final fields beside the root. inflate creates a new tree and bind wraps an
 * existing one; both end in the private constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterel.aa.R;
import com.briterel.aa.ui.widget.MarqueeTextView;

/**
 * View binding of res/layout/fragment_product.xml (ProductFragment).
 */
public final class FragmentProductBinding implements BindingHolder {
    private final View root;
    public final View search;
    public final View toggle;
    public final View collect;
    public final MarqueeTextView marquee;
    public final ViewGroup tabContainer;

    private FragmentProductBinding(View root) {
        this.root = root;
        search = root.findViewById(R.id.search);
        toggle = root.findViewById(R.id.toggle);
        collect = root.findViewById(R.id.collect);
        marquee = root.findViewById(R.id.marquee);
        tabContainer = root.findViewById(R.id.tabContainer);
    }

    /**
     * Passing parent with attach false still lets it supply layout params. The manual addView runs
     * only when attachToParent is true, and then parent must be non-null.
     */
    public static FragmentProductBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_product, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentProductBinding bind(View root) {
        return new FragmentProductBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
