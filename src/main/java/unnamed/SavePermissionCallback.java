package unnamed;

import com.briterel.aa.ui.widget.ElectronicCertificateDialog;

/**
 * The storage permission of the certificate dialog's save button: once granted, the certificate is
 * saved to the gallery.
 */
public class SavePermissionCallback implements PermissionHelper.PermissionCallback {
    private final ElectronicCertificateDialog dialog;

    public SavePermissionCallback(ElectronicCertificateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGranted(int requestCode) {
        ElectronicCertificateDialog.callSave(dialog, requestCode);
    }
}
