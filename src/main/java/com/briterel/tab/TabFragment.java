/*
 * Displays a row of tab views and swaps in the content fragment of the selected tab. A tab that
 * has sub tabs becomes a child entry of class LifecycleNoOpFragment, given the same tabs, layer
 * and position arguments this class reads in onCreate. onViewCreated finds the strip and the
 * content container; onResume then runs setupTabs once per view, which builds the tab views and
 * picks a SwitcherAdapter, ListPagerAdapter or ListStatePagerAdapter from the container type, and
 * then selects a tab. Taps and pager swipes go through selectTab, which lets the listener from
 * getTabListener veto or style the change and calls showFragment to switch the content. A path of
 * positions, one per layer, is stored by applyPath in the root's pendingPositions map and consumed
 * layer by layer through consumePendingPosition, with the root's pendingArgs delivered to the
 * fragment at the end of the path.
 */
package com.briterel.tab;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TabItem;
import unnamed.Layouts;
import unnamed.PathRestorable;
import unnamed.StateSavingContainer;
import unnamed.TabAdapter;
import unnamed.TabNode;
import unnamed.ViewIds;

/**
 * Fragment that shows a strip of tabs and the content fragment of the selected tab.
 * A tab with sub tabs is shown as a nested tab fragment one layer deeper.
 */
public abstract class TabFragment extends Fragment implements TabNode {
    public static final String TAG = TabFragment.class.getSimpleName();

    /**
     * Tab descriptions read from the "tabs" argument or from saved state. After setupTabs, the
     * children of tabStrip and the adapter positions follow this order, so one index addresses all
     * three.
     */
    public ArrayList<TabItem> tabs;

    /**
     * Position of the currently selected tab, -1 if none
     */
    public int showingPosition = -1;
    /**
     * Selected position restored from the saved state, applied on the next resume
     */
    public int restoredPosition = -1;
    /**
     * Found by ViewIds.tabStrip in onViewCreated. setupTabs appends one child per tab, and
     * onTabClicked maps a tapped child back to its index.
     */
    public ViewGroup tabStrip;
    /**
     * Found by ViewIds.tabContent in onViewCreated. Its type decides the adapter in setupTabs and
     * the switching path in showFragment, and its id is part of every item tag.
     */
    public ViewGroup contentContainer;

    /**
     * Used only on the root: the key is a layer and the value is the tab position to select at
     * that layer. applyPath fills keys 0 to n-1, and each layer's consumePendingPosition deletes
     * the key of the layer above it, so the map shrinks as the path is walked down.
     */
    public final SparseIntArray pendingPositions = new SparseIntArray(4);
    /**
     * Set by setupTabs. Until then selectTab and showFragment cannot run, since both call into it.
     */
    public PagerAdapter adapter;
    /**
     * True between onResume and onPause. applyPath only walks the path while it is true; otherwise
     * the path waits for the next onResume.
     */
    public boolean resumed;
    /**
     * Makes onResume call setupTabs only once per view. onDestroyView resets it, so the next view
     * gets fresh tab views and a new adapter.
     */
    public boolean tabsInitialized;
    /**
     * Used only on the root: extra arguments for the fragment at the end of a path, cleared once
     * they are handed to that fragment.
     */
    public Bundle pendingArgs;

    /**
     * Position of this fragment among the tabs of its parent
     */
    public int position;
    /**
     * Depth of this fragment below the root fragment
     */
    public int layer;

    /**
     * Returns this layer's position from the root's path, or -1 when the path does not pass
     * through this fragment. It acts only when the entry for the layer above equals this
     * fragment's own position. Example for layer 1 and position 2 with map {0:2, 1:1, 2:3}: key 0
     * matches and is deleted, myPosition becomes 1, and {1:1, 2:3} is left for the child at
     * position 1 on layer 2, whose check reads key 1.
     */
    public final int consumePendingPosition() {
        SparseIntArray _arrays = getRoot().pendingPositions;

        //nothing to restore or this is not my turn to restore
        if(_arrays.size() > 0 && _arrays.get(layer - 1, -1) == position) {

            //get my position
            _arrays.delete(layer - 1);

            // A missing key gives -1. That fails the range check below, which logs and clears the
            // whole path.
            int myPosition = _arrays.get(layer, -1);

            //process pendingArgs, if I am the last element
            if(1 == _arrays.size()) {
                _arrays.delete(layer);
                //process pendingArgs, if pendingArgs not null
                Bundle args = getRoot().pendingArgs;
                // The root's pendingArgs go only to the fragment at the end of the path, and only
                // when this layer is that end.
                if(args != null) {
                    Fragment _fragment = TabFragment.getFragmentAt(adapter, myPosition);
                    if(_fragment != null) {
                        Bundle appendArgs = args != null ? (Bundle) args.clone(): null;
                        if(appendArgs != null) {
                            Bundle fragmentArgs = _fragment.getArguments();
                            // A fragment whose state is already saved cannot take a new arguments
                            // Bundle. The values are merged into its existing Bundle instead, or
                            // dropped with a warning when it has none.
                            if(_fragment.isStateSaved()) {
                                if(fragmentArgs == null) {
                                    Log.w(TAG, "fragment's state has already been saved not allow setArguments");
                                }
                                else {
                                    fragmentArgs.putAll(appendArgs);
                                }
                            } else {
                                if(fragmentArgs == null){
                                    _fragment.setArguments(appendArgs);
                                } else {
                                    fragmentArgs.putAll(appendArgs);
                                }
                            }
                        }
                        // Cleared only when a fragment was found, so a missing fragment leaves the
                        // arguments on the root.
                        getRoot().pendingArgs = null;
                    }
                }
            }

            //my position has to be one of my tabs
            if(myPosition >= 0 && tabs.size() > myPosition) {
                // The last-layer branch above runs first. When the end of the path lands on a tab
                // with no sub tabs, the map is already empty here.
                ArrayList<TabItem> subTabs = tabs.get(myPosition).getSubTabs();
                //if there are no sub tabs, the rest of the path goes to the content fragment
                if (subTabs == null || subTabs.size() == 0) {
                    // This counts the entries left beyond this layer: the layers above have
                    // already deleted their keys, so all but this layer's own entry remain. They
                    // are copied in key order starting at key layer + 1, and the map is cleared
                    // because the content fragment now owns the rest of the path.
                    int restLength = _arrays.size() - 1;
                    // When this layer was the last, the map is empty, restLength is -1 and nothing
                    // is forwarded.
                    if (restLength > 0) {
                        // Example on layer 1 with {1:4, 2:3, 3:0} left: restLength is 2 and the
                        // array becomes {3, 0}, copied from keys 2 and 3 and handed to
                        // onRestorePath.
                        int[] nSubNodesPos = new int[restLength];
                        for (int i = 0; i < restLength; i++) {
                            nSubNodesPos[i] = _arrays.get(i + layer + 1);
                        }
                        _arrays.clear();

                        // Only a content fragment implementing PathRestorable receives the rest.
                        // Any other fragment gets nothing, and the path is lost because the map
                        // was already cleared.
                        Fragment _fragment = getFragmentAt(adapter, myPosition);
                        if (_fragment instanceof PathRestorable && nSubNodesPos.length != 0) {
                            PathRestorable restorable = (PathRestorable) _fragment;
                            Bundle nArgs = getRoot().pendingArgs;
                            nArgs = nArgs != null ? (Bundle) nArgs.clone() : null;
                            // The arguments travel with the rest of the path, so they are taken
                            // off the root before delivery.
                            getRoot().pendingArgs = null;
                            /*
                             * Deliver the rest of the path right away when possible,
                             * otherwise once the fragment's lifecycle allows it.
                             */
                            if (_fragment.isAdded() || !restorable.onRestorePath(nArgs, nSubNodesPos)) {
                                // A fragment that is not yet added gets one immediate attempt. If
                                // it refuses, or if it is already added, delivery happens now when
                                // it is resumed and is otherwise deferred to a
                                // DeferredRestoreObserver on its lifecycle.
                                if (_fragment.isResumed()) {
                                    restorable.onRestorePath(nArgs, nSubNodesPos);
                                } else {
                                    Lifecycle lifecycle = _fragment.getLifecycle();
                                    lifecycle.addObserver(new DeferredRestoreObserver(TabFragment.this, lifecycle, restorable, nArgs, nSubNodesPos));
                                }
                            }
                        }
                    }
                }
                // Returned even when the rest was forwarded, so the caller still selects the tab
                // that holds that content fragment.
                return myPosition;
            }
            else {
                // An out-of-range position abandons the whole path, and the method returns -1.
                Log.w(TAG, "Bad position tabs size: "+tabs.size()+" position: " +myPosition );
                _arrays.clear();
            }
        }
        return -1;
    }

    //set up tabs
    public final void setupTabs() {
        // Needs tabStrip and contentContainer from onViewCreated and runs from onResume. Each tab
        // gets a view in tabStrip and an entry in a parallel TabItem list, from which the new
        // adapter builds its fragments.
        int tabsSize = tabs.size();
        ArrayList<TabItem> switcheHolder = new ArrayList<>(tabsSize);

        for(int i = 0 ; i < tabs.size(); i++) {
            TabItem _tab = tabs.get(i);

            // The listener may build the tab view. A null result falls back to the default
            // selectable tab view from RootFragment.
            View targetView = getTabListener().createItemView(layer, getLayoutInflater(), tabStrip, tabs, i);

            if(targetView == null)
                targetView = RootFragment.inflateSelectableTab(
                    getLayoutInflater(),
                    tabStrip,
                    tabs,
                    i);

            // Clicks go through onTabClicked, which finds the index of the tapped view in
            // tabStrip.
            targetView.setOnClickListener(nView -> {
                onTabClicked(nView);
            });

            // Builds the tag "android:switcher:<container id>:<index>". This is the same text
            // SwitcherAdapter.instantiateItem builds, and the format FragmentPagerAdapter uses for
            // the fragments it adds, so a later findFragmentByTag with this tag finds a fragment
            // created earlier.
            String keyTag = SwitcherAdapter.getItemTag(contentContainer.getId(), i);
            Class<?> clazz;
            TabItem myTab = null;
            if(_tab.getSubTabs() != null && _tab.getSubTabs().size() > 0) {
                ArrayList<TabItem> subTabs = _tab.getSubTabs();
                // A tab with sub tabs becomes a child on the next layer. It gets the three
                // argument keys onCreate reads, with position i, so consumePendingPosition in that
                // child can match it against the path.
                int nlayer = this.layer + 1;
                Bundle nargs = new Bundle();
                nargs.putParcelableArrayList("tabs", subTabs);
                nargs.putInt("layer", nlayer);
                nargs.putInt("position", i);
                clazz = LifecycleNoOpFragment.class;
                myTab = new TabItem(keyTag, clazz, nargs);
            }
            else {
                // A leaf tab must name its content class. The adapters create that class by
                // reflection with the tab's arguments.
                if(_tab.getFragmentClass() == null)
                    throw new IllegalArgumentException("Content fragment not be null");
                myTab = new TabItem(keyTag, _tab.getFragmentClass(), _tab.getArgs());
            }
            switcheHolder.add(myTab);
            tabStrip.addView(targetView);
        }

        //Create the adapter that controls the content
        FragmentManager fragmentManager = getChildFragmentManager();
        ViewGroup contentContainer = this.contentContainer;
        if(contentContainer instanceof ViewPager) {
            ViewPager viewPager = (ViewPager)contentContainer;
            // Removing the listener first keeps a second setupTabs on the same pager from adding
            // it twice.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // The pager keeps one page on each side of the current page.
            viewPager.setOffscreenPageLimit(1);
            if(contentContainer instanceof StateSavingContainer) {
                this.adapter = new ListStatePagerAdapter(fragmentManager, switcheHolder);
            } else {
                this.adapter = new ListPagerAdapter(fragmentManager, switcheHolder);
            }
            viewPager.setAdapter(adapter);
        }
        else if(contentContainer instanceof StateSavingContainer) {
            throw new IllegalArgumentException("Not implement yet.");
        } else {
            // A plain container gets SwitcherAdapter, which showFragment drives by hand with hide
            // and show transactions.
            this.adapter = new SwitcherAdapter(fragmentManager, switcheHolder);
        }
    }

    /**
     * Returns the fragment of the adapter at the given position.
     * @param pagerAdapter the adapter holding the fragments
     * @param position the position of the fragment
     * @return the fragment at the position, or null if there is none
     */
    public static Fragment getFragmentAt(PagerAdapter pagerAdapter, int position) {
        // The array-backed adapters throw ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException, for a position outside 0 to count-1. So -1 or a too-large
        // position yields null, and a null or unknown adapter also yields null.
        try
        {
            if(pagerAdapter instanceof FragmentPagerAdapter) {
                FragmentPagerAdapter listPagerAdapter = (FragmentPagerAdapter)pagerAdapter;
                Fragment fragment = listPagerAdapter.getItem(position);
                return fragment;
            }
            else if(pagerAdapter instanceof FragmentStatePagerAdapter) {
                FragmentStatePagerAdapter listStatePagerAdapter = (FragmentStatePagerAdapter)pagerAdapter;
                return listStatePagerAdapter.getItem(position);
            }
            else if(pagerAdapter instanceof SwitcherAdapter) {
                SwitcherAdapter switcherAdapter = (SwitcherAdapter)pagerAdapter;
                // Unlike the pager adapters, this call may queue the removal of a fragment of the
                // wrong class in the adapter's pending transaction.
                return switcherAdapter.getOrCreateFragment(position);
            }
            else if(pagerAdapter instanceof StubPagerAdapter){
                throw new NullPointerException();
            }
        }
        catch(IndexOutOfBoundsException e){
            return null;
        }
        return null;
    }

    /**
     * Selects the tab at the given position.
     * @param position the position of the tab
     * @return true if the tab is selected
     */
    public final boolean selectTab(int position) {
        // Requires the adapter from setupTabs. Returns true when the tab ends up shown, including
        // when it was already showing. Returns false for an out-of-range position, a veto from the
        // listener's onItemLongClick, or a failed switch.
        if(position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int lastPosition = showingPosition;
        if(lastPosition == position) {
            return true;
        } //Don't have to do anything
        RootFragment.TabCallback _tabListener = getTabListener();

        View unSelectedView = tabStrip.getChildAt(position);

        // the listener may intercept the selection
        boolean select = _tabListener.onItemLongClick(layer, unSelectedView, position);
        // Nothing has changed yet, so a veto leaves the old tab selected and the content
        // untouched.
        if(select) {
            return false;
        }

        if(showFragment(lastPosition, position))
        {
            _tabListener = getTabListener();

            if(lastPosition != -1) {
                //tell the last selected tab that it is no longer selected
                View lastSelectedView = tabStrip.getChildAt(lastPosition);
                // A true result means the listener handles deselection itself; otherwise the old
                // tab view is simply marked unselected.
                if(!_tabListener.onItemTouch(layer, lastSelectedView, lastPosition)){
                    lastSelectedView.setSelected(false);
                }
            }

            if(position != -1) {
                //select the new tab and scroll it to the middle of the strip
                View nextSelectedItem = tabStrip.getChildAt(position);
                // Likewise, a true result leaves selection styling and scrolling to the listener.
                boolean canPropagation = _tabListener.onItemClick(layer, nextSelectedItem, position);
                if(!canPropagation) {
                    nextSelectedItem.setSelected(true);

                    View nView = nextSelectedItem;

                    ViewParent parent = tabStrip.getParent();

                    if(parent instanceof HorizontalScrollView) {
                        HorizontalScrollView scrollView = (HorizontalScrollView)parent;
                        int width = nView.getWidth();
                        int scrollWidth = scrollView.getWidth();
                        // Centers the tab in the scroll view. For example, a tab at left 300 with
                        // width 100 in a scroll view 400 wide gives 300 - (200 - 50) = 150. That
                        // puts the tab's center at 350, the middle of the visible range 150 to
                        // 550.
                        int scrollTo = nView.getLeft() - ((scrollWidth / 2) - (width / 2));
                        scrollView.smoothScrollTo(scrollTo, 0);
                    }
                }
            }
            // Updated only after a successful switch, so a refused selection leaves
            // showingPosition on the old tab.
            this.showingPosition = position;
            return true;

        }
        return false;
    }

    /**
     * Pager swipes select the tab the same way taps do, keeping the strip and showingPosition in
     * step with the pager.
     */
    public final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            int previousShowingPosition = TabFragment.this.showingPosition;
            // When previousShowingPosition is -1, showFragment refuses and the pager stays on the
            // new page.
            if(!selectTab(position)) {
                // the selection was refused, go back to the previous page
                showFragment(position, previousShowingPosition);
            }
        }
    };

    /**
     * Only the root's surroundings are asked: its parent fragment if it has one, otherwise its
     * activity, and only when that object implements TabProvider. A null result makes every
     * lifecycle hook below skip the TabAdapter.
     */
    public final TabAdapter getTabCallback() {
        final Fragment root = getRoot();
        final Fragment parentFragment = root.getParentFragment();
        if(parentFragment == null) {
            if(root.getActivity() instanceof TabProvider) {
                return ((TabProvider)root.getActivity()).getTabAdapter();
            }
        }
        else {
            if(parentFragment instanceof TabProvider) {
                return ((TabProvider) parentFragment).getTabAdapter();
            }
        }
        return null;
    }

    /**
     * Fallback listener that builds no tab views and never takes over click or touch handling, so
     * the default views and selection styling apply.
     */
    public final RootFragment.TabCallback defaultTabListener = new RootFragment.TabCallback() {
        @Override
        public boolean onItemLongClick(int layer, View view, int position) {
            return RootFragment.TabCallback.super.onItemLongClick(layer, view, position);
        }

        @Override
        public View createItemView(int layer, LayoutInflater inflater, ViewGroup parent, List<TabItem> tabs, int position) {
            return null;
        }

        @Override
        public boolean onItemClick(int layer, View view, int position) {
            return false;
        }

        @Override
        public boolean onItemTouch(int layer, View view, int position) {
            return false;
        }
    };

    /**
     * Same lookup as getTabCallback, but never returns null: a missing provider, or a null
     * listener from it, yields defaultTabListener.
     */
    public final RootFragment.TabCallback getTabListener() {
        final Fragment root = getRoot();
        final Fragment parentFragment = root.getParentFragment();
        if(parentFragment == null) {
            if(root.getActivity() instanceof TabProvider) {
                RootFragment.TabCallback delegate = ((TabProvider)root.getActivity()).getTabListener();
                return delegate == null ? defaultTabListener : delegate;
            }
        }
        else {
            if(parentFragment instanceof TabProvider) {
                RootFragment.TabCallback delegate = ((TabProvider) parentFragment).getTabListener();
                return delegate == null ? defaultTabListener : delegate;
            }
        }
        return defaultTabListener;
    }

    /**
     * Returns the content fragment of the selected tab, looking into nested tab fragments.
     * @return the content fragment, or null if there is none
     */
    public Fragment getCurrentFragment() {
        // Walks down through nested TabFragment children. With no tab showing, showingPosition is
        // -1 and getFragmentAt yields null.
        Fragment target = getFragmentAt(adapter, this.showingPosition);
        if(target instanceof TabFragment) {
            return ((TabFragment)target).getCurrentFragment();
        }
        return target;
    }

    /**
     * Selects a path of tabs, one position for each layer.
     * @param selectPositionsForEachFloors the position to select in each layer
     */
    public final void restorePath(int...selectPositionsForEachFloors) {
        // Selects the path without extra arguments; see applyPath.
        applyPath(null, selectPositionsForEachFloors);
    }


    /**
     * On the root, this replaces any earlier path: for example, {2, 1} becomes key 0 to 2 and key
     * 1 to 1, with args kept in pendingArgs. Other layers store nothing and only walk what is
     * already in the root's map. Called while paused, it leaves the path for onResume, which also
     * calls consumePendingPosition.
     */
    public final void applyPath(Bundle args, int...selectPositionsForEachFloors) {

        //nothing to restore
        if(selectPositionsForEachFloors != null && selectPositionsForEachFloors.length != 0) {

            if(this instanceof RootFragment) {
                pendingPositions.clear();
                //set up for pending position
                pendingArgs = args;
                for(int x = 0; x < selectPositionsForEachFloors.length; x++)
                    pendingPositions.put(x, selectPositionsForEachFloors[x]);
            }

            //apply the path to the tabs of this layer
            if(resumed && getRoot().pendingPositions.size() > 0) {
                // Gives -1 when this fragment is not on the path; nothing is then selected here.
                int whatPosition = consumePendingPosition();
                //the tab is already selected, pass the path to the nested fragment
                if(whatPosition == showingPosition) {
                    // The tab is already showing, so the path is pushed to the child directly. The
                    // child receives the same array but, not being the root, only works on the
                    // keys left in the map.
                    Fragment target = getFragmentAt(adapter, whatPosition);
                    if(target instanceof TabFragment) {
                        ((TabFragment)target).applyPath(args, selectPositionsForEachFloors);
                    }
                } else {
                    //if path itself is not valid, this selection will fail
                    if(whatPosition != -1 && !selectTab(whatPosition)) {
                        //drop the rest of the path
                        getRoot().pendingPositions.clear();
                    }
                }
            }
        }
    }

    public final void onTabClicked(View view) {
        // Finds the tapped view's index in tabStrip. A view that is not found leaves -1, which
        // selectTab rejects.
        int count = tabStrip.getChildCount();
        int index;
        int nPosition = -1;
        for(index = 0; index < count; index++){
            View itemView = tabStrip.getChildAt(index);
            if(view == itemView) {
                nPosition = index;
            }
        }

        selectTab(nPosition);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins over arguments, so a recreated fragment keeps its tabs, layer and
        // position. Without saved state the arguments are required, and requireArguments throws if
        // none were set.
        if(savedInstanceState != null) {
            layer = savedInstanceState.getInt("layer");
            tabs = savedInstanceState.getParcelableArrayList("tabs");
            position = savedInstanceState.getInt("position");

            /*
             * the tab selected before the state was saved
             */
            restoredPosition = savedInstanceState.getInt("showingPosition");

        } else {
            tabs = requireArguments().getParcelableArrayList("tabs");
            layer = requireArguments().getInt("layer");
            position = requireArguments().getInt("position");
        }

        // These fields are set before super.onCreate, which may create restored child fragments
        // whose getRoot walks up through this fragment's layer.
        super.onCreate(savedInstanceState);

        // Each hook receives the layer, because the same TabAdapter from the root's provider is
        // reached from every level of the tree.
        TabAdapter _tabListener = getTabCallback();
        if(_tabListener != null) {
            _tabListener.onCreate(layer, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the TabAdapter replaces the default layout. Either one must contain the
        // ViewIds.tabStrip and ViewIds.tabContent views that onViewCreated looks up.
        TabAdapter _tabListener = getTabCallback();
        if(_tabListener != null) {
            View view = _tabListener.onCreateView(layer, position, inflater, container, savedInstanceState);
            if(view != null) return view;
        }
        return inflater.inflate(Layouts.tabFragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TabAdapter _tabListener = getTabCallback();
        if(_tabListener != null) {
            _tabListener.onDestroy(layer);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view gets its own tabs, reselecting the tab that was showing.
        tabsInitialized = false;
        restoredPosition = showingPosition;
        // Resetting to -1 keeps selectTab from treating the restored tab as already showing on the
        // new view.
        showingPosition = -1;
        TabAdapter _tabListener = getTabCallback();
        if(_tabListener != null) {
            _tabListener.onDestroyView(layer);
        }
    }

    public static boolean selectTabOf(TabFragment pager, int tabPos) {
        return pager.selectTab(tabPos);
    }

    /**
     * @param pager the fragment holding the tabs
     * @param hideTabPos the position of the tab to hide
     * @param showTabPos the position of the tab to show
     */
    public static boolean showFragmentOf(TabFragment pager, int hideTabPos, int showTabPos) {
        // hideTabPos only feeds the equality check in showFragment.
        return pager.showFragment(hideTabPos, showTabPos);
    }

    public static int getShowingPosition(TabFragment tabFragment) {
        return tabFragment.showingPosition;
    }

    /**
     * Switches the content only; tab view selection and showingPosition are left to selectTab.
     * Returns false when showPos is -1 or equals hidePos, for example showFragment(2, 2). hidePos
     * does not choose what is hidden: SwitcherAdapter hides whatever it last made primary.
     */
    public final boolean showFragment(int hidePos, int showPos)
    {
        if(showPos == -1 ) {
            return false;
        }

        if(hidePos == showPos){
            return false;
        }

        if(!(contentContainer instanceof ViewPager)) {

            Fragment target = getFragmentAt(adapter, showPos);

            // getFragmentAt gives null for a position outside the adapter, and that is treated as
            // an error here.
            if(target == null) throw new RuntimeException("fragment null");

            if (contentContainer instanceof StateSavingContainer) {
                throw new IllegalArgumentException("Not implement yet.");
            } else {

                ((PagerAdapter)adapter).startUpdate(contentContainer);

                // Do we already have this fragment?
                boolean already = false;

                // If the fragment's view is already a child of the container, instantiateItem is
                // skipped, so the fragment is not added or attached a second time.
                for(int i = 0; i < contentContainer.getChildCount(); i++) {
                    View subView = contentContainer.getChildAt(i);
                    if(((PagerAdapter)adapter).isViewFromObject(subView, target)) {
                        already = true;
                        break;
                    }
                }

                if (!already) {
                    adapter.instantiateItem(contentContainer, showPos);
                }

                // setPrimaryItem queues hiding the previous primary and showing the target.
                // finishUpdate then commits the queued transaction at once.
                adapter.setPrimaryItem(contentContainer, showPos, target);

                adapter.finishUpdate(contentContainer);

                return true;
            }
        }
        else {
            ViewPager viewPager = (ViewPager)contentContainer;
            // With a ViewPager, the pager switches pages itself, without animation.
            viewPager.setCurrentItem(showPos, false);
            return true;
        }
    }

    /**
     * @param savedInstanceState savedInstanceState
     * @see androidx.fragment.app.Fragment#onViewCreated(android.view.View, Bundle)
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        // Only looks up the views here. Tab views and the adapter are built later, in onResume.
        super.onViewCreated(view, savedInstanceState);

        tabStrip     = (ViewGroup) view.findViewById(ViewIds.tabStrip);
        contentContainer = (ViewGroup) view.findViewById(ViewIds.tabContent);

        TabAdapter _tabListener = getTabCallback();
        if(_tabListener != null) {
            _tabListener.onViewCreated(layer, view, savedInstanceState);
        }
    }

    /**
     * Returns the root fragment of the tab tree.
     * @return the root fragment, this fragment itself on layer 0
     */
    @Override
    public final RootFragment getRoot() {
        // Each non-zero layer asks its parent. So the parent of every such fragment must be a
        // TabFragment, and the layer 0 fragment must be a RootFragment, or a cast fails.
        if(layer != 0 )
            return ((TabFragment)getParentFragment()).getRoot();
        return (RootFragment) this;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys match the ones onCreate reads; showingPosition comes back as restoredPosition.
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("tabs", tabs);
        outState.putInt("layer", layer);
        outState.putInt("position", position);

        /*
         * The tab selected when the state is saved
         */
        outState.putInt("showingPosition", showingPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        TabAdapter _tabListener = getTabCallback();
        if (_tabListener != null) {
            _tabListener.onStart(layer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabAdapter _tabListener = getTabCallback();
        if (_tabListener != null) {
            _tabListener.onStop(layer);
        }
    }

    @Override
    public void onResume() {
        resumed = true;

        super.onResume();
        if(!tabsInitialized){
            getView();
            setupTabs();
            tabsInitialized = true;
        }
        // Chooses the tab to show: the restored one, else the current one, clamped to 0 so a fresh
        // fragment with -1 shows tab 0. A path entry for this layer overrides both. For example,
        // restoredPosition 2 selects tab 2, but a pending entry of 1 for this layer selects tab 1
        // instead.
        int whatPosition = -1;

        if(this.restoredPosition != -1) {
            whatPosition = restoredPosition;
            this.restoredPosition = -1;
        } else {
            whatPosition = this.showingPosition;
        }

        whatPosition = Math.max(whatPosition, 0);

        int tPosition = consumePendingPosition();
        if(tPosition != -1) {
            whatPosition = tPosition;
        }

        // Fails for an empty tab list, since 0 is not below a count of 0.
        boolean select = selectTab(whatPosition);
        if(!select && tPosition != -1) { //if tree holds the sub position
            //the path can not be applied, drop it
            getRoot().pendingPositions.clear();
        }

        TabAdapter _tabListener = getTabCallback();
        if (_tabListener != null) {
            _tabListener.onResume(layer);
        }
    }

    @Override
    public void onPause() {
        // Cleared first, so applyPath calls from here on leave the path for the next onResume.
        resumed = false;

        super.onPause();
        TabAdapter _tabListener = getTabCallback();
        if (_tabListener != null) {
            _tabListener.onPause(layer);
        }
    }

    /**
     * Switches the content fragments inside a plain container without a ViewPager.
     */
    public static class SwitcherAdapter extends PagerAdapter {
        public final List<TabItem> tabs;
        public final FragmentManager fragmentManager;
        /**
         * Opened lazily by the methods that change fragments, then committed and cleared by
         * finishUpdate. startUpdate does not open it.
         */
        public FragmentTransaction transaction = null;
        /**
         * Cache indexed by position, one slot per tab, filled by getOrCreateFragment.
         */
        public final Fragment[] fragments;

        /**
         * The fragment last shown by setPrimaryItem; the next setPrimaryItem hides it.
         */
        public Fragment currentPrimary = null;

        public SwitcherAdapter(@NonNull FragmentManager fm, List<TabItem> tabs) {
            this.fragmentManager = fm;
            this.tabs          = tabs;
            this.fragments     = new Fragment[tabs.size()];
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            // A container id is required, because fragments are added into the container by its id
            // and tagged with it.
            if (container.getId() == View.NO_ID) {
                throw new IllegalStateException("FrameLayout with adapter " + this + " requires a view id");
            }
        }

        public static String getItemTag(int viewId, long id) {
            return makeItemTag(viewId, id);
        }

        public static String makeItemTag(int viewId, long id) {
            // For example, container id 100 and position 3 give "android:switcher:100:3".
            return "android:" + "switcher" + ":" + viewId + ":" + id;
        }

        public Fragment getOrCreateFragment(int position) {

            // Looks in the cache first, then in the fragment manager by the tab's tag, then
            // creates a new instance by reflection, which needs a public no-argument constructor.
            // Either reflective failure becomes an IllegalArgumentException.
            Fragment fragment = fragments[position];

            if(fragment == null) {
                TabItem homeTab = tabs.get(position);
                fragment = fragmentManager.findFragmentByTag((String) homeTab.getTag());

                //a fragment of another class is registered under the tag
                if (fragment != null && homeTab.getFragmentClass()!= fragment.getClass()) {
                    if (transaction == null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    transaction.remove(fragment);
                    fragment = null;
                }

                if(fragment == null) {
                    try {
                        fragment = (Fragment) homeTab.getFragmentClass().newInstance();
                        fragment.setArguments(homeTab.getArgs());
                        fragments[position] = fragment;
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(homeTab.getFragmentClass().getName() +"not new instance");
                    } catch (java.lang.InstantiationException e) {
                        throw new IllegalArgumentException(homeTab.getFragmentClass().getName() +"not new instance");
                    }
                }
                else {
                    // A fragment found by tag is reused as it is; its arguments are not replaced.
                    fragments[position] = fragment;
                }
            }

            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment fragment = (Fragment) object;

            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }

            // Detaches rather than removes, so the fragment stays in the manager and
            // instantiateItem can find it by tag and attach it again.
            transaction.detach(fragment);
            if(fragment == currentPrimary) {
                currentPrimary = null;
            }
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            if (transaction != null) {
                // Commits synchronously, so the switch is done when showFragment returns. Allowing
                // state loss means a switch after the state is saved does not throw.
                transaction.commitNowAllowingStateLoss();
                transaction = null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at construction to the number of tabs.
            return fragments.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fragment already in the manager under this position's tag is attached; otherwise
            // the fragment is added under that tag. Anything that is not currently primary gets
            // its menu hidden and is capped at STARTED, leaving RESUMED to setPrimaryItem.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }

            // Do we already have this fragment?
            String name = makeItemTag(container.getId(), position);
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = getOrCreateFragment(position);
                transaction.add(container.getId(), fragment, SwitcherAdapter.getItemTag(container.getId(), position));
            }
            if (fragment != currentPrimary) {
                fragment.setMenuVisibility(false);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }

            return fragment;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A view belongs to a fragment when it is that fragment's root view. showFragment uses
            // this to spot a target that is already in the container.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Nullable
        @Override
        public Parcelable saveState() {
            // No adapter state is kept. After recreation, fragments are found again by tag in
            // getOrCreateFragment and instantiateItem.
            return null;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Hides the previous primary, gives it a hidden menu and caps it at STARTED, then
            // shows the new fragment with its menu visible and raises it to RESUMED. All of this
            // is queued and takes effect at finishUpdate.
            if(currentPrimary != null) {
                if(transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.hide(currentPrimary);
            }

            Fragment fragment = (Fragment) object;

            if(fragment != currentPrimary) {
                if(currentPrimary != null) {
                    currentPrimary.setMenuVisibility(false);
                    if(transaction == null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    transaction.setMaxLifecycle(currentPrimary, Lifecycle.State.STARTED);
                }
                fragment.setMenuVisibility(true);

                if(transaction == null)
                    transaction = fragmentManager.beginTransaction();

                transaction.show(fragment);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                currentPrimary = fragment;
            }
        }
    }

    /**
     * Pager adapter that creates the tab fragments from their classes and keeps them.
     */
    public static class ListPagerAdapter extends FragmentPagerAdapter {

        public final FragmentManager fragmentManager;
        public final List<TabItem> tabs;
        public final Fragment[] fragments;

        public ListPagerAdapter(@NonNull FragmentManager fm, List<TabItem> tabs) {
            // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so pages
            // other than the primary one are held at STARTED.
            super(fm, 1);
            this.fragmentManager = fm;
            this.tabs          = tabs;
            this.fragments     = new Fragment[tabs.size()];
        }

        // reuse the fragment if its view is already in the container
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Returns the fragment without a transaction when its view is already a child of the
            // pager.
            Fragment current = getItem(position);
            for(int i = 0; i < container.getChildCount(); i++) {
                if(super.isViewFromObject(container.getChildAt(i), current)) {
                    return current;
                }
            }
            return super.instantiateItem(container, position);
        }

        // the fragments are kept, never destroyed
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        @Override public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Checks the cache first, then the tag set in setupTabs, which matches the tag
            // FragmentPagerAdapter gives the fragments it adds, and finally creates a new instance
            // with the tab's arguments.
            Fragment fragment  = fragments[position];
            if(fragment == null) {
                fragment = fragmentManager.findFragmentByTag((String) tabs.get(position).getTag());
                if(fragment == null) {
                    TabItem homeTab = tabs.get(position);
                    try {
                        fragment = (Fragment) homeTab.getFragmentClass().newInstance();
                        fragment.setArguments(homeTab.getArgs());
                        fragments[position] = fragment;
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(homeTab.getFragmentClass().getName() + "not new instance");
                    } catch (java.lang.InstantiationException e) {
                        throw new IllegalArgumentException(homeTab.getFragmentClass().getName() + "not new instance");
                    }
                }
                else {
                    fragments[position] = fragment;
                }
            }
            return fragment;
        }

    }

    /**
     * State saving pager adapter that creates the tab fragments from their classes.
     */
    public static class ListStatePagerAdapter extends FragmentStatePagerAdapter {

        public final FragmentManager fragmentManager;
        public final List<TabItem> tabs;
        public final Fragment[] fragments;

        public ListStatePagerAdapter(@NonNull FragmentManager fm, List<TabItem> tabs) {
            // Same behavior mode as ListPagerAdapter, so only the primary page is resumed.
            super(fm, 1);
            fragmentManager = fm;
            this.tabs          = tabs;
            this.fragments     = new Fragment[tabs.size()];
        }

        @Override public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // There is no tag lookup here, because FragmentStatePagerAdapter keeps its fragments
            // through its own saved state, which restoreState copies into this cache.
            Fragment fragment  = fragments[position];
            if(fragment == null) {
                TabItem homeTab = tabs.get(position);
                try {
                    fragment = (Fragment)homeTab.getFragmentClass().newInstance();
                    fragment.setArguments(homeTab.getArgs());
                    fragments[position] = fragment;
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(homeTab.getFragmentClass().getName()+"not new instance");
                } catch (java.lang.InstantiationException e) {
                    throw new IllegalArgumentException(homeTab.getFragmentClass().getName()+"not new instance");
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Clearing the slot after super.destroyItem has saved and removed the fragment makes
            // the next getItem build a new instance.
            fragments[position] = null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
            // The super call restores the adapter's own state. The cache is then rebuilt from the
            // same Bundle, where keys of the form "f<position>" hold fragment references; for
            // example, key "f3" fills slot 3.
            super.restoreState(parcelable, loader);

            if(parcelable != null) {
                Arrays.fill(fragments, null);
                Bundle bundle = (Bundle)parcelable;
                bundle.setClassLoader(loader);
                for (String key : bundle.keySet()) {
                    if(key.startsWith("f")) {
                        int position = Integer.parseInt(key.substring(1));
                        Fragment fragment = fragmentManager.getFragment(bundle, key);
                        if(fragment != null) {
                            fragments[position] = fragment;
                        }
                        else {
                            Log.w(TAG, "Bad fragment at key " + key);
                        }
                    }
                }
            }
        }
    }

    public static class StubPagerAdapter extends PagerAdapter {

        public Fragment primaryFragment;

        @Override
        public int getCount() {
            throw new NullPointerException();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Matches a view to a fragment when it is that fragment's root view, as
            // SwitcherAdapter does.
            return ((Fragment)object).getView() == view;
        }

        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            throw new NullPointerException();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment fragment = (Fragment) object;
            throw new NullPointerException();
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {

        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
            if(parcelable != null) {
                Bundle bundle = (Bundle)parcelable;
                bundle.setClassLoader(loader);
                bundle.getParcelableArray("states");
                throw new NullPointerException();
            }
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            throw new NullPointerException();
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if(primaryFragment != null) {
                throw new NullPointerException();
            }
            Fragment fragment = (Fragment)object;
            if(primaryFragment != fragment)
            {
                if(primaryFragment != null) {
                    primaryFragment.setMenuVisibility(false);
                    throw new NullPointerException();
                }
                fragment.setMenuVisibility(true);
                throw new NullPointerException();
            }
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            // Same container id check as SwitcherAdapter.startUpdate.
            if (container.getId() == View.NO_ID) {
                throw new IllegalStateException("FrameLayout with adapter " + this + " requires a view id");
            }
        }
    }
}
