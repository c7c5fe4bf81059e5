/*
 * Replaces pattern matches in a TextView with images. build picks the text, or the hint when the
 * text is empty, and copies it into a SpannableString. Each added Link then attaches an ImageSpan
 * over every match for which its delegate returns a drawable, and the result is written back.
 * Links are applied in the order they were added, all to the same copy of the text.
 */
package com.cynorio.common.linkbuilder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 把Link应用到TextView的文字上(文字为空时应用到hint上)：LinkBuilder.on(view).addLink(link).build()
 */
public class LinkBuilder {

    private final TextView textView;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLink(Link link) {
        links.add(link);
        return this;
    }

    public void build() {
        // The hint is used only when the text is empty and the hint is not. If both are empty,
        // source is empty and build returns without changing anything.
        boolean onHint = TextUtils.isEmpty(textView.getText()) && !TextUtils.isEmpty(textView.getHint());
        CharSequence source = onHint ? textView.getHint() : textView.getText();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Spannable spannable = new SpannableString(source);
        for (Link link : links) {
            if (link.getPattern() == null || link.getDrawableDelegater() == null) {
                continue;
            }
            // Matching runs on the original source, not on the spannable, so spans from earlier
            // links do not affect later matches. Where two links match overlapping text, both
            // spans are set.
            Matcher matcher = link.getPattern().matcher(source);
            while (matcher.find()) {
                Drawable drawable = link.getDrawableDelegater().getDrawable(matcher.group(), link.getDrawableHeight());
                if (drawable != null) {
                    spannable.setSpan(new ImageSpan(drawable, link.getVerticalAlignment()),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (onHint) {
            textView.setHint(spannable);
        } else if (textView instanceof EditText) {
            // The selection end is saved because setText replaces the text along with its
            // selection. A cursor at 5 is restored to 5 when the text is still at least that long.
            int selection = textView.getSelectionEnd();
            textView.setText(spannable);
            EditText editText = (EditText) textView;
            // A selection of -1 (none) or one past the new length falls back to the end of the
            // text.
            editText.setSelection(selection >= 0 && selection <= editText.length() ? selection : editText.length());
        } else {
            textView.setText(spannable);
        }
    }
}
