package unnamed;

import android.text.style.RelativeSizeSpan;

/**
 * Spans of the money amounts: the decimals of an amount are drawn smaller than its whole part.
 */
public final class AmountSpans {

    private AmountSpans() {
    }

    /** A new span for the digits after the decimal point (a span is set on one text only). */
    public static Object createFractionSpan() {
        return new RelativeSizeSpan(0.7f);
    }
}
