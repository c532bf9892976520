/*
 * Drives a search screen for share-helper content: a search box, hot-search terms and search
 * history shown as tappable chips, and a tab tree of results loaded per query. Typing is routed
 * through handler and searchTask into search, which either shows the suggestion panel or calls
 * loadTabs. loadTabs fetches the category list, builds a one- or two-level TabItem tree and
 * attaches a fresh RootFragment whose pages are SearchShareHelperResultFragment. This fragment
 * acts as that tree's tab callback, tab adapter and ListParamsProvider, so result pages read
 * sortIndex and lastQuery through getArgs and reload when the sort popup changes. Hot terms and
 * history live in one private SharedPreferences file named after this class.
 */
package com.briterel.aa.ui.fragments.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.ChipGroup;
import com.briterel.aa.entry.ShareHelperTab;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import unnamed.ApiConfig;
import com.google.gson.reflect.TypeToken;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.JsonUtils;
import unnamed.KeyboardHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.SearchShareHelperBinding;
import unnamed.SortItemBinding;
import unnamed.SortPopupBinding;
import unnamed.ListParamsProvider;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.TabViewIds;
import unnamed.ThemeDimens;

/**
 * 分享搜索页面
 */
public class SearchShareHelperFragment extends ViewBindingFragment<SearchShareHelperBinding> implements TextWatcher, TextView.OnEditorActionListener, RootFragment.TabCallback, TabAdapter, TabProvider, ListParamsProvider {

    /**
     * Tab tree attached by the latest successful loadTabs. It is null until then, which also tells
     * loadTabs there is no earlier tree to remove.
     */
    public RootFragment rootFragment;
    public final Handler handler = new Handler();
    /**
     * Last clicked position for each tab level, indexed by level 0 or 1 in onItemClick and handed
     * to RootFragment.attachWithState whenever the tabs are rebuilt.
     */
    public final int[] selectedIndexes = {0, 0};
    /**
     * 0 means hottest and 1 means latest. The same value picks which child of the sort popup's
     * option group is highlighted, and it is the first element returned by getArgs.
     */
    public int sortIndex;
    /**
     * Query behind the current results. search skips a reload when the new query equals it, so
     * paths that must force a reload reset it to an empty string first.
     */
    public String lastQuery;
    /**
     * Reads the trimmed box text when it runs, not when it is scheduled, so a delayed run searches
     * whatever the box holds at that moment.
     */
    public final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            String query = getBinding().etSearch.getText().toString().trim();
            search(query);
        }
    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an emptied box schedules a search. After 500 ms, search sees an empty query and
        // swaps the result area back for the suggestion panel. Non-empty text waits for the search
        // key or a chip tap.
        if (s.length() == 0) {
            scheduleSearch(s);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing search cancels any pending delayed run and clears lastQuery, so re-submitting
        // the same text still reloads. It then runs the search at once and hides the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            handler.removeCallbacks(searchTask);
            lastQuery = "";
            searchTask.run();
            hideSoftInput(getBinding().etSearch);
            return true;
        }
        return false;
    }

    /**
     * Removing the pending runnable before posting means a burst of calls within 500 ms ends in a
     * single run of searchTask.
     */
    public final void scheduleSearch(CharSequence input) {
        handler.removeCallbacks(searchTask);
        handler.postDelayed(searchTask, 500);
    }

    /**
     * An empty or unchanged query shows the suggestion panel. Any other query is remembered, the
     * result container is shown and tabs are requested. For example, lastQuery "cat" with query
     * "cat" only shows the panel, while "dog" loads tabs for "dog".
     */
    public final void search(String query) {
        if ("".equals(query) || TextUtils.equals(lastQuery, query)) {
            getBinding().searchPanel.setVisibility(View.VISIBLE);
            getBinding().resultContainer.setVisibility(View.GONE);
        } else {
            lastQuery = query;
            getBinding().searchPanel.setVisibility(View.GONE);
            getBinding().resultContainer.setVisibility(View.VISIBLE);
            loadTabs(query);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).init();
        KeyboardHelper.setup(getContext(), view);
        getBinding().etSearch.addTextChangedListener(this);
        getBinding().etSearch.setOnEditorActionListener(this);
        getBinding().etSearch.setFocusable(true);
        getBinding().etSearch.setFocusableInTouchMode(true);
        getBinding().etSearch.requestFocus();

        getBinding().btnBack.setOnClickListener(this::onClearClick);

        // The hot-search request starts first, while the cached hot list is drawn right away. A
        // later successful response redraws the same chip group through addChips, which empties it
        // before adding.
        loadHotSearch();
        List<String> hotTags = getCachedHotSearch();
        if (hotTags != null && hotTags.size() > 0) {
            getBinding().hotChips.setVisibility(View.VISIBLE);
            getBinding().hotTitle.setVisibility(View.VISIBLE);
            addChips(getBinding().hotChips, hotTags);
        }
        List<String> histories = getSearchHistory();
        if (histories != null && histories.size() > 0) {
            getBinding().historyChips.setVisibility(View.VISIBLE);
            getBinding().historyTitle.setVisibility(View.VISIBLE);
            addChips(getBinding().historyChips, histories);
        }
        getBinding().btnClearHistory.setOnClickListener(this::onHideHistoryClick);
    }

    /**
     * The back button also clears the box. With text, it empties the box, and through
     * onTextChanged the suggestion panel returns after the delay. With an empty box, it closes the
     * activity.
     */
    private void onClearClick(View v) {
        if (getBinding().etSearch.length() > 0) {
            getBinding().etSearch.setText("");
        } else {
            requireActivity().finish();
        }
    }

    private void onHideHistoryClick(View v) {
        getBinding().historyChips.setVisibility(View.GONE);
        getBinding().historyTitle.setVisibility(View.GONE);
        clearSearchHistory();
    }

    /**
     * Clears every key in the preferences file, so the cached hot list under KEY_HOT is removed
     * along with the history. commit writes synchronously.
     */
    public final void clearSearchHistory() {
        getPreferences(requireContext()).edit().clear().commit();
    }

    public List<String> getCachedHotSearch() {
        SharedPreferences pref = SearchShareHelperFragment.getPreferences(requireContext());
        // Hot terms written by cacheHotSearch, parsed as a JSON string array. A missing key parses
        // the default empty array.
        return JsonUtils.getInstance().fromJson(pref.getString(KEY_HOT, "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    public final List<String> getSearchHistory() {
        SharedPreferences pref = SearchShareHelperFragment.getPreferences(requireContext());
        // History written by saveSearchHistory, most recent term first.
        return JsonUtils.getInstance().fromJson(pref.getString(KEY_SEARCH_HISTORY, "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    public void onParamsChanged() {
        ListParamsProvider.super.onParamsChanged();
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
    public View onCreateView(int level, int position, LayoutInflater inflater, ViewGroup parent, Bundle param) {
        // Level 0 inflates the frame for the top category strip. Every other level inflates the
        // bar holding the sort button, which onViewCreated(int, View, Bundle) wires up for level
        // 1.
        if (level == 0) {
            return inflater.inflate(LayoutIds.item_drawer_top_tab, parent, false);
        } else {
            return inflater.inflate(LayoutIds.item_top_sort_tab, parent, false);
        }
    }

    @Override
    public View createItemView(int level, LayoutInflater inflater, ViewGroup parent, List<TabItem> dataList, int position) {
        // Level 0 items become selectable category tabs and level 1 items become sub-category text
        // tabs. Both show the ShareHelperTab name carried in the TabItem data, and the first
        // level-1 tab gets an extra left margin. Any other level yields no view.
        if (level == 0) {
            View view = RootFragment.inflateSelectableTab(inflater, parent, dataList, position);
            TextView tv = view.findViewById(TabViewIds.title);
            tv.setText(((ShareHelperTab) dataList.get(position).getData()).name);
            tv.setTextColor(Color.parseColor("#3C464F"));
            return view;
        } else if (level == 1) {
            TextView tv = (TextView) inflater.inflate(LayoutIds.item_filter_top_tab, parent, false);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
            if (position == 0) {
                params.leftMargin = getResources().getDimensionPixelOffset(ThemeDimens.tab_first_margin);
            }
            tv.setText(((ShareHelperTab) dataList.get(position).getData()).name);
            tv.setTextColor(Color.parseColor("#3C464D"));
            return tv;
        }
        return null;
    }

    @Override
    public void onViewCreated(int level, View tabView, Bundle param) {
        if (level == 1) {
            SortItemBinding binding = SortItemBinding.bind(tabView);
            binding.sortButton.setOnClickListener(v -> showSortPopup(binding, v));
        }
    }

    private void showSortPopup(SortItemBinding bindingSort, View v) {
        // A new popup is built on each tap, and the option at sortIndex is highlighted. This
        // relies on the option group's children being ordered hottest first, then latest. The
        // popup is anchored below the sort button.
        SortPopupBinding binding = SortPopupBinding.inflate(getLayoutInflater());
        {
            TextView hot = (TextView) binding.optionGroup.getChildAt(sortIndex);
            hot.setTextColor(Color.parseColor("#FF8B00"));
            hot.setBackgroundColor(Color.parseColor("#F3F6FB"));
        }
        PopupWindow popup = new PopupWindow(getContext());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setContentView(binding.getRoot());
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(bindingSort.sortButton, 0, 0, Gravity.START);
        binding.optionHot.setOnClickListener(vv -> selectHotSort(bindingSort, popup, vv));
        binding.optionLatest.setOnClickListener(vv -> selectLatestSort(bindingSort, popup, vv));
    }

    private void selectLatestSort(SortItemBinding binding, PopupWindow popup, View vv) {
        // Stores the new order, relabels the button (最新, latest) and closes the popup. It then
        // asks the visible result page, if that page is a ListParamsProvider, to reload, and the
        // page reads sortIndex through getArgs.
        sortIndex = 1;
        binding.sortText.setText("最新");
        popup.dismiss();

        if (this.rootFragment.getCurrentFragment() instanceof ListParamsProvider) {
            ListParamsProvider refresher = (ListParamsProvider) this.rootFragment.getCurrentFragment();
            refresher.onParamsChanged();
        }
    }

    private void selectHotSort(SortItemBinding binding, PopupWindow popup, View vv) {
        // Same steps as selectLatestSort, with index 0 and the 最热 (hottest) label.
        sortIndex = 0;
        binding.sortText.setText("最热");
        popup.dismiss();

        if (this.rootFragment.getCurrentFragment() instanceof ListParamsProvider) {
            ListParamsProvider refresher = (ListParamsProvider) this.rootFragment.getCurrentFragment();
            refresher.onParamsChanged();
        }
    }

    @Override
    public void onStart(int position) {
        TabAdapter.super.onStart(position);
    }

    @Override
    public void onDestroy(int position) {
        TabAdapter.super.onDestroy(position);
    }

    @Override
    public void onResume(int position) {
        TabAdapter.super.onResume(position);
    }

    @Override
    public void onDestroyView(int position) {
        TabAdapter.super.onDestroyView(position);
    }

    @Override
    public void onPause(int position) {
        TabAdapter.super.onPause(position);
    }

    @Override
    public void onStop(int position) {
        TabAdapter.super.onStop(position);
    }

    @Override
    public void onCreate(int event, Bundle param) {
        TabAdapter.super.onCreate(event, param);
    }

    @Override
    public boolean onItemTouch(int level, View tabView, int position) {
        // Applies the unselected style: grey, normal-weight text at the normal size for level 0,
        // and grey text for level 1. It returns true only for level 0.
        if (level == 0) {
            TextView tv = tabView.findViewById(TabViewIds.title);
            tv.setTextColor(Color.parseColor("#3C464F"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ThemeDimens.tab_text_size_normal));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabView.setSelected(false);
            return true;
        } else if (level == 1) {
            TextView tv = tabView.findViewById(IdRes.tv_tab_name);
            tv.setTextColor(Color.parseColor("#3C464F"));
            return false;
        }
        return false;
    }

    @Override
    public boolean onItemClick(int level, View tabView, int position) {
        // Level must be 0 or 1, since selectedIndexes has two slots. After recording the position,
        // the selected style is applied: orange bold text at the larger size for level 0, and
        // orange text for level 1.
        selectedIndexes[level] = position;
        if (level == 0) {
            TextView tv = tabView.findViewById(TabViewIds.title);
            tv.setTextColor(Color.parseColor("#FF8B00"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ThemeDimens.tab_text_size_selected));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabView.setSelected(true);
            return true;
        } else if (level == 1) {
            TextView tv = tabView.findViewById(IdRes.tv_tab_name);
            tv.setTextColor(Color.parseColor("#FF8B00"));
            return false;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(int level, View tabView, int position) {
        return RootFragment.TabCallback.super.onItemLongClick(level, tabView, position);
    }

    @Override
    public Object getArgs() {
      // Read by result pages in this fixed order: element 0 is sortIndex and element 1 is
      // lastQuery.
      return new Object[]{sortIndex, lastQuery};
    }

    @InitialLoad(identity = "reqTabs")
    public final void loadTabs(String topic) {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity(), getBinding().resultContainer, this);
        loadingDialog.setTag("reqTabs", topic);
        loadingDialog.show(getResources().getString(StringRes.loading));

        Map<String, String> body = new HashMap<>();
        body.put("platCode", "102");
        body.put("queryKey", topic);
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/typeList/search", body, new RequestCallback<List<ShareHelperTab>>() {
            @Override
            public void onFailure(int code, int status, String message, String errorDevelop) {
                super.onFailure(code, status, message, errorDevelop);
                loadingDialog.showError(message);
            }

            @Override
            public void onSuccess(List<ShareHelperTab> result) {
                super.onSuccess(result);

                loadingDialog.dismiss();

                if (result.size() > 0) {
                    getBinding().emptyView.getRoot().setVisibility(View.GONE);
                    getBinding().tabContainer.setVisibility(View.VISIBLE);

                    ArrayList<TabItem> tabItems = new ArrayList<>();
                    for (ShareHelperTab top : result) {
                        TabItem data;
                        Bundle params;
                        // A category with children becomes a two-level tab: its first child is a
                        // copy of the parent renamed 全部 (All), followed by one tab per child. A
                        // category without children becomes a single page. Each page gets its
                        // ShareHelperTab in the Bundle under "tab". For example, parent A with
                        // children B and C yields A → [All(A), B, C].
                        if (top.children != null && top.children.size() > 0) {
                            ArrayList<TabItem> tabs = new ArrayList<>();
                            params = new Bundle();
                            ShareHelperTab clone = top.clone();
                            clone.name = "全部";
                            params.putParcelable("tab", clone);
                            tabs.add(new TabItem(clone, SearchShareHelperResultFragment.class, params));
                            for (ShareHelperTab child : top.children) {
                                params = new Bundle();
                                params.putParcelable("tab", child);
                                tabs.add(new TabItem(child, SearchShareHelperResultFragment.class, params));
                            }
                            data = new TabItem(top, tabs);
                        } else {
                            params = new Bundle();
                            params.putParcelable("tab", top);
                            data = new TabItem(top, SearchShareHelperResultFragment.class, params);
                        }
                        tabItems.add(data);
                    }

                    // When an earlier tree exists, the fragment tagged tabRoot is removed with
                    // commitNow. This ensures the removal has finished before the new tree is
                    // attached to the same child fragment manager.
                    if (rootFragment != null) {
                        FragmentManager fm = getChildFragmentManager();
                        Fragment existing = fm.findFragmentByTag("tabRoot");
                        if (existing != null) {
                            fm.beginTransaction().remove(existing).commitNow();
                        }
                    }

                    rootFragment = RootFragment.attachWithState(getChildFragmentManager(), getBinding().tabContainer, tabItems, null, selectedIndexes);

                    // The new current page is told its params changed, so it loads with the
                    // current sortIndex and lastQuery.
                    if (rootFragment.getCurrentFragment() instanceof ListParamsProvider) {
                        ListParamsProvider refresher = (ListParamsProvider) rootFragment.getCurrentFragment();
                        refresher.onParamsChanged();
                    }
                } else {
                    getBinding().emptyView.getRoot().setVisibility(View.VISIBLE);
                    getBinding().tabContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both keys live in the file from getPreferences, which clearSearchHistory wipes as a whole.
     */
    private static final String KEY_HOT = "cache_search_hot";
    private static final String KEY_SEARCH_HISTORY = "search_key";

    public void cacheHotSearch(List<String> list) {
        SharedPreferences pref = getPreferences(requireContext());
        pref.edit().putString(KEY_HOT, JsonUtils.getInstance().toJson(list)).commit();
    }

    /**
     * Static so that saveSearchHistory can reach the same file from the result page's context. The
     * file name is this class's simple name.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SearchShareHelperFragment.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public final void loadHotSearch() {
        // Fetches hot terms. An empty result leaves the chips as already drawn. A non-empty result
        // is cached for the next open and replaces the chips.
        HttpRequester.getInstance().get(ApiConfig.a + "/api/assistants/hotSearch", null, new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                super.onSuccess(result);

                if (result.size() > 0) {
                    cacheHotSearch(result);

                    getBinding().hotChips.setVisibility(View.VISIBLE);
                    getBinding().hotTitle.setVisibility(View.VISIBLE);

                    ChipGroup tags = getBinding().hotChips;
                    addChips(tags, result);
                }
            }
        });
    }

    /**
     * Replaces all children of the group with one styled text chip per term, and tapping a chip
     * runs that term as a search. The corner radius reuses the vertical padding dimension.
     */
    public final void addChips(ChipGroup container, List<String> list) {
        container.removeAllViews();
        for (String item : list) {
            TextView tv = new TextView(getContext());
            tv.setOnClickListener(view -> searchFromTag(item, view));
            tv.setText(item);
            tv.setPadding(getResources().getDimensionPixelOffset(ThemeDimens.chip_padding_horizontal),
                    getResources().getDimensionPixelOffset(ThemeDimens.chip_padding_vertical),
                    getResources().getDimensionPixelOffset(ThemeDimens.chip_padding_horizontal),
                    getResources().getDimensionPixelOffset(ThemeDimens.chip_padding_vertical));
            tv.setTextColor(Color.parseColor("#8A9095"));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(getResources().getDimensionPixelOffset(ThemeDimens.chip_padding_vertical));
            background.setColor(Color.parseColor("#F5F7FA"));
            tv.setBackground(background);
            container.addView(tv);
        }
    }

    private void searchFromTag(String str, View view) {
        // Puts the term in the box with the cursor at its end. It then forces an immediate search
        // the same way the search key does: pending runs are cancelled and lastQuery is cleared,
        // so the same term still reloads.
        getBinding().etSearch.setText(str);
        getBinding().etSearch.setSelection(str.length());
        handler.removeCallbacks(searchTask);
        lastQuery = "";
        searchTask.run();
        hideSoftInput(getBinding().etSearch);
    }

    /**
     * Moves search to the front of the stored history and keeps at most 10 unique terms. A missing
     * or unparsable value starts from an empty array. For example, stored ["b","a"] with search
     * "a" starts the set as {"a"}, adds "b" and ignores the duplicate "a", saving ["a","b"].
     */
    public static void saveSearchHistory(Context context, String search) {
        SharedPreferences pref = getPreferences(context);
        String history = pref.getString(KEY_SEARCH_HISTORY, "");
        JSONArray array;
        try {
            array = new JSONArray(history);
        } catch (Exception e) {
            array = new JSONArray();
        }
        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.add(search);
        for (int i = 0; i < array.length(); i++) {
            try {
                String s = array.getString(i);
                // The cap is checked before each add, so the set never exceeds 10 and older
                // entries beyond that are dropped.
                if (set.size() < 10) {
                    set.add(s);
                }
            } catch (Exception e) {}
        }
        JSONArray nextList = new JSONArray();
        for (String item : set) {
            nextList.put(item);
        }
        pref.edit().putString(KEY_SEARCH_HISTORY, nextList.toString()).commit();
    }
}
