/*
 * Lets the user pick a company from a three-column grid and hands the pick to subscribers on the
 * default EventBus. onCreate works out the cell width, starts the list request and wires the
 * search box. The request callback creates the adapter, puts an extra first entry in front of the
 * returned list and fills allCompanies. Typing filters allCompanies into filteredCompanies by
 * substring. The adapter shortens long names and lowers each name's text size until it fits
 * itemWidth. Tapping a cell tags the chosen entry with the launching intent's tag extra, posts it
 * and closes the screen.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.aa.R;
import com.briterel.aa.entry.CompanyChoose;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import unnamed.StringRes;

public class ChoosePolicyCompanyActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView recyclerView;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.et_search)
    EditText etSearch;
    /**
     * Stays null until the list request succeeds; the search watcher checks for this and ignores
     * typing until then.
     */
    private CompanyChoiceAdapter companyAdapter;
    /**
     * Reused buffer for search results: each non-empty query clears and refills it, then gives it
     * to the adapter.
     */
    private ArrayList<CompanyChoose.DataBean> filteredCompanies = new ArrayList<>();
    /**
     * The loaded list, including the extra first entry. Every search filters from it, and an empty
     * query shows it again.
     */
    private ArrayList<CompanyChoose.DataBean> allCompanies = new ArrayList<>();
    /**
     * Pixel width one name may take in a grid cell. onCreate computes it and fitTextToWidth uses
     * it as the limit.
     */
    private int itemWidth = 0;
    /**
     * Scratch rectangle reused by every text measurement, so binding a cell creates no new Rect.
     */
    private Rect textBounds = new Rect();
    /**
     * Starting text size in sp; fitTextToWidth lowers it from here one sp at a time.
     */
    private int defaultTextSize = 15;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_choose_policy_company);
        ButterKnife.bind(this);
        initSimpleHeader("选择保险公司");

        // Screen width minus 52dp of horizontal spacing, split over three columns. For example, a
        // 1080px screen where 52dp is 156px gives (1080 - 156) / 3 = 308px per cell.
        itemWidth = (DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 52.0F)) / 3;
        loadCompanies();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first successful load there is no adapter, so early typing is dropped
                // and not applied once data arrives.
                if (companyAdapter == null)
                    return;
                // An empty box brings back the full list and hides the empty view.
                if (TextUtils.isEmpty(s)) {
                    companyAdapter.setNewData(allCompanies);
                    llNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    filteredCompanies.clear();
                    for (int i = 0; i < allCompanies.size(); i++) {
                        CompanyChoose.DataBean data = allCompanies.get(i);
                        // Case-sensitive substring match on the name, and entries without a name
                        // are skipped. The extra first entry is tested too, so a query that
                        // matches its name keeps it.
                        if (data.getName() != null && data.getName().contains(s))
                            filteredCompanies.add(data);
                    }
                    if (filteredCompanies.size() > 0) {
                        companyAdapter.setNewData(filteredCompanies);
                        llNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // With no match the grid is hidden and the empty view shown; the adapter
                        // keeps whatever data it had before.
                        llNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @InitialLoad
    private void loadCompanies() {
        // Dialog shown over llRoot during the request. On failure it shows the error message
        // instead of closing.
        LoadingDialog loadingDialog = new LoadingDialog(this, llRoot, this);
        loadingDialog.show(getResources().getString(StringRes.loading));
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/product/company/list", new HashMap<>(), new RequestCallback<CompanyChoose>(this) {
            @Override
            public void onSuccess(CompanyChoose companyChoose) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // The layout manager and adapter are only created here, which is why
                // companyAdapter is null until the first success.
                recyclerView.setLayoutManager(new GridLayoutManager(ChoosePolicyCompanyActivity.this, 3));
                companyAdapter = new CompanyChoiceAdapter(LayoutIds.item_company_choose);
                recyclerView.setAdapter(companyAdapter);
                List<CompanyChoose.DataBean> list = companyChoose.getData();
                if (list != null && list.size() > 0) {
                    // An entry with an empty code is put at position 0 of the returned list before
                    // it is copied, so it is always the first cell.
                    CompanyChoose.DataBean all = new CompanyChoose.DataBean();
                    all.setCode("");
                    all.setName("全部公司");
                    list.add(0, all);
                    allCompanies.addAll(list);
                    companyAdapter.setNewData(allCompanies);
                    companyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                            // Reads from the adapter's current data, so while a search is active
                            // the position refers to the filtered list.
                            CompanyChoose.DataBean company = (CompanyChoose.DataBean) companyAdapter.getData().get(position);
                            // Copies the launching intent's tag extra onto the chosen entry (null
                            // when the intent has none), posts the entry, then finishes the
                            // screen.
                            company.tag = getIntent().getStringExtra("tag");
                            EventBus.getDefault().post(company);
                            finish();
                        }

                    });
                    llNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // With a null or empty list the grid is hidden, the empty view is shown and no
                    // click listener is set.
                    llNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, int statusCode, String errorMsg, String reason) {
                super.onFailure(errorCode, statusCode, errorMsg, reason);
                // The base callback handles the failure first; then the dialog shows the server's
                // message.
                if (loadingDialog != null)
                    loadingDialog.showError(errorMsg);
            }
        });
    }

    /**
     * Grid adapter that binds one company name per cell. It shortens and shrinks the name so it
     * fits itemWidth.
     */
    class CompanyChoiceAdapter extends BaseRecyclerAdapter<CompanyChoose.DataBean, RecyclerViewHolder> {

        public CompanyChoiceAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(RecyclerViewHolder helper, CompanyChoose.DataBean item) {
            TextView tv = helper.getView(IdRes.id_tv_company_name);
            // Resets the paint to the default size first, because a recycled cell may still carry
            // a smaller size from an earlier name.
            tv.getPaint().setTextSize(spToPx(defaultTextSize));
            String text = item.getName();
            // Names longer than six characters are cut to six plus three dots, so an
            // eight-character name becomes nine characters. Shorter names are measured unchanged.
            if (text.length() > 6) {
                text = String.format("%s...", text.substring(0, 6));
                fitTextToWidth(tv, tv.getPaint(), defaultTextSize, text);
            } else
                fitTextToWidth(tv, tv.getPaint(), defaultTextSize, item.getName());
        }


        private int spToPx(int sp) {
            // Converts with the display's scaled density, so the pixel size follows the user's
            // font scale.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        }

        /**
         * Shrinks the text size one step at a time until the text fits into a grid cell.
         */
        private void fitTextToWidth(TextView tv, Paint paint, int textSize, String text) {
            paint.setTextSize(spToPx(textSize));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // While the measured width exceeds itemWidth, it calls itself one sp smaller. A name
            // 320px wide at 15sp in a 308px cell is measured again at 14sp, and so on. Only the
            // fitting text is set on the view.
            if (textBounds.width() > itemWidth) {
                fitTextToWidth(tv, paint, textSize - 1, text);
            } else {
                tv.setText(text);
            }

        }
    }


}
