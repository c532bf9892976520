/*
 * Loads two server responses one after the other, website info and then product types, and shows
 * them as a preview: a banner, a header with a share menu, and a one- or two-level tab tree in a
 * child RootFragment tagged "content". mPreview holds the loaded header and tabs and is the shared
 * state that the tab callbacks, the share action and the banner clicks all read. selectPosition
 * keeps the selected tab path, is saved in instance state, and is handed to each new tab fragment
 * so the selection comes back after the tabs are rebuilt. WebsiteBus events on the main thread
 * replace mPreview and redraw only the part named by the event type. The fragment is also the tab
 * adapter and callback, and styles tab views by the header's navBtnStyle (2 means flat buttons)
 * and its theme color.
 */
package com.briterel.aa.ui.fragments.website;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.briterel.aa.entry.Share;
import com.briterel.aa.entry.WebsiteBus;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.ShareActivity;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;
import com.youth.banner.Banner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.InitialLoad;
import unnamed.ThemeDimens;
import unnamed.StringRes;
import unnamed.LayoutIds;
import unnamed.ColorRes;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.DrawableRes;
import unnamed.BannerImageLoader;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.TabViewIds;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
import unnamed.IntentDataHelper;
import androidx.core.app.ActivityOptionsCompat;
import org.greenrobot.eventbus.Subscribe;

/**
 * 网站主页
 */
public class WebsiteHomeFragment extends BaseFragment implements RootFragment.TabCallback, TabAdapter, TabProvider {

    /**
     * The index maps straight into mPreview.header.banner because updateHeader builds the image
     * list in that same order from the header that mPreview holds. An index outside the list
     * throws.
     */
    public void onBannerClick(int index) {
        IntentDataHelper.getInstance().openUrl(getActivity(), mPreview.header.banner.get(index).bannerUrl);
    }

    /**
     * Receives the loaded header after the tabs load, null when the website info request fails,
     * and the new header on each bus event that carries one.
     */
    public interface HeaderListener {
        void onHeaderUpdated(WebsiteInfo e);
    }

    /**
     * Set to true only when the server's editPermit is exactly "1"; any other value, or null,
     * gives false.
     */
    public boolean editable = false;
    /**
     * Index [0] is the top-level tab and [1] the second-level tab, written by onItemClick. It is
     * saved, restored and passed to each new tab fragment.
     */
    public final int[] selectPosition = new int[2];
    public Banner banner;
    public LinearLayout toolbarContainer;
    public ViewGroup contentContainer;
    public ViewGroup statusContainer;
    /**
     * Replaced on every showTabs call; after recreation it is found again by the "content" tag.
     */
    public RootFragment tabFragment;
    public View emptyView;
    /**
     * While true, finishHost does nothing, so the host stays open.
     */
    public boolean stateLocked;
    public HeaderListener listener;
    /**
     * Holds the header and tab list shown. It is replaced whole by restored state and by bus
     * events.
     */
    public WebsitePreview mPreview = new WebsitePreview();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // State is read before super.onCreate, so the fields are filled before the base class
        // runs. The position array is copied only when it has exactly two entries; otherwise both
        // indices stay 0.
        if (savedInstanceState != null) {
            mPreview = savedInstanceState.getParcelable("mPreview");
            int[] intArray = savedInstanceState.getIntArray("mSelectPosition");
            if (intArray != null && intArray.length == 2) {
                selectPosition[0] = intArray[0];
                selectPosition[1] = intArray[1];
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_website_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before anything is loaded, because loadWebsiteInfo shows its loading
        // view in statusContainer.
        bindViews(view);
        // Paired with unregister in onDestroyView, so each created view is matched by one
        // teardown.
        EventBus.getDefault().register(this);
    }

    public void setStateLocked(boolean stateLocked) {
        this.stateLocked = stateLocked;
    }

    @Override
    public void finishHost() {
        if (!stateLocked) {
            super.finishHost();
        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The network load runs only on the first visibility; later visibility only restarts the
        // banner.
        loadWebsiteInfo();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Autoplay restarts only when the banner is visible, which updateHeader allows only when
        // there are banner images.
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void bindViews(View root) {
        statusContainer = root.findViewById(IdRes.status_container);
        banner = root.findViewById(IdRes.banner);
        // The image loader must be set before updateHeader calls banner.update.
        banner.setImageLoader(new BannerImageLoader());
        toolbarContainer = root.findViewById(IdRes.toolbar_container);
        contentContainer = root.findViewById(IdRes.content_container);
        emptyView = root.findViewById(IdRes.empty_view);
        // A plain header is shown until data arrives; setupShareMenu then replaces it with one
        // that has a share icon.
        initSimpleHeader(root, "微店预览");
    }

    /**
     * Rebuilds the header with one share menu item. The share data is read from mPreview when the
     * item is tapped, not from the argument.
     */
    public final void setupShareMenu(WebsiteInfo e) {
        initHeader(getView(), "微店预览", new int[]{DrawableRes.ic_share}, this::onShareClick);
        getHeaderHelper().getHeaderView()
                .setMenuColor(getResources().getColor(ColorRes.menu_color));
    }

    /**
     * Reads name, description, URL and icon from mPreview.header. The share menu exists only after
     * a header has been set, so the header is present by the time this runs.
     */
    private void onShareClick(View view, int position) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("target", ShareActivity.TARGET_WEBPAGE);
        intent.putExtra("apiPermissionCode", "APP_MICROSTORE_SHARE");
        intent.putExtra("share_data", new Share.Webpage(
                mPreview.header.websiteName,
                mPreview.header.wechatShareDescribe,
                mPreview.header.indexUrl,
                mPreview.header.wechatShareIcon
        ));
        // Zero animation resources give the new activity no enter or exit animation.
        startActivity(intent,
                ActivityOptionsCompat.makeCustomAnimation(requireActivity(), 0, 0).toBundle());
    }

    /**
     * First of two chained requests; the second, loadProductTypes, starts only after this one
     * succeeds, and the header shows only when both succeed.
     */
    @InitialLoad
    public final void loadWebsiteInfo() {
        //加载状态
        final LoadingDialog loading = new LoadingDialog(requireActivity(), statusContainer, this);
        loading.show(getString(StringRes.loading));
        final String api = ApiConfig.a + "/app/custom/query";
        // The query is sent with no parameters.
        final HashMap params = new HashMap<>();
        HttpRequester.getInstance()
                .request(api, params, new RequestCallback2<WebsiteInfo>(this) {
                    @Override
                    public void onFailure(int i, int err, String msg, String msg1) {
                        super.onFailure(i, err, msg, msg1);
                        loading.showError(msg);
                        // A null header tells the listener that loading failed.
                        if (WebsiteHomeFragment.getListener(WebsiteHomeFragment.this) != null) {
                            WebsiteHomeFragment.getListener(WebsiteHomeFragment.this).onHeaderUpdated(null);
                        }
                    }

                    @Override
                    public void onSuccess(WebsiteInfo e) {
                        super.onSuccess(e);
                        // A default theme is filled in so that later reads of
                        // theme.productTypeColor in the tab styling find a theme object.
                        if (e.theme == null) {
                            e.theme = WebsiteInfo.Theme.makeDef();
                        }
                        //手机端是否允许编辑，0为否，1为是
                        editable = TextUtils.equals(e.editPermit, "1");
                        // The same loading view is passed on; it is closed only when the product
                        // type request ends.
                        requestTabsFor(WebsiteHomeFragment.this, loading, e);
                    }
                });
    }

    /**
     * The header is kept only in this closure, and written into mPreview only after the tabs
     * arrive.
     */
    public final void loadProductTypes(LoadingDialog loading, WebsiteInfo header) {
        final String api = ApiConfig.a + "/app/custom/queryCustomProductType";
        final HashMap params = new HashMap<>();
        HttpRequester.getInstance().request(api, params, new RequestCallback2<ArrayList<WebsiteInfo.Tabbar>>(this) {
            @Override
            public void onFailure(int i, int err, String msg, String msg1) {
                super.onFailure(i, err, msg, msg1);
                if (loading != null) {
                    loading.showError(msg);
                }
                // On failure the loading view shows the error and the empty view is shown.
                WebsiteHomeFragment.getEmptyView(WebsiteHomeFragment.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ArrayList<WebsiteInfo.Tabbar> e) {
                // An empty list returns early, before super.onSuccess. The loading view is
                // dismissed and mPreview is not touched; the empty view is shown.
                if (e.size() == 0) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    WebsiteHomeFragment.getEmptyView(WebsiteHomeFragment.this).setVisibility(View.VISIBLE);
                    return;
                }
                super.onSuccess(e);
                if (loading != null) {
                    loading.dismiss();
                }
                // This is the only place a successful load writes header and tabs into mPreview,
                // and it happens before updateHeader and showTabs read it.
                mPreview.header = header;
                mPreview.tabs = e;
                updateHeader(header);
                // navBtnStyle 2 selects the flat style with no second level; any other value
                // builds two levels.
                showTabs(e, header.navBtnStyle == 2);
                if (WebsiteHomeFragment.getListener(WebsiteHomeFragment.this) != null) {
                    WebsiteHomeFragment.getListener(WebsiteHomeFragment.this).onHeaderUpdated(header);
                }
            }
        });
    }

    /**
     * Sets up the share menu, shows or hides the banner, and clears the toolbar row.
     */
    public final void updateHeader(WebsiteInfo website) {
        setupShareMenu(website);

        List<WebsiteInfo.Banner> banners = website.banner;
        if (banners == null || banners.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);

            // The click listener is set again on each update; the index it gets is resolved in
            // onBannerClick.
            banner.setOnBannerListener(position -> onBannerClick(position));

            // Image URLs keep the order of website.banner, so banner position n opens banner n's
            // URL.
            List<String> images = new ArrayList<>(website.banner.size());
            for (WebsiteInfo.Banner e : website.banner) {
                images.add(e.bannerImg);
            }
            banner.update(images);
        }

        // The toolbar container is emptied and hidden; the toolbar data stays in the header, where
        // the toolbar editor reads it.

        toolbarContainer.removeAllViews();
        toolbarContainer.setVisibility(View.GONE);
    }

    /**
     * With navBtnStyle 2 each level uses the button container. Otherwise the divider is kept only
     * at position 0.
     */
    @Override
    public View onCreateView(int position, int total, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPreview.header.navBtnStyle == 2) {
            return inflater.inflate(LayoutIds.website_nav_button_container, container, false);
        }
        View view = inflater.inflate(LayoutIds.website_nav_container, container, false);
        if (position > 0) {
            view.findViewById(IdRes.divider).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Records the tapped index for its level; level must be 0 or 1 because selectPosition has two
     * slots. Button style and level 1 mark the view selected and return true; level 0 makes the
     * title bold and returns false.
     */
    @Override
    public boolean onItemClick(int level, View view, int position) {
        selectPosition[level] = position;
        if (mPreview.header.navBtnStyle == 2) {
            view.setSelected(true);
            return true;
        }
        if (level == 1) {
            view.setSelected(true);
            return true;
        }
        if (level == 0) {
            TextView titleView = view.findViewById(TabViewIds.title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            return false;
        }
        return false;
    }

    /**
     * Undoes what onItemClick did for the same level: clears the selected state, or puts the
     * level-0 title back to the normal typeface, with the same return values.
     */
    @Override
    public boolean onItemTouch(int level, View view, int position) {
        if (mPreview.header.navBtnStyle == 2) {
            view.setSelected(false);
            return true;
        }
        if (level == 1) {
            view.setSelected(false);
            return true;
        }
        if (level == 0) {
            TextView titleView = view.findViewById(TabViewIds.title);
            titleView.setTypeface(Typeface.DEFAULT);
            return false;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(int level, View view, int position) {
        return RootFragment.TabCallback.super.onItemLongClick(level, view, position);
    }

    /**
     * Builds one tab view. Button style ignores depth; otherwise depth 0 gets an underline
     * indicator and depth 1 a recolored pill. Any other depth returns null.
     */
    @Override
    public View createItemView(int depth, LayoutInflater inflater, ViewGroup parent, List<TabItem> entry, int position) {
        if (mPreview.header.navBtnStyle == 2) {
            View view = inflater.inflate(LayoutIds.item_website_nav_button, parent, false);
            TextView titleView = view.findViewById(IdRes.tv_title);
            titleView.setText((String) entry.get(position).getTitle());

            // The selected drawable is added first because a StateListDrawable uses the first
            // state that matches, and the empty state set matches everything.
            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(
                    parseColorOr(mPreview.header.theme.productTypeColor, getResources().getColor(ColorRes.theme_color))
            );
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelOffset(ThemeDimens.nav_button_radius));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, gradientDrawable);

            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(
                    getResources().getColor(ColorRes.nav_button_normal)
            );
            gradientDrawable2.setCornerRadius(getResources().getDimensionPixelOffset(ThemeDimens.nav_button_radius));
            stateListDrawable.addState(new int[]{}, gradientDrawable2);
            view.setBackground(stateListDrawable);
            return view;
        } else if (depth == 0) {
            View view = RootFragment.inflateSelectableTab(inflater, parent, entry, position);
            TextView titleView = view.findViewById(TabViewIds.title);
            View lineView = view.findViewById(TabViewIds.background);

            //前两个颜色分别对应着两种状态，状态列表为：
            int[][] states = new int[][]{
                    //选中的状态
                    new int[]{android.R.attr.state_selected},

                    //未选中的状态
                    new int[]{},
            };

            //也对应上面 状态列表 的数目
            int[] colors = new int[]{parseColorOr(mPreview.header.theme.productTypeColor, getResources().getColor(ColorRes.theme_color)),
                    Color.parseColor("#333333")
            };
            //使用状态选择器设置颜色
            ColorStateList colorStateList = new ColorStateList(states, colors);

            titleView.setTextColor(colorStateList);
            StateListDrawable stateListDrawable = new StateListDrawable();

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(
                    parseColorOr(mPreview.header.theme.productTypeColor, getResources().getColor(ColorRes.theme_color))
            );
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelOffset(ThemeDimens.nav_button_radius));

            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, gradientDrawable);
            Drawable drawable = ContextCompat.getDrawable(requireContext(), ColorRes.indicator_normal);

            stateListDrawable.addState(new int[]{}, drawable);
            lineView.setBackground(stateListDrawable);
            return view;
        } else if (depth == 1) {
            // Second-level tab: the existing background's state drawables are recolored in place
            // instead of building new ones.
            View view = RootFragment.inflatePlainTab(inflater, parent, entry, position);
            TextView tv = view.findViewById(TabViewIds.title);

            int color = parseColorOr(mPreview.header.theme.productTypeColor, getResources().getColor(ColorRes.theme_color));


            // Only a StateListDrawable background is recolored. Entries 1 and 2 get alpha 25 of
            // 255, about 10% opacity, for a faint tint; entry 0 stays fully opaque.
            Drawable d = tv.getBackground();
            if (d instanceof StateListDrawable) {

                // The reflective lookup returns null on failure, and the instanceof check then
                // skips that entry.
                Drawable d1 = getStateDrawableAt((StateListDrawable) tv.getBackground(), 0);
                if (d1 instanceof GradientDrawable) {
                    ((GradientDrawable) d1).setColor(color);
                }
                Drawable d2 = getStateDrawableAt((StateListDrawable) tv.getBackground(), 1);
                if (d2 instanceof GradientDrawable) {
                    ((GradientDrawable) d2).setColor(color);
                    d2.setAlpha(25);
                }
                Drawable d3 = getStateDrawableAt((StateListDrawable) tv.getBackground(), 2);
                if (d3 instanceof GradientDrawable) {
                    ((GradientDrawable) d3).setColor(color);
                    d3.setAlpha(25);
                }
            }
            //前两个颜色分别对应着两种状态，状态列表为：
            int[][] states = new int[][]{
                    //选中的状态
                    new int[]{android.R.attr.state_selected},

                    //未选中的状态
                    new int[]{},
            };
            //也对应上面 状态列表 的数目
            int[] colors =
                    new int[]{Color.WHITE,
                            parseColorOr(mPreview.header.theme.productTypeColor, getResources().getColor(ColorRes.theme_color))
                    };

            //使用状态选择器设置颜色
            tv.setTextColor(new ColorStateList(states, colors));
            return view;
        }

        return null;
    }

    /**
     * Calls StateListDrawable's getStateDrawable(int) by reflection. Any exception, such as a
     * missing method or a bad index, gives null.
     */
    public final Drawable getStateDrawableAt(StateListDrawable stateListDrawable, int index) {
        try {
            Method getStateDrawable = stateListDrawable.getClass().getDeclaredMethod("getStateDrawable", int.class);
            return (Drawable) getStateDrawable.invoke(stateListDrawable, index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new array is stored, so later selection changes do not alter the preview already returned.
     */
    public WebsitePreview attachSelectPosition() {
        mPreview.position = new int[]{selectPosition[0], selectPosition[1]};
        return mPreview;
    }

    /**
     * Works on clones so the added "全部" entries never reach mPreview.tabs. Each parent with
     * children gets a first child with the parent's id; for example, parent id 7 with children B
     * and C becomes children [全部(7), B, C].
     */
    public final void showTabs(List<WebsiteInfo.Tabbar> tabbars, boolean flowStyle) {
        //把全部全部归到其父标签下
        ArrayList<WebsiteInfo.Tabbar> another = new ArrayList<>();
        if (tabbars != null && tabbars.size() > 0) {
            for (int i = 0; i < tabbars.size(); i++) {
                WebsiteInfo.Tabbar clone = tabbars.get(i).clone();
                if (clone.children != null && clone.children.size() > 0) {
                    clone.children.add(0, new WebsiteInfo.Tabbar("全部", clone.id));
                }
                another.add(clone);
            }
        }

        // 创建分级标签
        ArrayList<TabItem> tabs = new ArrayList<>();
        if (another.size() > 0) {
            // Flat style makes one tab per parent and ignores children, so the added "全部" entries
            // are not shown.
            if (flowStyle) {//不分级
                for (int i = 0; i < another.size(); i++) {
                    WebsiteInfo.Tabbar parent = another.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", parent.id);
                    bundle.putString("isAll", parent.isAll);
                    bundle.putParcelable("mTheme", mPreview.header.theme);
                    tabs.add(
                            new TabItem(
                                    parent.name,
                                    WebsiteContentFragment.class,
                                    bundle));
                }
            } else {//二级分级
                for (int i = 0; i < another.size(); i++) {
                    WebsiteInfo.Tabbar parent = another.get(i);
                    ArrayList<WebsiteInfo.Tabbar> children = parent.children;
                    if (children != null && children.size() > 0) {
                        ArrayList<TabItem> entries = new ArrayList<>();
                        for (WebsiteInfo.Tabbar e : children) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", e.id);
                            // Children take isAll from their parent, not from themselves.
                            bundle.putString("isAll", parent.isAll);
                            bundle.putParcelable("mTheme", mPreview.header.theme);
                            entries.add(
                                    new TabItem(
                                            e.name,
                                            WebsiteContentFragment.class,
                                            bundle)
                            );
                        }
                        tabs.add(
                                new TabItem(
                                        parent.name,
                                        entries));

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", parent.id);
                        bundle.putString("isAll", parent.isAll);
                        bundle.putParcelable("mTheme", mPreview.header.theme);
                        tabs.add(
                                new TabItem(
                                        parent.name,
                                        WebsiteContentFragment.class,
                                        bundle));

                    }
                }
            }
        }
        // The old tab fragment is removed and the new one added in one transaction, so the old one
        // is never left showing beside the new one.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (tabFragment == null) {
            // After recreation the field is null, so the fragment left from before is found by its
            // tag.
            tabFragment = (RootFragment) getChildFragmentManager().findFragmentByTag("content");
        }
        if (tabFragment != null) {
            fragmentTransaction.remove(tabFragment);
        }

        // With no tabs, the old fragment is still removed and the content area stays empty.
        if (tabs.size() > 0) {
            // 创建标签Fragment
            tabFragment = RootFragment.newInstance2(tabs);
            // The saved path is passed in so the rebuilt tabs open on the earlier selection.
            tabFragment.restorePath(selectPosition);
            if (!tabFragment.isAdded()) {
                fragmentTransaction.add(contentContainer.getId(), tabFragment, "content");
            }
            fragmentTransaction.show(tabFragment);
        }
        // Commits at once, even after state has been saved, so the tab fragment exists as soon as
        // this returns.
        fragmentTransaction.commitNowAllowingStateLoss();

    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy(int i) {
        TabAdapter.super.onDestroy(i);
    }

    @Override
    public void onResume(int tabCount) {
        TabAdapter.super.onResume(tabCount);
    }

    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    public boolean getEditable() {
        return editable;
    }

    @Override
    public void onStop(int position) {
        TabAdapter.super.onStop(position);
    }

    @Override
    public void onStart(int position) {
        TabAdapter.super.onStart(position);
    }

    @Override
    public void onDestroyView(int i) {
        TabAdapter.super.onDestroyView(i);
    }

    @Override
    public void onPause(int i) {
        TabAdapter.super.onPause(i);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onCreate reads back.
        outState.putIntArray("mSelectPosition", selectPosition);
        outState.putParcelable("mPreview", mPreview);
    }

    /**
     * Ignores events without a preview or header. Otherwise it replaces mPreview, tells the
     * listener, then redraws by type: 0 the share menu, 1 tabs for a theme change, 3 the banner, 4
     * the toolbar, 5 tabs and nav style; other types only replace the data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(WebsiteBus e) {
        if (e.getPreview() == null) {
            return;
        }

        final WebsiteInfo header = e.getPreview().header;
        if (header == null) {
            return;
        }

        mPreview = e.getPreview();

        if (listener != null) {
            listener.onHeaderUpdated(header);
        }

        if (e.getType() == 0) {
            setupShareMenu(header);
        } else if (e.getType() == 1) {
            mPreview.header.theme = header.theme;
            showTabs(mPreview.tabs, header.navBtnStyle == 2);
        } else if (e.getType() == 3) {
            mPreview.header.banner = header.banner;
            updateHeader(header);
        } else if (e.getType() == 4) {
            mPreview.header.toolbar = header.toolbar;
            updateHeader(header);
        } else if (e.getType() == 5) {
            mPreview.tabs = e.getPreview().tabs;
            mPreview.header.navBtnStyle = header.navBtnStyle;
            showTabs(mPreview.tabs, header.navBtnStyle == 2);
        }

    }


    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }


    /**
     * Any exception, from a null or malformed string, prints its trace and gives the default. For
     * example, "#FF0000" gives red and "abc" gives defColor.
     */
    public static int parseColorOr(String colorStr, int defColor) {
        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defColor;
    }


    @Override
    public void onCreate(int i, Bundle bundle) {
        TabAdapter.super.onCreate(i, bundle);
    }

    @Override
    public void onViewCreated(int depth, View page, Bundle arguments) {
        TabAdapter.super.onViewCreated(depth, page, arguments);
    }

    /**
     * Static helpers that reach the fragment's members from outside an instance method; each one
     * only forwards to the matching member.
     */
    public static void requestTabsFor(WebsiteHomeFragment f, LoadingDialog loading, WebsiteInfo website) {
        f.loadProductTypes(loading, website);
    }

    public static HeaderListener getListener(WebsiteHomeFragment f) {
        return f.listener;
    }

    public static View getEmptyView(WebsiteHomeFragment f) {
        return f.emptyView;
    }

    public static WebsitePreview getPreview(WebsiteHomeFragment f) {
        return f.mPreview;
    }

    public static void refreshHeader(WebsiteHomeFragment f, WebsiteInfo header) {
        f.updateHeader(header);
    }

    public static void refreshTabs(WebsiteHomeFragment f, List<WebsiteInfo.Tabbar> tabs, boolean flowStyle) {
        f.showTabs(tabs, flowStyle);
    }
}
