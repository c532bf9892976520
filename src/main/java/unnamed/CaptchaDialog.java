package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.briterel.aa.R;

/**
 * The image captcha asked for before an SMS code is sent: the server's image (base64 PNG), a field
 * for its answer, a refresh and a confirm. Confirm hands the answer on and leaves the dialog up; the
 * caller closes it once the answer is accepted, or calls setImage with a new image after a refusal.
 */
public class CaptchaDialog {

    /** Told the answer the user typed. */
    public interface OnConfirmListener {
        void onConfirm(String captchaCode);
    }

    private final Context context;
    private final CustomDialog dialog;
    private final ImageView imageView;
    private final EditText input;
    private Runnable onRefresh;
    private OnConfirmListener onConfirm;

    public CaptchaDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.login_dialog_captcha, null);
        imageView = view.findViewById(R.id.captcha_dialog_image);
        input = view.findViewById(R.id.captcha_dialog_input);
        View.OnClickListener refresh = v -> {
            if (onRefresh != null) {
                onRefresh.run();
            }
        };
        imageView.setOnClickListener(refresh);
        view.findViewById(R.id.captcha_dialog_refresh).setOnClickListener(refresh);
        dialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.login_captcha_title))
                .setView(view)
                .setNegativeButton(R.string.common_cancel, (d, which) -> d.dismiss())
                .setPositiveButton(R.string.common_confirm, (d, which) -> confirm())
                .create();
    }

    /** Shows the dialog with this image. */
    public CaptchaDialog show(String image) {
        setImage(image);
        dialog.show();
        return this;
    }

    /** Puts a new image in place and clears the old answer. */
    public CaptchaDialog setImage(String image) {
        input.setText("");
        ImageLoader.loadBase64(context, image, imageView, R.color.captcha_placeholder);
        return this;
    }

    public CaptchaDialog setOnRefreshListener(Runnable onRefresh) {
        this.onRefresh = onRefresh;
        return this;
    }

    public CaptchaDialog setOnConfirmListener(OnConfirmListener onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void confirm() {
        String answer = input.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            Toast.makeText(context, R.string.login_captcha_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (onConfirm != null) {
            onConfirm.onConfirm(answer);
        }
    }
}
