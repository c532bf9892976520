package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line notice that scrolls its text from right to left without end: speed pixels per frame,
 * with spacing pixels between the end of the text and its next copy.
 */
public class MarqueeTextView extends TextView {
    private int speed = 1;
    private int spacing = 0;
    private float offset = 0;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String content = text.toString();
        float width = paint.measureText(content);
        float period = width + spacing;
        if (period <= 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = (getHeight() - fm.bottom - fm.top) / 2f;
        // Enough copies to cover the view from the current offset.
        for (float x = getPaddingLeft() - offset; x < getWidth(); x += period) {
            canvas.drawText(content, x, baseline, paint);
        }
        if (speed > 0 && isShown()) {
            offset = (offset + speed) % period;
            postInvalidateOnAnimation();
        }
    }
}
