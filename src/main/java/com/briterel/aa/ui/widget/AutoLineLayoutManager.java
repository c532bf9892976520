/*
 * Flow layout for a RecyclerView, with a scroll limit and the view's own height capped at 80dp.
 * onLayoutChildren measures every item, places it left to right, wraps to a new row when it would
 * pass the width, and stores each frame in itemRects in content coordinates, setting
 * contentHeight. scrollVerticallyBy keeps scrollOffset within 0 and contentHeight minus the view
 * height, then calls fillVisibleItems. That method lays out only the items whose stored frame
 * meets the visible window, shifted up by scrollOffset.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.DensityUtils;

public class AutoLineLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Keyed by adapter position. Rect objects are reused on each layout pass, and fillVisibleItems
     * needs an entry for each position below getItemCount().
     */
    public SparseArray<Rect> itemRects = new SparseArray<>();
    public int contentHeight = 0;
    /**
     * Pixels scrolled from the top of the content; it is subtracted from each stored frame when
     * views are placed.
     */
    public int scrollOffset = 0;
    public Context context;


    /**
     * Only the context is kept. This four-argument form is the signature RecyclerView uses to
     * build a layout manager named in XML.
     */
    public AutoLineLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
    }

    public AutoLineLayoutManager(Context context) {
        this.context = context;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * Example: contentHeight 500 and view height 300 give a limit of 200. At scrollOffset 150, a
     * request of 100 is cut to 50 and 50 is returned, so RecyclerView sees that the end was
     * reached.
     */
    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        //边界值的处理
        if (scrollOffset + dx < 0) {
            dx = -scrollOffset;
        } else if (scrollOffset + dx > Math.max(0, contentHeight - getHeight())) {
            dx = Math.max(0, contentHeight - getHeight()) - scrollOffset;
        }
        scrollOffset += dx;
        //平移容器内的item
        offsetChildrenVertical(dx);
        //回收移出屏幕的View
        fillVisibleItems(recycler, state);
        return dx;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The incoming height spec is dropped for AT_MOST 80dp, so the measured height is the
     * children's bounds but no more than 80dp; the width spec passes through unchanged.
     */
    @Override
    public void setMeasuredDimension(Rect child, int widthUsed, int heightUsed) {
        //高度最多为80dp
        super.setMeasuredDimension(child, widthUsed, View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 80), View.MeasureSpec.AT_MOST));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //没有数据 | preLayout 跳过
        if (getItemCount() <= 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // rowHeight tracks the tallest item so far in the current row; totalHeight is the top of
        // that row.
        int totalHeight = 0, lineWidth = 0, height = 0, rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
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
            // Example at width 300 with items 100x40, 150x50 and 120x30: the first goes to
            // (0,0,100,40) and the second to (100,0,250,50), since 250 fits. The third would reach
            // 370, so it wraps to (0,50,120,80). contentHeight becomes 50 + 30 = 80. An item wider
            // than the view still starts at x 0 and runs past the right edge.
            if (_lineWidth > getWidth()) {
                // Rows advance by the height of the row above, its tallest item.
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
        // Adds the last row's height to close it. This total bounds scrolling in
        // scrollVerticallyBy.
        totalHeight = totalHeight + rowHeight;
        contentHeight = totalHeight;
        fillVisibleItems(recycler, state);
    }

    public final void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Visible window in content coordinates: full width, from scrollOffset down getHeight() pixels.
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
                View scrap = recycler.getViewForPosition(i);
                //给scrap设置宽高
                measureChildWithMargins(scrap, 0, 0);
                addView(scrap);
                Rect frame = itemRects.get(i);
                // Example: scrollOffset 50 and height 100 make the window 50 to 150, so a frame
                // from 60 to 100 is drawn at 10 to 50.
                layoutDecorated(scrap,frame.left,frame.top - scrollOffset,frame.right,frame.bottom - scrollOffset);
            }
        }
    }

}
