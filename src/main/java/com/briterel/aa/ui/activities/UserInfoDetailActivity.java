/*
 * Shows the signed-in user's account settings and routes each row to an action. onResume fills the
 * rows from the user stored in UserManager, then refreshes the bank card, education and address
 * labels from the server. The nickname, avatar and certificate rows send their own requests and
 * write results back to the stored user. The avatar change runs in a fixed order: permission
 * request, image picker, upload of the compressed file, then an icon update with the uploaded
 * address. Certificate details are fetched in onCreate and kept in a field for the certificate
 * dialog.
 */
package com.briterel.aa.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ActivityAddress;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.ElectronicCertificateInfo;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.widget.ElectronicCertificateDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ColorRes;
import unnamed.CustomDialog;
import unnamed.DrawableRes;
import unnamed.HttpRequester;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.PermissionHelper;
import unnamed.PermissionUtils;
import unnamed.StringRes;
import unnamed.StyleRes;
import unnamed.IntentDataHelper;

/**
 * 个人信息详情Activity
 */
public class UserInfoDetailActivity extends BaseActivity implements PermissionHelper.PermissionCallback, View.OnClickListener {

    @BindView(3852)
    View mAvatarItem;
    @BindView(3851)
    ImageView mAvatar;
    @BindView(4097)
    View mDivider0;
    @BindView(4747)
    View mNameItem;
    @BindView(4745)
    TextView mName;
    @BindView(4098)
    View mDivider1;
    @BindView(4870)
    View mPhoneItem;
    @BindView(4866)
    TextView mPhone;
    @BindView(4099)
    View mDivider2;
    @BindView(4695)
    View mModifyPwdItem;
    @BindView(4100)
    View mDivider3;
    @BindView(4989)
    View mQualificationItem;
    @BindView(4986)
    TextView mQualification;
    @BindView(4987)
    ImageView mQualificationImg;
    @BindView(4988)
    View mQualificationEnter;
    @BindView(4101)
    View mDivider4;
    @BindView(5592)
    View mWknoItem;
    @BindView(5591)
    TextView mWkno;
    @BindView(4102)
    View mDivider5;
    @BindView(5268)
    View mTeamItem;
    @BindView(5267)
    TextView mTeam;

    @BindView(3863)
    View mBankCardItem;
    @BindView(3862)
    TextView mBankCard;

    /**
     * This activity is the helper's callback, so its answers arrive in onGranted and the other
     * PermissionCallback overrides. Android's permission results reach it through
     * onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper;
    /**
     * Set only by showCertificateDialog; while it is non-null it also receives permission results.
     */
    private ElectronicCertificateDialog certificateDialog;

    @BindView(5593)
    View wknoTwo;

    @BindView(4127)
    View educationItem;

    @BindView(3795)
    View addressItem;
    @BindView(3794)
    TextView address;
    @BindView(4126)
    TextView education;

    /**
     * Filled by loadCertificateInfo's success callback and null until a reply arrives; onClick
     * checks it before opening the dialog.
     */
    private ElectronicCertificateInfo certificateInfo;

    /**
     * The tip array passed in onCreate has one entry per permission in this same order: camera
     * first, then one storage tip for each storage permission.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_user_info_detail);
        ButterKnife.bind(this);
        initSimpleHeader("账户设置");
        permissionHelper = new PermissionHelper(this, PERMISSIONS, new String[]{
                getString(StringRes.camera_permission_tip),
                getString(StringRes.storage_permission_tip),
                getString(StringRes.storage_permission_tip),
        }, this);
        // The clickable rows share this activity as listener, and onClick tells them apart by
        // identity. The qualification row is wired in onResume instead.
        mAvatarItem.setOnClickListener(this);
        mNameItem.setOnClickListener(this);
        mModifyPwdItem.setOnClickListener(this);
        mBankCardItem.setOnClickListener(this);

        wknoTwo.setOnClickListener(this);
        educationItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);

        // Fetched once here so the certificate dialog can open at once; onClick fetches again if
        // this reply has not arrived.
        loadCertificateInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a stored user the screen cannot be filled, so it closes before any view is
        // touched.
        User2 user = UserManager.getInstance().getUser();
        if (user == null) {
            finish();
            return;
        }
        // Example: sex "1" picks the male placeholder and "2" the female one; anything else,
        // including null, keeps the default.
        int defPlaceHolder = DrawableRes.avatar_default;
        String gender = user.getSex();
        if (TextUtils.equals("1", gender)) {
            defPlaceHolder = DrawableRes.avatar_male;
        } else if (TextUtils.equals("2", gender)) {
            defPlaceHolder = DrawableRes.avatar_female;
        }
        ImageLoader.loadWithPlaceholder(this, user.getIcon(), mAvatar, defPlaceHolder);
        mName.setText(user.getName());
        mPhone.setText(user.getMobile());

        mTeam.setText(user.getGroupName());
        mWkno.setText(user.getStaffNo());

        // First drawn from the stored flag; loadUserInfo redraws it from the server value when
        // that reply returns.
        if (!user.isHasBankCard()) {
            mBankCard.setText("去绑定");
            mBankCard.setTextColor(getResources().getColor(ColorRes.status_pending));
        } else {
            mBankCard.setText("已绑定");
            mBankCard.setTextColor(getResources().getColor(ColorRes.status_done));
        }

        // There are three states. "1" shows the certified image and the enter arrow and hides the
        // text; "2" shows in-progress text; any other value shows not-certified text. Only one of
        // image or text is visible at a time.
        if (TextUtils.equals("1", user.getQualificationFlag())) {
            mQualificationImg.setVisibility(View.VISIBLE);
            mQualificationEnter.setVisibility(View.VISIBLE);
            mQualification.setText("已认证");
            mQualification.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", user.getQualificationFlag())) {
            mQualificationEnter.setVisibility(View.GONE);
            mQualification.setText("认证中");
            mQualification.setVisibility(View.VISIBLE);
            mQualificationImg.setVisibility(View.GONE);
        } else {
            mQualificationEnter.setVisibility(View.GONE);
            mQualification.setText("未认证");
            mQualification.setVisibility(View.VISIBLE);
            mQualificationImg.setVisibility(View.GONE);
        }
        // Set on every resume; setting the listener again only replaces the same one.
        mQualificationItem.setOnClickListener(this);

        // Both reloads run on every resume, so coming back from the pages opened by onClick
        // refreshes the bank card, education and address labels.
        loadUserInfo();

        loadAddress();
    }

    private void loadUserInfo() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/userBase/getUserInfo",
                null, new RequestCallback<String>(UserInfoDetailActivity.this) {

                    @Override
                    public void onFailure(int responseCode, int errorCode, String message, String response) {
                        super.onFailure(responseCode, errorCode, message, response);
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        try {
                            // Parses the raw reply text. A missing hasBankCard reads as false
                            // through optBoolean, so the stored flag is overwritten and saved
                            // either way. The label is then redrawn with the same rule onResume
                            // uses.
                            JSONObject jsonObject = new JSONObject(data);
                            User2 user = UserManager.getInstance().getUser();

                            if (jsonObject.optBoolean("hasBankCard")) {
                                user.setHasBankCard(true);
                                UserManager.getInstance().saveUser(user);
                            }else {
                                user.setHasBankCard(false);
                                UserManager.getInstance().saveUser(user);
                            }

                            if (!user.isHasBankCard()) {
                                mBankCard.setText("去绑定");
                                mBankCard.setTextColor(getResources().getColor(ColorRes.status_pending));
                            } else {
                                mBankCard.setText("已绑定");
                                mBankCard.setTextColor(getResources().getColor(ColorRes.status_done));
                            }

                            // A diplomaList with at least one entry marks education as filled. A
                            // missing, non-array or empty list shows the grey prompt.
                            JSONArray jsonArray = jsonObject.optJSONArray("diplomaList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                education.setText("已填写");
                                education.setTextColor(getResources().getColor(ColorRes.status_done));
                            } else {
                                education.setText("去填写");
                                education.setTextColor(Color.parseColor("#8A9095"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadCertificateInfo() {
        // The query needs the stored user's id; without a user nothing is requested and
        // certificateInfo keeps its value.
        User2 user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        String id = user.getUserId();
        HttpRequester.getInstance().get(ApiConfig.a + "/api/userBase/userInfo?userId="+id,
                null, new RequestCallback<ElectronicCertificateInfo>(this) {

                    @Override
                    public void onFailure(int responseCode, int errorCode, String message, String response) {
                        super.onFailure(responseCode, errorCode, message, response);
                    }

                    @Override
                    public void onSuccess(ElectronicCertificateInfo data) {
                        super.onSuccess(data);
                        // Only stores the reply. A click that started this fetch does not open the
                        // dialog; the next click does.
                        certificateInfo = data;
                    }
                });
    }

    @Override
    public boolean onDenied(int requestCode) {
        // The denial, never-ask-again and rationale cases are all passed to PermissionUtils with
        // this activity and the request code, and its answer is returned to the helper.
        return PermissionUtils.handleDenied(this, requestCode);
    }

    @Override
    public boolean onNeverAskAgain(int requestCode) {
        return PermissionUtils.handleNeverAskAgain(this, requestCode);
    }

    @Override
    public void onGranted(int requestCode) {
        // The only path into the picker, reached after permissionHelper reports the permissions
        // granted.
        openGallery2();
    }

    private void openGallery2() {
        // Configures single-image selection with the camera allowed, compression and a 1:1 crop,
        // so the picked item carries the compressed path that onActivityResult uploads.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(StyleRes.picture_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .previewVideo(true)
                .previewImage(false)
                .compress(true)
                .minimumCompressSize(2 * 1024)
                .recordVideoSecond(10)
                .enableCrop(true)
                .withAspectRatio(1, 1);
        Intent intent = new Intent(UserInfoDetailActivity.this, PictureSelectorActivity.class);
        // Started for result under PictureConfig.CHOOSE_REQUEST, the code onActivityResult checks.
        UserInfoDetailActivity.this.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST);
    }

    private void loadAddress() {
        // Sends a POST with no body. Failure resets the label to the grey prompt. Success marks it
        // filled only for a non-empty address; an empty address leaves the label as it was.
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/merchantActivity/queryAddress",
                null, new RequestCallback<ActivityAddress>(UserInfoDetailActivity.this) {

                    @Override
                    public void onFailure(int responseCode, int errorCode, String message, String response) {
                        super.onFailure(responseCode, errorCode, message, response);

                        address.setText("去填写");
                        address.setTextColor(Color.parseColor("#8A9095"));
                    }

                    @Override
                    public void onSuccess(ActivityAddress data) {
                        if (!TextUtils.isEmpty(data.getAddress())) {
                            address.setText("已填写");
                            address.setTextColor(getResources().getColor(ColorRes.status_done));
                        }
                    }
                });
    }

    @Override
    public boolean onShowRationale(int requestCode) {
        return PermissionUtils.shouldShowRationale(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the helper and, once a certificate dialog exists, to that dialog as well.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (certificateDialog != null) {
            certificateDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker's request code is handled; anything else stops
        // after super.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);

            if (localMedias != null && localMedias.size() > 0) {
                // Only the first picked item is used, through the compressed file that
                // compress(true) in openGallery2 asked for.
                LocalMedia localMedia = localMedias.get(0);
                uploadAvatar(new File(localMedia.getCompressPath()));
            }
        }
    }

    private void uploadAvatar(File file) {
        // Uploads the file as the multipart part pictures0. Success takes wwwurl from the first
        // returned entry; an empty list only closes the dialog.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("上传中...");
        Map<String, Object> params = new HashMap<>();
        params.put("pictures0", file);
        HttpRequester.getInstance().postMultipart(ApiConfig.a + "/resmgr/upload", null, null, params,
                new RequestCallback<List<Map<String, String>>>(this) {

                    @Override
                    public void onFailure(int responseCode, int errorCode, String content, String message) {
                        super.onFailure(responseCode, errorCode, content, message);
                        showToast(content);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(List<Map<String, String>> data) {
                        loadingDialog.dismiss();
                        if (data.size() > 0) {
                            String url = data.get(0).get("wwwurl");
                            // The new image is shown before modifyIcon saves it on the server; the
                            // next resume reloads the avatar from the stored icon.
                            ImageLoader.loadDefault(UserInfoDetailActivity.this, url, mAvatar);
                            modifyIcon(url);
                        }
                    }
                });
    }

    private void modifyIcon(final String url){
        // Saves the uploaded address as the user's icon. The stored user changes only after the
        // server accepts it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("修改中...");
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("icon", url);
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/userBase/modifyUserInfo", params,
                new RequestCallback3<BCD<Object>>(this) {
                    @Override
                    public void onFailure(int responseCode, int errorCode, String message, BCD<Object> response) {
                        super.onFailure(responseCode, errorCode, message, response);
                        showToast(response != null ? response.getMessage() : message);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BCD<Object> response) {
                        super.onSuccess(response);
                        loadingDialog.dismiss();
                        showToast("修改成功");
                        User2 user = UserManager.getInstance().getUser();
                        if (user != null) {
                            user.setIcon(url);
                            UserManager.getInstance().saveUser(user);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The name row edits the nickname.
        if (v == mNameItem) {
            showNickNameDialog();
        } else if (v == mQualificationItem) {
            // Flag "2" only shows a toast. "1" opens the dialog, or reloads the info if it has not
            // arrived yet. Any other flag starts the identity confirmation.
            if (TextUtils.equals("2", UserManager.getInstance().getUser().getQualificationFlag())) {
                showToast("执业认证中，请耐心等待");
                return;
            }  else if (TextUtils.equals("1", UserManager.getInstance().getUser().getQualificationFlag())) {
                if (certificateInfo != null) {
                    showCertificateDialog(certificateInfo);
                } else {
                    loadCertificateInfo();
                }
            } else {
                startActivity(new Intent(this, CertificationActivity.class));
            }
        } else if (v == mBankCardItem) {
            // The bank card, staff number, education and address rows open web pages through
            // IntentDataHelper; their labels refresh on the next onResume.
            IntentDataHelper.getInstance().openUrl(this, "https://h5.example/apps/my/bankSet?isOk=1");
        } else if (v == mAvatarItem) {
            // The avatar flow starts with this permission request, and onGranted continues it.
            permissionHelper.request("存储权限", "以便您相册功能正常使用");
        } else if (mModifyPwdItem == v) {
            startActivity(new Intent(this, ModifyPwdActivity.class));
        } else if (wknoTwo == v) {
            IntentDataHelper.getInstance().openUrl(this, "https://h5.example/apps/my/upstreamNum");
        } else if (educationItem == v) {
            IntentDataHelper.getInstance().openUrl(this, "https://h5.example/apps/sign/education");
        } else if (addressItem == v) {
            IntentDataHelper.getInstance().openUrl(this, "https://h5.example/apps/mailingaddress");
        }
    }

    /**
     * Asks for a new nickname and saves it on the server; NickNameModifyCallback then updates the
     * stored user and the name row.
     */
    private void showNickNameDialog() {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        User2 user = UserManager.getInstance().getUser();
        // Prefilled with the current nickname and the cursor placed at the end; with no stored
        // user the field starts empty.
        input.setText(user != null ? user.getNickName() : "");
        input.setSelection(input.length());
        new CustomDialog.Builder(this)
                .setTitle("修改昵称")
                .setView(input)
                .setNegativeButton(StringRes.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(StringRes.confirm, (dialog, which) -> {
                    String nickName = input.getText().toString().trim();
                    // A blank entry returns before the dismiss call, so no request is made.
                    if (TextUtils.isEmpty(nickName)) {
                        showToast("请输入昵称");
                        return;
                    }
                    dialog.dismiss();
                    LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.show("修改中...");
                    Map<String, Object> params = new HashMap<>();
                    params.put("nickName", nickName);
                    // The trimmed name goes to the callback, which writes it to the stored user
                    // and the name row only on success.
                    HttpRequester.getInstance().postJson(ApiConfig.a + "/app/userBase/modifyUserInfo", params,
                            new NickNameModifyCallback(this, nickName, loadingDialog));
                })
                .create()
                .show();
    }

    private void showCertificateDialog(ElectronicCertificateInfo certificateInfo) {
        certificateDialog = new ElectronicCertificateDialog(this, certificateInfo).show();
    }
}
