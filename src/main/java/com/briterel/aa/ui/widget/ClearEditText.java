/*
 * Edit text that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties itself when that icon is tapped. Focus changes and text edits both go through
 * setClearIconVisible. The focused flag, set on each focus change, gates the text callback, so
 * typing only toggles the icon while the field is focused.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import unnamed.DrawableRes;
import unnamed.Styleable;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public Drawable clearIcon;
    /**
     * Mirrors the last focus callback; onTextChanged reads it so that text set while unfocused
     * leaves the icon hidden.
     */
    public boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ClearEditText, defStyleAttr, 0);
        clearIcon = typedArray.getDrawable(Styleable.ClearEditText_icon);
        // Falls back to the built-in clear icon when the attribute is absent, so clearIcon is
        // non-null once init finishes.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(DrawableRes.clear_icon);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Starts hidden; the icon first appears on gaining focus with non-empty text.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        typedArray.recycle();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right drawable; a null value there means the icon is hidden, so taps
            // in that area are ignored.
            if (getCompoundDrawables()[2] != null) {
                // Touch lies on the right compound drawable (the clear icon)
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon while focused; the event
                    // still reaches super so normal cursor handling runs.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable clearIconToUse = visible ? clearIcon : null;
        // The left, top and bottom drawables are read back and passed through unchanged, so only
        // the right slot is replaced.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIconToUse, getCompoundDrawables()[3]);
        if (visible) {
            // Sets a 30-pixel gap between the text and the icon; hiding the icon leaves the
            // padding as it was.
            setCompoundDrawablePadding(30);
        }
    }
}
