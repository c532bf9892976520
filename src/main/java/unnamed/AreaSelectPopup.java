/*
 * Two adapters draw from the same state: provinceAdapter lists every province, and cityAdapter
 * lists the current province's row plus its cities. chosen holds the picked areas and
 * currentProvince holds the province shown on the right; each adapter reads both fields when it
 * binds a row. Row taps change that state, and refresh redraws both columns. show loads the
 * caller's choice into chosen and drops the panel below the anchor's parent; confirm dismisses it
 * and passes a copy of chosen to the listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.entry.ProductArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The area (区域) filter of the product list: a panel under the filter bar with the provinces on the
 * left and, for the province picked there, the whole province and its cities on the right. Any number
 * of areas may be chosen, across provinces; reset clears the choice, confirm hands it to the listener.
 * showing stays true until shortly after the panel closes, so the tap that closes it does not open it
 * again.
 */
public class AreaSelectPopup {

    public interface OnSelectedListener {
        void onSelected(List<ProductArea> selected);
    }

    /**
     * Set by show and cleared 100 ms after dismissal; callers read it through isShowing.
     */
    public boolean showing;
    private final View anchor;
    private final List<ProductArea> provinces = new ArrayList<>();
    private final List<ProductArea> chosen = new ArrayList<>();
    /**
     * Both adapters use one item layout; the flag decides whether rows render as province or city
     * rows.
     */
    private final AreaAdapter provinceAdapter = new AreaAdapter(true);
    private final AreaAdapter cityAdapter = new AreaAdapter(false);
    private PopupWindow popup;
    private ProductArea currentProvince;
    private OnSelectedListener onSelectedListener;

    private class AreaAdapter extends BaseRecyclerAdapter<ProductArea, RecyclerViewHolder> {
        private final boolean provinceColumn;

        AreaAdapter(boolean provinceColumn) {
            super(R.layout.item_area);
            this.provinceColumn = provinceColumn;
        }

        @Override
        protected void convert(RecyclerViewHolder holder, ProductArea item) {
            TextView text = holder.getView(R.id.tv_area);
            // Only the first row of the city column is the province itself, labelled as the whole
            // province.
            boolean wholeProvince = !provinceColumn && item == currentProvince;
            text.setText(wholeProvince ? text.getContext().getString(R.string.home_area_whole, item.getName()) : item.getName());
            // A province row is highlighted when it is the one shown or when any choice lies
            // inside it; a city row only when it is chosen itself.
            text.setSelected(provinceColumn ? item == currentProvince || hasChoiceIn(item) : chosen.contains(item));
        }
    }

    public AreaSelectPopup(Activity activity, View anchor, List<ProductArea> areas, int maxHeight) {
        this.anchor = anchor;
        if (areas != null) {
            provinces.addAll(areas);
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_area_select, null);
        RecyclerView provinceList = content.findViewById(R.id.rv_province);
        provinceList.setLayoutManager(new LinearLayoutManager(activity));
        provinceList.setAdapter(provinceAdapter);
        RecyclerView cityList = content.findViewById(R.id.rv_city);
        cityList.setLayoutManager(new LinearLayoutManager(activity));
        cityList.setAdapter(cityAdapter);
        // Copied list in the same order as provinces, so a click position indexes provinces
        // directly.
        provinceAdapter.setNewData(new ArrayList<>(provinces));
        provinceAdapter.setOnItemClickListener((a, view, position) -> showProvince(provinces.get(position)));
        // getItem may return null, which toggle ignores.
        cityAdapter.setOnItemClickListener((a, view, position) -> toggle(cityAdapter.getItem(position)));
        content.findViewById(R.id.tv_area_reset).setOnClickListener(v -> {
            chosen.clear();
            refresh();
        });
        content.findViewById(R.id.tv_area_sure).setOnClickListener(v -> {
            // The listener receives a copy of chosen, so later taps in the panel do not change the
            // list it holds.
            popup.dismiss();
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(new ArrayList<>(chosen));
            }
        });
        // The content is measured at most screen-wide and with unbounded height to get its natural
        // height.
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: maxHeight 800 with a measured 1200 gives 800; a measured 600 gives
        // WRAP_CONTENT; a maxHeight of 0 or less always gives WRAP_CONTENT.
        int height = maxHeight > 0 && content.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // The delay keeps showing true while the same tap that closed the panel reaches the filter
        // button, so that tap does not open it again.
        popup.setOnDismissListener(() -> anchor.postDelayed(() -> showing = false, 100));
        // The right column starts on the first province; with no provinces both columns stay
        // empty.
        if (!provinces.isEmpty()) {
            showProvince(provinces.get(0));
        }
    }

    /**
     * Matches by List.contains, so ProductArea equality decides; true if the province itself or
     * any of its cities is chosen.
     */
    private boolean hasChoiceIn(ProductArea province) {
        if (chosen.contains(province)) {
            return true;
        }
        if (province.getChildrens() != null) {
            for (ProductArea city : province.getChildrens()) {
                if (chosen.contains(city)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The province heads its own city list, so picking that first row means choosing the whole
     * province.
     */
    private void showProvince(ProductArea province) {
        currentProvince = province;
        List<ProductArea> rows = new ArrayList<>();
        rows.add(province);
        if (province.getChildrens() != null) {
            rows.addAll(province.getChildrens());
        }
        cityAdapter.setNewData(rows);
        provinceAdapter.notifyDataSetChanged();
    }

    /** The whole province and its cities exclude each other. */
    private void toggle(ProductArea area) {
        if (area == null) {
            return;
        }
        // A second tap on a chosen area removes it.
        if (chosen.remove(area)) {
            refresh();
            return;
        }
        // Example: chosen holds city A of the shown province. Tapping the whole province removes A
        // and adds the province. A later tap on city B removes the province and adds B. Choices in
        // other provinces are untouched.
        if (area == currentProvince) {
            if (area.getChildrens() != null) {
                chosen.removeAll(area.getChildrens());
            }
        } else {
            chosen.remove(currentProvince);
        }
        chosen.add(area);
        refresh();
    }

    private void refresh() {
        provinceAdapter.notifyDataSetChanged();
        cityAdapter.notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Opens the panel with the given areas chosen. */
    public void show(List<ProductArea> selected) {
        // Replaces any unconfirmed earlier choice with the caller's list; selected must not be
        // null.
        chosen.clear();
        chosen.addAll(selected);
        refresh();
        showing = true;
        // The panel drops below the anchor's parent, the whole filter bar, when there is one;
        // otherwise below the anchor.
        View below = anchor.getParent() instanceof View ? (View) anchor.getParent() : anchor;
        popup.showAsDropDown(below);
    }

    public void dismiss() {
        // Guarded so that a call while closed does nothing and does not run the dismiss listener.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
