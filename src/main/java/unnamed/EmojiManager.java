package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's emoji table. In text an emoji is written as its bracketed name ("[微笑]"), or as one of
 * its codes (EmojiCodes). parse shows each known bracketed name as its emoji while the text itself
 * keeps the name, so deleting and sending work on the name.
 */
public final class EmojiManager {

    private static final Map<String, String> EMOJIS = new LinkedHashMap<>();
    private static final EmojiCodes CODES = new EmojiCodes();
    private static final Pattern BRACKETED = Pattern.compile("\\[[^\\[\\]]+\\]");

    static {
        add("微笑", "smile", "\uD83D\uDE42");
        add("大笑", "laugh", "\uD83D\uDE04");
        add("流泪", "cry", "\uD83D\uDE22");
        add("害羞", "shy", "\uD83D\uDE0A");
        add("点赞", "like", "\uD83D\uDC4D");
        add("玫瑰", "rose", "\uD83C\uDF39");
    }

    private EmojiManager() {
    }

    private static void add(String name, String code, String emoji) {
        EMOJIS.put("[" + name + "]", emoji);
        CODES.add(code, emoji);
    }

    /** Bracketed name ("[微笑]") to emoji. */
    public static Map<String, String> getEmojis() {
        return Collections.unmodifiableMap(EMOJIS);
    }

    public static EmojiCodes getEmojiCodes() {
        return CODES;
    }

    /** The text with every known bracketed name shown as its emoji. */
    public static CharSequence parse(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = BRACKETED.matcher(text);
        while (matcher.find()) {
            String emoji = EMOJIS.get(matcher.group());
            if (emoji != null) {
                spannable.setSpan(new EmojiSpan(emoji), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** Draws the emoji in place of the bracketed name it covers. */
    static final class EmojiSpan extends ReplacementSpan {
        final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
