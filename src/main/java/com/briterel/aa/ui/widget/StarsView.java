/*
 * Draws a row of equal star images from left to right: the first filledCount in the bitmap's own
 * colours and the rest recoloured grey. The star bitmap is decoded and scaled once, in the
 * constructor. onMeasure sizes the view to fit exactly starCount stars with their spacing, and
 * setStarNum changes how many are filled and redraws.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;
import unnamed.DrawableRes;

public class StarsView extends View {

    public int starCount = 5;
    /**
     * Stars whose index is below this value use filledPaint; setStarNum only accepts values from 0
     * to starCount.
     */
    public int filledCount = 5;

    public Bitmap starBitmap;
    public Paint filledPaint = new Paint();
    public Paint emptyPaint;

    public int starSize;
    public int starSpacing;
    public int starHeight;

    public StarsView(Context context) {
        this(context, null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyPaint = new Paint();
        // Tints the unfilled stars light grey
        emptyPaint.setColorFilter(new LightingColorFilter(0x000000, 0xdee2e5));
        starSize = (int) DensityUtils.dp2px(context, 16);
        starSpacing = (int) DensityUtils.dp2px(context, 2);
        starHeight = starSize;
        Bitmap srcBitmap = BitmapFactory.decodeResource(this.getResources(), DrawableRes.star);
        starBitmap = scaleBitmap(srcBitmap, starSize, starHeight);
    }

    public Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        // Scales each axis on its own to reach the exact target, ignoring aspect ratio: a 64×48
        // source scaled to 48×48 uses factors 0.75 and 1.0.
        matrix.postScale(1f * maxWidth / w, 1f * maxHeight / h);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < starCount; i++) {
            if (i >= filledCount) {
                // Each star sits at x = i × (size + spacing), against the top edge.
                canvas.drawBitmap(starBitmap, i * (starSize + starSpacing), 0, emptyPaint);
            } else {
                canvas.drawBitmap(starBitmap, i * (starSize + starSpacing), 0, filledPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs: five 16 dp stars with 2 dp gaps give a width of 5×16 + 4×2 =
        // 88 dp.
        setMeasuredDimension(starSize * starCount + starSpacing * (starCount - 1), starHeight);
    }

    public void setStarNum(int num) {
        // Values below 0 or above starCount are ignored, and nothing is redrawn.
        if (num >= 0 && num <= starCount) {
            this.filledCount = num;
            invalidate();
        }

    }
}
