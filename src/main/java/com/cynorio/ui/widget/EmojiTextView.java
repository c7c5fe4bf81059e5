/*
 * A TextView that renders placeholder text as emoji through FaceConvertUtil and remembers the
 * exact string it was given, so getEmojiText can return it unchanged.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cynorio.util.face.FaceConvertUtil;

/**
 * 显示表情的TextView：setEmojiText 显示带表情占位符的文字，getEmojiText 取回原文字
 */
public class EmojiTextView extends TextView {

    private String emojiText;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiText(String text) {
        emojiText = text;
        if (text == null) {
            setText("");
            return;
        }
        FaceConvertUtil.initEmojiHelper();
        FaceConvertUtil.setTextKeepEmoji(this, text);
    }

    public String getEmojiText() {
        // If setEmojiText was never called, or was given null, the shown text is converted back
        // with EmojiEditText.toEmojiSymbols instead.
        return emojiText != null ? emojiText : EmojiEditText.toEmojiSymbols(getText().toString());
    }
}
