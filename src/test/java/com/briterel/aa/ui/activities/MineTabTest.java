/*
 * Checks the Mine tab for two signed-in agents, opening MainActivity directly without the splash.
 * For user 1001 it waits for the profile, amounts, banner and tool list that arrive from the stub
 * server. It then switches to the settlement figures, masks the amounts, and follows each entry by
 * the intent it starts. For user 1002, a team leader, the user info row instead leads to
 * UserInfoDetailActivity. text() and items() read a TextView's text and a list adapter's data size
 * under a view id.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BaseRecyclerAdapter;

/** Job 8: the Mine tab of a signed-in agent, its figures and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * The server's figures for users 1001 and 1002 are the values asserted below.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int items(View root, int id) {
        // The cast assumes each list uses a BaseRecyclerAdapter; getData().size() counts items
        // held, not rows laid out.
        return ((BaseRecyclerAdapter<?, ?>) ((RecyclerView) root.findViewById(id)).getAdapter()).getData().size();
    }

    @Test
    public void theMineTabShowsTheAgentsFiguresAndLeadsToItsEntries() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        // The session is stored first, so MainActivity opens as the signed-in agent.
        MainActivity main = Launch.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View mine = HomeTests.mine(main);

        // Each figure arrives after the tab is built, so each is waited for rather than asserted
        // at once.
        Launch.waitFor("today's figures", () -> text(mine, R.id.customerCountText).equals("今日新增 3 位客户"));
        Launch.waitFor("the amounts", () -> text(mine, R.id.canWithdrawView).equals("3200.00"));
        Launch.waitFor("the performance", () -> text(mine, R.id.feeText).equals("356800.00"));
        Launch.waitFor("the banner", () -> mine.findViewById(R.id.bannerLayout).getVisibility() == View.VISIBLE);
        Launch.waitFor("the tools", () -> items(mine, R.id.toolModuleRecyclerView) == 6);
        assertEquals("张明", text(mine, R.id.userNameText));
        assertEquals("业务经理", text(mine, R.id.rankNameText));
        assertEquals("今日新增 12 位访客", text(mine, R.id.visitorCountText));
        assertEquals(5, items(mine, R.id.serviceRecyclerView));
        Launch.waitFor("the question entry", () -> mine.findViewById(R.id.serverQuestionEntry).getVisibility() == View.VISIBLE);

        mine.findViewById(R.id.policyTab).performClick();
        // The policy tab shows settlement figures, here 8.
        Launch.waitFor("the settlement figures", () -> text(mine, R.id.policyNumText).equals("8"));
        mine.findViewById(R.id.amountToggle).performClick();
        // One tap masks both amounts as "****".
        assertEquals("****", text(mine, R.id.canWithdrawView));
        assertEquals("****", text(mine, R.id.feeText));

        mine.findViewById(R.id.customerServiceButton).performClick();
        assertEquals("客服咨询", Unicorn.getLastConsultTitle());
        mine.findViewById(R.id.settingEntry).performClick();
        // getNextStartedActivity removes the intent it returns, so each check below sees only what
        // the last tap started.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.withdrawButton).performClick();
        // The withdraw button opens a page whose address comes from the stub server, passed in the
        // "url" extra.
        assertEquals(backend.server.url() + "/h5/withdraw", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // An agent of type "1" still has the online entry to finish: the user info row opens it.
        mine.findViewById(R.id.user_info_layout).performClick();
        assertEquals(backend.server.url() + "/h5/online-entry", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aTeamLeadersUserInfoRowOpensTheAccountDetails() throws Exception {
        LoginSupport.signedIn(backend.server, "1002");
        MainActivity main = Launch.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View mine = HomeTests.mine(main);
        // The rank text is the sign that this user's profile has loaded.
        Launch.waitFor("the profile", () -> text(mine, R.id.rankNameText).equals("团队长"));
        assertEquals("华东分公司", text(mine, R.id.orgNameText));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.orgNameText).getVisibility());

        mine.findViewById(R.id.user_info_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other intents may be queued before the details one; the loop drops them. A null
        // component is checked first, and a null intent means the queue is empty.
        while (next != null && !UserInfoDetailActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("the account details open", next != null);
    }
}
