package unnamed;

/**
 * Tells whether text holds emoji characters (pictographs, symbols and dingbats, flags, keycaps and
 * the joiners and selectors that build emoji sequences), which the feedback form does not accept.
 */
public class EmojiChecker {

    public boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int c) {
        return (c >= 0x1F000 && c <= 0x1FAFF)      // pictographs, emoticons, transport, flags, ...
                || (c >= 0x2600 && c <= 0x27BF)    // miscellaneous symbols and dingbats
                || (c >= 0x2300 && c <= 0x23FF)    // watch, hourglass, media buttons
                || (c >= 0x2B05 && c <= 0x2B55)    // arrows, star, circles
                || (c >= 0xE0020 && c <= 0xE007F)  // tag sequences (subdivision flags)
                || c == 0x200D || c == 0xFE0F || c == 0x20E3
                || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299;
    }
}
