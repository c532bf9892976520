/*
 * Tests the native order list, details and commission screens, with user 1001 signed in before
 * each test. The helpers tap a tab and wait for its count text, read a row's status, fake a pull
 * gesture and drive the date picker. Every wait polls through Launch instead of sleeping. Data
 * flows from the StubServerRule's server through OrderFragment's tab tree into OrderListFragment
 * pages, and from a tapped row into OrderDetailsActivity and then CommissionActivity.
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.OrderTests.loaded;
import static com.briterel.aa.ui.activities.OrderTests.openOrders;
import static com.briterel.aa.ui.activities.Launch.settle;
import static com.briterel.aa.ui.activities.Launch.awaitStarted;
import static com.briterel.aa.ui.activities.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.OrderDetails;
import com.briterel.aa.ui.fragments.order.OrderFragment;
import com.briterel.aa.ui.fragments.order.OrderListFragment;
import com.briterel.aa.ui.widget.LabelValueView;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The native order screens against the stand-in server, signed in as agent 1001 (24 orders made in the last
 * month, two older ones): the list by status and sub-filter, its paging, date range and refresh, an order's
 * details, and its commission per policy year.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Runs before each test, so every screen loads the signed-in user's orders and no test handles
     * login itself.
     */
    @Before
    public void signIn() {
        LoginSupport.signedIn(backend.server, "1001");
    }

    /**
     * Taps the tab at index on the given strip, then waits until the page on screen shows the
     * expected count text, which also proves that page's data arrived. The settle lets its rows
     * lay out before the caller reads them. The same helper serves the top status tabs
     * (orders.rootFragment) and a page's sub-tabs (its parent TabFragment).
     */
    private static OrderListFragment tapTab(OrderFragment orders, TabFragment strip, int index, String count) throws InterruptedException {
        strip.tabStrip.getChildAt(index).performClick();
        waitFor(count, () -> loaded(orders) != null && count.equals(loaded(orders).headerBinding.orderCountText.getText().toString()));
        settle(100);
        return loaded(orders);
    }

    private static String statusOfRow(OrderListFragment page, int row) throws InterruptedException {
        RecyclerView list = page.getBinding().recyclerView;
        // The list shifts by one because adapter position 0 holds the header with the order count.
        // The details test shows this: tapping position 1 opens DD202400001, the first data row.
        waitFor("row " + row, () -> list.getLayoutManager().findViewByPosition(row + 1) != null);
        View item = list.getLayoutManager().findViewByPosition(row + 1);
        return ((TextView) item.findViewById(R.id.order_status)).getText().toString();
    }

    /** Drags a finger down over the view, as a user pulls a list to refresh it. */
    private static void pull(View view) {
        // All events share the down time t. The ten moves step 40 px down every 16 ms from y 20,
        // so the tenth reaches y 420, where the up event ends a 400 px drag after 200 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 420, 0));
    }

    /** Sets the date picker on screen to the day daysAgo and confirms it. */
    private static void pickDay(int daysAgo) throws InterruptedException {
        // One click on the calendar selector opens two pickers in turn, for the start day and then
        // the end day. So each call waits for the latest dialog to be a DatePickerDialog that is
        // showing.
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries the subtraction across month and year boundaries, so any daysAgo
        // gives a valid day.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picker to close", () -> !picker.isShowing());
    }

    @Test
    public void listByStatusAndSubFilter() throws Exception {
        OrderFragment orders = openOrders();
        OrderListFragment all = loaded(orders);
        assertEquals("共 24 单", all.headerBinding.orderCountText.getText().toString());
        // The header counts 24 orders, but only the first page of 20 is loaded.
        assertEquals(20, all.adapter.getData().size());

        OrderListFragment paid = tapTab(orders, orders.rootFragment, 2, "共 14 单");
        // The paid tab's page sits inside its own TabFragment of sub-tabs, so its parent holds the
        // three sub-filters.
        TabFragment subTabs = (TabFragment) paid.getParentFragment();
        assertEquals(3, subTabs.tabStrip.getChildCount());
        OrderListFragment terminated = tapTab(orders, subTabs, 2, "共 2 单");
        assertEquals("已终止", statusOfRow(terminated, 0));
        // Both terminated orders carry the same status. The second is read from the adapter data
        // rather than from its row view.
        assertEquals("已终止", terminated.adapter.getData().get(1).statusDesc);

        // 已退款 asks for status "3", 已失效 for "4".
        OrderListFragment refunded = tapTab(orders, orders.rootFragment, 3, "共 3 单");
        assertEquals("已退款", statusOfRow(refunded, 0));
        OrderListFragment lapsed = tapTab(orders, orders.rootFragment, 4, "共 2 单");
        assertEquals("已失效", statusOfRow(lapsed, 0));
    }

    @Test
    public void listPagesByTwentyRefreshesAndFollowsTheDateRange() throws Exception {
        OrderFragment orders = openOrders();
        OrderListFragment all = loaded(orders);
        RecyclerView list = all.getBinding().recyclerView;

        // Scrolling to the last adapter position loads the next page: 20 rows plus the remaining 4
        // gives 24, and the last row is DD202400024.
        list.scrollToPosition(all.adapter.getItemCount() - 1);
        waitFor("the second page", () -> all.adapter.getData().size() == 24);
        assertEquals("DD202400024", all.adapter.getData().get(23).orderNo);
        // Scrolling again after a page shorter than 20 must ask for nothing more. The settle gives
        // any stray request time to land before the size is checked.
        list.scrollToPosition(all.adapter.getItemCount() - 1);
        settle(500);
        assertEquals("a short page ends paging", 24, all.adapter.getData().size());

        // Pull to refresh starts over at the first page. A pull shows the spinner; the refresh layout then calls
        // its listener at the end of an animation that does not run under Robolectric, so the test calls it.
        list.scrollToPosition(0);
        settle(100);
        pull(all.getBinding().refreshLayout);
        waitFor("the spinner", () -> all.getBinding().refreshLayout.isRefreshing());
        all.onRefresh();
        // The refresh replaces the 24 loaded rows with a fresh first page of 20, and the spinner
        // stops.
        waitFor("the refreshed first page", () -> all.adapter.getData().size() == 20 && !all.getBinding().refreshLayout.isRefreshing());

        // From 60 to 30 days ago: only the order of 45 days ago.
        TextView calendar = orders.getView().findViewById(R.id.calendarSelector);
        calendar.performClick();
        pickDay(60);
        pickDay(30);
        waitFor("the older order", () -> "共 1 单".equals(all.headerBinding.orderCountText.getText().toString()));
        assertEquals(1, all.adapter.getData().size());
        assertEquals("DD202300025", all.adapter.getData().get(0).orderNo);
        // The selector's text then shows both chosen days joined by the range separator.
        assertTrue(calendar.getText().toString().contains(" 至 "));

        // A range without orders shows the empty view.
        calendar.performClick();
        pickDay(29);
        pickDay(27);
        waitFor("the empty view", () -> all.getBinding().emptyLayout.getRoot().getVisibility() == View.VISIBLE);
        // The count header stays on screen and reads zero while the empty layout shows.
        assertEquals("共 0 单", all.headerBinding.orderCountText.getText().toString());
    }

    @Test
    public void detailsOfATappedOrderAndItsBenefits() throws Exception {
        OrderFragment orders = openOrders();
        // Adapter position 1 is the first order, since the header takes position 0. Its tap starts
        // the details screen with the order number and the policy number.
        loaded(orders).getBinding().recyclerView.getLayoutManager().findViewByPosition(1).performClick();
        Intent intent = awaitStarted(orders.requireActivity());
        assertEquals("DD202400001", intent.getStringExtra("id"));
        assertEquals("BD881000001", intent.getStringExtra("id2"));

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The details arrive asynchronously. A non-null details field means the server's answer
        // has been applied to the screen.
        waitFor("the details", () -> details.details != null);
        assertEquals("安心重疾保险", ((TextView) details.findViewById(R.id.detail_product_name)).getText().toString());
        assertEquals("6800.00元", ((LabelValueView) details.findViewById(R.id.detail_fee)).getValueTextView().getText().toString());
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.detail_products)).getChildCount());

        details.findViewById(R.id.detail_interest).performClick();
        Intent benefits = awaitStarted(details);
        assertEquals("com.briterel.aa.ui.activities.InterestActivity", benefits.getComponent().getClassName());
        // The benefits travel as a parcelable list under the data extra, and this order has three.
        ArrayList<OrderDetails.Interest> interests = benefits.getParcelableArrayListExtra("data");
        assertEquals(3, interests.size());
        assertEquals("重大疾病保险金", interests.get(0).rightName);
    }

    @Test
    public void commissionPerPolicyYearFromTheDetails() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("id", "DD202400001").putExtra("id2", "BD881000001");
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
        waitFor("the details", () -> details.details != null);
        details.findViewById(R.id.detail_commission).performClick();
        Intent intent = awaitStarted(details);
        // The policy number travels on to the commission screen as insurance_id.
        assertEquals("BD881000001", intent.getStringExtra("insurance_id"));

        CommissionActivity screen = Robolectric.buildActivity(CommissionActivity.class, intent).setup().get();
        // A one-element array lets the waitFor lambda store the RootFragment it finds, because a
        // lambda cannot assign a local variable.
        RootFragment[] root = new RootFragment[1];
        // Waits until the tab root exists, has a current year page, and that page has a view, so
        // the year's cards can be read.
        waitFor("the policy years", () -> (root[0] = (RootFragment) screen.getSupportFragmentManager().findFragmentByTag("tabRoot")) != null
                && root[0].getCurrentFragment() != null && root[0].getCurrentFragment().getView() != null);
        assertEquals(3, root[0].tabStrip.getChildCount());
        assertEquals("第2年", ((TextView) root[0].tabStrip.getChildAt(1).findViewById(R.id.title)).getText().toString());
        LinearLayout firstYear = root[0].getCurrentFragment().getView().findViewById(R.id.llContainer);
        waitFor("the first year's cards", () -> firstYear.getChildCount() == 2);
        View card = firstYear.getChildAt(0);
        assertEquals("2080.00元", ((TextView) card.findViewById(R.id.tvTotalCommission)).getText().toString());
        TextView rate = ((LabelValueView) card.findViewById(R.id.itemCommission)).getValueTextView();
        assertEquals("30%+2%", rate.getText().toString());

        // Tapping the activity rate opens the activity's name.
        View activity = card.findViewById(R.id.llActivity);
        assertEquals(View.GONE, activity.getVisibility());
        rate.performClick();
        assertEquals(View.VISIBLE, activity.getVisibility());
        assertEquals("活动名称：春季冲刺", ((TextView) card.findViewById(R.id.tvActivityName)).getText().toString());

        // Selecting the second year swaps the current fragment, so the wait re-reads
        // getCurrentFragment on every poll instead of keeping a reference.
        root[0].tabStrip.getChildAt(1).performClick();
        waitFor("the second year", () -> root[0].getCurrentFragment().getView() != null
                && ((LinearLayout) root[0].getCurrentFragment().getView().findViewById(R.id.llContainer)).getChildCount() == 2);
        View renewal = ((LinearLayout) root[0].getCurrentFragment().getView().findViewById(R.id.llContainer)).getChildAt(0);
        assertEquals("664.00元", ((TextView) renewal.findViewById(R.id.tvTotalCommission)).getText().toString());

        // A refresh builds the years anew.
        screen.onRefresh();
        // The wait only succeeds on a RootFragment other than the one found before, which proves
        // the refresh replaced the tab root instead of updating it. The new root's strip must
        // again hold three years.
        waitFor("the refreshed years", () -> {
            RootFragment now = (RootFragment) screen.getSupportFragmentManager().findFragmentByTag("tabRoot");
            return now != null && now != root[0] && now.tabStrip != null && now.tabStrip.getChildCount() == 3;
        });
    }

    @Test
    public void aSinglePolicyYearHidesTheYearTabs() throws Exception {
        // This policy has a single year. For a single year the tab bar is gone, yet a current page
        // is still set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommissionActivity.class)
                .putExtra("id", "DD202400003").putExtra("insurance_id", "BD881000003");
        CommissionActivity screen = Robolectric.buildActivity(CommissionActivity.class, intent).setup().get();
        RootFragment[] root = new RootFragment[1];
        waitFor("the year", () -> (root[0] = (RootFragment) screen.getSupportFragmentManager().findFragmentByTag("tabRoot")) != null
                && root[0].getView() != null);
        assertEquals(View.GONE, root[0].getView().findViewById(R.id.ll_tab_bar).getVisibility());
        assertNotNull(root[0].getCurrentFragment());
    }
}
