/*
 * An EditText for text containing emoji. setEmojiText renders the text through FaceConvertUtil and
 * puts the cursor at the end. getEmojiText turns emoji characters back into their placeholder
 * strings using the map from EmojiHelper. toEmojiSymbols is also used by EmojiTextView.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cynorio.util.face.EmojiHelper;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.Map;

/**
 * 显示表情的输入框：setEmojiText 把表情占位符和表情符号显示成表情，
 * getEmojiText 把输入的emoji换回占位符，用于提交
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiText(String text) {
        if (text == null) {
            setText("");
            return;
        }
        FaceConvertUtil.initEmojiHelper();
        FaceConvertUtil.setTextKeepEmoji(this, text);
        // The cursor goes after the loaded text so typing continues at the end.
        setSelection(length());
    }

    public String getEmojiText() {
        return toEmojiSymbols(getText().toString());
    }

    /**
     * emoji字符换成占位符(如"[C...]")，表情符号("[/大笑]")本身就是文字，保持不变
     */
    static String toEmojiSymbols(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Map<String, String> emoji2Str = EmojiHelper.getInstance().getEmoji2Str();
        // Each key found in the text is replaced everywhere it occurs; entries with an empty key
        // or a null value are skipped.
        for (Map.Entry<String, String> entry : emoji2Str.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null && text.contains(entry.getKey())) {
                text = text.replace(entry.getKey(), entry.getValue());
            }
        }
        return text;
    }
}
