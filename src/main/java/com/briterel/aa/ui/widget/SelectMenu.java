package com.briterel.aa.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * A drop-down choice: shows the selected item; a tap opens the list under it, and picking an item
 * selects it and closes the list.
 */
public class SelectMenu extends TextView {

    private String[] items = new String[0];
    private int selectedIndex;
    private ListPopupWindow popup;

    public SelectMenu(Context context) {
        this(context, null);
    }

    public SelectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> show());
    }

    public void setItems(String[] items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        setText(selectedIndex >= 0 && selectedIndex < items.length ? items[selectedIndex] : "");
    }

    public void show() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                setItems(items, position);
                popup.dismiss();
            });
        }
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.show();
    }

    /** Closes the open list after delayMs (at once for 0). */
    public void hide(long delayMs) {
        if (popup != null && popup.isShowing()) {
            postDelayed(popup::dismiss, delayMs);
        }
    }
}
