/*
 * Checks the order search screen that the orders screen's header action opens. Typing searches
 * after a pause, the search key searches at once, results load 20 at a time, and a tapped result
 * opens its order details. Each test signs in user 1001 through the StubServerRule's server, whose
 * orders the keywords match, and waits with Launch's polling helpers.
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.OrderTests.openOrders;
import static com.briterel.aa.ui.activities.Launch.settle;
import static com.briterel.aa.ui.activities.Launch.awaitStarted;
import static com.briterel.aa.ui.activities.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.order.OrderFragment;
import com.briterel.aa.ui.fragments.order.SearchOrderFragment;
import com.briterel.aa.ui.widget.HeaderLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching agent 1001's orders from the orders screen's search action, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void searchByKeywordWhileTypingOrByTheSearchKey() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        OrderFragment orders = openOrders();
        // The header's first action is the search button. Its click starts SearchActivity2 with
        // search_type 2, which is checked and then built by hand because Robolectric only records
        // the start.
        HeaderLayout.find(orders.getView()).actionContainer.getChildAt(0).performClick();
        Intent intent = awaitStarted(orders.requireActivity());
        assertEquals(2, intent.getIntExtra("search_type", 0));
        SearchActivity2 screen = Robolectric.buildActivity(SearchActivity2.class, intent).setup().get();
        // With search_type 2 the screen's current fragment is the order search page, whose fields
        // the test then drives directly.
        SearchOrderFragment search = (SearchOrderFragment) screen.currentFragment;
        EditText input = search.searchInput;

        input.setText("王芳");
        // Both views turn visible as soon as the text changes, before any answer: the loading view
        // marks a pending search, and the clear button appears for non-empty input.
        assertEquals(View.VISIBLE, search.loadingView.getVisibility());
        assertEquals(View.VISIBLE, search.clearLayout.getVisibility());
        waitFor("the result", () -> search.adapter.getData().size() == 1);
        assertEquals(View.GONE, search.loadingView.getVisibility());
        assertEquals("DD202400001", search.adapter.getData().get(0).orderNo);

        // Changed and changed back within the pause: nothing new is asked, and the searching view goes.
        input.setText("王");
        input.setText("王芳");
        // The 600 ms pause lets any delayed search fire. The list still holds one order
        // afterwards, so restoring the same keyword led to no new result.
        settle(600);
        assertEquals(View.GONE, search.loadingView.getVisibility());
        assertEquals(1, search.adapter.getData().size());

        // The search key asks at once; results come 20 at a time.
        input.setText("DD2024000");
        search.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        waitFor("the first page", () -> search.adapter.getData().size() == 20);
        // The short settle lets the list lay out its 20 rows, so the last position exists when the
        // scroll targets it.
        settle(100);
        // Scrolling to the last row loads the next page: 20 rows plus 4 more gives the 24 that the
        // wait expects.
        search.recyclerView.scrollToPosition(search.adapter.getItemCount() - 1);
        waitFor("the second page", () -> search.adapter.getData().size() == 24);

        input.setText("无此订单");
        // A keyword that matches nothing empties the list and shows the empty view in its place.
        waitFor("the empty view", () -> search.emptyView.getVisibility() == View.VISIBLE);

        search.clearLayout.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, search.clearLayout.getVisibility());
    }

    @Test
    public void aFoundOrderOpensItsDetails() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class).putExtra("search_type", 2);
        SearchActivity2 screen = Robolectric.buildActivity(SearchActivity2.class, open).setup().get();
        SearchOrderFragment search = (SearchOrderFragment) screen.currentFragment;
        search.searchInput.setText("刘洋");
        waitFor("the result", () -> search.adapter.getData().size() == 1);
        settle(100);
        // findViewByPosition only returns rows that are laid out, which is why the settle comes
        // first. Position 0 is the single result row.
        search.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        Intent details = awaitStarted(screen);
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("DD202400002", details.getStringExtra("id"));
        // An unpaid order has no policy number, so only the order number travels.
        assertFalse(details.hasExtra("id2"));
    }
}
