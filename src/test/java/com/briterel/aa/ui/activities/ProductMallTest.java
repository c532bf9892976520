/*
 * Drives the product mall tab of MainActivity with Robolectric against a StubServerRule backend,
 * signed in as user 1001. shownList digs the visible ProductContentFragment out of the theme tabs.
 * The first test works that list's category and sort drop-down panels through tapInPanel and
 * confirmPanel, then switches to the gift theme. The second test taps parts of a row and compares
 * the url extra of each Intent that is started. Both panel helpers act on whichever PopupWindow
 * Robolectric recorded last, so each has to follow the menu click that opens its panel;
 * RateDetailTest reuses shownList.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.ProductFilterTag;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.ui.fragments.product.ProductContentFragment;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.briterel.tab.TabFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.GiftProductAdapter;

/** The product mall (bottom tab 1): themes, the filtered and sorted list, gift products, opening a product. */
@RunWith(RobolectricTestRunner.class)
public class ProductMallTest {
    /**
     * Each test gets its own stub server, and its url() is the prefix that all the expected
     * addresses in this class are built from.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** The product list the theme tabs show now (a second-level theme's, when the theme has some). */
    static ProductContentFragment shownList(ProductFragment products) throws InterruptedException {
        // A one-element array lets the lambda hand back the fragment it found, since a lambda may
        // read local variables but cannot assign them.
        ProductContentFragment[] list = new ProductContentFragment[1];
        Launch.waitFor("the product list", () -> {
            // The current tab may itself be a TabFragment of second-level themes, and only one
            // level of it is unwrapped; anything nested deeper leaves the slot null.
            Object shown = products.rootFragment.getCurrentFragment();
            if (shown instanceof TabFragment) shown = ((TabFragment) shown).getCurrentFragment();
            list[0] = shown instanceof ProductContentFragment ? (ProductContentFragment) shown : null;
            // The condition holds only once an adapter exists with at least one row, so callers
            // can read rows straight away; a theme with an empty list never satisfies it.
            return list[0] != null && list[0].adapter != null && list[0].adapter.getData().size() > 0;
        });
        return list[0];
    }

    /** Taps the row at position of the drop-down panel on screen. */
    private static void tapInPanel(int position) throws InterruptedException {
        // Robolectric keeps the last PopupWindow shown in the application; the assertion rejects a
        // panel that was opened and already dismissed.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        // rv_filter is the panel's option list, and Launch.row hands back the view of the row at
        // position for the click.
        Launch.row((RecyclerView) panel.getContentView().findViewById(R.id.rv_filter), position).performClick();
    }

    private static void confirmPanel() {
        // tv_filter_sure is the panel's confirm button; the category step confirms with it before
        // waiting for the narrowed list, while the sort step waits right after its tap.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_filter_sure).performClick();
    }

    /**
     * getData is cast unchecked to ProductListBean rows, which the theme lists here hold; the gift
     * theme's GiftProductAdapter is only checked by class and size.
     */
    @SuppressWarnings("unchecked")
    private static List<ProductListBean> rows(ProductContentFragment list) {
        return (List<ProductListBean>) list.adapter.getData();
    }

    @Test
    public void aThemeListsItsProductsFilteredAndSortedAndTheGiftThemeItsGifts() throws Exception {
        // User 1001 is signed in on the stub server before MainActivity is opened, so the mall
        // loads as that user.
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        ProductFragment products = HomeTests.products(main);
        // 重疾险 opens on its first second-level theme, 成人重疾, with 8 products.
        ProductContentFragment list = shownList(products);
        assertEquals(8, list.adapter.getData().size());

        // Category: 经代 only.
        list.getBinding().categoryMenu.performClick();
        List<ProductFilterTag> tags = list.getBinding().categoryMenu.getAdapter().getTags();
        // The 经代 tag is found by name rather than by a fixed index; if several tags share the name
        // the last one wins, and if none matches, agency stays -1.
        int agency = -1;
        for (int i = 0; i < tags.size(); i++) if ("经代".equals(tags.get(i).name)) agency = i;
        tapInPanel(agency);
        confirmPanel();
        // Of the 8 products, 3 remain after the filter; each row's sellType is then checked, and
        // the menu's first child shows the chosen tag's name.
        Launch.waitFor("the 经代 products", () -> list.adapter.getData().size() == 3);
        for (ProductListBean row : rows(list)) assertEquals("经代", row.sellType);
        assertEquals("经代", ((android.widget.TextView) list.getBinding().categoryMenu.getChildAt(0)).getText().toString());

        // Sort: lowest premium first.
        list.getBinding().sortMenu.performClick();
        // Row 1 of the sort panel is the lowest-premium option; the wait keys on the first row
        // costing 544, then 988 and 1200 must follow in ascending order.
        tapInPanel(1);
        Launch.waitFor("the sorted list", () -> rows(list).get(0).getInsureCost() == 544);
        assertEquals(988.0, rows(list).get(1).getInsureCost(), 0);
        assertEquals(1200.0, rows(list).get(2).getInsureCost(), 0);

        // The gift theme (the fourth first-level theme) lists gift products.
        products.rootFragment.tabStrip.getChildAt(3).performClick();
        // The fourth tab strip child (index 3) is the gift theme; its page is a
        // ProductContentFragment held directly, not inside a TabFragment, and it is recognised by
        // a GiftProductAdapter with 2 rows.
        Launch.waitFor("the gift products", () -> {
            Object shown = products.rootFragment.getCurrentFragment();
            return shown instanceof ProductContentFragment && ((ProductContentFragment) shown).adapter instanceof GiftProductAdapter
                    && ((ProductContentFragment) shown).adapter.getData().size() == 2;
        });
    }

    @Test
    public void aProductRowOpensItsPagesAndAnAgentsSignContractButtonItsUrl() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        // A non-empty sign contract address must be in CacheStore under KEY_SIGN_CONTRACT_URL
        // before the product rows are used.
        Launch.waitFor("the sign contract address", () -> !unnamed.CacheStore.getInstance()
                .getString(unnamed.CacheStore.KEY_SIGN_CONTRACT_URL, "").isEmpty());
        ProductContentFragment list = shownList(HomeTests.products(main));
        RecyclerView rows = list.getBinding().recyclerView;

        // A tap on the row body starts an activity whose url extra is the stub server's product
        // detail address, with P1 in both productCode and zyxx.
        Launch.row(rows, 0).performClick();
        assertEquals(backend.server.url() + "/apps/product/detail?productCode=P1&isShare=1&zyxx=P1", Launch.awaitStarted(main).getStringExtra("url"));

        // Each tap is paired with its own awaitStarted, so the detail, info and insure-process
        // addresses are checked one after another, in that order.
        Launch.row(rows, 0).findViewById(R.id.tv_product_info).performClick();
        assertEquals(backend.server.url() + "/h5/product/P1/info", Launch.awaitStarted(main).getStringExtra("url"));

        Launch.row(rows, 0).findViewById(R.id.tv_insure_process).performClick();
        assertEquals(backend.server.url() + "/h5/product/P1/insure", Launch.awaitStarted(main).getStringExtra("url"));

        // P1 carries a signing bonus, so an agent (type "1") sees the button; it opens the online entry page.
        View sign = Launch.row(rows, 0).findViewById(R.id.tv_sign_contract);
        // The button's visibility is waited for rather than asserted at once; for P1 and an agent
        // it has to become VISIBLE before it is clicked.
        Launch.waitFor("the sign button", () -> sign.getVisibility() == View.VISIBLE);
        sign.performClick();
        assertEquals(backend.server.url() + "/h5/online-entry", Launch.awaitStarted(main).getStringExtra("url"));
        // The second product (P4) has none: no button (an empty total no longer shows "签约金最高%").
        assertEquals(View.INVISIBLE, Launch.row(rows, 1).findViewById(R.id.tv_sign_contract).getVisibility());
    }
}
