/*
 * Hosts the app's bottom-tab screen and the side tasks that run around it. onCreate attaches a
 * RootFragment built from TabConfigs, then starts the update check, the push receiver, a
 * once-a-day notification permission prompt, the pop-up ad request and the customer-service user
 * sync, and registers for EventBus events. The tab callbacks load each tab's icon and color and
 * remember the home tab view, which onSilentAuth grays or restores together with the static
 * adDialog. Pop-up ads are cached as JSON in the "app_home_ads" preferences by saveHomeAds and
 * shown by showHomeAdIfDue; onResume refreshes the splash ad and opens tabs from deep links.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.briterel.aa.data.ConfigUtils;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.HomeAds;
import com.briterel.aa.entry.QYKefuUserInfo;
import com.briterel.aa.entry.SilentAuth;
import com.briterel.aa.entry.StartAd;
import com.briterel.aa.entry.TargetPath;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.push.PushDialogReceiver;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.fragments.feature.FeatureFragment;
import com.briterel.aa.ui.fragments.order.OrderWebFragment;
import com.briterel.aa.util.update.CheckUpdate;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdDialog;
import unnamed.ApiConfig;
import androidx.core.app.ActivityOptionsCompat;
import unnamed.CacheStore;
import unnamed.ColorRes;
import unnamed.DateFormatter;
import unnamed.DeepLink;
import unnamed.DrawableRes;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.IntentDataHelper;
import com.google.gson.Gson;
import unnamed.JsonUtils;
import unnamed.LayoutIds;
import unnamed.NotificationDialog;
import unnamed.NotificationPermission;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TabAdapter;
import unnamed.TabConfigs;
import unnamed.TabItem;
import unnamed.VisitorIds;

public class MainActivity extends BaseActivity implements RootFragment.TabCallback, TabAdapter, TabProvider {
    /**
     * Static because showHomeAdIfDue, which is static, assigns it; it stays null until a pop-up ad
     * has been shown.
     */
    public static AdDialog adDialog;
    /**
     * Indexed by position in createItemView and onItemClick and by tabId in onItemTouch;
     * buildTabItems makes one TabItem per entry in the same order.
     */
    public final List<TabConfigs.TabConfig> tabs = TabConfigs.getTabConfigs();
    public RootFragment rootFragment;
    /**
     * Time of the last Back press that only showed the exit toast; starts at 0 so the first press
     * always toasts.
     */
    public long lastBackPressTime = 0;
    /**
     * Created only by checkNotificationPrompt, when notifications are off and more than a day has
     * passed; onResume(tabIndex) shows or dismisses the same instance.
     */
    public NotificationDialog notificationDialog;
    public View homeTabView;

    /**
     * Stores the ad as JSON under "data". When a stored ad with a different id exists, every key
     * is cleared first, which also drops "showTime", so the new ad's frequency check starts from 0
     * and it can show at once. The same id keeps showTime; stored JSON that fails to parse leaves
     * old null, so nothing is cleared.
     */
    public final void saveHomeAds(HomeAds popUp) {
        SharedPreferences sp = getAdsPreferences(this);
        String adsJson = sp.getString("data", null);
        HomeAds old = null;
        if (!TextUtils.isEmpty(adsJson)) {
            try {
                old = JsonUtils.getInstance().fromJson(adsJson, HomeAds.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (old != null && !TextUtils.equals(old.id, popUp.id)) {
                sp.edit().clear().apply();
            }
        }

        String data = JsonUtils.getInstance().toJson(popUp);
        // commit writes to disk before returning, unlike the apply used for the clear above.
        sp.edit().putString("data", data).commit();
    }

    public static SharedPreferences getAdsPreferences(Context context) {
        return context.getSharedPreferences("app_home_ads", Context.MODE_PRIVATE);
    }

    /**
     * checkNotificationPrompt passes the time of its own check, so the next daily check counts
     * from then rather than from the dismissal.
     */
    public static void saveNotificationCheckTime(long currTimeMm) {
        CacheStore.getInstance().putLong("NOTIFICATION_CHECK_TIME", currTimeMm);
    }

    /**
     * Same key as saveNotificationCheckTime but with the time of the call; onResume(tabIndex) uses
     * it as the dismiss callback.
     */
    public static void saveNotificationCheckNow() {
        long currTimeMm = System.currentTimeMillis();
        CacheStore.getInstance().putLong("NOTIFICATION_CHECK_TIME", currTimeMm);
    }

    /**
     * @param triggerCondition {@link HomeAds#triggerCondition}
     */
    public static void showHomeAdIfDue(Context context, int triggerCondition) {
        SharedPreferences sp = getAdsPreferences(context);
        String adsJson = sp.getString("data", null);
        if (TextUtils.isEmpty(adsJson)) return;

        HomeAds homeAds = null;
        try {
            homeAds = JsonUtils.getInstance().fromJson(adsJson, HomeAds.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (homeAds == null) return;
        long effectTimeStart = DateFormatter.parseToMillis(homeAds.effectTimeStart, "yyyy-MM-dd HH:mm:ss");
        long effectTimeEnd = DateFormatter.parseToMillis(homeAds.effectTimeEnd, "yyyy-MM-dd HH:mm:ss");
        long currTimeMm = System.currentTimeMillis();
        if (effectTimeStart > currTimeMm || currTimeMm > effectTimeEnd) return;
        if (homeAds.triggerCondition == 3 && triggerCondition == 3) {
            // 距上次显示的小时数达到 frequency 才再次显示
            long showTimeMm = sp.getLong("showTime", 0);
            // Integer division truncates, so 59 minutes count as 0 hours; Math.abs also counts a
            // showTime in the future as elapsed time.
            long duration = Math.abs(currTimeMm - showTimeMm) / (60 * 60 * 1000L);
            if (duration >= homeAds.frequency) {
                adDialog = new AdDialog((Activity) context);
                adDialog.show(homeAds);

                sp.edit().putLong("showTime", currTimeMm).commit();
            }
        } else if (homeAds.triggerCondition == 2 && triggerCondition == 2) {
            adDialog = new AdDialog((Activity) context);
            adDialog.show(homeAds);

            sp.edit().putLong("showTime", currTimeMm).commit();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    // ---------- Tab 配置 ----------
    @Override
    public View onCreateView(int tabIndex, int itemCount,
                                 LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.mainLayout, container, false);
        FeatureFragment.attachWebFragment(this, getSupportFragmentManager(), contentView.findViewById(IdRes.fragmentContainer));
        OrderWebFragment.attach(this, getSupportFragmentManager(), contentView.findViewById(IdRes.fragmentContainer));
        return contentView;
    }

    @Override
    public View createItemView(int tabIndex,
                               LayoutInflater inflater,
                               ViewGroup tabContainer,
                               List<TabItem> tabItems,
                               int position) {
        View view = inflater.inflate(LayoutIds.tabItem, tabContainer, false);
        // Width 0 with weight 1, and -1 (MATCH_PARENT) as height, makes all tab items share the
        // row equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
        params.weight = 1;
        view.setLayoutParams(params);
        TextView tvTitle = view.findViewById(IdRes.tabTitle);
        ImageView ivIcon = view.findViewById(IdRes.tabIcon);
        TabConfigs.TabConfig tabConfig = tabs.get(position);
        String iconUrl = tabConfig.iconUrl;
        // A configured iconUrl takes precedence; otherwise the unselected local icon is loaded
        // with defaultImage as placeholder.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.loadWithPlaceholder(this, iconUrl, ivIcon, -1);
        } else {
            ImageLoader.loadResourceWithPlaceholder(this, tabConfig.iconRes, ivIcon, DrawableRes.defaultImage);
        }
        tvTitle.setText(tabConfig.title);
        return view;
    }

    @Override
    public void onStart(int tabIndex) {
        TabAdapter.super.onStart(tabIndex);
    }

    @Override
    public void onStop(int tabIndex) {
        TabAdapter.super.onStop(tabIndex);
    }

    @Override
    public void onPause(int tabIndex) {
        TabAdapter.super.onPause(tabIndex);
    }

    @Override
    public void onDestroyView(int tabIndex) {
        TabAdapter.super.onDestroyView(tabIndex);
    }

    @Override
    public void onDestroy(int tabIndex) {
        TabAdapter.super.onDestroy(tabIndex);
    }

    @Override
    public void onResume(int tabIndex) {
        TabAdapter.super.onResume(tabIndex);
        // With notifications enabled, an open prompt is dismissed and nothing else happens.
        // Otherwise a prompt created earlier is shown again once more than 86,400,000 ms (24
        // hours) have passed since the stored check time, and its dismissal stores the current
        // time.
        if (NotificationPermission.getInstance(getApplicationContext()).isEnabled()) {
            if (notificationDialog != null) {
                notificationDialog.dismiss();
                return;
            }
        }
        if (notificationDialog != null) {
            long currTimeMm = System.currentTimeMillis();
            long notificationCheckTime = CacheStore.getInstance().getLong("NOTIFICATION_CHECK_TIME", 0L);
            if (currTimeMm - notificationCheckTime > 24 * 60 * 60 * 1000L) {
                notificationDialog.show();
                notificationDialog.setOnDismiss(MainActivity::saveNotificationCheckNow);
            }
        }
    }

    @Override
    public void onCreate(int tabIndex, Bundle savedInstanceState) {
        TabAdapter.super.onCreate(tabIndex, savedInstanceState);
    }

    @Override
    public void onViewCreated(int tabIndex, View tabView, Bundle savedInstanceState) {
        TabAdapter.super.onViewCreated(tabIndex, tabView, savedInstanceState);
    }

    @Override
    public boolean onItemLongClick(int tabIndex, View tabView, int position) {
        // A long press on tab 3 by a user whose userType is "0", the type LogoutActivity stores
        // for visitors, opens LoginProxyActivity and consumes the press; every other case returns
        // false.
        if (position == 3) {
            if (UserManager.getInstance().hasValidUser(this)) {
                User2 user = UserManager.getInstance().getUser();
                if (user.getUserType().equals("0")) {
                    Intent intent1 = new Intent(this, LoginProxyActivity.class);
                    Bundle bundle1 = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
                    startActivity(intent1, bundle1);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onItemTouch(int position, View view, int tabId) {
        ImageView ivIcon = view.findViewById(IdRes.tabIcon);
        TextView tvTitle = view.findViewById(IdRes.tabTitle);
        TabConfigs.TabConfig tabConfig = tabs.get(tabId);
        String iconUrl = tabConfig.iconUrl;
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.loadWithPlaceholder(this, iconUrl, ivIcon, -1);
        } else {
            ImageLoader.loadResourceWithPlaceholder(this, tabConfig.iconRes, ivIcon, DrawableRes.defaultImage);
        }
        tvTitle.setTextColor(getResources().getColor(ColorRes.colorTabNormal));

        EventBus.getDefault().post(tabConfig);
        return true;
    }

    @Override
    public boolean onItemClick(int tabIndex, View tabView, int position) {
        // With an iconUrl the same image serves both states, since only the local fallback icon
        // differs from onItemTouch; the title takes the selected color.
        ImageView ivIcon = tabView.findViewById(IdRes.tabIcon);
        TextView tvTitle = tabView.findViewById(IdRes.tabTitle);
        TabConfigs.TabConfig tabConfig = tabs.get(position);
        String iconUrl = tabConfig.iconUrl;
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.loadWithPlaceholder(this, iconUrl, ivIcon, -1);
        } else {
            ImageLoader.loadResourceWithPlaceholder(this, tabConfig.selectedIconRes, ivIcon, DrawableRes.defaultImage);
        }
        tvTitle.setTextColor(getResources().getColor(ColorRes.colorTabSelected));

        // Keeps the first view seen for tab 0, so onSilentAuth has a home view to gray.
        if (position == 0 && homeTabView == null) {
            homeTabView = tabView;
        }
        return true;
    }

    /**
     * Example: a stored time of 0, meaning never checked, exceeds 86,400,000 ms, so the prompt
     * appears if notifications are off. The time captured here is saved on dismiss; while
     * notifications stay enabled nothing is saved, so the check runs again on each onCreate.
     */
    public final void checkNotificationPrompt() {
        long currTimeMm = System.currentTimeMillis();
        long notificationCheckTime = CacheStore.getInstance().getLong("NOTIFICATION_CHECK_TIME", 0L);
        if (currTimeMm - notificationCheckTime > 24 * 60 * 60 * 1000L) {
            //一天检查一次
            if (!NotificationPermission.getInstance(getApplicationContext()).isEnabled()) {
                notificationDialog = new NotificationDialog(this);
                notificationDialog.show();
                notificationDialog.setOnDismiss(() -> saveNotificationCheckTime(currTimeMm));
            }
        }
    }

    /**
     * Uses the first startup ad whose imgSize equals this device's screen size: stores
     * retentionTime multiplied by 1000 as the splash delay (1.5 becomes 1500) and downloads its
     * image under KEY_SPLASH_PATH. Runs on every onResume; when no size matches, the cached splash
     * values stay as they were.
     */
    public final void loadStartAd() {
        String url = ApiConfig.a + "/app/startup/query?type=2";
        HttpRequester.getInstance().get(url, null,
                new RequestCallback<List<StartAd>>(MainActivity.this) {
                    @Override
                    public void onSuccess(List<StartAd> startAllData) {
                        super.onSuccess(startAllData);
                        String screenSize = ConfigUtils.getScreenSize();
                        for (int i = 0; i < startAllData.size(); i++) {
                            StartAd startAd = startAllData.get(i);
                            String imgSize = startAd.imgSize;
                            if (!TextUtils.equals(screenSize, imgSize)) {
                                continue;
                            }

                            try {
                                CacheStore.getInstance().putLong(CacheStore.KEY_SPLASH_DELAY, (long) (startAd.retentionTime * 1000.0));
                                ImageLoader.downloadImage(MainActivity.this, startAd.imgUrl, CacheStore.KEY_SPLASH_PATH);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stops at the first match even when storing it threw.
                            break;
                        }

                    }
                });
    }

    public final ArrayList<TabItem> buildTabItems() {
        ArrayList<TabItem> entries = new ArrayList<>();
        for (TabConfigs.TabConfig tab : tabs) {
            // Only the tab name is set here; icons and titles are drawn by createItemView.
            entries.add(new TabItem(null, tab.tabName, null));
        }
        return entries;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goTarget(TargetPath targetPath) {
        Bundle bundle = new Bundle();
        bundle.putString("firstTag", targetPath.extra);
        rootFragment.openTab(bundle, targetPath.position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(IdRes.fragmentContainer);
        setContentView(container);

        // Must run before the EventBus registration and deep-link handling, which both use
        // rootFragment.
        rootFragment = RootFragment.attach(getSupportFragmentManager(), container, buildTabItems());
        // A launch intent that resolves to another screen is started on top right after the tabs
        // are attached.
        Intent intent1 = IntentDataHelper.getInstance().resolveIntent(getIntent());
        if (intent1 != null) {
            startActivity(intent1);
        }
        ImmersionBar.with(this).statusBarDarkFont(false).keyboardEnable(false).init();
        CheckUpdate.check(this);
        PushDialogReceiver.register(this);
        checkNotificationPrompt();
        loadPopupAd();
        // The isRegistered check avoids EventBus's exception for registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateKefuUserInfo();
    }

    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onCreate.
        super.onDestroy();
        PushDialogReceiver.unregister(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // ---------- 生命周期补充 ----------

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "loginOut" extra set by LogoutActivity returns to tab 0 and re-syncs
        // customer-service info for the new visitor; removing it from the intent means it is
        // handled once.
        if (intent.getExtras() != null) {
            boolean loginOut = intent.getExtras().getBoolean("loginOut", false);
            if (loginOut) {
                rootFragment.selectTab(0);
                updateKefuUserInfo();
                intent.removeExtra("loginOut");
            }
        }
    }

    /**
     * Missing start or end times are replaced with fixed far-apart values, so such an ad counts as
     * always in effect. Only an ad in effect now is cached and then offered to showHomeAdIfDue
     * with trigger 2; an ad whose trigger is 3 is cached but not shown by this call.
     */
    public final void loadPopupAd() {
        String url = ApiConfig.a + "/app/exhibition/popUp";
        HttpRequester.getInstance().get(url, null,
                new RequestCallback<HomeAds>(MainActivity.this) {
                    @Override
                    public void onSuccess(HomeAds homePopUp) {
                        if (TextUtils.isEmpty(homePopUp.effectTimeStart)) {
                            homePopUp.effectTimeStart = "2022-11-15 00:00:00";
                        }
                        if (TextUtils.isEmpty(homePopUp.effectTimeEnd)) {
                            homePopUp.effectTimeEnd = "2052-11-15 00:00:00";
                        }
                        long effectTimeStart = DateFormatter.parseToMillis(homePopUp.effectTimeStart, "yyyy-MM-dd HH:mm:ss");
                        long effectTimeEnd = DateFormatter.parseToMillis(homePopUp.effectTimeEnd, "yyyy-MM-dd HH:mm:ss");
                        long currTimeMm = System.currentTimeMillis();
                        if (effectTimeStart <= currTimeMm && currTimeMm <= effectTimeEnd) {
                            saveHomeAds(homePopUp);
                            showHomeAdIfDue(MainActivity.this, 2);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Refreshes the splash ad on each resume; a deep link in the last intent opens the tab
        // whose config matches its host, with the link's extras, and an unknown host is ignored.
        super.onResume();
        loadStartAd();
        DeepLink deepLink = IntentDataHelper.getInstance().parseDeepLink(getLastIntent());
        if (deepLink != null) {
            TabConfigs.TabConfig config = TabConfigs.findByHost(tabs, deepLink.getHost());
            if (config != null) {
                rootFragment.openTab(deepLink.getExtras(), config.position);
            }
        }
    }

    // ---------- 资源管理 ----------
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, Glide's whole memory cache is cleared; every level is also passed
        // to trimMemory.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    // ---------- 返回键 ----------
    @Override
    public void onBackPressed() {
        // Example: a first press at t toasts; a second at t+1500 ms exits, while one at t+2500 ms
        // toasts again and restarts the timer.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Saturation 0 removes all color, and drawing the view through a hardware layer with this
     * paint grays it with all its children.
     */
    public void setViewGray(View view) {
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSilentAuth(SilentAuth silentAuth) {
        // "1" grays the home tab and the ad dialog; any other value drops the layer paint to
        // restore color.
        // adDialog stays null until a pop-up ad was shown; then only the home tab changes.
        if ("1".equals(silentAuth.silenceAndGrey)) {
            setViewGray(homeTabView);
            if (adDialog != null) {
                setViewGray(adDialog.getView());
            }
        } else {
            // A null paint removes the gray filter while keeping the hardware layer.
            homeTabView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (adDialog != null) {
                adDialog.getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    /**
     * A real user, with an id that is not null and not "-1", sends the id plus nickname, phone and
     * avatar as a JSON list; a visitor or missing user sends only the visitor id.
     * setUserInfo(null) runs first, and the new info is set only in its success callback; failures
     * and exceptions are ignored, so the new info is then not set.
     */
    public final void updateKefuUserInfo() {
        User2 user = UserManager.getInstance().getUser();
        YSFUserInfo userInfo = new YSFUserInfo();
        List<QYKefuUserInfo> dataList = new ArrayList<>();
        if (user != null && user.getUserId() != null && !user.getUserId().equals("-1")) {
            userInfo.userId = user.getUserId();

            dataList.add(new QYKefuUserInfo("real_name", user.getNickName())); //用户昵称
            dataList.add(new QYKefuUserInfo("mobile_phone", user.getRealMobile(), false)); //手机号

            dataList.add(new QYKefuUserInfo("avatar", user.getIcon())); //用户头像

            Gson serializer = new Gson();
            userInfo.data = serializer.toJson(dataList);
        } else {
            userInfo.userId = VisitorIds.getVisitorId();
        }

        Unicorn.setUserInfo(null, new com.qiyukf.nimlib.sdk.RequestCallback<Void>() {

            @Override
            public void onSuccess(Void param) {
                Unicorn.setUserInfo(userInfo);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }
}
