/*
 * Checks the home tab's hot-product lists per category for user 1001. Tab 0 loads ten products and
 * reveals an aptitude label. Taps on the label reach the list's header, which lies over it, and
 * start a web screen with the aptitude URL. The third category holds a single product, and tapping
 * its row opens its detail page in WebActivity while the pager stays on that category.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.HomeListInfo;
import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.home.HomeListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's hot products per category, and the aptitude link behind the list. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void eachCategoryListsItsHotProductsAndTheAptitudeLinkOpens() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);
        HomeListFragment all = home.tabFragments.get(0);
        Launch.waitFor("the hot products", () -> all.adapter != null && all.adapter.getData().size() == 10);

        // The aptitude label shows once the silent auth has handed its link on.
        View label = all.getBinding().contentLayout.findViewById(R.id.aptitudeLabel);
        Launch.waitFor("the aptitude label", () -> label.getVisibility() == View.VISIBLE);
        // getLocationOnScreen fills x then y. The tap point is the label's centre: its origin plus
        // half its width and height.
        int[] at = new int[2];
        label.getLocationOnScreen(at);
        float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
        // The list's clear header (over the label) takes the tap.
        View header = ((ViewGroup) Launch.row(all.getBinding().recyclerView, 0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 10 ms apart at the same point make one tap on the header.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent aptitude = Launch.awaitStarted(main);
        assertEquals(backend.server.url() + "/h5/aptitude", aptitude.getStringExtra("url"));

        // 医疗险 (the third tab) holds one hot product.
        home.getBinding().tabLayout.getTabAt(2).select();
        HomeListFragment medical = home.tabFragments.get(2);
        Launch.waitFor("the 医疗险 hot products", () -> medical.adapter != null && medical.adapter.getData().size() == 1);
        HomeListInfo product = medical.adapter.getData().get(0);
        assertEquals("百万医疗险", product.productName);

        // Position 1 because position 0 is the header; the only product follows it.
        Launch.row(medical.getBinding().recyclerView, 1).performClick();
        Intent web = Launch.awaitStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The detail URL carries productCode, isShare=1 and zyxx, all set to the product code P3
        // here.
        assertEquals(backend.server.url() + "/apps/product/detail?productCode=P3&isShare=1&zyxx=P3", web.getStringExtra("url"));
        // The click starts an activity but leaves the pager on category 2.
        assertTrue(home.getBinding().viewPager.getCurrentItem() == 2);
    }
}
