/*
 * Checks ProductRateDetailActivity, the commission rate sheet, opened either from a product row's
 * commission link or from an Intent carrying PRODUCT_ID and PRODUCT_NAME. open waits for
 * productName to become visible as the sign that the rates have arrived. yearRows reads the
 * trimmed labels of the first table's firstColumn, and planRow the cells of its first plan row;
 * both start from the first child of llRootContainer. The tests cover user 1002's table and
 * settlement rules tab, a table built from catalogue rates, and the year labels when two activity
 * columns are present.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.product.ProductContentFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The commission rate sheet of a product: its year rows and its settlement rules. */
@RunWith(RobolectricTestRunner.class)
public class RateDetailTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    private static ProductRateDetailActivity open(Intent intent) throws InterruptedException {
        ProductRateDetailActivity sheet = Robolectric.buildActivity(ProductRateDetailActivity.class, intent).setup().get();
        // productName turns visible once the sheet has its data; before that, the tables read by
        // the helpers may still be empty.
        Launch.waitFor("the rates", () -> sheet.productName.getVisibility() == View.VISIBLE);
        return sheet;
    }

    private static List<String> yearRows(ProductRateDetailActivity sheet) {
        LinearLayout column = sheet.llRootContainer.getChildAt(0).findViewById(R.id.firstColumn);
        List<String> rows = new ArrayList<>();
        // Labels are trimmed at their ends only, so an inner line break such as the one in
        // 第3年至\n交费期满 is kept.
        for (int i = 0; i < column.getChildCount(); i++) rows.add(((TextView) column.getChildAt(i)).getText().toString().trim());
        return rows;
    }

    /** The cells of the table's first plan row: its name, then a rate a year. */
    private static List<String> planRow(ProductRateDetailActivity sheet) {
        LinearLayout rows = sheet.llRootContainer.getChildAt(0).findViewById(R.id.rowContainer);
        // The path goes down rowContainer's first row, its second child, then that child's first
        // child, a LinearLayout whose TextViews are the plan name followed by one rate per year;
        // any other view shape makes these casts fail.
        LinearLayout plan = (LinearLayout) ((LinearLayout) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getChildAt(0);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < plan.getChildCount(); i++) cells.add(((TextView) plan.getChildAt(i)).getText().toString());
        return cells;
    }

    @Test
    public void anOrganisationOpensAProductsRatesFromItsRowAndReadsTheSettlementRules() throws Exception {
        // User 1002 is signed in here; the year rows asserted below are the ones shown to that
        // user.
        LoginSupport.signedIn(backend.server, "1002");
        MainActivity main = HomeTests.openMain();
        ProductContentFragment list = ProductMallTest.shownList(HomeTests.products(main));
        // layout_commission inside the first product row is the tap target; the Intent it starts
        // carries P1 as PRODUCT_ID.
        Launch.row(list.getBinding().recyclerView, 0).findViewById(R.id.layout_commission).performClick();
        Intent intent = Launch.awaitStarted(main);
        assertEquals("P1", intent.getStringExtra("PRODUCT_ID"));

        ProductRateDetailActivity sheet = open(intent);
        assertEquals("安心重疾保险", sheet.productName.getText().toString());
        // Closing the loading page keeps what the answer showed: instructions, activity period, tab bar.
        Launch.waitFor("the loading page to close", () -> !sheet.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, sheet.activityName.getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.active_one).getVisibility());
        // time joins the activity's name and its date range with a newline.
        assertEquals("春季冲刺加佣5%\n2024-03-01 至 2024-05-31", sheet.time.getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.nav_layout).getVisibility());
        // A group leader's rates, with the post-first-year rate after the first year.
        assertEquals(List.of("首年", "首年后置佣金", "第2年", "第3年至\n交费期满"), yearRows(sheet));
        // The nav bar has two tabs: the rates, and the settlement rules at index 1.
        assertEquals(2, sheet.mNavLayout.getChildCount());

        sheet.mNavLayout.getChildAt(1).performClick();
        // The rules tab shows ruleDescription and sets the table container to GONE, not INVISIBLE.
        assertEquals(View.VISIBLE, sheet.ruleDescription.getVisibility());
        assertEquals(View.GONE, sheet.llRootContainer.getVisibility());
        assertEquals(true, sheet.ruleDescription.getText().toString().contains("1.结算时间"));
    }

    @Test
    public void aProductWithoutItsOwnTableGetsOneFromItsCatalogueRates() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        // P3: top rate 12, total 22.
        ProductRateDetailActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), ProductRateDetailActivity.class)
                .putExtra("PRODUCT_ID", "P3").putExtra("PRODUCT_NAME", "百万医疗险"));
        // For P3 the sheet has two years: a first-year rate of 12%, the top rate, and a
        // second-year 10%, which is the total of 22 minus 12.
        assertEquals(List.of("首年", "第2年"), yearRows(sheet));
        assertEquals(List.of("标准计划", "12%", "10%"), planRow(sheet));
    }

    @Test
    public void withBothActivitiesTheYearsAfterTheActivityColumnsAreCountedFromTwo() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        // As ProductRateDetailActivity.launch starts it from a product row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductRateDetailActivity.class)
                .putExtra("PRODUCT_ID", "P2").putExtra("PRODUCT_NAME", "畅行意外险");
        ProductRateDetailActivity sheet = open(intent);
        assertEquals(View.VISIBLE, sheet.activeNumOne.getVisibility());
        assertEquals(View.VISIBLE, sheet.activeNumTwo.getVisibility());
        // Each of the two activity columns adds a 活动 row after 首年, and the year after them is
        // still labelled 第2年 rather than being numbered by its position.
        assertEquals(List.of("首年", "活动", "活动", "第2年"), yearRows(sheet));
    }
}
