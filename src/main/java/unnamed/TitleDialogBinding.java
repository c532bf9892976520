/*
 * Binds the views of the title_dialog layout to fields. inflate builds the layout and passes it to
 * bind, which looks up the input, the four preset texts and the two buttons by id and wraps them
 * with the root. Callers then reach the views through the public fields and the root through
 * getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/title_dialog.xml (the title dialog of the card settings).
 */
public final class TitleDialogBinding implements BindingHolder {
    /**
     * The layout's top view; bind casts it, so the layout's root must be a LinearLayout or bind
     * throws ClassCastException.
     */
    private final LinearLayout rootView;
    public final EditText input;
    public final TextView presetOne;
    public final TextView presetTwo;
    public final TextView presetThree;
    public final TextView presetFour;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private TitleDialogBinding(LinearLayout rootView, EditText input, TextView presetOne, TextView presetTwo, TextView presetThree, TextView presetFour, TextView cancelButton, TextView confirmButton) {
        this.rootView = rootView;
        this.input = input;
        this.presetOne = presetOne;
        this.presetTwo = presetTwo;
        this.presetThree = presetThree;
        this.presetFour = presetFour;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static TitleDialogBinding inflate(LayoutInflater inflater) {
        // Inflates detached, with no parent to take layout params from.
        return inflate(inflater, null, false);
    }

    public static TitleDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false and then added by hand, so the root returned is the
        // layout itself rather than the parent; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.title_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TitleDialogBinding bind(View root) {
        // findViewById returns null for an id the layout lacks, and that null goes into the field
        // unchecked.
        EditText input = root.findViewById(R.id.input);
        TextView presetOne = root.findViewById(R.id.presetOne);
        TextView presetTwo = root.findViewById(R.id.presetTwo);
        TextView presetThree = root.findViewById(R.id.presetThree);
        TextView presetFour = root.findViewById(R.id.presetFour);
        TextView cancelButton = root.findViewById(R.id.cancelButton);
        TextView confirmButton = root.findViewById(R.id.confirmButton);
        return new TitleDialogBinding((LinearLayout) root, input, presetOne, presetTwo, presetThree, presetFour, cancelButton, confirmButton);
    }
}
