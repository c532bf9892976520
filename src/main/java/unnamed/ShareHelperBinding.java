/*
 * Holds the share-card settings layout's views as public fields so screen code skips findViewById.
 * inflate creates the layout, attaching it to a parent only when asked, and passes the root to
 * bind; bind looks up every child by id and hands them all to the private constructor, which only
 * stores them. The fields are final and filled once, so they keep pointing at the views found at
 * bind time. An id absent from the layout leaves its field null, and a view whose class differs
 * from the field's type makes bind throw ClassCastException.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;
import com.briterel.aa.ui.widget.SwitchButton;

/**
 * View binding of res/layout/share_helper.xml (the share-card settings).
 */
public final class ShareHelperBinding implements BindingHolder {
    /**
     * The same LinearLayout that getRoot returns, taken from the root passed to bind.
     */
    private final LinearLayout rootView;
    public final FrameLayout loadingAnchor;
    /**
     * The binding keeps only references; nothing in it reads or sets the text of these inputs.
     */
    public final EditText carteNameInput;
    public final EditText carteMobileInput;
    public final EditText signInput;
    /**
     * Plain text views, separate from the card* text views below, each under its own id.
     */
    public final TextView titleText;
    public final TextView workYearText;
    public final TextView qrActionText;
    public final TextView cardTitleText;
    public final TextView cardNameText;
    public final TextView cardMobileText;
    /**
     * The binding sets no image, so these show whatever the layout declares until other code sets
     * one.
     */
    public final ImageView iconImage;
    public final ImageView cardIcon;
    public final ImageView cardQrImage;
    /**
     * SwitchButton is the app's own widget class, found by id like the rest; a view of another
     * class under these ids makes bind fail.
     */
    public final SwitchButton signSwitch;
    public final SwitchButton carteSwitch;
    public final SwitchButton iconSwitch;
    public final SwitchButton titleSwitch;
    public final SwitchButton workYearSwitch;
    public final SwitchButton qrSwitch;
    /**
     * Linear layouts, each under its own id, that callers can show, hide or make clickable as
     * whole units.
     */
    public final LinearLayout carteLayout;
    public final LinearLayout iconLayout;
    public final LinearLayout titleLayout;
    public final LinearLayout workYearLayout;
    public final LinearLayout qrLayout;
    public final LinearLayout wechatStoreLayout;
    public final LinearLayout consultantLayout;
    /**
     * Four separate TextViews; the binding keeps no state about which of them is chosen.
     */
    public final TextView qrTypeOneButton;
    public final TextView qrTypeTwoButton;
    public final TextView qrTypeThreeButton;
    public final TextView qrTypeFourButton;
    public final TextView editCardButton;
    public final TextView albumButton;
    public final TextView previewButton;
    public final TextView wechatStoreButton;
    public final TextView consultantButton;
    public final TextView submitButton;
    /**
     * A LinearLayout used as a button, so it is typed by its layout class rather than as a
     * TextView.
     */
    public final LinearLayout qrPermissionButton;

    /**
     * Only stores the arguments; their order must match bind's call, since many adjacent
     * parameters share a type and a swap would still compile.
     */
    private ShareHelperBinding(LinearLayout rootView, FrameLayout loadingAnchor, EditText carteNameInput, EditText carteMobileInput, EditText signInput, TextView titleText, TextView workYearText, TextView qrActionText, TextView cardTitleText, TextView cardNameText, TextView cardMobileText, ImageView iconImage, ImageView cardIcon, ImageView cardQrImage, SwitchButton signSwitch, SwitchButton carteSwitch, SwitchButton iconSwitch, SwitchButton titleSwitch, SwitchButton workYearSwitch, SwitchButton qrSwitch, LinearLayout carteLayout, LinearLayout iconLayout, LinearLayout titleLayout, LinearLayout workYearLayout, LinearLayout qrLayout, LinearLayout wechatStoreLayout, LinearLayout consultantLayout, TextView qrTypeOneButton, TextView qrTypeTwoButton, TextView qrTypeThreeButton, TextView qrTypeFourButton, TextView editCardButton, TextView albumButton, TextView previewButton, TextView wechatStoreButton, TextView consultantButton, TextView submitButton, LinearLayout qrPermissionButton) {
        this.rootView = rootView;
        this.loadingAnchor = loadingAnchor;
        this.carteNameInput = carteNameInput;
        this.carteMobileInput = carteMobileInput;
        this.signInput = signInput;
        this.titleText = titleText;
        this.workYearText = workYearText;
        this.qrActionText = qrActionText;
        this.cardTitleText = cardTitleText;
        this.cardNameText = cardNameText;
        this.cardMobileText = cardMobileText;
        this.iconImage = iconImage;
        this.cardIcon = cardIcon;
        this.cardQrImage = cardQrImage;
        this.signSwitch = signSwitch;
        this.carteSwitch = carteSwitch;
        this.iconSwitch = iconSwitch;
        this.titleSwitch = titleSwitch;
        this.workYearSwitch = workYearSwitch;
        this.qrSwitch = qrSwitch;
        this.carteLayout = carteLayout;
        this.iconLayout = iconLayout;
        this.titleLayout = titleLayout;
        this.workYearLayout = workYearLayout;
        this.qrLayout = qrLayout;
        this.wechatStoreLayout = wechatStoreLayout;
        this.consultantLayout = consultantLayout;
        this.qrTypeOneButton = qrTypeOneButton;
        this.qrTypeTwoButton = qrTypeTwoButton;
        this.qrTypeThreeButton = qrTypeThreeButton;
        this.qrTypeFourButton = qrTypeFourButton;
        this.editCardButton = editCardButton;
        this.albumButton = albumButton;
        this.previewButton = previewButton;
        this.wechatStoreButton = wechatStoreButton;
        this.consultantButton = consultantButton;
        this.submitButton = submitButton;
        this.qrPermissionButton = qrPermissionButton;
    }

    /**
     * Returns the root bind received; when inflate was called without attaching, adding it to a
     * parent is up to the caller.
     */
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Without a parent the root gets no layout params from one and is attached nowhere.
     */
    public static ShareHelperBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ShareHelperBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false even with a parent: the parent only supplies layout params, and inflate
        // then returns the layout's root rather than the parent, which bind requires.
        View root = inflater.inflate(R.layout.share_helper, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects the root of share_helper or any view with the same ids; each id is searched in the
     * whole tree under root.
     */
    public static ShareHelperBinding bind(View root) {
        FrameLayout loadingAnchor = root.findViewById(R.id.loadingAnchor);
        EditText carteNameInput = root.findViewById(R.id.carteNameInput);
        EditText carteMobileInput = root.findViewById(R.id.carteMobileInput);
        EditText signInput = root.findViewById(R.id.signInput);
        TextView titleText = root.findViewById(R.id.titleText);
        TextView workYearText = root.findViewById(R.id.workYearText);
        TextView qrActionText = root.findViewById(R.id.qrActionText);
        TextView cardTitleText = root.findViewById(R.id.cardTitleText);
        TextView cardNameText = root.findViewById(R.id.cardNameText);
        TextView cardMobileText = root.findViewById(R.id.cardMobileText);
        ImageView iconImage = root.findViewById(R.id.iconImage);
        ImageView cardIcon = root.findViewById(R.id.cardIcon);
        ImageView cardQrImage = root.findViewById(R.id.cardQrImage);
        SwitchButton signSwitch = root.findViewById(R.id.signSwitch);
        SwitchButton carteSwitch = root.findViewById(R.id.carteSwitch);
        SwitchButton iconSwitch = root.findViewById(R.id.iconSwitch);
        SwitchButton titleSwitch = root.findViewById(R.id.titleSwitch);
        SwitchButton workYearSwitch = root.findViewById(R.id.workYearSwitch);
        SwitchButton qrSwitch = root.findViewById(R.id.qrSwitch);
        LinearLayout carteLayout = root.findViewById(R.id.carteLayout);
        LinearLayout iconLayout = root.findViewById(R.id.iconLayout);
        LinearLayout titleLayout = root.findViewById(R.id.titleLayout);
        LinearLayout workYearLayout = root.findViewById(R.id.workYearLayout);
        LinearLayout qrLayout = root.findViewById(R.id.qrLayout);
        LinearLayout wechatStoreLayout = root.findViewById(R.id.wechatStoreLayout);
        LinearLayout consultantLayout = root.findViewById(R.id.consultantLayout);
        TextView qrTypeOneButton = root.findViewById(R.id.qrTypeOneButton);
        TextView qrTypeTwoButton = root.findViewById(R.id.qrTypeTwoButton);
        TextView qrTypeThreeButton = root.findViewById(R.id.qrTypeThreeButton);
        TextView qrTypeFourButton = root.findViewById(R.id.qrTypeFourButton);
        TextView editCardButton = root.findViewById(R.id.editCardButton);
        TextView albumButton = root.findViewById(R.id.albumButton);
        TextView previewButton = root.findViewById(R.id.previewButton);
        TextView wechatStoreButton = root.findViewById(R.id.wechatStoreButton);
        TextView consultantButton = root.findViewById(R.id.consultantButton);
        TextView submitButton = root.findViewById(R.id.submitButton);
        LinearLayout qrPermissionButton = root.findViewById(R.id.qrPermissionButton);
        // The root cast comes last, so a root that is not a LinearLayout throws here after all
        // lookups; the argument order mirrors the constructor's.
        return new ShareHelperBinding((LinearLayout) root, loadingAnchor, carteNameInput, carteMobileInput, signInput, titleText, workYearText, qrActionText, cardTitleText, cardNameText, cardMobileText, iconImage, cardIcon, cardQrImage, signSwitch, carteSwitch, iconSwitch, titleSwitch, workYearSwitch, qrSwitch, carteLayout, iconLayout, titleLayout, workYearLayout, qrLayout, wechatStoreLayout, consultantLayout, qrTypeOneButton, qrTypeTwoButton, qrTypeThreeButton, qrTypeFourButton, editCardButton, albumButton, previewButton, wechatStoreButton, consultantButton, submitButton, qrPermissionButton);
    }
}
