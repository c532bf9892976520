/*
 * Hosts one search screen in a FrameLayout built in code, picking the fragment from the intent's
 * "search_type" extra: 2 gives SearchOrderFragment, 4 ProductSearchFragment, 5
 * SearchShareHelperFragment, and any other value, including the default 0, adds nothing. The
 * fragment gets the intent's extras as arguments and is added under the tag "searchUI", so a
 * recreated activity finds it by tag and skips building another. A touch-down outside the focused
 * EditText hides the soft keyboard, and 300 ms after creation the window's soft-input state bits
 * are cleared.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.fragments.order.SearchOrderFragment;
import com.briterel.aa.ui.fragments.product.ProductSearchFragment;
import com.briterel.aa.ui.fragments.share.SearchShareHelperFragment;

import unnamed.IdRes;

public class SearchActivity2 extends BaseActivity {

    public Fragment currentFragment;

    /**
     * Masks out only the SOFT_INPUT_MASK_STATE bits of softInputMode, keeping the adjust bits, and
     * writes the attributes back so the window applies them.
     */
    private void resetSoftInputAdjust() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.softInputMode &= ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        getWindow().setAttributes(attrs);
    }

    //用于判断是否隐藏软键盘所需
    public final boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // A null or non-EditText view gives false, so the keyboard stays. Edges count as outside:
        // an EditText at left 100 and width 200 has right 300, so a touch at x=300 returns true.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return ev.getX() <= left || ev.getX() >= right || ev.getY() <= top
                    || ev.getY() >= bottom;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is tested, so a drag that starts inside the field never hides the
        // keyboard; the event always goes on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(IdRes.searchContainer);
        setContentView(container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Non-null only after recreation, when the fragment manager has restored the tagged
        // fragment; then no transaction runs.
        currentFragment = fragmentManager.findFragmentByTag("searchUI");
        if (currentFragment == null) {
            int searchType = getIntent().getIntExtra("search_type", 0);
            if (searchType == 2) {
                //开始搜索
                String tag = "searchUI";
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!(currentFragment instanceof SearchOrderFragment)) {
                    if (currentFragment != null)
                        transaction.remove(currentFragment);

                    currentFragment = new SearchOrderFragment();
                    // The fragment reads the same extras the activity was started with.
                    currentFragment.setArguments(getIntent().getExtras());
                }

                if (!currentFragment.isAdded()) {
                    transaction.add(container.getId(), currentFragment, tag);
                }
                transaction.show(currentFragment);
                transaction.commit();
            } else if (searchType == 4) {
                String tag = "searchUI";
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!(currentFragment instanceof ProductSearchFragment)) {
                    if (currentFragment != null)
                        transaction.remove(currentFragment);

                    currentFragment = new ProductSearchFragment();
                    currentFragment.setArguments(getIntent().getExtras());
                }

                if (!currentFragment.isAdded()) {
                    transaction.add(container.getId(), currentFragment, tag);
                }
                transaction.show(currentFragment);
                transaction.commit();
            } else if(searchType == 5){
                String tag = "searchUI";
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!(currentFragment instanceof SearchShareHelperFragment)) {
                    if (currentFragment != null)
                        transaction.remove(currentFragment);

                    currentFragment = new SearchShareHelperFragment();
                    currentFragment.setArguments(getIntent().getExtras());
                }

                if (!currentFragment.isAdded()) {
                    transaction.add(container.getId(), currentFragment, tag);
                }
                transaction.show(currentFragment);
                transaction.commit();
            }
        }

        // 300毫秒后清除软键盘的状态标志
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was made on the main thread in onCreate, so this runs there too.
                resetSoftInputAdjust();
            }
        }, 300);
    }
}
