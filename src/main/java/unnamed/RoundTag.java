/*
 * Describes a small rounded label and is immutable once built; Builder holds the values while they
 * are set. Builder fields start at zero except an empty text and left-to-right orientation, and
 * build copies them into final fields. newBackground turns colour, orientation and radius into a
 * fresh GradientDrawable on each call.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * The look of a small rounded text tag drawn inside a line of text by {@link TagSpan}: its text, text
 * size and colour, padding, corner radius and background (a colour, laid out along an orientation).
 */
public class RoundTag {
    public final String text;
    public final float textSize;
    public final int textColor;
    public final int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public final GradientDrawable.Orientation orientation;
    public final int backgroundColor;
    /**
     * Radius in pixels for all four corners; the default 0 gives square corners.
     */
    public final int cornerRadius;

    private RoundTag(Builder b) {
        text = b.text;
        textSize = b.textSize;
        textColor = b.textColor;
        paddingLeft = b.paddingLeft;
        paddingTop = b.paddingTop;
        paddingRight = b.paddingRight;
        paddingBottom = b.paddingBottom;
        orientation = b.orientation;
        backgroundColor = b.backgroundColor;
        cornerRadius = b.cornerRadius;
    }

    /** The tag's background, bounded by the caller. */
    public GradientDrawable newBackground() {
        // Both gradient stops are the same colour, so the fill is solid and orientation changes
        // nothing visible; a new drawable each call lets every caller set bounds without sharing
        // state.
        GradientDrawable background = new GradientDrawable(orientation, new int[]{backgroundColor, backgroundColor});
        background.setCornerRadius(cornerRadius);
        return background;
    }

    public static class Builder {
        private String text = "";
        private float textSize;
        /**
         * textColor and backgroundColor default to 0, which as an ARGB colour is fully
         * transparent.
         */
        private int textColor;
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;
        private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        private int backgroundColor;
        private int cornerRadius;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** Text size in pixels. */
        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder padding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        public Builder gradientOrientation(GradientDrawable.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Copies the current values, so the builder can be changed and reused for another tag
         * without affecting this one.
         */
        public RoundTag build() {
            return new RoundTag(this);
        }
    }
}
