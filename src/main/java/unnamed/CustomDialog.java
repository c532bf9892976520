/*
 * A Dialog built through its Builder: the setters only store values, and create inflates the
 * shared layout, fills in title, message or custom view and two buttons, applies cancelability and
 * sizes the window to 80% of the screen width. fill is apart from create so a subclass can pass
 * its own dialog type and get the same content. A Builder field left null or 0 keeps what the
 * layout shows.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briterel.aa.R;

/**
 * The app's dialog: an optional title, message or custom view, and up to two buttons. A button
 * without a listener closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        /**
         * Theme given to the Dialog constructor in create; setStyle must be called before create.
         */
        private int style = R.style.common_dialog;
        /**
         * 0 keeps the layout's own background.
         */
        private int backgroundColorRes;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Colour values, not resource ids; 0 means unset, so fully transparent 0x00000000 cannot
         * be chosen and the layout's colour stays.
         */
        private int negativeColor;
        private int positiveColor;
        /**
         * Applied in fill; false stops the back button from closing the dialog.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog theme. */
        public Builder setStyle(int styleRes) {
            this.style = styleRes;
            return this;
        }

        /** The colour resource of the dialog's box. */
        public Builder setBackground(int colorRes) {
            this.backgroundColorRes = colorRes;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** A custom content view shown in place of the message. */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * With null text the button is left unbound and stays as the layout has it; a null
         * listener makes it just close the dialog.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        /** A negative button in the given text colour that just closes the dialog. */
        public Builder setNegativeButton(int textRes, int colorRes) {
            // The colour resource is resolved to a value now; the null listener makes the button
            // simply dismiss.
            this.negativeColor = context.getResources().getColor(colorRes);
            return setNegativeButton(context.getString(textRes), null);
        }

        /** Both buttons in one text colour (a colour value). */
        Builder setButtonColor(int color) {
            this.negativeColor = color;
            this.positiveColor = color;
            return this;
        }

        public CustomDialog create() {
            return fill(new CustomDialog(context, style));
        }

        /** Puts this builder's content into dialog. */
        <D extends CustomDialog> D fill(D dialog) {
            // Inflated without a parent, so the root's own layout attributes are dropped; the
            // window width set below gives the size.
            View root = LayoutInflater.from(context).inflate(R.layout.common_dialog_custom, null);
            if (backgroundColorRes != 0) {
                root.setBackgroundColor(context.getResources().getColor(backgroundColorRes));
            }
            TextView titleView = root.findViewById(R.id.common_dialog_title);
            TextView messageView = root.findViewById(R.id.common_dialog_message);
            FrameLayout content = root.findViewById(R.id.common_dialog_content);
            TextView negative = root.findViewById(R.id.common_dialog_negative);
            TextView positive = root.findViewById(R.id.common_dialog_positive);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            // A custom view wins over the message: with both set, the message is not shown.
            if (view != null) {
                // addView throws if the view still has a parent, so a view reused from another
                // layout or dialog is detached first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                content.addView(view);
                content.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
            bindButton(dialog, negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Applied only when set, so buttons keep the layout's text colour otherwise.
            if (negativeColor != 0) {
                negative.setTextColor(negativeColor);
            }
            bindButton(dialog, positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            if (positiveColor != 0) {
                positive.setTextColor(positiveColor);
            }
            // The line between buttons shows only when both texts are set; with neither, the
            // button row and the line above it are hidden.
            boolean both = negativeText != null && positiveText != null;
            root.findViewById(R.id.common_dialog_button_divider).setVisibility(both ? View.VISIBLE : View.GONE);
            if (negativeText == null && positiveText == null) {
                root.findViewById(R.id.common_dialog_divider).setVisibility(View.GONE);
                root.findViewById(R.id.common_dialog_buttons).setVisibility(View.GONE);
            }
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // 80% of the screen width; callers may change the attributes before show().
                WindowManager.LayoutParams lp = window.getAttributes();
                // A 1080-pixel-wide screen gives 864; the height stays as the window attributes
                // had it.
                lp.width = (int) (DensityUtils.getScreenWidth(context) * 0.8f);
                window.setAttributes(lp);
            }
            return dialog;
        }

        /**
         * A listener replaces the default close: it receives the dialog and BUTTON_NEGATIVE or
         * BUTTON_POSITIVE and must call dismiss itself, as ConfirmDialog and CopywritingDialog do.
         */
        private static void bindButton(CustomDialog dialog, TextView button, CharSequence text,
                                       DialogInterface.OnClickListener listener, int which) {
            if (text == null) {
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
