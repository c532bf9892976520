/*
 * Shows text with a title and cancel and confirm buttons through CustomDialog.Builder; setContent
 * and setOnConfirmListener must precede show, which reads them once.
 */
package unnamed;

import android.app.Activity;

import com.briterel.aa.R;

/**
 * Shows a poster's copywriting (海报文案) with a copy button; the confirm listener runs when the user
 * copies, after the dialog closes.
 */
public class CopywritingDialog {
    private final Activity activity;
    private String content;
    private Runnable onConfirm;

    public CopywritingDialog(Activity activity) {
        this.activity = activity;
    }

    public CopywritingDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CopywritingDialog setOnConfirmListener(Runnable onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public CustomDialog show() {
        // Empty or null content leaves the message area as the layout has it, since CustomDialog
        // only sets a non-empty message.
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle(activity.getString(R.string.poster_copywriting_title))
                .setMessage(content)
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .setPositiveButton(R.string.poster_copywriting_confirm, (d, which) -> {
                    // Closed first because a CustomDialog button with a listener does not dismiss
                    // by itself; a null listener only closes.
                    d.dismiss();
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
