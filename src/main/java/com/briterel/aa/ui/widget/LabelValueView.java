/*
 * Builds a two-column row in code: the label comes from the android:text attribute on the layout
 * tag, and the value is filled in later through setValueText or the returned TextView.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a card: a label (the android:text given in the layout) on the left and a value on
 * the right.
 */
public class LabelValueView extends LinearLayout {

    private final TextView labelView;
    private final TextView valueView;

    public LabelValueView(Context context) {
        this(context, null);
    }

    public LabelValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only android:text is read from attrs; with no text the label stays empty. recycle
        // releases the TypedArray once the label has been copied.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(0xFF666666);
        // Zero width with weight 1 gives the label all the width the value does not take, which
        // pushes the value to the right edge.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        valueView.setTextColor(0xFF333333);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }

    public TextView getValueTextView() {
        return valueView;
    }
}
