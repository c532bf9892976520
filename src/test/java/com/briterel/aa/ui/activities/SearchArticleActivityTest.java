package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.ActivitySearchArticleBinding;
import unnamed.CacheStore;
import unnamed.IntentDataHelper;

/** Article search, opened by its app link (fqzl://searchArticle) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchArticleActivityTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    private SearchArticleActivity openSearch() throws Exception {
        // Stored before the splash is started, so it is already in CacheStore when the splash
        // screen runs.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        // Launch.awaitStarted takes the Intent the splash starts, and Launch.openMain builds
        // MainActivity from it.
        MainActivity main = Launch.openMain(Launch.awaitStarted(Launch.startSplash().get()));
        // openUrl must report the app link as handled; the Intent it starts is taken next.
        assertTrue(IntentDataHelper.getInstance().openUrl(main, "fqzl://searchArticle"));
        Intent intent = Launch.awaitStarted(main);
        // resolveActivity checks that the manifest maps the Intent to SearchArticleActivity, which
        // building the activity directly would not check.
        assertEquals(SearchArticleActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SearchArticleActivity.class, intent).setup().get();
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        // A RecyclerView only has holders after layout, so the holder at position is waited for
        // before its itemView is clicked.
        Launch.waitFor("chip " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void typeAndSearch(ActivitySearchArticleBinding b, String keyword) {
        b.searchInput.requestFocus();
        b.searchInput.setText(keyword);
        b.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aPopularProductChipSearchesItAndIsKeptInTheHistory() throws Exception {
        SearchArticleActivity search = openSearch();
        ActivitySearchArticleBinding b = search.getBinding();
        // Before any search the history list is GONE.
        assertEquals(View.GONE, b.historyList.getVisibility());

        Launch.waitFor("the popular products", () -> search.productAdapter.getData().size() == 3);
        assertEquals(View.VISIBLE, b.hotProductList.getVisibility());
        assertEquals("安心百万医疗", search.productAdapter.getData().get(1).getProductName());

        // The second chip is 安心百万医疗; tapping it searches that name, giving 2 articles and the
        // result layout in place of the suggestions.
        tap(b.hotProductList, 1);
        Launch.waitFor("the results", () -> search.articleAdapter.getData().size() == 2);
        assertEquals(View.VISIBLE, b.resultLayout.getVisibility());
        assertEquals(View.GONE, b.suggestionLayout.getVisibility());
        assertEquals("共找到 2 篇相关文章", b.resultCountText.getText().toString());
        assertEquals("百万医疗险的免赔额", search.articleAdapter.getData().get(0).getTitle());

        // Back in the input, the suggestions show the search just made; a history chip searches again.
        b.searchInput.requestFocus();
        // Focusing the input again brings back the suggestions, and keywordAdapter holds exactly
        // the one keyword just searched.
        assertEquals(View.VISIBLE, b.suggestionLayout.getVisibility());
        assertEquals(Arrays.asList("安心百万医疗"), search.keywordAdapter.getData());
        tap(b.historyList, 0);
        Launch.waitFor("the results again", () -> search.articleAdapter.getData().size() == 2);

        b.searchInput.requestFocus();
        // Clearing hides the history list and leaves an empty string under
        // historyArticleSearchData.
        b.clearHistoryButton.performClick();
        assertEquals(View.GONE, b.historyList.getVisibility());
        assertEquals("", CacheStore.getInstance().getString("historyArticleSearchData", ""));
    }

    @Test
    public void aKeyboardSearchPagesOnAndTheNextOneStartsAgainAtPageOne() throws Exception {
        SearchArticleActivity search = openSearch();
        ActivitySearchArticleBinding b = search.getBinding();

        typeAndSearch(b, "重疾");
        // 24 matches arrive as 20 rows, then the last 4 after scrolling to the end; the 24th row
        // is checked by its title.
        Launch.waitFor("the first page", () -> search.articleAdapter.getData().size() == 20);
        assertEquals("共找到 24 篇相关文章", b.resultCountText.getText().toString());

        b.articleList.scrollToPosition(b.articleList.getAdapter().getItemCount() - 1);
        Launch.waitFor("the second page", () -> search.articleAdapter.getData().size() == 24);
        assertEquals("新规下的产品调整", search.articleAdapter.getData().get(23).getTitle());

        typeAndSearch(b, "医疗");
        // The wait keys on the new count text; the new search restarts at page one, so the 24 rows
        // are replaced by 3 rather than added to.
        Launch.waitFor("the new results", () -> b.resultCountText.getText().toString().equals("共找到 3 篇相关文章"));
        assertEquals(3, search.articleAdapter.getData().size());
        assertEquals("17 重疾险与医疗险搭配", search.articleAdapter.getData().get(0).getTitle());
        // History lists the newest search first: 医疗 ahead of 重疾.
        assertEquals(Arrays.asList("医疗", "重疾"),
                Arrays.asList(CacheStore.getInstance().getString("historyArticleSearchData", "").split(",")));

        // A keyword that lies inside earlier ones is a new entry of its own.
        typeAndSearch(b, "疗");
        // 疗 lies inside 医疗 but is stored as an entry of its own, at the front.
        assertEquals(Arrays.asList("疗", "医疗", "重疾"),
                Arrays.asList(CacheStore.getInstance().getString("historyArticleSearchData", "").split(",")));
    }
}
