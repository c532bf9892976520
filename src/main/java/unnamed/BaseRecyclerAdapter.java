/*
 * Lays a data list out as RecyclerView positions: an optional header container, then the rows (or
 * one empty view while the list is empty), then an optional footer container, then a load-more
 * row. getItemCount, getItemViewType and onBindViewHolder all work from the same counts. Each
 * notify call must therefore come after the state it reports has changed. Load-more state is a few
 * flags and a status. autoLoadMore reads them on every bind; the loadMore* methods, the retry
 * click, setNewData and setLoadMoreEnabled reset them.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.briterel.aa.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over one row layout: subclasses bind a row in {@link #convert}. Around the rows it
 * can show a header and a footer (views added by code), an empty view while there are no rows, and
 * a load-more row at the end.
 * <p>
 * Load more: {@link #setOnLoadMoreListener} turns it on. When the load-more row comes into view,
 * the listener is asked once for the next page; the caller then reports
 * {@link #loadMoreComplete()} (more may follow), {@link #loadMoreEnd()} (that was the last page;
 * {@code loadMoreEnd(true)} also hides the row) or {@link #loadMoreFail()} (the row offers a retry).
 * {@link #setNewData} starts over; {@link #setLoadMoreEnabled} shows or removes the row.
 * <p>
 * Positions given to the click listeners are row (data) positions, without the header.
 */
public abstract class BaseRecyclerAdapter<T, K extends RecyclerViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * View types for the positions that are not rows. onCreateViewHolder and onBindViewHolder
     * switch on them, so any type from getDefItemViewType must differ from all four, or its row is
     * built as a header, footer, empty or load-more view.
     */
    public static final int HEADER_VIEW = 0x111;
    public static final int LOADING_VIEW = 0x222;
    public static final int FOOTER_VIEW = 0x333;
    public static final int EMPTY_VIEW = 0x555;

    /**
     * DEFAULT lets a request start when the row is bound, and LOADING means one is pending. FAIL
     * and END stop new requests until a retry click or a reset.
     */
    static final int STATUS_DEFAULT = 1;
    static final int STATUS_LOADING = 2;
    static final int STATUS_FAIL = 3;
    static final int STATUS_END = 4;

    /**
     * Set from the RecyclerView in onAttachedToRecyclerView and from the parent in
     * onCreateViewHolder, so it is null before the adapter is attached.
     */
    protected Context context;
    protected final int layoutResId;
    /**
     * Never null: the constructor and setNewData replace a null list with an empty one.
     */
    private List<T> data;

    /**
     * Each container holds all added headers (or footers) and takes one adapter position once it
     * has a child.
     */
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private View emptyView;
    private boolean useEmpty = true;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled;
    /**
     * Cleared only by loadMoreEnd; together with endGone it hides the load-more row.
     */
    private boolean nextLoadEnabled = true;
    /**
     * Stops a second onLoadMoreRequested while one is still out; every outcome method clears it.
     */
    private boolean loading;
    private boolean endGone;
    private int loadMoreStatus = STATUS_DEFAULT;

    public BaseRecyclerAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** Binds item to the row held by helper. */
    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** The adapter's own list (changes to it show after a notify call). */
    public List<T> getData() {
        return data;
    }

    /** The row at position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Replaces the rows and starts load more over. */
    public void setNewData(List<T> newData) {
        // The load-more state is reset only when a listener is set, so a new first page can ask
        // for page two again after an earlier end or failure.
        data = newData == null ? new ArrayList<>() : newData;
        if (loadMoreListener != null) {
            loadMoreEnabled = true;
            nextLoadEnabled = true;
            loading = false;
            endGone = false;
            loadMoreStatus = STATUS_DEFAULT;
        }
        notifyDataSetChanged();
    }

    /** Appends rows. */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        // Going from empty to rows replaces the empty view with rows and adds the load-more row.
        // The position count then changes by more than newData.size(), so a range insert would not
        // match. Otherwise the new rows go just before the footer: with a header and 10 rows, 5
        // new rows fill positions 11 to 15.
        boolean wasEmpty = data.isEmpty();
        int start = getHeaderLayoutCount() + data.size();
        data.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    // ---- header, footer, empty view ----

    public void addHeaderView(View header) {
        // Only the first header creates the container and a new position 0. Later headers go into
        // the same container, whose own layout shows them without an adapter notify.
        boolean created = headerLayout == null;
        if (created) {
            headerLayout = newContainer(header.getContext());
        }
        headerLayout.addView(header);
        if (created) {
            notifyItemInserted(0);
        }
    }

    public void addFooterView(View footer) {
        boolean created = footerLayout == null;
        if (created) {
            footerLayout = newContainer(footer.getContext());
        }
        footerLayout.addView(footer);
        // The footer's position follows the header and either the rows or the empty view.
        if (created) {
            notifyItemInserted(footerPosition());
        }
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** Shown in place of the rows while there are none (see {@link #setUseEmpty}). */
    public void setEmptyView(View view) {
        this.emptyView = view;
        notifyDataSetChanged();
    }

    public void setUseEmpty(boolean useEmpty) {
        this.useEmpty = useEmpty;
        notifyDataSetChanged();
    }

    private int getEmptyViewCount() {
        return emptyView != null && useEmpty && data.isEmpty() ? 1 : 0;
    }

    private static LinearLayout newContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    // ---- clicks ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    void dispatchChildClick(RecyclerViewHolder holder, View view) {
        // Layout position minus the header gives the data index. Clicks on the header, footer or
        // load-more row fall outside 0..size-1 and are dropped.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        if (onItemChildClickListener != null && position >= 0 && position < data.size()) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- load more ----

    public void setOnLoadMoreListener(OnLoadMoreListener listener, RecyclerView recyclerView) {
        // With a RecyclerView set, autoLoadMore posts the request instead of calling it during the
        // bind.
        this.recyclerView = recyclerView;
        setOnLoadMoreListener(listener);
    }

    /**
     * Setting a listener turns load more on and resets its state. Passing null removes the row,
     * because getLoadMoreViewCount checks the listener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        loadMoreEnabled = true;
        nextLoadEnabled = true;
        loading = false;
        endGone = false;
        loadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    /** true: the load-more row is shown and ready; false: it is removed and nothing is asked. */
    public void setLoadMoreEnabled(boolean enabled) {
        // The count is taken before the change so notifyLoadMoreRow can tell an insert, a removal
        // or a redraw apart.
        int before = getLoadMoreViewCount();
        loadMoreEnabled = enabled;
        if (enabled) {
            nextLoadEnabled = true;
            loading = false;
            endGone = false;
            loadMoreStatus = STATUS_DEFAULT;
        }
        notifyLoadMoreRow(before);
    }

    /** The page asked for arrived; the next one may be asked for. */
    public void loadMoreComplete() {
        // With no load-more row there is nothing to update, and the state stays as it was.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        nextLoadEnabled = true;
        loadMoreStatus = STATUS_DEFAULT;
        // Rebinding the row runs autoLoadMore again. If the row is still the last position, e.g.
        // the new page did not fill the screen, the next page is asked for at once.
        notifyItemChanged(loadMorePosition());
    }

    /** That was the last page: the row says so. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** That was the last page; gone: the row is removed instead of saying so. */
    public void loadMoreEnd(boolean gone) {
        int before = getLoadMoreViewCount();
        if (before == 0) {
            return;
        }
        loading = false;
        // Status END stops autoLoadMore. nextLoadEnabled false with gone true makes
        // getLoadMoreViewCount 0, so notifyLoadMoreRow removes the row instead of redrawing it.
        nextLoadEnabled = false;
        endGone = gone;
        loadMoreStatus = STATUS_END;
        notifyLoadMoreRow(before);
    }

    /** The page failed: the row offers a retry. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loading = false;
        // nextLoadEnabled stays true; status FAIL blocks autoLoadMore until the row is clicked.
        loadMoreStatus = STATUS_FAIL;
        notifyItemChanged(loadMorePosition());
    }

    public int getLoadMoreViewCount() {
        // The row exists only with a listener, while enabled, not after an end with gone, and
        // never over an empty list, so it never shows together with the empty view.
        if (loadMoreListener == null || !loadMoreEnabled) {
            return 0;
        }
        if (!nextLoadEnabled && endGone) {
            return 0;
        }
        return data.isEmpty() ? 0 : 1;
    }

    private void notifyLoadMoreRow(int before) {
        int after = getLoadMoreViewCount();
        // The row sits after the header, rows and footer: one header, 20 rows and no footer put it
        // at 21. When before and after are both 0, nothing is notified.
        int position = getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
        if (before == 1 && after == 0) {
            notifyItemRemoved(position);
        } else if (before == 0 && after == 1) {
            notifyItemInserted(position);
        } else if (after == 1) {
            notifyItemChanged(position);
        }
    }

    private int loadMorePosition() {
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    private int footerPosition() {
        // While the empty view shows it takes one position, so the footer comes at header + 1
        // rather than header + size.
        return getHeaderLayoutCount() + (getEmptyViewCount() == 1 ? 1 : data.size());
    }

    private void autoLoadMore(int position) {
        // Runs on every bind but acts only on the last position, which is the load-more row
        // whenever one exists. For example, one header, 20 rows and the row make 22 items, so
        // binding position 21 asks. Status turns to LOADING first so rebinding the row does not
        // ask again.
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - 1 || loadMoreStatus != STATUS_DEFAULT) {
            return;
        }
        loadMoreStatus = STATUS_LOADING;
        if (!loading) {
            loading = true;
            OnLoadMoreListener listener = loadMoreListener;
            if (recyclerView != null) {
                // Not during the bind: the listener may change the adapter.
                recyclerView.post(listener::onLoadMoreRequested);
            } else {
                listener.onLoadMoreRequested();
            }
        }
    }

    // ---- RecyclerView.Adapter ----

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        // One header, 20 rows, a footer and the load-more row give 1 + 20 + 1 + 1 = 23. An empty
        // list with an empty view, a header and a footer gives 1 + 1 + 1 + 0 = 3.
        int rows = getEmptyViewCount() == 1 ? 1 : data.size();
        return getHeaderLayoutCount() + rows + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) {
            return HEADER_VIEW;
        }
        if (getEmptyViewCount() == 1) {
            // With the empty view showing there is no load-more row, so any later position can
            // only be the footer.
            return position == header ? EMPTY_VIEW : FOOTER_VIEW;
        }
        int row = position - header;
        if (row < data.size()) {
            return getDefItemViewType(row);
        }
        row -= data.size();
        // Past the rows, the first extra position is the footer if there is one, and the next is
        // the load-more row.
        return row < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    /** The view type of the row at position (one row layout: 0). */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view;
        switch (viewType) {
            case HEADER_VIEW:
                // Header, footer and empty view are single instances. A new holder for the same
                // type first takes the view from its previous parent, since a view can have only
                // one parent.
                view = detach(headerLayout);
                break;
            case FOOTER_VIEW:
                view = detach(footerLayout);
                break;
            case EMPTY_VIEW:
                view = detach(emptyView);
                break;
            case LOADING_VIEW:
                view = createLoadMoreView(context);
                break;
            default:
                view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        // Every holder is a plain RecyclerViewHolder, whatever K is; its adapter field links it
        // back to this adapter.
        K holder = (K) new RecyclerViewHolder(view);
        holder.adapter = this;
        if (viewType == LOADING_VIEW) {
            view.setOnClickListener(v -> {
                // Only a failed row reacts: resetting to DEFAULT and rebinding let autoLoadMore
                // ask for the page again.
                if (loadMoreStatus == STATUS_FAIL) {
                    loadMoreStatus = STATUS_DEFAULT;
                    notifyItemChanged(loadMorePosition());
                }
            });
        } else if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW && viewType != EMPTY_VIEW) {
            view.setOnClickListener(v -> {
                // The position is read at click time because a holder is reused for other rows.
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0 && position < data.size()) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Runs before binding so that binding the last position can start the next page.
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMoreView((TextView) holder.itemView);
                break;
            default:
                // Row views map back to data by taking off the header offset.
                convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }

    private static TextView createLoadMoreView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        view.setTextColor(0xFF8A9095);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 44)));
        return view;
    }

    private void bindLoadMoreView(TextView view) {
        switch (loadMoreStatus) {
            case STATUS_FAIL:
                view.setText(R.string.common_load_more_fail);
                break;
            case STATUS_END:
                view.setText(R.string.common_load_more_end);
                break;
            // DEFAULT and LOADING both show the loading text.
            default:
                view.setText(R.string.common_load_more_loading);
        }
    }

    /**
     * These positions span the whole width in grid and staggered layouts.
     */
    private boolean isFullRow(int viewType) {
        return viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == EMPTY_VIEW || viewType == LOADING_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // The earlier lookup is kept so ordinary rows keep the span size set before the
            // adapter was attached.
            GridLayoutManager.SpanSizeLookup rows = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFullRow(getItemViewType(position)) ? grid.getSpanCount() : rows.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so full-width rows are marked on each view as it is
        // attached.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isFullRow(holder.getItemViewType())) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
