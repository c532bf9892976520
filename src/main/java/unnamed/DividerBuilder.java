package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between the rows of a RecyclerView (between columns for a horizontal list), made
 * with {@link Builder}. The line sits in the gap after each item; the last item gets none unless
 * {@link Builder#showLastDivider()}, and {@link Builder#skip} leaves out items at the list's start
 * or end (a header, a load-more footer).
 */
public class DividerBuilder extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final int marginStart;
    private final int marginEnd;
    private final int skipStart;
    private final int skipEnd;
    private final boolean showFirst;

    DividerBuilder(Builder b) {
        paint.setColor(b.color);
        paint.setStyle(Paint.Style.FILL);
        size = b.size;
        marginStart = b.marginStart;
        marginEnd = b.marginEnd;
        skipStart = b.skipStart;
        skipEnd = b.skipEnd;
        showFirst = b.showFirst;
    }

    public static class Builder {
        private final Context context;
        private int color = 0xFFEEEEEE;
        private int size = 1;
        private int marginStart;
        private int marginEnd;
        private int skipStart;
        private int skipEnd = 1;
        private boolean showFirst;

        public Builder(Context context) {
            this.context = context;
        }

        /** Line colour as a colour value. */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Line colour from a colour resource. */
        public Builder colorResId(int colorRes) {
            return color(context.getResources().getColor(colorRes));
        }

        /** Line thickness from a dimension resource. */
        public Builder sizeResId(int dimenRes) {
            this.size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** The same inset at both ends of the line, from a dimension resource. */
        public Builder marginResId(int dimenRes) {
            return marginResId(dimenRes, dimenRes);
        }

        /** Insets at the start and end of the line from dimension resources; 0 for none. */
        public Builder marginResId(int startRes, int endRes) {
            this.marginStart = startRes == 0 ? 0 : context.getResources().getDimensionPixelSize(startRes);
            this.marginEnd = endRes == 0 ? 0 : context.getResources().getDimensionPixelSize(endRes);
            return this;
        }

        /** Items at the start and at the end of the adapter that get no line after them. */
        public Builder skip(int start, int end) {
            this.skipStart = start;
            this.skipEnd = end;
            return this;
        }

        /** A line after the last item too. */
        public Builder showLastDivider() {
            this.skipEnd = 0;
            return this;
        }

        /** A line before the first item too. */
        public Builder showFirstDivider() {
            this.showFirst = true;
            return this;
        }

        public DividerBuilder build() {
            return new DividerBuilder(this);
        }
    }

    private boolean hasLineAfter(int position, int count) {
        return position >= skipStart && position < count - skipEnd;
    }

    private boolean hasLineBefore(int position) {
        return showFirst && position == skipStart;
    }

    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int after = hasLineAfter(position, count) ? size : 0;
        int before = hasLineBefore(position) ? size : 0;
        if (isVertical(parent)) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean vertical = isVertical(parent);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                int left = parent.getPaddingLeft() + marginStart;
                int right = parent.getWidth() - parent.getPaddingRight() - marginEnd;
                if (hasLineAfter(position, count)) {
                    int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                    c.drawRect(left, top, right, top + size, paint);
                }
                if (hasLineBefore(position)) {
                    int bottom = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
                    c.drawRect(left, bottom - size, right, bottom, paint);
                }
            } else {
                int top = parent.getPaddingTop() + marginStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - marginEnd;
                if (hasLineAfter(position, count)) {
                    int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                    c.drawRect(left, top, left + size, bottom, paint);
                }
                if (hasLineBefore(position)) {
                    int right = child.getLeft() - lp.leftMargin + Math.round(child.getTranslationX());
                    c.drawRect(right - size, top, right, bottom, paint);
                }
            }
        }
    }
}
