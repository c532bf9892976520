/*
 * Draws itself from a single boolean: onDraw paints the track and knob from checked, and every
 * state change goes through setChecked, which redraws and notifies. Clicks call toggle, so taps
 * and code take the same path.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.briterel.aa.R;

/**
 * An on/off switch: a rounded track (orange when on, grey when off) with a white knob on the side
 * of its state. A tap flips it; the listener hears every change, by tap or by setChecked.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, with no redraw and no callback, so a
        // listener that sets the same value does not loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, which makes the track a pill and lets the knob fill its height.
        // For example, a 60×30 view gives r = 15, with the knob centred at x = 45 when on and x =
        // 15 when off.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.share_switch_on : R.color.share_switch_off));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // A radius of r - 3 leaves a 3-pixel ring of track colour around the knob.
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }
}
