/*
 * Binds the children of the merge layout share_helper_pbc_preview to typed fields. inflate adds
 * those children straight into the given parent, and bind then looks each one up by id under that
 * parent, so the parent itself becomes the root. The fields are public and final and are set once
 * in the private constructor. Each holds whatever findViewById returned, which is null for an id
 * absent from the tree.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/share_helper_pbc_preview.xml (the children of ShareHelperPbcPreview).
 */
public final class ShareHelperPbcPreviewBinding implements BindingHolder {
    /**
     * Typed as ViewGroup because a merge layout has no root of its own; the root is the parent the
     * children were added to.
     */
    private final ViewGroup rootView;
    public final ImageView previewImage;
    public final ImageView iconImage;
    public final ImageView qrCodeImage;
    public final FrameLayout carteLayout;
    public final LinearLayout carteInfoLayout;
    public final TextView titleText;
    public final TextView nameText;
    public final TextView mobileText;
    public final TextView qrCodeTipText;
    public final View qrCodeLayout;

    private ShareHelperPbcPreviewBinding(ViewGroup rootView, ImageView previewImage, ImageView iconImage, ImageView qrCodeImage, FrameLayout carteLayout, LinearLayout carteInfoLayout, TextView titleText, TextView nameText, TextView mobileText, TextView qrCodeTipText, View qrCodeLayout) {
        this.rootView = rootView;
        this.previewImage = previewImage;
        this.iconImage = iconImage;
        this.qrCodeImage = qrCodeImage;
        this.carteLayout = carteLayout;
        this.carteInfoLayout = carteInfoLayout;
        this.titleText = titleText;
        this.nameText = nameText;
        this.mobileText = mobileText;
        this.qrCodeTipText = qrCodeTipText;
        this.qrCodeLayout = qrCodeLayout;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** Inflates the layout's children into parent (the layout is a merge). */
    public static ShareHelperPbcPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The two-argument inflate attaches the children to parent, which a merge layout requires;
        // with a null parent the inflater throws an InflateException.
        inflater.inflate(R.layout.share_helper_pbc_preview, parent);
        return bind(parent);
    }

    public static ShareHelperPbcPreviewBinding bind(View root) {
        ImageView previewImage = root.findViewById(R.id.previewImage);
        ImageView iconImage = root.findViewById(R.id.iconImage);
        ImageView qrCodeImage = root.findViewById(R.id.qrCodeImage);
        FrameLayout carteLayout = root.findViewById(R.id.carteLayout);
        LinearLayout carteInfoLayout = root.findViewById(R.id.carteInfoLayout);
        TextView titleText = root.findViewById(R.id.titleText);
        TextView nameText = root.findViewById(R.id.nameText);
        TextView mobileText = root.findViewById(R.id.mobileText);
        TextView qrCodeTipText = root.findViewById(R.id.qrCodeTipText);
        View qrCodeLayout = root.findViewById(R.id.qrCodeLayout);
        // The cast throws ClassCastException unless root is a ViewGroup, so bind must be given the
        // container, not one of the inflated children.
        return new ShareHelperPbcPreviewBinding((ViewGroup) root, previewImage, iconImage, qrCodeImage, carteLayout, carteInfoLayout, titleText, nameText, mobileText, qrCodeTipText, qrCodeLayout);
    }
}
