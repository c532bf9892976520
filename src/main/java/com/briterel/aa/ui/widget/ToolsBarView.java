/*
 * Lays out a flat list of tool entries as a swipeable grid: showItems cuts the list into rows of
 * columnCount entries and pages of rowCount rows through nested Partition views, gives a
 * ViewPager2 an adapter that builds a page's rows when that page is bound, and draws one indicator
 * per page. The pages list, currentPage and the indicator children are shared by showItems, the
 * adapter, selectPage and the page-change callback, which together keep the widened indicator on
 * the page the pager shows. Grid size has to be set before showItems, because the split reads it
 * at that moment. The measure and size callbacks hold on to the tallest height seen since the last
 * showItems, so the bar keeps that height when a later measure offers less.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ServiceBtn;
import com.briterel.aa.entry.TargetPath;
import com.briterel.aa.ui.activities.LoginProxyActivity;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.core.app.ActivityOptionsCompat;
import unnamed.DensityUtils;
import unnamed.DrawableIds;
import unnamed.DrawableRes;
import org.greenrobot.eventbus.EventBus;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.RecyclerViewHolder;
import unnamed.StyleableRes;
import unnamed.ThemeDimens;

/**
 * 工艺条
 */
public class ToolsBarView extends LinearLayout {
    /**
     * 当前页
     */
    public int currentPage = -1;

    /**
     * 填充的内容
     */
    public List<List<List<ToolsBarEntry>>> pages;
    /**
     * 每页行数、列数
     */
    public int rowCount, columnCount;

    /**
     * Kept for inflating every grid cell in createItemView, using this view's context.
     */
    public final LayoutInflater inflater;

    public final ViewPager2 viewPager;

    public final ViewGroup indicatorContainer;
    /**
     * Tallest height recorded by onMeasure and onSizeChanged; zero means nothing recorded yet, and
     * showItems sets it back to zero so new data can measure shorter than the old.
     */
    public int mMeasuredHeight = 0; // 测量的高度

    public ToolsBarView(Context context) {
        this(context, null);
    }

    public ToolsBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ToolsBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Passing 0 for both default style arguments means only attributes on the tag itself are
        // read; rows is raised to at least 1, while columns defaults to 5 and is not clamped, so a
        // value below 1 makes partition throw once items are shown.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.ToolsBarView, 0, 0);
        rowCount = Math.max(1, array.getInteger(StyleableRes.ToolsBarView_rows, 1));
        columnCount = array.getInteger(StyleableRes.ToolsBarView_columns, 5);
        array.recycle();

        // Width fills the parent and height wraps content; when this view is added from XML, the
        // params built from the XML replace these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inflater = LayoutInflater.from(getContext());
        // Inflated with this view as root and attached, so the lookups below search those
        // children; getLayoutRes runs inside the constructor, so a subclass override runs before
        // the subclass's own fields are set.
        inflater.inflate(getLayoutRes(), this);
        // Both views come from the layout just inflated; the callback registered below routes
        // swipes to selectPage, which moves the indicator.
        viewPager = findViewById(IdRes.vp_one_line_view);
        indicatorContainer = findViewById(IdRes.ll_bottom);
        // 监听页面选中事件
        viewPager.registerOnPageChangeCallback(new PageChangeListener());
    }

    /**
     * Layout holding the pager and the indicator row; any override must contain both ids looked up
     * in the constructor.
     */
    public int getLayoutRes() {
        return LayoutIds.item_tools_bar_layout;
    }

    /**
     * Layout of one grid cell; createItemView looks up its title, image and badge views by id.
     */
    public int getItemLayoutRes() {
        return LayoutIds.item_tools_group;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * 将指定[list]按照指定[size]分割成多个集合
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        // Example: 12 entries split by 5 give rows of 5, 5 and 2, and those rows split by 2 give
        // the pages [[5, 5], [2]].
        Objects.requireNonNull(list, "List must not be null");
        if (size <= 0) {
            throw new IllegalArgumentException("Size must be greater than 0");
        }
        // Returns a lazy view over list, not a copy; size must be positive because Partition
        // divides by it.
        return new Partition<>(list, size);
    }

    /**
     * 填充一行的数据
     */
    public final void addItems(ViewGroup parent, int columnCount, List<ToolsBarEntry> datas) {
        // Runs max(size, columnCount) times so a short row is padded with weighted empty views: 2
        // entries in 5 columns give 2 cells and 3 spacers, keeping cells aligned with full rows,
        // while a longer row gets all its entries and no spacer.
        for (int i = 0; i < Math.max(datas.size(), columnCount); i++) {
            if (i < datas.size()) {
                parent.addView(createItemView(parent, datas.get(i), i));
            } else {
                // 补充空位
                parent.addView(new View(getContext()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1, 1));
            }
        }
    }

    /**
     * 创建一行的容器
     */
    public final ViewGroup createRowLayout(ViewGroup parent, int columnCount) {
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        // Children may draw beyond the row's bounds instead of being cut off at its edge.
        linearLayout.setClipChildren(false);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    /**
     * 页指示器
     */
    public void addIndicators(ViewGroup indicatorContainer, int count, int currentIndex) {
        // Old indicators are removed first so repeated showItems calls don't stack them.
        indicatorContainer.removeAllViews();
        // The selected indicator has its own width dimension, so updateIndicator can move the
        // selection later just by swapping widths and the selected state.
        int playing = getContext().getResources().getDimensionPixelOffset(ThemeDimens.indicator_selected_width);
        int normal = getContext().getResources().getDimensionPixelOffset(ThemeDimens.indicator_normal_width);
        int height = getContext().getResources().getDimensionPixelOffset(ThemeDimens.indicator_height);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(DrawableIds.indicator);

            int width;
            // If currentIndex is outside 0 to count - 1, no indicator starts selected.
            if (i == currentIndex) {
                // 当前页
                width = playing;
                imageView.setSelected(true);
            } else {
                width = normal;
                imageView.setSelected(false);
            }
            ViewGroup.MarginLayoutParams layoutParams;
            if (indicatorContainer instanceof LinearLayout) {
                layoutParams = new LinearLayout.LayoutParams(width, height);
            } else {
                layoutParams = new ViewGroup.MarginLayoutParams(width, height);
            }
            // A 5 dp gap goes before each indicator after the first, so count indicators have
            // count - 1 gaps.
            if (i != 0) {
                layoutParams.leftMargin = DensityUtils.dp2px(5.0F);
            }
            indicatorContainer.addView(imageView, layoutParams);
        }
    }

    /**
     * 点击事件
     *
     * @param itemView 被点击的view
     * @param item     数据
     */
    private void onItemClick(View itemView, ToolsBarEntry item, View v) {
        // For a user that hasValidUser accepts and whose type is "0", every entry except URLs
        // containing "kefuManager" opens the login proxy screen with no transition animation, and
        // the entry's own target is not opened.
        if (UserManager.getInstance().hasValidUser(itemView.getContext()) && UserManager.getInstance().getUser().getUserType().equals("0") && !item.getUrl().contains("kefuManager")) {
            Intent intent = new Intent(itemView.getContext(), LoginProxyActivity.class);
            Bundle options = ActivityOptionsCompat.makeCustomAnimation(itemView.getContext(), 0, 0).toBundle();
            itemView.getContext().startActivity(intent, options);
            return;
        }
        // 攻略底部直接跳转到攻略首页
        if (item.getUrl().contains("strategy")) {
            // URLs containing "strategy" are not opened here; a TargetPath event is posted on the
            // default EventBus for a subscriber to act on.
            EventBus.getDefault().post(new TargetPath(2, ""));
        } else {
            IntentDataHelper.getInstance().openUrl(getContext(), item.getUrl());
        }
    }

    /**
     * 创建子布局
     */
    public View createItemView(ViewGroup parent, ToolsBarEntry item, int position) {
        // Inflated against the row so its XML layout params are kept, but not attached; addItems
        // adds it.
        View itemView = inflater.inflate(getItemLayoutRes(), parent, false);
        TextView tv_tv_guide = itemView.findViewById(IdRes.tv_tv_guide);
        ImageView img_guide = itemView.findViewById(IdRes.img_guide);
        TextView tv_count = itemView.findViewById(IdRes.tv_count);
        ImageLoader.loadWithPlaceholder(img_guide.getContext(), item.getImage(), img_guide, DrawableRes.ic_tool_placeholder);
        tv_tv_guide.setText(item.getName());
        // The listener captures this entry, so each cell acts on its own URL.
        itemView.setOnClickListener(v -> onItemClick(itemView, item, v));
        // Badge is hidden for counts of 0 or less and otherwise capped as text: 7 shows "7", 150
        // shows "99+".
        tv_count.setVisibility((item.getCount() <= 0) ? View.GONE : View.VISIBLE);
        tv_count.setText((item.getCount() > 99) ? "99+" : String.valueOf(item.getCount()));
        return itemView;
    }

    /**
     * 切换页面
     */
    public void selectPage(int from, int to) {
        // Indicators are updated before the pager moves; from may be -1 or an index with no child,
        // which updateIndicator skips.
        updateIndicator(from, to);
        viewPager.setCurrentItem(to);
    }

    /**
     * Example: a first measure gives 240 px and is recorded; a later measure offered 180 px still
     * reports 240 px, while one offered 300 px is measured normally and a taller result raises the
     * record.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 固定推荐钻石高度
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the offered height is below the largest seen, children are measured normally and
        // the largest height is then kept with the newly measured width.
        if (height < mMeasuredHeight) {
            Log.i("ToolsBarView", "onMeasure: -----height：" + height + "---mMeasuredHeight:" + mMeasuredHeight);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), mMeasuredHeight); // 固定高度
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 正常测量
        }
        // Checked after either branch, so the record only rises between showItems calls.
        int measuredHeight = getMeasuredHeight();
        if (measuredHeight > mMeasuredHeight) {
            mMeasuredHeight = measuredHeight;
        }
        Log.i("ToolsBarView", "onMeasure: ------measuredHeight：" + measuredHeight + "---mMeasuredHeight:" + mMeasuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A taller laid-out size raises the record only while pages exist, and the record rather
        // than h is passed on as the new height.
        if (h > mMeasuredHeight && pages != null && pages.size() > 0) {
            mMeasuredHeight = h;
        }
        super.onSizeChanged(w, mMeasuredHeight, oldw, oldh);
        Log.i("ToolsBarView", "onSizeChanged: " + h + "---mMeasuredHeight:" + mMeasuredHeight);
    }

    /**
     * 更新指示器
     */
    public final void updateIndicator(int from, int to) {
        // getChildAt gives null for an index outside the children, such as the -1 used before the
        // first page, so each half is skipped on its own.
        View fromView = indicatorContainer.getChildAt(from);
        if (fromView != null) {
            ViewGroup.LayoutParams layoutParams = fromView.getLayoutParams();
            // The existing params object is edited and set back, which requests a new layout with
            // the changed width.
            layoutParams.width = getContext().getResources().getDimensionPixelOffset(ThemeDimens.indicator_normal_width);
            fromView.setLayoutParams(layoutParams);
            fromView.setSelected(false);
        }
        View toView = indicatorContainer.getChildAt(to);
        if (toView != null) {
            ViewGroup.LayoutParams layoutParams = toView.getLayoutParams();
            layoutParams.width = getContext().getResources().getDimensionPixelOffset(ThemeDimens.indicator_selected_width);
            toView.setLayoutParams(layoutParams);
            toView.setSelected(true);
        }
    }

    /**
     * 设置大小，必须在设置Items之前调用
     */
    public void setGridSize(int rows, int columns) {
        // Only stores the sizes; pages already shown keep their split until showItems runs again.
        rowCount = rows;
        columnCount = columns;
    }

    /**
     * 设置数据
     */
    public void setData(List<ServiceBtn.ToolModules.ModulesBean> entries, int rows, int columns) {
        // Always starts at page 0 after resizing the grid.
        setGridSize(rows, columns);
        showItems(toEntries(entries), 0);
    }

    public static List<ToolsBarView.ToolsBarEntry> toEntries(List<ServiceBtn.ToolModules.ModulesBean> guides) {
        List<ToolsBarView.ToolsBarEntry> entries = new ArrayList<>();
        for (ServiceBtn.ToolModules.ModulesBean item : guides) {
            // Maps img, name, url and countNum one to one, in list order.
            entries.add(new ToolsBarView.ToolsBarEntry(item.img, item.name, item.url, item.countNum));
        }
        return entries;
    }

    /**
     * 设置列表钻石
     *
     * @param entries 列表
     */
    public void showItems(List<ToolsBarEntry> entries, int position) {
        // A null or empty list hides the whole bar and returns before pages, the adapter or
        // currentPage are touched, so the previous data stays in place while hidden.
        if (entries == null || entries.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        // Reset so the height recorded for the previous data cannot keep the bar taller than the
        // new pages need.
        mMeasuredHeight = 0;
        Log.i("ToolsBarView", "setItems: ---mMeasuredHeight:" + mMeasuredHeight);
        setVisibility(View.VISIBLE);
        // 拆分分页
        List<List<List<ToolsBarEntry>>> pageList = partition(partition(entries, columnCount), rowCount);
        pages = pageList;
        // 设置适配器
        this.viewPager.setAdapter(new ToolsPageAdapter(pages.size()));
        // Indicators are rebuilt with position already selected; selectPage then moves the pager
        // and applies the widths again.
        addIndicators(indicatorContainer, pages.size(), position);
        selectPage(currentPage, position);
        // Stored after selectPage so updateIndicator receives the page shown before.
        currentPage = position;
        if (pages.size() > 1) {
            indicatorContainer.setVisibility(View.VISIBLE);
        } else {
            indicatorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 工艺引导实体
     */
    public static class ToolsBarEntry {
        /**
         * image goes to ImageLoader with a placeholder, and count drives the badge in
         * createItemView.
         */
        public String image;
        public String name;
        public String url;
        public int count;

        public ToolsBarEntry(String image, String name, String url, int count) {
            this.image = image;
            this.name = name;
            this.url = url;
            this.count = count;
        }

        public String getUrl() {
            return url;
        }

        public int getCount() {
            return count;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 分页工具
     */
    public static class Partition<T> extends AbstractList<List<T>> {
        public final List<T> items;
        public final int pageSize;

        public Partition(List<T> items, int pageSize) {
            this.items = items;
            this.pageSize = pageSize;
        }

        @Override
        public List<T> get(int index) {
            int size = size();
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            if (index < 0) {
                throw new IndexOutOfBoundsException("Index " + index + " must not be negative");
            }
            if (index >= size) {
                throw new IndexOutOfBoundsException("Index " + index + " must be less than size " + size);
            }
            // Example: index 2 of 12 items at pageSize 5 spans 10 to min(15, 12) = 12, a 2-item
            // subList backed by items.
            int fromIndex = index * pageSize;
            int toIndex = Math.min(fromIndex + pageSize, items.size());
            return items.subList(fromIndex, toIndex);
        }

        @Override
        public boolean isEmpty() {
            // Answers from the backing list, matching size() == 0.
            return items.isEmpty();
        }

        @Override
        public int size() {
            // Ceiling division: 12 items at pageSize 5 give (12 + 4) / 5 = 3 pages, and an empty
            // list gives 0.
            return (items.size() + pageSize - 1) / pageSize;
        }
    }

    public class ToolsPageAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        /**
         * Page count is fixed at construction; showItems builds a new adapter whenever pages
         * changes.
         */
        public final int itemCount;

        public ToolsPageAdapter(int itemCount) {
            this.itemCount = itemCount;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each page is an empty vertical container filling the pager, as ViewPager2 requires
            // of its pages; rows are added on bind.
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return new RecyclerViewHolder(linearLayout);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            LinearLayout pageLayout = (LinearLayout) holder.itemView;
            // Holders are reused across pages, so earlier rows are removed before the page at
            // position is built.
            pageLayout.removeAllViews();

            // Reads the outer pages field at bind time, so it must still match the count this
            // adapter was given.
            List<List<ToolsBarEntry>> page = pages.get(position);
            for (int i = 0; i < page.size(); i++) {
                // One horizontal row per row list, filled and padded by addItems to columnCount
                // cells.
                ViewGroup rowLayout = createRowLayout(pageLayout, rowCount);
                pageLayout.addView(rowLayout);

                List<ToolsBarEntry> row = page.get(i);
                addItems(rowLayout, columnCount, row);
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * viewpager2页面切换监听器
     */
    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            // Ignores a selection equal to currentPage, as after showItems has moved the pager and
            // stored the page; any other selection updates the indicators and records the new
            // page.
            if (position != currentPage) {
                selectPage(currentPage, position);
                currentPage = position;
            }
        }
    }
}
