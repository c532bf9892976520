package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.ui.activities.WebsiteEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools of the store's toolbar, then an "add" cell. A tap on a tool or on "add" opens the tool
 * editor (WebsiteEditActivity type 4) for the fragment's result (request 4, with the tool and its
 * position, -1 for a new one).
 */
public class WebsiteToolbarAdapter extends BaseRecyclerAdapter<WebsiteInfo.Toolbar, RecyclerViewHolder> {
    public static final int MAX_TOOLS = 4;

    private final Fragment fragment;
    private final WebsitePreview preview;

    public WebsiteToolbarAdapter(Fragment fragment, RecyclerView recyclerView, WebsitePreview preview) {
        super(LayoutIds.item_website_toolbar,
                preview.header.toolbar != null ? new ArrayList<>(preview.header.toolbar) : null);
        this.fragment = fragment;
        this.preview = preview;
        View add = LayoutInflater.from(recyclerView.getContext())
                .inflate(LayoutIds.item_website_toolbar_add, recyclerView, false);
        add.setOnClickListener(v -> openEditor(null, -1));
        addFooterView(add);
        setOnItemClickListener((adapter, view, position) -> openEditor(getItem(position), position));
    }

    private void openEditor(WebsiteInfo.Toolbar toolbar, int position) {
        Intent intent = new Intent(fragment.getContext(), WebsiteEditActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("title", toolbar == null ? "添加工具" : "编辑工具");
        intent.putExtra("callback_data", toolbar);
        intent.putExtra("callback_position", position);
        fragment.startActivityForResult(intent, 4);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, WebsiteInfo.Toolbar item) {
        helper.setText(IdRes.tv_name, item.name);
        ImageLoader.loadWithPlaceholder(helper.itemView.getContext(), item.icon, helper.getView(IdRes.iv_icon),
                DrawableRes.placeholder);
    }

    /**
     * The tools as they stand now.
     */
    public List<WebsiteInfo.Toolbar> getToolbars() {
        return getData();
    }

    /**
     * Writes the tools as they stand into the preview's header.
     */
    public void refreshToolbars() {
        preview.header.toolbar = new ArrayList<>(getData());
    }

    public boolean canAddMore() {
        return getData().size() < MAX_TOOLS;
    }

    public void addItem(WebsiteInfo.Toolbar toolbar) {
        getData().add(toolbar);
        notifyItemInserted(getHeaderLayoutCount() + getData().size() - 1);
    }
}
