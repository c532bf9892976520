/*
 * Edit text for emoji codes. insertEmoji splices a code in at the cursor and re-renders the whole
 * text through EmojiManager.parse. deleteEmojiBackward removes a recognised code before the cursor
 * in one step instead of a single character. Codes ending in ']' are checked against
 * EmojiManager.getEmojis(), while codes starting with a backslash pair or '/:' are checked against
 * getEmojiCodes().
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.EmojiCodes;
import unnamed.EmojiManager;

public class EmojiEditView extends AppCompatEditText {
    public EmojiEditView(Context context) {
        super(context);
        init();
    }

    public EmojiEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
    }

    /**
     * 向后删除，表情code整体删除
     */
    public void deleteEmojiBackward() {
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        // Only the selection start is used; at position 0 there is nothing before the cursor to
        // delete.
        int index = getSelectionStart();
        if (index <= 0) {
            return;
        }
        String content = getText().toString();
        String lastStr = content.substring(index - 1, index);
        if ("]".equals(lastStr)) {
            int startIndex = index;
            // Trimming to the cursor makes lastIndexOf search only the text before it.
            if (index < content.length()) {
                content = content.substring(0, index);
            }
            int lastIndex = content.lastIndexOf("[");
            if (lastIndex != -1) {
                // Example: for "hi[smile]" with the cursor at 9, lastIndex is 2 and the candidate
                // is "[smile]". If it is a known key, characters 2 to 9 go; otherwise only the ']'
                // at 8 is removed.
                String emoji = content.substring(lastIndex, startIndex);
                if (EmojiManager.getEmojis().containsKey(emoji)) {
                    getEditableText().delete(lastIndex, startIndex);
                } else {
                    getEditableText().
                            delete(startIndex - 1, startIndex);
                }
            } else {
                getEditableText().delete(startIndex - 1, startIndex);
            }
        } else {
            content = content.substring(0, index);
            EmojiCodes emojiCodes = EmojiManager.getEmojiCodes();
            // The Java literal is two backslash characters, one of the two markers a code may
            // start with.
            int i = content.lastIndexOf("\\\\");
            int j = content.lastIndexOf("/:");
            int lastIndex = -1;
            if (i != -1 && j != -1) {
                // The later marker wins because it is the one nearest the cursor.
                lastIndex = i > j ? i : j;
            } else if (i != -1 && j == -1) {
                lastIndex = i;
            } else if (i == -1 && j != -1) {
                lastIndex = j;
            }

            if (lastIndex == -1) {
                getEditableText().delete(index - 1, index);
            } else {
                // The candidate runs from the marker to the cursor. It is removed
                // whole only if it is a known code; otherwise one char before the cursor goes.
                String last = content.substring(lastIndex, content.length());
                // Example: for "a/:)" with the cursor at 4, lastIndex is 1 and "/:)" is deleted
                // whole only if it is a key.
                if (emojiCodes.containsKey(last)) {
                    getEditableText().delete(lastIndex, content.length());
                } else {
                    getEditableText().delete(index - 1, index);
                }
            }

        }
    }

    /**
     * 插入表情
     *
     * @param key 表情code
     */
    public void insertEmoji(String key) {
        int selection = this.getSelectionStart();
        String text = this.getText().toString();

        StringBuilder stringBuilder = new StringBuilder(text);
        // Requires a valid cursor: the selection start is used directly as the insert offset.
        stringBuilder.insert(selection, key);
        // The whole text is re-parsed rather than only the inserted key, so every code in it is
        // rendered again.
        CharSequence newText = EmojiManager.parse(stringBuilder.toString());

        this.setText(newText);
        // Places the cursor just after the inserted key, at the old selection plus the key length.
        this.setSelection(selection + key.length());
    }

}
