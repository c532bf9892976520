/*
 * Shows a product's commission rates in a bottom-anchored sheet. onCreate styles the window, reads
 * the product code from the launching intent and requests the rate detail; the success callback
 * fills the title rows, copies the response flags into fields and builds the table. Those fields
 * (isDynamicRate, hasBothActivities, lastCommissionIndex, groupGrade) must be set before
 * fillGroupValues runs, because it uses them to decide which extra columns to splice into each
 * plan's value list, and renderCommissionTable later reads the same flags to label and style those
 * columns. setupNavTabs must run before the first render, since it fills commissionGroups and
 * programRules, which the table is built from. After that, tab clicks switch between re-rendering
 * the table and showing the parsed settlement rules.
 */
package com.briterel.aa.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.aa.R2;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ProductRateDetail;
import com.briterel.aa.http.RequestCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.BgRes;
import unnamed.ThemeDimens;
import com.google.gson.reflect.TypeToken;
import unnamed.DensityUtils;
import unnamed.StringRes;
import unnamed.RoundTag;
import com.google.gson.Gson;
import unnamed.StyleRes;
import unnamed.LayoutIds;
import unnamed.ColorRes;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.DrawableRes;
import unnamed.TagSpan;

/**
 * 费率详情页
 */
public class ProductRateDetailActivity extends FragmentActivity {

    @BindView(R2.id.productName)
    public TextView productName;

    @BindView(R2.id.activityName)
    public TextView activityName;

    @BindView(R2.id.active_one)
    public LinearLayout activeOne;

    @BindView(R2.id.active_two)
    public LinearLayout activeTwo;

    @BindView(R2.id.time)
    public TextView time;

    @BindView(R2.id.time_two)
    public TextView timeTwo;

    @BindView(R2.id.active_num_one)
    public TextView activeNumOne;

    @BindView(R2.id.active_num_two)
    public TextView activeNumTwo;

    /**
     * Created in onCreate and shown before the request. It is dismissed on success, on failure and
     * in onDestroy, where it is also set to null so later null checks skip it.
     */
    public LoadingDialog loadingDialog;

    @BindView(R2.id.rootLayout)
    public LinearLayout mLlRoot;

    @BindView(R2.id.nav_layout)
    public LinearLayout mNavLayout;

    @BindView(R2.id.nestedScrollView)
    public NestedScrollView mNestedScrollView;

    @BindView(R2.id.ll_root_container)
    public LinearLayout llRootContainer;

    /**
     * Holds the tab views in the order they were added, so a view's index here is also its index
     * into the tab title list; for the first tab it is also its index into commissionGroups.
     */
    public final List<View> navTabViews = new ArrayList<>();
    @BindView(R2.id.ivDelete)
    public ImageView ivDelete;
    @BindView(R2.id.ruleDescription)
    public TextView ruleDescription;
    /**
     * Each entry backs one table tab. setupNavTabs adds the agency list as entry 0, and
     * renderCommissionTable picks an entry by tab index.
     */
    public List<List<ProductRateDetail.Commission>> commissionGroups = new ArrayList<>();
    /**
     * Rule definitions whose codes fix the order of the factor columns and whose names become
     * their headers; set in setupNavTabs and may be null.
     */
    public List<ProductRateDetail.ProgramRules> programRules;

    /**
     * Prints rates with at most two decimals and no trailing zeros: 1.50 becomes "1.5", 2.0
     * becomes "2" and 1.234 becomes "1.23".
     */
    public DecimalFormat rateFormat = new DecimalFormat("0.##");
    /**
     * When greater than zero, the last year row is labelled as running until the payment period
     * ends instead of as a single year.
     */
    public int lastCommissionIndex;
    
    public boolean isDynamicRate;  // 是否动态费率
    public boolean hasBothActivities = false; // 是否同时有两种活动
    
    /**
     * Stays "0" when the response leaves it null; only the value "0" adds the plan name column to
     * the header and to every data row.
     */
    public String groupGrade = "0"; // 集团等级

    /**
     * 传入productCode 和productName 展示费率信息
     */
    public static void launch(Context context, String productId, String productName) {
        // These two extra keys must match the ones that onCreate and the success callback read
        // back.
        Intent intent = new Intent(context, ProductRateDetailActivity.class);
        intent.putExtra("PRODUCT_ID", productId);
        intent.putExtra("PRODUCT_NAME", productName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the window animation style before the content view is attached.
        getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        setContentView(LayoutIds.activity_product_rate);

        LinearLayout linearLayout = findViewById(IdRes.rootBackground);
        // Rounds only the top two corners: the radii array holds x/y pairs for top-left,
        // top-right, bottom-right and bottom-left, so the first four values are 10dp and the
        // bottom corners stay square. The fill colour -1 is opaque white.
        GradientDrawable gradientDrawable = new GradientDrawable();
        int radius = DensityUtils.dp2px(this, 10);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setColor(-1);
        linearLayout.setBackground(gradientDrawable);

        int padding = DensityUtils.dp2px(this, 5);

        // Binding must follow setContentView and come before any use of the bound fields, such as
        // ivDelete below.
        ButterKnife.bind(this);

        // Anchoring the window to the bottom at full width makes the activity appear as a bottom
        // sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // Despite its name, this holds the product code string that is sent as the productCode
        // request parameter.
        String intent = getIntent().getStringExtra("PRODUCT_ID");

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingDialog = new LoadingDialog(ProductRateDetailActivity.this, linearLayout, ProductRateDetailActivity.this);
        loadingDialog.show(getString(StringRes.loading));

        Map<String, Object> params = new HashMap<>();
        params.put("productCode", intent);
        // The whole render path runs inside this callback, and the loading dialog stays visible
        // until one of its two methods dismisses it.
        HttpRequester.getInstance().get(ApiConfig.a + "/api/commission/productRateDetailNew", params, new RequestCallback<ProductRateDetail>(ProductRateDetailActivity.this) {

            @Override
            public void onSuccess(final ProductRateDetail productRateDetail) {

                productName.setText(ProductRateDetailActivity.this.getIntent().getStringExtra("PRODUCT_NAME"));
                productName.setVisibility(View.VISIBLE);

                // The instructions row shows only for dynamic-rate products; empty text or a
                // non-dynamic product hides it.
                if (!TextUtils.isEmpty(productRateDetail.instructions) && productRateDetail.isDynamicRate) {
                    activityName.setVisibility(View.VISIBLE);
                    activityName.setText(productRateDetail.instructions);
                } else {
                    activityName.setVisibility(View.GONE);
                }

                ProductRateDetail.ActivityInfo activityInfo = productRateDetail.activityInfo;
                if (activityInfo != null) {
                    // Each activity row shows its title and its date range on two lines, and
                    // becomes visible only when that activity is present.
                    time.setText(String.format("%s\n%s 至 %S", activityInfo.title, activityInfo.startTime, activityInfo.endTime));
                    activeOne.setVisibility(View.VISIBLE);
                }
                if (productRateDetail.merchantActivity != null) {
                    timeTwo.setText(String.format("%s\n%s 至 %S", productRateDetail.merchantActivity.getName(), productRateDetail.merchantActivity.getStartTime(), productRateDetail.merchantActivity.getEndTime()));
                    activeTwo.setVisibility(View.VISIBLE);
                }

                // The numbered badges distinguish the two activities, so they show only when both
                // exist.
                if (activityInfo != null && productRateDetail.merchantActivity != null) {
                    activeNumOne.setVisibility(View.VISIBLE);
                    activeNumTwo.setVisibility(View.VISIBLE);
                } else {
                    activeNumOne.setVisibility(View.GONE);
                    activeNumTwo.setVisibility(View.GONE);
                }

                lastCommissionIndex = productRateDetail.untilLastCommissionIndex;
                groupGrade = productRateDetail.isGroupGrade == null ? groupGrade : productRateDetail.isGroupGrade;
                isDynamicRate = productRateDetail.isDynamicRate;
                // Both flags must be stored before fillGroupValues runs, because it reads these
                // fields rather than the response.
                hasBothActivities = productRateDetail.activityInfo != null && productRateDetail.merchantActivity != null;

                // Only these two cases need extra columns spliced into the value lists; otherwise
                // the values are rendered as received.
                if (isDynamicRate || hasBothActivities) {
                    fillGroupValues(productRateDetail.agency, productRateDetail);
                }

                // Fills commissionGroups and programRules, so it has to run before the first
                // render of tab 0.
                setupNavTabs(productRateDetail);
                renderCommissionTable(0);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int code, int statusCode, String msg, String desc) {
                super.onFailure(code, statusCode, msg, desc);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(ProductRateDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Splices extra columns into each plan's groupValues right after the first-year entry, so
     * renderCommissionTable shows them as extra year rows. A null list leaves everything
     * unchanged. Plans are modified in place.
     */
    public final void fillGroupValues(List<ProductRateDetail.Commission> list, ProductRateDetail productRateDetail) {
        if (list == null) {
            return;
        }

        for (ProductRateDetail.Commission commission : list) {
            for (ProductRateDetail.ProgramBaseList programBaseList : commission.programBaseList) {
                // For non-leaders, groupValues is pointed at the same list object as values. The
                // inserts below therefore also grow values, and the later reassignment in
                // renderCommissionTable keeps the inserted entries.
                if (!UserManager.getInstance().getUser().isGroupLeader()) {
                    programBaseList.groupValues = programBaseList.values;//标准费率手续费
                }
                if (programBaseList.groupValues == null) {
                    programBaseList.groupValues = new ArrayList<>();
                }
                if (isDynamicRate) {
                    Double dynamicRateOnemorethan = 0.0;
                    // Group leaders use the group post-commission list instead of the standard
                    // one.
                    if (UserManager.getInstance().getUser().isGroupLeader()) {
                        // 集团用户
                        programBaseList.postfRateValues = programBaseList.groupPostfRateValues;
                    }
                    // The post-commission value is the first entry of the list, or 0.0 when the
                    // list is null or empty.
                    if (programBaseList.postfRateValues != null && programBaseList.postfRateValues.size() > 0) {
                        dynamicRateOnemorethan = programBaseList.postfRateValues.get(0);
                    }
                    // An empty list first gets the value at index 0, so that the insert at index 1
                    // is in range; without this, add(1, …) would throw IndexOutOfBoundsException.
                    if (programBaseList.groupValues.size() == 0) {
                        programBaseList.groupValues.add(dynamicRateOnemorethan);
                    }
                    // Example: [2.0, 1.0] with a post-commission value of 0.3 becomes [2.0, 0.3,
                    // 1.0].
                    programBaseList.groupValues.add(1, dynamicRateOnemorethan);
                }
                if (hasBothActivities) {
                    // hasBothActivities is true only when both activities are present, so both
                    // inserts run here.
                    if (productRateDetail.merchantActivity != null) {
                        // A missing merchant commission counts as "0"; a non-numeric string makes
                        // Double.valueOf throw NumberFormatException.
                        String merchantActivityCommission = programBaseList.merchantActivityCommission != null ? programBaseList.merchantActivityCommission : "0";
                        Double dynamicRateOnemorethan = Double.valueOf(merchantActivityCommission);
                        if (programBaseList.groupValues.size() == 0) {
                            programBaseList.groupValues.add(dynamicRateOnemorethan);
                        }
                        programBaseList.groupValues.add(1, dynamicRateOnemorethan);
                    }
                    // Because it is also inserted at index 1 after the merchant value, it ends up
                    // in front of it: [2.0, 0.3, 1.0] with activity 0.5 and merchant 0.4 becomes
                    // [2.0, 0.5, 0.4, 0.3, 1.0]. This matches the activity-one, activity-two and
                    // post-commission row labels.
                    if (productRateDetail.activityInfo != null) {
                        String actCommission = programBaseList.actCommission != null ? programBaseList.actCommission : "0";
                        Double dynamicRateOnemorethan = Double.valueOf(actCommission);
                        if (programBaseList.groupValues.size() == 0) {
                            programBaseList.groupValues.add(dynamicRateOnemorethan);
                        }
                        programBaseList.groupValues.add(1, dynamicRateOnemorethan);
                    }
                }
            }
        }
    }

    /**
     * 刷新费率表格内容
     */
    public final void renderCommissionTable(int navIndex) {
        // Rebuilds the whole table for the tab at navIndex from scratch: earlier views are removed
        // and the scroll position is reset, so a tab switch starts at the top. navIndex must be a
        // valid index into commissionGroups whenever that list is non-empty.
        mNestedScrollView.scrollTo(0, 0);
        llRootContainer.removeAllViews();

        // No groups, or an empty or null group, leaves the container empty.
        if (commissionGroups.size() == 0) {
            return;
        }

        List<ProductRateDetail.Commission> commissions = commissionGroups.get(navIndex);

        if (commissions == null || commissions.size() == 0) {
            return;
        }

        // 找出最大年数
        int maxYears = 0;
        // Takes the largest commisionNum across all commissions as the year count used for column
        // sizing.
        for (ProductRateDetail.Commission m : commissions) {
            maxYears = m.commisionNum < maxYears ? maxYears : m.commisionNum;
        }

        // Keys follow programRules order because LinkedHashMap keeps insertion order. Each plan's
        // factor remarks are later stored by roleCode and read back in this order, which keeps
        // them under the right headers.
        LinkedHashMap<String, String> rates = new LinkedHashMap<>();

        if (programRules != null && programRules.size() > 0) {
            for (ProductRateDetail.ProgramRules m : programRules) {
                rates.put(m.code, "");
            }
        }

        int cellPadding = DensityUtils.dp2px(this, 10);
        int fixWidth = DensityUtils.dp2px(this, 20);
        // Counts one column per year, one per rule and one for the name. At most four columns
        // share the screen width. For example, a 1080px screen with 30px side padding gives (1080
        // - 30 - 15) / 4 = 258px after the int cast, and any further columns scroll sideways.
        int columnCount = maxYears + rates.size() + 1;
        // 最多同时显示 4 列，超出部分横向滚动
        float visibleColumnCount = columnCount > 4 ? 4 : columnCount;
        int columnWidth = (int) ((DensityUtils.getScreenWidth(this) - getResources().getDimension(ThemeDimens.sidePadding) - 15) / visibleColumnCount);

        List<ProductRateDetail.Commission> commissionList = commissions;

        final View tableView = View.inflate(this, LayoutIds.commission_table, null);

        LinearLayout headerRow = tableView.findViewById(IdRes.headerRow);

        // The risk name column is wider than the others by one cell padding (10dp).
        int leftHeaderWidth = columnWidth + cellPadding;
        TextView riskNameHeader = createHeaderCell("险种名称", leftHeaderWidth);
        riskNameHeader.setBackgroundResource(BgRes.cellBg);
        headerRow.addView(riskNameHeader);

        // The same groupGrade check guards the plan name cell in each row, which keeps header and
        // data columns aligned.
        if (groupGrade.equals("0")) {
            TextView purposeHeader = createHeaderCell("方案名称", columnWidth);
            purposeHeader.setBackgroundResource(BgRes.cellBg);
            headerRow.addView(purposeHeader);
        }

        // totalYears counts year rows and is the larger of every commisionNum and every
        // groupValues size, so the columns added by fillGroupValues get their own labels.
        int totalYears = 0;
        for (int i = 0; i < commissionList.size(); i++) {
            ProductRateDetail.Commission commission = commissionList.get(i);
            List<ProductRateDetail.ProgramBaseList> pbs = commission.programBaseList;
            int yearsCount = commission.commisionNum;
            totalYears = totalYears >= yearsCount ? totalYears : yearsCount;

            for (ProductRateDetail.ProgramBaseList programBaseList : pbs) {
                // Repeats the non-leader reassignment so that sizes are read from the list that is
                // actually rendered.
                if (!UserManager.getInstance().getUser().isGroupLeader()) {
                    programBaseList.groupValues = programBaseList.values;//标准费率手续费
                }

                if (programBaseList.groupValues != null && programBaseList.groupValues.size() > totalYears) {
                    totalYears = programBaseList.groupValues.size();
                }
            }
        }

        if (programRules != null && programRules.size() > 0) {
            for (int i = 0; i < programRules.size(); i++) {
                TextView purposeHeader = createHeaderCell(programRules.get(i).name, columnWidth);
                // A rule header gets the last-cell background only when no year columns follow it.
                if (totalYears > 0) {
                    purposeHeader.setBackgroundResource(BgRes.cellBg);
                } else {
                    purposeHeader.setBackgroundResource(i == programRules.size() - 1 ? BgRes.lastCellBg : BgRes.cellBg);
                }
                headerRow.addView(purposeHeader);
            }
        }

        // 第一列 年份
        LinearLayout firstColumn = tableView.findViewById(IdRes.firstColumn);
        // Builds one label per value column, in the same order as the entries that fillGroupValues
        // produced.
        for (int yearIndex = 0; yearIndex < totalYears; yearIndex++) {
            CharSequence headerText;
            if (yearIndex == 0) {
                headerText = "首年";
            } else if (hasBothActivities && yearIndex == 1) {
                headerText = new SpannableStringBuilder("活动");
                ((SpannableStringBuilder) headerText).append(" ");
                // The span covers only the trailing space, so the icon is drawn in place of that
                // space after the text.
                int startIdx = ((SpannableStringBuilder) headerText).length() - 1;
                ((SpannableStringBuilder) headerText).setSpan(
                        new TagSpan(this, DrawableRes.icon_activity_one, 2, 0),
                        startIdx, ((SpannableStringBuilder) headerText).length(), 1);
            } else if (hasBothActivities && yearIndex == 2) {
                headerText = new SpannableStringBuilder("活动");
                ((SpannableStringBuilder) headerText).append(" ");
                int startIdx = ((SpannableStringBuilder) headerText).length() - 1;
                ((SpannableStringBuilder) headerText).setSpan(
                        new TagSpan(this, DrawableRes.icon_activity_two, 2, 0),
                        startIdx, ((SpannableStringBuilder) headerText).length(), 1);
            } else if ((isDynamicRate && !hasBothActivities && yearIndex == 1) ||
                    (isDynamicRate && hasBothActivities && yearIndex == 3)) {
                headerText = "首年后置佣金";
            } else {
                // Other rows are numbered by subtracting the inserted columns. With both flags,
                // index 4 gives 4 + 1 - 1 - 2 = 2, shown as "第2年"; with no flags, index 1 also
                // gives "第2年".
                String annualPaymentText = lastCommissionIndex > 0 && yearIndex == totalYears - 1 ? "第%s年至\n交费期满" : "第%s年";
                headerText = String.format(annualPaymentText, yearIndex + 1 - (isDynamicRate ? 1 : 0) - (hasBothActivities ? 2 : 0));
            }

            TextView yearHeader = createHeaderCell(headerText, columnWidth);
            // Only the last year label uses the last-cell background.
            yearHeader.setBackgroundResource(yearIndex == totalYears - 1 ? BgRes.lastCellBg : BgRes.cellBg);
            firstColumn.addView(yearHeader);
        }

        LinearLayout rowContainer = tableView.findViewById(IdRes.rowContainer);
        int cellVerticalPadding = DensityUtils.dp2px(this, 5);
        int invisibleLabelPadding = DensityUtils.dp2px(this, 3);

        for (int i = 0; i < commissionList.size(); i++) {
            ProductRateDetail.Commission commission = commissionList.get(i);
            List<ProductRateDetail.ProgramBaseList> programBaseLists = commission.programBaseList;

            // These views are looked up in the one inflated table, so every commission writes to
            // the same views and the last commission's values remain.
            HorizontalScrollView scrollBar = tableView.findViewById(IdRes.scrollView);
            // The horizontal scroll bar is shown only when there are more than five columns.
            scrollBar.setHorizontalScrollBarEnabled(columnCount > 5);

            TextView riskNameView = tableView.findViewById(IdRes.productNameView);
            riskNameView.setText(commission.productName);

            TextView tagView = tableView.findViewById(IdRes.mainTag);
            // isMain must be non-null. "1" marks the main insurance, whose tag is hidden; any
            // other value shows the rider tag.
            tagView.setText(commission.isMain.equals("1") ? "主" : "附");
            tagView.setVisibility(commission.isMain.equals("1") ? View.GONE : View.VISIBLE);

            ((View) riskNameView.getParent()).setVisibility(View.GONE);

            if (((View) riskNameView.getParent()).getVisibility() == View.VISIBLE) {
                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setColor(Color.parseColor("#EEEDF2"));
                ((View) riskNameView.getParent()).setBackground(bgDrawable);
            }

            GradientDrawable tagBg = new GradientDrawable();
            tagBg.setCornerRadius(DensityUtils.dp2px(this, 2));
            // The first commission's tag gets a different colour from all later ones.
            tagBg.setColor(Color.parseColor(i == 0 ? "#FF7134" : "#FFB100"));
            tagView.setBackground(tagBg);

            CharSequence riskNameText;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            riskNameText = builder;

            // A rider with a non-empty name gets a rounded "附" tag span in front of its name.
            if (!TextUtils.isEmpty(commission.productName) && !commission.isMain.equals("1")) {
                String tagText = "附";
                builder.append(tagText);
                RoundTag roundTag = new RoundTag.Builder()
                        .textSize(DensityUtils.sp2px(this, 10))
                        .textColor(Color.parseColor("#FF9300"))
                        .text(tagText)
                        .padding(invisibleLabelPadding, invisibleLabelPadding, invisibleLabelPadding, invisibleLabelPadding)
                        .gradientOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                        .backgroundColor(Color.parseColor("#FFEFD9"))
                        .cornerRadius(DensityUtils.dp2px(this, 2))
                        .build();
                builder.setSpan(new TagSpan(roundTag), 0, tagText.length(), 1);
            }
            builder.append(commission.productName);

            TextView riskNameCell = new TextView(this);
            riskNameCell.setPadding(invisibleLabelPadding, cellVerticalPadding, invisibleLabelPadding, cellVerticalPadding);
            riskNameCell.setLayoutParams(new LinearLayout.LayoutParams(leftHeaderWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            riskNameCell.setBackgroundResource(BgRes.dataCellBg);
            riskNameCell.setText(TextUtils.isEmpty(riskNameText) ? "--" : riskNameText);
            riskNameCell.setTextColor(Color.parseColor("#3C464F"));
            riskNameCell.setGravity(Gravity.CENTER);
            riskNameCell.getPaint().setTextSize(getResources().getDimensionPixelSize(ThemeDimens.cellTextSize));

            // Measured at columnWidth from the plain text without spans, plus top and bottom
            // padding; this is compared later with the summed plan row heights.
            int riskNameRowHeight = measureTextHeight(riskNameCell.getText().toString(), riskNameCell, columnWidth) + cellVerticalPadding * 2;

            // leftColumn pairs the name cell with a vertical stack of one row per plan, so a
            // commission with several plans shows its name once beside all of them.
            LinearLayout leftColumn = new LinearLayout(this);
            leftColumn.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout comissionNumRow = new LinearLayout(this);
            comissionNumRow.setOrientation(LinearLayout.VERTICAL);

            leftColumn.addView(riskNameCell);
            leftColumn.addView(comissionNumRow, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rowContainer.addView(leftColumn, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            List<LinearLayout> yearCellLayouts = new ArrayList<>();
            int totalCellMeasuredHeight = 0;

            for (int j = 0; j < programBaseLists.size(); j++) {
                ProductRateDetail.ProgramBaseList baseList = programBaseLists.get(j);
                LinearLayout cellRow = new LinearLayout(this);
                yearCellLayouts.add(cellRow);

                // Values are reset for each plan, so a rule that this plan lacks shows "--"
                // instead of the previous plan's remark.
                for (String key : rates.keySet()) {
                    rates.put(key, "");
                }

                int cellMaxHeight = 0;

                if (groupGrade.equals("0")) {
                    TextView planNameCell = createCell(TextUtils.isEmpty(baseList.name) ? "--" : baseList.name);
                    planNameCell.setBackgroundResource(BgRes.dataCellBg);
                    cellRow.addView(planNameCell, new LinearLayout.LayoutParams(
                            columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                    cellMaxHeight = Math.max(cellMaxHeight, measureCellHeight(planNameCell.getText().toString(), planNameCell, columnWidth));
                }

                // When a plan has no factors, no rule cells are added for it.
                List<ProductRateDetail.Factors> factors = baseList.factors;
                if (factors != null && factors.size() > 0) {
                    for (int k = 0; k < factors.size(); k++) {
                        ProductRateDetail.Factors factor = factors.get(k);
                        // The remark is stored under its roleCode; the cells below then read the
                        // values in programRules order.
                        String rate = factor.remark;
                        rates.put(factor.roleCode, rate);
                    }

                    for (String rate : rates.values()) {
                        rate = TextUtils.isEmpty(rate) ? "--" : rate;
                        TextView factorCell = createCell(rate);
                        factorCell.setBackgroundResource(BgRes.dataCellBg);
                        cellRow.addView(factorCell, new LinearLayout.LayoutParams(
                                columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                        cellMaxHeight = Math.max(cellMaxHeight, measureCellHeight(factorCell.getText().toString(), factorCell, columnWidth));
                    }
                }

                // Non-leaders again read the standard list, which already holds any columns that
                // fillGroupValues inserted.
                if (!UserManager.getInstance().getUser().isGroupLeader()) {
                    baseList.groupValues = baseList.values;//标准费率手续费
                }
                // A null list becomes empty, so that plan gets no rate cells.
                List<Double> groupValues = baseList.groupValues != null ? baseList.groupValues : new ArrayList<>();

                // Without both activities, an empty activity commission falls back to the merchant
                // one, so a single activity of either kind is shown under the first-year rate.
                if (TextUtils.isEmpty(baseList.actCommission) && !hasBothActivities) {
                    baseList.actCommission = baseList.merchantActivityCommission;
                }

                for (int k = 0; k < groupValues.size(); k++) {
                    CharSequence yearCommissionText;

                    // Example: a first value of 1.5 with actCommission "0.5" gives "1.5%" followed
                    // by "+0.5%" on a second line, with the accent colour running from the end of
                    // "1.5%" to the end of the text.
                    if (k == 0 && (!TextUtils.isEmpty(baseList.actCommission) && !hasBothActivities)) {
                        yearCommissionText = rateFormat.format(groupValues.get(k)) + "%";

                        String allRateText = yearCommissionText + "\n" + "+" + baseList.actCommission + "%";
                        SpannableString spannedRate = new SpannableString(allRateText);
                        spannedRate.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.accent)), yearCommissionText.length(), spannedRate.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        yearCommissionText = spannedRate;
                    } else if (hasBothActivities && (k == 1 || k == 2)) {
                        String activityCommission = "+" + rateFormat.format(groupValues.get(k)) + "%";
                        SpannableString spannedRate = new SpannableString(activityCommission);
                        spannedRate.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.accent)), 0, activityCommission.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        yearCommissionText = spannedRate;
                    } else {
                        yearCommissionText = rateFormat.format(groupValues.get(k)) + "%";
                    }

                    TextView feeRegularCell = createCell(yearCommissionText);
                    // The height is measured from the plain text, so the span colours do not
                    // affect it.
                    cellMaxHeight = Math.max(cellMaxHeight, measureCellHeight(feeRegularCell.getText().toString(), feeRegularCell, columnWidth));
                    feeRegularCell.setBackgroundResource(k == groupValues.size() - 1 ? BgRes.lastDataCellBg : BgRes.dataCellBg);
                    cellRow.addView(feeRegularCell, new LinearLayout.LayoutParams(
                            columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Each plan adds its tallest cell, so the sum estimates the height of the stack
                // beside the name cell.
                totalCellMeasuredHeight += cellMaxHeight;
            }

            LinearLayout.LayoutParams layoutParams;
            // Taller stacks wrap their content; otherwise each plan row gets weight 1 with zero
            // height, so the rows split the name cell's height evenly.
            if (totalCellMeasuredHeight > riskNameRowHeight) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            }

            for (LinearLayout l : yearCellLayouts) {
                comissionNumRow.addView(l, layoutParams);
            }
        }

        // The table is attached only after every commission's rows have been built.
        llRootContainer.addView(tableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Parses settleRule as a JSON array of objects with name and content; for example,
     * [{"name":"A","content":"x"}] becomes a bold accent-coloured "1.A" followed by x rendered as
     * HTML. It is called only from the settle tab, which exists when settleRule is non-empty and
     * not "[]", and it parses the rules again on each click.
     */
    public final void showSettleRules(ProductRateDetail productRateDetail) {
        List<Map<String, String>> rules = new Gson().fromJson(productRateDetail.settleRule, new TypeToken<List<Map<String, String>>>() {}.getType());
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int index = 1;
        for (Map<String, String> rule : rules) {
            // Rules are numbered from 1 in the order of the array.
            String labelString = index + "." + rule.get("name");
            SpannableString label = new SpannableString(labelString);
            label.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5426")), 0, labelString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setSpan(new RelativeSizeSpan(1.08f), 0, labelString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setSpan(new StyleSpan(Typeface.BOLD), 0, labelString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence content;
            // The leading <br/> puts each rule's HTML content on its own line under the label.
            String contentString = "<br/>" + rule.get("content");
            content = Html.fromHtml(contentString);
            builder.append(label).append(content);

            index++;
        }

        ruleDescription.setText(builder);
    }

    /**
     * Builds a data cell whose 32dp minimum height is the same floor that measureCellHeight
     * applies. Its width comes from the caller's layout params, with a minimum of one fifth of the
     * screen width.
     */
    public final TextView createCell(CharSequence content) {
        TextView cell = new TextView(this);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(12);
        cell.setText(content);

        cell.setMinimumHeight(DensityUtils.dp2px(this, 32));
        cell.setMinimumWidth(DensityUtils.getScreenWidth(this) / 5);
        cell.setTextColor(Color.parseColor("#17233D"));

        int padding = DensityUtils.dp2px(this, 3);
        cell.setPadding(padding, 0, padding, 0);

        return cell;
    }

    /**
     * The width is set both on the view and in its layout params, so the header keeps exactly the
     * given width.
     */
    public final TextView createHeaderCell(CharSequence content, int width) {
        TextView cell = new TextView(this);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(12);
        cell.setText(content);
        cell.setTextColor(Color.parseColor("#515A6E"));
        cell.setWidth(width);
        cell.getPaint().setFakeBoldText(true);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        cell.setLayoutParams(lp);
        return cell;
    }

    /**
     * Estimates a cell's height by laying out the plain text at the given width and adding 6dp,
     * never returning less than the 32dp minimum used by createCell. Spans on the text are not
     * measured.
     */
    public final int measureCellHeight(String text, TextView cell, int width) {
        TextPaint paint = cell.getPaint();
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        int textPaddingVertical = DensityUtils.dp2px(this, 6);
        return Math.max(layout.getHeight() + textPaddingVertical, DensityUtils.dp2px(this, 32));
    }
    
    /**
     * Same layout as measureCellHeight, but it returns the raw text height with no padding or
     * minimum.
     */
    public final int measureTextHeight(String text, TextView cell, int width) {
        TextPaint paint = cell.getPaint();
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return layout.getHeight();
    }

    /**
     * touchIndex is a one-element array shared by all tab listeners, so each can read and update
     * the selected index. Clicking the already selected tab does nothing; otherwise the selected
     * state and bold title move to the clicked tab.
     */
    private void onNavTabClick(int[] touchIndex, ArrayList<String> touchable, ProductRateDetail productRateDetail, View navTabView) {
        int clickIndex = navTabViews.indexOf(navTabView);
        if (clickIndex == touchIndex[0]) return;

        navTabView.setSelected(true);
        ((TextView) navTabView.findViewById(IdRes.title)).getPaint().setFakeBoldText(true);
        ((TextView) navTabViews.get(touchIndex[0]).findViewById(IdRes.title)).getPaint().setFakeBoldText(false);

        navTabViews.get(touchIndex[0]).setSelected(false);
        touchIndex[0] = clickIndex;

        // The settlement tab shows the rules text; any other tab renders the table whose
        // commissionGroups index equals the tab index.
        if (touchable.get(clickIndex).equals("结算规则")) {
            ruleDescription.setVisibility(View.VISIBLE);
            llRootContainer.setVisibility(View.GONE);
            showSettleRules(productRateDetail);
        } else {
            renderCommissionTable(clickIndex);
            ruleDescription.setVisibility(View.GONE);
            llRootContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the tabs and their data. agency becomes commissionGroups entry 0 and the
     * service-fee tab, and a settlement-rule tab follows when settleRule holds more than an empty
     * array. With fewer than two tabs the bar stays hidden and only the table is shown, so
     * settlement rules alone are never displayed.
     */
    public final void setupNavTabs(ProductRateDetail Detail) {
        programRules = Detail.programRules;

        ArrayList<String> touchable = new ArrayList<>();
        // 佣金
        List<ProductRateDetail.Commission> agency = Detail.agency;
        if (agency != null) {
            commissionGroups.add(agency);
            touchable.add("服务费");
        }

        if (!TextUtils.isEmpty(Detail.settleRule) && !Detail.settleRule.equals("[]")) {
            touchable.add("结算规则");
        }

        if (touchable.size() < 2) {
            return;
        }

        mNavLayout.setVisibility(View.VISIBLE);
        findViewById(IdRes.viewLine).setVisibility(View.VISIBLE);
        mNavLayout.removeAllViews();

        // An array is used so the lambdas below can share one mutable selected index.
        int[] checkedIndex = new int[]{0};
        for (int i = 0, count = touchable.size(); i < count; i++) {
            View tabView = getLayoutInflater().inflate(LayoutIds.nav_tab, null);
            TextView tabTextView = tabView.findViewById(IdRes.title);
            tabTextView.setText(touchable.get(i));
            // Measuring with unspecified specs gives the natural text width; the tab width is that
            // width plus 30dp.
            tabTextView.measure(0, 0);
            tabView.setOnClickListener(v -> onNavTabClick(checkedIndex, touchable, Detail, v));
            navTabViews.add(tabView);
            LinearLayout.LayoutParams tabViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Every tab except the last gets a 15dp gap to its right.
            if (i != count - 1) {
                tabViewLp.rightMargin = DensityUtils.dp2px(this, 15);
            }
            tabViewLp.width = tabTextView.getMeasuredWidth() + DensityUtils.dp2px(this, 30);
            mNavLayout.addView(tabView, tabViewLp);
        }

        // The first tab starts selected, which matches the renderCommissionTable(0) call in the
        // success callback.
        if (navTabViews.size() > 0) {
            navTabViews.get(checkedIndex[0]).setSelected(true);
            ((TextView) navTabViews.get(checkedIndex[0]).findViewById(IdRes.title)).getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 for both animations turns off the default closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
