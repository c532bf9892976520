/*
 * Flow layout for a RecyclerView with vertical scrolling and no height cap. onLayoutChildren
 * measures each item in turn and places it after the previous one in its row, starting a new row
 * at x 0 when the width would be passed. Each frame goes into itemRects, and the sum of row
 * heights goes into contentHeight. scrollVerticallyBy clamps scrollOffset against contentHeight,
 * and fillVisibleItems then attaches only the items whose frame meets the window from scrollOffset
 * down one view height.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AutoLineLayoutManagerThree extends RecyclerView.LayoutManager {

    /**
     * Frames in content coordinates by adapter position; each position below getItemCount() must
     * have one before fillVisibleItems runs.
     */
    public SparseArray<Rect> itemRects = new SparseArray<>();
    public int contentHeight = 0;
    public int scrollOffset = 0;
    public Context context;


    /**
     * The attribute arguments are ignored; this signature lets the layout manager be named in XML.
     */
    public AutoLineLayoutManagerThree(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
    }

    public AutoLineLayoutManagerThree(Context context) {
        this.context = context;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        //边界值的处理
        if (scrollOffset + dx < 0) {
            // Clamped so scrollOffset stays in 0..max(0, contentHeight - getHeight()). The caller
            // gets back the amount actually applied.
            dx = -scrollOffset;
        } else if (scrollOffset + dx > Math.max(0, contentHeight - getHeight())) {
            dx = Math.max(0, contentHeight - getHeight()) - scrollOffset;
        }
        scrollOffset += dx;
        //平移容器内的item
        offsetChildrenVertical(dx);
        //回收移出屏幕的View
        fillVisibleItems(recycler, state);
        // Returning the clamped amount, 0 at either end, tells RecyclerView how much of the scroll
        // was used.
        return dx;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //没有数据 | preLayout 跳过
        if (getItemCount() <= 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Pre-layout passes for predictive item animations are ignored, so no extra layout happens
        // for them.
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        int totalHeight = 0, lineWidth = 0, height = 0, rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Every position is fetched, added and measured, not just the visible ones, so each
            // full layout costs work for each item.
            View view = recycler.getViewForPosition(i);
            addView(view);
            //计算宽 高
            measureChildWithMargins(view,0,0);
            int width = getDecoratedMeasuredWidth(view);
            height = getDecoratedMeasuredHeight(view);
            Rect frame = itemRects.get(i);
            if (frame == null) frame = new Rect();
            //记录宽
            int _lineWidth = lineWidth + width;
            // A new row moves down by the previous row's tallest item, and the wrapping item sets
            // the new row's first height. Example at width 200: widths 120 then 90 give 210 > 200,
            // so the second item starts the next row.
            if (_lineWidth > getWidth()) {
                totalHeight += rowHeight;
                rowHeight = height;
                lineWidth = width;
                frame.set(0, totalHeight, width, totalHeight + height);
            } else {
                frame.set(lineWidth, totalHeight, _lineWidth, totalHeight + height);
                lineWidth = _lineWidth;
                rowHeight = Math.max(rowHeight, height);
            }
            itemRects.put(i, frame);
        }
        // Closing the last row with its height gives contentHeight, the upper scroll bound.
        totalHeight = totalHeight + rowHeight;
        contentHeight = totalHeight;
        fillVisibleItems(recycler, state);
    }

    public final void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // The window is in content coordinates, the same space as itemRects, so frames are
        // compared without any shift.
        Rect displayFrame = new Rect(0, scrollOffset, getWidth(), scrollOffset + getHeight());
        Rect childFrame = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = i;
            //如果超过屏幕 就回收
            if (!Rect.intersects(displayFrame, itemRects.get(position))) {
                removeAndRecycleView(child, recycler);
            }
        }
        for (int i = 0; i < getItemCount(); i++) {
            //该View在可见区域
            if (Rect.intersects(displayFrame, itemRects.get(i))) {
                // The view comes from the recycler's scrap where possible; it is measured, added,
                // and placed at its frame minus scrollOffset.
                View scrap = recycler.getViewForPosition(i);
                //给scrap设置宽高
                measureChildWithMargins(scrap, 0, 0);
                addView(scrap);
                Rect frame = itemRects.get(i);
                layoutDecorated(scrap,frame.left,frame.top - scrollOffset,frame.right,frame.bottom - scrollOffset);
            }
        }
    }

}
