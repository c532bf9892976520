/*
 * Holds layout activity_share_helper_pbc_preview: a LinearLayout root containing one
 * ShareHelperPbcPreview view. inflate creates the layout, optionally adds it to a parent, and bind
 * finds the preview.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.briterel.aa.R;
import com.briterel.aa.ui.widget.ShareHelperPbcPreview;

/**
 * View binding of res/layout/activity_share_helper_pbc_preview.xml (the card preview screen).
 */
public final class ActivityShareHelperPbcPreviewBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final ShareHelperPbcPreview previewView;

    private ActivityShareHelperPbcPreviewBinding(LinearLayout rootView, ShareHelperPbcPreview previewView) {
        this.rootView = rootView;
        this.previewView = previewView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityShareHelperPbcPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation itself never attaches, so bind always sees the layout root; attachToParent true
     * requires a non-null parent.
     */
    public static ActivityShareHelperPbcPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_share_helper_pbc_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById casts the found view to ShareHelperPbcPreview, so the id must be on a view of
     * that type; the root must be a LinearLayout.
     */
    public static ActivityShareHelperPbcPreviewBinding bind(View root) {
        ShareHelperPbcPreview previewView = root.findViewById(R.id.previewView);
        return new ActivityShareHelperPbcPreviewBinding((LinearLayout) root, previewView);
    }
}
