/*
 * Draws a pill-shaped progress bar: a rounded track, a fill built from a left half-circle, a
 * gradient rectangle and a right half-circle, a thumb bitmap just past the fill, and the
 * percentage text inside the fill's right end. onSizeChanged has to run before drawing makes
 * sense: it stores the size, rescales the thumb to the view height, drops the cached gradient,
 * sets progressRange and fits the text size. setProgress redraws at once, while setMaxProgress
 * takes effect only at the next draw.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import unnamed.DrawableRes;

public class UpdateProgressBar extends View {
    public UpdateProgressBar(Context context) {
        this(context, null);
    }

    public int startColor = Color.parseColor("#4580f6");
    public int endColor = Color.parseColor("#539cff");
    public LinearGradient gradient;

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(0);
        // thumbBitmap is already decoded here because field initializers run right after super(),
        // before this body; its decoded width stays the thumb width for every later rescale.
        thumbWidth = thumbBitmap.getWidth();
        thumbBitmap.getHeight();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(false);

        textColor = "#e9e9e9";
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
    }

    public int viewWidth, viewHeight;
    public int maxProgress = 100;
    public int progress = 0;
    public int thumbWidth;    // 右边拇指图片的宽度
    public int progressRange;
    public String textColor;  // 总进度的背景颜色
    // 画笔
    public Paint paint, textPaint;
    /**
     * Decoded at the resource's own size; onSizeChanged replaces it with a copy scaled to the view
     * height.
     */
    public Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.shade_thumb);
    public Rect textBounds = new Rect();
    public int textSize = 16; // 字体大小
    public RectF bounds = new RectF();      // 用来绘制轨迹的背景
    private LinearGradient getLinearGradient() {
        // Built from the size at the first draw after each size change, then reused.
        if (gradient == null) {
            gradient = new LinearGradient(
                    viewHeight / 2,
                    0,
                    viewWidth - viewHeight / 2,
                    viewHeight,
                    new int[]{startColor, endColor},
                    null,
                    Shader.TileMode.CLAMP);
        }
        return gradient;
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Corner radii of half the height give the track fully round ends; integer halving drops an
     * odd pixel.
     */
    public final void drawBackground(Canvas canvas) {
        // 画进度条背景
        bounds.set(0, 0, viewWidth, viewHeight);
        // 设置颜色值
        paint.setColor(Color.parseColor(textColor));
        // 设置矩形圆角角度为高度的一半
        canvas.drawRoundRect(bounds, viewHeight / 2, viewHeight / 2, paint);
    }

    /**
     * Scales each axis separately into a new filtered bitmap; 40×20 to 40×60 scales by 1 and 3.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        float widthScale = (float) newWidth / oldWidth;
        float heightScale = (float) newHeight / oldHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);

        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    public final int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

    public final void fitTextSize(int textSize) {

        textPaint.setTextSize(spToPx(textSize));
        String text = progress + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Steps down one sp at a time until the text height plus 4 dp fits the view height,
        // stopping at 1 sp; only onSizeChanged calls it, so later progress values reuse that size.
        if (textSize > 1 && textBounds.height() + dpToPx(4) > viewHeight) {
            fitTextSize(textSize - 1);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        // 当前进度绘制百分比文字
        String text = progress + "%";
        int textWidth = (int) textPaint.measureText(text);

        //当前进度应该绘制的进度尺寸
        // 当前进度/最大进度 ---> 当前绘制进度/总进度条尺寸
        //总进度条尺寸 progressRange
        int currentPro = (int) (textWidth + progressRange * (1F * progress / maxProgress));
        if (currentPro >= progressRange) {
            currentPro = progressRange;
        }

        // 画进度条
        bounds.set(0, 0, viewHeight, viewHeight);
        paint.setColor(startColor);
        // Left cap: a sweep of -180 from the top runs counter-clockwise through the left side,
        // drawn in startColor before any shader is set.
        canvas.drawArc(bounds, -90, -180, true, paint);
        // 画矩形
        paint.setShader(getLinearGradient()); // 设置渐变
        // Later coordinates start at the left cap's centre, so the rectangle, right cap, thumb and
        // text are all offset by half the height.
        canvas.translate(viewHeight / 2, 0);
        canvas.drawRect(0, 0, currentPro, viewHeight, paint);
        // 画右半圆
        bounds.set(currentPro - viewHeight / 2, 0, currentPro + viewHeight / 2, viewHeight);
        // The right cap is centred on the fill's end; the thumb after it is drawn only while fill,
        // thumb width and one view height fit inside the view width.
        paint.setColor(endColor);
        canvas.drawArc(bounds, -90, 180, true, paint);
        // 绘制滑块
        if (currentPro + thumbWidth +  viewHeight < viewWidth)
            canvas.drawBitmap(thumbBitmap, currentPro + viewHeight / 2, 0, paint);
        paint.setShader(null); // 清除掉之前设置的渐变，不然会影响到下面绘制的进度条颜色

        // 绘制文字
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Baseline that centres the text's top-to-bottom box on the middle; with top -20 and
        // bottom 5 it sits 7.5 px below centre before truncation.
        int fontY = (int) (viewHeight / 2 - (top / 2) - (bottom / 2));
        // Right-aligned so the text ends where the fill ends.
        canvas.drawText(text, currentPro-textWidth, fontY, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 根据view的高度重新设置拇指图片大小
        if (viewHeight > 0) {
            // Each size change rescales the current thumb, keeping thumbWidth and changing only
            // the height.
            thumbBitmap = scaleBitmap(thumbBitmap, thumbWidth, viewHeight);
        }
        // Cleared so the next draw builds a gradient for the new size; progressRange below leaves
        // one view height for the two half-circle caps.
        gradient = null;
        // 算出总进度条尺寸
        progressRange = viewWidth - viewHeight;

        fitTextSize(textSize);
    }

    public void setMaxProgress(int maxProgress) {
        // Stored without invalidate, so it shows at the next redraw.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
