package com.noober.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the BackgroundLibrary's BackgroundFactory (that library is not served here): builds
 * a view's background from its layout attributes. A view that sets any of the app's attributes
 * bg_solid_color, bg_corner_radius, bg_stroke_width, bg_stroke_color (res/values/order_attrs.xml)
 * gets a rectangle of that fill, corner radius and border; a view that sets none keeps its own
 * background.
 */
public final class BackgroundFactory {

    private static final String[] NAMES = {"bg_solid_color", "bg_corner_radius", "bg_stroke_width", "bg_stroke_color"};

    private BackgroundFactory() {
    }

    public static void setViewBackground(Context context, AttributeSet attrs, View view) {
        if (attrs == null) {
            return;
        }
        int[] ids = new int[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            ids[i] = context.getResources().getIdentifier(NAMES[i], "attr", context.getPackageName());
        }
        // obtainStyledAttributes wants the ids in ascending order; index[] maps back to NAMES.
        Integer[] order = new Integer[NAMES.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> Integer.compare(ids[a], ids[b]));
        int[] sorted = new int[ids.length];
        int[] index = new int[ids.length];
        for (int i = 0; i < order.length; i++) {
            sorted[i] = ids[order[i]];
            index[order[i]] = i;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        try {
            boolean any = false;
            for (int i = 0; i < sorted.length; i++) {
                any |= sorted[i] != 0 && a.hasValue(i);
            }
            if (!any) {
                return;
            }
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(a.getColor(index[0], 0));
            drawable.setCornerRadius(a.getDimension(index[1], 0f));
            int strokeWidth = a.getDimensionPixelSize(index[2], 0);
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, a.getColor(index[3], 0));
            }
            view.setBackground(drawable);
        } finally {
            a.recycle();
        }
    }
}
