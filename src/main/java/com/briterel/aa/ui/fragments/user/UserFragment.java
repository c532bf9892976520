/*
 * Builds the personal-center screen from several independent network requests. Each call to
 * onUserVisible fires all of them, and each callback writes into binding views or into shared
 * fields. Two statistics sources (sumStatsData, policyStatsData) and three withdraw amount texts
 * are kept in fields. refreshAmountTexts and refreshNameTextsInView then show them either as
 * numbers or as masks, following amountToggle's selected state and the showPolicyStats tab flag.
 * onViewCreated must run before any callback, since it creates moneyFormat, the adapters and the
 * click wiring that the callbacks rely on. Service modules are first drawn from a JSON cache in
 * default shared preferences, then replaced when the server answers.
 */
package com.briterel.aa.ui.fragments.user;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.HomeDataStatistics;
import com.briterel.aa.entry.PersonalCenter;
import com.briterel.aa.entry.ServiceBtn;
import com.briterel.aa.entry.SilentAuth;
import com.briterel.aa.entry.User2;
import com.briterel.aa.entry.Withdraw;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.aa.ui.activities.SettingActivity;
import com.briterel.aa.ui.activities.UserInfoDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.CacheStore;
import unnamed.AmountSpans;
import unnamed.BannerImageLoader;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtils;
import unnamed.StringRes;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringHelper;
import unnamed.FragmentUserBinding;
import unnamed.RecyclerViewHolder;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.JsonUtils;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.ImageLoader;
import unnamed.IdRes;
import unnamed.DrawableRes;

import static android.app.Activity.RESULT_OK;

/**
 * One onClick serves every clickable view registered in onViewCreated; it tells them apart by
 * resource id or by identity against the binding's views.
 */
public class UserFragment extends ViewBindingFragment<FragmentUserBinding> implements View.OnClickListener {

    /**
     * Assigned only in onViewCreated with pattern "0.00", so loadWithdrawInfo's callback depends
     * on the view having been created first; 1234.5 formats as "1234.50".
     */
    public DecimalFormat moneyFormat;
    /**
     * Receives the five built-in entries from applyServiceModules and feeds a five-column grid.
     */
    public ServiceModuleAdapter serviceAdapter;
    /**
     * Shows the modules of the server group whose toolType is "1"; its layout is hidden when that
     * group is missing or empty.
     */
    public BadgeModuleAdapter toolModuleAdapter;
    /**
     * Attached to its own four-column grid; applyServiceModules only ever sets this grid's layout
     * to GONE and passes it no data.
     */
    public BadgeModuleAdapter secondaryModuleAdapter;
    /**
     * False selects sumStatsData and true selects policyStatsData, both for refreshAmountTexts and
     * for statsLayout clicks. It starts false, so unboxing in the if checks works as long as
     * nothing assigns null.
     */
    public Boolean showPolicyStats = false;
    /**
     * Filled by loadSettlementStats. While null, refreshAmountTexts shows zero placeholders for
     * the policy tab and clicks return early.
     */
    public HomeDataStatistics.DataBean policyStatsData = null;
    /**
     * Filled by loadPerformance, and reset to null when the response carries no data, which brings
     * the zero placeholders back.
     */
    public HomeDataStatistics.DataBean sumStatsData = null;
    /**
     * These three spans are built once per withdraw response and reused on every toggle. Before
     * the first response they are null, which a TextView shows as empty text.
     */
    public CharSequence waitSettleText;
    public CharSequence canWithdrawText;
    public CharSequence sendText;
    /**
     * Latest withdraw response; every withdraw-related click returns early while it or its url
     * field is null.
     */
    public Withdraw withdrawInfo = null;

    /**
     * Shows the marquee only for user type "1" whose rank name lacks the marker text. Otherwise it
     * hides the marquee and shrinks the header so nothing reserves the marquee's height.
     * loadUserProfile later recomputes the same views under a different rule (the cached show-lamp
     * flag), so whichever runs last decides.
     */
    private void setupMarquee() {
        // 设置跑马灯的文本
        if (UserManager.getInstance().getUser().getUserType().equals("1") && !UserManager.getInstance().getUser().getRankName().contains("审核中")) {
            getBinding().marqueeView.setVisibility(View.VISIBLE);
            getBinding().marqueeView.setText(getResources().getString(StringRes.marquee_notice));
            getBinding().marqueeView.setSpeed(2);
            getBinding().marqueeView.setSpacing(100);

        } else {
            getBinding().marqueeView.setVisibility(View.GONE);
            // Header height = toggle height + status bar height; for example a 132px toggle and a
            // 72px status bar give 204px.
            ViewGroup.LayoutParams layoutParams = getBinding().headerLayout.getLayoutParams();
            layoutParams.height = getBinding().amountToggle.getLayoutParams().height + ImmersionBar.getStatusBarHeight(requireContext());
            getBinding().headerLayout.setLayoutParams(layoutParams);
        }
    }

    public List<PersonalCenter.AdConfig> adConfigs;


    /**
     * The selected state means amounts are visible (onViewCreated starts it selected). Both render
     * methods run so the withdraw amounts and the statistics follow the same state.
     */
    private void toggleAmountVisibility(View view) {
        getBinding().amountToggle.setSelected(!getBinding().amountToggle.isSelected());
        refreshNameTextsInView();
        refreshAmountTexts();
    }

    /**
     * 1 means the customer service button rests in place, 0 means it is slid aside. The flag makes
     * each direction animate only once per change instead of once per scroll event.
     */
    public AtomicInteger scrollState = new AtomicInteger(1);
    /**
     * Key in default shared preferences holding the JSON array of the last non-empty getModules
     * response.
     */
    private static final String CACHE_SERVICE_BTN = "ServiceBtn2";

    /**
     * Extra slide distance in pixels beyond half the button width, computed in onViewCreated from
     * 17dp.
     */
    public int slideOffset;

    /**
     * dis is new Y minus old Y, so it is positive while scrolling down. The 5px threshold ignores
     * jitter. Example: sY 120 and scY 110 give dis 10; with state 1 the button slides out. With a
     * 150px button and slideOffset 51 (17dp at density 3) it moves 75 + 51 = 126px, and a later
     * dis below -5 slides it back to 0.
     */
    private void onScrollChanged(View v, int sX, int sY, int scX, int scY) {
        int dis = sY - scY;
        if (dis > 5 && scrollState.get() == 1) {
            scrollState.set(0);
            ObjectAnimator.ofFloat(getBinding().customerServiceButton, "translationX", 0, getBinding().customerServiceButton.getWidth() / 2f + slideOffset).setDuration(200).start();
        } else if (dis < -5 && scrollState.get() == 0) {
            scrollState.set(1);
            ObjectAnimator.ofFloat(getBinding().customerServiceButton, "translationX", getBinding().customerServiceButton.getWidth() / 2f + slideOffset, 0).setDuration(200).start();
        }
    }


    /**
     * Hides the content, fills the header from the cached user, then starts every request and
     * shows the content again at once. Requests are asynchronous, so the views first show earlier
     * or empty values until each response arrives.
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        setImmersionBar(true);
        getBinding().contentLayout.setVisibility(View.GONE);
        // Fallback org text, used only when no cached user exists; orgNameText is then hidden
        // anyway.
        String teamString = "个人中心";
        User2 user = UserManager.getInstance().getUser();
        if (user != null) {
            teamString = user.getOrgName();
            getBinding().userNameText.setText(user.getName());
            // Requested only when a cached user exists; its response overwrites these same header
            // fields with fresh data and saves the new user.
            loadUserProfile();
            // The placeholder follows the sex code: "1" and "2" pick gendered avatars, and any
            // other value, null included, keeps the default. TextUtils.equals accepts null.
            int defRes = DrawableRes.default_avatar;
            String sex = user.getSex();
            if (TextUtils.equals("1", sex)) {
                defRes = DrawableRes.avatar_male;
            } else if (TextUtils.equals("2", sex)) {
                defRes = DrawableRes.avatar_female;
            }
            String icon = user.getIcon();
            ImageLoader.loadWithPlaceholder(requireContext(), icon, getBinding().avatar, defRes);

            // "1" shows the qualified badge, "0" the unqualified one, and anything else, null
            // included, hides the icon.
            String qualificationFlag = user.getQualificationFlag();
            if (TextUtils.equals("1", qualificationFlag)) {
                getBinding().qualificationIcon.setVisibility(View.VISIBLE);
                getBinding().qualificationIcon.setImageResource(DrawableRes.qualified_badge);
            } else if (TextUtils.equals("0", qualificationFlag)) {
                getBinding().qualificationIcon.setVisibility(View.VISIBLE);
                getBinding().qualificationIcon.setImageResource(DrawableRes.unqualified_badge);
            } else {
                getBinding().qualificationIcon.setVisibility(View.GONE);
            }

        }
        getBinding().withdrawButton.setVisibility(View.VISIBLE);
        loadPolicyerTodayStats();
        loadServiceButtons();
        loadWithdrawInfo();
        loadPerformance();
        loadServerQuestionFlag();
        loadAdBanner();
        getBinding().orgNameText.setText(teamString);
        // The org name is shown only for user type "2"; with no cached user it stays hidden.
        getBinding().orgNameText.setVisibility(user != null && "2".equals(user.getUserType()) ? View.VISIBLE : View.GONE);
        // loadUserProfile calls this again on success, so settlement stats are requested twice per
        // visibility when a user exists.
        loadSettlementStats();
        getBinding().contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Banner click handler receiving the clicked index. It returns on a null list, an empty list
     * or an index at or past the end; for example, index 3 with three ads does nothing.
     */
    public final void openAdLink(int position) {
        if (adConfigs == null || adConfigs.size() == 0 || position >= adConfigs.size()) {
            return;
        }
        IntentDataHelper.getInstance().openUrl(getActivity(), adConfigs.get(position).getUrl());
    }

    /**
     * Returns "" when the key has never been written.
     */
    public final String getStringPref(String str) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(str, "");
    }

    /**
     * Sends a PUT with no body. The result is unwrapped twice (BCD.data, then getData()), and a
     * null outer data clears sumStatsData so the sum tab falls back to placeholders.
     */
    public final void loadPerformance() {

        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/mechanIndex/achievement" + "@@apiPermissionCode:APP_MY_LOOKUP_PERFORMANCE", null, new RequestCallback3<BCD<HomeDataStatistics>>(this) {

            @Override
            public void onSuccess(BCD<HomeDataStatistics> response) {
                super.onSuccess(response);
                sumStatsData = response.data == null ? null : response.data.getData();
                refreshAmountTexts();
            }

        });

    }

    /**
     * Posts an empty map and parses the raw string itself. optString yields "" for a missing key,
     * which gives an empty count and a zero-length color span.
     */
    public final void loadPolicyerTodayStats() {
        HashMap<String, Object> params = new HashMap<>();
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/content/policyer/todoayNew", params, new RequestCallback<String>(this) {

            private void openCustomerList(String url, View view) {
                IntentDataHelper.getInstance().openUrl(UserFragment.this.getActivity(), url);
            }

            private void openVisitorList(String url, View view) {
                IntentDataHelper.getInstance().openUrl(UserFragment.this.getActivity(), url);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String newCustomerCount = jsonObject.optString("policyerCount");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("今日新增 ").append(newCustomerCount).append(" 位客户");
                    // Start 5 is the length of "今日新增 " (four characters plus the space), so only
                    // the count is colored; for count "12" the span covers 5 to 7.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5426")), 5, (newCustomerCount.length() + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getBinding().customerCountText.setText(builder);
                    String visitorCount = jsonObject.optString("visitorCount");
                    builder = new SpannableStringBuilder();
                    builder.append("今日新增 ").append(visitorCount).append(" 位访客");
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5426")), 5, visitorCount.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getBinding().visitorCountText.setText(builder);
                    String customerUrl = jsonObject.optString("customerListUrl");
                    // Listeners are bound only here, so the customer and visitor rows do nothing
                    // until the first successful response; each response rebinds them with the
                    // latest URLs.
                    getBinding().customerLayout.setOnClickListener(v -> openCustomerList(customerUrl, v));
                    String visitorUrl = jsonObject.optString("visitorListUrl");
                    getBinding().visitorLayout.setOnClickListener(v -> openVisitorList(visitorUrl, v));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unlike loadPerformance, data here is the DataBean itself, stored as the policy-tab source.
     */
    public final void loadSettlementStats() {
        HttpRequester.getInstance().get(ApiConfig.a + "/api/settlementUserDetail/addStatistics", null, new RequestCallback3<BCD<HomeDataStatistics.DataBean>>(this) {
            @Override
            public void onSuccess(BCD<HomeDataStatistics.DataBean> response) {
                super.onSuccess(response);
                policyStatsData = response.data;
                refreshAmountTexts();
            }
        });

    }

    /**
     * Asks for the "SELF_TOOLBAR" modules with source "2" and uses only the first element. An
     * empty list hides the module grids but leaves the cache untouched, so the next onViewCreated
     * still draws the cached modules. A non-empty list is applied and cached whole, and
     * onViewCreated later reads element 0 of it.
     */
    public final void loadServiceButtons() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "2");
        ArrayList<String> strings = new ArrayList<>();
        strings.add("SELF_TOOLBAR");
        params.put("codes", strings);
        HttpRequester.getInstance().postJsonWithParams(ApiConfig.a + "/api/module/getModules", null, params, new RequestCallback<List<ServiceBtn>>(this) {

            @Override
            public void onFailure(int httpCode, int code, String msg, String data) {
                super.onFailure(httpCode, code, msg, data);

            }

            @Override
            public void onSuccess(List<ServiceBtn> response) {
                super.onSuccess(response);
                if (response.size() == 0) {
                    applyServiceModules(null);
                } else {
                    applyServiceModules(response.get(0));
                    String s = JsonUtils.getInstance().toJson(response);
                    putStringPref(CACHE_SERVICE_BTN, s);
                }
            }

        });
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored.
     */
    public final void putStringPref(String str, String value) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(str, value).commit();
    }

    /**
     * Handles the silent-auth response. It caches flags and entry URLs, refreshes rank, marquee,
     * header height and customer service button, saves the returned user, and then redraws the
     * header. Everything sits in one try block, so a null response.user stops the remaining steps
     * at the first dereference.
     */
    public final void loadUserProfile() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<SilentAuth>(this) {

            @Override
            public void onFailure(int httpCode, int code, String msg, String data) {
                super.onFailure(httpCode, code, msg, data);

            }

            @Override
            public void onSuccess(SilentAuth response) {
                super.onSuccess(response);
                try {
                    // The top-level show-lamp flag is cached and also copied onto the returned
                    // user before that user is saved.
                    if (!TextUtils.isEmpty(response.isShowLamp)) {
                        CacheStore.getInstance().putString(CacheStore.KEY_SHOW_LAMP, response.isShowLamp);
                        response.user.isShowLamp = response.isShowLamp;
                    }
                    // A type "1" user finishes the online entry first: the user info row, the
                    // share helper's share and settings actions open that page.
                    if (!TextUtils.isEmpty(response.onlineEntryUrl)) {
                        CacheStore.getInstance().putString(CacheStore.KEY_USER_INFO_URL, response.onlineEntryUrl);
                        CacheStore.getInstance().putString(CacheStore.KEY_LOGIN_ROUTE, response.onlineEntryUrl);
                        CacheStore.getInstance().putString(CacheStore.KEY_SETTINGS_REDIRECT, response.onlineEntryUrl);
                    }
                    getBinding().rankNameText.setText(response.user.getRankName());
                    // Another settlement request, made so the stats follow the fresh profile.
                    loadSettlementStats();
                    getBinding().contentLayout.setVisibility(View.VISIBLE);
                    // Written after the top-level value, so when both are non-empty the user's own
                    // flag is what the cache keeps.
                    if (!TextUtils.isEmpty(response.user.getIsShowLamp())) {
                        CacheStore.getInstance().putString(CacheStore.KEY_SHOW_LAMP, response.user.getIsShowLamp());
                    }
                    // This reads the user saved earlier, because saveUser runs only further down.
                    // The cached flag defaults to "0", so the marquee stays hidden until a "1" has
                    // been stored.
                    if (UserManager.getInstance().getUser().getUserType().equals("1") && CacheStore.getInstance().getString(CacheStore.KEY_SHOW_LAMP, "0").equals("1")) {
                        // 设置跑马灯的文本
                        getBinding().marqueeView.setVisibility(View.VISIBLE);
                        getBinding().marqueeView.setText(getResources().getString(StringRes.marquee_notice));
                        getBinding().marqueeView.setSpeed(2);
                        getBinding().marqueeView.setSpacing(100);

                        ViewGroup.LayoutParams layoutParams = getBinding().headerLayout.getLayoutParams();
                        // Here the marquee's height is included; for example a 132px toggle, 90px
                        // marquee and 72px status bar give 294px.
                        layoutParams.height = getBinding().amountToggle.getLayoutParams().height + getBinding().marqueeView.getLayoutParams().height + ImmersionBar.getStatusBarHeight(requireContext());
                        getBinding().headerLayout.setLayoutParams(layoutParams);
                    } else {
                        getBinding().marqueeView.setVisibility(View.GONE);
                        ViewGroup.LayoutParams layoutParams = getBinding().headerLayout.getLayoutParams();
                        layoutParams.height = getBinding().amountToggle.getLayoutParams().height + ImmersionBar.getStatusBarHeight(requireContext());
                        getBinding().headerLayout.setLayoutParams(layoutParams);
                    }
                    // Only an exact "1" shows the customer service button; an empty, null or other
                    // value hides it.
                    if (!TextUtils.isEmpty(response.isShowService)) {
                        if (response.isShowService.equals("1")) {
                            getBinding().customerServiceButton.setVisibility(View.VISIBLE);
                        } else {
                            getBinding().customerServiceButton.setVisibility(View.GONE);
                        }
                    } else {
                        getBinding().customerServiceButton.setVisibility(View.GONE);
                    }

                    // Stored after the UI steps above, so the type check for the marquee saw the
                    // previous user.
                    UserManager.getInstance().saveUser(response.user);
                    // Starts as "" here rather than the fallback used in onUserVisible. A null
                    // user leaves the header unchanged.
                    String team = "";
                    User2 user = response.user;
                    if (user != null) {
                        team = user.getOrgName();
                        getBinding().userNameText.setText(user.getName());

                        // Only the text changes; the visibility of orgNameText is decided in
                        // onUserVisible by user type.
                        getBinding().orgNameText.setText(team);
                        int defRes = DrawableRes.default_avatar;
                        String sex = user.getSex();
                        if (TextUtils.equals("1", sex)) {
                            defRes = DrawableRes.avatar_male;
                        } else if (TextUtils.equals("2", sex)) {
                            defRes = DrawableRes.avatar_female;
                        }
                        String icon = user.getIcon();
                        ImageLoader.loadWithPlaceholder(requireContext(), icon, getBinding().avatar, defRes);

                        String qualificationFlag = user.getQualificationFlag();
                        if (TextUtils.equals("1", qualificationFlag)) {
                            getBinding().qualificationIcon.setVisibility(View.VISIBLE);
                            getBinding().qualificationIcon.setImageResource(DrawableRes.qualified_badge);
                        } else if (TextUtils.equals("0", qualificationFlag)) {
                            getBinding().qualificationIcon.setVisibility(View.VISIBLE);
                            getBinding().qualificationIcon.setImageResource(DrawableRes.unqualified_badge);
                        } else {
                            getBinding().qualificationIcon.setVisibility(View.GONE);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Uses the status bar placeholder view as the title bar so the header is laid out below the
     * status bar. The boolean picks dark status bar icons.
     */
    public final void setImmersionBar(boolean isUseBlackFont) {
        ImmersionBar.with(this).
                titleBar(IdRes.status_bar_view)
                .statusBarDarkFont(isUseBlackFont)
                .fitsSystemWindows(false)
                .init();
    }


    /**
     * Renders an amount straight into the view and blanks it when StringHelper.isEmpty reports no
     * data. The digits after the point get the fraction span, and the whole string scales by 10 /
     * length, capped at 1. For example, "12345.67" (length 8) gives 1.25, capped to 1, while
     * "123456789.00" (length 12) gives about 0.83.
     */
    public final void setAmountText(TextView textView, String data) {
        if (StringHelper.isEmpty(data)) {
            textView.setText("");
            return;
        }
        int index = data.indexOf(".");
        SpannableString spannableString = new SpannableString(data);

        // 小数点后的部分单独设置字号
        if (index != -1) {
            // For "12.50" the point is at 2, so the span covers 3 to 5, that is "50"; a trailing
            // point yields an empty span.
            spannableString.setSpan(AmountSpans.createFractionSpan(), index + 1, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // 数字越长整体字号越小
        float size = 10f / (float) data.length();
        if (size > 1) {
            size = 1f;
        }
        spannableString.setSpan(new RelativeSizeSpan(size), 0, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when onClick opens SettingActivity.
        if (requestCode == 0x1234 && resultCode == RESULT_OK) {
            getActivity();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.user_info_layout) {
            // The short-circuit means getUser() is only read when a valid user exists. A type "1"
            // user opens the cached online entry URL stored by loadUserProfile ("" if never
            // stored); everyone else gets the native detail page.
            if(!UserManager.getInstance().hasValidUser(requireContext()) || !UserManager.getInstance().getUser().getUserType().equals("1")) {
                startActivity(new Intent(requireActivity(), UserInfoDetailActivity.class));
            }else {
                IntentDataHelper.getInstance().openUrl(v.getContext(), CacheStore.getInstance().getString(CacheStore.KEY_USER_INFO_URL, ""));
            }
        } else if (getBinding().withdrawButton == v) {
            if (null == withdrawInfo || null == withdrawInfo.url) {
                return;
            }
            IntentDataHelper.getInstance().openUrl(getActivity(), withdrawInfo.url);
        } else if (getBinding().serverQuestionEntry == v) {
            IntentDataHelper.getInstance().openUrl(getActivity(), "https://h5.app.example/apps/kefu");
        } else if (getBinding().settingEntry == v) {
            startActivityForResult(new Intent(requireActivity(), SettingActivity.class), 0x1234);
        } else if (getBinding().statsLayout == v) {
            // Opens the detail URL of whichever statistics source the tabs currently select.
            if (showPolicyStats) {
                if (policyStatsData == null || policyStatsData.url == null) {
                    return;
                }
                IntentDataHelper.getInstance().openUrl(getActivity(), policyStatsData.url);
            } else {
                if (sumStatsData == null || sumStatsData.url == null) {
                    return;
                }
                IntentDataHelper.getInstance().openUrl(getActivity(), sumStatsData.url);
            }
        } else if (getBinding().policyTab == v || getBinding().policyTabLayout == v) {
            // A click on the inactive tab only switches the tab, its background and the figures; a
            // second click on the now-active tab opens its URL.
            if (!showPolicyStats) {
                showPolicyStats = true;
                getBinding().statsTabLayout.setBackgroundResource(DrawableRes.bg_stats_tab_policy);
                refreshAmountTexts();
                return;
            }
            if (policyStatsData == null || policyStatsData.url == null) {
                return;
            }
            IntentDataHelper.getInstance().openUrl(getActivity(), policyStatsData.url);
        } else if (getBinding().sumTab == v || getBinding().sumTabLayout == v) {
            // Mirror of the policy tab: the first click switches back to sums, and a later click
            // opens the sum URL.
            if (showPolicyStats) {
                getBinding().statsTabLayout.setBackgroundResource(DrawableRes.bg_stats_tab_sum);
                showPolicyStats = false;
                refreshAmountTexts();
                return;
            }
            if (sumStatsData == null || sumStatsData.url == null) {
                return;
            }
            IntentDataHelper.getInstance().openUrl(getActivity(), sumStatsData.url);
        } else if (getBinding().customerServiceButton == v) {// 客服
            // Builds the consult source and opens the customer service SDK's chat screen with the
            // given title.
            ConsultSource source = new ConsultSource("consult.app.example", "", "custom information string");
            Unicorn.openServiceActivity(requireContext(), "客服咨询", source);
        } else if (getBinding().waitSettleEntry == v) {
            // All three amount entries require withdrawInfo and its url field to be non-null. This
            // one then opens url1, canWithdraw opens url and send opens url2.
            if (null == withdrawInfo || null == withdrawInfo.url) {
                return;
            }
            IntentDataHelper.getInstance().openUrl(getActivity(), withdrawInfo.url1);
        } else if (getBinding().canWithdrawEntry == v) {
            if (null == withdrawInfo || null == withdrawInfo.url) {
                return;
            }
            IntentDataHelper.getInstance().openUrl(getActivity(), withdrawInfo.url);

        } else if (getBinding().sendEntry == v) {
            if (null == withdrawInfo || null == withdrawInfo.url) {
                return;
            }
            IntentDataHelper.getInstance().openUrl(getActivity(), withdrawInfo.url2);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moneyFormat = new DecimalFormat("0.00");
        view.findViewById(IdRes.user_info_layout).setOnClickListener(this);
        getBinding().serverQuestionEntry.setOnClickListener(this);
        getBinding().settingEntry.setOnClickListener(this);
        getBinding().sumTabLayout.setOnClickListener(this);
        getBinding().policyTabLayout.setOnClickListener(this);
        getBinding().statsLayout.setOnClickListener(this);
        getBinding().policyTab.setOnClickListener(this);
        getBinding().sumTab.setOnClickListener(this);
        getBinding().customerServiceButton.setOnClickListener(this);

        getBinding().waitSettleEntry.setOnClickListener(this);
        getBinding().canWithdrawEntry.setOnClickListener(this);
        getBinding().sendEntry.setOnClickListener(this);
        getBinding().withdrawButton.setOnClickListener(this);
        // Selected means amounts are visible, so the screen starts unmasked.
        getBinding().amountToggle.setSelected(true);
        serviceAdapter = new ServiceModuleAdapter();
        getBinding().serviceRecyclerView.setAdapter(serviceAdapter);
        // Five columns fit the five built-in service entries in a single row.
        getBinding().serviceRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        toolModuleAdapter = new BadgeModuleAdapter();
        getBinding().toolModuleRecyclerView.setAdapter(toolModuleAdapter);
        getBinding().toolModuleRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        secondaryModuleAdapter = new BadgeModuleAdapter();
        getBinding().secondaryModuleRecyclerView.setAdapter(secondaryModuleAdapter);
        getBinding().secondaryModuleRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        getBinding().banner.setImageLoader(new BannerImageLoader());
        getBinding().banner.setIndicatorGravity(1);
        // The banner reports the clicked index, which openAdLink maps back to adConfigs.
        getBinding().banner.setOnBannerListener(this::openAdLink);

        View child = getBinding().banner.findViewById(IdRes.banner_indicator);
        // Halves the indicator's bottom padding with integer division; 20px becomes 10px and 5px
        // becomes 2px.
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom() / 2);
        // Posted to the current thread's looper, so the marquee setup runs after onViewCreated has
        // returned.
        new Handler().post(() -> setupMarquee());
        try {
            // Shows the last cached modules before the network answers. Element 0 matches what
            // loadServiceButtons applies, and any parse failure is printed, leaving the grids as
            // inflated.
            String s = getStringPref(CACHE_SERVICE_BTN);
            ServiceBtn[] cached = JsonUtils.getInstance().fromJson(s, ServiceBtn[].class);
            ServiceBtn serviceBtn = cached == null || cached.length == 0 ? null : cached[0];
            applyServiceModules(serviceBtn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getBinding().amountToggle.setOnClickListener(this::toggleAmountVisibility);

        // For example, at density 3 this gives 51px.
        slideOffset = DensityUtils.dp2px(requireContext(), 17.0F);

        // 添加滚动事件监听
        getBinding().scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) this::onScrollChanged);
    }

    /**
     * Hides the banner when no ads come back, but leaves adConfigs as it was; otherwise stores the
     * list so banner index i maps to adConfigs.get(i).
     */
    public final void loadAdBanner() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/module/queryPersonalCenter", null, new RequestCallback<PersonalCenter>(this) {

            @Override
            public void onFailure(int httpCode, int code, String msg, String data) {
                super.onFailure(httpCode, code, msg, data);

            }

            @Override
            public void onSuccess(PersonalCenter response) {
                super.onSuccess(response);
                if (response.getAdConfig() == null || response.getAdConfig().size() == 0) {
                    getBinding().bannerLayout.setVisibility(View.GONE);
                    return;
                }
                adConfigs = response.getAdConfig();
                getBinding().bannerLayout.setVisibility(View.VISIBLE);
                // Images are added in list order, which keeps the positions openAdLink receives
                // aligned with adConfigs.
                ArrayList<String> strings = new ArrayList<>();
                for (PersonalCenter.AdConfig bean : response.getAdConfig()) {
                    strings.add(bean.getImg());
                }
                getBinding().banner.update(strings);
            }

        });
    }

    /**
     * On failure the server message is shown as a toast. On success the three amounts are
     * formatted to two decimals, turned into spans, stored with the response, and rendered through
     * the toggle so masking still applies.
     */
    public final void loadWithdrawInfo() {
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/settleCommission/settle/profile",
                null, new RequestCallback<Withdraw>(this) {

                    @Override
                    public void onFailure(int httpCode, int code, String msg, String data) {
                        super.onFailure(httpCode, code, msg, data);
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(Withdraw response) {
                        super.onSuccess(response);

                        // For example, waitSettle 1234.5 gives "1234.50": length 7 keeps size 1.0,
                        // and the fraction span covers "50".
                        waitSettleText = buildAmountSpan(getBinding().waitSettleView, moneyFormat.format(response.waitSettle));
                        canWithdrawText = buildAmountSpan(getBinding().canWithdrawView, moneyFormat.format(response.canWithdraw));
                        sendText = buildAmountSpan(getBinding().sendView, moneyFormat.format(response.send));
                        withdrawInfo = response;
                        refreshNameTextsInView();
                    }
                });
    }

    /**
     * Same sizing rules as setAmountText, but it returns the span so it can be stored and shown
     * again after toggling. The view is only checked for null, and "" comes back when it is null
     * or the data is empty.
     */
    public final CharSequence buildAmountSpan(TextView textView, String data) {
        if (textView == null || StringHelper.isEmpty(data)) {
            return "";
        }
        int index = data.indexOf(".");
        SpannableString spannableString = new SpannableString(data);

        // 小数点后的部分单独设置字号
        if (index != -1) {
            spannableString.setSpan(AmountSpans.createFractionSpan(), index + 1, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // 数字越长整体字号越小
        float size = 10f / (float) data.length();
        if (size > 1) {
            size = 1f;
        }
        spannableString.setSpan(new RelativeSizeSpan(size), 0, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * Only the exact string "true" shows the service-question entry; any other response, null
     * included, hides it.
     */
    public final void loadServerQuestionFlag() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/hasServerQuestion", null, new RequestCallback<String>(this) {

            @Override
            public void onFailure(int httpCode, int code, String msg, String data) {
                super.onFailure(httpCode, code, msg, data);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (TextUtils.equals(response, "true")) {
                    getBinding().serverQuestionEntry.setVisibility(View.VISIBLE);
                } else {
                    getBinding().serverQuestionEntry.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * When amounts are visible it draws the selected source, or zeros if that source has not
     * arrived yet; when masked it writes four asterisks. The fee comes from totalFee on the policy
     * tab but from sumFee on the sum tab, while fyb uses totalFyb in both.
     */
    public final void refreshAmountTexts() {
        if (getBinding().amountToggle.isSelected()) {
            if (showPolicyStats) {
                if (policyStatsData == null) {
                    setAmountText(getBinding().policyNumText, "0");
                    setAmountText(getBinding().feeText, "0.00");
                    setAmountText(getBinding().fybText, "0.00");
                } else {
                    setAmountText(getBinding().policyNumText, String.valueOf(policyStatsData.policyNum));
                    setAmountText(getBinding().feeText, policyStatsData.totalFee);
                    setAmountText(getBinding().fybText, policyStatsData.totalFyb);
                }
            } else {
                if (sumStatsData == null) {
                    setAmountText(getBinding().policyNumText, "0");
                    setAmountText(getBinding().feeText, "0.00");
                    setAmountText(getBinding().fybText, "0.00");
                } else {
                    setAmountText(getBinding().policyNumText, String.valueOf(sumStatsData.policyNum));
                    setAmountText(getBinding().feeText, sumStatsData.sumFee);
                    setAmountText(getBinding().fybText, sumStatsData.totalFyb);
                }
            }
        } else {
            getBinding().policyNumText.setText("****");
            getBinding().feeText.setText("****");
            getBinding().fybText.setText("****");
        }
    }

    /**
     * Drives the three withdraw amount views from the stored spans, or masks them, using the same
     * toggle state as refreshAmountTexts.
     */
    public final void refreshNameTextsInView() {
        if (getBinding().amountToggle.isSelected()) {
            getBinding().waitSettleView.setText(waitSettleText);
            getBinding().canWithdrawView.setText(canWithdrawText);
            getBinding().sendView.setText(sendText);
        } else {
            getBinding().waitSettleView.setText("****");
            getBinding().canWithdrawView.setText("****");
            getBinding().sendView.setText("****");
        }
    }

    /**
     * A null response or null toolModules hides both module grids but leaves the service grid as
     * it was. Otherwise the service grid always receives the same five built-in entries, and the
     * tool grid gets the type "1" group's modules when present and non-empty.
     */
    public final void applyServiceModules(ServiceBtn response) {
        List<ServiceBtn.ToolModules> toolModules;
        List<ServiceBtn.ToolModules.ModulesBean> myServiceStyleData;
        myServiceStyleData = null;
        // toolModules is assigned inside the condition, so the loop below only runs when it is
        // non-null.
        if (response == null || (toolModules = response.toolModules) == null) {
            getBinding().toolModuleLayout.setVisibility(View.GONE);
            getBinding().secondaryModuleLayout.setVisibility(View.GONE);
        } else {
            // If several groups have toolType "1", the last one wins.
            for (ServiceBtn.ToolModules s : toolModules) {
                String type = s.toolType;
                if (TextUtils.equals(type, "1")) {
                    myServiceStyleData = s.modules;
                }
            }
            List<ServiceBtn.ToolModules.ModulesBean> toolModuleSets = new ArrayList<>();
            toolModuleSets.add(new ServiceBtn.ToolModules.ModulesBean(DrawableRes.ic_my_order, "我的订单", "我的订单", "https://h5.app.example/apps/order-ok?type=1", 0));
            toolModuleSets.add(new ServiceBtn.ToolModules.ModulesBean(DrawableRes.ic_policy_manage, "保单管理", "保单管理", "https://h5.app.example/apps/order-ok?type=2", 0));
            toolModuleSets.add(new ServiceBtn.ToolModules.ModulesBean(DrawableRes.ic_renewal, "续费续保", "续费续保", "https://h5.app.example/apps/renewal", 0));
            toolModuleSets.add(new ServiceBtn.ToolModules.ModulesBean(DrawableRes.ic_underwriting, "核保管理", "核保管理", "https://h5.app.example/apps/underwriting", 0));
            toolModuleSets.add(new ServiceBtn.ToolModules.ModulesBean(DrawableRes.ic_claim, "理赔售后", "理赔售后", "https://h5.app.example/apps/policys/claim/list", 0));
            // These entries do not depend on the server's module data; only the tool grid follows
            // the response.
            serviceAdapter.setNewData(toolModuleSets);
            getBinding().serviceLayout.setVisibility(View.VISIBLE);
            if (myServiceStyleData != null && myServiceStyleData.size() != 0) {
                toolModuleAdapter.setNewData(myServiceStyleData);
                getBinding().toolModuleLayout.setVisibility(View.VISIBLE);
            } else {
                getBinding().toolModuleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds name, icon and click for each service entry; it has no badge handling.
     */
    public static class ServiceModuleAdapter extends BaseRecyclerAdapter<ServiceBtn.ToolModules.ModulesBean, RecyclerViewHolder> {

        public ServiceModuleAdapter() {
            super(LayoutIds.item_service_module);
        }

        @Override
        public void convert(RecyclerViewHolder helper, ServiceBtn.ToolModules.ModulesBean module) {
            helper.setText(IdRes.item_name, module.name);
            ImageView icon = (ImageView) helper.getView(IdRes.item_icon);
            // A non-positive resource id means there is no bundled icon, so the remote image loads
            // with a placeholder. Both branches run on every bind, so a recycled view never keeps
            // a stale icon.
            if (module.imgResource <= 0) {
                ImageLoader.loadWithPlaceholder(icon.getContext(), module.img, icon, DrawableRes.module_placeholder);
            } else {
                icon.setImageResource(module.imgResource);
            }
            // The listener is replaced on every bind, so a recycled row opens its current module's
            // URL.
            helper.itemView.setOnClickListener(v ->
                    openModuleLink(icon, module, v)
            );
        }

        private static void openModuleLink(ImageView icon, ServiceBtn.ToolModules.ModulesBean module, View v) {
            IntentDataHelper.getInstance().openUrl(icon.getContext(), module.url);
        }
    }

    /**
     * Same binding as ServiceModuleAdapter, plus a count badge per module.
     */
    public static class BadgeModuleAdapter extends BaseRecyclerAdapter<ServiceBtn.ToolModules.ModulesBean, RecyclerViewHolder> {

        public BadgeModuleAdapter() {
            super(LayoutIds.item_badge_module);
        }

        @Override
        public void convert(RecyclerViewHolder helper, ServiceBtn.ToolModules.ModulesBean module) {
            helper.setText(IdRes.item_name, module.name);
            ImageView icon = (ImageView) helper.getView(IdRes.item_icon);
            if (module.imgResource <= 0) {
                ImageLoader.loadWithPlaceholder(icon.getContext(), module.img, icon, DrawableRes.module_placeholder);
            } else {
                icon.setImageResource(module.imgResource);
            }
            helper.itemView.setOnClickListener(v -> openModuleLink(icon, module, v));
            TextView tv = (TextView) helper.getView(IdRes.item_badge);
            // The badge is hidden for a count of 0 or below, and the text is capped: 150 shows
            // "99+", while 7 shows "7".
            tv.setVisibility(module.countNum > 0 ? View.VISIBLE : View.GONE);
            tv.setText(module.countNum > 99 ? "99+" : "" + module.countNum);
        }

        private static void openModuleLink(ImageView icon, ServiceBtn.ToolModules.ModulesBean module, View v) {
            IntentDataHelper.getInstance().openUrl(icon.getContext(), module.url);
        }
    }

}
