/*
 * Base fragment with header, toast, keyboard and Rx cleanup helpers, plus a visibility scheme for
 * nested child fragments. A fragment registers children in childFragments and selects one with
 * currentIndex. switchTo calls onUserInvisible on the chain of selected children under the old
 * selection and onUserVisible on the chain under the new one; collectChildren finds each chain,
 * and visibleState keeps each hook from firing twice in a row. Separately, onResume and onPause
 * call the fragment's own hooks, and the first resume also calls onFirstUserVisible.
 */
package com.briterel.aa.ui;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.briterel.aa.ui.widget.HeaderLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
    public CompositeDisposable disposables;

    public final View.OnClickListener clickListener = this::onHeaderBack;

    public HeaderLayout.HeaderHelper headerHelper;

    /**
     * The header back button finishes the whole host activity, not just this fragment.
     */
    private void onHeaderBack(View view) {
        finishHost();
    }

    /**
     * Subclasses fill it; the keys are the indexes that switchTo accepts and that collectChildren
     * follows.
     */
    public final SparseArray<BaseFragment> childFragments;
    /**
     * -1 means nothing is selected; getting -1 returns null unless a child was stored under that
     * key.
     */
    public int currentIndex = -1;
    /**
     * visibleFlag is only read by getVisibleIndex. firstResumeDone makes onFirstUserVisible run at
     * most once per instance.
     */
    public boolean visibleFlag, firstResumeDone;
    /**
     * 1 after dispatchVisible has called onUserVisible, 0 after dispatchInvisible; onResume and
     * onPause leave it alone.
     */
    public int visibleState;

    public BaseFragment() {
        childFragments = new SparseArray<>(6);
    }

    public final SparseArray<BaseFragment> getChildFragments() {
        return childFragments;
    }

    public HeaderLayout.HeaderHelper getHeaderHelper() {
        if (headerHelper == null) {
            headerHelper = HeaderLayout.HeaderHelper.create(getContext());
        }
        return headerHelper;
    }

    public void hideSoftInput(View rootLayout) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && (rootLayout != null) && (rootLayout.getWindowToken() != null)) {
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initHeader(View contentView, String title, int[] actions, HeaderLayout.OnActionClickListener callback) {
        getHeaderHelper().initWithIcons(contentView, clickListener, title, null, true, actions, callback);
    }

    public void initSimpleHeader(View contentView, String title) {
        getHeaderHelper().init(contentView, clickListener, title, null, true);
    }

    public void setHeaderTitle(View contentView, String title) {
        getHeaderHelper().setTitle(contentView, title, true);
    }

    public void initHeaderWithoutClick(View contentView, String title, int[] actions, HeaderLayout.OnActionClickListener callback) {
        // Passing null instead of clickListener leaves the back button without this class's finish
        // behaviour.
        getHeaderHelper().initWithIcons(contentView, null, title, null, true, actions, callback);
    }

    public void finishHost() {
        requireActivity().finish();
    }

    public void onFirstUserVisible() {
        Log.d("BaseFragment", "onFirstUserVisible: " + this.getClass().getSimpleName() + " tag: " + getTag());
    }

    public void onUserInvisible() {
        Log.d("BaseFragment", "onUserInvisible: " + this.getClass().getSimpleName() + " tag: " + getTag());
    }

    public void onUserVisible() {
        Log.d("BaseFragment", "onUserVisible: " + this.getClass().getSimpleName() + " tag: " + getTag());
    }

    public void showSoftInput(View editView) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && (editView != null) && (editView.getWindowToken() != null)) {
            imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
        }
    }

    public void showToast(CharSequence content) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        if (!requireActivity().isFinishing()) {
            requireActivity().runOnUiThread(() -> displayToast(content));
        }
    }

    private void displayToast(CharSequence content) {
        Toast toast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
        toast.show();
    }

    public int getVisibleIndex() {
        return visibleFlag ? currentIndex : -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns false for a negative index, the current index, or an index with no child. With
     * children at 0 and 1 and current 0, switchTo(1) hides the chain under 0, selects 1 and shows
     * the chain under 1; calling it again returns false.
     */
    public boolean switchTo(int index) {
        if (index < 0) {
            return false;
        }
        if (index == currentIndex) {
            return false;
        }
        BaseFragment next = childFragments.get(index);
        if (next == null) {
            return false;
        }
        // Hiding must come before the index changes, because collectChildren follows currentIndex;
        // hiding afterwards would hide the new chain instead.
        dispatchInvisible(this);
        currentIndex = index;
        dispatchVisible(this);
        return true;
    }

    public final void dispatchInvisible(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        ArrayList<BaseFragment> list = new ArrayList<>();
        collectChildren(list, fragment);
        for (int i = 0; i < list.size(); i++) {
            BaseFragment child = list.get(i);
            // Only children marked visible are switched, so dispatching twice does not call
            // onUserInvisible twice.
            if (child.visibleState == 1) {
                child.onUserInvisible();
                child.visibleState = 0;
            }
        }
        list.clear();
    }

    public final void dispatchVisible(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        ArrayList<BaseFragment> list = new ArrayList<>();
        collectChildren(list, fragment);
        // The list is deepest first, so hiding runs from the deepest child outward and showing
        // runs backward, from the outermost child inward.
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseFragment child = list.get(i);
            // Children without an activity or a view are skipped and stay at 0, so a later
            // dispatch can still show them.
            if (child.getActivity() != null && child.getView() != null && child.visibleState == 0) {
                child.onUserVisible();
                child.visibleState = 1;
            }
        }
        list.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onUserInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResumeDone) {
            onFirstUserVisible();
            firstResumeDone = true;
        }
        onUserVisible();
    }

    // Collects the chain of currently selected child fragments, deepest first.
    public final void collectChildren(ArrayList<BaseFragment> list, BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        int index = fragment.getCurrentIndex();
        // Example: A selects B at index 0, and B selects C at index 2. The list becomes [C, B],
        // and recursion stops at the first fragment whose index has no child.
        BaseFragment child = fragment.getChildFragments().get(index);
        if (child != null) {
            list.add(0, child);
            collectChildren(list, child);
        }
    }
}
