package com.briterel.aa.adapter;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsiteProduct;
import com.briterel.aa.ui.fragments.website.WebsiteHomeFragment;

import unnamed.BaseRecyclerAdapter;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.RecyclerViewHolder;

/**
 * The products of one store category in product management. Outside sort mode a row shows a tick
 * box (while choosing is not hidden); in sort mode it shows a handle that pins the row to the top
 * when tapped, and a long press drags the row to a new place, reported to the OnRankListener.
 */
public class WebsiteProductAdapter extends BaseRecyclerAdapter<WebsiteProduct, RecyclerViewHolder> {

    public interface OnRankListener {
        /**
         * A row was dragged from one adapter position to another; the data is already in the new
         * order.
         */
        void onRank(int fromP, int toP);
    }

    public final Fragment fragment;
    public final String websiteId;
    public WebsiteInfo.Theme theme;
    public boolean sortMode;
    public boolean chooseHidden = true;
    public OnRankListener onRankListener;

    public WebsiteProductAdapter(Fragment fragment, WebsiteInfo.Theme theme, String websiteId, RecyclerView recyclerView) {
        super(LayoutIds.item_website_product);
        this.fragment = fragment;
        this.theme = theme;
        this.websiteId = websiteId;
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, WebsiteProduct item) {
        helper.setText(IdRes.tv_name, item.content.productName)
                .setText(IdRes.tv_desc, item.content.productDescription)
                .setVisibleOrGone(IdRes.iv_choose, !sortMode && !chooseHidden)
                .setVisibleOrGone(IdRes.iv_drag, sortMode)
                .addOnClickListener(IdRes.iv_choose)
                .addOnClickListener(IdRes.iv_drag);
        ImageView choose = helper.getView(IdRes.iv_choose);
        choose.setSelected(item.isChoose);
        choose.setImageTintList(ColorStateList.valueOf(WebsiteHomeFragment.parseColorOr(
                theme != null ? theme.productTypeColor : null, fragment.getResources().getColor(ColorRes.theme_color))));
        ImageLoader.loadWithPlaceholder(helper.itemView.getContext(), item.content.imageUrl,
                helper.getView(IdRes.iv_cover), DrawableRes.placeholder);
    }

    /**
     * Adds a row at a data position.
     */
    public void addData(int position, WebsiteProduct product) {
        getData().add(position, product);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public boolean isSortMode() {
        return sortMode;
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }

    public void exitSortMode() {
        setSortMode(false);
    }

    public void setChooseHidden(boolean chooseHidden) {
        this.chooseHidden = chooseHidden;
        notifyDataSetChanged();
    }

    /**
     * Moves a row between two adapter positions (headers included).
     */
    public void moveItem(int fromP, int toP) {
        int header = getHeaderLayoutCount();
        WebsiteProduct item = getData().remove(fromP - header);
        getData().add(toP - header, item);
        notifyItemMoved(fromP, toP);
    }

    public void setOnRankListener(OnRankListener onRankListener) {
        this.onRankListener = onRankListener;
    }

    /**
     * Runs the listener after every change of the rows.
     */
    public void setOnDataChangedListener(Runnable listener) {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listener.run();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                listener.run();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                listener.run();
            }
        });
    }

    /**
     * Drags rows in sort mode: the rows move while the finger moves, and the whole move is
     * reported once the row is dropped.
     */
    public class DragCallback extends ItemTouchHelper.Callback {
        public int dragFrom = -1;
        public int dragTo = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            boolean row = viewHolder.getItemViewType() < HEADER_VIEW;
            return makeMovementFlags(sortMode && row ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            if (to.getItemViewType() >= HEADER_VIEW) {
                return false;
            }
            if (dragFrom == -1) {
                dragFrom = from.getAdapterPosition();
            }
            dragTo = to.getAdapterPosition();
            moveItem(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragFrom != -1 && dragFrom != dragTo && onRankListener != null) {
                onRankListener.onRank(dragFrom, dragTo);
            }
            dragFrom = -1;
            dragTo = -1;
        }
    }
}
