package unnamed;

import com.briterel.aa.ui.widget.ElectronicCertificateDialog;

/**
 * The storage permission of the certificate dialog's upload button: once granted, the certificate is
 * uploaded and shown.
 */
public class UploadPermissionCallback implements PermissionHelper.PermissionCallback {
    private final ElectronicCertificateDialog dialog;

    public UploadPermissionCallback(ElectronicCertificateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGranted(int requestCode) {
        ElectronicCertificateDialog.callUpload(dialog, requestCode);
    }
}
