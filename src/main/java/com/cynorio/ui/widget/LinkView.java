/*
 * A TextView for chat text. setLinkText renders emoji first, then wraps web addresses and
 * phone-like numbers in LinkSpans over the rendered text. onTouchEvent handles link taps itself: a
 * span counts as tapped only if the same span is under the finger at down and up, within the
 * long-press timeout. Every other touch goes through the normal TextView handling, so clicks and
 * long presses elsewhere still work.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cynorio.util.face.FaceConvertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天文字：显示表情，网址和电话号码显示为链接，点击链接回调OnLinkClickListener；
 * 点在链接以外仍是普通的点击/长按
 */
public class LinkView extends TextView {

    /**
     * Matches an optional prefix of 2 or 3 digits (with an optional '+'), then 3 or 4 digits and 7
     * or 8 digits, or else 1 followed by 10 more digits.
     */
    private static final Pattern PHONE = Pattern.compile("(\\+?\\d{2,3}[- ]?)?\\d{3,4}-?\\d{7,8}|1\\d{10}");

    private OnLinkClickListener linkClickListener;
    private ClickableSpan pressedSpan;
    private long downTime;

    public LinkView(Context context) {
        super(context);
    }

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkClickListener(OnLinkClickListener listener) {
        this.linkClickListener = listener;
    }

    public void setLinkText(String text) {
        if (text == null) {
            setText("");
            return;
        }
        FaceConvertUtil.setTextKeepEmoji(this, text);
        CharSequence shown = getText();
        // Built from the displayed text so the emoji spans carry over and match offsets refer to
        // what is on screen, not to the raw input.
        Spannable spannable = new SpannableString(shown);
        String plain = shown.toString();
        Matcher url = Patterns.WEB_URL.matcher(plain);
        while (url.find()) {
            spannable.setSpan(new LinkSpan(url.group(), false), url.start(), url.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher phone = PHONE.matcher(plain);
        while (phone.find()) {
            // Phone matches that overlap a URL span are skipped, so digits inside an address stay
            // part of that one link.
            if (spannable.getSpans(phone.start(), phone.end(), LinkSpan.class).length == 0) {
                spannable.setSpan(new LinkSpan(phone.group(), true), phone.start(), phone.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = findSpan(event);
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                ClickableSpan span = findSpan(event);
                // A press longer than the long-press timeout falls through to super, so a long
                // click is not followed by a link click.
                boolean tap = event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout();
                if (span != null && span == pressedSpan && tap) {
                    pressedSpan = null;
                    // The pending long press is cancelled and true is returned so the view's
                    // normal click does not also fire.
                    cancelLongPress();
                    span.onClick(this);
                    return true;
                }
                pressedSpan = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedSpan = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan findSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // Touches beyond a line's text are rejected; otherwise getOffsetForHorizontal snaps to the
        // nearest character and could hit a link at the line's end.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private class LinkSpan extends ClickableSpan {
        private final String content;
        private final boolean phone;

        LinkSpan(String content, boolean phone) {
            this.content = content;
            this.phone = phone;
        }

        @Override
        public void onClick(View widget) {
            if (linkClickListener == null) {
                return;
            }
            if (phone) {
                linkClickListener.onPhoneClick(content);
            } else {
                linkClickListener.onLinkClick(content);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#1E88E5"));
            ds.setUnderlineText(true);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(String content);

        void onPhoneClick(String content);
    }
}
