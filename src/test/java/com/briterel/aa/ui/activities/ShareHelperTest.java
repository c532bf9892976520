package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.ContentUris;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.adapter.ShareHelperAdapter;
import com.briterel.aa.entry.Share;
import com.briterel.aa.entry.ShareHelper;
import com.briterel.aa.ui.fragments.share.SearchShareHelperFragment;
import com.briterel.aa.ui.fragments.share.ShareHelperFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.IntentDataHelper;

/** The share helper (朋友圈助手) as agent02 (user type 2, who may share): feed, search, favourites, sharing, media. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Set by open and read by page and selectTab, so each test calls open before using them.
     */
    private ShareHelperActivity helper;

    @Before
    public void signIn() {
        // @Before runs ahead of each test, so every test here runs as user 1002.
        LoginSupport.signedIn(backend.server, "1002");
    }

    /** Opens the share helper by its app link (as a tool of the home grid does) and waits for its first page. */
    private ShareHelperActivity open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // buildIntent maps the link to an Intent, and resolveActivity checks it points at
        // ShareHelperActivity before the activity is built from it.
        Intent intent = IntentDataHelper.getInstance().buildIntent(app, "fqzl://sharehelper");
        assertEquals(ShareHelperActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        helper = Robolectric.buildActivity(ShareHelperActivity.class, intent).setup().get();
        // The wait needs the tab fragment and a current page holding at least one post.
        Launch.waitFor("the first page", () -> helper.tabFragment != null && ids(page()).size() > 0);
        return helper;
    }

    private ShareHelperFragment page() {
        // Returns null while tabFragment is unset, while the current page is another kind of
        // fragment, or before its view exists; ids then gives an empty list, so waits can poll
        // early.
        Fragment page = helper.tabFragment == null ? null : helper.tabFragment.getCurrentFragment();
        return page instanceof ShareHelperFragment && page.getView() != null ? (ShareHelperFragment) page : null;
    }

    private static List<String> ids(ShareHelperFragment page) {
        List<String> ids = new ArrayList<>();
        // A null page or adapter gives an empty list rather than an exception.
        if (page != null && page.adapter != null) {
            for (Object o : page.adapter.getData()) ids.add(((ShareHelper) o).id);
        }
        return ids;
    }

    private static View row(ShareHelperFragment page, int position) throws Exception {
        RecyclerView list = page.getBinding().recyclerView;
        // Scrolling first makes the RecyclerView lay out a holder for the position; rows that were
        // never laid out have none.
        list.scrollToPosition(position);
        Launch.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void selectTab(int index, String firstId) throws Exception {
        helper.tabFragment.tabStrip.getChildAt(index).performClick();
        // Waiting for a known first id tells the new tab's data apart from the previous tab's.
        Launch.waitFor("the page starting with " + firstId, () -> ids(page()).size() > 0 && ids(page()).get(0).equals(firstId));
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip, which is where the copy actions
        // put the post content.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feedByCategoryWithTotalsHotSortingAndPaging() throws Exception {
        open();
        // The first tab lists p2 then p1, and before any sharing the totals header shows 0 shares.
        assertEquals(List.of("p2", "p1"), ids(page()));
        Launch.waitFor("the share totals", () -> "0".equals(text(helper.statsBinding.getRoot(), R.id.shareCountText)));

        selectTab(1, "p3");
        assertEquals("newest first", List.of("p3", "p4", "p5", "p6"), ids(page()));
        // In the sort popup, hotButton reorders the second tab by times shared, from p3, p4, p5,
        // p6 to p5, p3, p4, p6, and the sort button's label becomes 最热.
        helper.findViewById(R.id.sortButton).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.hotButton).performClick();
        Launch.waitFor("the most shared first", () -> ids(page()).equals(List.of("p5", "p3", "p4", "p6")));
        assertEquals("最热", text(helper.findViewById(R.id.sortButton), R.id.sortText));

        selectTab(2, "c3-7");
        // The third tab's first page holds 20 posts; row asks for position 20, one past that page,
        // so its wait only succeeds once the second page has brought the total to 25, and the
        // distinct count shows no post was loaded twice.
        assertEquals("one page of 20", 20, ids(page()).size());
        row(page(), 20);
        Launch.waitFor("the second page", () -> ids(page()).size() == 25);
        assertEquals("no row twice", 25, ids(page()).stream().distinct().count());
    }

    @Test
    public void searchFromHotTermsHighlightsAndKeepsHistory() throws Exception {
        open();
        ((ViewGroup) helper.getHeaderHelper().getHeaderView().actionContainer).getChildAt(0).performClick();
        // The first header action starts SearchActivity2 with search_type 5.
        Intent intent = Launch.awaitStarted(helper);
        assertEquals(5, intent.getIntExtra("search_type", 0));
        SearchActivity2 search = Robolectric.buildActivity(SearchActivity2.class, intent).setup().get();
        // The search fragment is looked up by its tag, searchUI.
        SearchShareHelperFragment fragment = (SearchShareHelperFragment) search.getSupportFragmentManager().findFragmentByTag("searchUI");
        // The hot-term chips number 3 once loaded.
        Launch.waitFor("the hot terms", () -> fragment.getBinding().hotChips.getChildCount() == 3);

        fragment.getBinding().hotChips.getChildAt(0).performClick();
        // Tapping the first hot term runs a search whose results are the current page of the
        // fragment's rootFragment: p3 and p6.
        Launch.waitFor("the results", () -> fragment.rootFragment != null
                && fragment.rootFragment.getCurrentFragment() instanceof ShareHelperFragment
                && ids((ShareHelperFragment) fragment.rootFragment.getCurrentFragment()).equals(List.of("p3", "p6")));
        ShareHelperFragment results = (ShareHelperFragment) fragment.rootFragment.getCurrentFragment();
        // The first result's content is a Spanned text, and its first ForegroundColorSpan must
        // cover exactly 重疾, the term searched.
        CharSequence content = ((TextView) row(results, 0).findViewById(R.id.tv_share_helper_content)).getText();
        ForegroundColorSpan[] marks = ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals("重疾", content.subSequence(((Spanned) content).getSpanStart(marks[0]), ((Spanned) content).getSpanEnd(marks[0])).toString());
        // The search history is stored as a JSON array string under search_key in the fragment's
        // preferences.
        assertEquals("[\"重疾\"]", SearchShareHelperFragment.getPreferences(search).getString("search_key", ""));
    }

    @Test
    public void favouriteAPostAndSeeItInMyFavourites() throws Exception {
        open();
        // The ShareHelper object itself is kept, so the wait sees isCollent become 1 on the same
        // instance the adapter shows.
        ShareHelper p2 = (ShareHelper) page().adapter.getData().get(0);
        row(page(), 0).findViewById(R.id.iv_share_helper_collect).performClick();
        Launch.waitFor("the star to turn on", () -> p2.isCollent == 1);

        ((ViewGroup) helper.getHeaderHelper().getHeaderView().actionContainer).getChildAt(1).performClick();
        // The second header action starts the favourites activity, which is built from that
        // Intent.
        ShareHelperFavoriteActivity favourites = Robolectric.buildActivity(ShareHelperFavoriteActivity.class,
                Launch.awaitStarted(helper)).setup().get();
        // The fragment list must be non-empty, and favouriteIds must read p2 then p1.
        Launch.waitFor("my favourites", () -> favourites.getSupportFragmentManager().getFragments().size() > 0
                && favouriteIds(favourites).equals(List.of("p2", "p1")));

        // p1 is unstarred from the feed, which the helper still shows, and the wait requires its
        // isCollent to drop to 0.
        ShareHelperFragment feed = page();
        row(feed, 1).findViewById(R.id.iv_share_helper_collect).performClick();
        Launch.waitFor("p1 to leave the favourites", () -> ((ShareHelper) feed.adapter.getData().get(1)).isCollent == 0);
        // A fresh favourites activity built from the same Intent loads again and now lists only
        // p2.
        ShareHelperFavoriteActivity again = Robolectric.buildActivity(ShareHelperFavoriteActivity.class,
                favourites.getIntent()).setup().get();
        Launch.waitFor("my favourites again", () -> favouriteIds(again).equals(List.of("p2")));
    }

    /**
     * Returns the ids in the favourites page's adapter, taken from the first RootFragment whose
     * current page is a ShareHelperFavoriteFragment. The list is empty while no such page is
     * showing or its adapter is unset.
     */
    private static List<String> favouriteIds(ShareHelperFavoriteActivity activity) {
        for (Fragment root : activity.getSupportFragmentManager().getFragments()) {
            if (root instanceof com.briterel.tab.RootFragment) {
                Fragment page = ((com.briterel.tab.RootFragment) root).getCurrentFragment();
                if (page instanceof com.briterel.aa.ui.fragments.share.ShareHelperFavoriteFragment) {
                    List<String> ids = new ArrayList<>();
                    ShareHelperAdapter adapter = ((com.briterel.aa.ui.fragments.share.ShareHelperFavoriteFragment) page).adapter;
                    if (adapter != null) for (Object o : adapter.getData()) ids.add(((ShareHelper) o).id);
                    return ids;
                }
            }
        }
        return List.of();
    }

    @Test
    public void shareAnArticleToWeChatAndRecordIt() throws Exception {
        open();
        selectTab(1, "p3");
        ShareHelper p3 = (ShareHelper) page().adapter.getData().get(0);
        // The edit action copies the post's content and starts the share panel with the targets wx
        // and pyq and a Share.Webpage whose url ends with the post's url, URL-encoded as UTF-8.
        row(page(), 0).findViewById(R.id.tv_share_helper_edit).performClick();
        assertEquals(p3.content, clipboard());
        Intent intent = Launch.awaitStarted(helper);
        assertArrayEquals(new String[]{"wx", "pyq"}, intent.getStringArrayExtra("target"));
        Share.Webpage page = intent.getParcelableExtra("share_data");
        assertTrue(page.url.endsWith(URLEncoder.encode(p3.url, "UTF-8")));

        ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ((ViewGroup) panel.findViewById(R.id.shareTargets)).getChildAt(1).performClick();
        // Tapping the second target builds a request for the WeChat timeline scene; its webpage
        // url and title match the Webpage sent and the article's title.
        Launch.waitFor("the request to WeChat", () -> panel.lastRequest != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, panel.lastRequest.scene);
        assertEquals(page.url, ((WXWebpageObject) panel.lastRequest.message.mediaObject).webpageUrl);
        assertEquals(p3.article.title, panel.lastRequest.message.title);

        // WeChat answers; WXEntryActivity tells the app so.
        LocalBroadcastManager.getInstance(panel).sendBroadcast(new Intent(ShareActivity.ACTION_WX_SHARE_RESULT));
        // The local ACTION_WX_SHARE_RESULT broadcast closes the panel with RESULT_OK. Robolectric
        // does not pass results between activities, so the test hands the panel's result to the
        // helper itself.
        Launch.waitFor("the panel to close", panel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        shadowOf(helper).receiveResult(intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
        // Once the result arrives the helper counts the share: the totals go from 0 to 1, and p3's
        // row reads 19次分享.
        Launch.waitFor("the share to be counted", () -> "1".equals(text(helper.statsBinding.getRoot(), R.id.shareCountText)));
        assertEquals("19次分享", text(row(page(), 0), R.id.tv_share_helper_share_times));
    }

    @Test
    public void shareOneImageAsACardThenDownloadIt() throws Exception {
        open();
        // p1, the second post in the first tab, is shared as an image card, so
        // ShareHelperDownloadImage is added to the wx and pyq targets.
        ShareHelper p1 = (ShareHelper) page().adapter.getData().get(1);
        row(page(), 1).findViewById(R.id.tv_share_helper_edit).performClick();
        Intent intent = Launch.awaitStarted(helper);
        assertEquals(p1.content, clipboard());
        assertArrayEquals(new String[]{"wx", "pyq", "ShareHelperDownloadImage"}, intent.getStringArrayExtra("target"));
        Share.Image card = intent.getParcelableExtra("share_data");
        // The card is rendered and uploaded before the panel starts, so its image is a stub server
        // /resmgr/file/ address ending in .jpg.
        assertTrue("the rendered card was uploaded", card.image.startsWith(backend.server.url() + "/resmgr/file/"));
        assertTrue(card.image.endsWith(".jpg"));

        ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ((ViewGroup) panel.findViewById(R.id.shareTargets)).getChildAt(2).performClick();
        // The third target does not share; it puts its name in the result's target extra, and the
        // helper acts on that.
        assertEquals("ShareHelperDownloadImage", shadowOf(panel).getResultIntent().getStringExtra("target"));
        shadowOf(helper).receiveResult(intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());

        // The helper then starts the downloader with the card's image url.
        Intent download = Launch.awaitStarted(helper);
        assertEquals(card.image, download.getStringExtra("url"));
        // The phone's gallery: the entry it makes for the picture takes the bytes.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.NEXT_ID), kept);
        DownLoadActivity downloader = Robolectric.buildActivity(DownLoadActivity.class, download).setup().get();
        // The downloader finishes with RESULT_DOWNLOADED, and passing that result back to the
        // helper shows the toast 下载完毕.
        Launch.waitFor("the download", downloader::isFinishing);
        assertEquals(DownLoadActivity.RESULT_DOWNLOADED, shadowOf(downloader).getResultCode());
        assertTrue("the card is in the gallery", kept.size() > 0);
        shadowOf(helper).receiveResult(download, DownLoadActivity.RESULT_DOWNLOADED, shadowOf(downloader).getResultIntent());
        assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardWhoseImageDoesNotLoadEndsTheLoading() throws Exception {
        open();
        selectTab(1, "p3");
        // Row 3 of the second tab is a card whose image fails to load, and the toast 图片加载失败 is
        // waited for.
        row(page(), 3).findViewById(R.id.tv_share_helper_edit).performClick();
        Launch.waitFor("the failure", () -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
        Dialog latest = ShadowDialog.getLatestDialog();
        // No dialog may still be showing and no activity may have started, so the failure closes
        // the loading without opening the share panel.
        assertFalse("the loading dialog is closed", latest != null && latest.isShowing());
        assertEquals(null, shadowOf(helper).getNextStartedActivity());
    }

    @Test
    public void viewAPostsImagesVideoAndArticle() throws Exception {
        open();
        // Within the first post's image grid, the third child is a group, and its second child is
        // clicked; the gallery gets all 3 urls and its indicator reads 2/3.
        ViewGroup grid = row(page(), 0).findViewById(R.id.fl_share_helper_images);
        ViewGroup three = (ViewGroup) grid.getChildAt(2);
        three.getChildAt(1).performClick();
        Intent gallery = Launch.awaitStarted(helper);
        assertEquals(3, gallery.getStringArrayListExtra("urls").size());
        ShowGalleryActivity viewer = Robolectric.buildActivity(ShowGalleryActivity.class, gallery).setup().get();
        assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.galleryIndicator));

        selectTab(1, "p3");
        row(page(), 0).findViewById(R.id.ll_share_helper_article).performClick();
        Intent web = Launch.awaitStarted(helper);
        // The article opens as a local HTML file whose path comes from the url, and its title tag
        // and body text come from the post's article.
        assertTrue(web.getStringExtra("url").endsWith("share_helper_article.html"));
        String html = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                android.net.Uri.parse(web.getStringExtra("url")).getPath()).toPath()), "UTF-8");
        assertTrue(html.contains("<title>重疾险选购三要点</title>") && html.contains("一看保额"));
        View video = row(page(), 1);
        ImageView cover = video.findViewById(R.id.iv_share_helper_video_cover);
        // The cover is only checked once it holds a BitmapDrawable.
        Launch.waitFor("the video cover", () -> cover.getDrawable() instanceof BitmapDrawable);
        video.findViewById(R.id.fl_share_helper_video).performClick();
        Intent player = Launch.awaitStarted(helper);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the video's stub server url, with an x-oss-process parameter appended,
        // as its thumb.
        assertTrue(player.getStringExtra("thumb").startsWith(backend.server.url() + "/media/medical.mp4?x-oss-process="));
    }

    @Test
    public void moreMenuOpensCardSettingsAndUserGuide() throws Exception {
        open();
        ((ViewGroup) helper.getHeaderHelper().getHeaderView().actionContainer).getChildAt(2).performClick();
        // The third header action opens the more popup, whose guideItem starts a page at the user
        // guide address.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.guideItem).performClick();
        assertEquals("https://h5.app.example/apps/userGuide", Launch.awaitStarted(helper).getStringExtra("url"));

        ((ViewGroup) helper.getHeaderHelper().getHeaderView().actionContainer).getChildAt(2).performClick();
        // The popup is looked up again after the second click, so settingsItem is taken from the
        // popup just opened.
        more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.settingsItem).performClick();
        assertEquals(ShareHelperSettingsActivity.class.getName(), Launch.awaitStarted(helper).getComponent().getClassName());
    }
    /** The phone's gallery (its media store): every new entry gets the same id. */
    public static class Gallery extends ContentProvider {
        /**
         * The id appended to every inserted URI; the test registers its output stream for that
         * same URI.
         */
        static final long NEXT_ID = 41;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri with NEXT_ID appended, whatever the values, so each insert
            // yields the same URI.
            return ContentUris.withAppendedId(uri, NEXT_ID);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The other operations return nothing useful: null for query and getType, and 0 for
            // delete and update.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
