/*
 * Each test signs in a user of the stub server by id through LoginSupport, opens MainActivity
 * through HomeTests, and checks the commission controls on the home tab's hot-product list and the
 * product tab's shown list. Toggling a switch rebinds the rows, so assertions made after a toggle
 * look the row up again through shown and wait until the rebound view has the new state.
 * Launch.row is used only for reads made before any toggle.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.home.HomeListFragment;
import com.briterel.aa.ui.fragments.product.ProductContentFragment;
import com.briterel.aa.ui.fragments.product.ProductFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The commission show/hide switches: an organisation (type "2") has them on the home and the product
 * tab, and they hide the commission figures; an agent (type "1") has none and its commission area does
 * not open.
 */
@RunWith(RobolectricTestRunner.class)
public class CommissionSwitchTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** A view of the row at position as laid out now, or null while it is being rebound. */
    private static View shown(RecyclerView list, int position, int id) {
        // The holder is null while the row is being rebound or is off screen, which is why the
        // waits check for null before reading visibility.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    @Test
    public void anOrganisationsSwitchesHideTheCommissionOfHotProductsAndProductRows() throws Exception {
        // User 1002 is the organisation account, which has both switches.
        LoginSupport.signedIn(backend.server, "1002");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);
        HomeListFragment hot = home.tabFragments.get(0);
        Launch.waitFor("the hot products", () -> hot.adapter != null && hot.adapter.getData().size() > 0);
        Launch.waitFor("the switch", () -> home.getBinding().productSwitch.getVisibility() == View.VISIBLE);
        View rate = Launch.row(hot.getBinding().recyclerView, 1).findViewById(R.id.tv_commission_rate);
        assertEquals(View.VISIBLE, rate.getVisibility());

        // The switch's selected state clears on the click itself; the rows change only after they
        // are rebound, so that part is waited for.
        home.getBinding().productSwitch.performClick();
        assertFalse(home.getBinding().productSwitch.isSelected());
        Launch.waitFor("the hidden commission", () -> shown(hot.getBinding().recyclerView, 1, R.id.tv_commission_rate) != null
                && shown(hot.getBinding().recyclerView, 1, R.id.tv_commission_rate).getVisibility() == View.GONE);

        ProductFragment products = HomeTests.products(main);
        assertEquals(View.VISIBLE, products.getBinding().toggle.getVisibility());
        ProductContentFragment list = ProductMallTest.shownList(products);
        // On the product tab the commission area of row 0 starts enabled and the toggle disables
        // it.
        assertTrue(Launch.row(list.getBinding().recyclerView, 0).findViewById(R.id.layout_commission).isEnabled());
        products.getBinding().toggle.performClick();
        Launch.waitFor("the disabled commission", () -> shown(list.getBinding().recyclerView, 0, R.id.layout_commission) != null
                && !shown(list.getBinding().recyclerView, 0, R.id.layout_commission).isEnabled());
    }

    @Test
    public void anAgentHasNoSwitchAndItsRowsOfferTheSignContractInstead() throws Exception {
        // User 1001 is the agent account: both switches are gone, its commission area is disabled
        // and the sign-contract label shows instead.
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);
        assertEquals(View.GONE, home.getBinding().productSwitch.getVisibility());

        ProductFragment products = HomeTests.products(main);
        assertEquals(View.GONE, products.getBinding().toggle.getVisibility());
        View row = Launch.row(ProductMallTest.shownList(products).getBinding().recyclerView, 0);
        assertFalse(row.findViewById(R.id.layout_commission).isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_sign_contract).getVisibility());
    }
}
