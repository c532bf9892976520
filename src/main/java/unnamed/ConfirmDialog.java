/*
 * Shows a question in a CustomDialog whose body is a TextView built in code. Before display the
 * message goes through withAppLinks, which turns each HTML link into a span that opens its URL
 * through IntentDataHelper. setMessage must come before show, which reads the message once.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.R;

/**
 * A question with cancel and agree buttons; agreeing runs the given action. A message with HTML
 * links shows them as links that open in the app's web page.
 */
public class ConfirmDialog {

    private final Context context;
    private CharSequence message;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Shows the dialog; onConfirm runs after the agree button closes it. */
    public CustomDialog show(Runnable onConfirm) {
        TextView text = new TextView(context);
        int pad = DensityUtils.dp2px(context, 20);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(15);
        text.setTextColor(context.getResources().getColor(R.color.common_dialog_message));
        text.setLineSpacing(DensityUtils.dp2px(context, 4), 1f);
        text.setText(withAppLinks(message));
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans made in
        // withAppLinks.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setView(text)
                .setNegativeButton(R.string.common_cancel, (d, which) -> d.dismiss())
                .setPositiveButton(R.string.common_agree, (d, which) -> {
                    // Dismissed here because a CustomDialog button with a listener does not close
                    // by itself.
                    d.dismiss();
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Plain text is returned untouched unless it holds both '<' and '>', so "a < b" stays literal
     * while "Read <a href=...>terms</a>" becomes "Read terms" with a link on "terms". Already
     * Spanned text keeps its other spans.
     */
    private CharSequence withAppLinks(CharSequence source) {
        if (source == null) {
            // A null message gives an empty body.
            return "";
        }
        String s = source.toString();
        if (!(source instanceof Spanned) && !(s.contains("<") && s.contains(">"))) {
            return source;
        }
        Spanned html = source instanceof Spanned ? (Spanned) source : Html.fromHtml(s);
        SpannableStringBuilder out = new SpannableStringBuilder(html);
        for (URLSpan span : out.getSpans(0, out.length(), URLSpan.class)) {
            int start = out.getSpanStart(span);
            int end = out.getSpanEnd(span);
            String url = span.getURL();
            // The URLSpan is removed first so a tap reaches only the replacement, not the
            // URLSpan's own handler.
            out.removeSpan(span);
            out.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    IntentDataHelper.getInstance().openUrl(widget.getContext(), url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }
}
