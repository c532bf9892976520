package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.DensityUtils;

/**
 * Flow layout: items run left to right and start a new row when the next one would pass p0(). Rows
 * are scrolled through scrollOffset.
 */
public class AutoLineLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Rect per adapter position in content coordinates, reused across layouts. Placement subtracts
     * scrollOffset.
     */
    public SparseArray<Rect> itemRects = new SparseArray<>();
    public int contentHeight = 0;
    public int scrollOffset = 0;
    public Context context;


    public AutoLineLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
    }

    public AutoLineLayoutManager(Context context) {
        this.context = context;
    }

    @Override
    public boolean m() {
        return true;
    }

    @Override
    public int A1(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        x(recycler);
        //边界值的处理
        if (scrollOffset + dx < 0) {
            dx = -scrollOffset;
        } else if (scrollOffset + dx > contentHeight - X()) {
            dx = contentHeight - X() - scrollOffset;
        }
        scrollOffset += dx;
        //平移容器内的item
        F0(dx);
        //回收移出屏幕的View
        fillVisibleItems(recycler, state);
        return dx;
    }

    @Override
    public RecyclerView.LayoutParams E() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void F1(Rect child, int widthUsed, int heightUsed) {
        //高度最多为80dp
        super.F1(child, widthUsed, View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 80), View.MeasureSpec.AT_MOST));
    }

    @Override
    public void Z0(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //没有数据 | preLayout 跳过
        if (Z() <= 0) return;
        if (state.e()) {
            return;
        }
        x(recycler);
        int totalHeight = 0, lineWidth = 0, height = 0;
        for (int i = 0; i < Z(); i++) {
            View view = recycler.o(i);
            e(view);
            //计算宽 高
            C0(view,0,0);
            int width = T(view);
            height = S(view);
            Rect frame = itemRects.get(i);
            if (frame == null) frame = new Rect();
            //记录宽
            int _lineWidth = lineWidth + width;
            if (_lineWidth > p0()) {
                // Rows advance by the height of the item that wraps.
                totalHeight += height;
                lineWidth = width;
                frame.set(0, totalHeight, width, totalHeight + height);
            } else {
                frame.set(lineWidth, totalHeight, _lineWidth, totalHeight + height);
                lineWidth = _lineWidth;
            }
            itemRects.put(i, frame);
        }
        // Adds the last item's height to close the final row. This total bounds scrolling in A1.
        totalHeight = totalHeight + height;
        contentHeight = totalHeight;
        fillVisibleItems(recycler, state);
    }

    public final void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        x(recycler);
        // Visible window in content coordinates: full width, from scrollOffset down X() pixels.
        Rect displayFrame = new Rect(0, scrollOffset, p0(), scrollOffset + X());
        Rect childFrame = new Rect();
        for (int i = 0; i < K(); i++) {
            View child = J(i);
            int position = i;
            //如果超过屏幕 就回收
            if (!Rect.intersects(displayFrame, itemRects.get(position))) {
                o1(child, recycler);
            }
        }
        for (int i = 0; i < Z(); i++) {
            //该View在可见区域
            if (Rect.intersects(displayFrame, itemRects.get(i))) {
                View scrap = recycler.o(i);
                //给scrap设置宽高
                C0(scrap, 0, 0);
                e(scrap);
                Rect frame = itemRects.get(i);
                // Subtracting scrollOffset turns content coordinates into on-screen ones.
                A0(scrap,frame.left,frame.top - scrollOffset,frame.right,frame.bottom - scrollOffset);
            }
        }
    }

}
