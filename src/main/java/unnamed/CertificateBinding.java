/*
 * Inflates the certificate dialog layout and looks up its views once, keeping them in public
 * fields for the dialog code. inflate chooses whether the root is added to a parent, and bind
 * works on a view already inflated.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/dialog_electronic_certificate.xml (ElectronicCertificateDialog).
 */
public final class CertificateBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final TextView ivClose;
    public final LinearLayout layoutCertificate;
    public final ImageView ivPhoto;
    public final TextView tvName;
    public final TextView tvSex;
    public final TextView tvCardNo;
    public final TextView tvCertNo;
    public final TextView tvCertStatus;
    public final TextView tvOrgName;
    public final TextView btnSave;
    public final TextView btnUpload;

    /**
     * The root must be a LinearLayout or the cast throws; findViewById returns null for any id
     * missing from the layout.
     */
    private CertificateBinding(View root) {
        rootView = (LinearLayout) root;
        ivClose = root.findViewById(R.id.ivClose);
        layoutCertificate = root.findViewById(R.id.layoutCertificate);
        ivPhoto = root.findViewById(R.id.ivPhoto);
        tvName = root.findViewById(R.id.tvName);
        tvSex = root.findViewById(R.id.tvSex);
        tvCardNo = root.findViewById(R.id.tvCardNo);
        tvCertNo = root.findViewById(R.id.tvCertNo);
        tvCertStatus = root.findViewById(R.id.tvCertStatus);
        tvOrgName = root.findViewById(R.id.tvOrgName);
        btnSave = root.findViewById(R.id.btnSave);
        btnUpload = root.findViewById(R.id.btnUpload);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * With no parent, the layout_ attributes on the XML root are not turned into layout params.
     */
    public static CertificateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CertificateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params from the parent.
        // The root is then added by hand, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_electronic_certificate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CertificateBinding bind(View root) {
        return new CertificateBinding(root);
    }
}
