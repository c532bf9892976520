/*
 * Builds a drop-down panel with a three-column grid of insurers under letter headers, and reports
 * the ticked ones on confirm. The constructor groups the list once, wires the grid and buttons,
 * and sizes the PopupWindow from a measurement of its content. show restores the ticks from the
 * caller's current selection before opening. Reset and single taps change only the panel, and only
 * confirm calls the listener.
 */
package com.briterel.aa.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.entry.ProductFilterTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ProductMenuAdapter;

/**
 * The insurer (保司) filter of the product list: a panel under the filter bar with the insurers grouped
 * by the initial letter of their name, any number of them chosen; reset clears the choice, confirm
 * hands it to the listener. showing stays true until shortly after the panel closes, so the tap that
 * closes it does not open it again.
 */
public class CompanySelectPopup {

    public interface OnSelectedListener {
        void onSelected(List<ProductFilterTag> selected);
    }

    /**
     * True from show until 100 ms after the panel closes; isShowing reads this field, not the
     * popup.
     */
    public boolean showing;
    private final View anchor;
    /**
     * Headers and insurers sit in one flat row list.
     */
    private final ProductMenuAdapter adapter = new ProductMenuAdapter();
    private PopupWindow popup;
    private OnSelectedListener onSelectedListener;

    public CompanySelectPopup(Activity activity, View anchor, List<ProductFilterTag> companies, int maxHeight) {
        this.anchor = anchor;
        adapter.setNewData(groupByLetter(companies));
        // Only insurer rows toggle; taps on headers are ignored.
        adapter.setOnItemClickListener((a, view, position) -> {
            ProductFilterTag tag = adapter.getItem(position);
            if (tag != null && !tag.isHeader) {
                tag.isChoose = !tag.isChoose;
                adapter.notifyItemChanged(position);
            }
        });
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_product_filter, null);
        RecyclerView list = content.findViewById(R.id.rv_filter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        // Headers take all 3 columns, so each letter starts a new row; insurers take one column
        // each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ProductFilterTag tag = adapter.getItem(position);
                return tag == null || tag.isHeader ? 3 : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Clears the ticks in the panel only; the listener is not called.
        content.findViewById(R.id.tv_filter_reset).setOnClickListener(v -> {
            for (ProductFilterTag tag : adapter.getData()) {
                tag.isChoose = false;
            }
            adapter.notifyDataSetChanged();
        });
        // Collects the ticked insurers in row order, which is letter order, and closes the panel
        // before calling the listener. The list holds the panel's own tag objects.
        content.findViewById(R.id.tv_filter_sure).setOnClickListener(v -> {
            List<ProductFilterTag> selected = new ArrayList<>();
            for (ProductFilterTag tag : adapter.getData()) {
                if (!tag.isHeader && tag.isChoose) {
                    selected.add(tag);
                }
            }
            popup.dismiss();
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(selected);
            }
        });
        // The content is measured at no more than the screen width with an unbounded height, which
        // gives the height of the whole list.
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: with maxHeight 800, content measuring 1200 is capped at 800, while content
        // measuring 500 wraps. A maxHeight of 0 or less never caps.
        int height = maxHeight > 0 && content.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Focusable, and a touch outside dismisses it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOnDismissListener(() -> anchor.postDelayed(() -> showing = false, 100));
    }

    /** Letter sections (from nameFirst, else the insurer's code), each followed by its insurers. */
    private static List<ProductFilterTag> groupByLetter(List<ProductFilterTag> companies) {
        Map<String, List<ProductFilterTag>> groups = new TreeMap<>();
        if (companies != null) {
            for (ProductFilterTag company : companies) {
                String key = !TextUtils.isEmpty(company.nameFirst) ? company.nameFirst
                        : TextUtils.isEmpty(company.companyCode) ? "#" : company.companyCode;
                String letter = key.substring(0, 1).toUpperCase();
                company.companyFirstChar = letter;
                List<ProductFilterTag> group = groups.get(letter);
                if (group == null) {
                    groups.put(letter, group = new ArrayList<>());
                }
                group.add(company);
            }
        }
        List<ProductFilterTag> rows = new ArrayList<>();
        for (Map.Entry<String, List<ProductFilterTag>> group : groups.entrySet()) {
            ProductFilterTag header = new ProductFilterTag(true, group.getKey());
            header.name = group.getKey();
            rows.add(header);
            rows.addAll(group.getValue());
        }
        return rows;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Opens the panel with the given insurers chosen. */
    public void show(List<ProductFilterTag> selected) {
        List<String> codes = new ArrayList<>();
        for (ProductFilterTag tag : selected) {
            codes.add(tag.companyCode);
        }
        for (ProductFilterTag tag : adapter.getData()) {
            tag.isChoose = !tag.isHeader && codes.contains(tag.companyCode);
        }
        adapter.notifyDataSetChanged();
        showing = true;
        // Drops below the anchor's parent when that is a View, else below the anchor itself.
        View below = anchor.getParent() instanceof View ? (View) anchor.getParent() : anchor;
        popup.showAsDropDown(below);
    }

    /**
     * Closing also runs the dismiss listener, which clears showing after its delay.
     */
    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
