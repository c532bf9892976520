/*
 * Drives two product screens against a StubServerRule server, each opened from an intent that
 * IntentDataHelper builds from an app link. User 1001 gets the group list of six products, then
 * the search screen it starts: one recommendation, then two keyword searches in a row. The second
 * search must show only its own results. User 1002 flips a product's switch on the staff screen,
 * and the test checks the type field and the switch's selected state before and after.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.ProductListBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentDataHelper;

/**
 * Group-insurance products and their search, opened by their app link (fqzl://tuancai, a tool-grid
 * entry), and an organisation's staff product permissions (fqzl://staffProduct).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndStaffProductsTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Maps rows to their product names in order, so a result list can be compared exactly.
     */
    private static List<String> names(List<ProductListBean> rows) {
        List<String> names = new ArrayList<>();
        for (ProductListBean row : rows) names.add(row.getProductName());
        return names;
    }

    @Test
    public void groupInsuranceListsItsProductsAndItsSearchStartsEachKeywordAtPageOne() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        Intent link = IntentDataHelper.getInstance().buildIntent(RuntimeEnvironment.getApplication(), "fqzl://tuancai");
        // Resolving the link through the package manager checks which activity the app link
        // reaches.
        assertEquals(TuanCaiProductActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TuanCaiProductActivity group = Robolectric.buildActivity(TuanCaiProductActivity.class, link).setup().get();
        Launch.waitFor("the group products", () -> group.adapter.getData().size() == 6);
        // The toggle is GONE on this screen.
        assertEquals(View.GONE, group.getBinding().toggle.getVisibility());

        group.getBinding().search.performClick();
        Intent intent = Launch.awaitStarted(group);
        assertEquals(TuanCaiSearchActivity.class.getName(), intent.getComponent().getClassName());
        TuanCaiSearchActivity search = Robolectric.buildActivity(TuanCaiSearchActivity.class, intent).setup().get();
        // The recommendation list is searched by row text, because its rows arrive asynchronously.
        Launch.waitFor("the popular group product shown", () -> Launch.withText(search.getBinding().rvRecommend, "团体意外险") != null);
        assertEquals(1, search.recommendAdapter.getData().size());

        search.getBinding().etSearch.setText("重疾");
        // Calling onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        search.getBinding().etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "重疾" gives three results.
        Launch.waitFor("the 重疾 results", () -> search.resultAdapter.getData().size() == 3);
        search.getBinding().etSearch.setText("医疗");
        search.getBinding().etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "医疗" must give exactly these two names. If the earlier results were kept or paging went
        // on from the last page, the list would be longer and the equals would fail.
        Launch.waitFor("the 医疗 results alone", () -> List.of("康宁医疗险", "优享医疗险").equals(names(search.resultAdapter.getData())));
    }

    @Test
    public void anOrganisationSwitchesAStaffProductOff() throws Exception {
        // User 1002 sees the staff product screen with three type tabs.
        LoginSupport.signedIn(backend.server, "1002");
        Intent link = IntentDataHelper.getInstance().buildIntent(RuntimeEnvironment.getApplication(), "fqzl://staffProduct");
        StaffProductActivity staff = Robolectric.buildActivity(StaffProductActivity.class, link).setup().get();
        // The products of the first type, whose tab shows selected: 重疾险 (15).
        Launch.waitFor("the 重疾险 products", () -> staff.adapter != null && staff.adapter.getData().size() == 15
                && "安心重疾保险".equals(staff.adapter.getData().get(0).getProductName()));
        assertEquals(3, staff.mTabLayout.getTabCount());

        View row = Launch.row(staff.recyclerView, 0);
        // A selected switch means the product is on.
        assertTrue(row.findViewById(R.id.iv_switch).isSelected());
        row.findViewById(R.id.iv_switch).performClick();
        // After the tap, type "1" marks the product as off, and the redrawn row shows the switch
        // unselected.
        Launch.waitFor("the switch off", () -> "1".equals(staff.adapter.getData().get(0).getType()));
        assertFalse(Launch.row(staff.recyclerView, 0).findViewById(R.id.iv_switch).isSelected());

        // 医疗险: 百万医疗险 starts switched off.
        staff.mTabLayout.getTabAt(1).select();
        Launch.waitFor("the 医疗险 products", () -> staff.adapter.getData().size() == 8
                && "百万医疗险".equals(staff.adapter.getData().get(0).getProductName()));
        // In the second tab, the first product already carries type "1", without any tap.
        assertEquals("1", staff.adapter.getData().get(0).getType());
    }
}
