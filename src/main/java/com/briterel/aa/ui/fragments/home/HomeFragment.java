/*
 * Drives the home screen: a collapsing header holds an image carousel, a headline carousel, a tool
 * grid and a new-product row, and below it sits a tabbed pager of product lists. onViewCreated
 * wires the views. When a cached tool list parses, it first draws the JSON cached from the
 * previous session through the apply* methods. It then calls loadSilentAuth and loadHomeData,
 * whose requests feed the same apply* methods and re-cache their results once the looper goes
 * idle. Each of the five home requests calls finishLoading, so the loading overlay and refresh
 * spinner end on whichever reply comes first. AppBarLayout offsets flow into verticalOffset and
 * updateTitleAlpha, and user-type checks gate several clicks.
 */
package com.briterel.aa.ui.fragments.home;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.HeadlineBanner;
import com.briterel.aa.entry.HomeAllTabNoDataBus;
import com.briterel.aa.entry.HomeInfo;
import com.briterel.aa.entry.HomeNew;
import com.briterel.aa.entry.HotProductType;
import com.briterel.aa.entry.NewProductBean;
import com.briterel.aa.entry.ServiceBtn;
import com.briterel.aa.entry.ShowAptitudeUrl;
import com.briterel.aa.entry.SilentAuth;
import com.briterel.aa.entry.TargetPath;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.MainActivity;
import com.briterel.aa.ui.activities.MessageActivity;
import com.briterel.aa.ui.activities.NewProductPreviewActivity;
import com.briterel.aa.ui.activities.SearchActivity2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiConfig;
import com.youth.banner.listener.OnBannerListener;
import unnamed.BannerImageLoader;
import unnamed.BaseRecyclerAdapter;
import unnamed.CacheStore;
import unnamed.DensityUtils;
import unnamed.DrawableRes;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.reflect.TypeToken;
import unnamed.HeaderBinding;
import unnamed.HomeBinding;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.JsonUtils;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.MainViewModel;
import androidx.lifecycle.ViewModelProvider;
import unnamed.NewProductAdapter;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TabLayoutHelper;
import unnamed.TabSelectedAdapter;
import unnamed.ThemeDimens;
import androidx.core.app.ActivityOptionsCompat;

public class HomeFragment extends ViewBindingFragment<HomeBinding> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Last offset reported by the AppBarLayout. It is 0 when fully expanded and negative as the
     * bar collapses. updateTitleAlpha reads it to decide title visibility and whether
     * pull-to-refresh is allowed.
     */
    public int verticalOffset = 0;
    /**
     * Pixel height that the collapse offset is measured against. applyBanner sets it from the
     * screen width; it stays 0 until a banner list, possibly empty, has been applied.
     */
    public int bannerHeight = 0;
    /**
     * Set by onRefresh and cleared by stopRefreshing.
     */
    public boolean refreshing = false;
    /**
     * User id seen at the last load, or "" when there is no user. onUserVisible compares it with
     * the current user to decide whether to reload everything.
     */
    public String userId = "";

    public NewProductAdapter newProductAdapter;
    public HeaderBinding headerBinding;
    /**
     * Headline entries in the order given to the headline carousel, so onHeadlineClick can map a
     * click position back to its entry. Null until the first non-empty reply.
     */
    public List<HeadlineBanner> headlineBanners;
    /**
     * Index of the indicator dot currently drawn as selected. applyBanner resets it to 0 because
     * it marks the first dot selected.
     */
    public int bannerPosition = 0;
    /**
     * Moves the selected state from the previous dot to the new page's dot and resizes both
     * through updateIndicatorDot. Dots are looked up by child index, and a missing child is
     * skipped. The getActivity check avoids sizing dots after detach, since the dp conversion uses
     * the activity.
     */
    public ViewPager.SimpleOnPageChangeListener bannerPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (bannerPosition != position && getActivity() != null) {
                ImageView imageView = (ImageView) headerBinding.indicatorLayout.getChildAt(bannerPosition);
                if (imageView != null) {
                    imageView.setSelected(false);
                    updateIndicatorDot(imageView);
                }
                ImageView imageView2 = (ImageView) headerBinding.indicatorLayout.getChildAt(position);
                if (imageView2 != null) {
                    imageView2.setSelected(true);
                    updateIndicatorDot(imageView2);
                }
                bannerPosition = position;
            }
        }
    };

    /**
     * Shared by reference with HomeTabAdapter, so applyTabs clears and refills this same list and
     * must then notify the adapter.
     */
    public final List<HomeListFragment> tabFragments = new ArrayList<>();
    public HomeTabAdapter tabAdapter;

    /**
     * Keeps the tab strip in step when the user swipes the pager. tabSelectedListener moves the
     * pager when a tab is tapped, so together they link tabs and pages both ways.
     */
    public final ViewPager.SimpleOnPageChangeListener tabPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            getBinding().tabLayout.selectTab(getBinding().tabLayout.getTabAt(position));
        }
    };

    /**
     * Styles tabs by hand through their custom views. The selected tab gets bold dark text, the
     * larger dimension and a visible indicator, and the pager jumps to it without animation. The
     * unselected tab reverts to normal grey text and an indicator that is hidden but still holds
     * its space.
     */
    public final TabSelectedAdapter tabSelectedListener = new TabSelectedAdapter() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView tv = tab.getCustomView().findViewById(IdRes.tabText);
            tv.getPaint().setFakeBoldText(true);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.tabTextSelected));
            tab.getCustomView().findViewById(IdRes.tabIndicator).setVisibility(View.VISIBLE);
            getBinding().viewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            TextView tv = tab.getCustomView().findViewById(IdRes.tabText);
            tv.getPaint().setFakeBoldText(false);
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.tabTextNormal));
            tab.getCustomView().findViewById(IdRes.tabIndicator).setVisibility(View.INVISIBLE);
        }
    };
    /**
     * False until the first onUserVisible, so that call only marks the page as loaded instead of
     * reloading what onViewCreated already requested.
     */
    public boolean hasLoaded = false;
    /**
     * Loading overlay created in onViewCreated. cancelLoading dismisses it and nulls the field, so
     * later calls find nothing to dismiss.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();

    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        HomeRefreshListener listener = refreshListener;
        if (listener != null) {
            listener.onRefreshed();
        }
        User2 user = UserManager.getInstance().getUser();
        String currentUserId = user != null ? user.getUserId() : "";
        if (!TextUtils.equals(userId, currentUserId) && hasLoaded) {
            userId = currentUserId;
            // 加载首页所有数据
            loadHomeData();
        }
        hasLoaded = true;
        Math.abs(verticalOffset);
        loadUnreadMsgCount();
        loadServerQuestionFlag();
        MainActivity.showHomeAdIfDue(getContext(), 3);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupScrollListeners() {
        // Only logs scroll changes; the offset listener registered after it is what feeds
        // verticalOffset.
        getBinding().appBarLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                Log.i("addOnOffsetChangedListener", "onOffsetChanged: " + oldScrollY);


            }
        });
        //监听滑动事件
        getBinding().appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));
    }


    /**
     * Receives every collapse step of the app bar, stores it and immediately recomputes the title
     * state from it.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        this.verticalOffset = verticalOffset;
        updateTitleAlpha();
    }

    private void openNewProductPreview(View view) {
        Intent intent = new Intent(getActivity(), NewProductPreviewActivity.class);
        startActivity(intent);
    }

    /**
     * Opens search with search_type 4. A valid user whose type is "0" is sent to
     * LoginProxyActivity with no transition animation instead. With no valid user at all, search
     * still opens. The same gate appears in onHeadlineClick, the banner click and the message
     * button.
     */
    private void openSearch(View view, View view2) {
        if (UserManager.getInstance().hasValidUser(requireActivity())) {
            if (UserManager.getInstance().getUser().getUserType().equals("0")) {
                Intent intent = new Intent(requireActivity(), LoginProxyActivity.class);
                startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(requireActivity(), 0, 0).toBundle());
                return;
            }

        }
        Intent intent = new Intent(view.getContext(), SearchActivity2.class);
        intent.putExtra("search_type", 4);
        startActivity(intent);
    }

    public final void loadSilentAuth() {
        // Fetches account and app settings. On success it saves the returned user, caches switch
        // values, may replace ApiConfig.a, broadcasts the result, and sets the grayscale layer,
        // the product switch and the service button. A failure only reaches the base callback.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<SilentAuth>(this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
            }

            @Override
            public void onSuccess(SilentAuth data) {
                super.onSuccess(data);
                // The lamp flag is copied onto the user before saveUser so the stored user carries
                // it. The same value is also cached under two keys.
                if (data.user != null) {
                    if (!TextUtils.isEmpty(data.isShowLamp)) {
                        CacheStore.getInstance().putString(CacheStore.KEY_SHOW_LAMP, data.isShowLamp);
                        CacheStore.getInstance().putString(CacheStore.KEY_MARQUEE_SWITCH, data.isShowLamp);
                        data.user.isShowLamp = data.isShowLamp;
                    }
                    UserManager.getInstance().saveUser(data.user);
                }
                if (!TextUtils.isEmpty(data.domain)) {
                    // Removes a single trailing slash so that paths appended later, which start
                    // with "/", do not double it. For example, a domain ending "example/" becomes
                    // "example"; one ending "//" keeps one slash.
                    if (data.domain.endsWith("/")) {
                        data.domain = data.domain.substring(0, data.domain.length() - 1);
                    }
                    CacheStore.getInstance().putString("HOST", data.domain);
                    // Must follow the putString above, since applyHostFromPrefs reads the new host
                    // back from CacheStore.
                    applyHostFromPrefs();
                }

                // The aptitude event is posted one second later through a Handler on the current
                // looper, carrying "" when aptitudeUrl is null.
                new Handler().postDelayed(() -> {
                    EventBus.getDefault().post(new ShowAptitudeUrl(data.aptitudeUrl != null ? data.aptitudeUrl : ""));
                }, 1000);


                if (!TextUtils.isEmpty(data.appShareWhileList)) {
                    CacheStore.getInstance().putString("appShareWhileList", data.appShareWhileList);

                }
                // Broadcasts the whole SilentAuth object, so any subscriber to that type receives
                // the same settings.
                EventBus.getDefault().post(data);
                // "1" draws the entire root view through a zero-saturation layer. Any other value
                // sets a hardware layer with no paint, which replaces a gray paint applied
                // earlier.
                if ("1".equals(data.silenceAndGrey)) {
                    applyGrayscale(getBinding().getRoot());
                } else {
                    getBinding().getRoot().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                if (!TextUtils.isEmpty(data.signleafletUrl)) {
                    CacheStore.getInstance().putString(CacheStore.SIGN_LEAFLET_URL, data.signleafletUrl);
                }
                if (!TextUtils.isEmpty(data.onlineEntryUrl)) {
                    CacheStore.getInstance().putString(CacheStore.KEY_SIGN_CONTRACT_URL, data.onlineEntryUrl);
                }

                // The product switch shows only for a valid user of type "2"; onResume repeats
                // this check.
                getBinding().productSwitch.setVisibility(UserManager.getInstance().hasValidUser(requireContext()) && UserManager.getInstance().getUser().getUserType().equals("2") ? View.VISIBLE : View.GONE);

                // A missing flag is stored as "0" under both keys. The service button shows only
                // for exactly "1".
                CacheStore.getInstance().putString(CacheStore.SHOW_SERVICE, TextUtils.isEmpty(data.isShowService) ? "0" : data.isShowService);
                CacheStore.getInstance().putString(CacheStore.CONFIG_KEY, TextUtils.isEmpty(data.isShowService) ? "0" : data.isShowService);
                if (!TextUtils.isEmpty(data.isShowService)) {
                    if (data.isShowService.equals("1")) {
                        getBinding().serviceView.setVisibility(View.VISIBLE);
                    } else {
                        getBinding().serviceView.setVisibility(View.GONE);
                    }
                } else {
                    getBinding().serviceView.setVisibility(View.GONE);
                }

            }
        });
    }

    public final void stopRefreshing() {
        getBinding().refreshLayout.setRefreshing(false);
        refreshing = false;
    }

    /**
     * Dismisses the overlay once; a second call finds the field null and does nothing.
     */
    public final void cancelLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    public boolean titleDark = false;
    public ColorStateList blackTint = ColorStateList.valueOf(Color.BLACK);
    public ArgbEvaluator argbEvaluator = ArgbEvaluator.getInstance();

    /**
     * Derives title state from how far the header has collapsed. Any negative offset cancels a
     * running refresh and disables the gesture, so pulling only works when the bar is fully
     * expanded. While part of the banner is still showing and banners exist, the title stays
     * hidden. Otherwise the title is black, visible and titleDark is set.
     */
    public final void updateTitleAlpha() {
        if (verticalOffset < 0) {
            getBinding().refreshLayout.setRefreshing(false);
        }
        getBinding().refreshLayout.setEnabled(verticalOffset >= 0);
        // Pixels of banner still showing. For example, bannerHeight 547 and offset -100 give 447,
        // a scaleRatio of about 0.82, and a blend fraction of about 0.18 toward the collapsed
        // colours.
        int value = bannerHeight - Math.abs(verticalOffset);
        if (value > 0 && bannerModules != null && bannerModules.size() > 0) {
            float scaleRatio = 1.0f * value / bannerHeight;
            int barColor2 = (int) argbEvaluator.evaluate(1 - scaleRatio, Color.parseColor("#00FFFFFF"), -1);
            int textColor = (int) argbEvaluator.evaluate(1 - scaleRatio, -1, Color.BLACK);

            getBinding().titleText.setTextColor(textColor);
            getBinding().titleText.setVisibility(View.INVISIBLE);

            titleDark = false;
        } else {
            getBinding().titleText.setTextColor(Color.BLACK);
            getBinding().titleText.setVisibility(View.VISIBLE);
            titleDark = true;
        }
    }

    /**
     * Latest section data, read from the cache in onViewCreated. The matching cache entries are
     * rewritten after each successful load in loadHomeData.
     */
    public ArrayList<HomeInfo.DataBean.HomeModuleBean> bannerModules;
    public ArrayList<ServiceBtn.ToolModules.ModulesBean> toolModules;
    public ArrayList<HomeNew> topMessages;
    public ArrayList<NewProductBean> newProducts;
    public ArrayList<HotProductType> hotProductTypes;


    @InitialLoad
    public final void loadHomeData() {
        String baseUrl = ApiConfig.a;
        //初始化首页数据
        HttpRequester.getInstance().get(baseUrl + "/app/module/initHomePage", null, new RequestCallback<HomeInfo>(HomeFragment.this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                finishLoading();
            }

            @Override
            public void onSuccess(HomeInfo data) {
                finishLoading();
                bannerModules = data.getData().getBanner();
                applyBanner(bannerModules);
                // Returning false removes the idle handler after its single run.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        CacheStore.getInstance().putString("banner", JsonUtils.getInstance().toJson(bannerModules));
                        return false;
                    }
                });
            }
        });
        //获取工具栏模块
        HashMap<String, Object> params = new HashMap<>();
        // Requests the TOOLBAR module group with source "2".
        params.put("source", "2");
        ArrayList<String> codes = new ArrayList<>();
        codes.add("TOOLBAR");
        params.put("codes", codes);
        HttpRequester.getInstance().postJsonWithParams(baseUrl + "/api/module/getModules", null, params, new RequestCallback<List<ServiceBtn>>(HomeFragment.this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                finishLoading();
            }

            @Override
            public void onSuccess(List<ServiceBtn> data) {
                super.onSuccess(data);
                try {
                    // Takes the first ServiceBtn's groups and keeps the modules of the first group
                    // whose toolType is "1". When no group matches, the list stays empty. An empty
                    // reply or a null field throws into the catch, which also yields an empty
                    // list.
                    ArrayList<ServiceBtn.ToolModules> toolModulesList = data.get(0).toolModules;
                    toolModules = new ArrayList<>();
                    for (int i = 0; i < toolModulesList.size(); i++) {
                        if (TextUtils.equals(toolModulesList.get(i).toolType, "1")) {
                            toolModules = toolModulesList.get(i).modules;
                            break;
                        }
                    }
                } catch (Exception e) {
                    toolModules = new ArrayList<>();
                }
                finishLoading();

                applyToolModules(toolModules);
                Looper.myQueue().addIdleHandler(() -> {
                    CacheStore.getInstance().putString("toolbar2", JsonUtils.getInstance().toJson(toolModules));
                    return false;
                });
            }
        });

        //最新消息
        HashMap<String, Object> params1 = new HashMap<>();
        // First page of two messages. The result is only kept in topMessages and cached; nothing
        // draws it here.
        params1.put("pageNo", 1);
        params1.put("pageSize", 2);
        HttpRequester.getInstance().putJson(baseUrl + "/app/mechanIndex/msg/list", params1, new RequestCallback<ArrayList<HomeNew>>(HomeFragment.this) {

            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                finishLoading();
            }

            @Override
            public void onSuccess(ArrayList<HomeNew> infos) {
                topMessages = infos;
                finishLoading();
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        CacheStore.getInstance().putString("topMsg", JsonUtils.getInstance().toJson(topMessages));
                        return false;
                    }
                });
            }
        });

        //请求新品
        HttpRequester.getInstance().putJson(baseUrl + "/app/product/queryNewProduct", null, new RequestCallback<ArrayList<NewProductBean>>(HomeFragment.this) {


            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                finishLoading();
            }

            @Override
            public void onSuccess(ArrayList<NewProductBean> data) {
                // applyNewProducts trims this same list in place to three items, so the idle
                // handler caches at most three.
                newProducts = data;
                applyNewProducts(newProducts);
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        CacheStore.getInstance().putString("newProduct", JsonUtils.getInstance().toJson(newProducts));
                        return false;
                    }
                });
                finishLoading();
            }
        });

        //请求分类
        HttpRequester.getInstance().get(baseUrl + "/app/product/getThemeFirst", null, new RequestCallback<List<HotProductType>>(HomeFragment.this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                finishLoading();

            }

            @Override
            public void onSuccess(List<HotProductType> data) {
                finishLoading();
                // Prepends a "全部" entry with an empty id to the server categories. applyTabs hides
                // the tab strip when this entry is the only one.
                data.add(0, new HotProductType("", "全部"));
                applyTabs(data);
                Looper.myQueue().addIdleHandler(() -> {
                    CacheStore.getInstance().putString("hotProductType", JsonUtils.getInstance().toJson(data));
                    return false;
                });
            }
        });

        loadHeadlineBanner();
    }

    /**
     * Shows the headline carousel only for a non-empty reply, feeding it each entry's mobile
     * picture in order. It hides the carousel on failure or an empty list.
     */
    public final void loadHeadlineBanner() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/query/headlineBanner", null, new RequestCallback<List<HeadlineBanner>>(HomeFragment.this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                headerBinding.headlineLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<HeadlineBanner> data) {
                if (data.size() > 0) {
                    headerBinding.headlineLayout.setVisibility(View.VISIBLE);
                    List<String> mobilePics = new ArrayList<>();
                    for (HeadlineBanner h : data) {
                        mobilePics.add(h.getMobilePic());
                    }
                    headerBinding.headlineBanner.update(mobilePics);
                    // Stored right after update so clicks are resolved against the list just
                    // shown.
                    headlineBanners = data;
                } else {
                    headerBinding.headlineLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Acts on the clicked headline by position, after the same type "0" login gate as search. Jump
     * type "1" opens the entry's URL, or "" when it is null. Type "3" posts a TargetPath built
     * from a firstTag query value. Other jump types do nothing.
     */
    public final void onHeadlineClick(int position) {
        if (UserManager.getInstance().hasValidUser(requireActivity())) {
            if (UserManager.getInstance().getUser().getUserType().equals("0")) {
                Intent intent = new Intent(requireActivity(), LoginProxyActivity.class);
                startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(requireActivity(), 0, 0).toBundle());
                return;
            }

        }
        if(headlineBanners == null) return;
        HeadlineBanner h = headlineBanners.get(position);
        if (h.getJumpType().equals("1")) {
            IntentDataHelper.getInstance().openUrl(HomeFragment.this.getContext(), h.getJumpUrl() != null ? h.getJumpUrl() : "");
        } else if (h.getJumpType().equals("3")) {
            String tagStr = "";
            // For example, a jump URL ending "?a=1&firstTag=7" splits into "a=1" and "firstTag=7",
            // giving tagStr "7". The first pair whose text contains firstTag wins. Without "?" or
            // such a pair, tagStr stays empty and no event is posted.
            if (h.getJumpUrl().contains("?")) {
                String s = h.getJumpUrl().substring(h.getJumpUrl().indexOf("?") + 1);
                String[] strings = s.split("&");
                for (String ss : strings) {
                    if (ss.contains("firstTag")) {
                        tagStr = ss.substring(ss.indexOf("=") + 1);
                        break;
                    }
                }

            }
            if (tagStr.length() > 0) {
                EventBus.getDefault().post(new TargetPath(1, tagStr));
            }
        }
    }

    /**
     * true requests dark status bar icons; fitsSystemWindows(false) lets the content draw under
     * the status bar.
     */
    public final void initStatusBar(boolean header) {
        ImmersionBar.with(this)
                .statusBarDarkFont(header) // 使用黑色的状态栏字体图标
                .fitsSystemWindows(false)
                .init();   // 初始化沉浸式状态栏
    }

    /**
     * Configures the header once per view: both carousels, the headline click, the new-product
     * list with its urge action, and then the scroll listeners. newProductAdapter is created here,
     * so this must run before any apply* call, as onViewCreated arranges.
     */
    public final void setupHeader(HeaderBinding headerBinding) {
        ImmersionBar.setStatusBarView(this, headerBinding.statusBarSpace);
        headerBinding.banner.setImageLoader(new BannerImageLoader());
        headerBinding.banner.setIndicatorGravity(0);


        headerBinding.headlineBanner.setImageLoader(new BannerImageLoader());
        headerBinding.headlineBanner.setIndicatorGravity(1);
        headerBinding.headlineBanner.setOnBannerListener(this::onHeadlineClick);

        View ll = headerBinding.headlineBanner.findViewById(IdRes.bannerBottomLayout);
        // Halves the bottom padding of the headline carousel's bottom layout with integer
        // division: 16 px becomes 8 and 15 becomes 7.
        ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop(), ll.getPaddingRight(), ll.getPaddingBottom()/2);

        headerBinding.newProductMore.setOnClickListener(this::openNewProductPreview);
        this.newProductAdapter = new NewProductAdapter(getActivity(), true);
        headerBinding.newProductList.setAdapter(newProductAdapter);
        ((SimpleItemAnimator) headerBinding.newProductList.getItemAnimator()).setSupportsChangeAnimations(false);
        newProductAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Users without a valid login go to login first. A product already urged is
                // ignored; otherwise a dialog shows while the product id is posted.
                if (!UserManager.getInstance().hasValidUser(HomeFragment.this.getContext())) {
                    LoginProxyActivity.launch(HomeFragment.this.getContext());
                    return;
                }

                NewProductBean product = newProductAdapter.getItem(position);
                if (product != null && !product.isIsUrge()) {
                    final LoadingDialog urgeDialog = new LoadingDialog(HomeFragment.this.getActivity());
                    urgeDialog.show("请求中...");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", product.getProductId());
                    HttpRequester.getInstance().postJson(ApiConfig.a + "/app/product/presellProductUrge", params, new RequestCallback<Boolean>(HomeFragment.this.getActivity()) {
                        @Override
                        public void onFailure(int code, int status, String message, String extra) {
                            super.onFailure(code, status, message, extra);
                            urgeDialog.dismiss();
                            HomeFragment.this.showToast(message);
                        }

                        @Override
                        public void onSuccess(Boolean data) {
                            super.onSuccess(data);
                            urgeDialog.dismiss();
                            // Only a true reply marks the product urged and refreshes that row, so
                            // a later tap on it sends nothing.
                            if (data) {
                                product.setUrge(true);
                                newProductAdapter.notifyItemChanged(position);
                                HomeFragment.this.showToast("催上架成功");
                            } else {
                                HomeFragment.this.showToast("催上架失败");
                            }
                        }
                    });
                }
            }
        });
        setupScrollListeners();
    }

    /**
     * Shows the unread badge for a positive count, capped as text at "99+": 150 shows "99+" and 7
     * shows "7". Null, zero or a failure hide the badge while keeping its space.
     */
    public final void loadUnreadMsgCount() {
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/newMsg/existNotReadMsg", null, new RequestCallback<Integer>(HomeFragment.this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                getBinding().unreadCountText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(Integer data) {
                if (data != null && data > 0) {
                    getBinding().unreadCountText.setVisibility(View.VISIBLE);
                    if (data > 99) {
                        getBinding().unreadCountText.setText("99+");
                    } else {
                        getBinding().unreadCountText.setText(String.valueOf(data));
                    }
                } else {
                    getBinding().unreadCountText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    public final void loadServerQuestionFlag() {
        // The question button shows only when the reply is exactly the string "true". A failure
        // leaves its visibility unchanged.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/hasServerQuestion", null, new RequestCallback<String>(HomeFragment.this) {
            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);

            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                if (TextUtils.equals(data, "true")) {
                    getBinding().questionView.setVisibility(View.VISIBLE);
                } else {
                    getBinding().questionView.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * When they differ, overwrites the static ApiConfig.a by reflection with the HOST value from
     * CacheStore. Requests built afterwards use the stored host; requests already sent keep the
     * old one. Any reflection error is swallowed, leaving ApiConfig.a as it was.
     */
    public final void applyHostFromPrefs() {
        if (!Objects.equals(ApiConfig.a, CacheStore.getInstance().getString("HOST", "https://api.example"))) {
            //设置ApiConfig中的 baseUrl
            try {
                Field field = ApiConfig.class.getDeclaredField("a");
                field.setAccessible(true);
                field.set(ApiConfig.class, CacheStore.getInstance().getString("HOST", "https://api.example"));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sizes a dot by its selected state: 12×3 dp when selected and 6×3 dp otherwise. It adds a 5
     * dp right margin when the params are LinearLayout ones. A dot not yet added to a parent has
     * no params, so fresh LinearLayout params are created for it.
     */
    public ViewGroup.LayoutParams updateIndicatorDot(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (imageView.isSelected()) {
            layoutParams.width = (int) DensityUtils.dp2px(getActivity(), 12f);
            layoutParams.height = (int) DensityUtils.dp2px(getActivity(), 3f);
        } else {
            layoutParams.width = (int) DensityUtils.dp2px(getActivity(), 6f);
            layoutParams.height = (int) DensityUtils.dp2px(getActivity(), 3f);
        }
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).rightMargin = (int) DensityUtils.dp2px(getActivity(), 5f);
        }
        imageView.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * Called from onUserVisible each time the page becomes visible; while refreshListener is null,
     * nothing is called.
     */
    public interface HomeRefreshListener {
        void onRefreshed();
    }

    public HomeRefreshListener refreshListener;


    /**
     * Serves HomeListFragment pages straight from a list it shares with the fragment. The page
     * count follows the list size, so the list must not change without notifyDataSetChanged.
     */
    public static class HomeTabAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public final List<HomeListFragment> fragments;

        public HomeTabAdapter(FragmentManager fm, List<HomeListFragment> fragments) {
            super(fm, 1);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /* 返回 POSITION_NONE，刷新时重建全部页面 */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Reaches into TabLayout's own view tree. It takes the first child as the tab strip, the child
     * at index as the tab view, and that view's second child as its TextView. Any cast or lookup
     * failure is swallowed, leaving the text unchanged.
     */
    public final void setTabTextStyle(int index, boolean bold, float size) {
        try {
            LinearLayout tabs = (LinearLayout) ((LinearLayout) getBinding().tabLayout.getChildAt(0)).getChildAt(index);
            TextView textView = (TextView) tabs.getChildAt(1);
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textView.getPaint().setFakeBoldText(bold);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A color matrix with saturation 0 maps every colour to gray. Set as the paint of a hardware
     * layer, it filters everything the view and its children draw.
     */
    public void applyGrayscale(View view) {
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
// To apply the Paint to the whole View
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Rebuilds the top carousel and its dots. It detaches the page listener and resets
     * bannerPosition first, so dot updates do not run against dots being replaced. A null or empty
     * list hides the carousel, uses the shorter ratio (1080 px wide gives 383) and shows the black
     * title. Otherwise bannerHeight uses the taller ratio, so 1080 px gives 547.
     */
    public final void applyBanner(ArrayList<HomeInfo.DataBean.HomeModuleBean> banner) {
        float indicatorTextSize = DensityUtils.sp2px(getActivity(), 15f);
        float indicatorTextBold = DensityUtils.sp2px(getActivity(), 13f);
        int screenWidth = (int) DensityUtils.getScreenWidth(getActivity());
        bannerPosition = 0;
        headerBinding.banner.setOnPageChangeListener(null);
        if (banner == null || banner.size() <= 0) {
            headerBinding.indicatorLayout.setVisibility(View.GONE);
            headerBinding.bannerLayout.setVisibility(View.GONE);
            bannerHeight = (int) (DensityUtils.getScreenWidth(getActivity()) * 0.35466668f);
            getBinding().titleText.setTextColor(Color.BLACK);
            getBinding().titleText.setVisibility(View.VISIBLE);
            titleDark = true;
            return;
        }
        headerBinding.indicatorLayout.removeAllViews();
        List<String> list = new ArrayList<>();
        List<HomeInfo.DataBean.HomeModuleBean> shownBanners = new ArrayList<>();
        int size = banner.size();

        for (int i = 0; i < size; i++) {
            // Dots are built only when more than one banner exists, and the first starts selected.
            if (size > 1) {
                ImageView pointView = new ImageView(getActivity());
                pointView.setImageResource(DrawableRes.indicatorPoint);
                if (i == 0) {
                    pointView.setSelected(true);
                }
                updateIndicatorDot(pointView);
                headerBinding.indicatorLayout.addView(pointView);
            }

            // Banners with an empty image are skipped. Clicks are resolved against the shown
            // banners by position.
            if (!TextUtils.isEmpty(banner.get(i).getImg())) {
                list.add(banner.get(i).getImg());
                shownBanners.add(banner.get(i));
            }
        }
        bannerHeight = (int) (DensityUtils.getScreenWidth(getActivity()) * 0.50666666f);


        // Set before update so the first click already maps its position onto shownBanners.
        headerBinding.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void onBannerClick(int position) {
                if (UserManager.getInstance().hasValidUser(HomeFragment.this.requireContext())) {
                    if (UserManager.getInstance().getUser().getUserType().equals("0")) {
                        Intent intent = new Intent(HomeFragment.this.requireContext(), LoginProxyActivity.class);
                        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(HomeFragment.this.requireContext(), 0, 0).toBundle();
                        HomeFragment.this.startActivity(intent, bundle);
                        return;
                    }

                }
                IntentDataHelper.getInstance().openUrl(HomeFragment.this.getActivity(), shownBanners.get(position).getUrl());
            }
        });
        headerBinding.banner.update(list);
        if (size > 1) {
            headerBinding.indicatorLayout.setVisibility(View.VISIBLE);

        }
        headerBinding.bannerLayout.setVisibility(View.VISIBLE);
        // Reattached last, once the dots exist and bannerPosition matches the selected first dot.
        headerBinding.banner.setOnPageChangeListener(bannerPageListener);
    }

    /**
     * Rebuilds tabs and pages from categories. null becomes an empty list, and a single entry with
     * an empty id hides the strip and its line. Each entry gets a custom tab view and a
     * HomeListFragment built from its id, name and index. Tab 0 is styled as selected by hand,
     * because the selection listener stays detached until the end.
     */
    public final void applyTabs(List<HotProductType> tabs) {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        String json = JsonUtils.getInstance().toJson(tabs);

        if (tabs.size() == 1 && TextUtils.isEmpty(tabs.get(0).id)) {
            getBinding().tabLayout.setVisibility(View.GONE);
            getBinding().tabLine.setVisibility(View.GONE);
        } else {
            getBinding().tabLayout.setVisibility(View.VISIBLE);
            getBinding().tabLine.setVisibility(View.VISIBLE);
        }
        // Removing the listener first keeps removeAllTabs and addTab from running its style and
        // pager code mid-rebuild.
        getBinding().tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        getBinding().tabLayout.removeAllTabs();
        tabFragments.clear();
        getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = getBinding().tabLayout.newTab();

            View view = View.inflate(getContext(), LayoutIds.homeTabItem, null);
            TextView tv = view.findViewById(IdRes.tabText);
            tv.setText(tabs.get(i).name);
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#333333"));
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.tabTextSelected));
                view.findViewById(IdRes.tabIndicator).setVisibility(View.VISIBLE);
            }
            tab.setCustomView(view);

            getBinding().tabLayout.addTab(tab);

            HomeListFragment fragment = HomeListFragment.newInstance(tabs.get(i).id, tabs.get(i).name, i);
            tabFragments.add(fragment);
        }
        TabLayoutHelper.adjustIndicator(getBinding().tabLayout);
        setTabTextStyle(0, true, getResources().getDimension(ThemeDimens.tabTextSelected));
        getBinding().tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Required after refilling the shared list; with POSITION_NONE every old page is replaced.
        tabAdapter.notifyDataSetChanged();
        // Keeps every tab's page alive once created, so switching tabs does not rebuild its list.
        getBinding().viewPager.setOffscreenPageLimit(tabFragments.size());
        // Removed before being added, so repeated calls leave exactly one registration.
        getBinding().viewPager.removeOnPageChangeListener(tabPageListener);
        getBinding().viewPager.addOnPageChangeListener(tabPageListener);
        if (tabFragments.size() > 0) {
            getBinding().viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Keeps only the first three products and changes the list passed in. With five products, the
     * fourth has index 3 and is removed; the fifth then shifts to index 3 and is removed too. The
     * more link and its icon show only when exactly three remain. A null or empty list hides the
     * title and the list.
     */
    public final void applyNewProducts(ArrayList<NewProductBean> products) {
        if (products != null && products.size() > 0) {
            for (Iterator<NewProductBean> it = products.iterator(); it.hasNext(); ) {
                NewProductBean bean = it.next();
                int index = products.indexOf(bean);
                if (index >= 3) {
                    it.remove();
                }
            }
            headerBinding.newProductTitle.setVisibility(View.VISIBLE);
            headerBinding.newProductList.setVisibility(View.VISIBLE);
            newProductAdapter.setNewData(products);
            headerBinding.newProductMore.setVisibility(products.size() < 3 ? View.GONE : View.VISIBLE);
            headerBinding.newProductMoreIcon.setVisibility(products.size() >= 3 ? View.VISIBLE : View.GONE);
        } else {
            headerBinding.newProductTitle.setVisibility(View.GONE);
            headerBinding.newProductList.setVisibility(View.GONE);
        }
    }

    /**
     * Removes null entries in place and shows the grid only when at least one module remains.
     * Null, empty or all-null input hides it.
     */
    public final void applyToolModules(ArrayList<ServiceBtn.ToolModules.ModulesBean> modules) {

        if (modules == null || modules.size() == 0) {
            headerBinding.toolGrid.setVisibility(View.GONE);

            return;
        } else {
            for (Iterator<ServiceBtn.ToolModules.ModulesBean> it = modules.iterator(); it.hasNext(); ) {
                ServiceBtn.ToolModules.ModulesBean b = it.next();
                if (b == null) {
                    it.remove();
                }
            }

            if (modules.size() == 0) {
                headerBinding.toolGrid.setVisibility(View.GONE);
                return;
            }
            headerBinding.toolGrid.setVisibility(View.VISIBLE);
            headerBinding.toolGrid.setData(modules, 2, 4);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == getBinding().questionView || v == getBinding().serviceView) {
            if (!UserManager.getInstance().hasValidUser(getContext())) {
                LoginProxyActivity.launch(getActivity());
                return;
            }
            ConsultSource source = new ConsultSource("service.example", "", "custom information string");
            Unicorn.openServiceActivity(requireContext(), "客服咨询", source);
        } else if (v == getBinding().messageView) {

            if (UserManager.getInstance().hasValidUser(requireActivity())) {
                if (UserManager.getInstance().getUser().getUserType().equals("0")) {
                    Intent intent = new Intent(requireActivity(), LoginProxyActivity.class);
                    startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(requireActivity(), 0, 0).toBundle());
                    return;
                }

            }
            startActivity(new Intent(requireContext(), MessageActivity.class));
        } else if (v == getBinding().signLeafletEntry || v == getBinding().signLeafletView) {
            IntentDataHelper.getInstance().openUrl(v.getContext(), CacheStore.getInstance().getString(CacheStore.SIGN_LEAFLET_URL, ""));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a recreated view can register again
        // without a duplicate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeAllTabNoDataBus(HomeAllTabNoDataBus data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, since the user may have changed while away: type "2" shows
        // the product switch and type "1" shows the sign leaflet button.
        getBinding().productSwitch.setVisibility(UserManager.getInstance().hasValidUser(requireContext()) && UserManager.getInstance().getUser().getUserType().equals("2") ? View.VISIBLE : View.GONE);
        if (UserManager.getInstance().hasValidUser(requireContext()) && UserManager.getInstance().getUser().getUserType().equals("1")) {
            getBinding().signLeafletView.setVisibility(View.VISIBLE);
        } else {
            getBinding().signLeafletView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStatusBar(true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getBinding().refreshLayout.setOnRefreshListener(this);
        ImmersionBar.setTitleBar(this, getBinding().statusBarView);
        String searchTip = getString(StringRes.homeTitle);

        // Scoped to the activity, so the switch state reaches other fragments of the same activity
        // through productSwitchState.
        MainViewModel viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        getBinding().productSwitch.setSelected(true);
        // Toggles the selected state, which starts as selected, and publishes the new value.
        getBinding().productSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBinding().productSwitch.setSelected(!getBinding().productSwitch.isSelected());

                viewModel.productSwitchState.setValue(getBinding().productSwitch.isSelected());

            }
        });
        getBinding().titleText.setVisibility(View.INVISIBLE);

        getBinding().titleText.setText(searchTip);
        getBinding().searchLayout.setOnClickListener(view1 -> openSearch(view, view1));
        headerBinding = getBinding().header;
        setupHeader(headerBinding);
        getBinding().questionView.setOnClickListener(this);
        getBinding().serviceView.setOnClickListener(this);
        getBinding().messageView.setOnClickListener(this);
        getBinding().signLeafletEntry.setOnClickListener(this);
        getBinding().signLeafletView.setOnClickListener(this);


        tabAdapter = new HomeTabAdapter(getChildFragmentManager(), tabFragments);
        getBinding().viewPager.setAdapter(tabAdapter);
        User2 user = UserManager.getInstance().getUser();

        if (user != null) {
            userId = user.getUserId();
        }
        loadingDialog = new LoadingDialog(HomeFragment.this.getActivity(), getBinding().loadingContainer, HomeFragment.this);
        loadingDialog.show(getString(StringRes.loading));
        loadSilentAuth();
        // A fully transparent ripple hides the tab press highlight.
        getBinding().tabLayout.setTabRippleColor(ColorStateList.valueOf(0x00FFFFFF));
        try {


            // The cached tool list decides the path. When it parses to a non-null list, every
            // cached section is drawn at once, the overlay is dismissed, and fresh data is still
            // requested. A null result or any exception goes straight to loadHomeData with the
            // overlay still showing.
            toolModules = JsonUtils.getInstance().fromJson(CacheStore.getInstance().getString("toolbar2", ""), new TypeToken<ArrayList<ServiceBtn.ToolModules.ModulesBean>>() {
            }.getType());
            if (toolModules != null) {
                bannerModules = JsonUtils.getInstance().fromJson(CacheStore.getInstance().getString("banner", ""), new TypeToken<ArrayList<HomeInfo.DataBean.HomeModuleBean>>() {
                }.getType());
                topMessages = JsonUtils.getInstance().fromJson(CacheStore.getInstance().getString("topMsg", ""), new TypeToken<ArrayList<HomeNew>>() {
                }.getType());
                newProducts = JsonUtils.getInstance().fromJson(CacheStore.getInstance().getString("newProduct", ""), new TypeToken<ArrayList<NewProductBean>>() {
                }.getType());
                hotProductTypes = JsonUtils.getInstance().fromJson(CacheStore.getInstance().getString("hotProductType", ""), new TypeToken<ArrayList<HotProductType>>() {
                }.getType());

                applyBanner(bannerModules);
                applyToolModules(toolModules);
                applyNewProducts(newProducts);
                applyTabs(hotProductTypes);
                cancelLoading();
                loadHomeData();
            } else
                loadHomeData();

        } catch (Exception e) {
            loadHomeData();
        }
    }

    /**
     * Called by every loadHomeData reply, success or failure.
     */
    public final void finishLoading() {
        stopRefreshing();
        cancelLoading();
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        loadHomeData();
        loadUnreadMsgCount();
        loadSilentAuth();

    }
}
