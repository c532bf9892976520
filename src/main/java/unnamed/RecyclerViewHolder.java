/*
 * Wraps one RecyclerView row so adapter code can find its child views by id and set text, images,
 * visibility and clicks in chained calls. getView caches each lookup in a SparseArray, and every
 * setter goes through it and returns the holder. addOnClickListener routes child clicks to the
 * adapter field, which must be set for those clicks to reach anything.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holder of {@link BaseRecyclerAdapter}: finds the row's views by id (cached) and sets
 * them in chains.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view id to the child found under it; a lookup that found nothing stores null and is
     * searched again on the next call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Package-private, so only code in this package sets it; while it is null, clicks wired by
     * addOnClickListener are ignored.
     */
    BaseRecyclerAdapter<?, ?> adapter;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked: the real cast happens at the caller's assignment, so asking for the wrong
        // view type throws ClassCastException there.
        return (V) view;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public RecyclerViewHolder setImageResource(int viewId, int drawableRes) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableRes);
        return this;
    }

    public RecyclerViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /** VISIBLE or INVISIBLE (the view keeps its space). */
    public RecyclerViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** VISIBLE or GONE. */
    public RecyclerViewHolder setVisibleOrGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RecyclerViewHolder setEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
        return this;
    }

    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /** Clicks on this child go to the adapter's {@link BaseRecyclerAdapter.OnItemChildClickListener}. */
    public RecyclerViewHolder addOnClickListener(int viewId) {
        // Replaces any listener set earlier on this view, including one from setOnClickListener,
        // since a view holds only one.
        getView(viewId).setOnClickListener(v -> {
            if (adapter != null) {
                adapter.dispatchChildClick(this, v);
            }
        });
        return this;
    }
}
