/*
 * Robolectric tests that drive the articles tab against the stub backend of StubServerRule. Each
 * test goes through openArticlesTab, which starts the splash screen, follows it into MainActivity,
 * taps the third bottom tab and waits for the column tabs. The helpers reach into the
 * RaidersFragment's pager adapter for each column's fragment and wait on its adapters, because
 * data arrives asynchronously. main is kept so that later steps can await the activities it
 * starts. In an article list with a banner, the banner is header position 0, so data row n sits at
 * adapter position 1 + n.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.fragments.raiders.ArticleListFragment;
import com.briterel.aa.ui.fragments.raiders.ClassRoomFragment;
import com.briterel.aa.ui.fragments.raiders.RaidersFragment;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheStore;
import unnamed.JsonUtils;

/** The articles tab (bottom tab 2): columns, article lists with their banner, classroom videos. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTabTest {
    /**
     * A new stub backend for each test; its server gives the users, sessions and base url that the
     * assertions compare against.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    private MainActivity main;

    /** Starts the app (as agent01 when signedIn, else as a visitor) and taps the articles tab. */
    private RaidersFragment openArticlesTab(boolean signedIn) throws Exception {
        // The flag is written to CacheStore before the app starts, so the start-up reads it
        // already set.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        if (signedIn) {
            // A session for user 1001 is issued on the stub server and that user's view is read
            // back as JSON; saving it before the splash screen starts means the app starts signed
            // in, and saveUser must report success.
            String user = backend.server.users.view(backend.server.sessions.issue("1001")).toString();
            assertTrue(UserManager.getInstance().saveUser(JsonUtils.getInstance().fromJson(user, User2.class)));
        }
        // awaitStarted returns the intent the splash screen started, and openMain builds
        // MainActivity from it.
        main = Launch.openMain(Launch.awaitStarted(Launch.startSplash().get()));
        // Child 2 of the tab strip is the third bottom tab.
        main.rootFragment.tabStrip.getChildAt(2).performClick();
        Launch.waitFor("the articles tab", () -> main.rootFragment.getCurrentFragment() instanceof RaidersFragment);
        RaidersFragment raiders = (RaidersFragment) main.rootFragment.getCurrentFragment();
        // Columns come from the backend, so the tab layout is empty until they load.
        Launch.waitFor("the column tabs", () -> raiders.tabLayout.getTabCount() > 0);
        return raiders;
    }

    private static BaseFragment page(RaidersFragment raiders, int position) {
        // position follows the same order as the column tabs; for example, 2 is the classroom
        // column.
        return ((RaidersFragment.FragmentsAdapter) raiders.viewPager.getAdapter()).fragments[position];
    }

    private static ArticleListFragment articles(RaidersFragment raiders, int position) throws Exception {
        ArticleListFragment list = (ArticleListFragment) page(raiders, position);
        // Waits until the adapter exists and holds its first page; a column that served no
        // articles would make this wait time out.
        Launch.waitFor("the articles", () -> list.articleAdapter != null && !list.articleAdapter.getData().isEmpty());
        return list;
    }

    private static void tap(RecyclerView list, int adapterPosition) throws Exception {
        // Scrolling comes first because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(adapterPosition);
        Launch.waitFor("row " + adapterPosition, () -> list.findViewHolderForAdapterPosition(adapterPosition) != null);
        list.findViewHolderForAdapterPosition(adapterPosition).itemView.performClick();
    }

    private static String title(ArticleListFragment list, int row) {
        // row is an index into the data, so unlike adapter positions it does not count the banner
        // header.
        return list.articleAdapter.getData().get(row).getTitle();
    }

    @Test
    public void theColumnsBecomeTabsAndTheFirstColumnShowsItsSubColumnsBannerAndArticles() throws Exception {
        RaidersFragment raiders = openArticlesTab(false);

        // The stub backend's column titles, in tab order; the third column is the classroom.
        String[] columns = {"保险知识", "行业资讯", "课堂"};
        assertEquals(columns.length, raiders.tabLayout.getTabCount());
        for (int i = 0; i < columns.length; i++) {
            TextView tab = raiders.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabTitle);
            assertEquals(columns[i], tab.getText().toString());
        }
        assertTrue(page(raiders, 2) instanceof ClassRoomFragment);

        ArticleListFragment list = articles(raiders, 0);
        // The column opens on its first sub-column, 重疾险, whose first page holds 20 of its 23 articles.
        assertEquals(View.VISIBLE, list.tabRecycler.getVisibility());
        assertEquals("重疾险", list.tabAdapter.getData().get(0).getName());
        assertEquals("医疗险", list.tabAdapter.getData().get(1).getName());
        assertEquals(20, list.articleAdapter.getData().size());
        assertEquals("01 重疾险的等待期", title(list, 0));

        // The banner is added as a list header once its data arrives, which makes the header count
        // 1.
        Launch.waitFor("the banner", () -> list.articleAdapter.getHeaderLayoutCount() == 1);
        // The banner's first child is its ViewPager; the stub serves two banner pages.
        ViewPager bannerPages = (ViewPager) list.banner.getChildAt(0);
        assertEquals(2, bannerPages.getAdapter().getCount());
    }

    @Test
    public void theArticleListPagesOnRefreshesAndSwitchesSubColumn() throws Exception {
        ArticleListFragment list = articles(openArticlesTab(false), 0);
        RecyclerView rows = list.articleRecycler;

        // Scrolling to the last row loads the next page: 20 + 3 = 23 rows. The first page leaves
        // pageNum at 2 and the second at 3, so pageNum names the next page to request.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Launch.waitFor("the second page", () -> list.articleAdapter.getData().size() == 23);
        assertEquals("23 重疾险的复效", title(list, 22));
        assertEquals(3, list.pageNum);

        rows.scrollToPosition(0);
        // The refresh is started only once the list is back at the top, where a pull-down would
        // begin.
        Launch.waitFor("the top of the list", () -> !rows.canScrollVertically(-1));
        pullToRefresh(list.refreshLayout);
        // The refresh replaces the 23 rows with the first page's 20 and sets pageNum back to 2;
        // the spinner switched on by pullToRefresh must be off again.
        Launch.waitFor("the refreshed first page", () -> list.articleAdapter.getData().size() == 20 && list.pageNum == 2);
        assertFalse(list.refreshLayout.isRefreshing());
        assertEquals("01 重疾险的等待期", title(list, 0));

        // Sub-column 1 (医疗险) holds 3 articles; tapping it reloads the list and marks its tab row
        // as selected.
        tap(list.tabRecycler, 1);
        Launch.waitFor("the 医疗险 articles", () -> list.articleAdapter.getData().size() == 3);
        assertEquals("百万医疗险的免赔额", title(list, 0));
        assertTrue(list.tabRecycler.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void anAgentOpensAnArticleOrABannerAndAVisitorIsAskedToSignIn() throws Exception {
        ArticleListFragment list = articles(openArticlesTab(true), 0);
        Launch.waitFor("the banner", () -> list.articleAdapter.getHeaderLayoutCount() == 1);

        // 1 + 1 is the banner header plus data row 1, which the stub serves as article A002.
        tap(list.articleRecycler, 1 + 1);
        Intent web = Launch.awaitStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.server.url() + "/h5/article/A002", web.getStringExtra("url"));

        ViewPager bannerPages = (ViewPager) list.banner.getChildAt(0);
        // The list is scrolled back to the top so the banner is laid out and its pages get views
        // before one is clicked.
        list.articleRecycler.scrollToPosition(0);
        Launch.waitFor("the banner's pages", () -> bannerPages.getChildCount() > 0);
        bannerPages.getChildAt(0).performClick();
        web = Launch.awaitStarted(main);
        assertEquals(backend.server.url() + "/h5/article/A001", web.getStringExtra("url"));

        // The saved user is replaced by the session of user "-1", a visitor, so the same kind of
        // row tap now leads to LoginProxyActivity instead of WebActivity.
        UserManager.getInstance().saveUser(JsonUtils.getInstance().fromJson(
                backend.server.users.view(backend.server.sessions.issue("-1")).toString(), User2.class));
        tap(list.articleRecycler, 1);
        assertEquals(LoginProxyActivity.class.getName(), Launch.awaitStarted(main).getComponent().getClassName());
    }

    @Test
    public void aVideoArticleWithoutMaterialsStillShowsInItsColumn() throws Exception {
        RaidersFragment raiders = openArticlesTab(false);
        // Selects column 1 (行业资讯) by clicking its tab view.
        raiders.tabLayout.getTabAt(1).view.performClick();

        ArticleListFragment list = articles(raiders, 1);
        // This column has no sub-columns, so its sub-column row is hidden.
        assertEquals(View.GONE, list.tabRecycler.getVisibility());
        assertEquals(4, list.articleAdapter.getData().size());
        assertEquals("视频：保单整理直播回放", title(list, 3));
        Launch.waitFor("the banner", () -> list.articleAdapter.getHeaderLayoutCount() == 1);
        // 1 + 3 is the banner header plus data row 3, the video article, whose row must still show
        // a video cover.
        list.articleRecycler.scrollToPosition(1 + 3);
        Launch.waitFor("its row", () -> list.articleRecycler.findViewHolderForAdapterPosition(1 + 3) != null);
        View row = list.articleRecycler.findViewHolderForAdapterPosition(1 + 3).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivVideoCover).getVisibility());
    }

    @Test
    public void theClassroomListsVideosBySubColumnAndPlaysOne() throws Exception {
        RaidersFragment raiders = openArticlesTab(false);
        raiders.tabLayout.getTabAt(2).view.performClick();
        ClassRoomFragment classroom = (ClassRoomFragment) page(raiders, 2);
        // The classroom's first sub-column serves 3 videos.
        Launch.waitFor("the videos", () -> classroom.articleAdapter != null && classroom.articleAdapter.getData().size() == 3);

        assertEquals("新人第一课：认识保险", classroom.articleAdapter.getData().get(0).getTitle());
        // Here position 0 and data row 0 are the same video, since no banner header is counted
        // ahead of it.
        tap(classroom.articleRecycler, 0);
        Intent player = Launch.awaitStarted(main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(backend.server.url() + "/h5/video/V031.mp4", player.getStringExtra("url"));
        assertEquals("新人第一课：认识保险", player.getStringExtra("articleTitle"));

        // Sub-column 1 (销售技巧) serves 2 videos.
        tap(classroom.tabRecycler, 1);
        Launch.waitFor("the 销售技巧 videos", () -> classroom.articleAdapter.getData().size() == 2);
        assertEquals("客户异议处理", classroom.articleAdapter.getData().get(0).getTitle());
    }

    /**
     * The refresh that pulling the list down asks for: the spinner shows and the layout's listener
     * is told (the gesture itself ends in a view animation that Robolectric does not draw).
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from the private field mListener by reflection. setRefreshing(true)
        // is called before it so that the spinner is on when the fragment's refresh runs, which
        // lets the test check afterwards that it was switched off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
