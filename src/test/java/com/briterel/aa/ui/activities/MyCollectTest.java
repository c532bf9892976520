package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.briterel.aa.ui.widget.HeaderLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My favourite products: the list the product tab opens, fed by the favourite star of a product's page. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void aProductStarredOnItsPageJoinsMyFavouritesAndLeavesWhenUnstarred() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        ProductFragment products = HomeTests.products(main);
        products.getBinding().collect.performClick();
        Intent intent = Launch.awaitStarted(main);
        MyCollectProductActivity mine = Robolectric.buildActivity(MyCollectProductActivity.class, intent).setup().get();
        Launch.waitFor("no favourites yet", () -> mine.getBinding().emptyView.getVisibility() == View.VISIBLE);
        // An agent has no commission switch here.
        assertEquals(View.INVISIBLE, mine.getBinding().btnFilter.getVisibility());

        // Any product of the catalogue has its page and its favourite.
        WebActivity page = WebTests.open(backend.server.url() + "/apps/product/detail?productCode=P4&isShare=1&zyxx=P4");
        // The page asks for its favourite star (through the app's WebMenu plugin).
        page.updateCollectState("P4", "0", "1");
        Launch.settle(10);
        View star = HeaderLayout.find(page.getWindow().getDecorView()).actionContainer.getChildAt(0);
        star.performClick();
        Launch.waitFor("the favourite", () -> mine.getBinding().recyclerView.getVisibility() == View.VISIBLE
                && mine.getBinding().recyclerView.getAdapter().getItemCount() > 0);
        ProductListBean starred = ((unnamed.ProductListAdapter) mine.getBinding().recyclerView.getAdapter()).getData().get(0);
        assertEquals("P4", starred.getProductCode());
        assertEquals("1", starred.getIsCollect());

        star.performClick();
        Launch.waitFor("no favourites again", () -> mine.getBinding().emptyView.getVisibility() == View.VISIBLE);
    }
}
