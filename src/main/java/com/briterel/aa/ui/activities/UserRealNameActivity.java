/*
 * Shows the user's real-name verification screen and submits a new one. onCreate reads the stored
 * user. If both the name and the ID number are present, it shows them on a read-only gradient card
 * and hides the form. Otherwise it shows the form and restricts what the name field accepts.
 * onSubmit validates the two fields, shows a loading dialog and PUTs them to the server. On
 * success it writes the name and a masked ID number into the stored user, saves it and closes; on
 * failure it shows a message. The loadingDialog field is shared by onSubmit, both callbacks and
 * onDestroy, and every one of them goes through dismissLoading.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.aa.R;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiConfig;
import unnamed.DensityUtils;
import unnamed.HttpRequester;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;

public class UserRealNameActivity extends BaseActivity {

    @BindView(R.id.cl_layout)
    public ConstraintLayout mClLayout;
    @BindView(R.id.ll_edt_layout)
    public LinearLayout mLlEditLayout;
    @BindView(R.id.et_name)
    public EditText mEtName;
    @BindView(R.id.et_id_card)
    public EditText mEtIdCard;
    @BindView(R.id.tv_name)
    public TextView mName;
    @BindView(R.id.tv_card)
    public TextView mTvCard;
    /**
     * Holds a dialog only while a submit request is pending; it is null the rest of the time.
     */
    public LoadingDialog loadingDialog;

    /**
     * Nulling the field after dismissing lets a request callback and onDestroy both call this
     * without dismissing the same dialog twice.
     */
    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returning "" throws away the whole typed or pasted text, and returning null keeps it
     * unchanged. An empty source is a deletion, so returning "" for it still lets the deletion
     * happen.
     */
    public InputFilter createNameFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                // The first two checks look at the whole source, not the start..end slice; the last
                // looks at each character. Rejecting anything drops the entire insertion.
                for (int i = start; i < end; i++) {
                    if (source.toString().contains("，") || source.toString().contains("。")) {
                        return "";
                    }
                    // containsNonChinese scans the whole source, so pasting "ab" or a single digit
                    // is rejected outright.
                    if (containsNonChinese(source)) {
                        return "";
                    }
                    // Each inserted character is looked up in this literal, so one inside a longer
                    // multi-character paste is caught too.
                    if ("[\u72ad\u51f5\u5ddb\u5196\u6c35\u5ef4\u7e9f\u8ba0\u793b\u4ebb\u9485\u5b80\u4ea0\u5fc4\u8fb6\u5f0b\u9963\u5202\u961d\u51ab\u5369\u7592\u8279\u758b\u8c78\u5182\u5338\u624c\u4e2c\u5c6e\u8864\u52f9\u5f73\u5f61]".indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
                // No check fired, so the insertion is kept as typed.
                return null;
            }
        };
    }

    public boolean containsNonChinese(CharSequence text) {
        String regex = "[^\u4E00-\u9FA5]"; // 匹配非中文字符
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_real_name_layout);
        ButterKnife.bind(this);
        initSimpleHeader("实名信息");
        // Both values must be non-empty for the read-only card; if either is empty the editable
        // form is shown instead.
        String name = UserManager.getInstance().getUser().getName();
        String idCard = UserManager.getInstance().getUser().getIdNo();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
            // Left-to-right gradient between the two fixed colours, with a 5dp corner radius
            // converted to pixels for this screen.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT
                    , new int[]{Color.parseColor("#4665AD"), Color.parseColor("#5B7ECF")});
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(this, 5.0F));
            mClLayout.setBackground(gradientDrawable);
            mClLayout.setVisibility(View.VISIBLE);
            mLlEditLayout.setVisibility(View.GONE);
            mName.setText(name);
            mTvCard.setText(idCard);
        } else {
            // The name filter runs before the 10-character LengthFilter, so an insertion is first
            // screened for characters and then cut to fit the limit.
            mEtName.setFilters(new InputFilter[]{createNameFilter(), new InputFilter.LengthFilter(10) {
            }});
            mClLayout.setVisibility(View.GONE);
            mLlEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    public void onSubmit(View view) {
        // The checks run in order (empty name, empty ID, ID length), and the first one that fails
        // shows a toast and returns before any dialog or request is made.
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }
        String idCard = mEtIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号");
            return;
        }

        // Only the length is checked, so 17 or 19 characters are rejected; digits and the check
        // character are not inspected here.
        if (idCard.length() != 18) {
            showToast("请输入正确的身份证号");
            return;
        }

        // The dialog is created before the request goes out, and both callbacks close it through
        // dismissLoading.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show("提交中...");
        Map params = new HashMap<>();
        params.put("realName", name);
        params.put("idCardNo", idCard);
        // Sends the map as a JSON PUT to the ApiConfig.a base plus this path; the callback is
        // built with this activity.
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/mechan/authentication/name", params
                , new RequestCallback3<BCD<Object>>(this) {
                    @Override
                    public void onSuccess(BCD<Object> t) {
                        // The stored user object is changed in place and then persisted with
                        // saveUser.
                        User2 user = UserManager.getInstance().getUser();
                        StringBuilder stringBuilder = new StringBuilder();
                        if (name.length() > 1) {
                            for (int i = 0; i < name.length() - 1; i++) {
                                stringBuilder.append("*");
                            }
                            char lastName = name.charAt(name.length() - 1);
                            stringBuilder.append(lastName);
                        }
                        stringBuilder = new StringBuilder();
                        // Keeps the first four and the last four characters and puts a star in
                        // each position between them. For example, "123456789012345678" becomes
                        // "1234**********5678", which is 4 kept, 10 starred and 4 kept. onSubmit
                        // only lets 18-character values through, so this branch always runs.
                        if (idCard.length() > 8) {
                            for (int i = 0; i < 4; i++) {
                                stringBuilder.append(idCard.charAt(i));
                            }
                            for (int i = 4; i < idCard.length() - 4; i++) {
                                stringBuilder.append("*");
                            }
                            for (int i = idCard.length() - 4; i < idCard.length(); i++) {
                                stringBuilder.append(idCard.charAt(i));
                            }
                        }
                        // The card shows the name and the masked ID number from now on.
                        user.setName(name);
                        user.setIdNo(stringBuilder.toString());

                        // Persists the user first, then closes the dialog and the screen.
                        UserManager.getInstance().saveUser(user);
                        dismissLoading();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int subCode, String failureMessage, BCD<Object> response) {
                        super.onFailure(code, subCode, failureMessage, response);
                        dismissLoading();
                        // Uses the message carried in the parsed response and falls back to
                        // failureMessage when there is no response.
                        showToast(response != null ? response.getMessage() : failureMessage);
                    }
                });

    }

}
