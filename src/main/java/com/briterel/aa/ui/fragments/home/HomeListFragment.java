/*
 * Shows a product list fetched from "/app/product/hotProduct", narrowed by the optional firstTag
 * argument. The untagged list first shows JSON cached under "hotProduct", then refreshes when its
 * view is created. Tagged lists load only on first user visibility. A transparent 231dp header
 * covers the aptitude label, and a touch released inside that label opens aptitudeUrl, which
 * ShowAptitudeUrl events set. The fragment registers with EventBus in onViewCreated and
 * unregisters in onDestroyView; IsCollect events update the matching item's collected flag.
 */
package com.briterel.aa.ui.fragments.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.aa.entry.HomeAllTabNoDataBus;
import com.briterel.aa.entry.HomeListInfo;
import com.briterel.aa.entry.IsCollect;
import com.briterel.aa.entry.ShowAptitudeUrl;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.DensityUtils;
import unnamed.DividerBuilder;
import org.greenrobot.eventbus.EventBus;
import unnamed.HomeListAdapter;
import unnamed.HomeListBinding;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.JsonUtils;
import androidx.lifecycle.Observer;
import unnamed.LoadingDialog;
import unnamed.MainViewModel;
import unnamed.StringRes;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThemeDimens;
import com.google.gson.reflect.TypeToken;
import unnamed.IntentDataHelper;
import androidx.lifecycle.ViewModelProvider;

public class HomeListFragment extends ViewBindingFragment<HomeListBinding> {
    public HomeListAdapter adapter;
    /**
     * Assigned only in the untagged branch of onViewCreated, so for tagged lists it stays null and
     * loadHotProducts shows its loading dialog on every request.
     */
    public ArrayList<HomeListInfo> hotProducts;
    public String firstTag = "";
    /**
     * True only when the "POSITION" argument is 0; if the key is missing, getInt also returns 0,
     * so the flag becomes true as well.
     */
    public boolean firstPosition = false;


    /**
     * Of the stored keys, only "firstTag" and "POSITION" are read back in onViewCreated.
     */
    public static HomeListFragment newInstance(String
                                                       firstTag, String title, int position) {
        HomeListFragment homeListFragment = new HomeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("firstTag", firstTag);
        bundle.putString("TITLE", title);
        bundle.putInt("POSITION", position);
        homeListFragment.setArguments(bundle);
        return homeListFragment;
    }

    /**
     * Reads aptitudeUrl at click time, so a button press uses the latest value set by
     * showAptitudeUrl.
     */
    private void openAptitudeUrl(View view){
        IntentDataHelper.getInstance().openUrl(requireActivity(), aptitudeUrl);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            firstTag = arguments.getString("firstTag");
            firstPosition = arguments.getInt("POSITION") == 0;
        }

        DividerBuilder.Builder builder = new DividerBuilder.Builder(getActivity());
        builder.showFirstDivider()// 设置分割线绘制在第一个条目的头部
                .sizeResId(ThemeDimens.homeListDivider)
                .color(Color.parseColor("#F7F7F7")); // 设置分割线的颜色

        getBinding().recyclerView.addItemDecoration(builder.build());

        adapter = new HomeListAdapter(getActivity());
        getBinding().recyclerView.setAdapter(adapter);
        adapter.prepareHeader();


        // The spacer is transparent, so whatever lies behind the top of the list shows through;
        // its 231dp height is converted to pixels with dp2px.
        View headerView = new View(requireContext());
        headerView.setBackgroundColor(0x00000000);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(231.0F));
        headerView.setLayoutParams(layoutParams);
        adapter.addHeaderView(headerView);

        // Looked up once and captured by the touch listener below.
        TextView aptitudeView = getBinding().contentLayout.findViewById(IdRes.aptitudeLabel);
        // 透明头部拦截触摸，抬起点落在资质文字区域内时打开资质链接
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares raw screen coordinates with the label's on-screen rectangle using
                // strict bounds. For a label at (40,500) sized 200x60, a release at (100,530)
                // opens the URL, but one at (240,530) does not, because x must be below 240.
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    float mx = event.getRawX();//手指在屏幕上的x，例如：537.4
                    int[] locations = new int[2];//组件在屏幕上的左上角坐标
                    aptitudeView.getLocationOnScreen(locations);
                    int aWidth = aptitudeView.getWidth();
                    int aHeight = aptitudeView.getHeight();

                    if (event.getRawX() > locations[0] && event.getRawX() < locations[0] + aWidth &&
                            event.getRawY() > locations[1] && event.getRawY() < locations[1] + aHeight) {
                        IntentDataHelper.getInstance().openUrl(requireActivity(), HomeListFragment.this.aptitudeUrl);
                    }
                }

                // Returning true claims the whole gesture from ACTION_DOWN on; without this the
                // ACTION_UP would not reach this listener.
                return true;
            }
        });

        getBinding().aptitudeButton.setOnClickListener(this::openAptitudeUrl);

        // The untagged list shows cached data at once and then requests fresh data. Tagged lists
        // wait for onFirstUserVisible instead.
        if (TextUtils.isEmpty(firstTag)) {
            Type hotProductsType = new TypeToken<ArrayList<HomeListInfo>>() {
            }.getType();
            //读取本地缓存的hotProduct数据
            hotProducts = JsonUtils.getInstance().fromJson(CacheStore.getInstance()
                    .getString("hotProduct", ""), hotProductsType);

            adapter.setNewData(hotProducts);
            loadHotProducts();
        }

        // The ViewModel is scoped to the activity, so every fragment there shares
        // productSwitchState. The observer is tied to the view lifecycle and stops after
        // onDestroyView.
        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        MainViewModel mainViewModel = viewModelProvider.get(MainViewModel.class);
        mainViewModel.productSwitchState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean data) {
                adapter.setEmptyVisible(data);
            }
        });

        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    /**
     * A loading dialog appears only when there is no cached list to show, so a failure with cached
     * items on screen leaves those items in place.
     */
    @InitialLoad
    public void loadHotProducts() {
        LoadingDialog dialog = null;
        if (hotProducts == null || hotProducts.size() == 0) {
            dialog = new LoadingDialog(getActivity(), getBinding().contentLayout, this);
            dialog.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dialog.show(getString(StringRes.loadingText));
        }

        // The body stays null for the untagged list; tagged lists send {"firstTag": tag}.
        Map<String, String> params = null;
        if(!TextUtils.isEmpty(firstTag)){
            params = new HashMap<>();
            params.put("firstTag", firstTag);
        }


        final LoadingDialog loadingDialog = dialog;
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/product/hotProduct", params, new RequestCallback<ArrayList<HomeListInfo>>(getActivity()) {

            @Override
            public void onSuccess(ArrayList<HomeListInfo> result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                adapter.setNewData(result);

                // A null or empty result hides the list and shows emptyView; any data reverses
                // this.
                if (result == null || result.size() == 0) {
                    getBinding().recyclerView.setVisibility(View.GONE);
                    getBinding().emptyView.setVisibility(View.VISIBLE);
                } else {
                    getBinding().recyclerView.setVisibility(View.VISIBLE);
                    getBinding().emptyView.setVisibility(View.GONE);
                }

                // Only the first tab reports whether it got any items, so listeners learn whether
                // the "all" tab is empty.
                if(HomeListFragment.this.firstPosition){
                    EventBus.getDefault().post(new HomeAllTabNoDataBus(adapter.getData().size()>0?true:false));
                }


                // Only the untagged list is cached. The idle handler writes after pending UI work,
                // and returning false removes it, so it runs once per success.
                if (TextUtils.isEmpty(HomeListFragment.this.firstTag))
                    //消息队列空闲的时候执行 数据缓存到本地
                    Looper.myQueue().addIdleHandler(() -> {
                        CacheStore.getInstance().putString("hotProduct", JsonUtils.getInstance().toJson(adapter.getData()));
                        return false;
                    });
            }

            @Override
            public void onFailure(int httpCode, int busCode, String message, String errorCode) {
                super.onFailure(httpCode, busCode, message, errorCode);
                // When no dialog was shown, there is no error display here beyond the base
                // callback.
                if (loadingDialog != null) {
                    loadingDialog.showError(message);
                }
            }
        });

    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The untagged list already loaded in onViewCreated, so only tagged lists request here,
        // avoiding a second fetch.
        if (!TextUtils.isEmpty(firstTag))
            loadHotProducts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so events that arrive after the view is
        // gone do not reach getBinding().
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Empty until a ShowAptitudeUrl event arrives; both the header touch path and the button read
     * it.
     */
    public String aptitudeUrl = "";

    /**
     * Delivered on the main thread because it changes view visibility. The label and the button
     * show only for a non-empty URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAptitudeUrl(ShowAptitudeUrl aptitudeUrl) {
        this.aptitudeUrl = aptitudeUrl.aptitudeUrl;
        getBinding().contentLayout.findViewById(IdRes.aptitudeLabel).setVisibility(TextUtils.isEmpty(this.aptitudeUrl) ? View.GONE : View.VISIBLE);
        getBinding().aptitudeButton.setVisibility(!TextUtils.isEmpty(this.aptitudeUrl) ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the first item whose productCode matches. The notified position adds the header
     * count because adapter positions include headers: data index 2 with one header becomes
     * notifyItemChanged(3).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void IsCollect(IsCollect event) {


        for (int i = 0; i < adapter.getData().size(); i++) {
            HomeListInfo homeListInfo = adapter.getData().get(i);
            if(homeListInfo.productCode.equals(event.productCode)){
                homeListInfo.isCollect = event.isCollect;
                adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount());
                break;
            }
        }
    }
}
