package unnamed;

import java.util.HashMap;

/**
 * The text codes of the emoji table, in the two forms a message may carry them ("/:name" and a
 * double backslash before the name), each mapped to the emoji it stands for.
 */
public class EmojiCodes extends HashMap<String, String> {

    void add(String name, String emoji) {
        put("/:" + name, emoji);
        put("\\\\" + name, emoji);
    }
}
