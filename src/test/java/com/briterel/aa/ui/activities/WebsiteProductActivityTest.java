/*
 * Tests product management for the store's categories under Robolectric against a stub backend.
 * Each test signs in, opens the store home, and reaches WebsiteProductActivity from settings row
 * 5. The page shown is the current WebsiteProductFragment under the "tabRoot" RootFragment.
 * Helpers read product codes from that page's adapter and, for comparison, from the backend's
 * queryCustomProductByType endpoint, so each change is checked both on screen and on the server.
 * The cases are deleting, pinning in sort mode, a refused reorder, and adding products from the
 * library across category tabs.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.WebsiteProduct;
import com.briterel.aa.ui.fragments.website.WebsiteProductFragment;
import com.briterel.tab.RootFragment;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebsiteProductActivityTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Set before each test, because openProducts starts from this screen.
     */
    private WebsiteHomeActivity home;

    @Before
    public void openTheStore() throws Exception {
        StoreSupport.signIn(backend);
        home = StoreSupport.openStore();
    }

    /** Product management, opened from the settings panel's "产品管理" row. */
    private WebsiteProductActivity openProducts() throws Exception {
        // Products load later, so the helper waits until a page exists and its list is non-empty.
        StoreSupport.openSettings(home)[5].performClick();
        WebsiteProductActivity products = Robolectric.buildActivity(WebsiteProductActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Launch.waitFor("the products", () -> page(products) != null && page(products).productAdapter.getData().size() > 0);
        return products;
    }

    private static WebsiteProductFragment page(WebsiteProductActivity products) {
        // Returns null until the RootFragment has been added, which the wait in openProducts
        // relies on.
        RootFragment root = (RootFragment) products.getSupportFragmentManager().findFragmentByTag("tabRoot");
        return root == null ? null : (WebsiteProductFragment) root.getCurrentFragment();
    }

    /**
     * Collects product codes, not display names, in adapter order, so the lists compare directly
     * with serverCodes.
     */
    private static List<String> names(WebsiteProductFragment page) {
        List<String> names = new ArrayList<>();
        for (WebsiteProduct p : page.productAdapter.getData()) {
            names.add(p.content.productCode);
        }
        return names;
    }

    /**
     * Asks the backend for a category's products, with the JSON body built by string
     * concatenation, and returns their codes in the order the server gives.
     */
    private List<String> serverCodes(String categoryId) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : StoreSupport.call(backend, "/app/custom/queryCustomProductByType",
                "{\"customProductTypeId\":\"" + categoryId + "\"}").getAsJsonArray()) {
            codes.add(e.getAsJsonObject().get("productCode").getAsString());
        }
        return codes;
    }

    /**
     * Launch.row returns the row's view at that position, and id picks a control inside it.
     */
    private static View row(WebsiteProductFragment page, int position, int id) throws InterruptedException {
        return Launch.row(page.recyclerView, position).findViewById(id);
    }

    @Test
    public void tickedProductsAreRemovedFromTheCategory() throws Exception {
        WebsiteProductActivity products = openProducts();
        WebsiteProductFragment all = page(products);
        assertEquals(List.of("P001", "P002", "P003", "P005"), names(all));

        // Edit mode shows the tick boxes. Ticking row 1 (P002) updates the delete button's count
        // to "删除(1)" before the confirm dialog.
        all.editButton.performClick();
        row(all, 1, R.id.iv_choose).performClick();
        assertEquals("删除(1)", all.deleteButton.getText().toString());
        all.deleteButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_dialog_positive).performClick();

        // The page's list and the server's list for the same category both drop P002 and keep the
        // rest in order.
        Launch.waitFor("the deletion", () -> all.productAdapter.getData().size() == 3);
        assertEquals(List.of("P001", "P003", "P005"), names(all));
        String allId = all.productTypeId;
        assertEquals(List.of("P001", "P003", "P005"), serverCodes(allId));
    }

    @Test
    public void pinningAProductToTheTopSavesTheOrderAndStaysInSortMode() throws Exception {
        WebsiteProductFragment all = page(openProducts());

        all.sortButton.performClick();
        assertTrue(all.productAdapter.isSortMode());
        // In sort mode, the drag handle on row 2 pins P003 to the top, and the others shift down
        // in their order: P003, P001, P002, P005.
        row(all, 2, R.id.iv_drag).performClick();

        // The toast is taken as the sign that the server answered.
        Launch.waitFor("the new order", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("P003", "P001", "P002", "P005"), names(all));
        assertEquals(List.of("P003", "P001", "P002", "P005"), serverCodes(all.productTypeId));
        // After a pin, sort mode stays on until cancel returns the default bar.
        assertTrue("sorting goes on until the user is done", all.productAdapter.isSortMode());
        assertEquals(View.VISIBLE, all.sortBar.getVisibility());

        all.sortCancelButton.performClick();
        assertEquals(View.VISIBLE, all.defaultBar.getVisibility());
        assertTrue(!all.productAdapter.isSortMode());
    }

    @Test
    public void aRefusedOrderPutsTheListBack() throws Exception {
        WebsiteProductFragment all = page(openProducts());
        // Meanwhile the product in the last row leaves the store (elsewhere).
        StoreSupport.call(backend, "/app/custom/deleteCustomProductTypeJoin",
                "{\"websiteId\":\"w1001\",\"id\":\"" + all.productAdapter.getData().get(3).joinId + "\"}");

        all.sortButton.performClick();
        // Pinning P003 is refused with a toast, and the list is left in its order before the
        // click, still showing P005.
        row(all, 2, R.id.iv_drag).performClick();

        Launch.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("产品已不在该分类中，请刷新后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("P001", "P002", "P003", "P005"), names(all));
    }

    @Test
    public void productsPickedFromTheLibraryJoinTheCategoryAndTheWholeStore() throws Exception {
        WebsiteProductActivity products = openProducts();
        WebsiteProductFragment all = page(products);
        RootFragment root = (RootFragment) products.getSupportFragmentManager().findFragmentByTag("tabRoot");
        // Tab 2 is 意外保障, whose page holds only P005.
        root.tabStrip.getChildAt(2).performClick();
        Launch.waitFor("the 意外保障 page", () -> page(products) != all && names(page(products)).equals(List.of("P005")));
        WebsiteProductFragment accident = page(products);

        accident.addFromLibraryButton.performClick();
        // The library is started for a result and told the category id, so it can leave out
        // products the category already has.
        Intent pick = shadowOf(products).getNextStartedActivityForResult().intent;
        assertEquals(accident.productTypeId, pick.getStringExtra("customProductTypeId"));
        WebsiteChooseProductActivity library = Robolectric.buildActivity(WebsiteChooseProductActivity.class, pick).setup().get();
        // The library has three tabs; the first lists four products.
        Launch.waitFor("the library", () -> library.mTabLayout.getTabCount() == 3 && library.productAdapter.getData().size() == 4);

        // Tab 1 shows only P006, because P005 is already in this category.
        library.mTabLayout.getTabAt(1).select();
        Launch.waitFor("the accident products", () -> library.productAdapter.getData().size() == 1);
        assertEquals("the category's own product is left out", "P006", library.productAdapter.getData().get(0).getProductCode());
        clickRow(library.mRecyclerView, 0);
        library.mTabLayout.getTabAt(0).select();
        Launch.waitFor("the health products", () -> library.productAdapter.getData().size() == 4);
        // P006 stays picked after the tab switch, so picking P004 makes the count "添加(2)".
        clickRow(library.mRecyclerView, 3);
        assertEquals("添加(2)", library.add.getText().toString());
        library.add.performClick();

        assertTrue(library.isFinishing());
        Intent result = shadowOf(library).getResultIntent();
        // The result lists the codes in the order they were picked, and is passed back to the
        // products screen as on a real return.
        assertEquals(List.of("P006", "P004"), result.getStringArrayListExtra("ProductBean"));
        shadowOf(products).receiveResult(pick, Activity.RESULT_OK, result);

        Launch.waitFor("the added products", () -> names(accident).size() == 3);
        // The picked products are appended after P005 in pick order. The whole store's list on the
        // server also grows to six, ending with P006 and P004.
        assertEquals(List.of("P005", "P006", "P004"), names(accident));
        Launch.waitFor("the whole store's list", () -> names(all).size() == 6);
        assertEquals(List.of("P001", "P002", "P003", "P005", "P006", "P004"), serverCodes(all.productTypeId));
    }

    private static void clickRow(RecyclerView list, int position) throws InterruptedException {
        Launch.row(list, position).performClick();
    }
}
