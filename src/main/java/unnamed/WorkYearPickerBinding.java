/*
 * Holds the views of the work_year_picker layout: a LoopView wheel and two text buttons under a
 * LinearLayout root. Both inflate overloads create the layout and pass it to bind, which looks up
 * each child by id and wraps them in one object; callers reach the root through getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;
import com.weigan.loopview.LoopView;

/**
 * View binding of res/layout/work_year_picker.xml (the work-years picker of the card settings).
 */
public final class WorkYearPickerBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final LoopView wheelView;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private WorkYearPickerBinding(LinearLayout rootView, LoopView wheelView, TextView cancelButton, TextView confirmButton) {
        this.rootView = rootView;
        this.wheelView = wheelView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static WorkYearPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WorkYearPickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false, so the parent only supplies layout params, and
        // attaching is done separately just below.
        View root = inflater.inflate(R.layout.work_year_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WorkYearPickerBinding bind(View root) {
        LoopView wheelView = root.findViewById(R.id.wheelView);
        TextView cancelButton = root.findViewById(R.id.cancelButton);
        TextView confirmButton = root.findViewById(R.id.confirmButton);
        // The cast requires the layout's root element to be a LinearLayout; any other root throws
        // ClassCastException here.
        return new WorkYearPickerBinding((LinearLayout) root, wheelView, cancelButton, confirmButton);
    }
}
