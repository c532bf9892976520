/*
 * Binds the Mine tab's layout: the private constructor looks up forty-one views by id and stores
 * them, with the root, as final fields. The three entry points are inflate without a parent,
 * inflate with one, and bind on an already inflated tree. All of them end in that constructor, so
 * the lookups run once per binding and the fields never change afterwards. The binding sets no
 * listeners, adapters or text of its own.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.briterel.aa.R;
import com.briterel.aa.ui.widget.MarqueeTextView;
import com.youth.banner.Banner;

/**
 * View binding of res/layout/fragment_user.xml (the Mine tab, UserFragment).
 */
public final class FragmentUserBinding implements BindingHolder {
    /**
     * The field is typed as FrameLayout because the constructor casts the root to it. A layout
     * whose root is another type fails with ClassCastException when the binding is built.
     */
    private final FrameLayout rootView;
    public final LinearLayout headerLayout;
    public final MarqueeTextView marqueeView;
    public final ImageView amountToggle;
    public final TextView settingEntry;
    public final TextView userNameText;
    public final TextView orgNameText;
    public final TextView rankNameText;
    public final ImageView avatar;
    public final ImageView qualificationIcon;
    public final LinearLayout contentLayout;
    public final NestedScrollView scrollView;
    public final TextView customerServiceButton;
    public final TextView withdrawButton;
    /**
     * Each of these LinearLayout entries has a TextView field with the same stem (waitSettleView,
     * canWithdrawView, sendView). The two are looked up independently, and the binding links
     * neither to the other.
     */
    public final LinearLayout waitSettleEntry;
    public final LinearLayout canWithdrawEntry;
    public final LinearLayout sendEntry;
    public final TextView waitSettleView;
    public final TextView canWithdrawView;
    public final TextView sendView;
    public final LinearLayout statsLayout;
    public final LinearLayout statsTabLayout;
    /**
     * Each tab appears twice, as a TextView and as a FrameLayout with a related id. Both are
     * separate lookups, so either can be null without the other.
     */
    public final TextView policyTab;
    public final FrameLayout policyTabLayout;
    public final TextView sumTab;
    public final FrameLayout sumTabLayout;
    public final TextView policyNumText;
    public final TextView feeText;
    public final TextView fybText;
    public final FrameLayout customerLayout;
    public final FrameLayout visitorLayout;
    public final TextView customerCountText;
    public final TextView visitorCountText;
    public final TextView serverQuestionEntry;
    public final LinearLayout serviceLayout;
    public final LinearLayout toolModuleLayout;
    public final LinearLayout secondaryModuleLayout;
    /**
     * These are three RecyclerViews, each with a LinearLayout field of the same stem. No adapter
     * or layout manager is set here, so that is left to whoever holds the binding.
     */
    public final RecyclerView serviceRecyclerView;
    public final RecyclerView toolModuleRecyclerView;
    public final RecyclerView secondaryModuleRecyclerView;
    public final FrameLayout bannerLayout;
    /**
     * This is the Banner widget of the com.youth.banner library, found by id like the rest with no
     * setup here.
     */
    public final Banner banner;

    private FragmentUserBinding(View root) {
        // The cast runs before any lookup, so a wrong root type fails at once.
        rootView = (FrameLayout) root;
        // Every lookup below returns null when the layout has no view with that id. A missing or
        // renamed id therefore surfaces later, as a NullPointerException where the field is used,
        // not here.
        headerLayout = root.findViewById(R.id.headerLayout);
        marqueeView = root.findViewById(R.id.marqueeView);
        amountToggle = root.findViewById(R.id.amountToggle);
        settingEntry = root.findViewById(R.id.settingEntry);
        userNameText = root.findViewById(R.id.userNameText);
        orgNameText = root.findViewById(R.id.orgNameText);
        rankNameText = root.findViewById(R.id.rankNameText);
        avatar = root.findViewById(R.id.avatar);
        qualificationIcon = root.findViewById(R.id.qualificationIcon);
        contentLayout = root.findViewById(R.id.contentLayout);
        scrollView = root.findViewById(R.id.scrollView);
        customerServiceButton = root.findViewById(R.id.customerServiceButton);
        withdrawButton = root.findViewById(R.id.withdrawButton);
        waitSettleEntry = root.findViewById(R.id.waitSettleEntry);
        canWithdrawEntry = root.findViewById(R.id.canWithdrawEntry);
        sendEntry = root.findViewById(R.id.sendEntry);
        waitSettleView = root.findViewById(R.id.waitSettleView);
        canWithdrawView = root.findViewById(R.id.canWithdrawView);
        sendView = root.findViewById(R.id.sendView);
        statsLayout = root.findViewById(R.id.statsLayout);
        statsTabLayout = root.findViewById(R.id.statsTabLayout);
        policyTab = root.findViewById(R.id.policyTab);
        policyTabLayout = root.findViewById(R.id.policyTabLayout);
        sumTab = root.findViewById(R.id.sumTab);
        sumTabLayout = root.findViewById(R.id.sumTabLayout);
        policyNumText = root.findViewById(R.id.policyNumText);
        feeText = root.findViewById(R.id.feeText);
        fybText = root.findViewById(R.id.fybText);
        customerLayout = root.findViewById(R.id.customerLayout);
        visitorLayout = root.findViewById(R.id.visitorLayout);
        customerCountText = root.findViewById(R.id.customerCountText);
        visitorCountText = root.findViewById(R.id.visitorCountText);
        serverQuestionEntry = root.findViewById(R.id.serverQuestionEntry);
        serviceLayout = root.findViewById(R.id.serviceLayout);
        toolModuleLayout = root.findViewById(R.id.toolModuleLayout);
        secondaryModuleLayout = root.findViewById(R.id.secondaryModuleLayout);
        serviceRecyclerView = root.findViewById(R.id.serviceRecyclerView);
        toolModuleRecyclerView = root.findViewById(R.id.toolModuleRecyclerView);
        secondaryModuleRecyclerView = root.findViewById(R.id.secondaryModuleRecyclerView);
        bannerLayout = root.findViewById(R.id.bannerLayout);
        banner = root.findViewById(R.id.banner);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root gets no layout params from a parent and stays detached.
     */
    public static FragmentUserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, the root is added to parent by hand after inflating, which
     * needs a non-null parent. When it is false, the root stays detached.
     */
    public static FragmentUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Inflates nothing itself and only performs the lookups on the given tree.
     */
    public static FragmentUserBinding bind(View root) {
        return new FragmentUserBinding(root);
    }
}
