/*
 * Builds a full-screen, full-width dialog that shows a practitioner's electronic certificate from
 * an ElectronicCertificateInfo and lets the user save or upload an image of it. The constructor
 * stores the context and data, then initDialog inflates the binding and calls bindData, which
 * fills the text views and wires the close, save and upload buttons. Save and upload each first
 * request storage permission through a new PermissionHelper. The after-permission steps render the
 * certificate layout to a JPEG in the cache directory with captureToFile. That file is then either
 * copied to the gallery or posted as multipart, after which the returned URL is opened.
 */
package com.briterel.aa.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.luck.picture.lib.R;
import com.briterel.aa.entry.ElectronicCertificateInfo;
import com.briterel.aa.entry.UploadFile;
import com.briterel.aa.http.RequestCallback3;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.CallbackHelper;
import unnamed.CertificateBinding;
import unnamed.HttpRequester;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.PermissionHelper;
import unnamed.SavePermissionCallback;
import unnamed.StringRes;
import unnamed.StyleRes;
import unnamed.ToastUtils;
import unnamed.UploadPermissionCallback;
import unnamed.ViewerHelper;

/**
 * 电子执业证dialog
 */
public class ElectronicCertificateDialog {

    /**
     * Cast to Activity for permissions, strings, the loading dialog and the viewer, so it must be
     * an Activity.
     */
    public Context context;
    public Dialog dialog;
    public CertificateBinding binding;
    public ElectronicCertificateInfo certificateInfo;
    /**
     * Replaced on each save or upload press, so only the most recent helper receives forwarded
     * permission results.
     */
    public PermissionHelper permissionRequest;

    public final void initDialog() {
        binding = CertificateBinding.inflate(LayoutInflater.from(context));
        dialog = new Dialog(context, StyleRes.dialogStyle);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(binding.getRoot());
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width fills the screen while height keeps the layout's own value, and the window is
        // centred.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        // Outside taps do not dismiss the dialog; the close icon calls dismiss explicitly.
        dialog.setCanceledOnTouchOutside(false);
        dialogWindow.setWindowAnimations(R.style.PictureThemeDialogWindowStyle);
        bindData();
    }

    @SuppressLint("SetTextI18n")
    public final void bindData() {
        binding.tvName.setText("从业人员：" + certificateInfo.getName());
        binding.tvSex.setText("性别：" + certificateInfo.getSex());
        binding.tvCardNo.setText("身份证后四位：" + certificateInfo.getCardNo());
        binding.tvCertNo.setText("执业证编号：" + certificateInfo.getCertNo());
        binding.tvCertStatus.setText("执业证状态：" + certificateInfo.getCertStatus());
        binding.tvOrgName.setText("所属公司：" + certificateInfo.getOrgName());

        // Skips the load when the photo URL is null or empty, which leaves the layout's own image
        // in place.
        if (!TextUtils.isEmpty(certificateInfo.getEntryPhoto())) {
            ImageLoader.loadDefault(context, certificateInfo.getEntryPhoto(), binding.ivPhoto);
        }

        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.btnSave.setOnClickListener(this::requestSavePermission);
        binding.btnUpload.setOnClickListener(this::requestUploadPermission);
    }

    private void onCloseClick(View v) {
        dialog.dismiss();
    }

    private void requestSavePermission(View v) {
        // Both entries share one display name, so read and write are presented to the user as a
        // single storage permission.
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        String[] permissionNames = new String[]{
                ((Activity) context).getString(StringRes.storage_permission),
                ((Activity) context).getString(StringRes.storage_permission)
        };
        SavePermissionCallback callback = new SavePermissionCallback(this);
        permissionRequest = new PermissionHelper((Activity) context, permissions, permissionNames, callback);
        permissionRequest.request("存储权限", "以便您保存图片功能正常使用");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays null until a save or upload button is pressed; before that the forwarded result is
        // dropped.
        if (permissionRequest != null) permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The permission code is ignored; the save runs unconditionally once this is reached.
     */
    private void saveImageAfterPermission(int code) {
        saveImage();
    }

    public final void saveImage() {
        File file = captureToFile();
        ImageLoader.saveImageToGallery(context, file.getAbsolutePath(), new ImageLoader.Callback() {
            @Override
            public void onSuccess(String savePath) {
                // Posting through btnSave runs the toast on the view's UI thread, whichever thread
                // delivers the gallery result.
                binding.btnSave.post(this::showSaved);
            }

            @Override
            public void onError() {
                CallbackHelper.onError(this);
            }

            private void showSaved() {
                ToastUtils.showToast(context, "保存成功", false, -1, -1157627904);
            }
        });
    }

    public final File captureToFile() {
        // The bitmap takes the size of the laid-out certificate view, and Bitmap.createBitmap
        // throws if either dimension is zero. This only works after layout, which holds here
        // because it runs from a button on the showing dialog.
        Bitmap bitmap = Bitmap.createBitmap(binding.layoutCertificate.getWidth(), binding.layoutCertificate.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        binding.layoutCertificate.draw(canvas);

        // 以时间命名
        File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // Quality 100; the stream is flushed only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                outStream.flush();
            }
        } catch (Exception e) {
            // The partial file is deleted but the File object is still returned, so exists() is
            // the caller's only test of success.
            file.delete();
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private void requestUploadPermission(View v) {
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        String[] permissionNames = new String[]{
                ((Activity) context).getString(StringRes.storage_permission),
                ((Activity) context).getString(StringRes.storage_permission)
        };
        UploadPermissionCallback callback = new UploadPermissionCallback(this);
        permissionRequest = new PermissionHelper((Activity) context, permissions, permissionNames, callback);
        permissionRequest.request("存储权限", "以便您保存图片功能正常使用");
    }

    private void uploadAfterPermission(int code) {
        uploadImage();
    }

    public final void uploadImage() {
        // The loading dialog is shown before capture, so every exit below dismisses it: the
        // missing-file return and both request callbacks.
        LoadingDialog loading = new LoadingDialog((Activity) context);
        loading.show(context.getResources().getString(StringRes.loading_message));
        File file = captureToFile();
        // A failed capture deletes the file in captureToFile, so a missing file means the image
        // was not written.
        if (!file.exists()) {
            loading.dismiss();
            ToastUtils.showToast(context, "上传失败", false, -1, -1157627904);
            return;
        }
        uploadFile(file, new RequestCallback3<UploadFile>() {
            @Override
            public void onFailure(int httpStatus, int errorCode, String message, UploadFile data) {
                super.onFailure(httpStatus, errorCode, message, data);
                loading.dismiss();
            }

            @Override
            public void onSuccess(UploadFile data) {
                super.onSuccess(data);
                loading.dismiss();
                // Opens the uploaded image's URL at position 0 in the viewer; both viewer
                // callbacks do nothing.
                ViewerHelper.openImage((Activity) context, 0, data.getUrl(), new ViewerHelper.Callback() {
                    @Override
                    public void onSuccess(Object target) {

                    }

                    @Override
                    public void onResult(String message) {
                    }
                });
            }
        });
    }

    public ElectronicCertificateDialog(Context context, ElectronicCertificateInfo certificateInfo) {
        this.context = context;
        this.certificateInfo = certificateInfo;
        // Runs after both fields are assigned because bindData reads certificateInfo and the
        // binding needs the context.
        initDialog();
    }

    public ElectronicCertificateDialog show() {

        // Returns this so that creation and display can be chained.
        dialog.show();

        return this;
    }

    public final void uploadFile(File file, RequestCallback3<UploadFile> callback) {
        Map files = new HashMap<>();
        // Sends the single captured file under the part name pictures0 to the upload path on the
        // ApiConfig base address.
        files.put("pictures0", file);
        HttpRequester.getInstance().postMultipart(ApiConfig.a + "/resmgr/upload", null, null, files, callback);
    }

    /**
     * These static helpers give other classes the private context and binding and let them trigger
     * the private after-permission steps.
     */
    public static Context getContext(ElectronicCertificateDialog dialog) {
        return dialog.context;
    }

    public static CertificateBinding getBinding(ElectronicCertificateDialog dialog) {
        return dialog.binding;
    }

    public static void callUpload(ElectronicCertificateDialog dialog, int code) {
        dialog.uploadAfterPermission(code);
    }

    public static void callSave(ElectronicCertificateDialog dialog, int code) {
        dialog.saveImageAfterPermission(code);
    }

}
