/*
 * Builds a two-button confirm dialog. Builder collects the message, cancelability, button colour
 * and listener; create then makes a TipDialog with the common_dialog style and has
 * CustomDialog.Builder fill it. Each button hands the TipDialog itself to the listener, not the
 * DialogInterface argument; with no listener set, a tap just dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.briterel.aa.R;

/**
 * A message with cancel and confirm buttons that report to a {@link Listener}; the listener closes
 * the dialog.
 */
public class TipDialog extends CustomDialog {

    public interface Listener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        /**
         * Stays 0 when setButtonColor is never called, and that 0 is passed on to
         * CustomDialog.Builder as it is.
         */
        private int buttonColor;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The text colour (a colour value) of both buttons. */
        public Builder setButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TipDialog create() {
            // Made first so both click lambdas can capture it and give the listener the same
            // instance.
            TipDialog dialog = new TipDialog(context, R.style.common_dialog);
            return new CustomDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setNegativeButton(R.string.common_cancel, (d, which) -> {
                        if (listener != null) listener.onCancel(dialog); else dialog.dismiss();
                    })
                    .setPositiveButton(R.string.common_confirm, (d, which) -> {
                        if (listener != null) listener.onConfirm(dialog); else dialog.dismiss();
                    })
                    .setButtonColor(buttonColor)
                    .fill(dialog);
        }
    }
}
