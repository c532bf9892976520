/*
 * Shows a row of tabs with one page per top-level article category fetched from the server.
 * loadArticleTypes requests the category tree and turns each category into a Pager entry in the
 * shared pagers list. setupTabsAndPages then builds the custom tab views and the page fragments
 * from that list. Tabs and pager stay in step through two listeners: a swipe selects the matching
 * tab, and a tab tap moves the pager. onResume retries the load whenever the tab strip is still
 * empty and no request is pending, and a search button opens either a login screen or the search
 * screen depending on the current user.
 */
package com.briterel.aa.ui.fragments.raiders;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ArticleType;
import com.briterel.aa.entry.BundleBuilder;
import com.briterel.aa.entry.Pager;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.SearchActivity2;
import com.briterel.aa.ui.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityOptionsCompat;
import unnamed.ApiConfig;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;
import unnamed.TabLayoutUtils;
import unnamed.TabSelectedAdapter;
import unnamed.ThemeDimens;

/**
 * 文章列表
 */
public class RaidersFragment extends BaseFragment {
    public TabLayout tabLayout;
    public ViewPagerFixed viewPager;
    public LoadingDialog loader;

    /**
     * Filled by a successful load and read by setupTabsAndPages; each entry becomes one tab and
     * one page, in the order the server returns them.
     */
    public final List<Pager> pagers = new ArrayList<>();

    /**
     * True from the start of a request until its success or failure callback, so onResume does not
     * start a second request while one is outstanding.
     */
    private boolean loadingTypes;

    /**
     * Argument keys placed in each page's bundle: the selected type id, the list of child types
     * and the category title.
     */
    public static String secondTypeListKey = "SECOND_TYPE_LIST";
    public static String articleTypeIdKey = "ARTICLE_TYPE_ID";
    public static String titleKey = "TITLE";
    public static String codeKey = "CODE";

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentRaiders, container, false);
    }

    @InitialLoad
    public final void loadArticleTypes() {
        // A new dialog is created for each load, so a retry started from onResume shows its own
        // loading state and error.
        loader = new LoadingDialog((Activity) getContext(), viewPager, this);
        loader.show(getString(StringRes.loading));
        loadingTypes = true;
        HttpRequester.getInstance().get(ApiConfig.a + "/api/introduction/colum/tree", null, new RequestCallback<ArrayList<ArticleType>>(this) {
            @Override
            public void onFailure(int httpCode, int code, String errorMessage, String showMessage) {
                super.onFailure(httpCode, code, errorMessage, showMessage);
                loadingTypes = false;
                if (loader != null) {
                    loader.showError(errorMessage);
                }
            }

            @Override
            public void onSuccess(ArrayList<ArticleType> response) {
                loadingTypes = false;
                if (loader != null) {
                    loader.dismiss();
                }
                // Cleared first so a repeated load replaces the pages instead of appending to
                // them.
                pagers.clear();
                for (int i = 0; i < response.size(); i++) {
                    ArticleType articleType = response.get(i);
                    String articleTypeId = articleType.getId();
                    String title = articleType.getName();
                    ArrayList<ArticleType.ChildrenBean> children = articleType.getChildren();
                    // A category with children opens on its first child, e.g. a category with id
                    // 10 and children 11 and 12 gets id 11; with null or empty children it keeps
                    // 10.
                    if (children != null && children.size() > 0) {
                        articleTypeId = children.get(0).getId();
                    }
                    // 类型 6 为课堂，其余为文章列表
                    Class<? extends BaseFragment> fragmentClass = articleType.getType().equals("6") ? ClassRoomFragment.class : ArticleListFragment.class;
                    pagers.add(new Pager(title,
                            fragmentClass,
                            new BundleBuilder()
                                    .putString(articleTypeIdKey, articleTypeId)
                                    .putParcelableArrayList(secondTypeListKey, children)
                                    .putString(titleKey, title).toBundle()));
                }
                // Runs on each successful load, rebuilding every tab and page from pagers.
                setupTabsAndPages();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs stay empty until a load succeeds, so a failed load is started again on every
        // resume while no load is pending.
        if (tabLayout.getTabCount() == 0 && !loadingTypes) {
            loadArticleTypes();
        }
    }

    public final void setupTabsAndPages() {
        int count = pagers.size();
        BaseFragment[] fragments = new BaseFragment[count];
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        getVisibleIndex();
        // Clearing the old tabs lets a reload rebuild the strip from scratch, and the first tab
        // added afterwards becomes the selected one.
        tabLayout.removeAllTabs();
        for (int i = 0; i < pagers.size(); i++) {
            Pager pager = pagers.get(i);

            TabLayout.Tab newTab = tabLayout.newTab();
            View tabItemView = View.inflate(getContext(), LayoutIds.tabItem, null);
            TextView tabTitle = tabItemView.findViewById(IdRes.tabTitle);
            tabTitle.setText(pager.tabText);
            // The selection listener is attached only after this loop, so the first tab's selected
            // style is set here by hand instead of through onTabSelected.
            if (i == 0) {
                tabTitle.setTextColor(Color.parseColor("#333333"));
                tabTitle.getPaint().setFakeBoldText(true);
                tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.tabTextSizeSelected));
                tabItemView.findViewById(IdRes.tabIndicator).setVisibility(View.VISIBLE);
            }
            newTab.setCustomView(tabItemView);
            tabLayout.addTab(newTab);

            // FragmentPagerAdapter tags its fragments with this same string, built from the pager
            // id and getItemId, which is the position. Reusing a fragment found under that tag
            // keeps the adapter's array in line with fragments the manager has already restored.
            Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentTag(viewPager.getId(), i));
            if (!(fragment instanceof BaseFragment)) {
                if (fragment != null) {
                    beginTransaction.remove(fragment);
                }
                // Each page class is created through its no-argument constructor, and any failure
                // is rethrown as IllegalArgumentException naming the class.
                try {
                    fragment = pager.fragment.newInstance();
                    fragment.setArguments(pager.args);
                } catch (Exception e) {
                    throw new IllegalArgumentException(pager.fragment.getName() + "not new instance");
                }
            }
            fragments[i] = (BaseFragment) fragment;
        }

        TabLayoutUtils.fixTabs(tabLayout);

        // With the limit equal to the page count, every page is kept in memory once created
        // instead of being torn down when it is out of view.
        viewPager.setOffscreenPageLimit(count);
        viewPager.setAdapter(new FragmentsAdapter(fragmentManager, fragments));
        // Removing before adding keeps a single registration when setup runs again after a reload.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Serves a prebuilt array of fragments instead of creating them on demand; an empty array
     * gives a pager with no pages.
     */
    public static class FragmentsAdapter extends FragmentPagerAdapter {
        public final BaseFragment[] fragments;

        private FragmentsAdapter(FragmentManager fm, BaseFragment[] fragments) {
            // Behavior 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the
            // shown page is resumed, while the others are held at STARTED.
            super(fm, 1);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public long getItemId(int position) {
            // Returning the position makes the adapter's fragment tag equal
            // makeFragmentTag(viewPagerId, position), which setupTabsAndPages relies on to find
            // existing fragments.
            return position;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Reset for every new view so that a flag left over from an earlier view cannot stop
        // onResume from loading into an empty tab strip.
        loadingTypes = false;
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.setTitleBar(getActivity(), view.findViewById(IdRes.statusBar));
        tabLayout = view.findViewById(IdRes.tabLayout);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.WHITE));
        tabLayout.setBackgroundColor(Color.TRANSPARENT);
        viewPager = view.findViewById(IdRes.viewPager);
        view.findViewById(IdRes.search).setOnClickListener(v -> openSearch(view,v));
    }

    private void openSearch(View view, View v) {
        // A valid user whose type is "0" is sent to LoginProxyActivity with no transition
        // animation; everyone else, including anyone without a valid session, gets the search
        // screen.
        if(UserManager.getInstance().hasValidUser(requireContext())&&UserManager.getInstance().getUser().getUserType().equals("0")){
            startActivity(new Intent(requireContext(),LoginProxyActivity.class),ActivityOptionsCompat.makeCustomAnimation(requireContext(),0,0).toBundle());
        }else{
            Intent intent = new Intent(view.getContext(), SearchActivity2.class);
            intent.putExtra("search_type",4);
            intent.putExtra("searchType", 2);
            startActivity(intent);
        }
    }

    /**
     * Yields, for example, "android:switcher:7:2" for a pager with id 7 and position 2.
     */
    public static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switchTo(position);
            // Selecting the tab fires tabSelectedListener, which calls setCurrentItem with the
            // page that is already shown.
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    };

    public final TabSelectedAdapter tabSelectedListener = new TabSelectedAdapter() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Every tab is given a custom view in setupTabsAndPages, so the custom view and its
            // title are present here.
            View customView = tab.getCustomView();
            TextView title = customView.findViewById(IdRes.tabTitle);
            title.getPaint().setFakeBoldText(true);
            title.setTextColor(Color.parseColor("#333333"));
            // Passing false jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(tab.getPosition(), false);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.tabTextSizeSelected));
            customView.findViewById(IdRes.tabIndicator).setVisibility(View.VISIBLE);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            View customView = tab.getCustomView();
            TextView title = customView.findViewById(IdRes.tabTitle);
            title.getPaint().setFakeBoldText(false);
            title.setTextColor(Color.parseColor("#666666"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.tabTextSize));
            customView.findViewById(IdRes.tabIndicator).setVisibility(View.INVISIBLE);
        }
    };
}
