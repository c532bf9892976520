/*
 * Stand-in for the wheel picker com.weigan.loopview.LoopView (not served): a vertical wheel of text items, the
 * selected one in the middle between two divider lines. Dragging scrolls it and it settles on the nearest item;
 * in loop mode (the default) the items wrap around, after setNotLoop() it stops at both ends. Only the members
 * the app calls.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private boolean loop = true;
    private int visibleCount = 7;
    private int centerColor = 0xFF333333, outerColor = 0xFF999999, dividerColor = 0xFFDDDDDD;
    private int selected;
    private float offset, lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16f);
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerColor = color;
        invalidate();
    }

    public void setOuterTextColor(int color) {
        outerColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = Math.max(1, count);
        invalidate();
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        selected = Math.min(selected, Math.max(0, items.size() - 1));
        invalidate();
    }

    /** Selects the item at position; a position outside the items is ignored. */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < items.size()) {
            selected = position;
            offset = 0;
            invalidate();
        }
    }

    public int getSelectedItem() {
        return selected;
    }

    private float itemHeight() {
        return getHeight() > 0 ? (float) getHeight() / visibleCount : paint.getTextSize() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int steps = (int) (offset / itemHeight());
                if (steps != 0) {
                    move(-steps);
                    offset -= steps * itemHeight();
                }
                invalidate();
                return true;
            // Releasing the wheel here only snaps to the nearest item: a drag past half an item
            // height moves one more step, and there is no fling. The real LoopView keeps scrolling
            // after a fast swipe and slows down before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(offset) > itemHeight() / 2) {
                    move(offset > 0 ? -1 : 1);
                }
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void move(int by) {
        int next = selected + by;
        if (loop) {
            next = ((next % items.size()) + items.size()) % items.size();
        } else {
            next = Math.max(0, Math.min(items.size() - 1, next));
        }
        selected = next;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight(), centerY = getHeight() / 2f, x = getWidth() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        int half = visibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (loop && !items.isEmpty()) {
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * h + offset;
            paint.setColor(i == 0 ? centerColor : outerColor);
            canvas.drawText(items.get(index), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
