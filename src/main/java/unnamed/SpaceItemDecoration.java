/*
 * Works out each item's gap in getItemOffsets and paints those gaps in onDraw. getItemOffsets
 * reads the span count from the layout manager, which is 1 for anything but a grid or staggered
 * grid, and it reads the item's column. It sets top only for the first row, sets bottom to
 * endMargin on the last row and to verticalSpace elsewhere, and splits horizontalSpace into left
 * and right by column. onDraw then fills the four strips between each visible child's decorated
 * bounds and its own edges. The values come from Builder, which turns dimension resources into
 * pixels for the two spaces.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps between the items of a list or a grid, filled with a colour: verticalSpace between rows,
 * horizontalSpace between the columns of a grid, startMargin above the first row and endMargin
 * below the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int verticalSpace;
    private final int horizontalSpace;
    private final int startMargin;
    private final int endMargin;

    SpaceItemDecoration(Builder b) {
        paint.setColor(b.color);
        verticalSpace = b.verticalSpace;
        horizontalSpace = b.horizontalSpace;
        startMargin = b.startMargin;
        endMargin = b.endMargin;
    }

    public static class Builder {
        private final Context context;
        private int verticalSpace;
        private int horizontalSpace;
        private int startMargin;
        private int endMargin;
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        /** Gap between rows, from a dimension resource. */
        public Builder setVerticalSpace(int dimenRes) {
            this.verticalSpace = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** Gap between columns, from a dimension resource. */
        public Builder setHorizontalSpace(int dimenRes) {
            this.horizontalSpace = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** Pixels above the first row. */
        public Builder setStartMargin(int px) {
            this.startMargin = px;
            return this;
        }

        /** Pixels below the last row. */
        public Builder setEndMargin(int px) {
            this.endMargin = px;
            return this;
        }

        /** Colour value the gaps are filled with (0: see-through). */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public SpaceItemDecoration build() {
            return new SpaceItemDecoration(this);
        }
    }

    /**
     * Any other layout manager, including none, counts as a single column.
     */
    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) return ((GridLayoutManager) lm).getSpanCount();
        if (lm instanceof StaggeredGridLayoutManager) return ((StaggeredGridLayoutManager) lm).getSpanCount();
        return 1;
    }

    /**
     * Returns -1 for a full-span staggered item, which getItemOffsets then gives no column gap.
     * Without grid layout params, items are assumed to fill the columns left to right, so the
     * column is position modulo spans.
     */
    private static int spanIndex(View view, int position, int spans) {
        Object lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams s = (StaggeredGridLayoutManager.LayoutParams) lp;
            return s.isFullSpan() ? -1 : s.getSpanIndex();
        }
        if (lp instanceof GridLayoutManager.LayoutParams) {
            return ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
        }
        return position % spans;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound have no adapter position, and returning here leaves
        // outRect as it was passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spans = spanCount(parent);
        int count = state.getItemCount();
        int top = position < spans ? startMargin : 0;
        // The last row starts at count - 1 - (count - 1) % spans. For count 7 and spans 3 that is
        // 6, so only item 6 gets endMargin, while items 3 to 5 get verticalSpace.
        int bottom = position >= count - 1 - (count - 1) % spans ? endMargin : verticalSpace;
        int left = 0;
        int right = 0;
        if (spans > 1) {
            int column = spanIndex(view, position, spans);
            if (column >= 0) {
                // Each column gives up the same width, so all columns stay equally wide.
                left = column * horizontalSpace / spans;
                // With 3 columns and 30 px, column 0 gets left 0 and right 20, column 1 gets 10
                // and 10, and column 2 gets 20 and 0. Every item gives up 20 px in total.
                right = horizontalSpace - (column + 1) * horizontalSpace / spans;
            }
        }
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colour value of 0, the Builder default, skips drawing, so only the offsets apply.
        if (paint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            // The gap bounds come from the layout manager's decorated edges, so without a layout
            // manager nothing is drawn.
            if (lm == null) {
                return;
            }
            int left = lm.getDecoratedLeft(child);
            int top = lm.getDecoratedTop(child);
            int right = lm.getDecoratedRight(child);
            int bottom = lm.getDecoratedBottom(child);
            // The decorated box minus the item itself is its gap.
            c.drawRect(left, top, right, child.getTop(), paint);
            c.drawRect(left, child.getBottom(), right, bottom, paint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
