/*
 * Drives the store home screen under Robolectric against a stub backend. The tests cover the store
 * link's routing, the preview's tabs, banner and product rows, sharing, and each settings row.
 * Each test opens the store through StoreSupport, clicks real views, and checks up to three
 * places: the started intent, the home fragment's live preview (mPreview), and the JSON the
 * backend holds, read through StoreSupport.store. Changes that land later are awaited with
 * Launch.waitFor rather than read at once. Editor activities are built by hand from the intent the
 * home screen started, and their results go back to the home screen through receiveResult.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.Share;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.ui.fragments.website.WebsiteContentFragment;
import com.briterel.aa.ui.fragments.website.WebsiteEditFragment;
import com.briterel.aa.ui.fragments.website.WebsiteHomeFragment;
import com.briterel.aa.ui.widget.HeaderLayout;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.IntentDataHelper;
import unnamed.WebsiteColorAdapter;
import unnamed.WebsiteToolbarAdapter;

@RunWith(RobolectricTestRunner.class)
public class WebsiteHomeActivityTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Runs before every test, because the store screens are only reached by a signed-in user.
     */
    @Before
    public void signIn() {
        StoreSupport.signIn(backend);
    }

    /**
     * The colour and toolbar rows open their panel as a fragment tagged "edit". This returns null
     * once the panel is removed, which the tests use to detect that it closed.
     */
    private static WebsiteEditFragment editPanel(WebsiteHomeActivity home) {
        return (WebsiteEditFragment) home.getSupportFragmentManager().findFragmentByTag("edit");
    }

    /**
     * The panel's options are the RecyclerView inside toolbarContainer. Clicks need laid-out
     * cells, so tests wait on its child count rather than only on the adapter's data.
     */
    private static RecyclerView panelList(WebsiteEditFragment panel) {
        return StoreSupport.find(panel.toolbarContainer, RecyclerView.class);
    }

    @Test
    public void theStoreLinkOpensThePreviewWhoseBannerProductsAndBackWork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent route = IntentDataHelper.getInstance().buildIntent(app, "fqzl://website");
        assertEquals(WebsiteHomeActivity.class.getName(), app.getPackageManager().resolveActivity(route, 0).activityInfo.name);

        WebsiteHomeActivity home = StoreSupport.openStore();
        WebsiteHomeFragment f = StoreSupport.fragment(home);
        // The expected tabs are "全部" followed by the two categories, in strip order. The count is
        // checked before the labels, so a missing tab fails clearly instead of with a null child.
        String[] titles = {"全部", "健康保障", "意外保障"};
        assertEquals(titles.length, f.tabFragment.tabStrip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = f.tabFragment.tabStrip.getChildAt(i).findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        WebsiteContentFragment all = (WebsiteContentFragment) f.tabFragment.getCurrentFragment();
        // The "全部" tab holds all four of the store's products.
        assertEquals(4, all.adapter.getData().size());
        assertEquals(View.VISIBLE, f.banner.getVisibility());

        // The banner and product links are checked with endsWith, because their host is the
        // backend's URL.
        StoreSupport.bannerPage(f.banner).performClick();
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getStringExtra("url").endsWith("/h5/store/banner/1"));

        RecyclerView products = all.requireView().findViewById(R.id.recycler_view);
        // Row 1 is the second product, so the expected link ends with P002.
        Launch.row(products, 1).performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra("url").endsWith("/h5/product/P002"));

        // A category with children opens on its "全部" label, which holds the whole category.
        f.tabFragment.tabStrip.getChildAt(1).performClick();
        // The tab switch completes later. The wait needs both a different fragment and that
        // category's three products.
        Launch.waitFor("the health products", () -> f.tabFragment.getCurrentFragment() != all
                && ((WebsiteContentFragment) f.tabFragment.getCurrentFragment()).adapter.getData().size() == 3);

        // With no settings panel open, the header's back finishes the screen; the settings test
        // below shows the other case.
        HeaderLayout.find(f.requireView()).backView.performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sharingTheStoreHandsItsPageToTheSharePanel() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();

        // The share intent carries a permission code and a Share.Webpage. The page's title and
        // description come from the store, and its URL ends with the id of user 1001.
        home.shareButton.performClick();

        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("APP_MICROSTORE_SHARE", share.getStringExtra("apiPermissionCode"));
        Share.Webpage page = share.getParcelableExtra("share_data");
        assertEquals("我的保险微店", page.title);
        assertEquals("为您和家人挑选的保障，欢迎来看看", page.description);
        assertTrue(page.url.endsWith("/h5/store/1001"));
    }

    @Test
    public void eachSettingsRowReachesItsEditor() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        // The rows come back in panel order. Rows 0 and 3 open an in-place panel; rows 2, 4, 5 and
        // 6 start an activity; row 1 opens a dialog.
        View[] rows = StoreSupport.openSettings(home);

        rows[0].performClick();
        // The panel's type follows the row: row 0 gives type 1 (colours) and row 3 gives type 4
        // (tools).
        assertEquals(1, editPanel(home).type);
        rows[3].performClick();
        assertEquals(4, editPanel(home).type);

        // rowOf[i] pairs with screens[i], so rows 2 and 6 both open WebsiteEditActivity, row 4
        // opens categories and row 5 opens products. Each started intent carries the preview as a
        // parcelable whose header id is the store's "w1001".
        int[] rowOf = {2, 4, 5, 6};
        Class<?>[] screens = {WebsiteEditActivity.class, WebsiteCategoryActivity.class, WebsiteProductActivity.class, WebsiteEditActivity.class};
        for (int i = 0; i < rowOf.length; i++) {
            rows[rowOf[i]].performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            WebsitePreview preview = started.getParcelableExtra("preview");
            assertEquals("w1001", preview.header.id);
        }

        // Row 1 edits the store name in a dialog prefilled with the current name. After
        // confirming, the new name reaches both the backend and the preview header once the dialog
        // has closed.
        rows[1].performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialog_edit);
        assertEquals("我的保险微店", name.getText().toString());
        name.setText("安心小店");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Launch.waitFor("the new title", () -> !dialog.isShowing());
        assertEquals("安心小店", StoreSupport.store(backend).get("websiteName").getAsString());
        assertEquals("安心小店", StoreSupport.fragment(home).mPreview.header.websiteName);

        // The title bar's back closes the panel, not the screen.
        home.getHeaderHelper().getHeaderView().backView.performClick();
        assertFalse(home.isFinishing());
        // The panel hides later, so only the wait, not an immediate check, can see it close.
        Launch.waitFor("the panel to close", () -> home.settingsFragment.isHidden());
    }

    @Test
    public void pickingAColourRecoloursThePreviewAndConfirmSavesIt() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        View[] rows = StoreSupport.openSettings(home);
        rows[0].performClick();
        WebsiteEditFragment panel = editPanel(home);
        WebsiteColorAdapter colours = (WebsiteColorAdapter) panel.adapter;
        // The wait is for both the five colours and five rendered cells, because the clicks below
        // need real child views. t1 is the store's theme and starts out selected.
        Launch.waitFor("the colours", () -> colours.getData().size() == 5 && panelList(panel).getChildCount() == 5);
        assertEquals("t1", colours.getSelectedTheme().id);

        // Clicking cell 1 recolours the home fragment's preview at once, before any save. The
        // content fragment's theme updates later, hence the wait.
        panelList(panel).getChildAt(1).performClick();
        WebsiteHomeFragment f = StoreSupport.fragment(home);
        assertEquals("#1E6FD9", f.mPreview.header.theme.productTypeColor);
        Launch.waitFor("the recoloured tabs", () -> f.tabFragment.getCurrentFragment() instanceof WebsiteContentFragment
                && "#1E6FD9".equals(((WebsiteContentFragment) f.tabFragment.getCurrentFragment()).theme.productTypeColor));

        // Confirm saves the picked theme, t2, to the backend and removes the panel.
        panel.requireView().findViewById(R.id.btn_confirm).performClick();
        Launch.waitFor("the panel to close", () -> editPanel(home) == null);
        assertEquals("t2", StoreSupport.store(backend).getAsJsonObject("theme").get("id").getAsString());

        // The next settings row gets a copy of the preview that carries the picked colour.
        rows[4].performClick();
        // The copy handed to this editor reflects the picked colour while keeping the store's id.
        WebsitePreview preview = shadowOf(home).getNextStartedActivity().getParcelableExtra("preview");
        assertEquals("#1E6FD9", preview.header.theme.productTypeColor);
        assertEquals("w1001", preview.header.id);
    }

    @Test
    public void cancellingTheColourPanelRestoresTheThemeTheStoreHad() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        StoreSupport.openSettings(home)[0].performClick();
        WebsiteEditFragment panel = editPanel(home);
        Launch.waitFor("the colours", () -> panelList(panel).getChildCount() == 5);
        // Picking cell 2 switches the live preview to t3 straight away.
        panelList(panel).getChildAt(2).performClick();
        assertEquals("t3", StoreSupport.fragment(home).mPreview.header.theme.id);

        panel.requireView().findViewById(R.id.btn_cancel).performClick();

        // Cancel puts t1 back in both the home fragment's preview and the settings fragment's
        // copy. The backend still holds t1, so the pick was never saved.
        assertEquals("t1", StoreSupport.fragment(home).mPreview.header.theme.id);
        assertEquals("t1", StoreSupport.settings(home).preview.header.theme.id);
        Launch.waitFor("the panel to close", () -> editPanel(home) == null);
        assertEquals("t1", StoreSupport.store(backend).getAsJsonObject("theme").get("id").getAsString());
    }

    /** Adds a tool through the "+ 添加" cell and the tool editor, as the user does. */
    private static void addTool(WebsiteHomeActivity home, WebsiteEditFragment panel, String name) throws InterruptedException {
        // The add cell is found by its text, and only after the panel has rendered it.
        Launch.waitFor("the add cell", () -> Launch.withText(panelList(panel), "+ 添加") != null);
        View add = Launch.withText(panelList(panel), "+ 添加");
        add.performClick();
        // The tool editor is started for a result, and type 4 marks it as the tool editor.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(4, edit.getIntExtra("type", 0));
        // The editor is built from the exact intent the home screen started, so its extras match
        // what the app passes.
        WebsiteEditActivity editor = Robolectric.buildActivity(WebsiteEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_tool_name)).setText(name);
        ((EditText) editor.findViewById(R.id.et_tool_url)).setText("https://h5.app.example/" + name);
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result goes back to the home screen, as on a real return; this is what adds
        // the tool to the panel.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void anAddedToolSurvivesThePreviewAndIsSaved() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        View[] rows = StoreSupport.openSettings(home);
        rows[3].performClick();
        WebsiteEditFragment panel = editPanel(home);
        WebsiteToolbarAdapter tools = (WebsiteToolbarAdapter) panel.adapter;
        // The panel starts from the two tools the store already has.
        assertEquals("the preview keeps the store's tools for the editor", 2, tools.getData().size());

        addTool(home, panel, "计划书");

        // The new tool is appended third, and the live preview's header already shows it before
        // anything is saved.
        assertEquals(3, tools.getData().size());
        WebsiteInfo header = StoreSupport.fragment(home).mPreview.header;
        assertEquals("the live preview keeps the edited toolbar", 3, header.toolbar.size());
        assertEquals("计划书", header.toolbar.get(2).name);

        // Confirm saves the three tools in order, with the new one at index 2.
        panel.requireView().findViewById(R.id.btn_confirm).performClick();
        Launch.waitFor("the panel to close", () -> editPanel(home) == null);
        JsonArray saved = StoreSupport.store(backend).getAsJsonArray("toolbar");
        assertEquals(3, saved.size());
        assertEquals("计划书", saved.get(2).getAsJsonObject().get("name").getAsString());

        // Reopening the panel shows three tools, so the saved list is what the panel starts from.
        rows[3].performClick();
        assertEquals(3, ((WebsiteToolbarAdapter) editPanel(home).adapter).getData().size());
    }

    @Test
    public void theToolbarTakesAtMostFourTools() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        StoreSupport.openSettings(home)[3].performClick();
        WebsiteEditFragment panel = editPanel(home);
        addTool(home, panel, "计划书");
        addTool(home, panel, "培训");

        // Two existing tools plus two added make four. This third add still goes through the
        // editor, but the panel rejects a fifth tool with a toast and stays at four.
        addTool(home, panel, "团队");

        assertEquals(4, ((WebsiteToolbarAdapter) panel.adapter).getData().size());
        assertEquals("最多只能添加4个工具", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewCategoryAndTheButtonStyleReachThePreview() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        StoreSupport.openSettings(home)[4].performClick();
        // Row 4's categories screen is built from its started intent and starts with five
        // categories.
        WebsiteCategoryActivity categories = Robolectric.buildActivity(WebsiteCategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(5, categories.adapter.getData().size());

        categories.findViewById(R.id.btn_add_category).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("寿险");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Adding "寿险" makes six categories, and the preview gains a fourth tab.
        Launch.waitFor("the new category", () -> categories.adapter.getData().size() == 6);
        WebsiteHomeFragment f = StoreSupport.fragment(home);
        Launch.waitFor("the preview's new tab", () -> f.tabFragment.tabStrip != null && f.tabFragment.tabStrip.getChildCount() == 4);

        // Switching the button style sets navBtnStyle to 2 in the preview and on the backend. The
        // tabs are then rebuilt with a tv_title view, whereas the default tabs read their label
        // from title.
        categories.navButtonStyle.performClick();
        Launch.waitFor("the button style", () -> f.mPreview.header.navBtnStyle == 2);
        assertEquals(2, StoreSupport.store(backend).get("navBtnStyle").getAsInt());
        Launch.waitFor("the button tabs", () -> f.tabFragment.tabStrip != null && f.tabFragment.tabStrip.getChildCount() == 4
                && f.tabFragment.tabStrip.getChildAt(3).findViewById(R.id.tv_title) != null);
    }

    @Test
    public void bannerAndShareEditsAreSavedAndShownInThePreview() throws Exception {
        WebsiteHomeActivity home = StoreSupport.openStore();
        View[] rows = StoreSupport.openSettings(home);

        rows[2].performClick();
        WebsiteEditActivity banner = Robolectric.buildActivity(WebsiteEditActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Removing the second of the two banners and saving leaves one banner, both on the backend
        // and in the preview.
        banner.bannerList.getChildAt(1).findViewById(R.id.btn_remove_banner).performClick();
        banner.findViewById(R.id.btn_save).performClick();
        Launch.waitFor("the banner to save", banner::isFinishing);
        assertEquals(1, StoreSupport.store(backend).getAsJsonArray("banner").size());
        assertEquals(1, StoreSupport.fragment(home).mPreview.header.banner.size());

        rows[6].performClick();
        WebsiteEditActivity share = Robolectric.buildActivity(WebsiteEditActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) share.findViewById(R.id.et_share_describe)).setText("新的分享描述");
        share.findViewById(R.id.btn_save).performClick();
        Launch.waitFor("the share settings to save", share::isFinishing);
        assertEquals("新的分享描述", StoreSupport.store(backend).get("wechatShareDescribe").getAsString());
        home.shareButton.performClick();
        Share.Webpage page = shadowOf(home).getNextStartedActivity().getParcelableExtra("share_data");
        assertNotNull(page);
        assertEquals("新的分享描述", page.description);
    }
}
