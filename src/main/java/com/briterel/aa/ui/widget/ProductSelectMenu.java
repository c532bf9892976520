package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.entry.ProductFilterTag;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilterTagData;
import unnamed.ProductMenuAdapter;

/**
 * One tab of the product list's filter bar. A tap opens (or closes) its drop-down panel under the bar:
 * the menu's tags in a grid, section by section, and for a menu that takes several choices the reset and
 * confirm buttons. The tab shows its title, the chosen tag's name or the number chosen, highlighted
 * while its panel (or a popup it stands for) is open. A menu without tags is hidden.
 */
public class ProductSelectMenu extends LinearLayout implements View.OnClickListener {

    public interface OnSureClickListener {
        void onSure(ProductMenuAdapter adapter);
    }

    public interface OnItemClickListener {
        void onItemClick(ProductMenuAdapter adapter, ProductFilterTag tag, int position);
    }

    public interface OnResetListener {
        void onReset(ProductMenuAdapter adapter);
    }

    private final TextView tabText;
    private final ProductMenuAdapter adapter = new ProductMenuAdapter();
    private String title = "";
    private int spanCount = 3;
    private boolean showButtons = true;
    private int selection;
    private PopupWindow popup;
    private Runnable onShowingListener;
    private OnSureClickListener onSureClickListener;
    private OnItemClickListener onItemClickListener;
    private OnResetListener onResetListener;

    public ProductSelectMenu(Context context) {
        this(context, null);
    }

    public ProductSelectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        tabText = new TextView(context);
        tabText.setTextSize(14);
        tabText.setSingleLine(true);
        tabText.setTextColor(getResources().getColorStateList(R.color.home_menu_tag_text));
        addView(tabText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.setOnClickListener(this);
        adapter.setOnItemClickListener((a, view, position) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapter, adapter.getItem(position), position);
            }
        });
    }

    /** A menu with several choices, confirmed with its buttons. */
    public void initTab(String title, int spanCount, int gravity) {
        initSortTab(title, spanCount, gravity, true);
    }

    /** showButtons false: a choice applies at once, there are no reset / confirm buttons. */
    public void initSortTab(String title, int spanCount, int gravity, boolean showButtons) {
        this.title = title;
        this.spanCount = spanCount;
        this.showButtons = showButtons;
        setGravity(gravity);
        tabText.setText(title);
    }

    /**
     * The menu's tags: a section tag (isHeader) is followed by its own tags. selection is the row the
     * panel shows first. No tags hide the menu.
     */
    public void setData(FilterTagData data, int selection) {
        this.selection = selection;
        List<ProductFilterTag> rows = new ArrayList<>();
        if (data != null) {
            for (ProductFilterTag tag : data.tags) {
                rows.add(tag);
                if (tag.isHeader) {
                    rows.addAll(tag.tagList);
                }
            }
        }
        adapter.setNewData(rows);
        setVisibility(rows.isEmpty() ? GONE : VISIBLE);
    }

    public ProductMenuAdapter getAdapter() {
        return adapter;
    }

    public void setOnShowingListener(Runnable listener) {
        this.onShowingListener = listener;
    }

    public void setOnSureClickListener(OnSureClickListener listener) {
        this.onSureClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnResetListener(OnResetListener listener) {
        this.onResetListener = listener;
    }

    /** Opens the panel, or closes it when it is open. */
    @Override
    public void onClick(View v) {
        if (popup != null && popup.isShowing()) {
            close();
        } else {
            show();
        }
    }

    private void show() {
        if (adapter.getData().isEmpty()) {
            return;
        }
        if (popup == null) {
            View content = LayoutInflater.from(getContext()).inflate(R.layout.popup_product_filter, null);
            RecyclerView list = content.findViewById(R.id.rv_filter);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    ProductFilterTag tag = adapter.getItem(position);
                    return tag == null || tag.isHeader ? spanCount : 1;
                }
            });
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            content.findViewById(R.id.layout_filter_buttons).setVisibility(showButtons ? VISIBLE : GONE);
            content.findViewById(R.id.tv_filter_reset).setOnClickListener(v -> {
                if (onResetListener != null) {
                    onResetListener.onReset(adapter);
                } else {
                    reset();
                }
            });
            content.findViewById(R.id.tv_filter_sure).setOnClickListener(v -> {
                close();
                if (onSureClickListener != null) {
                    onSureClickListener.onSure(adapter);
                }
            });
            popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setOnDismissListener(() -> setIsSelected(false));
        }
        adapter.notifyDataSetChanged();
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_filter);
        list.scrollToPosition(Math.max(0, Math.min(selection, adapter.getData().size() - 1)));
        if (onShowingListener != null) {
            onShowingListener.run();
        }
        setIsSelected(true);
        View anchor = getParent() instanceof View ? (View) getParent() : this;
        popup.showAsDropDown(anchor);
    }

    /** Closes the panel (animDuration 0: at once). */
    public void hide(int animDuration) {
        if (popup != null && popup.isShowing()) {
            popup.setAnimationStyle(animDuration == 0 ? 0 : -1);
            popup.dismiss();
        }
        setIsSelected(false);
    }

    public void close() {
        hide(200);
    }

    /** Takes back every choice shown in the panel. */
    public void reset() {
        for (ProductFilterTag tag : adapter.getData()) {
            tag.isChoose = false;
        }
        adapter.notifyDataSetChanged();
    }

    public void setTabName(String name) {
        tabText.setText(name);
    }

    public void resetTabName() {
        tabText.setText(title);
    }

    /** The title with the number of choices, or the title alone for none. */
    public void setSelectedNum(int num) {
        tabText.setText(num > 0 ? title + "(" + num + ")" : title);
    }

    public void setIsSelected(boolean selected) {
        tabText.setSelected(selected);
    }

    /** Whether the panel is open. */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }
}
