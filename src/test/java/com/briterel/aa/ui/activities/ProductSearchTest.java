/*
 * Exercises product search in SearchActivity2 opened with search_type 4. open builds the activity
 * from an Intent and returns its ProductSearchFragment once the view exists, and search types a
 * keyword and fires the IME search action. history reads the comma-joined keyword list kept in
 * CacheStore under historyProductSearchData. One test comes from the home search bar, pages
 * through 30 results in pages of 20 and opens a product; the other checks the history's order,
 * duplicates and cap of 20, and the empty-result layout.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.product.ProductSearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheStore;
import unnamed.ProductSearchBinding;

/** Product and article search (SearchActivity2, type 4): popular products, results with paging, history. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    private static ProductSearchFragment open(Intent intent) throws InterruptedException {
        SearchActivity2 search = Robolectric.buildActivity(SearchActivity2.class, intent).setup().get();
        // currentFragment and its view are both required before the binding is used, since the
        // fragment may be set before its view is created.
        Launch.waitFor("the search screen", () -> search.currentFragment != null && search.currentFragment.getView() != null);
        return (ProductSearchFragment) search.currentFragment;
    }

    private static void search(ProductSearchFragment fragment, String keyword) throws InterruptedException {
        ProductSearchBinding view = fragment.getBinding();
        // Focus and text are set before onEditorAction, so the typed keyword is in the field when
        // the search action arrives.
        view.searchInput.requestFocus();
        view.searchInput.setText(keyword);
        view.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search counts as finished only when loadingDialog is null and resultCount holds text;
        // the resultCount from an earlier search already has text, so the loadingDialog half is
        // what separates one search from the next.
        Launch.waitFor("the results", () -> fragment.loadingDialog == null && view.resultCount.getText().length() > 0);
    }

    private static String history() {
        return CacheStore.getInstance().getString("historyProductSearchData", "");
    }

    @Test
    public void theHomeSearchBarFindsProductsPageByPageAndOpensOne() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);
        home.getBinding().searchLayout.performClick();
        Intent intent = Launch.awaitStarted(main);
        // The home search bar has to start type 4; Robolectric does not launch started activities
        // itself, so open builds SearchActivity2 from this Intent.
        assertEquals(4, intent.getIntExtra("search_type", 0));
        ProductSearchFragment fragment = open(intent);
        ProductSearchBinding view = fragment.getBinding();
        // The popular products are laid out in their list, not only held by its adapter.
        Launch.waitFor("the popular products shown", () -> Launch.withText(view.popularList, "福满年金") != null);

        search(fragment, "险");
        // 30 matches are reported, but the first page holds only 20 rows.
        assertEquals("共找到 30 个产品", view.resultCount.getText().toString());
        assertEquals(View.VISIBLE, view.resultLayout.getVisibility());
        assertEquals(20, fragment.adapter.getData().size());
        // Scrolling to the last loaded row is what the following wait relies on to bring in the
        // second page, which makes 30 rows.
        view.resultList.scrollToPosition(fragment.adapter.getItemCount() - 1);
        Launch.waitFor("the second page", () -> fragment.adapter.getData().size() == 30);

        Launch.row(view.resultList, 0).performClick();
        Intent web = Launch.awaitStarted(fragment.requireActivity());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The row opens WebActivity with the same detail address format as a product row in the
        // mall.
        assertEquals(backend.server.url() + "/apps/product/detail?productCode=P1&isShare=1&zyxx=P1", web.getStringExtra("url"));
    }

    @Test
    public void historyKeepsEachKeywordOnceNewestFirstAndDropsTheOldestBeyondTwenty() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        // Opened directly with search_type 4 rather than through the home screen, because only the
        // fragment's search and history are under test.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity2.class)
                .putExtra("search_type", 4);
        ProductSearchFragment fragment = open(intent);

        search(fragment, "重疾险");
        // "重疾" is part of "重疾险" but a keyword of its own, so it is kept too.
        search(fragment, "重疾");
        search(fragment, "重疾险");
        // Traced: [重疾险], then [重疾, 重疾险]; the third search finds 重疾险 already present, so it is not
        // added again and the order stays 重疾, 重疾险.
        assertEquals("重疾,重疾险", history());

        List<String> twenty = new ArrayList<>();
        // The history is seeded with k20 down to k1, exactly 20 entries and so at the cap.
        for (int i = 20; i >= 1; i--) twenty.add("k" + i);
        CacheStore.getInstance().putString("historyProductSearchData", String.join(",", twenty));
        search(fragment, "医疗");
        // Searching 医疗 puts it at the front and drops k1 from the end: 20 entries, running 医疗, k20
        // … k2.
        String[] kept = history().split(",");
        assertEquals(20, kept.length);
        assertEquals("医疗", kept[0]);
        assertEquals("k20", kept[1]);
        assertEquals("k2", kept[19]);

        // An empty result offers the service entry.
        search(fragment, "不存在的产品");
        // A keyword with no products shows emptyLayout and leaves the adapter empty, with no rows
        // from the previous search.
        assertEquals(View.VISIBLE, fragment.getBinding().emptyLayout.getRoot().getVisibility());
        assertTrue(fragment.adapter.getData().isEmpty());
    }
}
