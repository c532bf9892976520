/*
 * Lets the user edit the settings of a shareable card, with a live preview. The server's settings
 * are loaded into the form and then kept in step with every edit, and the whole object is posted
 * back on submit. onCreate wires the listeners and calls loadSettings, whose fetch fills the views
 * and draws the preview. After that, each switch, dialog, QR-type button or upload changes the
 * shared settings object and then calls refreshCardPreview. Picking an image runs from a
 * PermissionHelper through onGranted to the picture selector (request code 188 or 189), then
 * onActivityResult and uploadImage, which stores the returned URL.
 */
package com.briterel.aa.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.briterel.aa.entry.ShareHelperSettings;
import com.briterel.aa.entry.UploadFile;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingActivity;
import com.briterel.aa.ui.widget.SwitchButton;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.CustomDialog;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.HttpRequester;
import unnamed.ImageLoader;
import unnamed.InitialLoad;
import unnamed.LoadingDialog;
import unnamed.PermissionHelper;
import unnamed.PermissionUtils;
import unnamed.ShareHelperBinding;
import unnamed.StringRes;
import unnamed.StyleRes;
import unnamed.TitleDialogBinding;
import unnamed.IntentDataHelper;
import unnamed.WorkYearPickerBinding;

public class ShareHelperSettingsActivity extends ViewBindingActivity<ShareHelperBinding> implements View.OnClickListener, PermissionHelper.PermissionCallback {

    /**
     * Order matters: the title arrays built in onCreate pair entry by entry with this list (a
     * camera title, then a storage title for each of the two storage permissions).
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Owns the permission requests started from the album button; its request code later decides
     * that a granted pick replaces the icon (activity request 188).
     */
    public PermissionHelper iconPermissionHelper;
    /**
     * Owns the permission requests started from the QR button; its request code makes a granted
     * pick replace qrCode (activity request 189).
     */
    public PermissionHelper qrPermissionHelper;
    /**
     * The single mutable model every handler reads and writes; it is null until the first
     * successful fetch assigns it, and submitSettings serializes it field by field.
     */
    public ShareHelperSettings settings;


    /**
     * Only the exact string "1" counts as on, so null, "0", "" or anything else reads as off; the
     * switch handlers write "1" or "0" back to keep this encoding.
     */
    public final boolean isFlagOn(String flag){
        return TextUtils.equals("1",flag);
    }

    /**
     * Runs the first fetch with a visible loading dialog; onCreate calls it after all listeners
     * are in place.
     */
    @InitialLoad
    public final void loadSettings(){
        fetchSettings(true);
    }


    /**
     * Loads settings from the server and repaints the whole form. The loading dialog exists only
     * when showLoading is true, so a failure without it shows nothing here beyond what the base
     * callback does. The re-fetch after the edit page returns (request 190) passes false. This
     * assumes the response object is non-null, since its fields are read right away.
     */
    public final void fetchSettings(boolean showLoading){
        LoadingDialog loadingDialog;
        if (showLoading){
            loadingDialog = new LoadingDialog(this,getBinding().loadingAnchor,this);
            loadingDialog.show(getResources().getString(StringRes.loading));
        }else{
            loadingDialog = null;
        }

        HttpRequester.getInstance().get(ApiConfig.a+"/api/userCarte/query/detail",null,new RequestCallback<ShareHelperSettings>(){
            @Override
            public void onSuccess(ShareHelperSettings result) {
                super.onSuccess(result);
                if (loadingDialog != null) loadingDialog.dismiss();
                // The response replaces the shared settings wholesale, so any unsaved local edits
                // are discarded.
                settings = result;
                // The empty title gets a default before it is shown or used in the preview. The
                // work-year default is the same text the picker builds for its first entry, so
                // showWorkYearDialog then finds it at index 0.
                if (TextUtils.isEmpty(settings.title)) settings.title = "资深保险经纪人";
                if (TextUtils.isEmpty(settings.workYear)) settings.workYear = "1年";

                getBinding().titleText.setText(settings.title);
                getBinding().carteNameInput.setText(settings.carteName);
                getBinding().carteMobileInput.setText(settings.carteMobile);
                getBinding().workYearText.setText(settings.workYear);
                ImageLoader.loadWithPlaceholder(ShareHelperSettingsActivity.this,settings.icon,getBinding().iconImage, DrawableRes.placeholder);
                // With no saved sign, the sign becomes name plus mobile joined with no separator,
                // for example "A" and "123" give "A123".
                if (TextUtils.isEmpty(settings.sign)){
                    settings.sign = settings.carteName+settings.carteMobile;
                }
                getBinding().signInput.setText(settings.sign);
                // Keeps settings.sign equal to the sign input's text after each edit, including
                // the setText above once the watcher is attached later in the same call.
                getBinding().signInput.addTextChangedListener(new TextWatcher(){

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        settings.sign = editable.toString();
                    }
                });

                // For each section, the switch state and the visibility of its layout both come
                // from the same "1" flag, so the form opens matching the stored flags.
                getBinding().signSwitch.setChecked(isFlagOn(settings.showSign));
                getBinding().signInput.setVisibility(isFlagOn(settings.showSign)?View.VISIBLE:View.GONE);

                getBinding().carteSwitch.setChecked(isFlagOn(settings.showCarte));
                getBinding().carteLayout.setVisibility(isFlagOn(settings.showCarte)?View.VISIBLE:View.GONE);

                getBinding().iconSwitch.setChecked(isFlagOn(settings.showIcon));
                getBinding().iconLayout.setVisibility(isFlagOn(settings.showIcon)?View.VISIBLE:View.GONE);

                getBinding().titleSwitch.setChecked(isFlagOn(settings.showTitle));
                getBinding().titleLayout.setVisibility(isFlagOn(settings.showTitle)?View.VISIBLE:View.GONE);

                getBinding().workYearSwitch.setChecked(isFlagOn(settings.showWorkYear));
                getBinding().workYearLayout.setVisibility(isFlagOn(settings.showWorkYear)?View.VISIBLE:View.GONE);

                // The store and consultant rows appear only when their URLs are non-empty; there
                // is no switch for them.
                getBinding().wechatStoreLayout.setVisibility(TextUtils.isEmpty(settings.wechatStoreUrl)?View.GONE:View.VISIBLE);
                getBinding().consultantLayout.setVisibility(TextUtils.isEmpty(settings.consultantUrl)?View.GONE:View.VISIBLE);

                // When none of the preview image, store QR or consultant QR exists, only the
                // user's own uploaded QR can be shown, so the type is forced to 2 whatever the
                // server sent.
                if (TextUtils.isEmpty(settings.previewImg) && TextUtils.isEmpty(settings.wechatStoreQrCode) && TextUtils.isEmpty(settings.consultantQrCode)){
                    settings.qrCodeType = 2;
                }
                if (TextUtils.isEmpty(settings.qrCode)){
                    getBinding().qrActionText.setText("上传二维码");
                }else{
                    getBinding().qrActionText.setText("变更二维码");
                }
                // All four type buttons are cleared first so that at most one stays selected. A
                // qrCodeType outside 1 to 4 leaves none selected.
                getBinding().qrTypeOneButton.setSelected(false);
                getBinding().qrTypeTwoButton.setSelected(false);
                getBinding().qrTypeThreeButton.setSelected(false);
                getBinding().qrTypeFourButton.setSelected(false);
                if (settings.qrCodeType == 1){
                    getBinding().qrTypeOneButton.setSelected(true);
                }else if (settings.qrCodeType == 2){
                    getBinding().qrTypeTwoButton.setSelected(true);
                }else if (settings.qrCodeType == 3){
                    getBinding().qrTypeThreeButton.setSelected(true);
                }else if (settings.qrCodeType == 4){
                    getBinding().qrTypeFourButton.setSelected(true);
                }

                getBinding().qrSwitch.setChecked(isFlagOn(settings.showQrCode));
                getBinding().qrLayout.setVisibility(isFlagOn(settings.showQrCode)?View.VISIBLE:View.GONE);
                // Runs last so the preview reads the defaults and the forced QR type set above.
                refreshCardPreview();

            }

            @Override
            public void onFailure(int errorType, int errorCode, String message, String detail) {
                super.onFailure(errorType, errorCode, message, detail);
                if (loadingDialog != null) loadingDialog.showError(message);
            }
        });

    }

    /**
     * Checks name and mobile, then the QR rule, and stops at the first failure with a toast. It
     * then posts every declared field of the settings object, keyed by its field name. A field
     * whose read throws is logged and left out of the map. Only success closes the activity. A
     * failure keeps the screen open with the server message, so the user can retry.
     */
    public final void submitSettings(){
        if (TextUtils.isEmpty(settings.carteName)){
            Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(settings.carteMobile)){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // A personal QR upload is required only if it would actually appear: card shown, QR shown,
        // type 2, and no qrCode yet. Hiding either section skips the check.
        if (isFlagOn(settings.showCarte) && isFlagOn(settings.showQrCode) && settings.qrCodeType == 2 && TextUtils.isEmpty(settings.qrCode)){
            Toast.makeText(this,"请上传个人微信二维码",Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getResources().getString(StringRes.loading));
        Map<String,Object> params = new HashMap<>();
        for (Field field:settings.getClass().getDeclaredFields()){
            try {
                params.put(field.getName(),field.get(settings));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HttpRequester.getInstance().postJson(ApiConfig.a+"/api/userCarte/edit",params,new RequestCallback<Boolean>(this){
            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(int errorType, int errorCode, String message, String detail) {
                super.onFailure(errorType, errorCode, message, detail);
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turning the icon on or off shows or hides the upload row, stores "1" or "0", and redraws the
     * preview. The remaining switch handlers follow the same three steps.
     */
    private void onIconSwitchChanged(SwitchButton buttonView, boolean isChecked){
        getBinding().iconLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
        settings.showIcon = isChecked?"1":"0";
        refreshCardPreview();
    }

    private void onTitleSwitchChanged(SwitchButton buttonView, boolean isChecked){
        getBinding().titleLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
        settings.showTitle = isChecked?"1":"0";
        refreshCardPreview();
    }
    /**
     * Trims the typed title and rejects an empty result while leaving the dialog open, so the user
     * can correct it. A valid title closes the dialog, then updates the model, the row text and
     * the preview.
     */
    private void onTitleConfirmed(TitleDialogBinding dialogBinding, CustomDialog dialog, View v){
        String title = dialogBinding.input.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            Toast.makeText(getApplicationContext(),"职位不能为空",Toast.LENGTH_SHORT).show();
        }else{
            dialog.dismiss();
            settings.title = title;
            getBinding().titleText.setText(settings.title);
            refreshCardPreview();
        }
    }

    private void onWorkYearSwitchChanged(SwitchButton buttonView, boolean isChecked){
        getBinding().workYearLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
        settings.showWorkYear = isChecked?"1":"0";
        refreshCardPreview();
    }

    /**
     * The wheel's selected index maps straight into the list the dialog built; for example index 2
     * gives the third entry, "3" with the year suffix.
     */
    private void onWorkYearSelected(Dialog dialog,List<String> workYears,WorkYearPickerBinding pickerBinding,View v){
        dialog.dismiss();
        String workYear = workYears.get(pickerBinding.wheelView.getSelectedItem());
        getBinding().workYearText.setText(workYear);
        settings.workYear = workYear;
        refreshCardPreview();
    }


    /**
     * Turning the QR section on with no type button selected selects the first button so one type
     * always appears chosen.
     */
    private void onQrSwitchChanged(SwitchButton buttonView, boolean isChecked){
        if (isChecked && !getBinding().qrTypeOneButton.isSelected()
                && !getBinding().qrTypeTwoButton.isSelected()
                && !getBinding().qrTypeThreeButton.isSelected()
                && !getBinding().qrTypeFourButton.isSelected()){
            getBinding().qrTypeOneButton.setSelected(true);
        }
        getBinding().qrLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
        settings.showQrCode = isChecked?"1":"0";
        refreshCardPreview();
    }

    /**
     * Only the sign input's visibility and the flag change here; the card preview does not show
     * the sign, so no redraw follows.
     */
    private void onSignSwitchChanged(SwitchButton buttonView, boolean isChecked){
        getBinding().signInput.setVisibility(isChecked?View.VISIBLE:View.GONE);
        settings.showSign = isChecked?"1":"0";
    }


    private void onCarteSwitchChanged(SwitchButton buttonView,boolean isChecked){
        getBinding().carteLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
        settings.showCarte = isChecked?"1":"0";
        refreshCardPreview();
    }

    // Copies the tapped preset title into the input and moves the cursor to its end
    public static void onPresetTitleSelected(TitleDialogBinding dialogBinding, View v){
        String title = ((TextView) v).getText().toString();
        dialogBinding.input.setText(title);
        dialogBinding.input.setSelection(title.length());
    }

    public static void dismissSettingsDialog(CustomDialog dialog, View v){
        dialog.dismiss();
    }

    public static void dismissBottomSheet(Dialog dialog, View v){
        dialog.dismiss();
    }

    /**
     * Opens the title dialog seeded with the current title. Tapping a preset copies it into the
     * input, and cancel just closes. Confirm goes through onTitleConfirmed, which validates before
     * it saves.
     */
    public final void showTitleEditDialog(){
        TitleDialogBinding dialogBinding = TitleDialogBinding.inflate(getLayoutInflater());
        CustomDialog dialog = new CustomDialog.Builder(this).setBackground(ColorRes.dialogBackground).setView(dialogBinding.getRoot()).create();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Computes a width of 80% of the display; for example a 1080-pixel display gives 864.
        lp.width = (int)(display.getWidth()*0.8); //设置宽度
        dialog.show();
        dialogBinding.input.setText(settings.title);

        View.OnClickListener presetChooseListener = (v)->onPresetTitleSelected(dialogBinding,v);
        dialogBinding.presetOne.setOnClickListener(presetChooseListener);
        dialogBinding.presetTwo.setOnClickListener(presetChooseListener);
        dialogBinding.presetThree.setOnClickListener(presetChooseListener);
        dialogBinding.presetFour.setOnClickListener(presetChooseListener);

        dialogBinding.cancelButton.setOnClickListener((v)->dismissSettingsDialog(dialog,v));
        dialogBinding.confirmButton.setOnClickListener((v)->onTitleConfirmed(dialogBinding,dialog,v));
    }

    /**
     * Redraws the card from settings, and does nothing at all while the card flag is off, so the
     * preview keeps its last state. The title line joins the title and a prefixed work year with a
     * single space. When only one is on, there is no leading space. When both are off, the line is
     * hidden. The QR image shows the URL for the current type: 1 for previewImg, 2 for qrCode, 3
     * for wechatStoreQrCode, 4 for consultantQrCode.
     */
    public final void refreshCardPreview(){
        if (isFlagOn(settings.showCarte)) {
            if (isFlagOn(settings.showIcon)){
                getBinding().cardIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadDefault(this,settings.icon,getBinding().cardIcon);
            }else{
                getBinding().cardIcon.setVisibility(View.GONE);
            }
            StringBuilder titleBuilder = new StringBuilder();
            if (isFlagOn(settings.showTitle)) {
                titleBuilder.append(settings.title);
            }
            if (isFlagOn(settings.showWorkYear)){
                if (titleBuilder.length()>0){
                    titleBuilder.append(" ");
                }
                titleBuilder.append("从业").append(settings.workYear);
            }
            if (titleBuilder.length()>0){
                getBinding().cardTitleText.setVisibility(View.VISIBLE);
                getBinding().cardTitleText.setText(titleBuilder.toString());
            }else{
                getBinding().cardTitleText.setVisibility(View.GONE);
            }
            getBinding().cardNameText.setText(settings.carteName);
            getBinding().cardMobileText.setText(settings.carteMobile);
            if (isFlagOn(settings.showQrCode)) {
                getBinding().cardQrImage.setVisibility(View.VISIBLE);
                // With any other type value, the QR image is made visible but no load is started.
                if (settings.qrCodeType == 1){
                    ImageLoader.loadWithPlaceholder(this,settings.previewImg,getBinding().cardQrImage,DrawableRes.qrPlaceholder);
                }else if (settings.qrCodeType == 2){
                    ImageLoader.loadWithPlaceholder(this,settings.qrCode,getBinding().cardQrImage,DrawableRes.qrPlaceholder);
                }else if (settings.qrCodeType == 3){
                    ImageLoader.loadWithPlaceholder(this,settings.wechatStoreQrCode,getBinding().cardQrImage,DrawableRes.qrPlaceholder);
                }else if (settings.qrCodeType == 4){
                    ImageLoader.loadWithPlaceholder(this,settings.consultantQrCode,getBinding().cardQrImage,DrawableRes.qrPlaceholder);
                }
            }else {
                getBinding().cardQrImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds 21 choices, 1 to 20 with the year suffix, then a final "over 20" entry. It preselects
     * the stored year, so a default of the first entry lands on index 0. The indexOf call returns
     * -1 when the stored text is not in the list, and any exception setCurrentPosition throws is
     * swallowed, so the dialog still opens.
     */
    public final void showWorkYearDialog(){
        WorkYearPickerBinding pickerBinding = WorkYearPickerBinding.inflate(getLayoutInflater());
        List<String> datasourceStr = new ArrayList<>();
        for (int i=1;i<=20;i++){
            datasourceStr.add(i+"年");
        }
        datasourceStr.add("20年以上");

        pickerBinding.wheelView.setNotLoop();
        pickerBinding.wheelView.setTextSize(18f);
        pickerBinding.wheelView.setCenterTextColor(Color.parseColor("#3C464F"));
        pickerBinding.wheelView.setItemsVisibleCount(7);
        pickerBinding.wheelView.setOuterTextColor(Color.parseColor("#999999"));
        pickerBinding.wheelView.setDividerColor(Color.parseColor("#F2F2F5"));
        pickerBinding.wheelView.setItems(datasourceStr);
        try {
            pickerBinding.wheelView.setCurrentPosition(datasourceStr.indexOf(settings.workYear));
        }catch (Exception ignore){}

        Dialog dialog = new BottomSheetDialog(this, StyleRes.bottomSheetTheme);
        dialog.setContentView(pickerBinding.getRoot());
        dialog.show();

        pickerBinding.cancelButton.setOnClickListener((v)->dismissBottomSheet(dialog,v));
        pickerBinding.confirmButton.setOnClickListener((v)->onWorkYearSelected(dialog,datasourceStr,pickerBinding,v));
    }

    /**
     * Replaces settings with a fresh server copy without touching any view or the preview, and
     * without a loading dialog or failure handling; onActivityResult uses it for request 191.
     */
    public final void reloadSettings(){
        HttpRequester.getInstance().get(ApiConfig.a+"/api/userCarte/query/detail",null,new RequestCallback<ShareHelperSettings>(){
            @Override
            public void onSuccess(ShareHelperSettings result) {
                super.onSuccess(result);
                settings = result;
            }
        });
    }

    /**
     * Uploads one file as multipart part "pictures0". Code 188 makes the returned URL the icon and
     * shows it in the upload row. Code 189 makes it the personal QR. Either way the preview is
     * redrawn. On failure the toast prefers the server's message inside the response body when one
     * came back.
     */
    public final void uploadImage(File file,int requestCode){
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("上传中...");

        Map<String,Object> params = new HashMap<>();
        params.put("pictures0",file);

        HttpRequester.getInstance().postMultipart(ApiConfig.a+"/resmgr/upload", null,null,params,new RequestCallback3<UploadFile>(ShareHelperSettingsActivity.this) {

            @Override
            public void onSuccess(UploadFile result) {
                loadingDialog.dismiss();
                if (requestCode == 188){
                    ImageLoader.loadDefault(ShareHelperSettingsActivity.this,result.getUrl(),getBinding().iconImage);
                    settings.icon = result.getUrl();
                }else if (requestCode == 189){
                    settings.qrCode = result.getUrl();
                }
                refreshCardPreview();
            }

            @Override
            public void onFailure(int errorType, int errorCode, String message, UploadFile data) {
                super.onFailure(errorType, errorCode, message, data);
                showToast(data!=null?data.msg:message);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Codes 188 and 189 come from openPictureSelector. Only a successful pick with at least one
     * item is uploaded, and only the first item's compressed path is used. 190 returns from the
     * card edit page and re-fetches without a loading dialog, and 191 only refreshes the model.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 188:
            case 189:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    if (selectList!=null && selectList.size()>0){
                        uploadImage(new File(selectList.get(0).getCompressPath()),requestCode);
                    }
                }
                break;
            case 190:
                fetchSettings(false);
                break;
            case 191:
                reloadSettings();
                break;
        }
    }

    /**
     * Configures a single-image, camera-enabled, compressed, square-cropped pick, then starts the
     * selector activity. The permission request code picks the result code: the icon helper's
     * gives 188, the QR helper's gives 189, and a code neither helper owns starts nothing.
     */
    public final void openPictureSelector(int requestCode){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(StyleRes.pictureSelectorTheme)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(1)//单选
                .isCamera(true)
                .previewVideo(true)
                .compress(true)
                .minimumCompressSize(2048)
                .recordVideoSecond(10)
                .enableCrop(true)
                .withAspectRatio(1,1);

        Intent intent = new Intent(this,PictureSelectorActivity.class);
        if (iconPermissionHelper.ownsRequestCode(requestCode)){
            startActivityForResult(intent, 188);
        }else if (qrPermissionHelper.ownsRequestCode(requestCode)){
            startActivityForResult(intent, 189);
        }
    }

    /**
     * Wires every click and switch listener before loadSettings runs. The name and mobile watchers
     * copy the trimmed text into settings, which also captures the values the fetch fills in. Two
     * separate helpers with identical permissions exist only so that a grant can be traced back to
     * the button that asked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("朋友圈名片设置");
        getBinding().editCardButton.setOnClickListener(this);
        getBinding().albumButton.setOnClickListener(this);
        getBinding().qrTypeOneButton.setOnClickListener(this);
        getBinding().qrTypeTwoButton.setOnClickListener(this);
        getBinding().qrTypeThreeButton.setOnClickListener(this);
        getBinding().qrTypeFourButton.setOnClickListener(this);
        getBinding().qrPermissionButton.setOnClickListener(this);
        getBinding().workYearLayout.setOnClickListener(this);
        getBinding().titleLayout.setOnClickListener(this);
        getBinding().previewButton.setOnClickListener(this);
        getBinding().wechatStoreButton.setOnClickListener(this);
        getBinding().consultantButton.setOnClickListener(this);

        getBinding().submitButton.setOnClickListener(this);
        getBinding().iconSwitch.setOnCheckedChangeListener((SwitchButton buttonView, boolean isChecked)->onIconSwitchChanged(buttonView,isChecked));
        getBinding().titleSwitch.setOnCheckedChangeListener((SwitchButton buttonView, boolean isChecked)->onTitleSwitchChanged(buttonView,isChecked));
        getBinding().workYearSwitch.setOnCheckedChangeListener((SwitchButton buttonView, boolean isChecked)->onWorkYearSwitchChanged(buttonView,isChecked));
        getBinding().qrSwitch.setOnCheckedChangeListener((SwitchButton buttonView, boolean isChecked)->onQrSwitchChanged(buttonView,isChecked));
        getBinding().signSwitch.setOnCheckedChangeListener((SwitchButton buttonView, boolean isChecked)->onSignSwitchChanged(buttonView,isChecked));
        getBinding().carteSwitch.setOnCheckedChangeListener((SwitchButton buttonView, boolean isChecked)->onCarteSwitchChanged(buttonView,isChecked));

        getBinding().carteNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                settings.carteName = getBinding().carteNameInput.getText().toString().trim();
            }
        });

        getBinding().carteMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                settings.carteMobile = getBinding().carteMobileInput.getText().toString().trim();
            }
        });

        iconPermissionHelper = new PermissionHelper(this,PERMISSIONS,new String[]{getString(StringRes.permissionCameraTitle),getString(StringRes.storagePermissionTitle),getString(StringRes.storagePermissionTitle)},this);
        qrPermissionHelper = new PermissionHelper(this,PERMISSIONS,new String[]{getString(StringRes.permissionCameraTitle),getString(StringRes.storagePermissionTitle),getString(StringRes.storagePermissionTitle)},this);
        loadSettings();
    }

    /**
     * One listener serves every button. Each QR type button selects itself, clears the other
     * three, stores its number 1 to 4 and redraws. The edit button expects a result (190) so the
     * form is re-fetched on return. The preview button does not.
     */
    @Override
    public void onClick(View v) {
        if (v==getBinding().editCardButton){
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url","https://h5.cardsite.example/apps/editBusinessCard?isOpen=1");
            startActivityForResult(intent, 190);
        }else if (v==getBinding().albumButton){
            iconPermissionHelper.request("存储和相机权限","以便您相册功能正常使用");
        }else if (getBinding().qrTypeOneButton == v){
            getBinding().qrTypeOneButton.setSelected(true);
            getBinding().qrTypeTwoButton.setSelected(false);
            getBinding().qrTypeThreeButton.setSelected(false);
            getBinding().qrTypeFourButton.setSelected(false);
            settings.qrCodeType = 1;
            refreshCardPreview();
        }else if (getBinding().qrTypeTwoButton == v){
            getBinding().qrTypeOneButton.setSelected(false);
            getBinding().qrTypeTwoButton.setSelected(true);
            getBinding().qrTypeThreeButton.setSelected(false);
            getBinding().qrTypeFourButton.setSelected(false);
            settings.qrCodeType = 2;
            refreshCardPreview();
        }else if (getBinding().qrTypeThreeButton == v){
            getBinding().qrTypeOneButton.setSelected(false);
            getBinding().qrTypeTwoButton.setSelected(false);
            getBinding().qrTypeThreeButton.setSelected(true);
            getBinding().qrTypeFourButton.setSelected(false);
            settings.qrCodeType = 3;
            refreshCardPreview();
        }else if (getBinding().qrTypeFourButton == v){
            getBinding().qrTypeOneButton.setSelected(false);
            getBinding().qrTypeTwoButton.setSelected(false);
            getBinding().qrTypeThreeButton.setSelected(false);
            getBinding().qrTypeFourButton.setSelected(true);
            settings.qrCodeType = 4;
            refreshCardPreview();
        }else if (v == getBinding().qrPermissionButton){
            qrPermissionHelper.request("存储和相机权限","以便您相册功能正常使用");
        }else if (v==getBinding().workYearLayout){
            showWorkYearDialog();
        }else if (v==getBinding().titleLayout){
            showTitleEditDialog();
        }else if (v==getBinding().submitButton){
            submitSettings();
        }else if (v==getBinding().previewButton){
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url","https://h5.cardsite.example/apps/businessCard");
            startActivity(intent);
        }else if (v==getBinding().wechatStoreButton){
            IntentDataHelper.getInstance().openUrl(this,settings.wechatStoreUrl);
        }else if (v==getBinding().consultantButton){
            IntentDataHelper.getInstance().openUrl(this,settings.agnetConsultantUrl);
        }
    }


    /**
     * Each helper is given every permission result, after a null check because the helpers are
     * created only in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (iconPermissionHelper != null){
            iconPermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        if (qrPermissionHelper != null){
            qrPermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * Reached after either helper's request is granted; the request code is passed on so
     * openPictureSelector can tell the icon pick from the QR pick.
     */
    @Override
    public void onGranted(int requestCode) {
        openPictureSelector(requestCode);
    }

    @Override
    public boolean onDenied(int requestCode) {
        return false;
    }

    @Override
    public boolean onNeverAskAgain(int requestCode) {
        return false;
    }

    /**
     * Whether to explain the request first is decided by PermissionUtils for this request code.
     */
    @Override
    public boolean onShowRationale(int requestCode) {
        return PermissionUtils.shouldShowRationale(this,requestCode);
    }


}
