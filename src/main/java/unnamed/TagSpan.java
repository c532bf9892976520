/*
 * Replaces a run of text with a drawn tag in one of two modes, chosen by the constructor: a
 * drawable image, or a RoundTag. getSize reports the width the layout reserves, and draw paints
 * into that space starting at the same x. Both use the same helpers (imageWidth, tagPaint), so the
 * measured width and the drawn width match. The tag field picks the mode; when it is set, the
 * image fields are unused.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

/**
 * Draws a tag in place of the text it covers: either an image (a drawable scaled to the line's text
 * height, with a gap before and after it) or a {@link RoundTag} (its text on a rounded background).
 */
public class TagSpan extends ReplacementSpan {
    /**
     * Null in tag mode; in image mode draw paints nothing when it is null.
     */
    private final Drawable drawable;
    private final int marginLeft;
    private final int marginRight;
    /**
     * Non-null only when the RoundTag constructor was used; getSize and draw test it first to
     * choose the mode.
     */
    private final RoundTag tag;

    public TagSpan(Context context, int drawableRes, int marginLeft, int marginRight) {
        this.drawable = ContextCompat.getDrawable(context, drawableRes);
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.tag = null;
    }

    public TagSpan(RoundTag tag) {
        this.drawable = null;
        this.marginLeft = 0;
        this.marginRight = 0;
        this.tag = tag;
    }

    /**
     * Scales the image to the font's ascent-to-descent height and keeps its aspect ratio. For
     * example, a 40x20 drawable under a 30px line height gives round(30*40/20)=60. A drawable with
     * no intrinsic size is drawn square at the line height.
     */
    private int imageWidth(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.descent - fm.ascent;
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        return w <= 0 || h <= 0 ? height : Math.round(height * (float) w / h);
    }

    /**
     * Copies the line's paint so the tag's size and colour do not leak into the surrounding text;
     * a textSize of 0 or less keeps the line's own size.
     */
    private Paint tagPaint(Paint paint) {
        Paint p = new Paint(paint);
        if (tag.textSize > 0) p.setTextSize(tag.textSize);
        p.setColor(tag.textColor);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Fills fm with the paint's own metrics, so the span leaves the line height as it is
        // instead of sizing it to the tag.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        if (tag != null) {
            return Math.round(tagPaint(paint).measureText(tag.text)) + tag.paddingLeft + tag.paddingRight;
        }
        return marginLeft + imageWidth(paint) + marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        if (tag != null) {
            Paint p = tagPaint(paint);
            Paint.FontMetricsInt tfm = p.getFontMetricsInt();
            int width = Math.round(p.measureText(tag.text)) + tag.paddingLeft + tag.paddingRight;
            int textHeight = tfm.descent - tfm.ascent;
            // Centres the tag text on the middle of the line's ascent-to-descent band: y+descent
            // minus half that height is the middle, and half the tag text height plus paddingTop
            // is taken off to get the box top.
            int boxTop = y + fm.descent - (fm.descent - fm.ascent) / 2 - textHeight / 2 - tag.paddingTop;
            int boxBottom = boxTop + tag.paddingTop + textHeight + tag.paddingBottom;
            Drawable background = tag.newBackground();
            background.setBounds((int) x, boxTop, (int) x + width, boxBottom);
            background.draw(canvas);
            // The baseline sits paddingTop below the box top, less the tag font's ascent, which is
            // negative and so moves it down.
            canvas.drawText(tag.text, x + tag.paddingLeft, boxTop + tag.paddingTop - tfm.ascent, p);
            return;
        }
        if (drawable == null) {
            return;
        }
        int left = (int) x + marginLeft;
        // The image spans the line font's ascent to descent around baseline y, starting marginLeft
        // past x.
        drawable.setBounds(left, y + fm.ascent, left + imageWidth(paint), y + fm.descent);
        drawable.draw(canvas);
    }
}
